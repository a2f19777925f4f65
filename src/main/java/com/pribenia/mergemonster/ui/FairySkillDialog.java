/*
 * Full-screen panel for fairy "101" that shows its skill text, level and name, and offers a VIP
 * subscription and a daily VIP reward. refreshSkill fills every widget from FairyMonsterManager
 * and VipManager. onEnter calls it once, hides the banner and subscribes it to VipChanged. onLeave
 * shows the banner again, and onDispose drops this dialog's player event registrations. Claiming a
 * reward refreshes the panel first and then opens either DiamondRewardDialog or FairyUpgradePanel.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.pribenia.mergemonster.data.VipManager;
import com.pribenia.mergemonster.GameStage;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Label;
import com.ui.ProgressBar;
import com.fui.tween.Tween;

import unnamed.SpineNode;

public class FairySkillDialog extends Callback {
    /**
     * This initializer runs before the constructor body, so gameStage must already be a GameStage
     * when the dialog is built.
     */
    Player player = ((GameStage) gameStage).player;

    public FairySkillDialog() {
        load("fairy/界面/精灵技能界面");
        setSize(gameStage.getWidth(), gameStage.getHeight());

        SpineNode spineNode = find("spineNode");
        // The preview spine always uses this fixed skin, whichever skill data is shown.
        spineNode.setSkin("fairy_1_x");
        spineNode.setAnimation("stand");
    }

    @Override
    protected void onShow() {
        super.onShow();
    }

    @Override
    public void onDispose() {
        super.onDispose();
        player.unregisterAll(this);
    }

    @Override
    protected void onEnter() {
        refreshSkill();

        ((GameStage) gameStage).platform.finish();
        ((GameStage)gameStage).platform.setBannerVisible(false);

        // The subscription outlives onLeave; it is removed only in onDispose.
        player.registerEvent(this, Player.EventType.VipChanged, this::refreshSkill);
    }

    @Override
    protected void onLeave() {
        super.onLeave();
        ((GameStage)gameStage).platform.setBannerVisible(true);
    }

    public void refreshSkill() {
        FairyMonsterManager.SkillInfo skill = player.fairyMonsterManager.getSkillInfo("101");
        Label title = find("skillTips", "title");
        // Each skill value fills two arguments. For example, values {2500} set value1 to 2500 and
        // "value1%" to 2500 / 100, which is 25.
        for (int i = 0; i < skill.values.length; i++) {
            title.setArg("value" + (i + 1), skill.values[i]);
            title.setArg("value" + (i + 1) + "%", skill.values[i] / 100);
        }
        // Cooldown and duration are truncated to whole numbers before the text is rebuilt by
        // updateText.
        title.setArg("cd", (int) skill.cooldown);
        title.setArg("duration", (int) skill.duration);
        title.updateText();

        Label level = find("fairyLevel");
        level.setText("" + skill.level);

        Label name = find("name");
        name.setText(player.fairyMonsterManager.getName("101"));

        Component panel = find("skillTips", "");
        panel.setVisible(true);

        Component freeTrialBtn = find("freeTrialBtn");
        freeTrialBtn.setGrayed(player.vipManager.isVip());
        freeTrialBtn.setEnabled(!player.vipManager.isVip());

        // The VIP flag selects the "had_buy" or "no_buy" state, and the animation plays only for
        // players who are not VIP.
        if(player.vipManager.isVip()) {
            stateData.set("state", "had_buy");
            stateData.stop("");
        } else {
            stateData.set("state", "no_buy");
            stateData.play("");
        }

        Component collectBtn = find("collectBtn");
        VipManager.RewardPreview preview = player.vipManager.getRewardPreview();

        // This play or stop runs after the VIP branch, on the same stateData, so it is the later
        // of the two calls.
        if(preview.canClaim) {
            stateData.play("");
        } else {
            stateData.stop("");
        }

        collectBtn.setGrayed(!preview.canClaim);
        collectBtn.setEnabled(preview.canClaim);

        ProgressBar progressBar = find("progress");
        progressBar.stateData.set("state", preview.rewardType);
        // The day index maps onto seven steps. For example, dayIndex 3 gives 3 / 7, about 0.43.
        float to = preview.dayIndex / 7.0f;
        // Moving forward tweens straight to the target over 0.5. A lower target, as when a new
        // cycle starts, fills the bar to 1, resets it to 0 and tweens up to the target, each leg
        // taking 0.25.
        if (to >= progressBar.getProgress()) {
            progressBar.addAction(Tween.valueTo(0.5f, to));
        } else {
            progressBar.addAction(Tween.sequence(
                    Tween.valueTo(0.25f, 1.0f),
                    Tween.call(() -> progressBar.setProgress(0.0f)),
                    Tween.valueTo(0.25f, to)));
        }
    }

    @Override
    protected void bindEvents() {
        ((Button)find("freeTrialBtn")).addClickListener(button -> {
            // The "vip" payment meta supplies the product id, which goes to the platform together
            // with the type "subs".
            JsonMeta.PaymentMeta payment = ((JsonMeta)metaStore).payments.get("vip");
            ((GameStage) gameStage).platform.setText(payment.productID, "subs");
        });

        ((Button) find("collectBtn")).addClickListener(button -> {
            VipManager.RewardResult result = player.vipManager.claimReward();
            // A null result means nothing was claimed, so the panel is not refreshed and no dialog
            // opens.
            if(result != null) {
                refreshSkill();
                // A granted diamond amount takes precedence over the fairy reward, so only one
                // follow-up dialog opens.
                if(result.granted) {
                    gameStage.getUiManager().show(DiamondRewardDialog.class, result.amount);
                } else if(result.fairyReward) {
                    gameStage.getUiManager().show(FairyUpgradePanel.class, "101");
                }
            }
        });

        ((Button) find("close")).addClickListener(button -> close());
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

}
