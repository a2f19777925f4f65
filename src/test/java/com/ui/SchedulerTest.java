/*
 * Each test drives a fresh Scheduler by hand through update and tick and counts callbacks in
 * fired; JUnit resets it by making a new instance for every test method.
 */
package com.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class SchedulerTest {

    int fired;

    @Test
    public void firesEveryIntervalForItsRepeatCount() {
        Scheduler s = new Scheduler();
        // The interval is 1 s with three runs. Updates of 0.5 and 0.5 fire the first run, then the
        // three ticks add only two more, because the task ends after its third run.
        s.schedule(1, () -> fired++, "t", 3);
        s.update(0.5f);
        assertEquals(0, fired);
        s.update(0.5f);
        assertEquals(1, fired);
        s.tick(1);
        s.tick(1);
        s.tick(1);
        assertEquals(3, fired);
        assertFalse(s.isScheduled("t"));
    }

    @Test
    public void repeatsForeverUntilCancelledAndPausesByKey() {
        Scheduler s = new Scheduler();
        s.schedule(0.5f, () -> fired++, "loop", -1);
        for (int i = 0; i < 10; i++)
            s.update(0.5f);
        assertEquals(10, fired);
        s.pause("loop");
        // Paused time is not counted: after resume, one 0.5 s update gives a single run, not a
        // backlog.
        s.update(5);
        assertEquals(10, fired);
        s.resume("loop");
        s.update(0.5f);
        assertEquals(11, fired);
        s.cancel("loop");
        s.update(0.5f);
        assertEquals(11, fired);
        assertFalse(s.contains("loop"));
    }

    @Test
    public void keyWithoutCallbackIsACooldownAndSameKeyReplaces() {
        Scheduler s = new Scheduler();
        s.schedule(0.5f, null, "cool");
        s.update(0.4f);
        assertTrue(s.isScheduled("cool"));
        s.update(0.1f);
        assertFalse(s.isScheduled("cool"));

        s.schedule(1, () -> fired += 10, "k", 1);
        s.update(0.9f);
        // The same key replaces the first task and restarts its clock. The +10 callback never
        // runs, and the new one fires only 1.0 s after being scheduled.
        s.schedule(1, () -> fired++, "k", 1);
        s.update(0.9f);
        assertEquals(0, fired);
        s.update(0.1f);
        assertEquals(1, fired);
    }

    @Test
    public void intervalChangedFromItsCallbackAppliesToTheNextRun() {
        Scheduler s = new Scheduler();
        s.schedule(0.2f, () -> {
            fired++;
            // The new interval counts from this run: nothing fires 9.9 s later, and the second run
            // comes at 10 s.
            s.setInterval("p", 10);
        }, "p", -1);
        s.update(0.2f);
        s.update(9.9f);
        assertEquals(1, fired);
        s.update(0.1f);
        assertEquals(2, fired);
        Scheduler.Task task = () -> fired = 100;
        s.runLater(0, task);
        s.update(0);
        assertEquals(100, fired);
    }
}
