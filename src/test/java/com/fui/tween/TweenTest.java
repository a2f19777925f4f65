/*
 * Checks Tween actions on a bare Component stepped in fixed 0.05 s steps. It checks that a
 * sequence reaches each step's end value in order, that a repeated move starts again from its
 * start, and that a wait run on its own removes the node when it ends.
 */
package com.fui.tween;

import static org.junit.Assert.*;

import com.ui.Component;
import org.junit.Test;

public class TweenTest {

    int calls;

    private static void run(Component c, float seconds) {
        // The 1e-4 margin stops float drift in t from adding an extra step, so 0.5 s runs exactly
        // 10 steps.
        for (float t = 0; t < seconds - 1e-4f; t += 0.05f)
            c.step(0.05f);
    }

    @Test
    public void sequenceReachesItsEndValuesInOrder() {
        Component c = new Component();
        c.runAction(Tween.sequence(
                Tween.moveTo(0.5f, 100, 50, EaseType.QuadOut),
                Tween.delay(0.2f, () -> calls++),
                Tween.scaleTo(0.3f, 2, 3, null),
                Tween.fadeTo(0.2f, 0),
                Tween.rotateBy(0.2f, 90, EaseType.BackOut)));
        run(c, 0.5f);
        assertEquals(100, c.getX(), 1e-3);
        assertEquals(50, c.getY(), 1e-3);
        assertEquals(1, c.getScaleX(), 1e-3);
        // The delay has not ended yet, so its callback has not run.
        assertEquals(0, calls);
        // 0.9 s covers the rest of the sequence: delay 0.2 + scale 0.3 + fade 0.2 + rotate 0.2.
        run(c, 0.9f);
        assertEquals(1, calls);
        assertEquals(2, c.getScaleX(), 1e-3);
        assertEquals(3, c.getScaleY(), 1e-3);
        assertEquals(0, c.getAlpha(), 1e-3);
        assertEquals(90, c.getRotation(), 1e-3);
        assertFalse(c.hasActions());
    }

    @Test
    public void repeatReplaysFromTheStartAndWaitOnItsOwnRemovesTheNode() {
        Component parent = new Component();
        Component c = parent.addChild(new Component());
        c.runAction(Tween.moveBy(0.5f, 10, 0)).repeat(-1);
        run(c, 1.25f);
        // 1.25 s is two and a half runs of 0.5 s; because each run starts again from x = 0, x ends
        // at half of 10, which is 5 rather than 25.
        assertEquals(5, c.getX(), 1e-3);
        c.stopAllActions();

        c.runAction(Tween.sequence(Tween.wait(0.2f), Tween.call(() -> calls++)).setRepeat(2));
        // 0.4 s is two passes of the 0.2 s wait, and each pass ends in one call.
        run(c, 0.4f);
        assertEquals(2, calls);
        // A repeated sequence leaves the node in place when it finishes.
        assertSame(parent, c.parent);
        c.runAction(Tween.wait(0.3f));
        run(c, 0.3f);
        assertNull(c.parent);
    }
}
