/*
 * Integer animation that blends each keyframe's start and end values and casts the result to int;
 * a missing end value keeps the start value.
 */
package unnamed;

import java.util.List;

/** Animates an integer linearly between keyframes. */
public class IntegerKeyframeAnimation extends AnimationValue<Integer, Integer> {

    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        int end = keyframe.endValue != null ? keyframe.endValue : keyframe.startValue;
        return (int) MiscUtils.lerp(keyframe.startValue, end, keyframeProgress);
    }
}
