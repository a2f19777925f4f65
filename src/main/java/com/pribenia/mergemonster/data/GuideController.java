/*
 * Tracks the player's tutorial guide position and decides which board interactions the current
 * guide step permits. setStep looks up the step's meta, writes its saveTag into the persisted
 * GuideData, derives the guide id as step / 1000 and records a guide as finished once its saved
 * step reaches 0. Every allows* query reads the cached step meta, and a missing meta permits
 * everything. Any change to the persisted data calls player.setDirty(true).
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;

public class GuideController {
    private final Player player;
    private final Player.GuideData guideData;

    /**
     * Live step set by setStep; it can differ from the saved guideData.step, which holds the
     * meta's saveTag.
     */
    private int currentStepId;
    private JsonMeta.GuideStepMeta currentStepMeta;

    public GuideController(Player player, Player.GuideData guideData) {
        this.player = player;
        this.guideData = guideData;
    }

    /**
     * The current id and meta update on every call, but the persisted data changes only when the
     * step differs from the saved one. For example, step 2003 gives linkId 2; if its meta has
     * saveTag 0 or no meta exists, guide 2 is added to finishIdList.
     */
    public void setStep(int step) {
        this.currentStepId = step;
        this.currentStepMeta = player.metaData.guideSteps.get(step);
        if (guideData.step != step) {
            int oldStep = guideData.step;
            if (currentStepMeta != null) {
                guideData.step = currentStepMeta.saveTag;
            } else {
                guideData.step = 0;
            }
            // Step 0 keeps the previous linkId, so clearing the step finishes the guide that was
            // last linked.
            if (step != 0) {
                guideData.linkId = step / 1000;
            }
            // The contains check keeps finishIdList free of duplicate ids when a guide ends more
            // than once.
            if (guideData.step == 0 && !guideData.finishIdList.contains(guideData.linkId, false)) {
                guideData.finishIdList.add(guideData.linkId);
            }
            player.setDirty(true);
        }
    }

    public int getCurrentStepId() {
        return this.currentStepId;
    }

    public int getStep() {
        return this.guideData.step;
    }

    public int getLinkId() {
        return this.guideData.linkId;
    }

    public GuideTagType getCurrentTag() {
        return currentStepMeta != null ? currentStepMeta.tag : null;
    }

    /**
     * During MoveRunway and Merge steps, placement is blocked so the player follows the scripted
     * action.
     */
    public boolean allowsMonsterPlacement() {
        if (currentStepMeta == null) {
            return true;
        }
        GuideTagType tag = currentStepMeta.tag;
        return tag != GuideTagType.MoveRunway && tag != GuideTagType.Merge;
    }

    public boolean allowsRunwayDrag() {
        if (currentStepMeta == null) {
            return true;
        }
        return currentStepMeta.tag != GuideTagType.MoveRunway;
    }

    public boolean allowsRunwayTap() {
        if (currentStepMeta == null) {
            return true;
        }
        return currentStepMeta.tag != GuideTagType.MoveRunway;
    }

    public boolean allowsItemUse() {
        if (currentStepMeta == null) {
            return true;
        }
        GuideTagType tag = currentStepMeta.tag;
        return tag != GuideTagType.MoveRunway && tag != GuideTagType.Merge;
    }

    public boolean allowsSplit() {
        if (currentStepMeta == null) {
            return true;
        }
        return currentStepMeta.tag != GuideTagType.Merge;
    }

    public boolean allowsNonMergeTap() {
        if (currentStepMeta == null) {
            return true;
        }
        return currentStepMeta.tag != GuideTagType.Merge;
    }

    public boolean isFinished(int guideId) {
        return guideData.finishIdList.contains(guideId, false);
    }

    /**
     * The player is marked dirty only when the id is new, so repeated calls are no-ops.
     */
    public void markFinished(int guideId) {
        if (!guideData.finishIdList.contains(guideId, false)) {
            guideData.finishIdList.add(guideId);
            player.setDirty(true);
        }
    }

    /**
     * Follows the live step id, not the saved step, so a guide counts as active until setStep(0)
     * is called.
     */
    public boolean isActive() {
        return currentStepId != 0;
    }
}
