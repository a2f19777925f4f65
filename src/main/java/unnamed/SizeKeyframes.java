/*
 * Animatable scale value, built from a fixed ScaleXY or from keyframes, that becomes a scale
 * keyframe animation; the package-private default is a 1 by 1 scale.
 */
package unnamed;

import java.util.List;

public class SizeKeyframes extends BaseAnimatableValue<ScaleXY, ScaleXY> {

    SizeKeyframes() {
        this(new ScaleXY(1, 1));
    }

    public SizeKeyframes(ScaleXY value) {
        super(value);
    }

    public SizeKeyframes(List<Keyframe<ScaleXY>> keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationValue<ScaleXY, ScaleXY> createAnimation() {
        return new ScaleKeyframeAnimation(this.keyframes);
    }
}
