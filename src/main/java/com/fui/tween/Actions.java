/*
 * Extra tween factories: aliases, a delayed hide, and a flight along a cubic Bézier curve whose
 * control points sit off to one side of the straight path.
 */
package com.fui.tween;

/**
 * Tween's factories under the name the scenes use, with those only they use.
 */
public class Actions extends Tween {

    public static Tween callFunc(Runnable run) {
        return call(run);
    }

    public static Tween scaleXYTo(float duration, float scaleX, float scaleY, EaseType ease) {
        return scaleTo(duration, scaleX, scaleY, ease);
    }

    public static Tween hideAfter(float seconds) {
        return new Call(seconds, t -> t.target.setVisible(false));
    }

    /**
     * Flies from (x0, y0) to (x1, y1) along a curve through points at fractions t1 and t2 of the way,
     * pushed to one side (side 1 or -1) by off1 and off2 times the distance.
     */
    public static Tween flyTo(float duration, float x0, float y0, float x1, float y1, float t1, float off1,
            float t2, float off2, int side) {
        float dx = x1 - x0, dy = y1 - y0;
        // (-dy, dx) is the path turned a quarter turn and is as long as the path, so off is a
        // fraction of the distance; for example (0,0) to (100,0) with t1 0.25, off1 0.2 and side 1
        // gives control point (25, 20).
        float c1x = x0 + dx * t1 - dy * off1 * side, c1y = y0 + dy * t1 + dx * off1 * side;
        float c2x = x0 + dx * t2 - dy * off2 * side, c2y = y0 + dy * t2 + dx * off2 * side;
        return new Tween(duration, null) {
            @Override
            protected void update(float p) {
                // These are cubic Bernstein weights summing to 1, so p 0 gives the start and p 1
                // the end; ease is null, so p is linear.
                float q = 1 - p, a = q * q * q, b = 3 * q * q * p, c = 3 * q * p * p, d = p * p * p;
                target.setPosition(a * x0 + b * c1x + c * c2x + d * x1, a * y0 + b * c1y + c * c2y + d * y1);
            }
        };
    }
}
