/*
 * Offer screen for a free parking base. Collect forwards to the tag helper's free-park click. A
 * reward event matching the FreeParkVideo point switches the screen to its reward state, where
 * receive flies the icon into the parking layer and grants the base. Close may first open
 * AdCloseConfirmDialog, which routes back to closing or collecting. The reward listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Callback;
import com.ui.Component;
import com.ui.ComponentLoader;
import com.ui.LayoutUtils;
import com.ui.FilledImage;
import com.ui.Button;
import com.fui.tween.Tweens;

public class FreeParkDialog extends Callback {

    /**
     * The number shown in the tips field. It stays 0 unless setData passed an Integer before the
     * dialog is shown.
     */
    private int tipValue = 0;
    Player player = ((GameStage) stage).player;
    GameStage game = (GameStage) stage;

    public FreeParkDialog() {
        loadUi("main/界面/商业化/免费底座界面");
        controller.setState("state", "normal");
        setSize(stage.getWidth(), stage.getHeight());
    }


    @Override
    protected void onShow() {
        ((GameStage) stage).tagHelper.videoPointTracker.logFreePark(4);
        controller.setValue("tips", tipValue);
        ((GameStage) stage).tagHelper.onWheelClose();
    }

    @Override
    public void setData(Object[] data) {
        if (data.length > 0) {
            tipValue = (Integer) data[0];
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        showLayer(101);
        player.registerRewardListener(this, eventType -> {
            // Events are compared by enum ordinal, so only the FreeParkVideo reward switches the
            // state and other reward types are ignored.
            if (eventType == TagHelper.VideoPointType.FreeParkVideo.ordinal()) {
                controller.setState("state", "reward");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every listener registered under this dialog, so the reward callback cannot touch
        // it after destruction.
        player.unregisterAll(this);
    }

    @Override
    protected void addListeners() {
        ((Button) findChild("collect")).setClickListener(button -> onCollect());
        ((Button) findChild("close")).setClickListener(button -> {
            // 判断是否弹出二次确认
            if (((GameStage) stage).valueConfig.freeParkCount.isShowCloseTips()) {
                // The confirmation's cancel closes this dialog. Its get-it calls onCollect while
                // both dialogs stay open.
                AdCloseConfirmDialog dialog = stage.getUiManager().showDialog(AdCloseConfirmDialog.class);
                dialog.setCancelAction(this::closeDialog);
                dialog.setGetItAction(this::onCollect);
            } else {
                closeDialog();
            }
        });
        ((Button) findChild("receive")).setClickListener(button -> {
            // The flying icon is moved into the parking layer before this dialog closes.
            flyIconToParking();
            onClose();
        });
    }

    private void onCollect() {
        game.tagHelper.clickFreePark();
    }

    private void closeDialog() {
        onClose();
    }

    /**
     * 图标飞向免费底座的动画
     */
    void flyIconToParking() {
        // The icon copies the source's texture and layout, is added beside it, and is then moved
        // into the parking layer.
        Component animComp = ((ComponentLoader) findChild("node", "icon")).getContent();

        FilledImage flyIcon = new FilledImage(animComp.getTexture());
        LayoutUtils.copyLayout(animComp, flyIcon);
        animComp.parent.addChild(flyIcon);
        flyIcon.setPivot(0.5f, 0.5f);
        flyIcon.changeParent(stage.getUiManager().findChild("parkingLayer"));

        Component parking = stage.getUiManager().findChild("parkingLayer", "m_freePark");

        // The icon moves toward the free-park slot, offset by -8 and +10, and shrinks to half size
        // over 0.5s. It then fades from 0.5s to 0.7s and is removed at 0.7s.
        flyIcon.addAction(Tweens.moveTo(0.5f, parking.getX() - 8, parking.getY() + 10));
        flyIcon.addAction(Tweens.scaleTo(0.5f, 0.5f));
        flyIcon.addAction(Tweens.fadeTo(0.2f, 0).setDelay(0.5f));
        flyIcon.addAction(Tweens.removeAfter(0.7f));

        Player player = this.player;
        // The claim runs at 0.65s, just before the icon is removed. It is scheduled on the
        // player's action manager, not on this closing dialog.
        player.actionManager.runLater(0.65f, () -> player.claimFreePark(1));
    }

}
