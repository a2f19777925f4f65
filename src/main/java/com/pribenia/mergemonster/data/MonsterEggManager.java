/*
 * Controls the optional monster egg offer. canShowEgg gates an offer on the held egg count, the
 * config switch and unlock level, the shared pop-split wait in adManager, the egg cooldown in
 * eggData.leftTime, a level window and a random roll. addEgg and consumeEgg change the persisted
 * count. consumeEgg, and the first unlock through onMonsterUnlocked, start the cooldown, which
 * tickEggTimer counts down one unit per call. The cooldown length comes from valueConfig, with
 * separate success and failure durations.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.math.MathUtils;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;

public class MonsterEggManager {
    Player player;
    GameStage gameApp;
    Player.GetMonsterEggData eggData;
    boolean unlocked;
    public MonsterEggManager(Player player, Player.GetMonsterEggData eggData){
        this.player = player;
        this.gameApp = player.gameApp;
        this.eggData = eggData;
        // Cached at construction, so onMonsterUnlocked starts the cooldown only the first time the
        // unlock level is crossed.
        unlocked = this.isUnlocked();
    }

    /**
     * An offer needs no egg held, no running cooldown and a level within 4 to 12 below the highest
     * unlocked id. For a highest id of 20, only levels 8 through 16 qualify before the chance
     * roll.
     */
    public boolean canShowEgg(int level){
        if(eggData.count > 0) return false;
        if(!isEggEnabled()) return false;
        // addEgg and notifyShow refresh this shared wait, so an egg offer also delays later
        // pop-ups.
        if(player.adManager.getLeftPopSplitTime() > 0) return false;
        if(eggData.leftTime > 0) return false;

        MonsterEntity highest = player.monsterManager.getHighestUnlocked();

        if(level < highest.getId() - 12 || level > highest.getId()-4) return false;
        // MathUtils.random(1, 100) returns 1 to 100 inclusive, so a show chance of 0 never passes
        // and one of 100 always does.
        int random = MathUtils.random(1, 100);
        return random <= gameApp.valueConfig.getMonsterEgg.getShowChance();
    }

    public boolean isEggEnabled(){
        if(!gameApp.valueConfig.getMonsterEgg.isEnabled()) return false;
        return player.monsterManager.getHighestUnlocked().getId() >= gameApp.valueConfig.getMonsterEgg.getUnlockMonsterId();
    }

    public void startEggTimer(boolean success){
        if(!success){
            eggData.leftTime = gameApp.valueConfig.getMonsterEgg.getShowFailTime();
        }
        else{
            eggData.leftTime = gameApp.valueConfig.getMonsterEgg.getShowSuccssTime();
        }
        player.setDirty(true);
    }

    public void addEgg(){
        eggData.count++;
        player.adManager.refreshLeftPopSplitTime();
        player.setDirty(true);
    }

    /**
     * The count never drops below zero, but the cooldown starts even when no egg was held.
     */
    public void consumeEgg(boolean success){
        if(eggData.count > 0){
            eggData.count--;
        }
        startEggTimer(success);
    }

    public void notifyShow(){
        player.adManager.refreshLeftPopSplitTime();
    }

    /**
     * Counts down one unit per call and stops at zero.
     */
    public void tickEggTimer(){
        if(eggData.leftTime > 0) {
            eggData.leftTime--;
            player.setDirty(false);
        }
    }

    public boolean isUnlockLevel(int level){
        return level >= gameApp.valueConfig.getMonsterEgg.getUnlockMonsterId();
    }

    public boolean isUnlocked(){
        return isUnlockLevel(player.monsterManager.highestUnlocked.getId());
    }

    /**
     * Reaching the unlock monster starts the failure-length cooldown, so the first offer waits for
     * that time.
     */
    public void onMonsterUnlocked(int level){
        if(unlocked) return;
        if(isUnlockLevel(level)) {
            unlocked = true;
            startEggTimer(false);
        }
    }

    public void onPause(){
    }

    public void skipEggTimer(){
        eggData.leftTime = 0;
        player.setDirty(true);
    }

    /**
     * Offsets of 5 or less, including negatives, give 10 eggs, 6 to 10 give 6, and anything above
     * 10 gives 4.
     */
    public int getEggCount(int offset){
        int count = 10;

        if(offset <= 5){
            count = 10;
        }
        else if(offset >= 6 && offset <= 10){
            count = 6;
        }
        else{
            count = 4;
        }
        return count;
    }
}
