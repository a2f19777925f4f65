package com.google.android.exoplayer2.text;

import android.text.Layout;

/**
 * Stand-in for ExoPlayer's Cue (a piece of subtitle text and its position). The served one is final,
 * so it cannot be extended.
 */
public class Cue {

    public final CharSequence text;
    public final Layout.Alignment textAlignment;
    public final float line;
    public final int lineType;
    public final int lineAnchor;
    public final float position;
    public final int positionAnchor;
    public final float size;
    public final boolean windowColorSet;
    public final int windowColor;

    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
            float position, int positionAnchor, float size, boolean windowColorSet, int windowColor) {
        this.text = text;
        this.textAlignment = textAlignment;
        this.line = line;
        this.lineType = lineType;
        this.lineAnchor = lineAnchor;
        this.position = position;
        this.positionAnchor = positionAnchor;
        this.size = size;
        this.windowColorSet = windowColorSet;
        this.windowColor = windowColor;
    }
}
