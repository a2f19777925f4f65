/*
 * More aliases over Tween's factories: remove deletes the target at once, and scaleWithEase scales
 * uniformly.
 */
package com.fui.tween;

/**
 * Tween's factories under a second name, with two of its own.
 */
public class Tweens extends Tween {

    public static Tween remove() {
        return removeSelf();
    }

    public static Tween scaleWithEase(float duration, float scale, EaseType ease) {
        return scaleTo(duration, scale, ease);
    }
}
