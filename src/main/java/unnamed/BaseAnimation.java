/*
 * Base for animations over PointF keyframes, with an optional value callback field for subclasses.
 */
package unnamed;

import android.graphics.PointF;

import java.util.List;

/** Base of the animations over point keyframes. A value callback, when set, supplies the value instead. */
public abstract class BaseAnimation extends AnimationValue<PointF, Object> {

    protected ValueCallback<PointF> valueCallback;

    BaseAnimation(List<? extends Keyframe<PointF>> keyframes) {
        super(keyframes);
    }
}
