/*
 * Runs a simulated leaderboard. Rival entries come from player.metaData.rankPlayers, and the
 * player's own entry is fed by the gold total. All entries are re-sorted whenever a rank is
 * requested. The constructor restores the join time and gold from the "RankData" preferences, and
 * gold changes stay in memory until save() writes them on its countdown. Rival names and icons are
 * chosen once, stored in the same preferences and reused, so the board stays the same across
 * sessions.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.ui.Cost;

import java.util.Comparator;
import java.util.Date;
import java.util.Random;

public class RankDataManager {
    private final Player player;

    private Preferences prefs;

    /**
     * Zero means the player has not joined; setJoinTime stores a time one day before the join day.
     */
    long joinTime;

    Cost gold;


    Array<RevenueSchedule> entries; // 排行榜上的玩家记录
    Comparator<RevenueSchedule> comparator; // 排序算法

    private RevenueSchedule selfEntry; // 自己的记录，用于排序

    public RankDataManager(Player player) {
        this.player = player;

        prefs = Gdx.app.getPreferences("RankData");
        joinTime = prefs.getLong("join_time", 0);
        gold = new Cost(prefs.getString("gold", "0"));

        selfEntry = new RevenueSchedule();

        // Orders entries by revenue, highest first.
        comparator = (o1, o2) -> o2.revenue.compareTo(o1.revenue);
    }

    public boolean hasJoined() {
        return joinTime > 0;
    }

    /**
     * Clears hours, minutes and seconds in local time (milliseconds are kept), then steps back one
     * day: a join at 15:30 stores 00:00:00 of the day before. The value is written and flushed at
     * once instead of waiting for save().
     */
    public void setJoinTime(long joinTime) {
        Date date = new Date(joinTime);
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        this.joinTime = date.getTime() - 24 * 3600 * 1000L;
        prefs.putLong("join_time", this.joinTime);
        prefs.flush();
    }

    public void addGold(Cost gold) {
        this.gold = this.gold.add(gold);
    }

    private short countdown = 10;

    /**
     * countdown starts at 10 and is checked before it is decremented, so the first write happens
     * on the 11th call and each later one on every 10th call.
     */
    public void save() {
        if (countdown <= 0) {
            countdown = 10;

            prefs.putLong("join_time", joinTime);
            prefs.putString("gold", gold.toString());
            prefs.flush();
        }
        --countdown;
    }

    private void refreshRanks(long currentTime) {

        // The board is built on first use, and the self entry is added only then, so it appears
        // once among the rivals.
        if (entries == null || entries.size == 0) {
            entries = buildRankEntries();
            selfEntry.isFinished = true;
            entries.add(selfEntry);
        }

        // The self revenue is replaced with the current gold before every update and sort.
        selfEntry.revenue = gold;

        int count = entries.size;
        for (RevenueSchedule entry : entries) {
            entry.updateRevenue(joinTime, currentTime);
        }
        entries.sort(comparator);

        Cost nextRevenue = null;
        // Walking in sorted order, each entry gets the revenue of the entry just above it (null
        // for the first), the board size and its index; getRank then reads the stepCount of the
        // self entry.
        for (int i = 0; i < count; ++i) {
            RevenueSchedule entry = entries.get(i);
            entry.updateStepCount(nextRevenue, count, i);
            nextRevenue = entry.revenue;
        }
    }


    public static class RankResult {
        public Array<RevenueSchedule> topEntries;
        public RevenueSchedule selfEntry;
    }

    public int getRank(long currentTime) {
        refreshRanks(currentTime);
        return selfEntry.stepCount;
    }

    public RankResult getRankResult(long currentTime) {
        refreshRanks(currentTime);

        RankResult rankResult = new RankResult();
        rankResult.selfEntry = selfEntry;
        rankResult.topEntries = new Array<>();

        // MAX 100
        int topCount = 100;
        // The list is new but holds the same entry objects, so later refreshes also change the
        // entries a caller already holds.
        topCount = Math.min(topCount, entries.size);

        for (int i = 0; i < topCount; i++) {
            rankResult.topEntries.add(entries.get(i));
        }
        return rankResult;
    }


    private Array<RevenueSchedule> buildRankEntries() {
        Array<JsonMeta.RankPlayerMeta> metas = player.metaData.rankPlayers;
        Array<String> names = new Array<>();
        IntArray icons = new IntArray();

        // The cached string is comma separated: all names first, then all icon ids, for example
        // "A,B,3,7" for two rivals.
        String nameAndIconStr = player.decryptIfNeeded(prefs.getString("name_icon", ""));
        if (!nameAndIconStr.isEmpty()) {
            try {
                String[] nameAndIconAry = nameAndIconStr.split(",");
                // A wrong count, such as from a name containing a comma or a changed rival list,
                // or a bad number leaves the lists short, which sends the code into the rebuild
                // below.
                if (nameAndIconAry.length == metas.size * 2) {
                    for (int i = 0; i < nameAndIconAry.length; ++i) {
                        if (i < metas.size) {
                            names.add(nameAndIconAry[i]);
                        } else {
                            icons.add(Integer.valueOf(nameAndIconAry[i]));
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }

        Random r = new Random();

        if (names.size != metas.size || icons.size != metas.size) {
            names.clear();
            icons.clear();

            for (JsonMeta.RankPlayerMeta meta : metas) {
                names.add(meta.name);
                if (meta.icons == null || meta.icons.length == 0) {
                    // With no icons configured, a random id from 1 to 10 is used.
                    icons.add(r.nextInt(10) + 1);
                } else {
                    icons.add(meta.icons[r.nextInt(meta.icons.length)]);
                }
            }

            IntArray ids = new IntArray();
            for (int i = 0; i < names.size; ++i) {
                ids.add(i);
            }
            ids.shuffle();

            com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder(32);
            // Writes the layout the parser above expects: positions below the rival count hold
            // names, and the rest hold icons at position minus that count.
            sb.append(names.get(0));
            for (int i = 1; i < ids.size * 2; ++i) {
                sb.append(",");
                if (i < ids.size) {
                    sb.append(names.get(i));
                } else {
                    sb.append(icons.get(i - ids.size));
                }
            }

            prefs.putString("name_icon", player.encryptIfNeeded(sb.toString()));
            prefs.flush();
        }

        Array<RevenueSchedule> ret = new Array<>();
        for (int i = 0; i < metas.size; ++i) {
            JsonMeta.RankPlayerMeta meta = metas.get(i);
            
            RevenueSchedule entry = new RevenueSchedule();

            // Maps the meta's day1 to day7 strings onto revenueDay0 to revenueDay6.
            entry.revenueDay0 = new Cost(meta.day1);
            entry.revenueDay1 = new Cost(meta.day2);
            entry.revenueDay2 = new Cost(meta.day3);
            entry.revenueDay3 = new Cost(meta.day4);
            entry.revenueDay4 = new Cost(meta.day5);
            entry.revenueDay5 = new Cost(meta.day6);
            entry.revenueDay6 = new Cost(meta.day7);
            entry.dailyGrowth = meta.ratio;

            entry.rankName = names.get(i);
            entry.iconId = icons.get(i);

            ret.add(entry);
        }
        return ret;
    }
}
