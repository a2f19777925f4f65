package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SpanUtilsTest {

    @Test
    public void mergedClassStylesBecomeSpans() {
        Map<String, TextStyle> styles = new HashMap<>();
        styles.put("a", new TextStyle().setBold(true).setFontColor(Color.RED));
        styles.put("b", new TextStyle().setUnderline(true).setFontColor(Color.BLUE)
                .setFontSize(150f, TextStyle.UNIT_PERCENT));
        assertSame(styles.get("b"), SpanUtils.mergeStyles(null, new String[] {"b"}, styles));

        TextStyle merged = SpanUtils.mergeStyles(null, new String[] {"a", "b"}, styles);
        SpannableStringBuilder text = new SpannableStringBuilder("hello world");
        SpanUtils.applySpans(text, 0, 5, merged);

        assertEquals(Typeface.BOLD, text.getSpans(0, 5, StyleSpan.class)[0].getStyle());
        assertEquals(1, text.getSpans(0, 5, UnderlineSpan.class).length);
        ForegroundColorSpan color = text.getSpans(0, 5, ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, color.getForegroundColor());
        assertEquals(1.5f, text.getSpans(0, 5, RelativeSizeSpan.class)[0].getSizeChange(), 0f);
        assertEquals(4, text.getSpans(0, text.length(), Object.class).length);
        assertEquals(5, text.getSpanEnd(color));
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(color));
    }

    @Test
    public void whitespaceAndTrailingNewline() {
        assertEquals("a b c", SpanUtils.normalizeWhitespace("a \r\n  b\t\tc"));
        SpannableStringBuilder text = new SpannableStringBuilder("line  ");
        SpanUtils.ensureTrailingNewline(text);
        assertEquals("line  \n", text.toString());
        SpanUtils.ensureTrailingNewline(text);
        assertEquals("line  \n", text.toString());
    }
}
