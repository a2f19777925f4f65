/*
 * Unlike Lottie's, this BaseLayer is not abstract.
 */
package com.airbnb.lottie.model.layer;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimationValue;

/** Stand-in for Lottie's base layer: it keeps the animations its contents add. */
public class BaseLayer {

    private final List<AnimationValue<?, ?>> animations = new ArrayList<>();

    public void addAnimation(AnimationValue<?, ?> animation) {
        if (animation != null) {
            animations.add(animation);
        }
    }
}
