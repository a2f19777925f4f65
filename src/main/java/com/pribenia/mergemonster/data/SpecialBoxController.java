/*
 * Decides when the special box may appear and tracks its count and cooldown in the player's
 * SpecialBoxData. shouldShowBox checks every gate before a random roll. Opening a box lowers the
 * count and starts a success or failure cooldown, which tickCooldown counts down one step per
 * call, and refundBox puts a box back.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.math.MathUtils;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;

public class SpecialBoxController {
    Player player;
    Player.SpecialBoxData boxData;
    /**
     * Set once the highest unlocked monster reaches the unlock id; updateUnlock never clears it.
     */
    boolean unlocked;
    GameStage gameApp;

    public SpecialBoxController(Player owner, Player.SpecialBoxData data) {
        this.player = owner;
        this.boxData = data;
        gameApp = player.gameApp;

        unlocked = isUnlockedForPlayer();
    }

    public boolean isUnlockable() {
        if (!gameApp.valueConfig.specialBox.isEnabled()) {
            return false;
        }

        MonsterEntity topMonster = player.monsterManager.getHighestUnlocked();
        return topMonster.getId() >= gameApp.valueConfig.specialBox.getUnlockMonsterId();
    }

    public boolean shouldShowBox() {
        // 已经有盒子的时候不出现
        if (boxData.count > 0) {
            return false;
        }

        if (!isUnlockable()) {
            return false;
        }

        if (player.adManager.getLeftPopSplitTime() > 0) {
            return false;
        }

        if (boxData.leftTime > 0) {
            return false;
        }

        // MathUtils.random(1, 100) returns 1 to 100 inclusive, so a chance of N passes in N of
        // 100 cases.
        return MathUtils.random(1, 100) <= gameApp.valueConfig.specialBox.getShowChance();
    }

    /**
     * 两个怪物
     * @return monsterId
     */
    public int pickRewardMonsterId() {
        MonsterEntity topMonster = player.monsterManager.getHighestUnlocked();
        // MathUtils.random(100) returns 0 to 100 inclusive, so the values 0 to 49 pick id - 3,
        // which happens in 50 of 101 cases.
        if (50 > MathUtils.random(100)) {
            return topMonster.getId() - 3;
        } else {
            return topMonster.getId() - 2;
        }
    }

    /**
     * 打开盒子
     * @param success 是否成功
     */
    public void onBoxOpened(boolean success) {
        boxData.count--;

        // The cooldown length depends on whether opening succeeded; task listeners are notified
        // only on success.
        startCooldown(success);
        player.markDirty();

        if (success) {
            player.taskManager.notifyListener();
        }
    }

    public void startCooldown(boolean success) {
        if (!success) {
            boxData.leftTime = gameApp.valueConfig.specialBox.getShowFailTime();
        } else {
            boxData.leftTime = gameApp.valueConfig.specialBox.getShowSuccessTime();
        }
        player.setDirty(true);
    }

    public void tickCooldown() {
        if (boxData.leftTime > 0) {
            boxData.leftTime--;
            player.setDirty(false);
        }
    }

    /**
     * 重新投放一个盒子
     */
    public void refundBox() {
        boxData.count++;
        // Also refreshes the ad pop split time, which shouldShowBox requires to be zero.
        player.adManager.refreshLeftPopSplitTime();
        player.markDirty();
    }

    public boolean isUnlockedAt(int monsterId) {
        return monsterId >= gameApp.valueConfig.specialBox.getUnlockMonsterId();
    }

    public boolean isUnlockedForPlayer() {
        return isUnlockedAt(player.monsterManager.highestUnlocked.getId());
    }

    public void updateUnlock(int monsterId) {
        if (unlocked) {
            return;
        }

        // On first reaching the unlock id, a failure cooldown starts, and shouldShowBox stays
        // false while leftTime is above zero.
        if (isUnlockedAt(monsterId)) {
            unlocked = true;
            startCooldown(false);
        }
    }

    /**
     * Lets shouldShowBox pass the cooldown gate right away.
     */
    public void clearCooldown() {
        boxData.leftTime = 0;
        player.markDirty();
    }
}
