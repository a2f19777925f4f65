/*
 * Shows the player level-up dialog, with two reward slots and an experience bar marked with
 * upcoming feature levels. onShow fills each slot with either a capacity increase (parking spaces,
 * monster limit) or a currency reward, and records the choice in the three flags. When the close
 * button's ad callback runs, those flags pick the animations to play, followed by triggerUnlock on
 * the main scene. getDisplayLevels supplies the levels that set the bar's range and node
 * positions.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Cost;
import com.ui.FilledImage;
import com.ui.Label;
import com.ui.LayoutUtils;
import com.ui.ProgressBar;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;
import com.fui.tween.ValueTween;

public class PlayerLevelUpDialog extends Callback {
    /**
     * Set in onShow and read by the close button callback to pick the fly or slot animations.
     */
    private boolean coinRewardGiven;
    private boolean limitRewardGiven;
    private boolean parkRewardGiven;
    Player player;
    JsonMeta heroMeta;
    Label coinText, diamondText;
    FilledImage diamondIcon, coinIcon;
    ProgressBar expBar;
    Label levelText;

    public PlayerLevelUpDialog() {
        player = ((GameStage) stage).player;
        heroMeta = (JsonMeta) stage.jsonMeta;
        loadLayout("main/玩家升级界面");
        setSize(stage.getWidth(), stage.getHeight());
    }

    /**
     * Collects at most one level below the current one with open_func above zero (the nearest),
     * then the next levels from the current one upward with open_func, two of them or three if
     * none was found below. It stops early when a level's meta is null. For example, at level 10
     * with features at 7, 12 and 15, the result is [7, 12, 15].
     */
    public Array<Integer> getDisplayLevels() {
        Array<Integer> levels = new Array<>();
        int maxLevel = player.getLevel();

        int smallLevel = 0;
        for (int i = maxLevel - 1; i > 0; i--) {
            JsonMeta.PlayerLevelMeta meta = heroMeta.getPlayerLevel(i);
            if (meta != null && meta.open_func > 0) {
                levels.add(i);
                smallLevel = i;
                break;
            }
        }
        int showCount = 2;
        if (smallLevel <= 0)
            showCount = 3;
        // Starts at i = 0, so the current level itself counts when it opens a feature.
        for (int i = 0; showCount > 0; i++) {
            JsonMeta.PlayerLevelMeta meta = heroMeta.getPlayerLevel(maxLevel + i);
            if (meta == null)
                break;
            if (meta.open_func > 0) {
                showCount--;
                levels.add(maxLevel + i);
            }
        }
        return levels;
    }

    @Override
    protected void onShow() {
        Component res1 = findChild("res1");
        coinIcon = (FilledImage) res1.findChild("bg");
        coinText = res1.findChild("text");
        Component res2 = findChild("res2");
        diamondIcon = res2.findChild("bg");
        diamondText = (Label) res2.findChild("text");

        Component bar = findChild("bar");
        expBar = bar.findChild("expbar");
        levelText = (Label) findNested("top", "level");

        int curLevel = player.getLevel();
        levelText.setText(Integer.toString(curLevel));

        int parkLast = player.getParkSpaceLimit(curLevel - 1);
        int parkCount = player.getParkSpaceLimit(curLevel);
        // The parking bonus replaces the coin reward only when the limit grows at this level and
        // isParkLimitReachedFor(0, parkLast) is false.
        if (parkCount > parkLast && !player.isParkLimitReachedFor(0, parkLast)) {
            coinIcon.loadTexture("main/img/玩家升级/icon_par");
            coinText.setText("+" + (parkCount - parkLast));
            parkRewardGiven = true;
        } else {
            coinIcon.loadTexture("main/img/奖励/coins");
            Cost cost = player.getLevelGoldReward();
            coinText.setText("+" + cost.getAmount());
            coinRewardGiven = true;
        }
        Component numbg = res1.findChild("numbg");
        // Widens the number background to fit the text plus 10 but never shrinks it.
        numbg.setWidth(Math.max(numbg.getWidth(), coinText.getWidth() + 10));

        int limitCur = player.getMonsterLimit(curLevel);
        int limitLast = player.getMonsterLimit(curLevel - 1);
        // Same rule as the parking slot, applied to the monster limit and runway check.
        if (limitCur > limitLast && !player.isRunwayLimitReachedFor(0, limitLast)) {
            diamondIcon.loadTexture("main/img/玩家升级/icon_lim");
            diamondText.setText("+" + (limitCur - limitLast));
            limitRewardGiven = true;
        } else {
            // The diamond branch sets no flag, so closing plays no animation for this slot.
            diamondIcon.loadTexture("main/img/奖励/diamonds");
            int diamond = player.getLevelDiamondReward();
            diamondText.setText("+" + diamond);
        }
        numbg = res2.findChild("numbg");
        numbg.setWidth(Math.max(numbg.getWidth(), diamondText.getWidth() + 10));

        Array<Integer> levelList = getDisplayLevels();
        // The range is padded one level on each side and clamped so the current level lies inside
        // it; a low start snaps to 1. With [7, 12, 15] at level 10: maxV = 16, minV = 6.
        float maxV = levelList.get(levelList.size - 1) + 1;
        float minV = levelList.get(0) - 1;
        if (minV >= curLevel)
            minV = curLevel - 1;
        if (minV <= 3)
            minV = 1;

        for (int i = 0; i < levelList.size; i++) {
            Component icon = new Component();
            int lv = levelList.get(i);
            icon.loadLayout("main/玩家升级进度等级节点");
            icon.setPivot(0.5f, 1, true);
            // Nodes sit at their fraction of the range along the bar, so level 12 lands at 6/10 of
            // the bar's width.
            icon.setPosition(expBar.getWidth() * ((lv - minV) / (maxV - minV)), expBar.getY());

            bar.addChild(icon);
            ((Label) icon.findChild("lvtxt1")).setText("lv." + (levelList.get(i)));

            FilledImage img = icon.findChild("func_icon1");
            JsonMeta.PlayerLevelMeta meta = heroMeta.getPlayerLevel(levelList.get(i));
            img.loadTexture(heroMeta.getFuncOpen(meta.open_func).icon);

            icon.setVisible(true);
            if (lv <= curLevel) {
                // Levels already passed are hidden. Only a node equal to curLevel reaches the else
                // branch.
                if (lv <= curLevel - 1) {
                    icon.setVisible(false);
                } else {
                    // Because lv equals curLevel here, t is always 1.
                    float t = (lv - minV) * 1.f / (curLevel - minV);
                    icon.playTween(Tween.sequence(
                            Tween.waitFor(t),
                            Tween.callback(v -> {
                                icon.setVisible(false);
                            }),
                            Tween.scaleTo(0.2f, 1.2f, EaseType.CubicOut),
                            Tween.scaleTo(0.2f, 1, EaseType.CubicOut)
                    ));
                }
            }

        }
        float from = curLevel - minV;
        float total = maxV - minV;
        // The bar animates from the previous level's fraction to the current one; at level 10 with
        // minV 6 and maxV 16, that is 0.3 to 0.4.
        ValueTween tween = Tween.ofRange(1, (from - 1) / total, from / total);
        expBar.setTween(tween);

        GameStage app = (GameStage) stage;
        app.tagHelper.refreshPlayerLevelUp();
    }

    @Override
    protected void bindEvents() {
        Button closeBtn = findChild("close");
        // Every effect of closing runs inside the showPlayerLevelUpAd callback, so none of it
        // happens until the tag helper invokes it. The current screen is cast to MainScene.
        closeBtn.setClickListener(button -> {
            GameStage app = (GameStage) stage;
            app.tagHelper.showPlayerLevelUpAd(() -> {
                close();
                if (parkRewardGiven)
                    playParkingAnim();
                if (limitRewardGiven)
                    playRunwayAnim();
                if (coinRewardGiven) {
                    MainScene mainScene = (MainScene) stage.getCurrentScreen();
                    mainScene.flyFromNode(coinIcon);
                }
                MainScene mainScene = (MainScene) stage.getCurrentScreen();
                mainScene.triggerUnlock();
            });
        });
    }

    private void playParkingAnim() {
        // The copy is added to the icon's parent so it takes its layout, then moved to the parking
        // layer above other content.
        FilledImage img = new FilledImage(coinIcon.getUrl());
        LayoutUtils.copyLayout(coinIcon, img);
        Component dstNode = coinIcon.parentNode;
        dstNode.addChild(img);

        img.setPivot(0.5f, 0.5f);
        Component parkingLayer = stage.getCurrentScreen().findChild("parkingLayer");
        img.attachTo(parkingLayer);
        img.setZIndex(1000);
        Component parkingNode = stage.getCurrentScreen()
                .findNested("parkingLayer", "m_freePark");
        // These four tweens are started one after another: a 0.5 s move toward m_freePark (offset
        // -8, +10), a 0.5 s scale to half, a fade starting at 0.5 s, and a 0.7 s delay.
        img.playTween(
                Tween.moveTo(0.5f, parkingNode.getX() - 8,
                        parkingNode.getY() + 10)
        );
        img.playTween(Tween.scaleTo(0.5f, 0.5f));
        img.playTween(Tween.fadeTo(0.2f, 0).setDelay(0.5f));
        img.playTween(Tween.delay(0.7f));

        {
            Player p = player;
            // The new limit is applied at 0.65 s, after the fade has begun.
            p.actionManager.schedule(0.65f, () -> p.parkManager.applyParkSpaceLimit());
        }
    }

    private void playRunwayAnim() {
        FilledImage img = new FilledImage(diamondIcon.getUrl());
        LayoutUtils.copyLayout(diamondIcon, img);
        Component dstNode = diamondIcon.parentNode;
        dstNode.addChild(img);

        img.setPivot(0.5f, 0.5f);
        Component runWay = stage.getCurrentScreen()
                .findNested("run", "m_runway");
        img.setZIndex(1000);
        img.attachTo(runWay);
        Component runStartNode = stage.getCurrentScreen()
                .findNested("run", "startnode");
        // The target is the runway start node's position as computed by getPositionIn, offset by
        // -37, +35.
        Vector2 pos = runWay.getPositionIn(runStartNode);
        img.playTween(
                Tween.moveTo(0.5f, pos.x - 37, pos.y + 35)
        );
        img.playTween(Tween.scaleTo(0.5f, 0.5f));
        img.playTween(Tween.fadeTo(0.2f, 0).setDelay(0.5f));
        img.playTween(Tween.delay(0.7f));

        {
            Player p = player;
            // The runway reset runs at 0.65 s, matching the parking timing.
            p.actionManager.schedule(0.65f, () -> p.resetRunway());
        }
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
