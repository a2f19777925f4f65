/*
 * A timed tapping mini-game that accumulates gold. Taps are ignored until 2.5 after onEnter; after
 * that, each tap adds a randomized amount based on the park's income speed and plays hit and drop
 * effects. Once tapping is allowed, onUpdate counts down a duration taken from the common meta's
 * value1, drains the time bar and calls collect when time runs out. collect closes the panel and,
 * if any gold was earned, opens LuckyRewardPopup with the total.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.GameStage;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Cost;
import com.ui.Label;
import com.ui.ParticleEffect;
import com.ui.ProgressBar;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class TapGoldPanel extends Callback {
    ProgressBar progressBar;
    Label goldLabel;
    ProgressBar timeBar;
    Player player;

    /**
     * elapsed and duration use the same units as the delta passed to onUpdate.
     */
    float elapsed;
    float duration;
    /**
     * collected stops the timer from calling collect again on later frames.
     */
    boolean collected;
    Component effectLayer;
    Cost goldValue = new Cost(0);
    Component light;

    /**
     * This one flag both lets taps through and starts the countdown.
     */
    private boolean collectReady = false;
    JsonMeta.CommonMeta meta;

    public TapGoldPanel() {
        load("main/点击获取金币界面");
        progressBar = find("bar");
        goldLabel = find("gold");
        timeBar = find("timebar");
        effectLayer = find("m_effectLayer");
        light = find("light");
        light.setVisible(false);
        player = ((GameStage) gameStage).player;
        elapsed = 0;
        meta = ((JsonMeta) metaStore).getCommon("");
        // The common meta's value1, value2 and value3 set the duration, the tap multiplier and the
        // bonus input respectively.
        duration = meta.value1;
        collected = false;
        goldLabel.setText("0");
        progressBar.setProgress(0);

        initView();
    }

    @Override
    protected void onEnter() {
        // After 0.5 the panel's state value is reset; after 2.5 taps are accepted and the timer
        // starts.
        addAction(Tween.delay(0.5f, () -> stateData.set("", 0f, 0)));

        addAction(Tween.delay(2.5f, () -> collectReady = true));
        ((GameStage) gameStage).tagHelper.guide.logStarAd(4, 2);
    }

    public void addGold() {
        int level = player.getLevel();
        // Each tap scales the park speed by a random factor of 0.9 to 1.1 times value2. For
        // example, a speed of 1000 with value2 of 2 yields 1800 to 2200 before addBonus applies
        // value3 and the player level.
        float factor = MathUtils.random(0.9f, 1.1f);
        Cost gold = player.parkManager.computeParkSpeed();
        gold = gold.multiply(factor * meta.value2).addBonus(meta.value3, level);
        goldValue = goldValue.add(gold);
        goldLabel.setText(goldValue.format());
    }

    /**
     * Each tap's effects play once and are removed when their last particles have faded (emission
     * time plus the longest particle life).
     */
    void playDropEffect(float x, float y) {
        // Clearing first restarts the bar's pulse on every tap: it pulses to full, waits 0.05 and
        // then falls to empty over 2.
        progressBar.clearActions();
        progressBar.addAction(
                Tween.sequence(
                        Tween.pulseTo(0.1f, 1.0f, EaseType.SineInOut),
                        Tween.wait(0.05f),
                        Tween.valueTo(2, 0.0f)));

        // The hit light appears 0.1 after the tap and is removed 1.1 later.
        addAction(Tween.delay(0.1f, () -> {
            ParticleEffect hitLight = new ParticleEffect("hit_light");
            hitLight.setLooping(false);
            hitLight.addAction(Tween.removeAfter(1.1f));
            hitLight.setScale(0.5f);
            effectLayer.addActor(hitLight);
        }));

        goldLabel.clearActions();
        goldLabel.addAction(Tween.sequence(
                Tween.scaleTo(0.1f, 0.95f, EaseType.CircIn),
                Tween.scaleTo(0.1f, 1.0f)
        ));

        ParticleEffect hitButton = new ParticleEffect("hit_button");
        hitButton.setLooping(false);
        hitButton.addAction(Tween.removeAfter(1.2f));
        // hit_button follows the light component, while drop_gold spawns at the touch point.
        hitButton.setTarget(light);
        addActor(hitButton);

        ParticleEffect dropGold = new ParticleEffect("drop_gold");
        dropGold.setLooping(false);
        dropGold.addAction(Tween.removeAfter(2.3f));
        dropGold.setPosition(x, y);
        addActor(dropGold);
    }

    @Override
    protected void bindEvents() {
        Component btn = find("btn");
        btn.addTouchListener(new TouchListener() {
            @Override
            public boolean onTouchDown(TouchInfo v) {
                // Returning false before the panel is ready leaves the touch unhandled, so no gold
                // or effects are produced.
                if (!collectReady)
                    return false;

                playDropEffect(v.x, v.y);
                addGold();

                btn.clearActions();
                btn.addAction(Tween.sequence(
                        Tween.scaleTo(0.1f, 0.95f, EaseType.CircIn),
                        Tween.scaleTo(0.1f, 1.0f)
                ));

                return true;
            }

            @Override
            public void onTouchUp(TouchInfo v) {

            }

            @Override
            public void onTouchDragged(TouchInfo v) {

            }

            @Override
            public void onTouchCancelled(TouchInfo v) {

            }
        }, true);
    }

    public void collect() {
        // collected is set before close so that the timer cannot trigger a second collect.
        collected = true;
        close();

        // No popup appears when no gold was earned.
        if (goldValue.isGreaterThan(0)) {
            ((GameStage) gameStage).tagHelper.guide.logStarAd(5, 2);
            gameStage.getUiManager().show(LuckyRewardPopup.class,
                    "gold", goldValue
            );
        }
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);

        if (collectReady) {
            elapsed += delta;
            // Once elapsed reaches duration, the time bar stops updating. Before that it shows the
            // remaining fraction: for example, a duration of 10 with 7.5 elapsed shows 0.25.
            if (elapsed >= duration) {
                if (!collected) {
                    collect();
                }
            }
            else {
                timeBar.setProgress(1.0f - elapsed / duration);
            }
        }
    }
}
