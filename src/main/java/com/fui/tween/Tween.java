/*
 * Drives every timed change: act waits out the delay, calls begin once, then plays, feeding eased
 * progress to update, and restarts until the repeat count is met. Subclasses override only begin
 * and update, except Sequence, which replaces play and restart to step through child actions and
 * rewind them. Change covers position, scale, opacity, rotation and size with one linear
 * interpolation of two values, and Call fires a callback at the end of its play. The static
 * factories only configure these classes.
 */
package com.fui.tween;

import com.badlogic.gdx.math.MathUtils;

/**
 * A timed change of the target node: after its delay, over its duration, eased, played repeat times.
 * Start values are read from the target when the tween first starts; a repeat plays again from them.
 * The static factories make the tweens the game uses.
 */
public class Tween extends TweenAction {

    /** Work run by a tween, which it receives. */
    public interface Callback {
        void call(Tween tween);
    }

    /**
     * Seconds for one play; zero or less ends each play on its first frame with progress 1.
     */
    float duration;
    float delay;
    /**
     * Null means linear progress.
     */
    EaseType ease;
    /**
     * Total plays: 0 and 1 both mean once, and any negative value plays without end.
     */
    int repeat = 1;
    /** The sequence this tween is a step of. */
    Tween parent;
    /**
     * waited counts delay time, time counts the current play, and played counts finished plays.
     */
    private float waited, time;
    private int played;
    /**
     * Never reset, so begin runs only once even across repeats and rewinds; relative tweens depend
     * on that, since their begin adds the start onto the end.
     */
    private boolean began;

    protected Tween() {
    }

    protected Tween(float duration, EaseType ease) {
        this.duration = duration;
        this.ease = ease;
    }

    /** Reads start values from the target, once, before the first update. */
    protected void begin() {
    }

    /** Applies the eased progress p, from 0 to 1. */
    protected void update(float p) {
    }

    @Override
    public boolean act(float delta) {
        // Delay overshoot carries into the play: with delay 0.5, waited 0.4 and delta 0.3, waited
        // becomes 0.7 and 0.2 seconds are played at once.
        if (waited < delay) {
            waited += delta;
            if (waited < delay)
                return false;
            delta = waited - delay;
        }
        if (!began) {
            began = true;
            begin();
        }
        if (!play(delta))
            return false;
        // With repeat 3, the third finished play returns true; repeat -1 skips the test and
        // restarts forever.
        if (repeat >= 0 && ++played >= Math.max(1, repeat))
            return true;
        restart();
        return false;
    }

    /** Advances the current play; true when it has ended. */
    boolean play(float delta) {
        time += delta;
        // Example: duration 2 and time 0.5 give t 0.25; time past the duration is clamped to 1, so
        // the last update lands exactly on the end.
        float t = duration <= 0 ? 1 : Math.min(1, time / duration);
        update(ease == null ? t : (float) ease.evaluate(t));
        return t >= 1;
    }

    /** Starts the next play. */
    void restart() {
        // Start values are not read again, so each repeat plays from the same start.
        time = 0;
    }

    /** Back to before the first act, keeping the start values. */
    void rewind() {
        // began stays true, so a sequence rewinding its steps does not make them re-read or
        // re-offset their start values.
        waited = 0;
        played = 0;
        restart();
    }

    public Tween setDelay(float delay) {
        this.delay = delay;
        return this;
    }

    public Tween withDelay(float delay) {
        return setDelay(delay);
    }

    /**
     * Which target property a Change reads and writes; any other value falls to the SIZE branch.
     */
    private static final int MOVE = 0, SCALE = 1, ALPHA = 2, ROTATION = 3, SIZE = 4;

    /** Moves one or two of the target's values from a start (NaN: its own) to an end (NaN: unchanged). */
    private static class Change extends Tween {
        final int kind;
        final boolean relative;
        /**
         * a0 NaN means begin reads the start from the target, and rotate presets it; b0 and b1
         * stay 0 for ALPHA and ROTATION, where only a is used.
         */
        float a0 = Float.NaN, b0, a1, b1;
        /**
         * Hop height and count for MOVE; with jumps 0 the hop term is always 0.
         */
        float height;
        int jumps;

        Change(int kind, float duration, float a, float b, boolean relative, EaseType ease) {
            super(duration, ease);
            this.kind = kind;
            this.relative = relative;
            a1 = a;
            b1 = b;
        }

        @Override
        protected void begin() {
            if (Float.isNaN(a0)) {
                switch (kind) {
                case MOVE: a0 = target.getX(); b0 = target.getY(); break;
                case SCALE: a0 = target.getScaleX(); b0 = target.getScaleY(); break;
                case ALPHA: a0 = target.getAlpha(); break;
                case ROTATION: a0 = target.getRotation(); break;
                default: a0 = target.getWidth(); b0 = target.getHeight();
                }
            }
            // Relative ends become absolute here, once; then a NaN end, such as moveXTo's y, takes
            // the start, so that axis stays put.
            if (relative) {
                a1 += a0;
                b1 += b0;
            }
            if (Float.isNaN(a1))
                a1 = a0;
            if (Float.isNaN(b1))
                b1 = b0;
        }

        @Override
        protected void update(float p) {
            float a = a0 + (a1 - a0) * p, b = b0 + (b1 - b0) * p;
            switch (kind) {
            case MOVE:
                // f is the progress within the current hop, and 4f(1-f) peaks at 1 when f is 0.5;
                // with jumps 2, p 0.25 lifts by height, and p 1 gives f 0, so the node lands on b.
                float f = p * jumps % 1;
                target.setPosition(a, b + height * 4 * f * (1 - f));
                break;
            case SCALE: target.setScale(a, b); break;
            case ALPHA: target.setOpacity(a); break;
            case ROTATION: target.setRotation(a); break;
            default: target.setSize(a, b);
            }
        }
    }

    /** Runs its callback when its duration has passed. */
    static class Call extends Tween {
        final Callback callback;

        Call(float duration, Callback callback) {
            super(duration, null);
            this.callback = callback;
        }

        @Override
        protected void update(float p) {
            // Only the last update of a play has p 1, so the callback fires once per play; with
            // duration 0 that is on the first act.
            if (p >= 1)
                callback.call(this);
        }
    }

    /** Runs steps one after another. */
    private static class Sequence extends Tween {
        /**
         * index survives between frames, so an unfinished step resumes on the next frame.
         */
        final Action[] steps;
        int index;

        Sequence(Action[] steps) {
            this.steps = steps;
            // parent lets a step know it runs inside a sequence, which wait checks.
            for (Action s : steps) {
                if (s instanceof Tween)
                    ((Tween) s).parent = this;
            }
        }

        @Override
        boolean play(float delta) {
            // Each step gets the sequence's target before acting; after one ends, later steps act
            // with delta 0 in the same frame, so zero-time steps such as calls run at once and the
            // leftover time is dropped.
            for (; index < steps.length; index++, delta = 0) {
                steps[index].target = target;
                if (!steps[index].act(delta))
                    return false;
            }
            return true;
        }

        @Override
        void restart() {
            // Only Tween steps are rewound; other actions keep their state on the next repeat.
            index = 0;
            for (Action s : steps) {
                if (s instanceof Tween)
                    ((Tween) s).rewind();
            }
        }
    }

    public static Tween sequence(Action... steps) {
        return new Sequence(steps);
    }

    // ---- waiting and calling ----

    public static Tween delay(float seconds) {
        // A plain Tween has empty begin and update, so it only takes time.
        return new Tween(seconds, null);
    }

    public static Tween waitFor(float seconds) {
        return delay(seconds);
    }

    /** Waits; run on its own (not as a sequence step) it then removes the target. */
    public static Tween wait(float seconds) {
        // Inside a sequence parent is set, so the callback does nothing and the step only waits.
        return new Call(seconds, t -> {
            if (t.parent == null)
                t.target.removeFromParent();
        });
    }

    public static Tween pause(float seconds) {
        return wait(seconds);
    }

    public static Tween delay(float seconds, Runnable run) {
        return new Call(seconds, t -> run.run());
    }

    public static Tween delayCall(float seconds, Runnable run) {
        return delay(seconds, run);
    }

    public static Tween delayCall(float seconds, Callback callback) {
        return new Call(seconds, callback);
    }

    public static Tween delayRun(float seconds, Runnable run) {
        return delay(seconds, run);
    }

    public static Tween delayThen(float seconds, Runnable run) {
        return delay(seconds, run);
    }

    public static Tween waitThen(float seconds, Runnable run) {
        return delay(seconds, run);
    }

    public static Tween callAfter(float seconds, Runnable run) {
        return delay(seconds, run);
    }

    /**
     * With duration 0, the runnable runs on the first act.
     */
    public static Tween call(Runnable run) {
        return delay(0, run);
    }

    public static Tween runOnce(Runnable run) {
        return call(run);
    }

    public static Tween call(Callback callback) {
        return new Call(0, callback);
    }

    public static Tween callback(Callback callback) {
        return call(callback);
    }

    public static Tween run(Callback callback) {
        return call(callback);
    }

    /** Does nothing and ends at once. */
    public static Tween empty() {
        return delay(0);
    }

    /** Ends the target's run: removes it. */
    public static Tween end() {
        return removeSelf();
    }

    public static Tween removeAfter(float seconds) {
        return new Call(seconds, t -> t.target.removeFromParent());
    }

    public static Tween removeSelf() {
        return removeAfter(0);
    }

    public static Tween zOrderAfter(float seconds, int z) {
        return new Call(seconds, t -> t.target.setZOrder(z));
    }

    public static Tween zOrder(int z) {
        return zOrderAfter(0, z);
    }

    public static Tween setZIndex(int z) {
        return zOrder(z);
    }

    // ---- position ----

    public static Tween moveTo(float duration, float x, float y, EaseType ease) {
        return new Change(MOVE, duration, x, y, false, ease);
    }

    public static Tween moveTo(float duration, float x, float y) {
        return moveTo(duration, x, y, null);
    }

    public static Tween moveToLinear(float duration, float x, float y) {
        return moveTo(duration, x, y, null);
    }

    public static Tween moveXTo(float duration, float x, EaseType ease) {
        return moveTo(duration, x, Float.NaN, ease);
    }

    public static Tween moveBy(float duration, float dx, float dy, EaseType ease) {
        return new Change(MOVE, duration, dx, dy, true, ease);
    }

    public static Tween moveBy(float duration, float dx, float dy) {
        return moveBy(duration, dx, dy, null);
    }

    public static Tween move(float duration, float dx, float dy, EaseType ease) {
        return moveBy(duration, dx, dy, ease);
    }

    public static Tween move(float duration, float dx, float dy) {
        return moveBy(duration, dx, dy, null);
    }

    /** Moves by dy (and dx). */
    public static Tween moveYTo(float duration, float dy, float dx, EaseType ease) {
        return moveBy(duration, dx, dy, ease);
    }

    /** Moves to (x, y) in jumps hops, each rising height (negative: up on screen) at its middle. */
    public static Tween jumpTo(float duration, float x, float y, float height, int jumps, EaseType ease) {
        Change c = new Change(MOVE, duration, x, y, false, ease);
        c.height = height;
        c.jumps = jumps;
        return c;
    }

    public static Tween jumpTo(float duration, float x, float y, float height, int jumps) {
        return jumpTo(duration, x, y, height, jumps, null);
    }

    /** Moves by (dx, dy) in jumps hops of the given height. */
    public static Tween arc(float duration, float dy, float dx, float height, int jumps) {
        Change c = new Change(MOVE, duration, dx, dy, true, null);
        c.height = height;
        c.jumps = jumps;
        return c;
    }

    // ---- scale, size, rotation, opacity ----

    public static Tween scaleTo(float duration, float scaleX, float scaleY, EaseType ease) {
        return new Change(SCALE, duration, scaleX, scaleY, false, ease);
    }

    public static Tween scaleTo(float duration, float scale, EaseType ease) {
        return scaleTo(duration, scale, scale, ease);
    }

    public static Tween scaleTo(float duration, float scale) {
        return scaleTo(duration, scale, scale, null);
    }

    /** times beats of the scale up by a fifth and back, half a second each. */
    public static Tween pulse(int times) {
        // a1 and b1 are NaN, so begin reads the current scale into a0 and b0 and keeps it; update
        // ignores the ends and scales relative to that start.
        return new Change(SCALE, times * 0.5f, Float.NaN, Float.NaN, false, null) {
            @Override
            protected void update(float p) {
                // With times 2 and p 0.25, the fraction is 0.5, sin(π/2) is 1 and k is 1.2; at p 1
                // the fraction is 0, so the scale returns to the start.
                float k = 1 + 0.2f * MathUtils.sin(MathUtils.PI * (p * times % 1));
                target.setScale(a0 * k, b0 * k);
            }
        };
    }

    public static Tween sizeTo(float duration, float width, float height, EaseType ease) {
        return new Change(SIZE, duration, width, height, false, ease);
    }

    public static Tween rotate(float duration, float from, float to, EaseType ease) {
        // b is unused for rotation; presetting a0 skips reading the current rotation in begin.
        Change c = new Change(ROTATION, duration, to, 0, false, ease);
        c.a0 = from;
        return c;
    }

    public static Tween rotateTo(float duration, float degrees, EaseType ease) {
        return new Change(ROTATION, duration, degrees, 0, false, ease);
    }

    public static Tween rotateTo(float duration, float degrees) {
        return rotateTo(duration, degrees, null);
    }

    public static Tween rotateBy(float duration, float degrees, EaseType ease) {
        // Relative: rotateBy 90 from 30 degrees ends at 120.
        return new Change(ROTATION, duration, degrees, 0, true, ease);
    }

    public static Tween fadeTo(float duration, float alpha, EaseType ease) {
        return new Change(ALPHA, duration, alpha, 0, false, ease);
    }

    public static Tween fadeTo(float duration, float alpha) {
        return fadeTo(duration, alpha, null);
    }

    public static Tween alphaTo(float duration, float alpha) {
        return fadeTo(duration, alpha, null);
    }

    public static Tween alpha(float duration, float alpha) {
        return fadeTo(duration, alpha, null);
    }

    public static Tween fadeIn(float duration) {
        return fadeTo(duration, 1, null);
    }

    public static Tween fadeOut(float duration) {
        return fadeTo(duration, 0, null);
    }

    // ---- progress values ----

    public static ValueTween ofRange(float duration, float from, float to) {
        return new ValueTween(duration, from, to, null);
    }

    public static Tween valueTo(float duration, float to) {
        // NaN start means the bar's progress at the moment the tween begins.
        return new ValueTween(duration, Float.NaN, to, null);
    }

    public static Tween pulseTo(float duration, float to, EaseType ease) {
        return new ValueTween(duration, Float.NaN, to, ease);
    }
}
