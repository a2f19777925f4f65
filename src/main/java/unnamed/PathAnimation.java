/*
 * Moves a point along each keyframe's Path: progress from 0 to 1 becomes a distance along the
 * path's measured length. Keyframes without a path return their start value, and a registered
 * value callback replaces the path lookup entirely.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

public class PathAnimation extends BaseAnimation
{
	
	/**
	 * The same PointF is returned and overwritten on every call.
	 */
	private final PointF point = new PointF();
	private final float[] pos = new float[2];
	private PathMeasure pathMeasure;
	private PathKeyframe cachedKeyframe;
	
	@Override
	public Object getValue(Keyframe keyframe, float progress)
	{
		return getPointValue(keyframe, progress);
	}
	
	public PathAnimation(List keyframes)
	{
		super(keyframes);
	}
	
	public PointF getPointValue(Keyframe<PointF> keyframe, float progress)
	{
		PathKeyframe pathKeyframe = (PathKeyframe) keyframe;
		Path p = pathKeyframe.getPath();
		if (p == null)
		{
			return keyframe.startValue;
		}
		if (valueCallback != null)
		{
			return valueCallback.getValueInternal(pathKeyframe.startFrame, pathKeyframe.endFrame.floatValue(),
					pathKeyframe.startValue, pathKeyframe.endValue, getLinearKeyframeProgress(), progress, getProgress());
		}
		// a new PathMeasure is only needed when the keyframe changes
		if (cachedKeyframe != pathKeyframe)
		{
			// Measuring is repeated only when the keyframe object changes; at progress 0.5 on a
			// path of length 200, the position 100 along it is sampled.
			pathMeasure = new PathMeasure(p, false);
			cachedKeyframe = pathKeyframe;
		}
		pathMeasure.getPosTan(progress * pathMeasure.getLength(), pos, null);
		point.set(pos[0], pos[1]);
		return point;
	}
}
