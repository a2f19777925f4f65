package com.pribenia.mergemonster;

import static org.junit.Assert.*;

import com.pribenia.mergemonster.ui.*;
import com.pribenia.mergemonster.data.*;
import com.ui.Component;
import com.ui.Cost;
import com.ui.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rewards, lucky features and video offers, played from the Android start. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {
    GameHost game;

    @Before
    public void setUp() throws Exception {
        System.setProperty("skipGuide", "true");
        game = GameHost.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("skipGuide");
        unnamed.SdkInitializer.getAds().setVideoLoadFails(false);
    }

    @SuppressWarnings("unchecked")
    <T> T dialog(Class<T> cls) {
        return (T) game.scene().dialogs.get(cls);
    }

    void tap(Node parent, String... path) {
        Component c = parent.findChild(path);
        assertNotNull(String.join("/", path), c);
        game.tap(c);
        game.advance(0.2f);
    }

    /** Checks the gold gained since before, as the game shows it. */
    void assertGained(Cost expected, Cost before) {
        assertEquals(expected.format(), game.player().getGold().minus(before).format());
    }

    /** J23 collect (declining the video in the J35 confirm), the cooldown, then J24 ×5 by video. */
    @Test
    public void onlineRewardCollectedAfterItsCooldownThenFiveTimesByVideo() {
        OnlineReward online = game.player().onlineRewardManager;
        tap(game.scene(), "shalou", "button");
        OnlineRewardDialog d = dialog(OnlineRewardDialog.class);
        Cost reward = online.getRewardItem(), before = game.player().getGold();
        tap(d, "collect");
        assertGained(Cost.ZERO, before);
        assertNull(dialog(OnlineRewardDialog.class));

        tap(game.scene(), "shalou", "button");
        game.advance(online.getLeftTime() + 1);
        tap(dialog(OnlineRewardDialog.class), "collect");
        tap(dialog(AdCloseConfirmDialog.class), "cancel");
        assertGained(reward, before);
        assertNull(dialog(OnlineRewardDialog.class));
        assertEquals(online.getCoolingTime(), online.getLeftTime());

        tap(game.scene(), "shalou", "button");
        game.advance(online.getLeftTime() + 1);
        before = game.player().getGold();
        tap(dialog(OnlineRewardDialog.class), "double");
        assertGained(reward.multiply(5), before);
        assertNull(dialog(OnlineRewardDialog.class));
        assertNotNull(dialog(GoldRewardPopup.class));
        assertEquals(online.getMaxTimes() - 2, online.getRemainTimes());
    }
}
