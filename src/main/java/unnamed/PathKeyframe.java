/*
 * Point keyframe that also builds a straight Path from its start point to its end point, for
 * callers that follow it as a path.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PointF;

/** A point keyframe that moves along the straight path from its start to its end point. */
public class PathKeyframe extends Keyframe<PointF> {
    private final Path path;

    public PathKeyframe(Keyframe<PointF> keyframe) {
        super(keyframe.startValue, keyframe.endValue, keyframe.startFrame, keyframe.endFrame);
        // No path is built when either point is missing or the two points are equal, so getPath
        // returns null for a point that stays put.
        if (startValue != null && endValue != null && !startValue.equals(endValue)) {
            path = new Path();
            path.moveTo(startValue.x, startValue.y);
            path.lineTo(endValue.x, endValue.y);
        } else {
            path = null;
        }
    }

    /** Null when the point does not move. */
    Path getPath() {
        return path;
    }
}
