/*
 * Checks how GaplessInfoHolder takes encoder delay and padding from iTunSMPB comment frames in
 * parsed metadata.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.CommentFrame;

import org.junit.Test;

public class GaplessInfoHolderTest {

    @Test
    public void readsDelayAndPaddingFromTheITunesComment() {
        GaplessInfoHolder holder = new GaplessInfoHolder();
        // The first frame's description does not match, and the all-zero iTunSMPB frame yields
        // nothing, so the values come from the third frame: hex 210 is 528 and hex 7C0 is 1984.
        Metadata metadata = new Metadata(
                new CommentFrame("eng", "other", " 00000000 00000100 00000200"),
                new CommentFrame("eng", "iTunSMPB", " 00000000 00000000 00000000"),
                new CommentFrame("eng", "iTunSMPB", " 00000000 00000210 000007C0 0000000000012345"));

        assertTrue(holder.parseMetadata(metadata));
        assertTrue(holder.hasGaplessInfo());
        assertEquals(528, holder.encoderDelay);
        assertEquals(1984, holder.encoderPadding);
    }

    @Test
    public void ignoresCommentsWithoutGaplessInfo() {
        GaplessInfoHolder holder = new GaplessInfoHolder();

        // Neither frame is accepted (the first lacks the leading space the others have), so the
        // delay stays at -1.
        assertFalse(holder.parseMetadata(new Metadata(
                new CommentFrame("eng", "iTunSMPB", "00000000 00000210 000007C0"),
                new CommentFrame("eng", "iTunSMPB", " 00000000 80000000 00000001"))));
        assertFalse(holder.hasGaplessInfo());
        assertEquals(-1, holder.encoderDelay);
    }
}
