/*
 * Full-screen confirmation whose cancel and get-it buttons forward taps to callbacks that the
 * caller sets after showing it. Cancel closes the dialog first and then runs its callback. Get-it
 * runs its callback and does not close the dialog.
 */
package com.pribenia.mergemonster.ui;

import com.ui.Callback;
import com.ui.Button;

/**
 * 视频关闭确认弹框
 */
public class AdCloseConfirmDialog extends Callback {

    private CancelAction cancelAction;
    private GetItAction getItAction;

    public AdCloseConfirmDialog() {

        loadUi("main/界面/商业化/广告关闭确认界面");
        setSize(stage.getWidth(), stage.getHeight());
    }

    @Override
    protected void onShow() {
        showLayer(111);
    }

    public void setGetItAction(GetItAction getItAction) {
        this.getItAction = getItAction;
    }

    public void setCancelAction(CancelAction cancelAction) {
        this.cancelAction = cancelAction;
    }

    @Override
    protected void addListeners() {
        ((Button) findChild("cancel")).setClickListener(button -> {
            onClose();
            if (cancelAction != null) {
                cancelAction.onCancel();
                // The callback is cleared after use, so a second cancel tap cannot run it again.
                cancelAction = null;
            }
        });
        ((Button) findChild("getit")).setClickListener(button -> {
            // Unlike cancel, this callback is kept and the dialog stays open, so each tap runs it
            // again.
            if (getItAction != null) {
                getItAction.onGetIt();

            }
        });
    }

    public interface CancelAction {
        void onCancel();
    }

    public interface GetItAction {
        void onGetIt();
    }

}
