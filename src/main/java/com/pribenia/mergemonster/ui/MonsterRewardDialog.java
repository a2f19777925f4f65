/*
 * Reward screen that plays the stand1 animation of the monster whose index setData passed, and
 * closes when collect is tapped.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.GameStage;
import com.ui.Callback;
import com.ui.Button;

import unnamed.SpineNode;

public class MonsterRewardDialog extends Callback {
    private int monsterIndex;
    private Player player;

    public MonsterRewardDialog() {
        this.loadUi("main/界面/奖励/怪物奖励");
        this.player = ((GameStage) this.stage).player;
    }

    @Override
    public void setData(Object[] data) {
        // data must hold an Integer at index 0. Null or empty data throws here.
        this.monsterIndex = (Integer) data[0];
    }

    @Override
    public void onShow() {
        // The model is looked up and loaded again on every show from the stored index.
        MonsterEntity monster = this.player.monsterManager.getMonster(this.monsterIndex);

        SpineNode spineNode = this.findChild("m_spineNode");
        spineNode.setSkeleton(monster.getResName());
        spineNode.playAnimation("stand1");
    }

    @Override
    protected void addListeners() {
        ((Button) this.findChild("collect")).setClickListener((callback) -> {
            this.onClose();
        });
    }
}
