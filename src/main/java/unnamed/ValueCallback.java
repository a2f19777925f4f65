/*
 * Produces an animation value from a callback. getValueInternal packs the frame data into one
 * reused KeyframeValues and passes it to getValue; subclasses may override getValue, and by
 * default it returns the fixed value.
 */
package unnamed;

/**
 * Supplies an animation's value in place of its keyframes. This one gives a fixed value; a subclass
 * may work one out from the frame info.
 *
 * @param <T> the value type
 */
public class ValueCallback<T> {
    /**
     * One holder per callback, refilled on every call, so getValue should read it rather than keep
     * it.
     */
    private final KeyframeValues<T> frameInfo = new KeyframeValues<>();
    protected T value;

    public ValueCallback(T value) {
        this.value = value;
    }

    public T getValue(KeyframeValues<T> frameInfo) {
        return value;
    }

    public final T getValueInternal(float startFrame, float endFrame, T startValue, T endValue,
            float linearKeyframeProgress, float interpolatedKeyframeProgress, float overallProgress) {
        return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue, linearKeyframeProgress,
                interpolatedKeyframeProgress, overallProgress));
    }
}
