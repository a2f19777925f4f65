/*
 * Holds one monster action's metadata and whether it is unlocked for a bound monster. The meta
 * picks the rule: unlocked by default, by purchase count or by monster level. The last two read
 * the MonsterEntity passed to bindProgress, which must come before any check under those rules.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;

public class MonsterAction {
    JsonMeta.ActionMeta meta;
    int actionId;
    boolean unlocked;

    public static enum UnlockType {
        kDefaultUnlock,
        kBuyTimesUnlock,
        kLevelUnlock
    }

    public MonsterAction(Player player, int actionId) {
        meta = ((JsonMeta)player.gameApp.jsonMeta).getAction(actionId);
        this.actionId = actionId;
        unlocked = false;
    }

    /**
     * Maps the numeric unlockType by enum ordinal: 0 is default and 1 is buy times; any other
     * value falls to level unlock.
     */
    public UnlockType getUnlockType() {
        if (meta.unlockType == UnlockType.kDefaultUnlock.ordinal()) {
            return UnlockType.kDefaultUnlock;
        } else if (meta.unlockType == UnlockType.kBuyTimesUnlock.ordinal()) {
            return UnlockType.kBuyTimesUnlock;
        }
        return UnlockType.kLevelUnlock;
    }

    MonsterEntity progress;

    public void bindProgress(MonsterEntity progress) {
        this.progress = progress;
        unlocked = isUnlocked();
    }

    /**
     * Reports only the change from locked to unlocked; once unlocked, later calls return false
     * without rechecking.
     */
    public boolean refreshUnlocked() {
        if (!unlocked) {
            boolean newUnlock = isUnlocked();
            if (newUnlock != unlocked) {
                unlocked = newUnlock;
                return true;
            }
        }
        return false;
    }

    public boolean isUnlocked() {
        UnlockType unlockType = getUnlockType();
        if (unlockType == UnlockType.kLevelUnlock) {
            // Example: unlockValue 5 unlocks at monster level 5 or higher.
            if (progress.getLevel() >= meta.unlockValue) return true;
        } else if (unlockType == UnlockType.kBuyTimesUnlock) {
            if (progress.getCount() >= meta.unlockValue) return true;
        } else {
            return true;
        }
        return false;
    }
}
