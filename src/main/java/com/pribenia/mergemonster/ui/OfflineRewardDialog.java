/*
 * Shows the player's offline earnings and offers two ways to take them: collect the plain amount,
 * or go through the tagHelper video path for a doubled amount. setArgs must run before setupView,
 * because setupView reads the Cost passed as args[0]. In setupView a reward listener is registered
 * on the player. When that listener gets the OfflineRevenueVideo id, it claims the doubled reward,
 * replaces any open ad-close confirmation with a gold popup and closes the dialog. The collect
 * button either claims directly or, when close tips are configured, opens AdCloseConfirmDialog,
 * whose two actions lead back to one of these paths. onDestroy unregisters the listener.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.Label;

public class OfflineRewardDialog extends Callback {
    private Cost reward;
    private GameStage game;

    public OfflineRewardDialog() {
        game = (GameStage) stage;
        loadUi("main/界面/商业化/离线奖励");
    }

    @Override
    public void setArgs(Object[] args) {
        reward = (Cost) args[0];
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        setTopOffset(110);
    }

    @Override
    public void setupView() {
        ((Label) find("num")).setText(reward.getText());

        boolean showVideo = game.valueConfig.offlineReward.isEnabled();
        // The "double" state is "ok" only when the offline-reward video is enabled in the value
        // config, and "no" otherwise.
        this.controller.setState("double", showVideo ? "ok" : "no");

        // The listener is keyed to this dialog, so the unregisterAll call in onDestroy removes it.
        game.player.registerRewardListener(this, id -> {
            if (id == TagHelper.VideoPointType.OfflineRevenueVideo.ordinal()) {
                Cost doubleReward = game.player.claimOfflineRewardDouble();
                if (doubleReward != null) {
                    // The confirmation dialog may still be open when the video was started from
                    // its get-it action, so it is hidden before the popup is shown.
                    stage.getDialogManager().hideDialog(AdCloseConfirmDialog.class);
                    stage.getDialogManager().showDialog(GoldRewardPopup.class, doubleReward, 2);
                }
                // The dialog closes for the video id even when the doubled claim returns null.
                close();
            }
        });

        game.tagHelper.videoPointTracker.logOfflineDouble(4);

        game.tagHelper.onRewardClose();
    }

    @Override
    protected void bindButtons() {
        ((Button) find("doublebtn")).addClickListener(button -> {
            claimReward(0);
        });
        ((Button) find("collect")).addClickListener(button -> {
            if (game.valueConfig.offlineReward.isShowCloseTips()) {
                game.tagHelper.videoPointTracker.logOfflineDouble(11);
                AdCloseConfirmDialog dialog = stage.getDialogManager().showDialog(AdCloseConfirmDialog.class);
                dialog.setCancelAction(() -> collectReward());
                dialog.setGetItAction(() -> claimReward(1));
            } else {
                collectReward();
            }
        });
    }

    /**
     * index records where the video request came from: 0 from the double button, 1 from the
     * confirmation dialog's get-it action.
     */
    private void claimReward(int index) {
        TagHelper helper = game.tagHelper;
        helper.videoPointTracker.setOfflineDoubleState(index);
        helper.clickOfflineReward();
    }

    private void collectReward() {
        Cost claimed = game.player.claimOfflineReward();
        // The fly-from-icon effect plays only when the claim returned a reward.
        if (claimed != null) {
            ((MainScene) stage.getDialogManager()).flyFromNode(find("light", "icon"));
        }
        game.tagHelper.videoPointTracker.logOfflineDouble(10);
        close();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        game.player.unregisterAll(this);
    }
}
