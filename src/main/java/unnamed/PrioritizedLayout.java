package unnamed;

import android.text.Layout;

final class PrioritizedLayout extends com.google.android.exoplayer2.text.Cue implements Comparable<PrioritizedLayout> {
    public final int priority;

    public PrioritizedLayout(CharSequence text, Layout.Alignment textAlignment, float width, int textGravity, int lineWrapGravity, float textSize, int maximumNumberOfLines, float lineSpacingExtra, boolean baseLayoutPosition, int textColor, int priority2) {
        super(text, textAlignment, width, textGravity, lineWrapGravity, textSize, maximumNumberOfLines, lineSpacingExtra, baseLayoutPosition, textColor);
        this.priority = priority2;
    }

    /**
     * Sorts by descending priority, so priorities 5 and 2 order as 5 then 2. Equal priorities
     * compare as 0.
     */
    @Override
    public int compareTo(PrioritizedLayout another) {
        if (another.priority < this.priority) {
            return -1;
        }
        return another.priority > this.priority ? 1 : 0;
    }
}
