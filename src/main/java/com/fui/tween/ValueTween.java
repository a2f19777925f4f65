/*
 * Tweens a ProgressBar target's progress, linearly or eased, between two values; the target must
 * be a ProgressBar, or the casts throw.
 */
package com.fui.tween;

import com.ui.ProgressBar;

/**
 * Moves a progress bar's value from a start (NaN: its current progress) to an end.
 */
public class ValueTween extends Tween {

    private float from;
    private final float to;

    ValueTween(float duration, float from, float to, EaseType ease) {
        super(duration, ease);
        this.from = from;
        this.to = to;
    }

    @Override
    protected void begin() {
        // Read only once, so repeats restart from the first progress read.
        if (Float.isNaN(from))
            from = ((ProgressBar) target).getProgress();
    }

    @Override
    protected void update(float p) {
        ((ProgressBar) target).setProgress(from + (to - from) * p);
    }
}
