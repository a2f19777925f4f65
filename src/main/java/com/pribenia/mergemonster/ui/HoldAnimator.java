/*
 * Drives a Spine model through a press-and-hold sequence. beginHold slides the model to its hold
 * position and plays "hold", and playReady plays "ready_start", which the completion listener
 * follows with "ready_loop". release plays "back" and returns to "hold", cancelHold returns to
 * "stand" and the rest position, and finish plays a closing animation once. Boolean flags record
 * the current phase. The listener chains the next animation and slides the model to rest once the
 * hold is no longer active. Every method except beginHold returns at once unless active, so
 * beginHold must come first.
 */
package com.pribenia.mergemonster.ui;

import com.esotericsoftware.spine.AnimationState;
import com.ui.Component;
import com.ui.LayoutUtils;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

import unnamed.SpineNode;

public class HoldAnimator extends Component {

    private SpineNode model;

    /**
     * True from beginHold until cancelHold.
     */
    private boolean active = false;
    private boolean holding = false;
    private boolean readyPlaying = false;
    private boolean backPlayed = false;
    private boolean endRequested = false;
    /**
     * 0 means none, 1 is set by cancelHold during the ready phase so "back" ends in "stand", and 2
     * is set by release so "back" returns to "hold".
     */
    private int releaseMode = 0;

    private float restX;
    private float restY;

    private float holdX;
    private float holdY;

    @Override
    protected void onAdded() {
        super.onAdded();

        this.model = findChild("modelNode");
        this.model.setSkin("");
        this.model.play("stand");

        // The layout position becomes the hold position, and the rest position is offset by (0,
        // 50) from it, so the model starts at rest.
        this.holdX = model.getX();
        this.holdY = model.getY();

        this.model.translate(0, 50);

        this.restX = model.getX();
        this.restY = model.getY();

        this.model.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                String name = entry.getAnimation().getName();

                if (name.equals("ready_start")) {
                    model.play("ready_loop");
                } else if (name.equals("back")) {
                    if (releaseMode == 1) {
                        model.play("stand");
                    } else if (releaseMode == 2) {
                        backPlayed = false;
                        model.play("hold");
                    }

                    // If the hold was cancelled while "back" played, the model slides to rest only
                    // after "back" completes.
                    if (!active) {
                        model.stopAllActions();
                        model.runAction(
                            Tween.moveTo(0.3f, restX, restY, EaseType.BackIn));
                    }
                } else if (name.equals("")) {
                    endRequested = false;
                    model.play("stand");
                    if (!active) {
                        model.stopAllActions();
                        model.runAction(
                            Tween.moveTo(0.3f, restX, restY, EaseType.BackIn));
                    }
                }
            }

        });
    }

    public void beginHold() {
        if (active)
            return;

        active = true;

        if (!holding) {
            holding = true;

            model.play("hold");

            model.stopAllActions();
            model.runAction(
                Tween.moveTo(0.3f, holdX, holdY, EaseType.BackOut));
        }
    }

    public void playReady() {
        if (!active)
            return;

        if (!readyPlaying) {
            readyPlaying = true;
            model.setAnimation("ready_start", false);
        }
        // Clearing this lets the next release play "back" again.
        backPlayed = false;
    }

    public void release() {
        if (!active)
            return;

        if (readyPlaying) {
            readyPlaying = false;
            releaseMode = 2;
            // Stops repeated release calls from restarting "back" before playReady runs again.
            if (!backPlayed) {
                backPlayed = true;

                float time = -1;

                AnimationState.TrackEntry current = model.getCurrent(0);

                if (current != null) {
                    if (current.getAnimation().getName().equals("ready_start")) {
                        time = current.getTrackTime();
                    }
                }

                LayoutUtils.log("time", current != null ? current.getAnimation().getName() : null, time);

                model.setAnimation("back", false);

                // Start "back" further in the less of "ready_start" had played
                if (time >= 0) {
                    float duration = 0.4f;

                    // Treats "ready_start" as about 0.667 s and "back" as 0.4 s. After 0.333 s of
                    // "ready_start", remainTime is 0.5 and the seek is to 0.2 s, halfway into
                    // "back". Track times past 0.667 s are clamped to 0, and when "ready_loop" is
                    // current, time stays -1 and "back" plays from its start.
                    float remainTime = 1.0f - time / 0.6666666f;

                    model.seek(Math.max(0, remainTime * duration));
                }
            }
        }
    }

    public void cancelHold() {
        if (!active)
            return;

        active = false;
        releaseMode = 0;

        // With active now false, the listener's releaseMode 1 branch plays "stand" and slides to
        // rest when "back" ends.
        if (readyPlaying) {
            if (!endRequested) {
                releaseMode = 1;
                model.setAnimation("back", false);
            }
        } else if (holding) {
            // When finish or "back" is already running, the listener does the move to rest
            // instead.
            if (!endRequested && !backPlayed) {
                model.play("stand");

                model.stopAllActions();
                model.runAction(
                    Tween.moveTo(0.3f, restX, restY, EaseType.BackIn));
            }
        }

        // releaseMode is deliberately not reset here because the listener still reads it when
        // "back" completes.
        holding = false;
        readyPlaying = false;
        backPlayed = false;
        endRequested = false;
    }

    public void finish() {
        if (!active)
            return;

        // The listener clears endRequested when the closing animation completes.
        if (!endRequested) {
            endRequested = true;
            model.setAnimation("", false);
        }
    }

}
