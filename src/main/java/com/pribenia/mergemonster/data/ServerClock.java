/*
 * Keeps a game clock in whole seconds and saves it to preferences as an optionally encrypted,
 * comma-separated record. loadData must run first; it restores the saved time and computes the
 * next daily and weekly reset points. requestServerTime reads the device clock after one second,
 * and from then on each tick advances the clock by one second. Crossing a reset point resets the
 * daily state and queues a new-day event, and saves happen at most every ten ticks and only after
 * a change.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.Player;

import java.util.Calendar;

public class ServerClock {
    private final Player player;
    private final Preferences prefs;
    private TimeRecord timeRecord;
    /**
     * Gap between the last saved time and the first time applied after start or reset.
     */
    private int serverOffset;
    // 时间误差补偿(秒)
    private long clockOffset = 0;
    private long lastServerTime = 0;
    private long baseTime;
    private int saveCountdown = 10;
    private boolean pendingSave;
    // 下次每日 刷新时间点
    private long dayResetTime;
    private long secondsToDayReset;
    // 下次每周 刷新时间点
    private long weekResetTime;
    private long secondsToWeekReset;

    public ServerClock(Player player) {
        this.player = player;
        this.prefs = Gdx.app.getPreferences("SoleData");
        timeRecord = new TimeRecord();
    }

    public void loadData() {
        timeRecord.load();

        baseTime = timeRecord.time;
        dayResetTime = nextDayBoundary(timeRecord.time, 0);
        weekResetTime = nextWeekBoundary(timeRecord.time, 0);
    }

    public void requestServerTime() {
        player.actionManager.schedule(1.0F, () -> {
            syncLocalTime();
        }, "sendGetTimeRequest");
    }

    void syncLocalTime() {
        applyServerTime(System.currentTimeMillis() / 1000);
    }

    void applyServerTime(long serverTime) {
        // Times below the record's default value are ignored, as is any time earlier than the last
        // applied one, so the clock never moves backwards.
        if (serverTime < 1555100000L) {
            return;
        }

        if (lastServerTime != 0 && lastServerTime > serverTime) {
            return;
        }

        applyTime(serverTime + clockOffset);
    }

    public void tick() {
        // Nothing advances until a first time is applied. After that, each tick adds one second to
        // the last applied time, plus clockOffset.
        if (lastServerTime != 0) {
            timeRecord.onlineSeconds++;
            applyTime(lastServerTime + 1 + clockOffset);
        }

        saveCountdown--;
        if (pendingSave && saveCountdown <= 0) {
            saveCountdown = 10;
            saveToPrefs();
        }
    }

    public void saveToPrefs() {
        baseTime = timeRecord.time;
        timeRecord.store();
        prefs.flush();
        pendingSave = false;
        saveCountdown = 10;
    }

    void applyTime(long serverTime) {
        // While the record still holds its default, the first applied time becomes the base, so
        // serverOffset starts at 0.
        if (timeRecord.time == 1555100000L) {
            baseTime = serverTime;
        }

        // Only the first time applied after start or reset sets serverOffset. For example, a saved
        // time of 1000 and a new time of 1600 give 600.
        if (lastServerTime == 0) {
            serverOffset = (int) (serverTime - baseTime);
        }

        if (timeRecord.firstTime == 0) {
            timeRecord.firstTime = serverTime;
        }

        lastServerTime = serverTime;
        timeRecord.time = serverTime;
        pendingSave = true;
        player.setLastOnlineTime(serverTime);

        secondsToDayReset = dayResetTime - serverTime;
        secondsToWeekReset = weekResetTime - serverTime;

        // Each handler recomputes its point from the lastServerTime just set, so it fires once per
        // boundary.
        if (serverTime >= dayResetTime) {
            onNewDay();
        }
        if (serverTime >= weekResetTime) {
            onNewWeek();
        }
    }

    public void refreshResetTimes() {
        onNewDay();
    }

    private void onNewWeek() {
        weekResetTime = nextWeekBoundary(lastServerTime, 0);
        secondsToWeekReset = this.weekResetTime - this.lastServerTime;
    }

    private void onNewDay() {
        dayResetTime = nextDayBoundary(lastServerTime, 0);
        secondsToDayReset = this.dayResetTime - this.lastServerTime;
        player.resetDailyState();
        player.gameEventDispatcher.queueEvent(GameEvent.new_day_coming);
    }

    /**
     * Uses the device's default time zone. Returns today at resetHour:00:00, or that time tomorrow
     * if it has already passed.
     */
    private long nextDayBoundary(long serverTime, int resetHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime * 1000);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, resetHour);
        long nextTime = calendar.getTimeInMillis() / 1000;
        if (serverTime >= nextTime) {
            nextTime += 86400;
        }

        return nextTime;
    }

    private long nextWeekBoundary(long serverTime, int resetHour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime * 1000);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, resetHour);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        long nextTime = calendar.getTimeInMillis() / 1000;

        // Moves to Monday at resetHour. Sunday adds 1 day and the other days add (7 - day + 2)
        // days; for example, Wednesday (4) adds 5. If Monday's time has already passed, a week is
        // added.
        if (dayOfWeek == Calendar.SUNDAY) {
            nextTime += 86400;
        } else if (dayOfWeek != Calendar.MONDAY) {
            nextTime += (Calendar.SATURDAY - dayOfWeek + 2) * 86400;
        }
        if (serverTime >= nextTime) {
            nextTime += 604800;
        }

        return nextTime;
    }

    public void reset() {
        // Clearing lastServerTime stops tick from advancing and lets the next applied time
        // recompute serverOffset.
        lastServerTime = 0;
        player.setLastOnlineTime(0);
        requestServerTime();
    }

    public int getServerOffset() {
        return serverOffset;
    }

    public int getOnlineSeconds() {
        return timeRecord.onlineSeconds;
    }

    public void onPause() {
    }

    public void newDay() {
        onNewDay();
    }

    class TimeRecord {
        long time = 1555100000L;
        long firstTime = 0;
        int onlineSeconds = 0;
        long spare = 0;

        /**
         * After decryption, expects four comma-separated numbers: time, firstTime, onlineSeconds
         * and spare.
         */
        void load() {
            String data = prefs.getString("data", "1555100000,0,0,0");
            data = player.decryptIfNeeded(data);
            String[] records = data.split(",");
            time = Long.parseLong(records[0]);
            firstTime = Long.parseLong(records[1]);
            onlineSeconds = Integer.parseInt(records[2]);
            spare = Long.parseLong(records[3]);
        }

        void store() {
            String data = time + ","
                    + firstTime + ","
                    + onlineSeconds + ","
                    + spare;
            data = player.encryptIfNeeded(data);
            // Only puts the value; saveToPrefs flushes it.
            prefs.putString("data", data);
        }
    }
}
