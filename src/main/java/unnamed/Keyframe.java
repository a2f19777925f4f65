/*
 * Holds one animated span: the value at startFrame, the value at endFrame, and both frames; the
 * one-argument constructor builds a static value whose ends are equal.
 */
package unnamed;

/**
 * A value that runs from startValue at startFrame to endValue at endFrame. A static value has no
 * end frame.
 *
 * @param <T> the value type
 */
public class Keyframe<T> {
    public T startValue;
    public T endValue;
    public float startFrame;
    /**
     * Boxed so that null can mark a static value that has no end frame.
     */
    public Float endFrame;

    public Keyframe(T startValue, T endValue, float startFrame, Float endFrame) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /** A static value. */
    public Keyframe(T value) {
        this(value, value, 0f, null);
    }
}
