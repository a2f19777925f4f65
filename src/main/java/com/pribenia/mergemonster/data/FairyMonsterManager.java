/*
 * Tracks each fairy's lock, activation and level state in the player's save data against the fairy
 * metadata table. A refresh pass walks every fairy in the metadata, creates any missing save
 * entry, measures progress toward its unlock condition and sets or clears the unlock flag,
 * dispatching player events only when the flag changes. An unlocked fairy must then be activated
 * by paying its unlock price before it can be upgraded with diamonds. Read-only helpers build
 * display structs and skill values from the same state. Fairy "101" takes its own path: it
 * activates on unlock, upgrades without a price, and is left out of the availability and active
 * counts.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.pribenia.mergemonster.TagHelper;

public class FairyMonsterManager {
    final Player player;
    /**
     * Save-side state; its fairies map holds one entry per fairy id, created on first access by
     * getOrCreateData.
     */
    final Player.FairyMonsterData data;

    public FairyMonsterManager(Player player, Player.FairyMonsterData fairyMonsterData) {
        this.player = player;
        this.data = fairyMonsterData;
    }

    /**
     * Runs refreshOne over every fairy id in the metadata table, so afterwards a save entry exists
     * for each of them; ids present only in save data are not visited.
     */
    public void refreshAll() {
        for (ObjectMap.Entry<String, JsonMeta.FairyMonsterMeta> entry : player.metaData.fairyMonsters) {
            refreshOne(entry.key);
        }
    }

    /**
     * Same pass as refreshAll, reached through the on...Changed hooks.
     */
    void refreshFairies() {
        for (ObjectMap.Entry<String, JsonMeta.FairyMonsterMeta> entry : player.metaData.fairyMonsters) {
            refreshOne(entry.key);
        }
    }

    JsonMeta.FairyMonsterMeta getMeta(String fairyId) {
        return player.metaData.fairyMonsters.get(fairyId);
    }

    /**
     * Turns the meta's unlockType code into the number compared with unlockLimit: 1 is the VIP
     * flag as 0 or 1, 2 the player level, and 3 to 5 the play counts of the lucky wheel, online
     * reward and speed buff videos. Any other code gives 0, so such a fairy unlocks only when its
     * limit is 0 or below.
     */
    int getUnlockProgress(String fairyId) {
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        if (meta.unlockType == 1) {
            return player.vipManager.isVip() ? 1 : 0;
        } else if (meta.unlockType == 2) {
            return player.getLevel();
        } else if (meta.unlockType == 3) {
            return player.adManager.getPlayCount(TagHelper.VideoPointType.LuckyWheelVideo);
        } else if (meta.unlockType == 4) {
            return player.adManager.getPlayCount(TagHelper.VideoPointType.OnlineRewardVideo);
        } else if (meta.unlockType == 5) {
            return player.adManager.getPlayCount(TagHelper.VideoPointType.SpeedBuffVideo);
        }
        return 0;
    }

    /**
     * Returns the stored entry, or creates and stores a fresh one; a creation also calls
     * player.setDirty(false) and saves the skill buff manager when it exists, so even read paths
     * such as getLevel can change saved state.
     */
    Player.FairyMonsterEntryData getOrCreateData(String fairyId) {
        Player.FairyMonsterEntryData entry = data.fairies.get(fairyId);
        if (entry == null) {
            entry = new Player.FairyMonsterEntryData();
            data.fairies.put(fairyId, entry);
            player.setDirty(false);
            if (player.skillBuffManager != null) {
                player.skillBuffManager.save();
            }
        }
        return entry;
    }

    /**
     * Unlocks when progress reaches the limit and locks otherwise; both targets do nothing when
     * the flag already matches, so repeated refreshes fire no events. Example: unlockType 2,
     * unlockLimit 10 and player level 12 give 12 >= 10 and unlock; if progress later falls to 9,
     * the fairy locks again.
     */
    void refreshOne(String fairyId) {
        getOrCreateData(fairyId);
        int progress = getUnlockProgress(fairyId);
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        if (progress >= meta.unlockLimit) {
            unlockFairy(fairyId);
        } else {
            lockFairy(fairyId);
        }
    }

    /**
     * True when some fairy is unlocked but not yet activated, meaning it is waiting for
     * activateFairy.
     */
    public boolean hasUnlockableFairy() {
        for (ObjectMap.Entry<String, Player.FairyMonsterEntryData> entry : data.fairies) {
            if (entry.value.unlock == 1 && entry.value.active == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Skips fairy "101"; any other fairy for which canUpgrade returns Ok makes this true. The keys
     * come from the map itself, so canUpgrade finds existing entries here.
     */
    public boolean hasAvailableFairy() {
        for (ObjectMap.Entry<String, Player.FairyMonsterEntryData> entry : data.fairies) {
            if (!entry.key.equals("101")) {
                if (canUpgrade(entry.key).isOk()) return true;
            }
        }
        return false;
    }

    /**
     * Progress report for fairy "102": canUpgrade is true while its unlock limit is still ahead,
     * and remaining holds the gap.
     */
    public static class RemainingCost {
        public boolean canUpgrade;
        public int remaining;
    }

    /**
     * Returns null once "102" is unlocked and active. Example: unlockLimit 5 and progress 3 give
     * canUpgrade true and remaining 2, while progress of 5 or more gives canUpgrade false with
     * remaining left at 0.
     */
    public RemainingCost getRemainingCount() {
        Player.FairyMonsterEntryData entryData = getOrCreateData("102");
        if (entryData.unlock == 1 && entryData.active == 1) return null;
        RemainingCost remaining = new RemainingCost();
        JsonMeta.FairyMonsterMeta meta = getMeta("102");
        int progress = getUnlockProgress("102");
        int rest = meta.unlockLimit - progress;
        if (rest <= 0) {
            remaining.canUpgrade = false;
            return remaining;
        }
        remaining.canUpgrade = true;
        remaining.remaining = rest;
        return remaining;
    }

    /**
     * True when some fairy, "101" included, is both unlocked and active.
     */
    public boolean hasActiveFairy() {
        for (ObjectMap.Entry<String, Player.FairyMonsterEntryData> entry : data.fairies) {
            if (entry.value.unlock == 1 && entry.value.active == 1) return true;
        }
        return false;
    }

    /**
     * Acts only on a 0 to 1 change of the unlock flag; fairies other than "101" stay inactive
     * until activateFairy is paid for. Marks the player dirty and fires the unlock and state
     * change events.
     */
    void unlockFairy(String fairyId) {
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        if (entryData.unlock == 0) {
            entryData.unlock = 1;
            // fairy "101" is activated as soon as it unlocks
            if (fairyId.equals("101")) {
                if (entryData.level == 0) entryData.level = 1;
                entryData.active = 1;
                player.dispatchEvent(Player.EventType.FairySkillChange);
                player.gameApp.tagHelper.videoPointTracker.logUnlockLevel(fairyId, player.getLevel());
            }
            player.setDirty(true);
            player.dispatchEvent(Player.EventType.FairyUnlockChange);
            player.dispatchEvent(Player.EventType.FairyStateChanged);
        }
    }

    /**
     * Acts only on a 1 to 0 change. Only "101" loses its active flag here; any other fairy keeps
     * its active value and level, and canUpgrade then stops it at the unlock check.
     */
    void lockFairy(String fairyId) {
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        if (entryData.unlock == 1) {
            entryData.unlock = 0;
            if (fairyId.equals("101")) {
                entryData.active = 0;
            }
            player.setDirty(true);
            player.dispatchEvent(Player.EventType.FairyUnlockChange);
            player.dispatchEvent(Player.EventType.FairySkillChange);
        }
    }

    /**
     * Example: a levelUpCost array of 4 entries gives a level count of 5.
     */
    public int getLevelCount(String fairyId) {
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        return meta.levelUpCost.length + 1;
    }

    /**
     * Checks in order: unlocked, active, then below the meta's max level. Level 0 passes without a
     * price check; from level 1 on, the cost at the current level must be affordable in diamonds,
     * except for "101", which has no price.
     */
    public ResultCode canUpgrade(String fairyId) {
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        if (entryData.unlock == 0) return ResultCode.FairyLock;
        if (entryData.active == 0) return ResultCode.FairyNoActive;
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        int maxLevel = meta.getMaxLevel();
        if (entryData.level >= maxLevel) {
            return ResultCode.FairyLevelLimit;
        }
        if (entryData.level == 0) return ResultCode.Ok;
        else {
            if (!fairyId.equals("101")) {
                int cost = meta.getLevelCost(entryData.level);
                if (!player.hasDiamond(cost)) return ResultCode.DiamondNotEnough;
            }
        }
        return ResultCode.Ok;
    }

    public static class UpgradeResult {
        public ResultCode result;
    }

    /**
     * Proceeds only when canUpgrade returns Ok, so a failure code comes back unchanged and nothing
     * is charged. Example: a fairy at level 2 pays getLevelCost(2) in item 102 and moves to level
     * 3.
     */
    public UpgradeResult upgradeFairy(String fairyId) {
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.result = canUpgrade(fairyId);
        if (upgradeResult.result.isFailed()) return upgradeResult;
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        // The cost is the current level's, the one canUpgrade checked; the level rises after.
        if (!fairyId.equals("101")) {
            int cost = meta.getLevelCost(entryData.level);
            player.tryCost(102, cost);
        }
        entryData.level++;
        player.gameApp.tagHelper.videoPointTracker.logElvesLevelUp(fairyId, player.getLevel());
        player.dispatchEvent(Player.EventType.FairyStateChanged);
        return upgradeResult;
    }

    /**
     * Display data for one fairy; state ends up as one of active_ok, active_free, active_no,
     * level_ok, level_no or level_max, and itemId with unlockCost name the price shown beside it.
     */
    public static class FairyDetail {
        public String name;
        public String state;
        public boolean active;
        public int itemId;
        public String itemIcon;
        public Object unlockCost;
        public String costText;
        public int level;
        public int maxLevel;
    }

    /**
     * An inactive fairy shows its unlock price and a level of at least 1; an active one below max
     * level shows the next upgrade price in item 102. The icon and cost text are derived last,
     * from whichever item and price were chosen.
     */
    public FairyDetail getFairyDetail(String fairyId) {
        FairyDetail detail = new FairyDetail();
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        JsonMeta.FairyMonsterMeta meta = player.metaData.fairyMonsters.get(fairyId);
        detail.maxLevel = meta.getMaxLevel();
        detail.active = entryData.active == 1;
        detail.level = entryData.level;
        detail.itemId = meta.unlockItemId;
        detail.unlockCost = meta.unlockCost;
        detail.name = meta.name;
        if (!detail.active) {
            boolean hasEnough = player.checkCondition(detail.itemId, detail.unlockCost);
            if (hasEnough) {
                detail.state = "active_ok";
                // Item id 0 replaces active_ok with active_free.
                if (detail.itemId == 0) {
                    detail.state = "active_free";
                }
            } else {
                detail.state = "active_no";
            }
            if (detail.level == 0) {
                detail.level = 1;
            }
        } else {
            if (detail.level < detail.maxLevel) {
                detail.itemId = 102;
                detail.unlockCost = meta.getLevelCost(entryData.level);
                boolean hasEnough = player.checkCondition(detail.itemId, detail.unlockCost);
                if(hasEnough) {
                    detail.state = "level_ok";
                } else {
                    detail.state = "level_no";
                }
            } else {
                detail.state = "level_max";
            }
        }
        detail.itemIcon = player.getCurrencyKey(detail.itemId);
        detail.costText = player.formatValue(detail.itemId, detail.unlockCost);
        return detail;
    }
    public static class FairyInfo {
        public String name;
        public int progress;
        public int unlockLimit;
        public int level;
        public int maxLevel;
        public String state;
        public int levelCost;
    }

    /**
     * Reads the save entry without creating it, so an unknown or locked fairy reports lock with
     * level 0 and levelCost 0. Progress, unlockLimit and maxLevel are filled in for every state.
     */
    public FairyInfo getFairyInfo(String fairyId) {
        Player.FairyMonsterEntryData entryData = data.fairies.get(fairyId);
        JsonMeta.FairyMonsterMeta meta = player.metaData.fairyMonsters.get(fairyId);
        FairyInfo info = new FairyInfo();

        info.name = meta.name;
        info.progress = getUnlockProgress(fairyId);
        info.unlockLimit = meta.unlockLimit;
        info.maxLevel = meta.getMaxLevel();

        if (entryData == null || entryData.unlock == 0) {
            info.state = "lock";
        } else {
            info.level = entryData.level;
            // The new state is an unlocked fairy awaiting activation, shown at level 1 or higher.
            if (entryData.active == 0) {
                info.state = "new";
                if (info.level == 0) {
                    info.level = 1;
                }
            } else {
                if (entryData.level >= info.maxLevel) {
                    info.state = "level_max";
                } else {
                    int cost = meta.getLevelCost(entryData.level);
                    info.state = "level_ok";
                    info.levelCost = cost;
                    // A cost of 0 or less keeps level_ok without an affordability check.
                    if(cost > 0) {
                        boolean enough = player.checkCondition(102, cost);
                        if (enough) {
                            info.state = "level_ok";
                        } else {
                            info.state = "level_no";
                        }
                    }
                }
            }
        }
        return info;
    }

    /**
     * All three hooks rerun the full refresh pass, whatever changed.
     */
    public void onUnlockChanged() {
        refreshFairies();
    }

    public void onStateChanged() {
        refreshFairies();
    }

    public void onLevelChanged() {
        refreshFairies();
    }

    public String getName(String fairyId) {
        JsonMeta.FairyMonsterMeta meta = player.metaData.fairyMonsters.get(fairyId);
        return meta.name;
    }

    /**
     * Requires the fairy to be unlocked and not yet active. A shortage of item 101 reports gold,
     * one of 102 reports diamonds, and one of any other item Invalid.
     */
    public ResultCode canUnlock(String fairyId) {
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        if (entryData.unlock == 0) return ResultCode.FairyLock;
        if (entryData.active == 1) return ResultCode.FairyHadActive;
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        if(!player.checkCondition(meta.unlockItemId, meta.unlockCost)) {
            if(meta.unlockItemId == 101) {
                return ResultCode.GoldNotEnough;
            } else if (meta.unlockItemId == 102) {
                return ResultCode.DiamondNotEnough;
            }
            return ResultCode.Invalid;
        }
        return ResultCode.Ok;
    }

    public static class UnlockResult {
        public ResultCode result;
        public int level;
    }

    /**
     * Once canUnlock passes, sets active and a level of at least 1, then charges meta.unlockItemId
     * and unlockCost, marks the player dirty, fires FairyStateChanged, logs the unlock and saves
     * the skill buff manager. The returned level is the one after activation.
     */
    public UnlockResult activateFairy(String fairyId) {
        UnlockResult unlockResult = new UnlockResult();
        unlockResult.result = canUnlock(fairyId);
        if (unlockResult.result.isFailed()) return unlockResult;
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        JsonMeta.FairyMonsterMeta meta = getMeta(fairyId);
        entryData.active = 1;
        if (entryData.level == 0) {
            entryData.level = 1;
        }
        player.tryCost(meta.unlockItemId, meta.unlockCost);
        player.setDirty(true);
        unlockResult.level = entryData.level;
        player.dispatchEvent(Player.EventType.FairyStateChanged);
        player.gameApp.tagHelper.videoPointTracker.logUnlockLevel(fairyId, player.getLevel());
        player.skillBuffManager.save();
        return unlockResult;
    }

    public String getResName(String fairyId) {
        JsonMeta.FairyMonsterMeta meta = player.metaData.fairyMonsters.get(fairyId);
        return meta.resName;
    }

    public static class SkillInfo {
        public int level;
        public float duration;
        public float cooldown;
        public int[] values;
    }

    /**
     * Treats level 0 as level 1, so a fairy not yet levelled still gets first-level numbers; the
     * row index is level - 1, so level 3 reads row 2 of the fairy's skill table.
     */
    public SkillInfo getSkillInfo(String fairyId) {
        SkillInfo skillInfo = new SkillInfo();
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        int level = entryData.level;
        if (level == 0) level = 1;
        JsonMeta.FairySkillLevelMeta[] meta = player.metaData.fairySkillLevels.get(fairyId);
        skillInfo.level = level;
        JsonMeta.FairySkillLevelMeta skillLevelMeta = meta[level - 1];
        skillInfo.cooldown = skillLevelMeta.cd;
        skillInfo.duration = skillLevelMeta.duration;
        skillInfo.values = skillLevelMeta.value;
        // fairy "102" scales with the highest monster level
        if (fairyId.equals("102")) {
            skillInfo.values = new int[1];
            // Example: highest unlocked monster level 7 gives 7 * 0.8 = 5.6, truncated to 5; level
            // 1 gives 0, which is raised to 1.
            skillInfo.values[0] = (int) (player.monsterManager.getHighestUnlocked().getLevel() * 0.8f);
            if (skillInfo.values[0] < 1) skillInfo.values[0] = 1;
        }
        return skillInfo;
    }

    public int getLevel(String fairyId) {
        Player.FairyMonsterEntryData entryData = getOrCreateData(fairyId);
        return entryData.level;
    }

    /**
     * Counts unlocked, active fairies other than "101", plus one when vipCount is above 0.
     * Example: two such fairies and vipCount 3 give 3.
     */
    public int countActiveFairies() {
        int count = 0;
        for (ObjectMap.Entry<String, Player.FairyMonsterEntryData> entry : data.fairies) {
            if (!entry.key.equals("101")) {
                if (entry.value.unlock == 1 && entry.value.active == 1) {
                    count++;
                }
            }
        }
        Player.VipData vipData = player.vipManager.vipData;
        if (vipData.vipCount > 0) {
            count += 1;
        }
        return count;
    }
}
