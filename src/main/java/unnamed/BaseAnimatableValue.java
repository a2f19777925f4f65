/*
 * Stores a property's keyframes, either one static keyframe or a parsed list, for subclasses to
 * build AnimationValues from.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A parsed animatable property: its keyframes, from which animations are made.
 *
 * @param <V> the keyframe value type
 * @param <O> the animated value type
 */
public abstract class BaseAnimatableValue<V, O> {
    protected final List<Keyframe<V>> keyframes;

    /** A static value. */
    BaseAnimatableValue(V value) {
        // Builds one keyframe from the value alone, in an immutable list.
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    BaseAnimatableValue(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    public abstract AnimationValue<V, O> createAnimation();
}
