/*
 * Drives one draggable slot item on a merge board. load finds the child nodes, and setup gives the
 * slot its index and z-depth and moves its visuals into the board's overlay node. Touch callbacks
 * create a BigMouthActor drag proxy and report each phase to GameBoard, which then calls the
 * animation methods here (mergeInto, swapWith, mergeWith, dropOn, playRebound and others). Spine
 * tweens are tagged "hold", "switching", "merging" and "move_to_empty" so a new effect can stop
 * conflicting ones first. spineX/spineY hold the spine's rest position, and originX/originY hold
 * the standNode position used as a flight target.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Component;
import com.ui.Label;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class MergeItem extends Component implements TouchListener {
    /**
     * Decided afresh on every touchDown by board.canSelectSlot. It chooses which branch touchUp
     * takes.
     */
    boolean canDrag;
    int depth;
    public SpineNode spine;
    /**
     * Rest position of the spine, captured in setup after rebind. resetSpine always returns the
     * spine here.
     */
    float spineY;
    float spineX;
    /**
     * standNode position, refreshed by updateOrigin. Other items read it as the target of flights
     * and bounces.
     */
    float originX;
    float originY;
    /**
     * dropOn sets it to -1. setEnabled shows the title only while it is above 0.
     */
    int itemLevel;
    int index;
    boolean dark;
    Label title;
    Component standNode;
    Component posNode;
    Component bgNode;
    Component numBg;
    /**
     * Non-null only while a drag proxy exists. Every path that ends a drag sets it back to null.
     */
    BigMouthActor dragController;
    GameBoard board;

    @Override
    protected void load(JsonValue value) {
        super.load(value);
        setTouchListener(this);
        standNode = findChild(new String[]{"m_standNode"});
        spine = standNode.findChild(new String[]{"m_spine"});
        posNode = findChild(new String[]{"m_posNode"});
        bgNode = findChild(new String[]{"m_bg"});
        numBg = findChild(new String[]{"m_numbg"});
        title = findChild(new String[]{"m_title"});
        // The title stays hidden until setItemLevel finds a monster entity for the level.
        title.setEnabled(false);
    }

    @Override
    public boolean touchDown(TouchInfo touch) {
        // Before setup no board exists, so the touch is not consumed.
        if (board == null) {
            return false;
        }
        canDrag = board.canSelectSlot(this);
        // A slot that can't be selected still consumes the touch, so its touchUp reaches
        // board.onDragEnd.
        if (!canDrag) {
            return true;
        }
        if (spine.getSkeleton() == null) {
            return false;
        }
        // One proxy per drag, placed at standNode's position under standNode's parent, which is
        // the board overlay after rebind.
        if (dragController == null) {
            dragController = new BigMouthActor();
            dragController.setIndices(index, depth);
            dragController.reset(getItemName(), standNode.getX(), standNode.getY());
            standNode.parent.addChild(dragController);
        }
        spine.stopActionsByTag("hold");
        // Restarting the "hold" tween dims the spine toward half alpha over 0.2. endHold later
        // fades it back to full.
        spine.runAction(Tween.fadeTo(0.2f, 0.5f).setTag("hold"));
        board.onDragStart(this);
        dragController.release();
        return true;
    }

    @Override
    public void touchUp(TouchInfo touch) {
        if (canDrag) {
            cancelDrag();
        } else {
            board.onDragEnd(this);
        }
    }

    /**
     * board.onDrop fires only while a proxy exists, and the proxy is cleared right after. A drop
     * already handled by another path is therefore not reported twice.
     */
    public void cancelDrag() {
        if (canDrag) {
            if (dragController != null) {
                board.onDrop(this);
                dragController = null;
            }
        }
    }

    @Override
    public void touchCancel(TouchInfo touch) {
        cancelDrag();
    }

    @Override
    public void touchDragged(TouchInfo touch) {
        if (dragController != null && canDrag) {
            dragController.setDragOffset(touch.deltaX, touch.deltaY);
            board.onDragMove(this);
        }
    }

    /**
     * Starts fully transparent, then fades to half and, after delay, to full.
     */
    public void playEnter(float delay) {
        spine.setSpineName(getItemName());
        spine.setAlpha(0);
        spine.setAnimation("stand");
        spine.runAction(Tween.fadeTo(0.1f, 0.5f));
        spine.runAction(Tween.fadeTo(0.2f, 1f).setDelay(delay));
    }

    void resetStand() {
        resetSpine();
        spine.setAnimation("stand");
    }

    void setStandIdle() {
        spine.setSpineName(getItemName());
        spine.setAnimation("stand");
    }

    public void setup(int i, GameBoard board) {
        this.board = board;
        this.index = i;
        // three z-orders per slot: item, number background, title
        depth = 3 * i + 1;
        // Example: slot 2 gives depth 7, numBg 8 and title 9. Slot 3 starts at 10, so the layers
        // of neighbouring slots never interleave.
        standNode.setZOrder(depth);
        rebind();
        numBg.setZOrder(depth + 1);
        title.setZOrder(depth + 2);
        updateOrigin();
        // Read after rebind, so the rest position is the spine's position once the parts sit in
        // the overlay.
        spineY = spine.getY();
        spineX = spine.getX();
    }

    /**
     * The reverse of rebind: all parts return under this component.
     */
    void unbindAll() {
        bgNode.moveToParent(this);
        standNode.moveToParent(this);
        numBg.moveToParent(this);
        title.moveToParent(this);
        posNode.moveToParent(this);
    }

    void rebind() {
        bgNode.moveToParent(board.overlayNode);
        standNode.moveToParent(board.overlayNode);
        numBg.moveToParent(board.overlayNode);
        title.moveToParent(board.overlayNode);
        posNode.moveToParent(board.overlayNode);
        updateOrigin();
    }

    public void setDark(boolean dark) {
        // The shader changes only when the flag actually flips, so repeated calls cost nothing.
        if (this.dark != dark) {
            this.dark = dark;
            if (this.dark) {
                spine.setShader("dark_mvp");
            } else {
                spine.setShader(null);
            }
        }
    }

    public void setItemLevel(int level) {
        itemLevel = level;
        // Assumes game is a GameStage. The title shows the monster's id and is hidden when
        // getMonster returns null.
        GameStage screen = (GameStage) game;
        MonsterEntity entity = screen.player.monsterManager.getMonster(itemLevel);
        if (entity != null) {
            title.setText("" + entity.getId());
        }
        title.setEnabled(entity != null);
    }

    void resetPose() {
        spine.clearSkeleton();
        resetSpine();
    }

    void releaseDrag() {
        if (dragController != null) {
            dragController.returnToIdle();
            dragController = null;
        }
    }

    /**
     * Gives the proxy the spine's current skeleton while keeping the animation it was playing.
     */
    void restoreDrag() {
        if (dragController != null) {
            String currentAnim = dragController.getAnimation();
            dragController.setSkeleton(spine.getSkeleton());
            dragController.setAnimation(currentAnim);
        }
    }

    String getItemName() {
        // Depends on board, so it can only be used after setup.
        return board.getRunwayMonsterName(itemLevel);
    }

    /**
     * The target's proxy moves into this standNode and slides 60 left and back, while this spine
     * slides 60 right and back. Both take 0.3+0.15 = 0.45 s, the same length as the delayed
     * completion below.
     */
    void mergeInto(final int newLevel, MergeItem target, final Runnable onCompleted) {
        BigMouthActor movingMouth = target.dragController;
        if (movingMouth != null) {
            movingMouth.stopTweens();
            movingMouth.moveToParent(standNode);
            movingMouth.runAction(Tween.sequence(
                    Tween.moveTo(0.3f, spineX - 60, spineY, EaseType.QuartOut),
                    Tween.moveToLinear(0.15f, spineX, spineY),
                    Tween.removeSelf()
            ));
        }
        setItemLevel(newLevel);
        spine.stopActionsByTag("switching");
        spine.stopActionsByTag("move_to_empty");
        spine.stopActionsByTag("merging");
        spine.stopActionsByTag("hold");
        spine.setPosition(spineX, spineY);
        spine.runAction(Tween.sequence(
                Tween.moveTo(0.3f, spineX + 60, spineY, EaseType.QuartOut),
                Tween.moveToLinear(0.15f, spineX, spineY)
        )).setTag("merging");
        // Stops a pending completion from an earlier merge, so onCompleted can't run twice.
        stopActionsByTag("merging");
        runAction(Tween
                .delayCall(0.45f, t -> {
                    if (onCompleted != null) {
                        onCompleted.run();
                    }
                    // The stand animation is restored with the new name only if the item still has
                    // a positive level once onCompleted has run.
                    if (itemLevel > 0) {
                        spine.setSpineName(getItemName());
                        spine.setAnimation("stand");
                    }
                })
                .setTag("merging"));
        SpineNode effect = new SpineNode("RushFog");
        effect.startAnimation("animation", 0.4f);
        effect.setPosition(spineX, spineY - 30);
        effect.setScale(0.8f);
        standNode.addChild(effect);
    }

    void playMoveToEmpty() {
        spine.setSpineName(getItemName());
        // Clears every other tagged tween before fading in, so an unfinished merge or swap can't
        // override the new appearance.
        spine.stopActionsByTag("switching");
        spine.stopActionsByTag("move_to_empty");
        spine.stopActionsByTag("merging");
        spine.stopActionsByTag("hold");
        spine.setAlpha(0);
        spine.setAnimation("stand");
        spine.runAction(Tween.fadeTo(0.2f, 1f).setTag("move_to_empty"));
    }

    // flies a copy of this item from its origin to (x, y) and returns the flight time
    float flyTo(float x, float y) {
        SpineNode effect = new SpineNode(getItemName());
        effect.setPosition(originX, originY);
        // Travels at 1200 units per second with a floor of 0.2. Example: a distance of 600 takes
        // 0.5, and a distance of 120 gives 0.1, which is raised to 0.2.
        float spent = Vector2.dst(originX, originY, x, y) / 1200f;
        if (spent < 0.2f) {
            spent = 0.2f;
        }
        effect.runAction(Tween.sequence(
                Tween.jumpTo(spent, x, y, -50, 1, EaseType.QuadOut),
                Tween.zOrder(depth),
                Tween.removeSelf()
        ));
        effect.playAnimation("stand", true);
        board.overlayNode.addChild(effect);
        return spent;
    }

    void swapWith(MergeItem other, int newLevel) {
        float spent = flyTo(other.originX, other.originY);
        setItemLevel(newLevel);
        spine.setSpineName(getItemName());
        spine.setAnimation("stand");
        resetSpine();
        spine.setAlpha(0.3f);
        // Example: spent 0.5 starts the fade at 0.45 and the 1.3× scale pulse from 0.5 to 0.8, so
        // the real spine reappears just as the copy lands.
        spine.runAction(Tween.fadeTo(0.15f, 1f).setDelay(spent - 0.05f)).setTag("switching");
        spine.setScale(1f);
        spine.runAction(Tween.sequence(
                Tween.scaleTo(0.15f, 1.3f),
                Tween.scaleTo(0.15f, 1f)
        ).setDelay(spent)).setTag("switching");
    }

    /**
     * Same animation as swapWith, but it also sends this item's own proxy back to idle.
     */
    void mergeWith(MergeItem other, int newLevel) {
        float spent = flyTo(other.originX, other.originY);
        setItemLevel(newLevel);
        spine.setSpineName(getItemName());
        spine.setAnimation("stand");
        resetSpine();
        spine.setAlpha(0.3f);
        spine.runAction(Tween.fadeTo(0.15f, 1f).setDelay(spent - 0.05f)).setTag("switching");
        spine.setScale(1f);
        spine.runAction(Tween.sequence(
                Tween.scaleTo(0.15f, 1.3f),
                Tween.scaleTo(0.15f, 1f)
        ).setDelay(spent)).setTag("switching");
        if (dragController != null) {
            dragController.returnToIdle();
            dragController = null;
        }
    }

    void resetSpine() {
        // clearActions also removes tagged tweens, so callers need no separate stopActionsByTag.
        spine.clearActions();
        spine.setScale(1);
        spine.setPosition(spineX, spineY);
        spine.setAlpha(1);
    }

    void playMoveBack() {
        // Keeps the current alpha so the fade to 0.5 starts from wherever the hold tween had
        // reached.
        float alpha = spine.getAlpha();
        resetSpine();
        spine.setAlpha(alpha);
        spine.runAction(Tween.fadeTo(0.15f, 0.5f));
        if (dragController != null) {
            dragController.returnToIdle();
            dragController = null;
        }
    }

    void playRebound(float fromX, float fromY) {
        resetSpine();
        spine.setAlpha(0.5f);
        spine.runAction(Tween.fadeTo(0.15f, 1f));
        SpineNode effect = new SpineNode(getItemName());
        effect.setPosition(fromX, fromY);
        // The copy moves from the drop point back to this origin in 0.25 and takes this slot's
        // depth after 0.2.
        effect.runAction(Tween.zOrderAfter(0.2f, depth));
        effect.runAction(Tween.sequence(
                Tween.moveTo(0.25f, originX, originY, EaseType.QuartOut),
                Tween.removeSelf()
        ));
        effect.playAnimation("stand", true);
        board.overlayNode.addChild(effect);
    }

    public void playHover(float forX, float forY) {
        // Resets the spine and fades it from half alpha to full.
        resetSpine();
        spine.setAlpha(0.5f);
        spine.runAction(Tween.fadeTo(0.15f, 1f));
    }

    void endHold() {
        // Acts only while a proxy exists. The "hold" dimming is undone together with the slide
        // back.
        if (dragController != null) {
            dragController.slideBack();
            dragController = null;
            spine.stopActionsByTag("hold");
            spine.runAction(Tween.fadeTo(0.2f, 1f).setTag("hold"));
        }
    }

    void dropOn(MergeItem target) {
        if (dragController != null) {
            dragController.bounceTo(target.originX, target.originY);
            dragController = null;
        }
        // Marks the slot empty with level -1 and clears the skeleton, after the proxy bounces
        // toward the target's origin.
        setItemLevel(-1);
        resetPose();
    }

    @Override
    public void setEnabled(boolean value) {
        if (this.enabled != value) {
            this.enabled = value;
            spine.setEnabled(value);
            bgNode.setEnabled(value);
            numBg.setEnabled(value);
            // An empty slot (level 0 or below) keeps its title hidden even when the item is
            // enabled.
            if (itemLevel > 0) {
                title.setEnabled(value);
            }
        }
    }

    // rebind moves the parts under the board, so hiding the item hides them there too.
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        bgNode.setVisible(visible);
        standNode.setVisible(visible);
        numBg.setVisible(visible);
        title.setVisible(visible);
    }

    void updateOrigin() {
        originX = standNode.getX();
        originY = standNode.getY();
    }

    @Override
    public void layout() {
        super.layout();
        // Runs only when posNode is not directly under this component, for example after rebind
        // moved it to the overlay. Reparenting changes standNode's reference point, so the origin
        // is read again.
        if (posNode.parent != this) {
            posNode.setParent(this);
            updateOrigin();
        }
    }

    public void clearDrag() {
        // Hands the proxy to its intro animation and drops this item's reference to it.
        if (dragController != null) {
            dragController.playBigMouthIntro();
            dragController = null;
        }
    }
}
