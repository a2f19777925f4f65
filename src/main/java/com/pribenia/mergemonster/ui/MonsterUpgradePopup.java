/*
 * Popup offering a free monster upgrade in exchange for watching a video. loadData takes the
 * current monster id and a flag, and picks the target monster from
 * freeMonsterUpgradeManager.calcAverageLevel. The upgrade button and the close-confirmation dialog
 * both call grantUpgrade, which records the path and starts the free-upgrade click flow. When a
 * matching reward arrives, the reward dialog opens, the listener is told the new id, and the popup
 * closes; a skip just closes it, and a plain close starts the cooldown.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;
import com.ui.TouchInfo;

import unnamed.SpineNode;

/**
 * 怪物免费升级弹窗
 */
public class MonsterUpgradePopup extends Callback {
    MonsterEntity nextMonster;
    UpgradeListener listener;
    MonsterEntity curMonster;
    Player player;
    boolean fromVideo;

    public MonsterUpgradePopup() {
        loadLayout("main/界面/商业化/怪物免费升级");
        player = ((GameStage) stage).player;
        fromVideo = false;
    }

    @Override
    public void loadData(Object[] data) {
        // data[0] must hold an Integer and data[1] a Boolean, or these casts throw.
        int curId = (int) data[0];
        fromVideo = (boolean) data[1];

        curMonster = player.monsterManager.getMonster(curId);
        // The target id comes from calcAverageLevel for the current id, not simply from curId + 1.
        int nextId = player.freeMonsterUpgradeManager.calcAverageLevel(curId);
        nextMonster = player.monsterManager.getMonster(nextId);
    }

    @Override
    public void init() {
        super.init();

        // Both listeners filter on the free-upgrade video type's ordinal, so rewards for other
        // videos are ignored; onHide removes them.
        player.registerRewardListener(this, videoType -> {
            if (videoType == TagHelper.VideoPointType.FreeMonsterUpgradeVideo.ordinal()) {
                // Closes the confirmation dialog in case the reward came through its get-it
                // button.
                stage.getScreen().closeDialog(AdCloseConfirmDialog.class);
                stage.getScreen().openDialog(MonsterRewardDialog.class, nextMonster.getId());
                if (listener != null) {
                    listener.onUpgrade(nextMonster.getId());
                }
                close();
            }
        });

        player.registerSkipListener(this, videoType -> {
            if (videoType == TagHelper.VideoPointType.FreeMonsterUpgradeVideo.ordinal()) {
                // A skipped video closes the popup directly, without the startCooldown(false) done in
                // closeDialog.
                close();
            }
        });
    }

    @Override
    public void onHide() {
        super.onHide();
        player.unregisterAll(this);
    }

    @Override
    protected void onEnter() {
        // Relies on loadData having set curMonster and nextMonster before the popup enters.
        SpineNode pre = ((SpineNode) find("pre"));
        SpineNode cur = ((SpineNode) find("cur"));

        pre.setResource(curMonster.getResName());
        cur.setResource(nextMonster.getResName());
        pre.setAnimation("stand1");
        cur.setAnimation("stand1");

        ((GameStage) stage).tagHelper.videoPointTracker.logFreeUpgrade(4);

        ((Label) find("preLevel")).setText(curMonster.getId() + "");
        ((Label) find("curLevel")).setText(nextMonster.getId() + "");
        ((GameStage) stage).tagHelper.loadFreeUpgradeAndPreload();
    }

    @Override
    protected void bindButtons() {
        ((Button) find("upgrade")).setClickListener(v -> {
            // Type 0 marks the upgrade button path and type 1 the confirm dialog path for
            // setFreeUpgradeState.
            grantUpgrade(0);
        });

        ((Button) find("close")).setClickListener(v -> {
            // Configuration decides whether closing first asks for confirmation.
            if (((GameStage) stage).valueConfig.freeUpgrade.isShowCloseTips()) {
                ((GameStage) stage).tagHelper.videoPointTracker.logFreeUpgrade(11);
                AdCloseConfirmDialog dlg = stage.getScreen().openDialog(AdCloseConfirmDialog.class);

                // Cancel starts the cooldown and closes; get-it grants through path 1 and leaves
                // the popup open until the reward callback closes it.
                dlg.setCancelAction(this::closeDialog);
                dlg.setGetItAction(() -> {
                    grantUpgrade(1);
                });
            } else {
                closeDialog();
            }
        });
    }

    private void grantUpgrade(int type) {
        // Returns when the popup is no longer on a stage, so nothing is logged after it is
        // detached.
        if (stage == null) {
            return;
        }

        TagHelper dataTracker = ((GameStage) stage).tagHelper;
        // Records which path was taken before the click flow starts.
        dataTracker.videoPointTracker.setFreeUpgradeState(type);
        dataTracker.clickFreeMonsterUpgrade();
    }

    void closeDialog() {
        if (stage == null) {
            return;
        }

        ((GameStage) stage).player.freeMonsterUpgradeManager.startCooldown(false);
        close();
    }

    public void setListener(UpgradeListener listener) {
        this.listener = listener;
    }

    /**
     * Accepting every press with an empty touchUp keeps taps from passing through the popup and
     * never closes it.
     */
    @Override
    public boolean touchDown(TouchInfo v) {
        return true;
    }

    @Override
    public void touchUp(TouchInfo v) {
    }

    public interface UpgradeListener {
        /**
         * Receives the id of the monster the upgrade produced.
         */
        void onUpgrade(int newMonsterId);
    }
}
