/*
 * Helpers for styled Android text. mergeStyles folds the styles named by class names into a base
 * TextStyle, and applySpans turns the result into spans over one range of a
 * SpannableStringBuilder. ensureTrailingNewline and normalizeWhitespace tidy the text around those
 * spans.
 */
package unnamed;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import java.util.Map;

final class SpanUtils {

    /**
     * With a base, the base is merged in place and returned; without one, a single class returns
     * the map's entry itself and several classes merge into a new TextStyle in array order. A null
     * base with an empty array falls through and returns null.
     */
    public static TextStyle mergeStyles(TextStyle base, String[] classNames, Map<String, TextStyle> styleMap) {
        if (base == null && classNames == null) return null;

        if (base == null && classNames.length == 1) {
            return styleMap.get(classNames[0]);
        }

        if (base == null && classNames.length > 1) {
            TextStyle merged = new TextStyle();
            for (String cls : classNames) {
                TextStyle s = styleMap.get(cls);
                merged.merge(s);
            }
            return merged;
        }

        if (base != null && classNames != null && classNames.length == 1) {
            return base.merge(styleMap.get(classNames[0]));
        }

        if (base != null && classNames != null && classNames.length > 1) {
            for (String cls : classNames) {
                base.merge(styleMap.get(cls));
            }
            return base;
        }

        return base;
    }

    public static void applySpans(SpannableStringBuilder ssb, int start, int end, TextStyle style) {
        // Each attribute gets its own span; exclusive-exclusive bounds keep text later inserted at
        // either edge out of the style.
        if (style.getStyle() != TextStyle.UNSPECIFIED) {
            ssb.setSpan(new StyleSpan(style.getStyle()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isStrikethrough()) {
            ssb.setSpan(new StrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.isUnderline()) {
            ssb.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.hasForegroundColor()) {
            ssb.setSpan(new ForegroundColorSpan(style.getForegroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.hasBackgroundColor()) {
            ssb.setSpan(new BackgroundColorSpan(style.getBackgroundColor()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.getFontFamily() != null) {
            ssb.setSpan(new TypefaceSpan(style.getFontFamily()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.getAlignment() != null) {
            ssb.setSpan(new AlignmentSpan.Standard(style.getAlignment()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Pixel sizes become density-independent absolute sizes, truncated to int; em is a
        // multiplier, and percent is divided by 100, so 150 gives 1.5 times. Any other unit adds
        // no size span.
        switch (style.getSizeUnit()) {
            case TextStyle.UNIT_PIXEL:
                ssb.setSpan(new AbsoluteSizeSpan((int) style.getSizeValue(), true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TextStyle.UNIT_EM:
                ssb.setSpan(new RelativeSizeSpan(style.getSizeValue()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case TextStyle.UNIT_PERCENT:
                ssb.setSpan(new RelativeSizeSpan(style.getSizeValue() / 100f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
        }
    }

    static void ensureTrailingNewline(SpannableStringBuilder ssb) {
        // Steps back over trailing spaces; an empty or all-space builder is left unchanged.
        int idx = ssb.length() - 1;
        while (idx >= 0 && ssb.charAt(idx) == ' ') idx--;
        // Trailing spaces stay in place before the appended newline.
        if (idx >= 0 && ssb.charAt(idx) != '\n') ssb.append('\n');
    }

    static String normalizeWhitespace(String text) {
        // Line breaks become spaces and whitespace runs collapse to one, without trimming the
        // ends: "a \r\n  b\t\tc" becomes "a\nb\t\tc" after the first two steps, then "a b c".
        text = text.replaceAll("\r\n", "\n")
                .replaceAll(" *\n *", "\n")
                .replaceAll("\n", " ")
                .replaceAll("[ \t\\x0B\f\r]+", " ");
        return text;
    }
}
