/*
 * Decides when the free monster upgrade offer may appear, and runs its cooldown. The offer is
 * unlocked once the highest unlocked monster id reaches the configured monster number. canShow
 * also needs no remaining ad pop split time, a finished cooldown and a successful percentage roll.
 * The cooldown is held in the saved leftTime: startCooldown sets it and tickCooldown lowers it.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.math.MathUtils;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Cost;

public class FreeUpgrade
{
    /**
     * Set to true at construction when the threshold is already met, so checkTrigger only acts the
     * first time the count crosses the threshold during this object's life.
     */
    boolean triggered = false;

    Player player;

    GameStage gameApp;

    Player.FreeMonsterUpgradeData data;

    public FreeUpgrade(Player player, Player.FreeMonsterUpgradeData freeMonsterUpgradeData)
    {
        this.player = player;
        this.gameApp = this.player.gameApp;
        this.data = freeMonsterUpgradeData;
        triggered = hasEnoughMonsters();
    }

    /**
     * A successful upgrade uses the success cooldown; any other case uses the fail cooldown.
     */
    public void startCooldown(boolean success)
    {
        if (!success)
            data.leftTime = gameApp.valueConfig.freeUpgrade.getFailCdTime();
        else
            data.leftTime = gameApp.valueConfig.freeUpgrade.getSuccessCdTime();
        this.player.setDirty(true);
    }

    public boolean isUnlocked()
    {
        if (!gameApp.valueConfig.freeUpgrade.isEnabled())
        {
            return false;
        }
        if (this.player.monsterManager.getHighestUnlocked().getId() >= gameApp.valueConfig.freeUpgrade.getMonsterNumber())
        {
            return true;
        }
        return false;
    }

    public boolean canShow()
    {
        if (!isUnlocked())
        {
            return false;
        }

        if (this.player.adManager.getLeftPopSplitTime() > 0)
        {
            return false;
        }

        if (data.leftTime > 0)
            return false;

        // MathUtils.random(1, 100) returns 1..100 inclusive, so the show chance is a percentage:
        // 0 never passes, and 100 always passes.
        int chance = MathUtils.random(1, 100);
        return chance <= gameApp.valueConfig.freeUpgrade.getShowChance();

    }

    public int calcAverageLevel(int maxLevel)
    {
        MonsterEntity entity = this.player.monsterManager.getHighestUnlocked();
        // The average is rounded down by integer division, plus one when the id is 10 or less. For
        // example, maxLevel 7 and id 4 give 5 + 1 = 6, while maxLevel 20 and id 14 give 17.
        int averageLevel = (maxLevel + entity.getId()) / 2;
        if (entity.getId() <= 10)
        {
            averageLevel += 1;
        }
        return averageLevel;

    }

    /**
     * Charges the monster's buy price in gold, adds a lucky box at the given level with argument
     * 3, and starts the success cooldown.
     */
    public void applyFreeUpgrade(int monsterId, int level)
    {
        Cost cost = this.player.monsterManager.getMonster(monsterId).getBuyPrice();
        player.spendGold(cost);
        player.parkManager.addLuckyBox(level, 3);
        startCooldown(true);
        player.setDirty(true);
    }

    /**
     * Lowers the cooldown by one per call and stops at zero; it queues no event.
     */
    public void tickCooldown()
    {
        if (data.leftTime > 0)
        {
            data.leftTime--;
            this.player.setDirty(false);
        }
    }

    public void notifyChanged()
    {
        this.player.gameEventDispatcher.queueEvent(GameEvent.monster_free_upgrade_appear, this);

    }

    public boolean isMonsterCountEnough(int count)
    {
        return count >= gameApp.valueConfig.freeUpgrade.getMonsterNumber();
    }

    public boolean hasEnoughMonsters()
    {
        return isMonsterCountEnough(this.player.monsterManager.getHighestUnlocked().getId());

    }

    public void checkTrigger(int count)
    {
        if (!triggered && isMonsterCountEnough(count))
        {
            triggered = true;
            // The first crossing starts a fail-length cooldown, so the offer cannot show
            // immediately after it unlocks.
            startCooldown(false);
        }
    }

    public void onPause()
    {
    }

    public void resetCooldown()
    {
        this.data.leftTime = 0;
        this.player.markDirty();
    }

}
