/*
 * Keeps a list of timed entries that update advances by delta seconds. schedule, cancel, pause and
 * the other key calls find a live entry by its key, so at most one live entry exists per key.
 * Entries that fire for the last time or are cancelled are flagged done and dropped. Callbacks run
 * during update may add or cancel entries freely.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Timers advanced by the owner's update/tick. A task fires each time its interval has passed, repeat
 * times (-1: until cancelled). A keyed task replaces an earlier one with the same key; a key with no
 * callback is a cooldown that only answers isScheduled until it runs out.
 */
public class Scheduler {

    /** Work run when a task fires. */
    public interface Callback {
        void call();
    }

    /** A Callback that fires as onTimer(). */
    public interface Listener extends Callback {
        void onTimer();

        @Override
        default void call() {
            onTimer();
        }
    }

    /** A Callback that fires as onTick(). */
    public interface Task extends Callback {
        void onTick();

        @Override
        default void call() {
            onTick();
        }
    }

    /**
     * done marks an entry that was cancelled or has fired its last time, so a snapshot being
     * iterated skips it.
     */
    static class Entry {
        String key;
        Callback callback;
        float interval;
        float elapsed;
        int repeat;
        boolean paused;
        boolean done;
    }

    private final Array<Entry> entries = new Array<>();

    /** Runs callback every interval seconds, repeat times (-1 forever), replacing the task under key. */
    public void schedule(float interval, Callback callback, String key, int repeat) {
        // A null key cancels nothing, so unkeyed tasks pile up side by side.
        cancel(key);
        Entry e = new Entry();
        e.key = key;
        e.callback = callback;
        e.interval = interval;
        e.repeat = repeat;
        entries.add(e);
    }

    /** Runs callback once after seconds; with a null callback the key is a cooldown. */
    public void schedule(float seconds, Callback callback, String key) {
        schedule(seconds, callback, key, 1);
    }

    public void schedule(float seconds, Callback callback) {
        schedule(seconds, callback, null, 1);
    }

    /** Restarts the task under key with a new interval; no effect when there is none. */
    public void schedule(String key, float interval) {
        setInterval(key, interval);
    }

    public void delay(float seconds, Callback callback) {
        schedule(seconds, callback);
    }

    public void runLater(float seconds, Callback callback) {
        schedule(seconds, callback);
    }

    private Entry find(String key) {
        if (key == null)
            return null;
        for (Entry e : entries) {
            // Done entries are ignored, so a finished key reads as free even before it leaves the
            // list.
            if (!e.done && key.equals(e.key))
                return e;
        }
        return null;
    }

    /** Sets the interval of the task under key and restarts its count from now. */
    public void setInterval(String key, float interval) {
        Entry e = find(key);
        if (e != null) {
            e.interval = interval;
            e.elapsed = 0;
        }
    }

    public boolean isScheduled(String key) {
        return find(key) != null;
    }

    public boolean contains(String key) {
        return isScheduled(key);
    }

    public void cancel(String key) {
        Entry e = find(key);
        if (e != null) {
            e.done = true;
            entries.removeValue(e, true);
        }
    }

    public void remove(String key) {
        cancel(key);
    }

    public void unschedule(String key) {
        cancel(key);
    }

    public void pause(String key) {
        Entry e = find(key);
        if (e != null)
            e.paused = true;
    }

    public void resume(String key) {
        Entry e = find(key);
        if (e != null)
            e.paused = false;
    }

    /** Advances every running task by delta seconds, firing those whose interval has passed. */
    public void update(float delta) {
        // Iterates a copy, so callbacks can schedule or cancel without disturbing this pass.
        Entry[] now = entries.toArray(Entry.class);
        for (Entry e : now) {
            if (e.done || e.paused)
                continue;
            e.elapsed += delta;
            if (e.elapsed < e.interval)
                continue;
            // There is at most one firing per update. With interval 1, elapsed 0.8 and delta 2.5,
            // elapsed goes to 3.3, then 2.3, which is still >= 1, so it resets to 0.
            e.elapsed -= e.interval;
            if (e.elapsed >= e.interval)
                e.elapsed = 0;
            // A repeat of 0 or below never counts down and runs until cancelled. The last firing
            // removes the entry before its callback runs, so the callback may reschedule the same
            // key.
            if (e.repeat > 0 && --e.repeat == 0) {
                e.done = true;
                entries.removeValue(e, true);
            }
            // A null callback is a cooldown: it only holds the key until this point.
            if (e.callback != null)
                e.callback.call();
        }
    }

    public void tick(float delta) {
        update(delta);
    }
}
