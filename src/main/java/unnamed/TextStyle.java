/*
 * Holds subtitle styling in which every property can be unset: int properties use UNSPECIFIED,
 * object properties use null, and the colors carry a separate has-flag. merge fills the unset
 * properties from another style, so merging styles from most to least specific lets the first
 * value set win. The getters then report the merged result.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.Layout;

/** Style of a piece of subtitle text. Each property may be unset; SpanUtils adds spans for the set ones. */
final class TextStyle {

    /**
     * Marker for an unset tri-state property or size unit.
     */
    static final int UNSPECIFIED = -1;
    static final int UNIT_PIXEL = 1;
    static final int UNIT_EM = 2;
    static final int UNIT_PERCENT = 3;

    private String fontFamily;
    private int foregroundColor;
    /**
     * A separate flag is needed because every int is a possible color, so no color value can mean
     * unset.
     */
    private boolean hasForegroundColor;
    private int backgroundColor;
    private boolean hasBackgroundColor;
    /**
     * Tri-state: UNSPECIFIED when unset, 1 for on, and any other value for off.
     */
    private int linethrough = UNSPECIFIED;
    private int underline = UNSPECIFIED;
    private int bold = UNSPECIFIED;
    private int italic = UNSPECIFIED;
    private int sizeUnit = UNSPECIFIED;
    private float sizeValue;
    private Layout.Alignment alignment;

    /**
     * Fills every property unset here from {@code other}; the set ones stay. A null other changes
     * nothing. Returns this.
     */
    TextStyle merge(TextStyle other) {
        if (other != null) {
            // Goes through setFontColor so that the has-flag is set together with the color.
            if (!hasForegroundColor && other.hasForegroundColor) {
                setFontColor(other.foregroundColor);
            }
            if (!hasBackgroundColor && other.hasBackgroundColor) {
                backgroundColor = other.backgroundColor;
                hasBackgroundColor = true;
            }
            // Copying an UNSPECIFIED value from other simply leaves the property unset.
            if (bold == UNSPECIFIED) bold = other.bold;
            if (italic == UNSPECIFIED) italic = other.italic;
            if (linethrough == UNSPECIFIED) linethrough = other.linethrough;
            if (underline == UNSPECIFIED) underline = other.underline;
            if (fontFamily == null) fontFamily = other.fontFamily;
            if (alignment == null) alignment = other.alignment;
            // Unit and value move together, so a size never pairs one style's unit with another
            // style's number.
            if (sizeUnit == UNSPECIFIED) {
                sizeUnit = other.sizeUnit;
                sizeValue = other.sizeValue;
            }
        }
        return this;
    }

    /** A Typeface style, or UNSPECIFIED when neither bold nor italic is set. */
    int getStyle() {
        // The result is unset only when both are unset; if one is set, the other counts as off.
        if (bold == UNSPECIFIED && italic == UNSPECIFIED) {
            return UNSPECIFIED;
        }
        // For example, bold 1 with italic unset gives BOLD, and bold 0 with italic 1 gives ITALIC.
        return (bold == 1 ? Typeface.BOLD : Typeface.NORMAL) | (italic == 1 ? Typeface.ITALIC : Typeface.NORMAL);
    }

    boolean isStrikethrough() {
        return linethrough == 1;
    }

    boolean isUnderline() {
        return underline == 1;
    }

    boolean hasForegroundColor() {
        return hasForegroundColor;
    }

    int getForegroundColor() {
        return foregroundColor;
    }

    TextStyle setFontColor(int color) {
        foregroundColor = color;
        hasForegroundColor = true;
        return this;
    }

    boolean hasBackgroundColor() {
        return hasBackgroundColor;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    String getFontFamily() {
        return fontFamily;
    }

    Layout.Alignment getAlignment() {
        return alignment;
    }

    /** UNIT_PIXEL, UNIT_EM, UNIT_PERCENT or UNSPECIFIED. */
    int getSizeUnit() {
        return sizeUnit;
    }

    float getSizeValue() {
        return sizeValue;
    }
}
