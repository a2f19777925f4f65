/*
 * Runs a weighted prize wheel whose slices come from the LuckyWheelConfig ids in ascending order.
 * The constructor sums the slice weights, and initView builds one Reward per slice and draws it on
 * the wheel. A spin starts either from the go button during the LuckyWheel guide, with slice 4
 * fixed, or from a LuckyWheelVideo reward, with a random slice. rollReward must run before spin,
 * because it sets winIndex and winReward, which spin and the closing onRewardGranted read. The
 * spinning flag blocks the go button from the start of a spin until onRewardGranted grants the
 * prize and clears it.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Cost;
import com.ui.FilledImage;
import com.ui.Label;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class LuckyWheelDialog extends Callback {
    Component wheelImage;
    Component lightImage;
    /**
     * Slice i holds the reward for the i-th id in sorted configIds; initView fills it and
     * rollReward reads it.
     */
    Array<Reward> rewards = new Array<>(Reward.class);
    /**
     * spin divides 360 by this to get the 45-degree slice step.
     */
    int sliceCount = 8;

    Reward winReward;
    int winIndex;
    boolean spinning = false;
    GameStage gameContext;
    Player player;
    JsonMeta meta;
    int totalWeight;
    Array<Integer> configIds;

    public LuckyWheelDialog() {
        gameContext = (GameStage) stage;
        meta = (JsonMeta) stage.jsonMeta;
        configIds = meta.idsOf("LuckyWheelConfig");

        player = gameContext.player;
        totalWeight = 0;

        // A new Array is sorted so the order kept in meta is left alone; this sorted order sets
        // both the slice positions in initView and the cumulative ranges in rollReward.
        configIds = new Array<>(meta.idsOf("LuckyWheelConfig"));
        configIds.sort();
        for (int i = 0; i < configIds.size; i++) {
            JsonMeta.LuckyWheelMeta wheelMeta = meta.getLuckyWheel(configIds.get(i));
            // totalWeight is the upper end of the draw in rollReward; weights 10, 20 and 30 give
            // 60.
            totalWeight += wheelMeta.weight;
        }

        loadLayout("main/幸运转轮");

        centerIn(stage.getWidth(), stage.getHeight());
    }

    @Override
    public void initView() {
        wheelImage = find("wheel");
        lightImage = find("light2");
        // setSize makes indices 0 to size-1 valid for rewards.set below.
        rewards.setSize(configIds.size);
        for (int i = 0; i < configIds.size; i++) {
            JsonMeta.LuckyWheelMeta wheelMeta = meta.getLuckyWheel(configIds.get(i));
            FilledImage itemImage = wheelImage.find("item" + (i + 1));
            Label numLabel = wheelImage.find("num" + (i + 1));
            Reward reward = new Reward();
            // itemId 0 gives a monster, 101 gold and 102 diamonds; each branch fills only the
            // Reward field that onRewardGranted reads for that type.
            if (wheelMeta.itemId == 0) {
                // Two levels below the highest unlocked monster, at least 1: a highest id of 5
                // gives 3, and 2 gives 0, raised to 1.
                int monsterLevel = player.monsterManager.getHighestUnlocked().getId() - 2;
                if (monsterLevel < 1) {
                    monsterLevel = 1;
                }
                MonsterEntity monster = player.monsterManager.getMonster(monsterLevel);
                reward.level = monsterLevel;
                reward.type = PropType.Monster;
                itemImage.setUrl(monster.getImage());
                numLabel.setText("1");
            } else if (wheelMeta.itemId == 101) {
                itemImage.loadTexture(wheelMeta.icon);
                // Gold is the park speed times the configured count, fixed at the moment the
                // dialog opens.
                reward.rewardItem = player.parkManager.computeParkSpeed().multiply(wheelMeta.count);
                reward.type = PropType.Gold;
                numLabel.setText(reward.rewardItem.getDisplayText());
                itemImage.setUrl(wheelMeta.icon);
            } else if (wheelMeta.itemId == 102) {
                reward.count = wheelMeta.count;
                reward.type = PropType.Diamond;
                numLabel.setText("" + wheelMeta.count);
                itemImage.setUrl(wheelMeta.icon);
            }

            // Centers each icon in its 45-degree slice: slice 0 sits at -22.5 degrees, slice 1 at
            // -67.5.
            itemImage.setRotation(-45 * (i + 0.5f));
            itemImage.setScale(wheelMeta.scale);
            rewards.set(i, reward);
        }

        refreshButtons();
        boolean isLuckyWheelTag = player.guideManager.getCurrentTag() == GuideTagType.LuckyWheel;
        if (isLuckyWheelTag) {
            find("gobtn").controller.setPage("c1", "guide");
        }
        gameContext.tagHelper.onShareVideoChecked(isLuckyWheelTag);
    }

    public void refreshButtons() {
        gameContext.valueConfig.luckyWheel.checkLoadAB(gameContext.platform);
        // The limit is read only after checkLoadAB has run.
        int dailyLimit = gameContext.valueConfig.luckyWheel.maximum_daily_limit;
        Button goButton = find("gobtn");
        goButton.setDisabled(player.getLuckyWheelCount() >= dailyLimit);
        goButton.setEnabled(player.getLuckyWheelCount() < dailyLimit);
        Label timeLabel = find("time");
        // Shows remaining spins over the limit: a limit of 5 with 2 used gives 3/5.
        timeLabel.setText((dailyLimit - player.getLuckyWheelCount()) + "/" + dailyLimit);
    }

    @Override
    public void registerListeners() {
        super.registerListeners();

        player.registerRewardListener(this, new Player.RewardListener() {
            @Override
            public void onReward(int pointType) {
                if (pointType == TagHelper.VideoPointType.LuckyWheelVideo.ordinal()) {
                    // The draw comes first because spin reads winIndex; the daily count rises only
                    // on this path, not on the guide spin.
                    rollReward(-1);
                    spin();
                    player.setLuckyWheelCount(player.getLuckyWheelCount() + 1);
                }
            }
        });

        // A new day refreshes the go button and the counter.
        player.gameEventDispatcher.addListener(GameEvent.new_day_coming, this, args -> refreshButtons());
        // Stays in UiManager.dialogs under this name until onDismiss removes it.
        UiManager.dialogs.put("LuckyWheelDialog", this);
    }

    @Override
    protected void onDismiss() {
        super.onDismiss();
        player.unregisterAll(this);
        player.gameEventDispatcher.removeListener(this);
        UiManager.dialogs.remove("LuckyWheelDialog");
    }

    @Override
    protected void bindButtons() {
        Button goButton = find("gobtn");
        goButton.addClickListener(button -> {
            // Clicks during a spin are ignored.
            if (spinning) {
                return;
            }
            if (player.guideManager.getCurrentTag() == GuideTagType.LuckyWheel) {
                // The guide always lands on slice 4, the fifth sorted id.
                rollReward(4);
                spin();
            } else {
                ((GameStage) stage).tagHelper.clickLuckyWheel();
            }
        });

        Button closeButton = find("close");
        closeButton.addClickListener(button -> close());
    }

    public void rollReward(int fixedIndex) {
        // MathUtils.random with two ints includes both ends, so the draw runs from 1 to
        // totalWeight.
        int luckyNumber = MathUtils.random(1, totalWeight);
        winIndex = configIds.size - 1;
        int count = 0;
        // Walks the cumulative weights: with weights 10, 20 and 30, a draw of 25 passes 10 and
        // stops at 30, giving index 1. winIndex starts at the last slice for any draw the loop
        // does not catch.
        for (int i = 0; i < configIds.size; i++) {
            count += meta.getLuckyWheel(configIds.get(i)).weight;
            if (luckyNumber <= count) {
                winIndex = i;
                break;
            }
        }
        // A fixed index replaces the drawn one; the random number is still drawn.
        if (fixedIndex != -1) {
            winIndex = fixedIndex;
        }

        winReward = rewards.get(winIndex);
    }

    public void onRewardGranted() {
        if (winReward.type == PropType.Gold) {
            Cost reward = winReward.rewardItem;
            // The local reward is captured so the callback adds the same gold amount the popup
            // shows.
            GoldRewardPopup goldDialog = stage.getUiManager().open(GoldRewardPopup.class, winReward.rewardItem);
            goldDialog.setCallback(r -> player.addGoldChecked(reward));
        } else if (winReward.type == PropType.Monster) {
            // A monster reward is added right away, before its dialog opens; gold and diamonds are
            // added in their dialog callbacks.
            player.parkManager.addLuckyBox(winReward.level, 3);
            stage.getUiManager().open(MonsterRewardDialog.class, winReward.level);
        } else {
            DiamondRewardDialog diamondDialog = stage.getUiManager().open(DiamondRewardDialog.class, winReward.count);
            diamondDialog.setCallback(r -> {
                player.addDiamond(winReward.count);
                player.taskManager.onLuckyWheelDiamond();
            });
        }

        // Ends the spin: the counter refreshes, the light stops blinking at full opacity, spinning
        // clears so the go button works again, and close comes back.
        refreshButtons();
        lightImage.stopAnimation();
        lightImage.setOpacity(1);
        lightImage.setVisible(true);
        spinning = false;
        find("close").setVisible(true);
    }

    public void spin() {
        // Current angle reduced to (-360, 360) with sign kept: 750 gives 30, -30 gives -30. The
        // stacked turn terms below cancel to 1440, so dst = 45*winIndex + 1440 - currentAngle +
        // 22.5. For slice 2 at angle 30 that is 1522.5.
        float currentAngle = wheelImage.getRotation() - (int) (wheelImage.getRotation() / 360) * 360f;
        // Target rotation that brings the winning slice to the pointer, relative to the current angle
        float dstRotation = (360f / sliceCount) * winIndex + 4 * 360 + 2 * 360 + 2 * 360 - currentAngle + 22.5f - 2 * 360 - 2 * 360;
        // About 6 seconds in total: two turns accelerating, a turn by dstRotation, then two more
        // turns. The end angle is 45*winIndex + 22.5 modulo 360 whatever the angle at the start.
        wheelImage.addAction(Tween.sequence(
                Tween.rotateBy(2f, 2 * 360, EaseType.CubicIn),
                Tween.rotateBy(2f, dstRotation, null),
                Tween.rotateBy(2f, 2 * 360, EaseType.CubicOut),
                Tween.call(tweenFinish -> onRewardGranted())
        ));

        // The light blinks endlessly until onRewardGranted stops it.
        lightImage.addAction(Tween.sequence(
                Tween.fadeOut(0.5f),
                Tween.fadeIn(0.5f)
        ).repeat(-1));

        spinning = true;
        // Close stays hidden for the whole spin; onRewardGranted shows it again.
        find("close").setVisible(false);
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    enum PropType {
        Gold,
        Diamond,
        Monster
    }

    /**
     * type picks which field is meaningful: rewardItem for gold, count for diamonds, level for
     * monsters.
     */
    static class Reward {
        PropType type;
        int count;
        int level;
        Cost rewardItem;
    }
}
