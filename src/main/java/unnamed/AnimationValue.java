/*
 * Maps progress to a frame across the keyframe list, finds the keyframe at that frame and how far
 * into it the frame lies, and leaves the subclass to turn those into a value. setProgress notifies
 * listeners only on a real change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A value animated over keyframes. The progress runs from 0 at the first keyframe's start frame to 1
 * at the last keyframe's end frame; listeners hear of every change.
 *
 * @param <K> the keyframe value type
 * @param <A> the animated value type
 */
public abstract class AnimationValue<K, A> {

    /** Told when the progress changes. */
    public interface Listener {
        void onValueChanged();
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<? extends Keyframe<K>> keyframes;
    /**
     * Starts at 0, so setProgress(0) on a new animation notifies no one.
     */
    private float progress;

    AnimationValue(List<? extends Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void addUpdateListener(Listener listener) {
        listeners.add(listener);
    }

    public void setProgress(float progress) {
        if (progress == this.progress) {
            return;
        }
        this.progress = progress;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    public float getProgress() {
        return progress;
    }

    private float getFrame() {
        Keyframe<K> first = keyframes.get(0);
        Keyframe<K> last = keyframes.get(keyframes.size() - 1);
        float end = last.endFrame != null ? last.endFrame : last.startFrame;
        // Example: with the first keyframe starting at 10 and the last ending at 50, progress 0.5
        // gives frame 30. A last keyframe without an endFrame ends the range at its start frame.
        return first.startFrame + progress * (end - first.startFrame);
    }

    /** The last keyframe that starts at or before the current frame, else the first. */
    Keyframe<K> getCurrentKeyframe() {
        float frame = getFrame();
        Keyframe<K> current = keyframes.get(0);
        // The scan never stops early, so when start frames are unsorted the last match in list
        // order wins.
        for (Keyframe<K> keyframe : keyframes) {
            if (keyframe.startFrame <= frame) {
                current = keyframe;
            }
        }
        return current;
    }

    /** How far the current frame is into the current keyframe, 0 to 1. */
    float getLinearKeyframeProgress() {
        Keyframe<K> keyframe = getCurrentKeyframe();
        // A keyframe with no end, or with a zero or backward span, reports 0, which also avoids
        // dividing by zero.
        if (keyframe.endFrame == null || keyframe.endFrame <= keyframe.startFrame) {
            return 0f;
        }
        float linear = (getFrame() - keyframe.startFrame) / (keyframe.endFrame - keyframe.startFrame);
        // Clamped because the frame can lie past the keyframe's end, for example on the last
        // keyframe or with progress outside 0 to 1.
        return Math.max(0f, Math.min(1f, linear));
    }

    public A getValue() {
        return getValue(getCurrentKeyframe(), getLinearKeyframeProgress());
    }

    abstract A getValue(Keyframe<K> keyframe, float keyframeProgress);
}
