/*
 * Animatable integer value that builds an integer keyframe animation from its keyframes; the
 * no-argument form passes 100 to the base constructor.
 */
package unnamed;

import java.util.List;

public class IntegerKeyframes extends BaseAnimatableValue<Integer,Integer> {



    public IntegerKeyframes() {
        super(100);
    }

    public IntegerKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public AnimationValue<Integer, Integer> createAnimation() {
        return new IntegerKeyframeAnimation(this.keyframes);
    }
}
