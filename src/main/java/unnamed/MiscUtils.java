/*
 * Static helpers: addPoints returns a new point and leaves both inputs unchanged, and lerp blends
 * two values linearly.
 */
package unnamed;

import android.graphics.PointF;

/** Point and interpolation arithmetic of the animation parsers. */
final class MiscUtils {

    private MiscUtils() {
    }

    static PointF addPoints(PointF p1, PointF p2) {
        return new PointF(p1.x + p2.x, p1.y + p2.y);
    }

    /** a at progress 0, b at progress 1. */
    static double lerp(double a, double b, double progress) {
        // For example, lerp(2, 6, 0.25) = 2 + 0.25 * 4 = 3; a progress outside 0..1 extrapolates.
        return a + progress * (b - a);
    }
}
