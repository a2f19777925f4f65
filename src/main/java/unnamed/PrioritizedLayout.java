/*
 * Extends an ExoPlayer text Cue with an integer priority and orders cues by it, highest first:
 * compareTo returns -1 when this priority is larger, 1 when smaller and 0 when equal, so
 * priorities 3, 7, 5 sort as 7, 5, 3.
 */
package unnamed;

import android.text.Layout;

final class PrioritizedLayout extends com.google.android.exoplayer2.text.Cue implements Comparable<PrioritizedLayout> {
    public final int priority;

    public PrioritizedLayout(CharSequence text, Layout.Alignment textAlignment, float line, int lineType, int lineAnchor, float position, int positionAnchor, float size, boolean windowColorSet, int windowColor, int priority) {
        super(text, textAlignment, line, lineType, lineAnchor, position, positionAnchor, size, windowColorSet, windowColor);
        this.priority = priority;
    }

    @Override
    public int compareTo(PrioritizedLayout another) {
        if (another.priority < this.priority) {
            return -1;
        }
        return another.priority > this.priority ? 1 : 0;
    }
}
