/*
 * Component that shows and animates a Spine skeleton loaded by name from InputDispatcher. Every
 * name setter ends in setSkeleton, which gives the skeleton a fresh AnimationState that inherits
 * the stored time scale and listeners. Each onUpdate counts down a delayed one-shot start, follows
 * an owner, then advances and applies the state. draw renders the skeleton and afterwards restores
 * the batch's transform, shader and blend state. Most animation calls do nothing until a skeleton
 * is loaded.
 */
package unnamed;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Skin;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.RenderContext;
import com.ui.Renderer;

/**
 * Spine skeleton node (layout type "SpineNode"). Skeletons are named as in the scenes' animation
 * assets ("name.ext[scale]"), and the stage reads them.
 */
public class SpineNode extends Component {
    /**
     * Created on the first draw and then shared by every SpineNode.
     */
    private static SkeletonRenderer skeletonRenderer;
    /**
     * Scratch matrices shared by all nodes: local receives the view transform, and saved holds the
     * batch's own transform until draw puts it back.
     */
    private static final Matrix4 local = new Matrix4();
    private static final Matrix4 saved = new Matrix4();

    Skeleton skeleton;
    AnimationState state;
    /** Root bone of the current skeleton. */
    public Bone bone;
    public float spawnX;
    public float spawnY;
    /**
     * Kept here so that every new AnimationState made by setSkeleton gets the same listeners
     * again.
     */
    private final Array<AnimationState.AnimationStateListener> listeners = new Array<>();
    /**
     * Stored for the same reason, so that a skeleton swap keeps the playback speed.
     */
    private float timeScale = 1;
    private String shader;
    private Component owner;
    private float offsetX;
    private float offsetY;
    /**
     * Seconds left before the delayed start; any negative value means no start is pending.
     */
    private float startDelay = -1;
    private String startName;

    public SpineNode() {
    }

    public SpineNode(String name) {
        setSkeleton(name);
    }

    /** Loads the named skeleton; an empty or unknown name keeps the current one. */
    public void setSkeleton(String name) {
        // A null or empty name never reaches the lookup, and a lookup that yields null leaves
        // skeleton, state and bone as they were.
        SkeletonData data = name == null || name.isEmpty() ? null : InputDispatcher.INSTANCE.getSkeletonData(name);
        if (data != null) setSkeleton(new Skeleton(data));
    }

    public void setSkeleton(Skeleton skeleton) {
        this.skeleton = skeleton;
        // Each skeleton gets a fresh state, so the previous skeleton's tracks are dropped and the
        // caller must set an animation again.
        state = new AnimationState(new AnimationStateData(skeleton.getData()));
        state.setTimeScale(timeScale);
        for (AnimationState.AnimationStateListener l : listeners) state.addListener(l);
        bone = skeleton.getRootBone();
        // Computes bone world positions now, so that bone and the skeleton are usable before the
        // first onUpdate.
        skeleton.updateWorldTransform();
    }

    /** A layout's "image" names the skeleton. */
    @Override
    public void setUrl(String url) {
        setSkeleton(url);
    }

    /** A layout's "animation" is played looping once the node is built. */
    @Override
    protected void onLoad(JsonValue data) {
        super.onLoad(data);
        // Null data or a missing "animation" key plays nothing.
        String name = data == null ? null : data.getString("animation", null);
        if (name != null) setAnimation(name, true);
    }

    public void setSkin(String name) {
        setSkeleton(name);
    }

    public void setResource(String name) {
        setSkeleton(name);
    }

    public void setSpineName(String name) {
        setSkeleton(name);
    }

    public void setModel(String name) {
        setSkeleton(name);
    }

    public void clearSkeleton() {
        skeleton = null;
        state = null;
        bone = null;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public Bone getRoot() {
        return bone;
    }

    public Bone getBone() {
        return bone;
    }

    /** Sets track 0; returns null without a skeleton. */
    public AnimationState.TrackEntry setAnimation(String name, boolean loop) {
        // Any direct animation call cancels a pending delayed start, even when there is no state
        // yet.
        startDelay = -1;
        if (state == null) return null;
        return state.setAnimation(0, name, loop);
    }

    public void setAnimation(String name) {
        setAnimation(name, true);
    }

    /** Plays the animation looping with the skeleton's skin number index (0 is the first). */
    @Override
    public void setAnimation(String name, int index) {
        if (skeleton == null) return;
        Array<Skin> skins = skeleton.getData().getSkins();
        // An out-of-range index keeps the current skin but still plays the animation.
        if (index >= 0 && index < skins.size) {
            skeleton.setSkin(skins.get(index));
            // Resets the slot attachments so that the new skin's attachments show at once.
            skeleton.setSlotsToSetupPose();
        }
        setAnimation(name, true);
    }

    public void play(String name) {
        setAnimation(name, true);
    }

    public void play(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playAnimation(String name) {
        setAnimation(name, true);
    }

    public void playAnimation(String name, boolean loop) {
        setAnimation(name, loop);
    }

    public void playLoop(String name) {
        setAnimation(name, true);
    }

    public void setAction(String name) {
        setAnimation(name, true);
    }

    /** Plays the animation once after delay seconds, then removes this node. */
    public void startAnimation(String name, float delay) {
        // Only stores the request; onUpdate starts it once the delay has run out, and a negative
        // delay leaves nothing pending.
        startName = name;
        startDelay = delay;
    }

    public void setParam(String name, float delay) {
        startAnimation(name, delay);
    }

    /** Name of the animation on track 0, or null. */
    public String getAnimation() {
        AnimationState.TrackEntry entry = getCurrent(0);
        return entry == null ? null : entry.getAnimation().getName();
    }

    public AnimationState.TrackEntry getCurrent(int track) {
        return state == null ? null : state.getCurrent(track);
    }

    public void seek(float time) {
        AnimationState.TrackEntry entry = getCurrent(0);
        // Moves the play head of track 0; nothing happens when there is no current entry.
        if (entry != null) entry.setTrackTime(time);
    }

    public void stopAnimation() {
        startDelay = -1;
        if (state != null) state.clearTracks();
        if (skeleton != null) skeleton.setToSetupPose();
    }

    /** Back to the setup pose with the current animation restarted. */
    public void refresh() {
        if (skeleton == null) return;
        // The setup pose comes first, then the play head goes back to 0, then the world transform
        // is computed, so the bones show the reset before the next update.
        skeleton.setToSetupPose();
        seek(0);
        skeleton.updateWorldTransform();
    }

    public void addListener(AnimationState.AnimationStateListener listener) {
        listeners.add(listener);
        // The listener is also attached to the live state, if there is one; setSkeleton adds it
        // again to later states.
        if (state != null) state.addListener(listener);
    }

    public void setListener(AnimationState.AnimationStateListener listener) {
        addListener(listener);
    }

    public void setTimeScale(float scale) {
        timeScale = scale;
        if (state != null) state.setTimeScale(scale);
    }

    public void setSpeed(float scale) {
        setTimeScale(scale);
    }

    /** Shader by name from the renderer, or null for the default one. */
    public void setShader(String name) {
        // Only the name is stored; draw asks the Renderer for this shader on every frame.
        shader = name;
    }

    /** Keeps this node at the owner's position plus the offset. */
    public void setOwner(Component owner) {
        this.owner = owner;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        // Countdown example: a delay of 0.5 with frames of 0.2 leaves 0.3, then 0.1, then -0.1, so
        // the animation starts on the third frame; the value stays negative afterwards, so it
        // starts only once.
        if (startDelay >= 0) {
            startDelay -= delta;
            // The start fires on the frame the countdown crosses zero; if there is no state at
            // that moment nothing plays, and because the count is already negative it is not tried
            // again.
            if (startDelay < 0 && state != null) {
                // Played once without looping, and its completion listener removes this node.
                state.setAnimation(0, startName, false).setListener(new AnimationState.AnimationStateAdapter() {
                    @Override
                    public void complete(AnimationState.TrackEntry entry) {
                        remove();
                    }
                });
            }
        }
        if (owner != null && parent != null) {
            // The offset is in the owner's local space; it is turned into world coordinates, then
            // into the parent's space, which setPosition uses.
            Vector2 p = owner.localToWorld(offsetX, offsetY);
            setPosition(parent.toLocal(p.x, p.y));
        }
        if (state == null) return;
        // The order matters: update advances the track times, apply poses the bones, and
        // updateWorldTransform makes that pose drawable.
        state.update(delta);
        state.apply(skeleton);
        skeleton.updateWorldTransform();
    }

    @Override
    public void draw(RenderContext ctx) {
        if (skeleton != null) {
            if (skeletonRenderer == null) skeletonRenderer = new SkeletonRenderer();
            prepareDraw();
            Batch batch = ctx.batch;
            ctx.setActive(ctx.spriteRenderer);
            // The batch's transform is saved and restored later, so drawing after this node is not
            // affected by the skeleton's view transform.
            saved.set(batch.getTransformMatrix());
            batch.setTransformMatrix(ctx.toView(transform.matrix, local));
            // Blend functions are saved because the skeleton renderer may switch them for each
            // slot; they are restored after drawing.
            int src = batch.getBlendSrcFunc(), dst = batch.getBlendDstFunc();
            if (shader != null && ctx instanceof Renderer) batch.setShader(((Renderer) ctx).getShader(shader));
            // Alpha comes from the top byte of the packed color: 0xFF gives 1 and 0x80 gives about
            // 0.5; the other channels are left as they are.
            skeleton.getColor().a = (color >>> 24) / 255f;
            skeletonRenderer.draw(batch, skeleton);
            if (shader != null) batch.setShader(null);
            batch.setBlendFunction(src, dst);
            batch.setTransformMatrix(saved);
        }
        super.draw(ctx);
    }
}
