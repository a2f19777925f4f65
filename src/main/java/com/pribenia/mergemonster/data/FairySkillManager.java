/*
 * Keeps one FairySkillState per fairy monster. Each state pairs the fairy's saved entry, its level
 * table from the metadata and a buff record held in the shared SkillBuffData list. initSkills
 * loads a state for each fairy not yet in the map. tickSkills counts each buff's duration and
 * cooldown down by one per call, and activateSkill starts both counters once isSkillReady allows
 * it. Changes are reported through FairySkillChange events and the player's dirty flag.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;

public class FairySkillManager {
    private final Player player;
    private final Player.SkillBuffData buffData;
    /**
     * Keyed by monster id; OrderedMap iterates in the order the states were loaded.
     */
    final OrderedMap<String, FairySkillState> skills = new OrderedMap<>();

    public FairySkillManager(Player player, Player.SkillBuffData buffData) {
        this.player = player;
        this.buffData = buffData;
    }

    public void initSkills() {
        syncFairySkills();
    }

    /**
     * Each call lowers duration and cdTime by one for every loaded skill that has a buff.
     * FairySkillChange is dispatched only when a counter reaches zero, while setDirty(false) is
     * called on every step of a running counter.
     */
    public void tickSkills() {
        for (ObjectMap.Entry<String, FairySkillState> entry : skills) {
            if(entry.value.buff == null)
                continue;
            if (entry.value.buff.duration > 0) {
                entry.value.buff.duration--;
                if (entry.value.buff.duration <= 0) {
                    entry.value.buff.duration = 0;
                    player.dispatchEvent(Player.EventType.FairySkillChange);
                }
                player.setDirty(false);
            }
            // Both counters tick in the same call. Because activateSkill sets cdTime to cd +
            // duration, the cooldown still has cd ticks left when the duration ends: with duration
            // 5 and cd 10, cdTime starts at 15 and is 10 after five ticks.
            if (entry.value.buff.cdTime > 0) {
                entry.value.buff.cdTime--;
                if (entry.value.buff.cdTime <= 0) {
                    entry.value.buff.cdTime = 0;
                    player.dispatchEvent(Player.EventType.FairySkillChange);
                }
                player.setDirty(false);
            }
        }
    }

    /**
     * Returns without loading anything when buffData, the fairy manager or its data is null. Only
     * ids missing from skills are loaded, so calling this again adds new fairies and keeps
     * existing states.
     */
    void syncFairySkills() {
        if (buffData == null)
            return;
        if (player.fairyMonsterManager == null)
            return;
        if (player.fairyMonsterManager.data == null)
            return;

        for (ObjectMap.Entry<String, Player.FairyMonsterEntryData> entry : player.fairyMonsterManager.data.fairies) {
            if (!skills.containsKey(entry.key)) {
                loadFairySkill(entry.key);
            }
        }
    }

    void loadFairySkill(String monsterId) {
        FairySkillState state = skills.get(monsterId);
        if (state != null)
            return;
        Player.FairyMonsterEntryData entryData = player.fairyMonsterManager.getOrCreateData(monsterId);
        player.fairyMonsterManager.getMeta(monsterId);
        JsonMeta.FairySkillLevelMeta[] fairySkillLevels = player.metaData.fairySkillLevels.get(monsterId);

        FairySkillState fairySkillState = new FairySkillState();
        // Every buff is scanned, and if several share the id the last match is used; buffs with a
        // null id are skipped.
        for (Player.BuffEntryData entryBuff : this.buffData.buffs) {
            if (entryBuff.id != null && entryBuff.id.equals(monsterId))
                fairySkillState.buff = entryBuff;
        }

        // When no saved buff exists, a new one with zero duration is appended to the saved buff
        // list, so later countdowns are written into the saved data.
        if (fairySkillState.buff == null) {
            fairySkillState.buff = new Player.BuffEntryData();
            fairySkillState.buff.id = monsterId;
            fairySkillState.buff.duration = 0;
            buffData.buffs.add(fairySkillState.buff);
        }

        fairySkillState.entry = entryData;
        fairySkillState.levels = fairySkillLevels;
        fairySkillState.manager = this;

        skills.put(monsterId, fairySkillState);
    }

    public OrderedMap<String, FairySkillState> getSkills() {
        return skills;
    }

    /**
     * The id must already be loaded, because the state is used without a null check here, unlike
     * in isSkillReady.
     */
    public JsonMeta.FairySkillLevelMeta getLevelMeta(String entryId) {
        FairySkillState state = skills.get(entryId);
        return state.getCurrentLevelMeta();
    }

    /**
     * A skill is ready only when it is loaded, unlocked, active, and both its duration and its
     * cooldown are at zero.
     */
    public boolean isSkillReady(String id) {
        FairySkillState state = skills.get(id);
        if (state == null)
            return false;
        if (state.entry.unlock == 0)
            return false;
        if (state.entry.active == 0)
            return false;
        if (state.buff.duration > 0)
            return false;
        if (state.buff.cdTime > 0)
            return false;
        return true;
    }

    public void activateSkill(String id) {
        if (!isSkillReady(id))
            return;
        FairySkillState state = skills.get(id);
        JsonMeta.FairySkillLevelMeta meta = state.getCurrentLevelMeta();

        state.buff.duration = meta.duration;
        // the cooldown starts counting together with the active duration
        state.buff.cdTime = meta.cd + meta.duration;
        this.player.setDirty(true);
        this.player.dispatchEvent(Player.EventType.FairySkillChange);
    }

    public void save() { player.setDirty(true); }

    /**
     * Clears cooldowns only; any running durations keep counting down.
     */
    public void resetCooldowns()
    {
        for(ObjectMap.Entry<String, FairySkillState> entry: skills)
        {
            if(entry.value.buff != null)
            {
                entry.value.buff.cdTime = 0;
                this.player.setDirty(true);
            }
        }
    }

    public static class FairySkillState {
        public Player.FairyMonsterEntryData entry;
        public FairySkillManager manager;
        public Player.BuffEntryData buff;
        public JsonMeta.FairySkillLevelMeta[] levels;

        /**
         * levels is indexed from level 1, so level 1 reads levels[0]; level 0, or a level above
         * the array length, throws ArrayIndexOutOfBoundsException.
         */
        public JsonMeta.FairySkillLevelMeta getCurrentLevelMeta() {
            return levels[entry.level - 1];
        }
    }
}
