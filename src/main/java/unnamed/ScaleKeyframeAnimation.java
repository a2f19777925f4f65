/*
 * Interpolates a ScaleXY keyframe one axis at a time, putting x and y each through MiscUtils.lerp
 * at the keyframe progress.
 */
package unnamed;

import java.util.List;

/** Animates a scale linearly between keyframes, each axis on its own. */
public class ScaleKeyframeAnimation extends AnimationValue<ScaleXY, ScaleXY> {

    public ScaleKeyframeAnimation(List<Keyframe<ScaleXY>> keyframes) {
        super(keyframes);
    }

    @Override
    ScaleXY getValue(Keyframe<ScaleXY> keyframe, float keyframeProgress) {
        ScaleXY start = keyframe.startValue;
        // With no end value the scale holds its start value for the whole keyframe.
        ScaleXY end = keyframe.endValue != null ? keyframe.endValue : start;
        return new ScaleXY((float) MiscUtils.lerp(start.getScaleX(), end.getScaleX(), keyframeProgress),
                (float) MiscUtils.lerp(start.getScaleY(), end.getScaleY(), keyframeProgress));
    }
}
