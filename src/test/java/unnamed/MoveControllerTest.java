/*
 * Drives MoveController by hand with advance on a 100-unit lap and records listener events as
 * text, so the order of lap and portal callbacks can be compared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoveControllerTest {
    static class Laps implements MoveController.Listener {
        final StringBuilder log = new StringBuilder();

        @Override
        public void onLapFinished(float x, float y, float lapLength) {
            log.append("lap ");
        }

        @Override
        public void onPortalEnter(float x, float y, float skipped) {
            log.append("in ").append((int) skipped).append(' ');
        }

        @Override
        public void onPortalExit(float x, float y, float skipped) {
            log.append("out ");
        }
    }

    private MoveController runner(Laps laps) {
        MoveController mover = new MoveController(100, null);
        mover.setListener(laps);
        mover.start();
        return mover;
    }

    @Test
    public void progressWrapsAtTheLapLengthAndEachLapIsReportedOnce() {
        Laps laps = new Laps();
        MoveController mover = runner(laps);
        mover.setProgress(90);
        mover.advance(5f);
        assertEquals(95, mover.getProgress(), 1e-4);
        assertEquals("", laps.log.toString());
        mover.advance(10f);
        assertEquals(5, mover.getProgress(), 1e-4);
        // 5 + 250 = 255 covers two more whole laps and lands at 55, for three laps in all.
        mover.advance(250f);
        assertEquals(55, mover.getProgress(), 1e-4);
        assertEquals("lap lap lap ", laps.log.toString());
    }

    @Test
    public void aPortalSkipsAnEighthOfTheLapPerLevelAfterEachLap() {
        Laps laps = new Laps();
        MoveController mover = runner(laps);
        mover.setProgress(40);
        mover.setPortalLevel(3);
        // 40 + 60.5 = 100.5 finishes a lap at 0.5. Level 3 then skips 3/8 of 100 = 37.5, landing
        // at 38, and the listener's int cast logs 37.
        mover.advance(60.5f);
        assertEquals(38, mover.getProgress(), 1e-4);
        assertEquals("lap in 37 out ", laps.log.toString());
        mover.setPortalLevel(0);
        // Level 0 skips nothing: 38 + 70 = 108 wraps to 8 with one lap and no portal.
        mover.advance(70f);
        assertEquals(8, mover.getProgress(), 1e-4);
        assertEquals("lap in 37 out lap ", laps.log.toString());
    }

    @Test
    public void nothingMovesBeforeStart() {
        MoveController mover = new MoveController(100, null);
        mover.advance(40f);
        assertEquals(0, mover.getProgress(), 0);
    }
}
