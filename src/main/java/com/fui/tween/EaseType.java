/*
 * Names libGDX Interpolation curves so a tween can pick an easing; evaluate narrows the double to
 * float, applies the curve and widens the result back.
 */
package com.fui.tween;

import com.badlogic.gdx.math.Interpolation;

/**
 * Easing curves: the eased progress for a linear progress from 0 to 1.
 */
public enum EaseType {
    /**
     * SwingIn and SwingOut take this factor as their scale, which sets how far the curve
     * overshoots before or after its ends.
     */
    BackIn(new Interpolation.SwingIn(1.70158f)),
    BackOut(new Interpolation.SwingOut(1.70158f)),
    BounceInOut(Interpolation.bounce),
    BounceOut(Interpolation.bounceOut),
    CircIn(Interpolation.circleIn),
    CircOut(Interpolation.circleOut),
    CubicIn(Interpolation.pow3In),
    CubicOut(Interpolation.pow3Out),
    QuadInOut(Interpolation.pow2),
    QuadOut(Interpolation.pow2Out),
    QuartOut(Interpolation.pow4Out),
    QuintOut(Interpolation.pow5Out),
    SineInOut(Interpolation.sine),
    SineIn(Interpolation.sineIn),
    SineOut(Interpolation.sineOut);

    private final Interpolation curve;

    EaseType(Interpolation curve) {
        this.curve = curve;
    }

    public double evaluate(double t) {
        return curve.apply((float) t);
    }
}
