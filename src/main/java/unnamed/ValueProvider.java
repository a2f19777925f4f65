package unnamed;

/**
 * Provides keyframe values.
 */
public interface ValueProvider<T, Y>
{
	/**
	 * Returns a keyframe value for the given input.
	 */
	KeyframeValue<Y> getValue(T currentValue, int currentFrame, int totalFrames);
}
