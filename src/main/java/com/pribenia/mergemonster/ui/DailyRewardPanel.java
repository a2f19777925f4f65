/*
 * Shows the daily reward window, with the remaining and maximum claim counts, the reward amount
 * and whether a free claim is offered, all read from the player's daily reward manager. The
 * "double" button and the close and back paths lead to grantReward, which calls the tag helper's
 * clickDailyReward. When the player's reward listener then reports the daily-video type, the panel
 * opens a gold popup, records the claim when that popup closes, and closes itself. Listeners are
 * added in onAdded and removed in onRemoved, and refresh runs on show and on every
 * daily_reward_changed event.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.Label;

public class DailyRewardPanel extends Callback {

    /**
     * Taken from the first parameter; the value "GoldLack" shows the gold tip in refresh and
     * changes the state logged in onShow.
     */
    private String               source;

    Label            countLabel;
    Label            rewardLabel;

    Player           player;


    public DailyRewardPanel() {

        loadLayout("main/界面/商业化/每日奖励界面");
        setSize(stage.getWidth(), stage.getHeight());

        this.countLabel = findChild("count");
        this.rewardLabel = findChild("gold");

        // The cast requires the hosting stage to be a GameStage.
        this.player = ((GameStage) stage).player;
    }

    @Override
    public void setParams(Object[] params) {
        // Null or empty params leave source unchanged, which is null for a new panel.
        if (params != null && params.length > 0)
            this.source = (String) params[0];
    }

    @Override
    public void onAdded() {
        super.onAdded();

        player.registerRewardListener(this, type -> {
            // Reward callbacks of any other video type are ignored.
            if (type == TagHelper.VideoPointType.RewardDailyVideo.ordinal()) {
                // Closes any confirm dialog that claimOrShowTips left open so it does not stay
                // behind the popup.
                stage.getWindowManager().close(AdCloseConfirmDialog.class);
                // The reward is read before receive() runs, so the popup shows the amount for this
                // claim.
                Cost cost = player.dailyRewardManager.getReward();
                GoldRewardPopup popup = stage.getWindowManager().open(GoldRewardPopup.class,
                    cost,
                    1);
                // The claim is recorded only when the popup is dismissed, not when the video
                // reward arrives.
                popup.setOnClose(t -> player.dailyRewardManager.receive());
                close();
            }
        });
        player.gameEventDispatcher.addListener(GameEvent.daily_reward_changed,
            this,
            data -> refresh());
    }

    public void refresh() {
        int count = this.player.dailyRewardManager.getRemainTimes();
        int total = this.player.dailyRewardManager.getMaxTimes();
        // For example, 2 remaining out of 3 shows "2/3".
        this.countLabel.setText(count + "/" + total);

        Cost cost = player.dailyRewardManager.getReward();

        this.rewardLabel.setText("+" + cost.format());
        // A free claim needs the config switch on and at least one remaining time; a count of 0
        // always gives "invalid".
        boolean free = ((GameStage) stage).valueConfig.dailyReward.isEnabled() && count > 0;

        controller.setState("free_state", free ? "valid" : "invalid");

        if (source != null && source.equals("GoldLack"))
            controller.setState("gold_tips", "show");
        else
            controller.setState("gold_tips", "hide");
    }

    @Override
    public void onRemoved() {
        super.onRemoved();

        this.player.unregisterAll(this);
        this.player.gameEventDispatcher.removeListener(this);
    }

    @Override
    protected void onShow() {
        refresh();

        // The second argument is 2 when opened from GoldLack and 1 otherwise.
        if (source != null && source.equals("GoldLack"))
            ((GameStage) stage).tagHelper.videoPointTracker.logDailyRewardWithState(4, 2);
        else
            ((GameStage) stage).tagHelper.videoPointTracker.logDailyRewardWithState(4, 1);


        ((GameStage) stage).tagHelper.onShopClose();
    }

    /**
     * When a claim is possible and the config asks for close tips, the panel stays open behind a
     * confirm dialog whose cancel closes it and whose accept claims with status 1. Otherwise the
     * panel closes at once.
     */
    private void claimOrShowTips() {
        if (this.player.dailyRewardManager.checkReceivable().isOk()
            && ((GameStage) stage).valueConfig.dailyReward.isShowCloseTips()) {
            AdCloseConfirmDialog confirm = stage.getWindowManager().open(AdCloseConfirmDialog.class);

            TagHelper tagHelper = ((GameStage) stage).tagHelper;

            tagHelper.videoPointTracker.logDailyReward(11);

            confirm.setCancelAction(() -> this.skipVideoAndClose());
            // Status 1 marks a claim accepted from the confirm dialog; the "double" button passes
            // 0.
            confirm.setGetItAction(() -> this.grantReward(1));
        } else
            this.skipVideoAndClose();
    }

    @Override
    protected void bindEvents() {
        ((Button) findChild("double")).setOnClick(button -> this.grantReward(0));
        ((Button) findChild("close")).setOnClick(button -> claimOrShowTips());
    }

    private void grantReward(int status) {
        // When nothing is receivable the call does nothing and the panel stays open.
        if (this.player.dailyRewardManager.checkReceivable().isOk()) {
            TagHelper tagHelper = ((GameStage) stage).tagHelper;
            tagHelper.videoPointTracker.setDailyRewardState(status);
            tagHelper.clickDailyReward();
        }
    }

    private void skipVideoAndClose() {
        this.close();
    }

    @Override
    public boolean onBackPressed() {
        claimOrShowTips();
        // Returning true consumes the back press, so it follows the same path as the close button.
        return true;
    }
}
