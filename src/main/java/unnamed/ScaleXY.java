/*
 * Immutable pair of scale factors, one for each axis, read by the scale animation.
 */
package unnamed;

/** A scale factor per axis. */
public class ScaleXY {
    private final float scaleX;
    private final float scaleY;

    public ScaleXY(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }
}
