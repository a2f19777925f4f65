/*
 * Float property whose animation blends each keyframe's start and end values by the keyframe
 * progress.
 */
package unnamed;

import java.util.List;

/** An animatable number, animated linearly between keyframes. */
public class AnimatableFloatValue extends BaseAnimatableValue<Float, Float> {

    AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationValue<Float, Float> createAnimation() {
        return new AnimationValue<Float, Float>(keyframes) {
            @Override
            Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
                // A keyframe without an end value keeps its start value, since the blend then runs
                // from the start value to itself.
                float end = keyframe.endValue != null ? keyframe.endValue : keyframe.startValue;
                return (float) MiscUtils.lerp(keyframe.startValue, end, keyframeProgress);
            }
        };
    }
}
