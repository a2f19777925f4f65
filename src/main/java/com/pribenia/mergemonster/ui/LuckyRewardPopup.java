/*
 * Offers a lucky reward of either diamonds or gold, chosen by the first argument. The collect
 * button, or the get-it action of an optional close-confirm dialog, asks the tag helper to start
 * the matching video. When the player's reward listener receives either lucky video reward, it
 * closes the confirm dialog and calls grantReward with a coefficient of 1. grantReward opens a
 * diamond or gold reward dialog whose callback credits the player. The listener is registered in
 * init and removed in onHide.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.Label;

public class LuckyRewardPopup extends Callback {

    boolean collectable = true;
    private String rewardKind = "diamond";
    private Cost goldReward;
    private int diamondAmount;
    private Player player;

    public LuckyRewardPopup() {
        loadLayout("main/界面/奖励/金币钻石奖励");
        player = ((GameStage) gameStage).player;
    }

    @Override
    public void loadData(Object[] args) {
        // The kind defaults to "diamond", and any value other than "diamond" is treated as gold.
        if (args != null && args.length > 0) {
            rewardKind = (String) args[0];
        }
        if (rewardKind.equals("diamond")) {
            // The second argument must be an Integer for diamonds or a Cost for gold, whether or
            // not a kind was passed.
            diamondAmount = (int) args[1];
        } else {
            goldReward = (Cost) args[1];
        }
    }

    /**
     * The amount is multiplied by the coefficient, so 50 diamonds with a coefficient of 1 gives
     * 50. The credit is deferred to the reward dialog's callback rather than applied here.
     */
    public void grantReward(int coefficient) {
        if (rewardKind.equals("diamond")) {
            final int sum = diamondAmount * coefficient;
            DiamondRewardDialog dialog = gameStage.getMainScene().showDialog(
                    DiamondRewardDialog.class, sum);
            dialog.setCallback(__ -> player.addDiamond(sum));
        } else {
            final Cost reward = goldReward.multiply(coefficient);
            GoldRewardPopup dialog = gameStage.getMainScene().showDialog(GoldRewardPopup.class, reward);
            dialog.setCallback(__ -> player.addGoldChecked(reward));
        }
    }

    @Override
    public void refreshView() {
        if (rewardKind.equals("diamond")) {
            controller.setState("state", "diamond");
            Label lb = findChild("num");
            lb.setText(diamondAmount + "");
        } else {
            controller.setState("state", "gold");
            Label lb = findChild("num");
            lb.setText(goldReward.getText());
        }
        player.gameApp.tagHelper.onGameEnter();
    }

    @Override
    public void init() {
        super.init();
        // The listener reacts to both the diamond and the gold lucky video, whichever kind this
        // popup shows.
        player.registerRewardListener(this, pointType -> {
            if (pointType == TagHelper.VideoPointType.LuckyDiamondVideo.ordinal()
                    || pointType == TagHelper.VideoPointType.LuckyGoldVideo.ordinal()) {
                gameStage.getMainScene().closeDialog(AdCloseConfirmDialog.class);
                grantReward(1);
                close();
            }
        });
    }

    @Override
    protected void onHide() {
        super.onHide();
        // The listener is removed on hide rather than on removal, so a hidden popup no longer
        // grants rewards.
        player.unregisterAll(this);
    }

    /**
     * The coefficient is 0 from the collect button and 1 from the confirm dialog's get-it action.
     * It is only recorded as the star-ad state before the kind-specific video click.
     */
    void applyReward(int coeff) {
        TagHelper helper = ((GameStage) gameStage).tagHelper;
        helper.videoPointTracker.setStarAdState(coeff);
        if (rewardKind.equals("diamond")) {
            helper.clickLuckyDiamond();
        } else {
            helper.clickLuckyGold();
        }
    }

    /**
     * Maps diamond to 1 and gold to 2, the type passed to the close-tips log.
     */
    int getRewardType() {
        return rewardKind.equals("diamond") ? 1 : 2;
    }

    @Override
    protected void bindButtons() {
        Button collect = findChild("collectBtn");
        collect.addClickListener(__ -> applyReward(0));
        Button closeButton = findChild("close");
        closeButton.addClickListener(__ -> {
            if (((GameStage) gameStage).valueConfig.luckyStar.isShowCloseTips()) {
                int rewardType = getRewardType();
                TagHelper helper = ((GameStage) gameStage).tagHelper;
                helper.videoPointTracker.logStarAd(11, rewardType);
                AdCloseConfirmDialog confirm = gameStage.getMainScene().showDialog(AdCloseConfirmDialog.class);
                confirm.setCancelAction(this::close);
                confirm.setGetItAction(() -> applyReward(1));
            } else {
                close();
            }
        });
    }
}
