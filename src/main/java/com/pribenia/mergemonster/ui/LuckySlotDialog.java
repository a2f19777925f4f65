/*
 * Runs a one-shot weighted lucky draw and shows it as a slot reel. The constructor sorts the
 * config ids and sums their weights, and onShow builds one reel item per id in that same order, so
 * a config's index is also its reel item's index. Pressing start leads to startSpin, then spin,
 * which rolls the result and plays a short wind-up before LuckySlotNode.spinTo runs the real spin.
 * The finish callback, claimReward, opens the reward popup with the rolled config's num and closes
 * the dialog.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Group;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.Tween;

public class LuckySlotDialog extends Callback {

    JsonMeta jsonMeta = (JsonMeta)app.jsonMeta;
    Player player = ((GameStage) app).player;
    LuckySlotNode slotNode;
    Component maskImage;
    Component lightImage;
    Component startButton;
    Component questionImage;
    Group slotContainer;
    Array<Integer> slotConfigIds;
    int totalWeight;
    int resultIndex;
    JsonMeta.LuckySoltMeta resultMeta;

    public LuckySlotDialog() {
        // Sorting keeps the item order stable, so rollResult's index and the reel items built in
        // onShow refer to the same config.
        slotConfigIds = new Array<>(jsonMeta.idsOf("LuckySoltConfig"));
        slotConfigIds.sort();
        for(int i=0; i < slotConfigIds.size; ++i) {
            JsonMeta.LuckySoltMeta config = jsonMeta.getLuckySlot(slotConfigIds.get(i));
            // totalWeight is the upper bound for the roll. With weights 3, 5 and 2 it is 10.
            totalWeight += config.weight;
        }
        load("main/幸运槽界面");
        setSize(app.getWidth(), app.getHeight());
    }

    @Override
    protected void onConfig(JsonValue config) {

    }

    @Override
    public void bindListeners() {
        ((Button) find("close")).setClickListener((button)-> {
            close();
        });
        // onTouchDown returns true so that up and cancel events reach this listener. The spin
        // starts on either one.
        TouchListener touchListener = new TouchListener() {
            @Override
            public boolean onTouchDown(TouchInfo t) {
                return true;
            }

            @Override
            public void onTouchUp(TouchInfo t) {
                LuckySlotDialog.this.startSpin();
            }

            @Override
            public void onTouchDragged(TouchInfo t) {

            }

            @Override
            public void onTouchCancel(TouchInfo t) {
                LuckySlotDialog.this.startSpin();
            }
        };
        startButton.addListener(touchListener);
    }

    public void startSpin() {
        // The button is disabled at once, so further touches during the 0.2 s slide cannot start a
        // second spin.
        startButton.setTouchable(false);
        // The spin begins only after the button's 130-unit move finishes, through the callback at
        // the end of the sequence.
        startButton.runTween(Tween.sequence(
                Tween.move(0.2f, 0, 130),
                Tween.callback(tween -> {
                    spin();
                })));
        lightImage.runTween(Tween.sequence(Tween.fadeIn(0.5f),Tween.fadeOut(0.5f)).setRepeat(-1));
        // Hides the four guide images arraw1 to arraw4 in the slot container.
        for(int i=1; i <=4; i++) {
            Component arrowImage = slotContainer.find("arraw" + i);
            arrowImage.setVisible(false);
        }
        // The close button is hidden, so the dialog cannot be closed while the reel is running.
        // claimReward is what closes it.
        find("close").setVisible(false);
    }

    public void claimReward() {
        lightImage.updateLayout();
        ((GameStage) app).tagHelper.videoPointTracker.logStarAd(5, 1);
        // resultMeta was set by rollResult, so the popup shows the rolled config's num.
        app.getPopupScene().openPopup(LuckyRewardPopup.class, "diamond", resultMeta.num);
        close();
    }

    public void rollResult() {
        // Picks the first config whose running weight exceeds rand. With weights 3, 5 and 2 the
        // total is 10 and rand is 0 to 9; rand 3 picks the second config, since 3 <= 3 and 8 > 3.
        int rand = MathUtils.random(totalWeight - 1);
        int runningWeight = 0;
        resultIndex = slotConfigIds.size - 1;
        for(int i=0; i < slotConfigIds.size; ++i) {
            JsonMeta.LuckySoltMeta config = jsonMeta.getLuckySlot(slotConfigIds.get(i));
            runningWeight += config.weight;
            if(runningWeight > rand) {
                resultIndex = i;
                resultMeta = config;
                break;
            }
        }
    }

    /**
     * Rolls the result first, so resultIndex is ready when spinTo runs after the 0.75 s delay.
     */
    public void spin() {
        rollResult();
        maskImage.setVisible(false);
        questionImage.setVisible(false);
        // A temporary item is shown during the wind-up and removed when the real spin starts.
        Component keyNode = new Component();
        keyNode.setSize(100f, 100f);
        keyNode.setPosition(-50, -50);
        keyNode.load("main/老虎机转动节点");
        slotNode.content.addChild(keyNode);
        // The four moves cover 10 + 20 + 30 + 40 = 100 units in 0.15 + 0.2 + 0.2 + 0.2 = 0.75 s,
        // which matches the delay below.
        keyNode.runTween(Tween.sequence(
                Tween.move(0.15f, 0, 10),
                Tween.move(0.2f, 0, 20),
                Tween.move(0.2f, 0, 30),
                Tween.move(0.2f, 0, 40)));
        for(Component item : slotNode.slotItems) {
            // Each item is shifted back 100 units, one cell, so the 100-unit wind-up moves it back
            // to its own cell.
            item.translate(0, -100);
            item.runTween(Tween.sequence(
                    Tween.move(0.15f, 0, 10),
                    Tween.move(0.2f, 0, 20),
                    Tween.move(0.2f, 0, 30),
                    Tween.move(0.2f, 0, 40)));
        }
        runTween(Tween.delayThen(0.75f, () -> {
            keyNode.remove();
            // With minimum and maximum both at 5, the reel always makes exactly five full loops.
            // It has a 0.6 chance of ending with a back-out ease.
            slotNode.setSpinParams(5, 5, 0.6f);
            slotNode.spinTo(0.4f, 2f, 3.5f, resultIndex, () -> { claimReward(); });
        }));
    }

    @Override
    public void onShow() {
        maskImage = find("slot_node", "mask_icon");
        lightImage = find("slot_node", "light2");
        startButton = find("slot_node", "start_btn");
        slotContainer = find("slot_node");
        questionImage = find("slot_node", "wenhao");
        Component bounder = find("slot_node", "bounder");
        slotNode = new LuckySlotNode();
        slotNode.setup(100, 100, 100, 100, LuckySlotNode.AlignType.kVertical);
        for(int i=0; i < slotConfigIds.size; ++i) {
            JsonMeta.LuckySoltMeta config = jsonMeta.getLuckySlot(slotConfigIds.get(i));
            Component newItem = new Component();
            newItem.setSize(100f, 100f);
            newItem.load("main/老虎机转动节点");
            Component icon = newItem.find("num");
            icon.setIcon(config.icon);
            slotNode.addItem(newItem);
        }
        // Centres the 100-unit reel over the mask. A mask 80 wide at x 200 puts the reel at 200 -
        // 10 = 190.
        slotNode.setX(maskImage.getX() - (100 - maskImage.getWidth()) / 2);
        slotNode.setY(maskImage.getY() - (100 - maskImage.getHeight()) / 2);
        slotContainer.getContent().addChild(slotNode);

        // These three are raised above the reel, which is added later, so they cover the reel
        // until spin hides the mask and the question image.
        maskImage.setZIndex(1);
        bounder.setZIndex(1);
        questionImage.setZIndex(1);

        ((GameStage) app).tagHelper.videoPointTracker.logStarAd(4, 1);
    }
}
