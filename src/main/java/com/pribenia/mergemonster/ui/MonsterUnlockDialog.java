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

import unnamed.FogEffect;

/**
 * 解锁新怪物
 */
public class MonsterUnlockDialog extends Callback {

    int startIndex = 1;
    int monsterIndex;

    Player player;
    Label nameLabel;

    public MonsterUnlockDialog() {

        // The atlas is loaded before loadUi builds the UI.
        stage.loadAtlas("res/idle_unlock.fui");
        player = ((GameStage) stage).player;
        startIndex = 1;
        loadUi("unlock/解锁新怪物");
        setSize(stage.getWidth(), stage.getHeight());
        nameLabel = (Label) findChild("name");
    }

    @Override
    public void setData(Object[] args) {
        // args[0] is the new monster's index. showMonster also reads index - 1, so that monster
        // must exist as well.
        showMonster((int) args[0]);
    }

    @Override
    protected void onEnter() {
        hideAll();
        setScale(0.7f);
        setAlpha(0);
        addAction(Tweens.fadeTo(0.4f, 1));
        addAction(Tweens.scaleWithEase(0.4f, 1, EaseType.BounceOut));
        // Listeners are attached only after 2 seconds, so taps during the 0.4s pop-in and the
        // pause after it do nothing.
        addAction(Tweens.delayCall(2, () -> {
            addListeners();
            onFinish();
        }));
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Registered under a fixed name, so only one instance can be held at a time. onDispose
        // removes the entry.
        parent.namedNodes.put("MonsterUnlockDialog", this);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        parent.namedNodes.remove("MonsterUnlockDialog");
    }

    public void showMonster(int index) {
        this.monsterIndex = index;
        ComponentLoader node1 = (ComponentLoader) findChild("node", "monster_1");
        ComponentLoader node2 = (ComponentLoader) findChild("node", "monster_2");
        ComponentLoader node3 = (ComponentLoader) findChild("node", "monster_3");
        ComponentLoader node4 = (ComponentLoader) findChild("node", "tutu");

        // m1 is the previous monster and appears on two nodes at scale 2. m2 is the newly unlocked
        // one, at scale 3.
        MonsterEntity m1 = player.monsterManager.getMonster(monsterIndex - 1);
        MonsterEntity m2 = player.monsterManager.getMonster(monsterIndex);

        FogEffect hxc1 = (FogEffect) node1.getContent();
        hxc1.setSkeleton(m1.getResName());
        hxc1.playAnimation("stand");
        hxc1.setScale(2);

        FogEffect hxc2 = (FogEffect) node2.getContent();
        hxc2.setSkeleton(m1.getResName());
        hxc2.playAnimation("stand");
        hxc2.setScale(2);

        FogEffect hxc3 = (FogEffect) node3.getContent();
        hxc3.setSkeleton(m2.getResName());
        hxc3.playAnimation("stand2");
        hxc3.setScale(3);

        FogEffect hxc4 = (FogEffect) node4.getContent();
        hxc4.setSkeleton(m2.getResName());
        hxc4.playAnimation("stand");
        hxc4.setScale(3);


        currentMonster = m2;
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

        // Read once, when the listeners are attached. During guide step 1018 the share button does
        // nothing.
        boolean isDollyDrag = player.guideManager.getCurrentStepId() == 1018;

        Button done = (Button) findChild("done");

        done.setClickListener(button -> {

            // While a guide is running, done closes the dialog directly and skips showUnlockMonsterAd.
            if (player.guideManager.isActive()) {
                onClose();
                return;
            }

            ((GameStage) stage).tagHelper.showUnlockMonsterAd(this::onClose);

        });

        Button share = (Button) findChild("share");
        share.setClickListener(button -> {
            if (shareClicked || isDollyDrag) {
                return;
            }

            // Blocks repeat taps during the 0.6s transition. The flag is cleared before
            // ShareDialog2 opens with source type 2.
            shareClicked = true;

            findChild("node").controller.resetTransition("tap");
            findChild("node").controller.play();
            findChild("node").controller.playTransition("tap", 0, 0);
            addAction(Tweens.delayCall(0.6f, () -> {
                shareClicked = false;
                stage.getUiManager().showDialog(ShareDialog2.class,monsterIndex, 2);
            }));

        });
    }

    @Override
    public boolean onBackPressed() {
        onClose();
        return true;
    }
}
