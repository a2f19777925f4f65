/*
 * Shows one fairy's buy and upgrade panel. setData picks the fairy id, which must be set before
 * showing. onShow sets the panel state, starts a once-per-second refresh of level, price, name and
 * button state, fills the skill text and loads the spine model. The buy button reads back the
 * state the refresh last wrote, then activates or upgrades the fairy through the player's fairy
 * manager. On success it refreshes the panel and opens a follow-up dialog. A null fairy id makes
 * both refreshes and the buy tap do nothing.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Label;
import com.ui.LayoutUtils;
import com.fui.tween.Tweens;

import unnamed.SpineNode;

/**
 * 精灵升级
 */
public class FairyUpgradeDialog extends Callback {

    private String mode;
    private String fairyId;

    private final Component panel;
    private final Player player;
    private final Label nameLabel;
    private final Button buyButton;
    private final Label priceLabel;
    private final SpineNode spineNode;
    private final Label levelLabelView;

    public FairyUpgradeDialog() {
        panel = loadComponent("fairy/界面/精灵购买升级界面");
        setSize(stage.getWidth(), stage.getHeight());
        LayoutUtils.alignTo(panel, getWidth() * 0.5f, getHeight() * 0.5f);
        player = ((GameStage) stage).player;
        nameLabel = panel.findChild("name");
        levelLabelView = panel.findChild("level");
        buyButton = panel.findChild("btn");
        priceLabel = buyButton.findChild("price");
        spineNode = panel.findChild("spineNode");
    }

    @Override
    public void setData(Object[] data) {
        // An empty array keeps the previous fairy and mode. One element sets the fairy and resets
        // mode to null.
        if (data.length > 0) {
            fairyId = (String) data[0];
            mode = data.length > 1 ? (String) data[1] : null;
        }
    }

    @Override
    protected void onShow() {

        panel.controller.setState("fairy", "" + fairyId);

        // The delayed refresh repeats indefinitely (-1), so cost and button state follow changes
        // while the panel is open. The direct call below fills the panel at once instead of after
        // the first second.
        addAction(Tweens.delayCall(1, this::refreshUpgradeInfo).repeat(-1));
        refreshUpgradeInfo();
        refreshSkillTips();

        String resName = player.fairyMonsterManager.getResName(fairyId);

        spineNode.setSkeleton(resName);
        spineNode.playAnimation("stand");

    }

    void refreshUpgradeInfo() {

        if (fairyId == null)
            return;

        FairyMonsterManager.FairyDetail result = player.fairyMonsterManager.getFairyDetail(fairyId);

        Component btn = panel.findChild("btn");
        // The click handler reads this state value back to choose between activation and upgrade.
        btn.controller.setState("state", result.state);

        btn.controller.setState("cost_type", result.itemIcon);

        // A level at or above maxLevel switches the panel to its max layout.
        if (result.level >= result.maxLevel) {
            panel.controller.setState("level", "max");
        } else {
            panel.controller.setState("level", "normal");
        }

        levelLabelView.setText("" + result.level);
        priceLabel.setText(result.costText);
        nameLabel.setText(result.name);

    }

    void refreshSkillTips() {

        if (fairyId == null)
            return;


        FairyMonsterManager.SkillInfo skillInfo = player.fairyMonsterManager.getSkillInfo(fairyId);

        Label tipsLabel = panel.findChild("skillTips", "title");

        // Each skill value fills two placeholders: valueN gets the raw number and valueN% gets it
        // divided by 100. For example, values[0] = 2500 sets value1 from 2500 and value1% from
        // 2500 / 100.
        for (int i = 0; i < skillInfo.values.length; i++) {

            tipsLabel.setValue("value" + (i + 1), "" + skillInfo.values[i]);
            tipsLabel.setValue("value" + (i + 1) + "%", "" + skillInfo.values[i] / 100);
        }

        // The int casts drop any fractional part of cooldown and duration.
        tipsLabel.setValue("cd", (int) skillInfo.cooldown);
        tipsLabel.setValue("duration", (int) skillInfo.duration);

        tipsLabel.refresh();

    }

    @Override
    protected void addListeners() {
        ((Button) panel.findChild("close")).setClickListener(button -> onClose());
        buyButton.setClickListener(button -> {

            if (fairyId == null)
                return;

            // The state was last set by refreshUpgradeInfo. Any state other than active_ok,
            // active_free or level_ok makes the tap do nothing.
            String state = button.controller.getValue("state");
            if (state.equals("active_ok") || state.equals("active_free")) {

                // Free and paid activation both go through activateFairy. The unlock dialog opens
                // only when the result is ok.
                if (player.fairyMonsterManager.activateFairy(fairyId).result.isOk()) {
                    refreshUpgradeInfo();
                    stage.getUiManager().showDialog(FairyUnlockDialog.class, fairyId);
                }

            } else if (state.equals("level_ok")) {
                // Unlike activation, a successful upgrade also refreshes the skill tips before the
                // upgrade panel opens.
                if (player.fairyMonsterManager.upgradeFairy(fairyId).result.isOk()) {
                    refreshUpgradeInfo();
                    refreshSkillTips();
                    stage.getUiManager().showDialog(FairyUpgradePanel.class, fairyId);
                }
            }

        });
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        return true;
    }

    @Override
    protected float getBackgroundAlpha() {
        return 0.3f;
    }

}
