/*
 * Holds the two control points and end vertex of one cubic segment. The constructor keeps the
 * given PointF objects, so later changes to them show through.
 */
package unnamed;

import android.graphics.PointF;

/** One cubic curve of a shape: two control points and the vertex it ends at. */
public class CubicCurveData {
    private final PointF controlPoint1;
    private final PointF controlPoint2;
    private final PointF vertex;

    public CubicCurveData(PointF controlPoint1, PointF controlPoint2, PointF vertex) {
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
        this.vertex = vertex;
    }
}
