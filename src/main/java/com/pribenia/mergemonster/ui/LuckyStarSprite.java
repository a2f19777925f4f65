/*
 * Lucky star that waits near the bottom-right corner, flies across the screen bouncing off the
 * edges, heads back home, waits, then removes itself. state drives the sequence: 0 waiting at
 * start, 1 flying out, 2 returning, 3 waiting at home; onUpdate moves the sprite only in states 1
 * and 2 and switches state when bounce or distance limits are reached. Tapping the star at any
 * time rolls a result from player.luckyStarManager, opens one of three dialogs, and ends the
 * round.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.LuckyStar;
import com.ui.Component;
import com.ui.FilledImage;
import com.ui.ParticleEffect;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

/**
 * 幸运星精灵动画
 */
public class LuckyStarSprite extends Component implements TouchListener {
    FilledImage star;
    float homeX;
    float screenHeight;
    float margin;
    float screenWidth;
    float bottomOffset;
    int state = 0;
    /**
     * Counts edge hits; the fourth hit during state 1 sends the star home, and the count is never
     * reset because a round ends by removing the sprite.
     */
    int bounceCount = 0;
    float accumulator = 0;
    /**
     * Normalized after each change of course, so it holds only the direction.
     */
    Vector2 velocity = new Vector2();
    /**
     * Read in a field initializer, so stage must be a GameStage already when the sprite is
     * constructed.
     */
    Player player = ((GameStage) stage).player;
    ParticleEffect glowStar;
    ParticleEffect sunLight;

    @Override
    public void init() {
        super.init();
        star = new FilledImage();
        star.loadTexture("main/img/luckyStar");
        star.setOrigin(0.5f, 0.5f, true);
        star.setScale(0.25f);
        star.setZIndex(100);
        addChild(star);
        glowStar = new ParticleEffect("res/particles/whiteStar.plist");
        addChild(glowStar);
        glowStar.setScale(0.25f);
        sunLight = new ParticleEffect("res/particles/sun_light.plist");
        addChild(sunLight);
        state = 0;
        screenWidth = stage.getWidth();
        screenHeight = stage.getHeight();
        // Keeps the sprite's position at least 23 units from every screen edge.
        margin = 23;

        star.addTouchListener(this, true);

        startFloating();
    }

    public void startFloating() {
        // Home sits 25 units in from the right edge and 45 above the bottom, inside the 23-unit
        // margin.
        homeX = stage.getWidth() - 25;
        bottomOffset = 45;
        setPosition(homeX, bottomOffset);
        addAction(Tween.waitThen(5f, () -> {
            flyAcross();
        }));
        star.addAction(Tween.scaleTo(1f, 2.0f, 2.0f, EaseType.CircIn).repeat(-1));
        glowStar.setVisible(false);
        sunLight.setVisible(true);
        ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(1, 0);
    }

    public void flyAcross() {
        state = 1;
        // Aims at x 0 and a random height between 350 and the stage height minus 400; e.g. homeX
        // 695 and a target 500 above the start give (-695, 455), length about 831, so the star
        // grows 1.5 times over about 4.2 s.
        velocity.x = -homeX;
        velocity.y = MathUtils.random(350f, stage.getHeight() - 400f) - bottomOffset;
        float time = velocity.len();
        velocity.nor();
        star.reset();
        // The star sits at the sprite's own origin, so moving the sprite moves it.
        star.setPosition(0, 0);
        star.addAction(Tween.scaleTo(time / 200f, star.getScale() * 1.5f));
        glowStar.setVisible(true);
        sunLight.setVisible(false);
        ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(2, 0);
    }

    public void flyHome() {
        state = 2;
        float curX = getX();
        float curY = getY();
        // Aims straight at home; the shrink runs over length / 120 s and divides the scale by 1.5,
        // undoing the growth from flyAcross.
        velocity.x = homeX - curX;
        velocity.y = bottomOffset - curY;
        float time = velocity.len();
        velocity.nor();
        star.addAction(Tween.scaleTo(time / 120f, star.getScale() / 1.5f));
    }

    public void waitAtHome() {
        state = 3;
        // After 5 s at home the round ends by itself.
        addAction(Tween.waitThen(5, this::finishRound));
        star.addAction(Tween.scaleTo(1f, 2.0f, 2.0f, EaseType.CircIn).repeat(-1));
        sunLight.setVisible(true);
        glowStar.setVisible(false);
    }

    @Override
    public boolean touchDown(TouchInfo v) {
        // Only a press on the star is accepted, so touchUp fires only for taps that started on it.
        return star.hit(v.x, v.y);
    }

    @Override
    public void touchUp(TouchInfo v) {
        ((GameStage) stage).tagHelper.clickLuckyStar();
        // luckyPig opens TapGoldPanel, luckySolt opens LuckySlotDialog, and any other result opens
        // LuckyBoxDialog with 10; each path logs its own second code to the tracker.
        LuckyStar.ResultType resultType = player.luckyStarManager.rollResult();
        if (resultType == LuckyStar.ResultType.luckyPig) {
            ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(3, 2);
            stage.getScreen().openDialog(TapGoldPanel.class);
        } else if (resultType == LuckyStar.ResultType.luckySolt) {
            ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(3, 1);
            stage.getScreen().openDialog(LuckySlotDialog.class);
        } else {
            ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(3, 3);
            stage.getScreen().openDialog(LuckyBoxDialog.class, 10);
        }
        // A tap ends the round at once, whatever the current state.
        finishRound();
    }

    public void finishRound() {
        // Marks the star manager not ready before detaching the sprite.
        player.luckyStarManager.setReady(false);
        removeFromParent();
    }

    @Override
    public void onUpdate(float dt) {
        super.onUpdate(dt);
        float curX = getX();
        float curY = getY();
        if (state == 1 || state == 2) {
            // Moves 2 units per frame along the unit velocity without using dt, so the speed
            // follows the frame rate.
            int speed = 2;
            curX += velocity.x * speed;
            curY += velocity.y * speed;
            // Clamps to the margin and reflects the matching axis; hitting a corner in one frame
            // reflects both axes and adds two bounces.
            if (curX <= margin) {
                curX = margin;
                velocity.x = -velocity.x;
                bounceCount++;
            } else if (curX >= screenWidth - margin) {
                curX = screenWidth - margin;
                velocity.x = -velocity.x;
                bounceCount++;
            }
            if (curY <= margin) {
                curY = margin;
                velocity.y = -velocity.y;
                bounceCount++;
            } else if (curY >= screenHeight - margin) {
                curY = screenHeight - margin;
                velocity.y = -velocity.y;
                bounceCount++;
            }
            setPosition(curX, curY);
            // Spins the star one degree per frame while it moves.
            float rotation = star.getRotation() + 1f;
            star.setRotation(rotation);
            if (state == 1) {
                if (bounceCount > 3) {
                    flyHome();
                }
            } else if (state == 2) {
                Vector2 distance = new Vector2(homeX - curX, bottomOffset - curY);
                // len2 below 10 means within about 3.16 units; on a straight path with 2-unit
                // steps one step lands within 1 unit of home, so this check is always reached.
                if (distance.len2() < 10) {
                    setPosition(homeX, bottomOffset);
                    waitAtHome();
                }
            }
        }
    }

    @Override
    public void touchCancelled(TouchInfo v) {

    }

    @Override
    public void touchDragged(TouchInfo v) {

    }
}
