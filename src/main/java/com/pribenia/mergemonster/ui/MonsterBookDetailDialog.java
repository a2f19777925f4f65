/*
 * Monster encyclopedia detail screen. setData picks a monster id, and refreshMonster redraws the
 * node's content panel from the player's monster manager: lock state, image, name, number,
 * description text and arrow visibility. Prev and next step the id within 1 to 30, and next only
 * works while the shown monster is unlocked. Entry skips any opening tween, and exit only queues
 * removal.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Callback;
import com.ui.Button;
import com.ui.Component;
import com.ui.ComponentLoader;
import com.ui.Label;
import com.fui.tween.Tweens;

public class MonsterBookDetailDialog extends Callback {

    private final Player player;
    private int monsterId;
    /**
     * Lock state of the monster last drawn. refreshMonster sets it and showNextMonster reads it.
     */
    private boolean unlocked;

    public MonsterBookDetailDialog() {
        loadUi("book/怪物图鉴详情");
        setSize(stage.getWidth(), stage.getHeight());
        player = ((GameStage) stage).player;
    }

    @Override
    protected void onEnter() {
        // Hides everything, wires listeners and finishes entry at once, with no animation.
        hideAll();
        addListeners();
        onFinish();
    }

    @Override
    protected void onExitAnimation() {
        // No closing animation plays; the dialog is simply queued for removal.
        addAction(Tweens.remove());
    }

    @Override
    public void setData(Object[] data) {

        // Null or empty data keeps the previous id, which starts at 0.
        if (data == null) {
            return;
        }

        if (data.length > 0) {
            this.monsterId = (int) data[0];
        }
    }

    @Override
    protected void onShow() {
        refreshMonster();
    }

    private void showPrevMonster() {
        // Stops at id 1, so taps there change nothing.
        if (monsterId > 1) {
            monsterId--;
            refreshMonster();
        }
    }

    private void showNextMonster() {
        // Paging forward from a locked monster is blocked, and 30 is the upper bound.
        if (!unlocked) {
            return;
        }

        if (monsterId < 30) {
            monsterId++;
            refreshMonster();
        }

    }

    private void refreshMonster() {
        // The unlocked flag is updated here on every redraw, so next-button paging always reflects
        // the monster just shown.
        MonsterEntity monster = player.monsterManager.getMonster(monsterId);

        this.unlocked = monster.isUnlocked();

        String state;
        if (unlocked) {
            state = "unlock";
        } else {
            state = "lock";
        }

        ComponentLoader node = findChild("node");
        Component panel = node.getContent();
        Component monsterComp = panel.findChild("monster");

        // 怪物模型
        panel.controller.setState("state", state);
        monsterComp.controller.setState("state", state);

        // 图鉴图片
        panel.findChild("icon").setImage(monster.getImage());

        // 按钮
        panel.findChild("next").setVisible(!unlocked || monsterId == 30);
        panel.findChild("prev").setVisible(monsterId == 1);

        ((Label) monsterComp.findChild("monsterName")).setText(monster.getName());
        ((Label) monsterComp.findChild("monsterId")).setText(monsterId + "");

        // 描述文字
        if (unlocked) {
            ((Label) panel.findChild("desc1")).setText("MonsterShortDesc" + monsterId);
            ((Label) panel.findChild("desc2")).setText("MonsterIncomeDesc" + monsterId);
        } else {
            ((Label) panel.findChild("desc1")).setText("UnknownMonster");
            ((Label) panel.findChild("desc2")).setText("UnknowMonsterIncomeSpeed");

        }

    }

    @Override
    protected void addListeners() {
        ((Button) findChild("node", "share")).setClickListener(button -> {
            // Only the id is passed, so MonsterShareDialog keeps its default source type 1.
            stage.getUiManager().showDialog(MonsterShareDialog.class,monsterId);
        });
        ((Button) findChild("node", "close")).setClickListener(button -> {
            onClose();
        });

        ((Button) findChild("node", "prev")).setClickListener(button -> showPrevMonster());
        ((Button) findChild("node", "next")).setClickListener(button -> showNextMonster());
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        return true;
    }

}
