package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;

import unnamed.SpineNode;

/**
 * Full-screen panel showing a fairy's spine animation and its skill text for the old and new
 * level; the fairy id comes in as the first argument.
 */
public class FairyUpgradePanel extends Callback {
    private String fairyId;
    private final SpineNode spineNode;
    private final Player player;

    public FairyUpgradePanel() {
        loadLayout("fairy/界面/精灵升级界面");
        setSize(gameStage.getWidth(), gameStage.getHeight());
        spineNode = findChild("m_spineNode");
        player = ((GameStage) gameStage).player;
    }

    @Override
    public void loadData(Object[] args) {
        // With no argument the previous fairyId stays; if none was ever set, no animation plays
        // and no skill text is filled.
        if (args.length > 0) {
            fairyId = (String) args[0];
        }
    }

    @Override
    protected void refreshView() {
        if (fairyId != null) {
            String resName = player.fairyMonsterManager.getResName(fairyId);
            spineNode.setResource(resName);
            spineNode.playAnimation("stand");
        }
        refreshSkillInfo();
    }

    void refreshSkillInfo() {
        if (fairyId == null) {
            return;
        }
        controller.setState("fairy", fairyId);
        FairyMonsterManager.SkillInfo skill = player.fairyMonsterManager.getSkillInfo(fairyId);
        Label title = findChild("skillTips", "title");
        for (int i = 0; i < skill.values.length; i++) {
            title.setVar("value" + (i + 1), skill.values[i]);
            // Each value is also set under a "%"-suffixed name divided by 100, e.g. the first
            // entry fills both value1 and value1%.
            title.setVar("value" + (i + 1) + "%", skill.values[i] / 100);
        }
        title.setVar("cd", (int) skill.cooldown);
        title.setVar("duration", (int) skill.duration);
        title.apply();

        Label preLevel = findChild("preLevel");
        // The previous level is shown as level minus one, so level 1 shows 0 beside 1.
        preLevel.setText("" + (skill.level - 1));
        Label curLevel = findChild("curLevel");
        curLevel.setText("" + skill.level);
    }

    @Override
    protected void bindButtons() {
        Button collect = findChild("collect");
        collect.addClickListener(__ -> close());
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
