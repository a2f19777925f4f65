/*
 * Records the player's responses to a rating prompt in the shared Player.EvaluateData, which this
 * class changes in place and marks dirty on the Player. Store-link and feedback clicks are
 * one-shot: once a flag is 1, its check returns a failure code and the click returns that code
 * without changing anything. open() and close() track whether the prompt is shown and why, and
 * mark the player dirty only when a value actually changes.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;

public class EvaluateManager {

    public static class EvaluateResult {
        public ResultCode result;
    }

    /**
     * Saved by ordinal in EvaluateData.action, so reordering the constants changes what stored
     * values mean; Invalid, ordinal 0, means no action yet.
     */
    public enum Action {
        Invalid,
        ClickStar,
        Close,
        ClickStoreLink,
        ClickFeedback,
    }

    private final Player player;
    private final Player.EvaluateData evaluateData;
    
    public EvaluateManager(Player player, Player.EvaluateData evaluateData) {
        this.player = player;
        this.evaluateData = evaluateData;
    }

    /**
     * Writes the action and star only when the action differs, so a repeated ClickStar with a new
     * star is ignored; unlike the other writers, it passes false to setDirty.
     */
    public void setAction(Action action, int star) {
        if (evaluateData.action != action.ordinal()) {
            evaluateData.action = action.ordinal();
            evaluateData.star = star;
            player.setDirty(false);
        }
    }

    /**
     * Any stored ordinal other than Invalid's counts as an earlier action, including those written
     * by the click methods.
     */
    public ResultCode checkAction() {
        if (evaluateData.action != 0) {
            return ResultCode.EvaluateHadAction;
        }
        return ResultCode.Ok;
    }

    public ResultCode checkStoreLink() {
        if (evaluateData.evaluate != 0) {
            return ResultCode.HadClickStoreLink;
        }
        return ResultCode.Ok;
    }

    public EvaluateResult clickStoreLink() {
        EvaluateResult res = new EvaluateResult();

        res.result = checkStoreLink();
        if (res.result.isFailed()) {
            return res;
        }

        evaluateData.action = Action.ClickStoreLink.ordinal();
        evaluateData.evaluate = 1;
        player.setDirty(true);

        return res;
    }

    public ResultCode checkFeedback() {
        if (evaluateData.feedback != 0) {
            return ResultCode.HadClickFeedback;
        }
        return ResultCode.Ok;
    }

    public EvaluateResult clickFeedback() {
        EvaluateResult res = new EvaluateResult();

        res.result = checkFeedback();
        if (res.result.isFailed()) {
            return res;
        }

        evaluateData.action = Action.ClickFeedback.ordinal();
        evaluateData.feedback = 1;
        player.setDirty(true);

        return res;
    }

    public void open(int openReason) {
        if (evaluateData.open != 1) {
            evaluateData.open = 1;
            player.setDirty(true);
        }

        // The reason is compared on its own, so reopening an open prompt with a new reason updates
        // only the reason.
        if (evaluateData.openReason != openReason) {
            evaluateData.openReason = openReason;
            player.setDirty(true);
        }
    }

    public void close() {
        if (evaluateData.open != 0) {
            evaluateData.open = 0;
            player.setDirty(true);
        }
    }

    public boolean isOpen() {
        return evaluateData.open == 1;
    }

    public int getOpenReason() {
        return evaluateData.openReason;
    }
}
