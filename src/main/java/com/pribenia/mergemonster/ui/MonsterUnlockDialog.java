/*
 * Unlock screen for a new monster. setData calls showMonster, which puts the previous monster's
 * model on two nodes, the new one on two more, and sets the name label. Entry fades and bounces
 * in, and the buttons are wired only after a 2-second delay. The banner is hidden on show and
 * restored on hide. While created, the dialog is registered in the parent's named nodes. Done
 * closes it directly during a guide and otherwise through the tag helper's unlock ad. Share plays
 * a tap transition, then opens MonsterShareDialog.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Callback;
import com.ui.Button;
import com.ui.ComponentLoader;
import com.ui.Label;
import com.fui.tween.EaseType;
import com.fui.tween.Tweens;

import unnamed.SpineNode;

/**
 * 解锁新怪物
 */
public class MonsterUnlockDialog extends Callback {

    int startIndex = 1;
    int monsterIndex;

    Player player;
    Label nameLabel;

    public MonsterUnlockDialog() {

        // The atlas is loaded before the UI layout is built.
        stage.loadAtlas("res/idle_unlock.fui");
        player = ((GameStage) stage).player;
        startIndex = 1;
        loadUi("unlock/解锁新怪物");
        setSize(stage.getWidth(), stage.getHeight());
        nameLabel = findChild("name");
    }

    @Override
    public void setData(Object[] args) {
        // args[0] must be an Integer. showMonster also reads index - 1, so index 1 looks up
        // monster 0 as the previous one.
        showMonster((int) args[0]);
    }

    @Override
    protected void onEnter() {
        hideAll();
        setScale(0.7f);
        setAlpha(0);
        addAction(Tweens.fadeTo(0.4f, 1));
        addAction(Tweens.scaleWithEase(0.4f, 1, EaseType.BounceOut));
        // Listeners and onFinish wait 2s, so taps during the intro do nothing.
        addAction(Tweens.delayCall(2, () -> {
            addListeners();
            onFinish();
        }));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Lets other code find this dialog by name until onDispose removes the entry.
        parent.namedNodes.put("MonsterUnlockDialog", this);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        parent.namedNodes.remove("MonsterUnlockDialog");
    }

    public void showMonster(int index) {
        this.monsterIndex = index;
        ComponentLoader node1 = findChild("node", "monster_1");
        ComponentLoader node2 = findChild("node", "monster_2");
        ComponentLoader node3 = findChild("node", "monster_3");
        ComponentLoader node4 = findChild("node", "tutu");

        // The previous monster shows on two nodes at scale 2, the newly unlocked one on two nodes at
        // scale 3.
        MonsterEntity prevMonster = player.monsterManager.getMonster(monsterIndex - 1);
        MonsterEntity newMonster = player.monsterManager.getMonster(monsterIndex);

        SpineNode spine1 = (SpineNode) node1.getContent();
        spine1.setSkeleton(prevMonster.getResName());
        spine1.playAnimation("stand");
        spine1.setScale(2);

        SpineNode spine2 = (SpineNode) node2.getContent();
        spine2.setSkeleton(prevMonster.getResName());
        spine2.playAnimation("stand");
        spine2.setScale(2);

        SpineNode spine3 = (SpineNode) node3.getContent();
        spine3.setSkeleton(newMonster.getResName());
        spine3.playAnimation("stand2");
        spine3.setScale(3);

        SpineNode spine4 = (SpineNode) node4.getContent();
        spine4.setSkeleton(newMonster.getResName());
        spine4.playAnimation("stand");
        spine4.setScale(3);


        currentMonster = newMonster;
        nameLabel.setText(currentMonster.getName());
    }

    private MonsterEntity currentMonster;

    @Override
    protected void onShow() {
        ((GameStage) stage).tagHelper.refreshUnlockMonster();
        ((GameStage) stage).platform.setBannerVisible(false);
    }

    @Override
    protected void onHide() {
        super.onHide();
        ((GameStage) stage).platform.setBannerVisible(true);
    }

    private boolean shareClicked;

    @Override
    protected void addListeners() {

        // Read once when listeners are attached. If the guide is at step 1018 then, share taps are
        // ignored from then on.
        boolean shareLocked = player.guideManager.getCurrentStepId() == 1018;

        Button done = findChild("done");

        done.setClickListener(button -> {

            // While a guide is running, done closes the dialog directly and skips showUnlockMonsterAd.
            if (player.guideManager.isActive()) {
                onClose();
                return;
            }

            ((GameStage) stage).tagHelper.showUnlockMonsterAd(this::onClose);

        });

        Button share = findChild("share");
        share.setClickListener(button -> {
            if (shareClicked || shareLocked) {
                return;
            }

            // Blocks repeat taps during the 0.6s transition. The flag is cleared before
            // MonsterShareDialog opens with source type 2.
            shareClicked = true;

            // Resetting first makes each accepted tap restart the tap transition from its
            // beginning.
            findChild("node").controller.resetTransition("tap");
            findChild("node").controller.play();
            findChild("node").controller.playTransition("tap", 0, 0);
            addAction(Tweens.delayCall(0.6f, () -> {
                shareClicked = false;
                stage.getUiManager().showDialog(MonsterShareDialog.class,monsterIndex, 2);
            }));

        });
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        return true;
    }
}
