package com.google.android.exoplayer2.text;

import android.text.Layout;

/**
 * Stand-in for ExoPlayer's Cue (a piece of subtitle text and its position). The served one is final,
 * so it cannot be extended.
 */
public class Cue {

    /**
     * Ignores every argument, while ExoPlayer's Cue keeps them as public fields.
     */
    public Cue(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor,
            float position, int positionAnchor, float size, boolean windowColorSet, int windowColor) {
    }
}
