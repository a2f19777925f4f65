/*
 * Full-screen panel that slides a node in from the right and shows five fairy slots, keyed "102"
 * to "106", each filled from player.fairyMonsterManager.getFairyInfo. onEnter builds the slots,
 * refreshes them, and registers player events plus a repeating one-second refresh; onHide removes
 * every registration made for this panel. Each slot's state, stored by refreshSlot in its props,
 * decides what a tap does: open FairyUpgradeDialog, show a floating lock tip, or nothing. A press
 * that starts outside the node, or the back key, closes the panel.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Label;
import com.ui.LayoutUtils;
import com.ui.Sprite;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

import java.util.Iterator;

/**
 * 精灵界面
 */
public class FairyPanel extends Callback {
    /**
     * Maps a fairy key to its cached labels; refreshSlot expects the key to have been added here
     * by addFairySlot.
     */
    ObjectMap<String, FairySlot> slots = new ObjectMap<>();
    private final Component node;
    private final Player player;
    /**
     * Set on touchDown and read on touchUp, so the panel closes only when the press began outside
     * the node.
     */
    private boolean touchedOutside;

    public FairyPanel() {
        loadLayout("fairy/界面/精灵界面");
        setSize(stage.getWidth(), stage.getHeight());
        node = find("node");
        player = ((GameStage) stage).player;
    }

    @Override
    protected void onShow() {
        resetState();
        // The node starts just past the right edge and slides left by its own width, e.g. stage
        // 720 and node 500 end at x 220, flush with the right edge.
        node.setPosition(stage.getWidth(), 0);
        node.addAction(Tween.moveBy(0.35f, -node.getWidth(), 0, EaseType.SineOut));

        // Buttons are bound and onShown runs after 0.4 s, once the 0.35 s slide has finished.
        addAction(Tween.waitThen(0.4f, () -> {
            bindButtons();
            onShown();
        }));
    }

    @Override
    protected void onClose() {
        // Slides the node back out to the right; the 0.2 s wait on the panel matches the slide.
        node.addAction(Tween.moveBy(0.2f, node.getWidth(), 0, EaseType.SineIn));
        addAction(Tween.wait(0.2f));
    }

    @Override
    protected void onEnter() {
        ((MainScene) stage.getScreen()).collapseFairy();
        // Each key needs a matching "fairy_<key>" child in the node, since addFairySlot looks it
        // up by that name.
        addFairySlot("102");
        addFairySlot("103");
        addFairySlot("104");
        addFairySlot("105");
        addFairySlot("106");

        refreshAll();

        // All these events are registered against this panel, so the single unregisterAll in
        // onHide removes them together.
        player.registerEvent(this, Player.EventType.ShowLevelUp, this::refreshAll);
        player.registerEvent(this, Player.EventType.FairyUnlockChange, this::refreshAll);
        player.registerEvent(this, Player.EventType.VipChanged, this::refreshAll);
        player.registerEvent(this, Player.EventType.VideoReward, this::refreshAll);
        player.registerEvent(this, Player.EventType.FairyStateChanged, this::refreshAll);
        // repeat(-1) keeps the refresh running every second for as long as the panel's actions
        // run.
        addAction(Tween.waitThen(1, this::refreshAll).repeat(-1));
    }

    void refreshAll() {
        Iterator<ObjectMap.Entry<String, FairySlot>> itr = slots.iterator();
        while (itr.hasNext()) {
            ObjectMap.Entry<String, FairySlot> entry = itr.next();
            refreshSlot(entry.key);
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        player.unregisterAll(this);
    }

    @Override
    protected void onRemoved() {
        super.onRemoved();
        ((MainScene) stage.getScreen()).refreshFairy();
    }

    /**
     * Copies limit, level, progress and name into the cached labels, and writes the state both
     * into the root's props, which the touch handler reads, and into its controller, which
     * switches the slot's look.
     */
    public void refreshSlot(String key) {
        FairySlot slot = slots.get(key);
        FairyMonsterManager.FairyInfo fairy = player.fairyMonsterManager.getFairyInfo(key);

        slot.limitLabel.setText(fairy.unlockLimit + "");
        slot.levelLabel.setText(fairy.level + "");
        slot.root.props.put("state", fairy.state);
        slot.root.controller.setState("state", fairy.state);
        // Shown as "(progress/limit)", e.g. 3 of 10 unlock steps gives "(3/10)".
        slot.progressLabel.setText("(" + fairy.progress + "/" + fairy.unlockLimit + ")");
        slot.nameLabel.setText(fairy.name);
    }

    /**
     * Caches the slot's labels, registers it in slots, and attaches a touch listener that acts on
     * the state last written by refreshSlot.
     */
    void addFairySlot(final String key) {
        FairySlot slot = new FairySlot();
        final Component slotNode = node.find("fairy_" + key);
        final Label limitLabel = slotNode.find("lockTips", "limit");
        final Label progressLabel = slotNode.find("lockTips", "progress");
        final Label nameLabel = slotNode.find("name");
        final Label levelLabel = slotNode.find("level");

        slot.root = slotNode;
        slot.limitLabel = limitLabel;
        slot.progressLabel = progressLabel;
        slot.nameLabel = nameLabel;
        slot.levelLabel = levelLabel;

        slots.put(key, slot);

        slotNode.addTouchListener(new TouchListener() {
            @Override
            public boolean touchDown(TouchInfo v) {
                // Press feedback: the slot grows to 1.05 and returns to 1 on release or cancel.
                slotNode.setScale(1.05f);
                return true;
            }

            @Override
            public void touchUp(TouchInfo v) {
                slotNode.setScale(1f);

                String state = slotNode.props.get("state");
                // Only these four states open the upgrade dialog with the key and state; "lock"
                // shows the tip below, and any other state does nothing.
                if (state.equals("new") || state.equals("level_ok") || state.equals("level_no") || state.equals("level_max")) {
                    stage.getScreen().openDialog(FairyUpgradeDialog.class, key, state);
                }

                if (state.equals("lock")) {
                    Sprite tips = slotNode.find("lockTips");
                    // Builds a fresh icon from the lock tip's url and copies the current limit and
                    // progress text into it, so the floating tip matches the slot.
                    Component itemTips = stage.layoutLoader.createIcon(tips.getUrl());
                    ((Label) itemTips.find("limit")).setText(limitLabel.getText());
                    ((Label) itemTips.find("progress")).setText(progressLabel.getText());
                    itemTips.setScale(0.85f);
                    showWarning(itemTips);
                }
            }

            @Override
            public void touchCancelled(TouchInfo v) {
                slotNode.setScale(1f);
            }

            @Override
            public void touchDragged(TouchInfo v) {

            }
        }, true);
    }

    @Override
    protected float getDuration() {
        return 0.5f;
    }

    /**
     * Adds a background node to the main scene's fly layer, centers it on the stage, and after 0.3
     * s drifts it up 100 units while fading it out over 1.5 s; the 1.8 s wait covers both.
     */
    public void showWarning(Component item) {
        Component flyTips = ((MainScene) stage.getScreen()).flyLayer.createNode("fairy/界面/警告提示背景");
        flyTips.addChild(item);
        flyTips.setWidth(stage.getWidth());
        LayoutUtils.alignTo(flyTips, stage.getWidth() * 0.5f, stage.getHeight() * 0.5f);
        flyTips.addAction(Tween.sequence(Tween.delay(0.3f), Tween.moveBy(1.5f, 0, -100, EaseType.QuadInOut)));
        flyTips.addAction(Tween.sequence(Tween.delay(0.3f), Tween.fadeTo(1.5f, 0)));
        flyTips.addAction(Tween.wait(1.8f));
        item.setOrigin(0.5f, 0.5f, true);
        item.setPosition(stage.getWidth() * 0.5f, 14);
        // The background fits the scaled item plus 100, e.g. an item 200 wide at scale 0.85 gives
        // 270.
        flyTips.find("bg").setWidth(item.getWidth() * item.getScale() + 100);
    }

    @Override
    public boolean touchDown(TouchInfo v) {
        // Hit-tests the press against the slid-in node only, so a press anywhere on the dimmed
        // area counts as outside.
        touchedOutside = !node.hit(v.x, v.y);
        return true;
    }

    @Override
    public void touchUp(TouchInfo v) {
        if (touchedOutside) {
            close();
        }
    }

    @Override
    public boolean onBackKey() {
        // Returning true marks the back key as handled after closing.
        close();
        return true;
    }

    @Override
    protected void bindButtons() {
    }

    class FairySlot {
        Label limitLabel;
        Label progressLabel;
        Label nameLabel;
        Label levelLabel;
        Component root;
    }
}
