/*
 * Shows the park speed buff: the remaining buff time, a pointer over five level positions, and an
 * add button. Changes to level and time reach the dialog through player events registered in
 * onOpen. A level change moves the pointer, plays a floating "+time" label and counts the time
 * label up over ten ticks of the dialog's own Scheduler, which onUpdate advances. While that
 * count-up runs, isTurning makes refreshTimeLabel do nothing, so time events can't overwrite the
 * animation. During the AddSpeed guide the add button raises the level directly; otherwise it goes
 * through tagHelper.clickSpeedBuff.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.Vector2;
import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.ParkManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.LayoutUtils;
import com.ui.Label;
import com.ui.Scheduler;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class SpeedUpDialog extends Callback {
    private final TagHelper tagHelper;
    private Component bar;
    Label addButtonText;
    Label timeLabel;
    Component pointer;

    Vector2 addTimeOrigin;

    /**
     * Holds the pointer's x position for each level from 0 to 4, filled in setupView.
     */
    float[] levelOffsets;

    GameStage game;

    Scheduler ticker;

    ParkManager parkManager;
    Player player;

    int speedLevel = 0;
    /**
     * The number of seconds shown on the add button, formatted with the "+m's''" pattern.
     */
    int baseValue = 150;

    boolean isTurning;

    /**
     * The time value the label last settled on; it is the starting point of the next count-up.
     */
    int displayedValue;
    int turnStep = 0;

    /**
     * Starting at -1 makes sure the first updatePointer call always moves the pointer.
     */
    private int lastLevel = -1;


    public SpeedUpDialog() {
        levelOffsets = new float[5];
        isTurning = false;
        ticker = new Scheduler();

        game = (GameStage) stage;
        tagHelper = game.tagHelper;

        parkManager = game.player.parkManager;
        player = game.player;

        // Starting from the current buff time means that opening the dialog doesn't count up from
        // zero.
        displayedValue = player.parkManager.getSpeedBuffTime();

        loadUi("main/界面/加速界面/加速界面");
        setSize(stage.getWidth(), stage.getHeight());
    }


    @Override
    public void setupView() {
        addButtonText = find("addbtn", "text");
        timeLabel = find("time");
        pointer = find("pointor");
        bar = find("bar");
        Component addTime = find("add_time");
        addTimeOrigin = new Vector2(addTime.getX(), addTime.getY());
        addTime.setAlpha(0);
        addTime.setAlign(65382);

        levelOffsets[0] = -110;
        levelOffsets[1] = -50;
        levelOffsets[2] = 0;
        levelOffsets[3] = 50;
        levelOffsets[4] = 110;

        addButtonText.setText(LayoutUtils.formatTime(baseValue, "+m's''"));
        pointer.setX(levelOffsets[0]);
        bar.controller.setState("c1", 0);

        // If the stored level is already above 0, this takes the level-change branch. The count-up
        // returns at once because displayedValue already equals the buff time, but the float-up
        // still plays.
        refreshSpeedLevel();
        refreshTimeLabel();

        Button addButton = find("addbtn");

        boolean enabled = game.valueConfig.speedBuff.isEnabled();
        addButton.setDisabled(!enabled);
        addButton.setSelected(enabled);
        refreshAddButtonState();

        boolean showGuide = false;
        if (player.guideManager.getCurrentTag() == GuideTagType.AddSpeed){
            find("addbtn").controller.setState("state", "guide");
            showGuide = true;
        }

        game.tagHelper.onSpeedBuffChecked(showGuide);

        game.tagHelper.videoPointTracker.logSpeedBuff(4);

    }

    private void refreshSpeedLevel() {
        int level = player.parkManager.getSpeedBuffLevel();
        if (speedLevel != level) {
            speedLevel = level;
            animateTimeTurning();
            playAddTimeAnimation();
        }
        // The level is capped at the last index of speedBuffs before updatePointer uses it to
        // index levelOffsets.
        if (speedLevel >= player.metaData.speedBuffs.size - 1) {
            speedLevel = player.metaData.speedBuffs.size - 1;
        }
        updatePointer();
    }

    public void playAddTimeAnimation() {
        final Component addTime = find("add_time");
        addTime.setAlpha(255);
        addTime.setAlign(65382);
        addTime.setPosition(addTimeOrigin);
        addTime.addAction(Tween.fadeTo(0.5f, 0f));
        addTime.addAction(Tween.moveTo(0.5f, addTimeOrigin.x, addTimeOrigin.y - 50));
    }

    @Override
    public void onOpen() {
        player.registerEvent(this, Player.EventType.SpeedBuffLevel, () -> refreshSpeedLevel());
        player.registerEvent(this, Player.EventType.SpeedBuffTime, this::refreshTimeLabel);
        UiManager.dialogMap.put("SpeedUpDialog", this);
    }

    @Override
    public void unbindEvents() {
        player.unregisterAll(this);
        UiManager.dialogMap.remove("SpeedUpDialog");
    }

    public void updatePointer() {
        // Skips a repeated tween when refreshSpeedLevel runs without a level change.
        if (lastLevel == speedLevel) {
            return;
        }
        lastLevel = speedLevel;

        bar.controller.setState("c1", speedLevel);

        float targetX = levelOffsets[speedLevel];

        // The wobble starts only after the pointer has reached its new position.
        pointer.addAction(Tween.sequence(
                Tween.moveXTo(0.5f, targetX, EaseType.QuadInOut),
                Tween.callback((action) -> {
                    playPointerShake();
                })
        ));
    }

    public void playPointerShake() {
        Component pointerImg = pointer.find("pointor");
        pointerImg.clearActions();
        pointerImg.setX(0);
        // At level 0 the pointer image is left still, with no wobble.
        if (speedLevel > 0) {
            pointerImg.setRotation(pointerImg.getRotation() - 1);
        } else {
            return;
        }
        // Each half-swing lasts 0.2 / multiplier seconds; for example, a multiplier of 2 gives 0.1
        // s per swing.
        int n = player.parkManager.getSpeedMultiplier();
        float base = 0.2f;

        // Endless wobble, faster for higher speed multipliers
        pointerImg.addAction(Tween.sequence(
                Tween.rotateTo(base / n, 2f, EaseType.QuadInOut),
                Tween.rotateTo(base / n, -2f, EaseType.QuadInOut)
        ).repeat(-1));
    }

    /**
     * The label only ever counts up; a lower or equal target is left to refreshTimeLabel. Over ten
     * ticks 0.03 s apart, step k shows displayedValue + (target - displayedValue) * k / 10. For
     * example, going from 60 to 210 shows 75, 90 and so on up to 210.
     */
    public void animateTimeTurning() {
        int targetTime = parkManager.getSpeedBuffTime();
        if (displayedValue >= targetTime) {
            return;
        }

        isTurning = true;
        turnStep = 1;

        ticker.schedule(0.03f, () -> {
            float ratio = turnStep * 1.0f / 10;
            float currentValue = displayedValue + (targetTime - displayedValue) * ratio;
            timeLabel.setText(LayoutUtils.formatTime((int) currentValue, "m's''"));
            turnStep++;
            // After the tenth tick the count-up ends, and displayedValue takes the target so that
            // later calls start from it.
            if (turnStep > 10) {
                isTurning = false;
                displayedValue = targetTime;
            }
        }, "time_turning", 10);
    }

    public void refreshTimeLabel() {
        // Time events that arrive during a count-up are dropped; the final tick already shows the
        // target captured when the count-up began.
        if (!isTurning) {
            int totalTime = parkManager.getSpeedBuffTime();
            timeLabel.setText(LayoutUtils.formatTime(totalTime, "m's''"));
            displayedValue = totalTime;
        }
    }

    @Override
    protected void bindButtons() {
        Button closeBtn = find("close");
        closeBtn.addClickListener(button -> close());

        Button addButton = find("addbtn");
        addButton.addClickListener(button -> {
            // While the AddSpeed guide is active, the tap adds one level directly and reports the
            // speed-up to the task manager, without going through tagHelper.
            if (player.guideManager.getCurrentTag() == GuideTagType.AddSpeed){
                player.parkManager.addSpeedBuffLevel(1);
                player.taskManager.onSpeedUp();
            } else {
                tagHelper.clickSpeedBuff();
            }
        });
    }

    @Override
    public void onUpdate(float dt) {
        super.onUpdate(dt);
        // The count-up scheduled by animateTimeTurning advances only through this call.
        ticker.update(dt);
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
