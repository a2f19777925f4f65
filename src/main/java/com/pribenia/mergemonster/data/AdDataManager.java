/*
 * Keeps per-player ad statistics in one AdData object: play counts per placement, a total of
 * finished videos, a remaining pop split allowance and a card show time. The object is stored as
 * JSON in the "AdData" preferences under the key "data". load() must run first, because it creates
 * the preferences handle and restores or seeds the data. Setters mark the data dirty, and tick(),
 * fed frame deltas, writes it out when the data is dirty and the save timer has reached zero.
 * markDirty(true) zeroes the timer so the next tick saves at once; a plain dirty mark waits for
 * the current ten-second wait to end.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.IMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;

public class AdDataManager {
    Preferences prefs;
    /**
     * Seconds left before tick may write again; it is set back to 10 after each save, so unforced
     * changes are batched.
     */
    private float saveTimer = 10; // 10 secs
    private boolean dirty = false;
    Json json = new Json();
    AdData adData = new AdData();
    Player player;

    public AdDataManager(Player player) {
        this.player = player;
    }

    public void load() {
        prefs = Gdx.app.getPreferences("AdData");
        String dataString = prefs.getString("data");
        // When parsing yields null, the default AdData created with the field stays in place.
        AdData data = json.fromJson(AdData.class, dataString);
        if (data != null) {
            adData = data;
        }
        // A fresh record, or an allowance of zero, is refilled from the config total on every
        // load, so an allowance used up in one session is restored at the next load.
        if (adData.leftPopSplitTime <= 0) {
            refreshLeftPopSplitTime();
        }
    }

    public int getPlayCount(int pointId) {
        String key = Integer.toString(pointId);
        if (adData.playCount.containsKey(key)) {
            return adData.playCount.get(key);
        } else {
            return 0;
        }
    }

    /**
     * Uses the enum ordinal as the key, so this overload shares counters with the int one: a type
     * whose ordinal is 3 reads key "3", the same as getPlayCount(3).
     */
    public int getPlayCount(TagHelper.VideoPointType pointType) {
        String key = Integer.toString(pointType.ordinal());
        if (adData.playCount.containsKey(key)) {
            return adData.playCount.get(key);
        } else {
            return 0;
        }
    }

    public void addPlayCount(int pointId, int addCount) {
        String key = Integer.toString(pointId);
        int count;
        if (adData.playCount.containsKey(key)) {
            count = adData.playCount.get(key);
        } else {
            count = 0;
        }
        adData.playCount.put(key, count + addCount);
        markDirty(true);
    }

    public void refreshLeftPopSplitTime() {
        adData.leftPopSplitTime = player.gameApp.valueConfig.totalControl.getAllPopSplitTime();
        markDirty(true);
    }

    public int getLeftPopSplitTime() {
        return adData.leftPopSplitTime;
    }


    /**
     * Sets dirty without zeroing the timer, so this decrement is saved by the first tick after the
     * current wait runs out; at zero the call does nothing.
     */
    public void consumeLeftPopSplitTime() {
        if (adData.leftPopSplitTime > 0) {
            adData.leftPopSplitTime -= 1;
            dirty = true;
        }
    }

    public void tick(float deltaTime) {
        saveTimer -= deltaTime;
        if (dirty && saveTimer <= 0) {
            saveTimer = 10;
            String jsonStr = json.toJson(adData);
            prefs.putString("data", jsonStr);
            prefs.flush();
            dirty = false;
        }
    }

    public long getCardShowTime() {
        return adData.cardShowTime;
    }

    public void setCardShowTime(long time) {
        adData.cardShowTime = time;
        markDirty(true);
    }

    public void addVideoAdFinishCount(int addCount) {
        adData.videoAdFinishCount += addCount;
        markDirty(true);
    }

    public void markDirty(boolean needSaveImmediately) {
        if (needSaveImmediately) {
            saveTimer = 0;
        }
        dirty = true;
    }

    /**
     * Clears only the pop split allowance and the card show time, and leaves play counts and the
     * finished count alone. It then resets cooldowns held by other Player managers and forces a
     * save on the next tick.
     */
    public void reset() {
        adData.leftPopSplitTime = 0;
        adData.cardShowTime = 0;
        player.specialBoxManager.clearCooldown();
        player.monsterEggManager.skipEggTimer();
        player.freeMonsterUpgradeManager.resetCooldown();
        player.onlineRewardManager.setLeftTime(0);
        player.monsterManager.setFreeVideoCooldown(0);
        player.parkManager.resetGuides();

        markDirty(true);
    }

    public int getVideoAdFinishCount() {
        return adData.videoAdFinishCount;
    }

    public static class AdData implements IMeta {
        public int leftPopSplitTime;
        public long cardShowTime;
        public int videoAdFinishCount; // 视频广告播放完成 次数
        public ObjectMap<String, Integer> playCount = new ObjectMap<>();// 所有广告观看次数。
    }

    public ObjectMap<String, Integer> getPlayCountMap() {
        return adData.playCount;
    }

    /**
     * videoAdFinishCount is raised once per placement type, so with 5 types and addCount 2 it
     * grows by 10, while each key "0" to "4" grows by 2; the two listeners are notified once
     * afterwards.
     */
    public void addAllPlayCounts(int addCount) {
        for (int i = 0; i < TagHelper.VideoPointType.values().length; i ++) {
            addVideoAdFinishCount(addCount);
            addPlayCount(i, addCount);
        }
        player.fairyMonsterManager.onLevelChanged();
        player.taskManager.onVideoWatched(addCount);
    }
}
