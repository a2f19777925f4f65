/*
 * Moves a draggable skeleton actor through stand and hold poses. reset() places it at its rest
 * spot, and setDragOffset() moves it and switches to the hold pose while onUpdate() tilts its bone
 * toward the drag. release(), slideBack(), bounceTo() or returnToIdle() then end the drag. The
 * standing and holding flags stop a pose from restarting while it already plays. The animation
 * field tracks only the slideBack tween, so release() and stopTweens() can cancel it.
 * playBigMouthIntro() jumps the actor to a point near the mouth node, then shrinks and fades it.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.ui.Component;
import com.ui.MathHelper;
import com.fui.tween.EaseType;

public class BigMouthActor extends SpineNode {
    /**
     * Set only while the slideBack sequence runs; its own last step or a cancel clears it.
     */
    com.fui.tween.TweenAction animation;
    boolean standing;
    boolean holding;
    /**
     * The z-index that slideBack() and bounceTo() restore when they finish.
     */
    private int restIndex;
    int currentIndex;
    float restY;
    float offsetX;
    float restX;
    float offsetY;
    /**
     * Turns on the bone tilt in onUpdate().
     */
    private boolean animating;
    /**
     * Drops by 0.1 per update from 1 to 0, so the tilt from a drag offset fades out over about ten
     * updates.
     */
    private float fadeAmount;

    public BigMouthActor() {
        holding = false;
        standing = false;
    }

    void setIndices(int currentIndex, int restIndex) {
        this.currentIndex = currentIndex;
        this.restIndex = restIndex;
    }

    /**
     * Starts fully transparent and fades in over 0.1s at (restX, restY), which slideBack() later
     * returns to.
     */
    void reset(String key, float restX, float restY) {
        this.setSkeleton(key);
        this.setAlpha(0f);
        this.addAction(com.fui.tween.Tween.fadeTo(0.1f, 1));
        this.restX = restX;
        this.restY = restY;
        this.setOrigin(spawnX, spawnY);
        this.setAnchor(spawnX, spawnY, true);
        this.setPosition(this.restX, this.restY);
        this.refresh();
    }

    /**
     * Resets the bone tilt left by onUpdate() only on entering the stand pose; holding is cleared
     * in either case.
     */
    void playStand() {
        if (!this.standing) {
            this.standing = true;
            this.bone.setRotation(0);
            this.bone.setPosition(0, 0);
            this.playAnimation("stand1");
        }
        holding = false;
    }

    /**
     * Clears standing in both branches, so the standing guard in a later slideBack() or
     * stopTweens() does not skip it.
     */
    void playHold() {
        if (!this.holding) {
            this.holding = true;
            this.standing = false;
            this.playAnimation("hold");
        }
        this.standing = false;
    }

    /**
     * Removes any running slideBack tween first, so its callback cannot later reset the z-index that
     * is set to 100 here.
     */
    void release() {
        if (this.animation != null) {
            this.removeAction(this.animation);
            this.animation = null;
        }
        this.setZIndex(100);
        if (!this.holding)
            this.playHold();
    }

    /**
     * Does nothing once standing. Otherwise stopTweens() cancels any earlier slide and starts the
     * stand pose before the new 0.1s move back to (restX, restY) is queued.
     */
    void slideBack() {
        if (this.standing)
            return;
        this.stopTweens();
        this.animation = this.addAction(
                com.fui.tween.Tween.sequence(new com.fui.tween.TweenAction[] {
                        com.fui.tween.Tween.moveTo(0.1f, this.restX, this.restY),
                        com.fui.tween.Tween.run(action -> {
                            // Runs after the move ends, restoring the resting z-index and marking
                            // that no slide is pending.
                            this.setZIndex(this.restIndex);
                            this.animation = null;
                        }),
                        com.fui.tween.Tween.end()
                })
        );
        this.animating = false;
    }

    void stopTweens() {
        if (this.standing)
            return;
        if (this.animation != null) {
            this.removeAction(this.animation);
            this.animation = null;
        }
        this.playStand();
        this.animating = false;
    }

    /**
     * Moves to (x, y) in 0.12s and then restores restIndex. This tween is not stored in animation,
     * so release() cannot cancel it, and the stand pose starts at once rather than after the move.
     */
    void bounceTo(float x, float y) {
        this.addAction(com.fui.tween.Tween.sequence(new com.fui.tween.TweenAction[] {
                com.fui.tween.Tween.moveTo(0.12f, x, y),
                com.fui.tween.Tween.setZIndex(this.restIndex),
                com.fui.tween.Tween.end()
        }));
        this.playStand();
        this.animating = false;
    }

    void returnToIdle() {
        this.addAction(com.fui.tween.Tween.fadeTo(0.15f, 0));
        this.addAction(com.fui.tween.Tween.delay(0.15f));
        this.playStand();
    }

    /**
     * Turns on the bone tilt in onUpdate() and resets fadeAmount to 1, so the tilt is strongest just
     * after the target is set.
     */
    void setDragOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.animating = true;
        this.fadeAmount = 1;
        this.translate(offsetX, offsetY);
        if (!this.holding)
            this.playHold();
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        if (this.animating) {
            // Distance of the target offset, e.g. offsetX 3 and offsetY 4 give 5.
            float net = (float) Math.sqrt(this.offsetX * this.offsetX + this.offsetY * this.offsetY);
            // Steps down by 0.1 and clamps at zero, so float rounding cannot leave a negative
            // factor.
            if (this.fadeAmount > 0)
                this.fadeAmount -= 0.1f;
            if (this.fadeAmount <= 0)
                this.fadeAmount = 0;
            net *= this.fadeAmount;
            float currentRotation = this.bone.getRotation();
            float baseRotation = -20;
            // The target is -20 degrees minus twice the faded distance, so net 5 at fadeAmount 1
            // gives -30, and lerp blends the current rotation toward it with factor 0.5.
            float nextRotation = MathHelper.lerp(currentRotation, baseRotation - net * 2, 0.5f);
            // Caps the tilt at -40 degrees, which a target past -40 (a faded distance above 10)
            // would otherwise reach.
            if (nextRotation < -40)
                nextRotation = -40;
            this.bone.setRotation(nextRotation);
        }
    }

    public void playBigMouthIntro() {
        Component mouth = SceneUtils.find("m_bigMouthNode");
        // Asks the mouth node for its world position at fractions (0.5, -0.55) and converts it
        // into the parent's local coordinates, the space jumpTo is given.
        Vector2 wp = mouth.getWorldPosition(0.5f, -0.55f), pos = parent.toLocal(wp.x, wp.y);
        float bounceTime = 0.20f;
        int cycles = 1;
        int rotateDegrees = -50;
        this.addAction(com.fui.tween.Tween.jumpTo(bounceTime, pos.x, pos.y, rotateDegrees, cycles));

        float openTime = 0.25f;
        this.addAction(com.fui.tween.Tween.scaleTo(openTime, 0, EaseType.BackIn));

        float holdTime = 0.15f;
        this.addAction(com.fui.tween.Tween.fadeTo(holdTime, 0).setDelay(0.1f));

        // openTime is reused here as the length of a trailing delay.
        openTime = 0.30f;
        this.addAction(com.fui.tween.Tween.delay(openTime));
        this.playStand();
    }
}
