/*
 * Checks two SpanUtils text helpers under Robolectric's Android classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpanUtilsTest {

    @Test
    public void whitespaceAndTrailingNewline() {
        // Runs of CR, LF, spaces and tabs each collapse to a single space.
        assertEquals("a b c", SpanUtils.normalizeWhitespace("a \r\n  b\t\tc"));
        SpannableStringBuilder text = new SpannableStringBuilder("line  ");
        SpanUtils.ensureTrailingNewline(text);
        assertEquals("line  \n", text.toString());
        // A second call adds nothing, since the text already ends in a newline; trailing spaces
        // stay.
        SpanUtils.ensureTrailingNewline(text);
        assertEquals("line  \n", text.toString());
    }
}
