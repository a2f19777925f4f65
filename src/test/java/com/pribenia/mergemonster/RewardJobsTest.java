/*
 * Drives the game through Robolectric to check reward flows end to end: online and daily gold, the
 * lucky wheel, speed-up, lucky-star offers, cards after level-up and unlock, free park slots and
 * runways, upgrade offers, monster eggs and special gift boxes. Each test starts a fresh GameHost,
 * taps scene nodes by name path with small time steps, and reads results from the player's
 * managers and the open-dialog map. Helpers find board items by park slot index, counting names
 * from 1 while slots count from 0. Several tests change shared config or meta tables first so a
 * random draw or chance gives one known result.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.Gdx;
import com.pribenia.mergemonster.ui.*;
import com.pribenia.mergemonster.data.*;
import com.ui.Component;
import com.ui.Cost;
import com.ui.FilledImage;
import com.ui.Label;
import com.ui.Node;
import com.ui.ParticleEffect;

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
        // Set before GameHost.start so the start sees it, and cleared in tearDown so it does not
        // carry over into later tests in the same JVM.
        System.setProperty("skipGuide", "true");
        game = GameHost.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("skipGuide");
        // The ads object comes from a static getter and one test makes video loads fail, so the
        // flag is reset here; a failed assertion part-way through that test would otherwise leave
        // it on.
        unnamed.SdkInitializer.getAds().setVideoLoadFails(false);
    }

    @SuppressWarnings("unchecked")
    <T> T dialog(Class<T> cls) {
        // The scene keeps open dialogs keyed by class, and the tests take a null here to mean the
        // dialog is closed.
        return (T) game.scene().dialogs.get(cls);
    }

    void tap(Node parent, String... path) {
        // The path is joined into the failure message, so a missing node shows where lookup
        // stopped; a hidden node is still found, and tapping it is then expected to do nothing.
        Component c = parent.findChild(path);
        assertNotNull(String.join("/", path), c);
        game.tap(c);
        // 0.2 s lets the tap's open or close animation settle before the next lookup.
        game.advance(0.2f);
    }

    /** Checks the gold gained since before, as the game shows it. */
    void assertGained(Cost expected, Cost before) {
        // The formatted texts are compared, so the check is only as exact as the display.
        assertEquals(expected.format(), game.player().getGold().minus(before).format());
    }

    /** Boxes of the quality on the board plus the boxes queued for it. */
    int boxes(int quality) {
        // The queued count is added whatever the quality argument is, so callers compare
        // differences between two counts, or expect zero when nothing is queued.
        int n = game.player().parkManager.getLuckyBoxCount();
        for (ParkManager.ParkSlotInfo slot : game.player().parkManager.getSlots())
            if (slot.boxType == quality) n++;
        return n;
    }

    /** Online reward collect (declining the video in the confirm), the cooldown, then ×5 by video. */
    @Test
    public void onlineRewardCollectedAfterItsCooldownThenFiveTimesByVideo() {
        OnlineReward online = game.player().onlineRewardManager;
        tap(game.scene(), "shalou", "button");
        OnlineRewardDialog d = dialog(OnlineRewardDialog.class);
        Cost reward = online.getRewardItem(), before = game.player().getGold();
        tap(d, "close"); // during the countdown there is nothing to collect
        assertGained(Cost.ZERO, before);
        assertNull(dialog(OnlineRewardDialog.class));

        tap(game.scene(), "shalou", "button");
        // One second beyond the left time so the countdown has surely run out before collecting.
        game.advance(online.getLeftTime() + 1);
        tap(dialog(OnlineRewardDialog.class), "collect");
        tap(dialog(AdCloseConfirmDialog.class), "cancel");
        assertGained(reward, before);
        assertNull(dialog(OnlineRewardDialog.class));
        // Collecting restarts the timer at the full cooling time.
        assertEquals(online.getCoolingTime(), online.getLeftTime());

        tap(game.scene(), "shalou", "button");
        game.advance(online.getLeftTime() + 1);
        before = game.player().getGold();
        tap(dialog(OnlineRewardDialog.class), "double");
        assertGained(reward.multiply(5), before);
        assertNull(dialog(OnlineRewardDialog.class));
        assertNotNull(dialog(GoldRewardPopup.class));
        // Two collects have used two of the day's times: the one with the video declined and the
        // one by video.
        assertEquals(online.getMaxTimes() - 2, online.getRemainTimes());
    }

    /**
     * Daily gold by video, with a failed load first (no reward, the panel stays, a retry is not locked
     * out) and the confirm's accept: closing offers the video again and "getit" starts it.
     */
    @Test
    public void dailyGoldRewardByVideoAfterAFailedLoadAndFromTheCloseConfirm() {
        DailyReward daily = game.player().dailyRewardManager;
        Cost reward = daily.getReward(), before = game.player().getGold();
        tap(game.scene(), "goldnode");
        DailyRewardPanel panel = dialog(DailyRewardPanel.class);
        unnamed.SdkInitializer.getAds().setVideoLoadFails(true);
        tap(panel, "double");
        // After a failed load the same panel instance stays open and no popup appears.
        assertSame(panel, dialog(DailyRewardPanel.class));
        assertNull(dialog(GoldRewardPopup.class));

        unnamed.SdkInitializer.getAds().setVideoLoadFails(false);
        tap(panel, "double");
        assertNull(dialog(DailyRewardPanel.class));
        tap(dialog(GoldRewardPopup.class), "collect");
        assertGained(reward, before);
        // Only the successful video used one of the day's times; the failed load did not count.
        assertEquals(daily.getMaxTimes() - 1, daily.getRemainTimes());

        tap(game.scene(), "goldnode");
        tap(dialog(DailyRewardPanel.class), "close");
        tap(dialog(AdCloseConfirmDialog.class), "getit");
        assertNull(dialog(AdCloseConfirmDialog.class));
        assertNull(dialog(DailyRewardPanel.class));
        tap(dialog(GoldRewardPopup.class), "collect");
        // The first "before" is never reset, so two collects of the same reward add up to reward ×
        // 2.
        assertGained(reward.multiply(2), before);
    }

    /** Each spin is one video and one of the day's spins, and pays the slice it stops on: gold, diamonds or a monster. */
    @Test
    public void luckyWheelSpinsPayGoldDiamondsOrAMonster() {
        game.player().gameData.level = 7; // the wheel opens at level 7; no UI path sets a level
        Player p = game.player();
        // With 2 used, three spins remain, which the three spinOnto calls below use up to reach 5.
        p.setLuckyWheelCount(2); // precondition: two of the day's five spins used
        tap(game.scene(), "luckWheelBtn");
        LuckyWheelDialog wheel = dialog(LuckyWheelDialog.class);
        Cost gold = p.getGold();
        spinOnto(wheel, 1); // 300 s of the board's income: monster 1's 4 gold a lap of 8 s
        tap(dialog(GoldRewardPopup.class), "collect");
        // 300 s / 8 s is 37.5 laps, and 37.5 × 4 gold gives the 150.
        assertGained(new Cost(150), gold);
        int diamonds = p.getDiamond();
        spinOnto(wheel, 2);
        tap(dialog(DiamondRewardDialog.class), "collect");
        assertEquals(diamonds + 5, p.getDiamond());
        // With only monster 1 reached, 1 − 2 = −1 is raised to 1, which is why a box with monster
        // 1 is expected below.
        spinOnto(wheel, 3); // a monster two levels below the highest reached, at least 1
        tap(dialog(MonsterRewardDialog.class), "collect");
        game.advance(1); // the box lands from the queue
        assertTrue(boxOnBoard(3, 1));
        assertEquals(5, p.getLuckyWheelCount());
        assertTrue(((Component) wheel.find("gobtn")).grayed); // the spent button looks disabled
        tap(wheel, "gobtn");
        // A tap on the spent button leaves the count at the day's limit.
        assertEquals(5, p.getLuckyWheelCount());
    }

    /** Spins the wheel with all the table's weight on the row, so the draw stops there, and checks the row's item is under the pointer. */
    void spinOnto(LuckyWheelDialog wheel, int row) {
        JsonMeta meta = (JsonMeta) game.stage.jsonMeta;
        // The table's total is kept so the chosen row's weight equals the old sum; since later
        // calls sum the same total again, repeated calls still work.
        int total = 0;
        for (int id : meta.idsOf("LuckyWheelConfig")) total += meta.getLuckyWheel(id).weight;
        // Changes the shared meta entries in place, so the weights stay like this for later spins
        // and the rest of the test.
        for (int id : meta.idsOf("LuckyWheelConfig")) meta.getLuckyWheel(id).weight = id == row ? total : 0;
        int spins = game.player().getLuckyWheelCount();
        tap(wheel, "gobtn");
        // Each tap uses one spin at once, before the wheel stops.
        assertEquals(spins + 1, game.player().getLuckyWheelCount());
        // 6.5 s lets the spin end and its reward dialog open.
        game.advance(6.5f);
        // it stops with the row's item under the pointer, on later spins too
        Component disc = wheel.findChild("wheel");
        // The pointer is taken half the disc's height from the disc's centre along y, where the
        // eight items pass.
        Vector2 pointer = disc.getWorldPosition(0.5f, 0.5f).add(0, disc.getHeight() / 2);
        int under = 1;
        // Keeps the item whose centre is nearest the pointer, starting from item1 and comparing
        // item2 to item8 in turn.
        for (int i = 2; i <= 8; i++)
            if (disc.findChild("item" + i).getWorldPosition(0.5f, 0.5f).dst(pointer)
                    < disc.findChild("item" + under).getWorldPosition(0.5f, 0.5f).dst(pointer)) under = i;
        assertEquals(row, under);
        game.advance(0.25f); // the light's blink ended with the spin: fully shown, on later spins too
        assertEquals(1, wheel.findNode("light2").getAlpha(), 0);
    }

    /** The speed-up video raises the buff level by one and adds its time; the run button shows the multiplier. */
    @Test
    public void speedUpByVideoRaisesTheBuffLevelAndAddsTime() {
        // The level field is written directly, so the button has to be refreshed by hand below.
        game.player().gameData.level = 3; // the button works from level 3; no UI path sets a level
        game.scene().refreshSpeedButton(); // as a level-up does
        ParkManager park = game.player().parkManager;
        tap(game.scene(), "run", "add_speed_btn");
        tap(dialog(SpeedUpDialog.class), "addbtn");
        // The first video moves the buff from level 0 to 1, and the time set equals that level's
        // configured time.
        assertEquals(1, park.getSpeedBuffLevel());
        int time = park.getSpeedBuffTime();
        assertEquals(game.player().metaData.getSpeedBuff(1).time, time);
        game.advance(2.5f); // the video lock's 2 s
        time = park.getSpeedBuffTime();
        while (park.getSpeedBuffTime() == time) game.advance(0.1f); // to just after a second of the countdown
        time = park.getSpeedBuffTime();
        tap(dialog(SpeedUpDialog.class), "addbtn");
        assertEquals(2, park.getSpeedBuffLevel());
        // The second video adds level 2's time to what was left instead of replacing it.
        assertEquals(time + game.player().metaData.getSpeedBuff(2).time, park.getSpeedBuffTime());
        game.advance(2.5f);
        tap(dialog(SpeedUpDialog.class), "addbtn");
        assertEquals(3, game.player().speedManager.getSpeedMultiplier()); // SpeedBuffMeta level 3
        assertEquals("3x", ((Label) game.scene().findNode("run", "add_speed_btn").findNode("multiple")).getText());
    }

    /**
     * The lucky star shows when its timer runs out and a tap on it opens the drawn offer; the draw's weights
     * are set as the remote config may set them.
     */
    void catchLuckyStar(int pig, int slot, int egg) {
        // the star needs a level-4 monster unlocked; unlocking as merges do, without the merges
        for (int id = 2; id <= 4; id++) game.player().monsterManager.getMonster(id).unlock();
        // The three ratios weight the star's draw; the tests pass 1 for the wanted offer and 0 for
        // the others, so the result is certain.
        ValueConfig.LuckyStar config = game.stage.valueConfig.luckyStar;
        config.pig_ratio = pig;
        config.solt_ratio = slot;
        config.egg_ratio = egg;
        // One second lets the unlock dialog open so closeAll can close it.
        game.advance(1);
        game.scene().closeAll(); // the unlock dialog
        LuckyStar star = game.player().luckyStarManager;
        // Stops 2 s short of the timer, where the star must not show yet; the next 3.5 s passes
        // the timer with margin.
        game.advance(star.getLeftTime() - 2);
        assertNull(game.scene().luckyStarLayer);
        game.advance(3.5f);
        assertNotNull(game.scene().luckyStarLayer);
        for (Component c : game.scene().luckyStarLayer.getChildren())
            if (c instanceof FilledImage) game.tap(c); // the star, among its particles
        assertNull(game.scene().luckyStarLayer);
        // Catching the star resets its timer to the drop interval.
        assertEquals(config.getDropIntervalTime(), star.getLeftTime());
    }

    /** Taps on the pig earn gold, which a video pays out. */
    @Test
    public void luckyStarOpensTapForGoldPaidByVideo() {
        catchLuckyStar(1, 0, 0);
        TapGoldPanel pig = dialog(TapGoldPanel.class);
        assertNotNull(pig);
        game.advance(2.6f);
        for (int i = 0; i < 5; i++) tap(pig, "btn");
        game.advance(3); // each tap's effects play out and go
        // After the 3 s no particle effect is left on the panel and its effect layer is empty.
        for (Component c : pig.getChildren()) assertFalse(c instanceof ParticleEffect);
        assertEquals(0, pig.find("m_effectLayer").getChildren().size);
        // The displayed total is kept as text and later compared with the formatted gold gained.
        String sum = ((Label) pig.findChild("gold")).getText();
        assertNotEquals("0", sum);
        game.advance(((JsonMeta) game.stage.jsonMeta).getCommon("").value1);
        // The panel closes by itself after that time and the reward popup replaces it.
        assertNull(dialog(TapGoldPanel.class));
        Cost before = game.player().getGold();
        tap(dialog(LuckyRewardPopup.class), "collectBtn");
        assertNull(dialog(LuckyRewardPopup.class));
        tap(dialog(GoldRewardPopup.class), "collect");
        assertEquals(sum, game.player().getGold().minus(before).format());
    }

    /** One spin of the slot machine wins diamonds, which a video pays out. */
    @Test
    public void luckyStarOpensTheSlotMachinePaidByVideo() {
        JsonMeta meta = (JsonMeta) game.stage.jsonMeta;
        // Only row 1 keeps weight, so the slot draw always stops on it; row 1 pays 5 diamonds.
        for (int id : meta.idsOf("LuckySoltConfig")) if (id != 1) meta.getLuckySlot(id).weight = 0; // the draw stops on row 1
        catchLuckyStar(0, 1, 0);
        // A zero-height frame is drawn, then the size is restored, to check that the dialog still
        // spins and pays afterwards.
        game.host.resize(720, 0); // a window shrunk to its title bar: nothing of the machine to draw
        game.host.frames(1);
        game.host.resize(720, 1280);
        tap(dialog(LuckySlotDialog.class), "slot_node", "start_btn");
        // 8 s lets the reels stop and the dialog close.
        game.advance(8);
        assertNull(dialog(LuckySlotDialog.class));
        int before = game.player().getDiamond();
        tap(dialog(LuckyRewardPopup.class), "collectBtn");
        DiamondRewardDialog won = dialog(DiamondRewardDialog.class);
        tap(won, "collect");
        assertEquals(before + 5, game.player().getDiamond());
        // the next star's draw stops on row 2, the one row with weight, after row 1 with none
        for (int id : meta.idsOf("LuckySoltConfig")) meta.getLuckySlot(id).weight = id == 2 ? 1 : 0;
        // Catching the star again re-unlocks monsters 2 to 4, which are already unlocked.
        catchLuckyStar(0, 1, 0);
        tap(dialog(LuckySlotDialog.class), "slot_node", "start_btn");
        game.advance(8);
        before = game.player().getDiamond();
        tap(dialog(LuckyRewardPopup.class), "collectBtn");
        tap(dialog(DiamondRewardDialog.class), "collect");
        assertEquals(before + 10, game.player().getDiamond());
    }

    /** The box of 10 eggs is claimed by video and queues 10 boxes. */
    @Test
    public void luckyStarOpensTheBoxOfTenEggsClaimedByVideo() {
        catchLuckyStar(0, 0, 1);
        LuckyBoxDialog box = dialog(LuckyBoxDialog.class);
        // Counted before claiming so the assertion checks a difference of 10 and does not depend
        // on the queue's count.
        int before = boxes(2);
        // "collect" plays the video and "col" then claims the boxes.
        tap(box, "collect");
        tap(box, "col");
        assertNull(dialog(LuckyBoxDialog.class));
        assertEquals(before + 10, boxes(2));
    }

    /**
     * Closing the level-up dialog shows the preloaded card; when the card closes the game resumes and the dialog closes.
     * The shown card starts the split time, saved with the ad data; a card within it is refused, one after it shows.
     */
    @Test
    public void levelUpCloseShowsTheCard() {
        // A ratio of 100 means every close offers a card, and the split time of 30 is used again
        // further down.
        game.stage.valueConfig.playerLevelUp.account_four_to_seven_ratio = 100; // a card on every close, as the remote config may set
        game.stage.valueConfig.totalControl.all_native_split_time = 30;
        int card = game.stage.valueConfig.playerLevelUp.position_id;
        game.player().setLevel(6); // no UI path gives a level at once
        game.advance(1);
        // The level-up preloads the card, so the cache holds it before the close.
        assertTrue(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        tap(dialog(PlayerLevelUpDialog.class), "close");
        // Closing takes the card from the cache to show it, while the dialog stays open behind it.
        assertFalse(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        assertNotNull(dialog(PlayerLevelUpDialog.class));
        // The card stand-in shows nothing: its closing is the game's pause and resume around it.
        Gdx.app.getApplicationListener().pause();
        Gdx.app.getApplicationListener().resume();
        game.advance(1);
        assertNull(dialog(PlayerLevelUpDialog.class));
        // The ad data is saved as JSON under "data", and its cardShowTime must match what the
        // manager holds.
        String saved = Gdx.app.getPreferences("AdData").getString("data");
        long shown = game.player().adManager.getCardShowTime();
        assertEquals(shown, new Json().fromJson(AdDataManager.AdData.class, saved).cardShowTime);

        game.player().setLevel(7);
        game.advance(1);
        // Within the split time no card is preloaded, so the next close just closes the dialog.
        assertFalse(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        tap(dialog(PlayerLevelUpDialog.class), "close");
        game.advance(1);
        assertNull(dialog(PlayerLevelUpDialog.class));

        // Moving the last show time back by the split time set above makes the next level-up
        // preload a card again.
        game.player().adManager.setCardShowTime(shown - 30); // the split time passes
        game.player().setLevel(8);
        game.advance(1);
        assertTrue(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        tap(dialog(PlayerLevelUpDialog.class), "close");
        assertFalse(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        assertNotNull(dialog(PlayerLevelUpDialog.class));
    }

    /** Done on the unlock dialog shows the preloaded unlock card, also with the level-up cards switched off. */
    @Test
    public void unlockDoneShowsTheCardWithLevelUpCardsOff() {
        ValueConfig config = game.stage.valueConfig;
        // Level-up cards are off here; the unlock card is still expected to show.
        config.playerLevelUp.ad_switch = 0; // as the remote config may set
        config.unlockMonster.monster_four_to_seven_ratio = 100; // a card on every unlock
        int card = config.unlockMonster.position_id;
        // the card needs monster 4 unlocked; unlocking as merges do, without the merges
        for (int id = 2; id <= 4; id++) game.player().monsterManager.getMonster(id).unlock();
        game.advance(3); // the dialog takes taps after 2 s
        assertTrue(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        // Done uses the preloaded unlock card, emptying its cache.
        tap(dialog(MonsterUnlockDialog.class), "done");
        assertFalse(unnamed.SdkInitializer.getAds().hasCardAdCache(card));
        // The card stand-in shows nothing: its closing is the game's pause and resume around it.
        Gdx.app.getApplicationListener().pause();
        Gdx.app.getApplicationListener().resume();
        game.advance(1);
        // The dialog closes only after the game resumes from the card.
        assertNull(dialog(MonsterUnlockDialog.class));
    }

    /** A reward listener that posts another event and then leaves does not cut off the listeners after it. */
    @Test
    public void rewardListenersAfterOneThatPostsAndLeavesStillHearTheReward() {
        Player p = game.player();
        Object first = new Object(), second = new Object();
        // A one-element array so the lambda can count while the variable stays effectively final.
        int[] heard = new int[1];
        // A skip listener for the second owner makes the nested VideoSkip post go through that
        // owner's entries too.
        p.registerSkipListener(second, type -> { });
        p.registerRewardListener(first, type -> {
            // The first listener posts a second event and unregisters itself while the reward is
            // still being delivered.
            p.postEvent(Player.EventType.VideoSkip, type);
            p.unregisterAll(first);
        });
        p.registerRewardListener(second, type -> heard[0]++);
        p.postEvent(Player.EventType.VideoReward, 0);
        // The listener registered after it still heard the reward exactly once.
        assertEquals(1, heard[0]);
    }

    /** From level 5 (here 6) the free-park node offers one more park slot by video; the slot shows and takes a monster. */
    @Test
    public void freeParkSlotByVideo() {
        Player p = game.player();
        p.gameData.level = 6; // no UI path sets a level
        // levelMeta is set by hand to match, since only the level field was written above.
        p.levelMeta = p.metaData.getPlayerLevel(6);
        p.parkManager.applyParkSpaceLimit(); // the level's park slots, as the level-up popup's close opens them
        game.advance(1);
        ParkManager park = game.player().parkManager;
        int open = park.getOpenCount();
        tap(game.scene(), "parkingLayer", "m_freePark");
        FreeParkDialog d = dialog(FreeParkDialog.class);
        // The receive button is hidden until the video plays, so this tap must not open a slot.
        tap(d, "receive"); // not there to tap before the video
        assertEquals(open, park.getOpenCount());
        tap(d, "collect");
        // The video is counted under its own point type, once.
        assertEquals(1, game.player().adManager.getPlayCount(TagHelper.VideoPointType.FreeParkVideo));
        // After the video the dialog's "state" group shows the reward state, where receive can be
        // tapped.
        assertEquals("reward", d.controller.groups.get("state").getState());
        tap(d, "receive");
        game.advance(1);
        assertNull(dialog(FreeParkDialog.class));
        assertEquals(1, park.getFreeParkCount());
        assertEquals(open + 1, park.getOpenCount());
        // the opened slot shows, and a monster bought into it can be dragged
        Component item = game.scene().findNode("parkingLayer", "m_item" + (open + 1));
        assertTrue(item.isVisible());
        game.stage.valueConfig.freeUpgrade.ad_switch = 0; // no upgrade offer on these buys, as the remote config may set
        while (park.getEntry(open).getMonsterId() < 0) buy(1);
        toRunway(item);
        // Dragging it to the runway sets that slot running.
        assertTrue(park.getSlots().get(open).running);
    }

    /** Taps the main buy button (whichever of the two shows) n times. */
    void buy(int n) {
        Component b = game.scene().findNode("m_buyBtn");
        // Falls back to the second buy button when the first is hidden.
        if (!b.isVisible()) b = game.scene().findNode("m_buyBtn1");
        for (int i = 0; i < n; i++) {
            game.tap(b);
            // Half a second after each buy lets the bought monster land before the next tap.
            game.advance(0.5f);
        }
    }

    /** The board item of the n-th occupied park slot. */
    Component monster(int n) {
        for (ParkManager.ParkSlotInfo slot : game.player().parkManager.getSlots())
            if (slot.monsterId > 0 && !slot.running && n-- == 0)
                return game.scene().findNode("parkingLayer", "m_item" + (slot.index + 1));
        // n has been decremented by then, so the message shows a smaller value than the one asked
        // for.
        throw new AssertionError("no monster " + n);
    }

    /** Drags the monster onto the runway start. */
    void toRunway(Component monster) {
        game.drag(monster, game.scene().findNode("run", "m_runwayStart"));
        game.advance(0.5f);
    }

    /** A drop on the full runway offers one more runway by video; the monster then runs. */
    @Test
    public void freeRunwaySlotByVideo() {
        // the offer needs monster 5 unlocked; unlocking as merges do, without the merges
        for (int id = 2; id <= 5; id++) game.player().monsterManager.getMonster(id).unlock();
        game.stage.valueConfig.freeUpgrade.ad_switch = 0; // no upgrade offer on these buys, as the remote config may set
        game.advance(1);
        game.scene().closeAll();
        Player p = game.player();
        // Buying one more monster than there are runways and filling every runway makes the last
        // drag hit a full runway, which opens the offer.
        int runways = p.getTotalRunway();
        buy(runways + 1);
        for (int i = 0; i < runways; i++) toRunway(monster(0));
        assertEquals(runways, p.parkManager.getRunningCount());
        toRunway(monster(0));
        FreeRunwayPopup d = dialog(FreeRunwayPopup.class);
        tap(d, "collect");
        assertEquals(1, p.adManager.getPlayCount(TagHelper.VideoPointType.FreeRunwayVideo));
        assertEquals("reward", d.controller.groups.get("state").getState());
        tap(d, "receive");
        game.advance(1.5f);
        // After the video the runway count grows by one and the dropped monster is running on it.
        assertEquals(runways + 1, p.getTotalRunway());
        assertEquals(runways + 1, p.parkManager.getRunningCount());
        // Adding directly, outside the video flow, returns Ok when the new total stays under the
        // cap.
        assertEquals(ResultCode.Ok, p.addFreeRunway(1)); // one more that fits under the cap reports success
        assertEquals(runways + 2, p.getTotalRunway());
    }

    /** Whether a park slot holds a box of the kind with the monster. */
    boolean boxOnBoard(int kind, int monsterId) {
        for (ParkManager.ParkSlotInfo slot : game.player().parkManager.getSlots())
            if (slot.boxType == kind && slot.monsterId == monsterId) return true;
        return false;
    }

    /** A buy may offer a better monster by video; closing it starts a cooldown, taking it places the better one. */
    @Test
    public void freeUpgradeOfferOnBuyDeclinedThenTakenByVideo() {
        // the offer needs monster 5 unlocked; unlocking as merges do, without the merges
        for (int id = 2; id <= 5; id++) game.player().monsterManager.getMonster(id).unlock();
        game.stage.valueConfig.freeUpgrade.show_chance = 100; // the offer on every buy, as the remote config may set
        game.advance(1);
        game.scene().closeAll();
        Player p = game.player();
        // Waits out the fail cooldown started by reaching monster 5, so the next buy shows the
        // offer.
        game.advance(game.stage.valueConfig.freeUpgrade.getFailCdTime() + 1); // reaching monster 5 starts a cooldown
        Cost gold = p.getGold();
        buy(1);
        tap(dialog(MonsterUpgradePopup.class), "close");
        // Declining the video in the confirm closes the offer with no gold spent and starts the
        // fail cooldown.
        tap(dialog(AdCloseConfirmDialog.class), "cancel");
        assertNull(dialog(MonsterUpgradePopup.class));
        assertGained(Cost.ZERO, gold);
        buy(1);
        // Within that cooldown a buy shows no offer and just costs gold.
        assertNull(dialog(MonsterUpgradePopup.class));
        assertTrue(p.getGold().lessThan(gold));

        game.advance(game.stage.valueConfig.freeUpgrade.getFailCdTime() + 1);
        // The buy id, the better level and the price are read before the buy, as the buy may
        // change them.
        int buyId = p.monsterManager.getPriciestGoldBuyable().getId();
        int better = p.freeMonsterUpgradeManager.calcAverageLevel(buyId);
        Cost price = p.monsterManager.getPriciestGoldBuyable().getBuyPrice();
        gold = p.getGold();
        buy(1);
        tap(dialog(MonsterUpgradePopup.class), "upgrade");
        assertNull(dialog(MonsterUpgradePopup.class));
        assertNotNull(dialog(MonsterRewardDialog.class));
        // Taking the upgrade still charges the normal buy price.
        assertEquals(gold.minus(price).format(), p.getGold().format());
        game.advance(3);
        // The better monster arrives as a box of kind 3.
        assertTrue(boxOnBoard(3, better));
    }

    /** The board item of the n-th park slot holding the monster, standing. */
    Component monsterOf(int id, int n) {
        for (ParkManager.ParkSlotInfo slot : game.player().parkManager.getSlots())
            if (slot.monsterId == id && slot.boxType == 0 && !slot.running && n-- == 0)
                return game.scene().findNode("parkingLayer", "m_item" + (slot.index + 1));
        throw new AssertionError("no monster " + id);
    }

    /** The gift box nearest to the board item. */
    Component giftBoxAt(Component item) {
        Vector2 at = item.getWorldPosition(0.5f, 0.5f);
        Component best = null;
        for (Node n : all(game.scene(), new Array<>()))
            if (n instanceof unnamed.GiftBox && (best == null
                    || ((Component) n).getWorldPosition().dst(at) < best.getWorldPosition().dst(at))) best = (Component) n;
        assertNotNull(best);
        return best;
    }

    /** Every node under root. */
    Array<Node> all(Node root, Array<Node> out) {
        // Depth first: each child is added before its own children, and the same list is filled
        // and returned.
        for (Object c : root.getChildren()) {
            out.add((Node) c);
            all((Node) c, out);
        }
        return out;
    }

    /** A merge may leave a monster egg; giving it up opens it, a video turns it into several copies. */
    @Test
    public void monsterEggAfterAMergeGivenUpThenTakenByVideo() {
        // Four monsters 1 give two pairs, one for each egg merge below.
        buy(4);
        // eggs show from monster 6, for merges 4 or more levels below the top; unlocking as merges do
        for (int id = 2; id <= 6; id++) game.player().monsterManager.getMonster(id).unlock();
        game.stage.valueConfig.getMonsterEgg.show_chance = 100; // an egg on every such merge, as the remote config may set
        // Waits out the cooldown from reaching monster 6 so the next merge can leave an egg.
        game.advance(game.stage.valueConfig.getMonsterEgg.getShowFailTime() + 1); // reaching monster 6 starts a cooldown
        game.scene().closeAll();
        ParkManager.ParkSlotInfo egg = mergeIntoEgg();
        tap(dialog(MonsterEggDialog.class), "giveup");
        assertNull(dialog(MonsterEggDialog.class));
        game.advance(1);
        ParkManager.ParkSlotInfo opened = game.player().parkManager.getSlots().get(egg.index);
        assertEquals(0, opened.boxType);
        // Given up, the egg opens as the merge's plain result: two monsters 1 make a monster 2.
        assertEquals(2, opened.monsterId);

        // Giving up starts the cooldown again, which is waited out before the second egg.
        game.advance(game.stage.valueConfig.getMonsterEgg.getShowFailTime() + 1); // giving up starts the cooldown
        game.scene().closeAll();
        egg = mergeIntoEgg();
        MonsterEggDialog d = dialog(MonsterEggDialog.class);
        assertFalse(d.findChild("reward").isVisible());
        tap(d, "reward"); // not there to tap before the video
        assertSame(d, dialog(MonsterEggDialog.class));
        // Zero also shows that no boxes are queued, as boxes adds the queued count.
        assertEquals(0, boxes(6));
        tap(d, "collect");
        assertEquals("reward", d.controller.groups.get("state").getState());
        tap(d, "reward");
        assertNull(dialog(MonsterEggDialog.class));
        // The egg's slot now holds a box of kind 6.
        assertEquals(6, game.player().parkManager.getSlots().get(egg.index).boxType);
        // At least the egg count for monster 2, since boxes also counts kind 6 boxes that are
        // queued.
        assertTrue(boxes(6) >= game.player().monsterEggManager.getEggCount(2));
    }

    /** Merges two monsters 1 into an egg box and taps it; the egg's slot. */
    ParkManager.ParkSlotInfo mergeIntoEgg() {
        // The second standing monster 1 is the target and the first one is dragged onto it.
        Component target = monsterOf(1, 1);
        game.drag(monsterOf(1, 0), target);
        game.advance(1.5f);
        // The slot index comes from the item name, m_item plus a 1-based number, minus 1.
        int index = Integer.parseInt(target.getName().substring("m_item".length())) - 1;
        ParkManager.ParkSlotInfo slot = game.player().parkManager.getSlots().get(index);
        // Kind 4 is the egg box that the merge leaves.
        assertEquals(4, slot.boxType);
        game.tap(giftBoxAt(target));
        game.advance(0.2f);
        return slot;
    }

    /** Lets time pass until a box of the kind is on the board; its slot. */
    ParkManager.ParkSlotInfo awaitBox(int kind) {
        // Up to 300 one-second steps, with a check of the board before each step.
        for (int t = 0; t < 300; t++) {
            for (ParkManager.ParkSlotInfo slot : game.player().parkManager.getSlots())
                if (slot.boxType == kind) return slot;
            game.advance(1);
        }
        throw new AssertionError("no box " + kind);
    }

    /** Taps the box in the slot. */
    void tapBox(ParkManager.ParkSlotInfo slot) {
        // Closes any open dialogs first so the tap reaches the board.
        game.scene().closeAll();
        game.tap(giftBoxAt(game.scene().findNode("parkingLayer", "m_item" + (slot.index + 1))));
        game.advance(0.2f);
    }

    /** A gift box may come as a special box offering a better monster by video; given up, it opens as it is. */
    @Test
    public void specialGiftBoxGivenUpThenUpgradedByVideo() {
        // special boxes show from monster 8; unlocking as merges do, without the merges
        for (int id = 2; id <= 8; id++) game.player().monsterManager.getMonster(id).unlock();
        game.stage.valueConfig.specialBox.show_chance = 100; // as the remote config may set
        // Kind 5 is the special box, which appears once show_chance is 100 and monster 8 is
        // unlocked.
        ParkManager.ParkSlotInfo box = awaitBox(5);
        tapBox(box);
        tap(dialog(SpecialGiftBoxDialog.class), "giveup");
        assertNull(dialog(SpecialGiftBoxDialog.class));
        game.advance(1);
        // Given up, the box opens as the monster it already held and the slot keeps no box.
        assertEquals(box.monsterId, game.player().parkManager.getSlots().get(box.index).monsterId);
        assertEquals(0, game.player().parkManager.getSlots().get(box.index).boxType);

        box = awaitBox(5);
        tapBox(box);
        SpecialGiftBoxDialog d = dialog(SpecialGiftBoxDialog.class);
        // The dialog's level label holds the offered monster id, which the slot must hold after
        // the upgrade.
        int level = Integer.parseInt(((Label) d.findChild("level")).getText());
        tap(d, "upgrade");
        assertNull(dialog(SpecialGiftBoxDialog.class));
        tap(dialog(MonsterRewardDialog.class), "collect");
        game.advance(1);
        assertEquals(level, game.player().parkManager.getSlots().get(box.index).monsterId);
        assertEquals(0, game.player().parkManager.getSlots().get(box.index).boxType);
    }
}
