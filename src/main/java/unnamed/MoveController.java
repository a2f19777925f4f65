/*
 * Runs a Component round a closed lap. advance adds distance to progress, wraps it at lapLength,
 * reports each wrap to the Listener and, while a portal level is set, jumps part of the next lap.
 * place maps progress to a point, either along the given polyline or on an ellipse filling the
 * target's parent. Call setTarget before start or setProgress, because place does nothing without
 * a target; advance does nothing until start.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.ui.Component;

/**
 * Moves a runway monster round its lap. Progress runs from 0 up to the lap length and starts
 * again; each finished lap is reported at the runner's position. While a portal level above 0 is
 * set, the runner passes the portal at the start of every lap and skips level/8 of the lap.
 */
public class MoveController {
    public interface Listener {
        /** A lap is finished at (x, y). */
        void onLapFinished(float x, float y, float lapLength);

        /** The runner enters the portal at (x, y); skipped is the part of the lap skipped. */
        void onPortalEnter(float x, float y, float skipped);

        /** The runner leaves the portal at (x, y). */
        void onPortalExit(float x, float y, float skipped);
    }

    /**
     * Portal skips are counted in eighths of a lap and capped at seven, so one skip never covers a
     * whole lap.
     */
    static final int PORTAL_STEPS = 8;
    final float lapLength;
    /** Closed path x0,y0,x1,y1,... in the target's parent; null: the ellipse inside the parent. */
    final float[] path;
    private Component target;
    private Listener listener;
    private float progress;
    private int portalLevel;
    private boolean started;

    public MoveController(int lapLength, float[] path) {
        this.lapLength = lapLength;
        this.path = path;
    }

    /** Sets where on the lap the runner stands, e.g. a saved progress. */
    public void setProgress(float progress) {
        // The modulo keeps a saved value past one lap inside the lap: 1000 on a lap of 800 gives
        // 200.
        this.progress = progress % lapLength;
        place();
    }

    public void setTarget(Component target) {
        this.target = target;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        place();
    }

    /** Sets the portal level; 0 or less means no portal. */
    public void setPortalLevel(int portalLevel) {
        this.portalLevel = portalLevel;
    }

    /** Moves the runner on by distance, in the same units as the lap length. */
    public void advance(float distance) {
        // Distance is only added after start, and zero or negative distances are ignored.
        if (!started || distance <= 0) return;
        progress += distance;
        // This is a loop rather than an if, so one large distance can finish several laps, each
        // with its own callbacks.
        while (progress >= lapLength) {
            progress -= lapLength;
            // place runs before the callback, so the reported point is where the runner stands
            // after the wrap.
            place();
            if (listener != null) listener.onLapFinished(getX(), getY(), lapLength);
            if (portalLevel > 0) {
                // For example, lapLength 800 at level 3 skips 800 * 3 / 8 = 300; level 10 is
                // capped at 7, which skips 700.
                float skip = lapLength * Math.min(portalLevel, PORTAL_STEPS - 1) / PORTAL_STEPS;
                if (listener != null) listener.onPortalEnter(getX(), getY(), skip);
                // The skip can push progress past lapLength again, and then the while loop counts
                // another lap.
                progress += skip;
                place();
                if (listener != null) listener.onPortalExit(getX(), getY(), skip);
            }
        }
        place();
    }

    public float getProgress() {
        return progress;
    }

    private float getX() {
        return target == null ? 0 : target.getX();
    }

    private float getY() {
        return target == null ? 0 : target.getY();
    }

    /** Puts the target at its point of the lap. */
    private void place() {
        if (target == null) return;
        float f = progress / lapLength;
        if (path != null && path.length >= 4) {
            int n = path.length / 2;
            // With 4 points (n = 4) and f = 0.6, at = 2.4, so i = 2, j = 3 and t = 0.4; the last
            // segment wraps from point n-1 back to point 0.
            float at = f * n;
            int i = (int) at % n, j = (i + 1) % n;
            float t = at - (int) at;
            target.setPosition(MathUtils.lerp(path[i * 2], path[j * 2], t), MathUtils.lerp(path[i * 2 + 1], path[j * 2 + 1], t));
            return;
        }
        Component parent = target.parent;
        if (parent == null) return;
        // The ellipse fills the parent: its radii are half the parent's size and its centre is at
        // (rx, ry).
        float rx = parent.getWidth() / 2, ry = parent.getHeight() / 2;
        // The angle starts at -π/2, so f = 0 gives (rx, 0) and f = 0.25 gives (2rx, ry); one lap
        // is one full turn.
        float a = -MathUtils.PI / 2 + f * MathUtils.PI2;
        target.setPosition(rx + rx * MathUtils.cos(a), ry + ry * MathUtils.sin(a));
    }
}
