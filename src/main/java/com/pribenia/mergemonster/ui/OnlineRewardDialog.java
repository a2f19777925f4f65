/*
 * Shows the online reward panel: remaining and maximum claim counts, the reward amount, a
 * countdown, and controller states that switch between free, video and invalid modes. Plain
 * collection claims through the online reward manager and flies the reward on the main scene.
 * Video collection hands off to the tag helper, and the reward arrives later through the reward
 * listener registered in onEnter, which claims with 5 and opens a gold popup. Listeners are
 * registered in onEnter and removed in onExit, and refresh re-runs whenever the online reward
 * changed event fires.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.OnlineReward;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.Label;
import com.ui.LayoutUtils;

public class OnlineRewardDialog extends Callback {
    Player player;
    GameStage app;
    Label timeText, goldText;

    public OnlineRewardDialog() {
        loadLayout("main/界面/商业化/在线奖励界面");
        setSize(stage.getWidth(), stage.getHeight());
        timeText = findChild("time");
        goldText = (Label) findChild("gold");
        app = (GameStage) stage;
        player = app.player;
    }

    @Override
    protected void onShow() {
        refresh();
        // Calls onOfflineClose on the tag helper only when a reward is receivable at the moment
        // the dialog appears.
        if (player.onlineRewardManager.checkReceivable().isOk()) {
            player.gameApp.tagHelper.onOfflineClose();
        }
    }

    public void refresh() {
        int maxCount = player.onlineRewardManager.getMaxTimes();
        int curCount = player.onlineRewardManager.getRemainTimes();
        // The left number is the remaining count, not the used count, so 2 remaining of 5 shows
        // "2/5".
        timeText.setText("" + curCount + "/" + maxCount);

        Cost cost = player.onlineRewardManager.getRewardItem();
        goldText.setText("+" + cost.getAmount());

        int seconds = player.onlineRewardManager.getLeftTime();
        // If receivable, "state" is free when claimable and video otherwise, and the timer is
        // hidden. If not receivable, "state" is invalid and the timer shows only while seconds is
        // above zero.
        if (player.onlineRewardManager.checkReceivable().isOk()) {
            if (player.onlineRewardManager.checkClaimable().isOk()) {
                controller.setState("state", "free");
            } else {
                controller.setState("state", "video");
            }
            controller.setState("time", "none");
        } else {
            if (seconds > 0) {
                controller.setState("time", "left");
            } else {
                controller.setState("time", "none");
            }
            controller.setState("state", "invalid");
        }

        // The countdown label is only updated for a positive time; at zero it keeps its old text,
        // which the "none" time state covers.
        if (seconds > 0) {
            ((Label) findChild("lefttime"))
                    .setTextArg("time", LayoutUtils.formatTime(seconds, "m's''"))
                    .updateLayout();
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        // Keyed by this so unregisterAll in onExit removes it. It reacts only to the
        // OnlineRewardVideo ordinal, closes any open AdCloseConfirmDialog, and opens the popup
        // only when the claim succeeds. The dialog closes either way.
        player.registerRewardListener(this, value -> {
            if (value == TagHelper.VideoPointType.OnlineRewardVideo.ordinal()) {
                stage.getCurrentScreen().close(AdCloseConfirmDialog.class);
                OnlineReward.ClaimResult result = player.onlineRewardManager.claim(5);
                if (result.result.isOk()) {
                    stage.getCurrentScreen()
                            .open(GoldRewardPopup.class, result.rewardItem, 2);
                }
                close();
            }
        });
        player.gameEventDispatcher.addListener(GameEvent.online_reward_changed,
                this, o -> refresh());
    }

    @Override
    public void onExit() {
        super.onExit();
        // Mirrors the registrations in onEnter, so an exited dialog neither claims video rewards
        // nor refreshes.
        player.unregisterAll(this);
        player.gameEventDispatcher.removeListener(this);
    }

    @Override
    protected void bindEvents() {
        ((Button) findChild("collect")).setClickListener(button -> {
            // With close tips enabled and a reward receivable, collect asks first. Cancel takes
            // the plain claim, and "get it" starts the video claim with source 1.
            if (player.onlineRewardManager.checkReceivable().isOk() &&
                    app.valueConfig.onlineReward.isShowCloseTips()) {
                app.tagHelper.videoPointTracker.logOnlineReward(11);
                AdCloseConfirmDialog dialog = stage.getCurrentScreen().open(AdCloseConfirmDialog.class);
                dialog.setCancelAction(() -> {
                    collectReward();
                });
                dialog.setGetItAction(() -> {
                    claimReward(1);
                });
            } else {
                collectReward();
            }
        });
        ((Button) findChild("double")).setClickListener(button -> {
            // The double button starts the video path with source 0; nothing is claimed until the
            // reward listener fires.
            claimReward(0);
        });
        ((Button) findChild("close")).setClickListener(button -> {
            // Same confirmation as collect, except that cancel just closes without claiming.
            if (player.onlineRewardManager.checkReceivable().isOk() &&
                    app.valueConfig.onlineReward.isShowCloseTips()) {
                AdCloseConfirmDialog dialog = stage.getCurrentScreen().open(AdCloseConfirmDialog.class);
                dialog.setCancelAction(() -> {
                    closeDialog();
                });
                dialog.setGetItAction(() -> {
                    claimReward(1);
                });
            } else {
                closeDialog();
            }
        });
    }

    /**
     * Only records the source and starts the video click; the claim itself happens in the reward
     * listener.
     */
    private void claimReward(int source) {
        TagHelper helper = app.tagHelper;
        helper.videoPointTracker.setOnlineRewardState(source);
        helper.clickOnlineReward();
    }

    private void closeDialog() {
        close();
    }

    private void collectReward() {
        // Plain claims pass 1, where the video path passes 5. The current screen is cast to
        // MainScene, and the dialog closes even when the claim fails.
        OnlineReward.ClaimResult result = player.onlineRewardManager.claim(1);
        if (result.result.isOk()) {
            MainScene mainScene = (MainScene) stage.getCurrentScreen();
            mainScene.flyFromNode(findNested("light", "icon"));
            mainScene.showFloatingText("+" + result.rewardItem.getAmount());
        }
        close();
    }
}
