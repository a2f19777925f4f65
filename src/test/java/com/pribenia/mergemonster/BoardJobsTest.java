/*
 * Drives the whole game through GameHost under Robolectric with real taps and drags on the main
 * scene, then checks the player's data after each step. Static helpers find board items by slot,
 * buy, merge, drag by a monster's feet, read dialogs and toasts, press back, and fake time away
 * through saved preferences. skipGuide is set before each test so that the first-run guide stays
 * off, and it is cleared afterwards; the guide tests clear it themselves before starting.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.pribenia.mergemonster.data.OnlineReward;
import com.pribenia.mergemonster.data.ParkManager;
import com.pribenia.mergemonster.ui.AdCloseConfirmDialog;
import com.pribenia.mergemonster.ui.DailyRewardPanel;
import com.pribenia.mergemonster.ui.ExitConfirmDialog;
import com.pribenia.mergemonster.ui.GuideOverlay;
import com.pribenia.mergemonster.ui.HoldAnimator;
import com.pribenia.mergemonster.ui.MonsterUnlockDialog;
import com.pribenia.mergemonster.ui.OfflineRewardDialog;
import com.pribenia.mergemonster.ui.OnlineRewardDialog;
import com.pribenia.mergemonster.ui.PlayerLevelUpDialog;
import com.pribenia.mergemonster.ui.SettingsPage;
import com.pribenia.mergemonster.ui.MonsterShareDialog;
import com.pribenia.mergemonster.ui.TipDialog;
import com.ui.Component;
import com.ui.Cost;
import com.ui.Node;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SpineNode;
import unnamed.GiftBox;
import unnamed.MergeItem;
import unnamed.MonsterUnit;
import unnamed.RunwayPanel;
import unnamed.SdkInitializer;

/**
 * The main scene and its board, played from the Android start: buying, merging, moving, the
 * runway, selling, gift boxes, level-up and unlock popups, offline earnings, the back key, the
 * guides, the daily reset and saving.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {
    @Before
    public void setUp() {
        // Set before GameHost.start, so only the guide tests meet the first-run guide.
        System.setProperty("skipGuide", "true");
    }

    @After
    public void tearDown() {
        // Cleared so that the property does not carry over to other test classes run in the same
        // JVM.
        System.clearProperty("skipGuide");
    }

    // ---- helpers ----

    static Component item(GameHost game, int slot) {
        // Board items are numbered from 1, so slot 0 is m_item1 and slot 3 is m_item4.
        return game.scene().find("parkingLayer").find("m_item" + (slot + 1));
    }

    static int id(GameHost game, int slot) {
        // Reads the player's data rather than the screen; -1 marks an empty slot in these tests.
        return game.player().parkManager.getEntry(slot).getMonsterId();
    }

    static ParkManager.ParkSlotInfo slot(GameHost game, int slot) {
        return game.player().parkManager.getSlots().get(slot);
    }

    /** Buys with the main buy button that shows: m_buyBtn1 until the shop opens at level 3, then m_buyBtn. */
    static void buy(GameHost game, int times) {
        for (int i = 0; i < times; i++) {
            // m_buyBtn only shows once the shop opens, so while it is hidden the tap goes to
            // m_buyBtn1; the second after each tap lets the buy finish.
            Component b = game.scene().findNode("m_buyBtn");
            game.tap(b.isVisible() ? b : game.scene().findNode("m_buyBtn1"));
            game.advance(1);
        }
    }

    /** Drags a board monster so that its feet, the point the board tests drops by, end on the target's middle. */
    static void dragFeetTo(GameHost game, int slot, Component target) {
        MergeItem it = (MergeItem) item(game, slot);
        Vector2 grip = it.getWorldPosition(0.5f, 0.5f);
        Vector2 feet = ((Component) it.spine.parent).getWorldPosition();
        // The goal shifts the target's middle by the vector from feet to grip, so when the grip
        // ends at the goal the feet end on the target's middle.
        Vector2 goal = target.getWorldPosition(0.5f, 0.5f).add(grip).sub(feet);
        // Touch y is flipped from world y on the 1280-high screen, and the four moves cover the
        // drag in even quarters.
        game.host.touch(MotionEvent.ACTION_DOWN, grip.x, 1280 - grip.y);
        for (int i = 1; i <= 4; i++)
            game.host.touch(MotionEvent.ACTION_MOVE, grip.x + (goal.x - grip.x) * i / 4, 1280 - (grip.y + (goal.y - grip.y) * i / 4));
        game.host.touch(MotionEvent.ACTION_UP, goal.x, 1280 - goal.y);
    }

    static <T> T dialog(GameHost game, Class<T> cls) {
        // Dialogs are kept by class, so this returns the open dialog of that class, or null.
        return cls.cast(game.scene().dialogs.get(cls));
    }

    static GuideOverlay guide(GameHost game) {
        // Walks only the scene's direct children.
        for (Object c : (Array<?>) game.scene().children)
            if (c instanceof GuideOverlay) return (GuideOverlay) c;
        return null;
    }

    /** The text of the newest toast on the scene, or null. */
    static String toast(GameHost game) {
        String text = null;
        // The last TipDialog in the fly layer is the newest one; its code prop is read first, and
        // its text otherwise.
        for (Component c : game.scene().flyLayer.children)
            if (c instanceof TipDialog) text = c.props.get("code", c.getText());
        return text;
    }

    /** Merges the slots' monsters by drag and closes the unlock popup each new monster brings. */
    static void merge(GameHost game, int from, int to) {
        game.drag(item(game, from), item(game, to));
        game.advance(1);
        // A merge that makes a new monster opens that monster's unlock popup; closing it here
        // leaves the board ready for the next step.
        closeUnlock(game);
    }

    /** Taps "done" on the open unlock popup (its buttons are live after 2 s). */
    static void closeUnlock(GameHost game) {
        MonsterUnlockDialog unlock = dialog(game, MonsterUnlockDialog.class);
        if (unlock != null) {
            // Waits the 2 s before the popup's buttons answer taps.
            game.advance(2);
            game.tap(unlock.findChild("done"));
            game.advance(1);
        }
    }

    static void assertGold(double expected, Cost actual) {
        // The value must lie strictly within 0.01 of expected on either side.
        assertTrue(actual + " is not " + expected, actual.greaterThan(expected - 0.01) && actual.lessThan(expected + 0.01));
    }

    static void backKey(GameHost game) {
        // Sends the key to the app's view as a real press and release, then runs one frame so the
        // game handles it.
        View view = ((AndroidGraphics) game.host.app.getGraphics()).getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        game.host.frames(1);
    }

    /** The saved clock as if the game was last seen the given seconds ago. */
    static void awayFor(long seconds) {
        // Seconds since the epoch minus the time away. It is saved as the first field of the data
        // string the game reads at start, so it must be written before GameHost.start.
        long then = System.currentTimeMillis() / 1000 - seconds;
        RuntimeEnvironment.getApplication().getSharedPreferences("SoleData", Context.MODE_PRIVATE)
                .edit().putString("data", then + ",0,0,0").commit();
    }

    /** The policy link in settings asks the consent SDK to show its form. */
    @Test
    public void settingsPolicyLinkOpensTheConsentForm() throws Exception {
        GameHost game = GameHost.start();
        game.tap(game.scene().findNode("setting"));
        // Half a second lets the settings page come up before it is looked up.
        game.advance(0.5f);
        SettingsPage page = dialog(game, SettingsPage.class);
        assertNotNull(page);
        game.tap(page.findChild("policy"));
        ShadowLooper.idleMainLooper();
        // shown counts the form requests on the secondary ads; one tap should give exactly one.
        assertEquals(1, SdkInitializer.getSecondaryAds().shown);
    }

    /** A buy fills the first empty slot and spends the price; a full board says NoPlaces. */
    @Test
    public void buyPlacesInFirstEmptySlotUntilTheBoardIsFull() throws Exception {
        GameHost game = GameHost.start();
        assertNull(guide(game)); // skipGuide
        // The price of the priciest gold-buyable monster is what the buy button charges at the
        // start, as the gold check below shows.
        Cost price = game.player().monsterManager.getPriciestGoldBuyable().getBuyPrice();
        Cost before = game.player().getGold();
        buy(game, 1);
        assertEquals(1, id(game, 0));
        assertTrue(game.player().getGold().equalsValue(before.subtract(price)));
        Component icon = game.scene().findNode("m_buyBtn1", "icon");
        assertEquals(icon.getWidth(), ((Component) icon.find("icon")).getWidth(), 0); // the monster's image fits the button's icon box

        // Five more buys fill the rest of the open slots; the loop checks that every valid slot
        // holds monster 1 and skips the closed ones.
        buy(game, 5);
        for (ParkManager.ParkSlotInfo s : game.player().parkManager.getSlots())
            if (s.valid) assertEquals(1, s.monsterId);
        Cost full = game.player().getGold();
        // A buy on a full board shows the toast and leaves the gold as it was.
        buy(game, 1);
        assertEquals("No free place", toast(game));
        assertTrue(game.player().getGold().equalsValue(full));
    }

    /** A buy without the gold says NoGold; once monster 3 is reached it offers the daily gold reward instead. */
    @Test
    public void buyWithoutGoldPromptsForGold() throws Exception {
        GameHost game = GameHost.start();
        game.player().spendGold(game.player().getGold()); // precondition: no gold
        buy(game, 1);
        // -1 means nothing was placed.
        assertEquals(-1, id(game, 0));
        assertEquals("Not enough gold", toast(game));
        // Before monster 3 is reached, the only gold prompt is the toast.
        assertNull(dialog(game, DailyRewardPanel.class));

        // monster 3 reached: unlocking as merges do, without the merges
        for (int id = 2; id <= 3; id++) game.player().monsterManager.getMonster(id).unlock();
        // A second lets the unlock events reach the scene; closeAll then clears the popups they
        // opened, so the buy tap is not blocked.
        game.advance(1);
        game.scene().closeAll(); // the unlock popups
        buy(game, 1);
        // Now a buy without gold opens the daily reward panel.
        assertNotNull(dialog(game, DailyRewardPanel.class));
    }

    /** Dragging a monster onto its twin makes the next level, gives exp, and shows the unlock popup. */
    @Test
    public void mergeMakesTheNextMonsterAndShowsItsUnlock() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 2);
        int exp = game.player().getExp();
        // Drags slot 0's monster onto its twin in slot 1; the merged monster appears in the target
        // slot.
        game.drag(item(game, 0), item(game, 1));
        game.advance(1);
        assertEquals(-1, id(game, 0));
        assertEquals(2, id(game, 1));
        // Each merge gives 10 exp.
        assertEquals(exp + 10, game.player().getExp());
        MonsterUnlockDialog unlock = dialog(game, MonsterUnlockDialog.class);
        assertNotNull(unlock);
        // The unlock popup's buttons are live after 2 s.
        game.advance(2);
        game.tap(unlock.findChild("share"));
        game.advance(1);
        assertNotNull(dialog(game, MonsterShareDialog.class));
    }

    /** A drag to an empty slot moves the monster; onto a different monster swaps them. */
    @Test
    public void dragMovesToEmptySlotAndSwapsDifferentMonsters() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 3); // slots 0, 1 and 3 (slot 2 is closed)
        // The merge leaves monster 2 in slot 1 and slot 0 empty, with monster 1 still in slot 3.
        merge(game, 0, 1);
        // A drop on an empty slot moves the monster, so slot 0 gets monster 1 and slot 3 becomes
        // empty.
        game.drag(item(game, 3), item(game, 0));
        game.advance(1);
        assertEquals(1, id(game, 0));
        assertEquals(-1, id(game, 3));
        // Monster 1 dropped on monster 2: different monsters swap places.
        game.drag(item(game, 0), item(game, 1));
        game.advance(1);
        assertEquals(2, id(game, 0));
        assertEquals(1, id(game, 1));
    }

    /** A monster dropped on the runway runs and earns gold each lap; a tap on its slot recalls it. */
    @Test
    public void runwaySendEarnAndRecall() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 1);
        // A drop on m_runwayStart sends the monster running while it keeps its board slot.
        game.drag(item(game, 0), game.scene().findNode("run").find("m_runwayStart"));
        game.advance(1);
        assertTrue(slot(game, 0).running);
        Cost before = game.player().getGold();
        // Gold is measured from 1 s after the drop, so 20 s more ends at 21 s; that window holds
        // exactly the two laps at 8 s and 16 s, 2 × 4 = 8, and the lap at 24 s falls outside it.
        game.advance(20);
        // monster 1 pays 4 gold a lap of 8 s: laps end 8 and 16 s after the drop
        assertGold(8, game.player().getGold().subtract(before));
        // Tapping the running monster's slot calls it back; it stays in slot 0 as monster 1.
        game.tap(item(game, 0));
        game.advance(1);
        assertFalse(slot(game, 0).running);
        assertEquals(1, id(game, 0));
    }

    /** A monster fed to the big mouth pays 80% of its base price and empties its slot. */
    @Test
    public void sellToTheBigMouth() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 1);
        Cost before = game.player().getGold();
        // Dropped so that its feet land on the mouth's area, not its middle; the mouth takes the
        // monster and pays.
        dragFeetTo(game, 0, game.scene().findNode("m_bigMouthNode").find("m_area"));
        game.advance(1);
        assertEquals(-1, id(game, 0));
        // 80% of monster 1's base price of 100 is 80.
        assertGold(80, game.player().getGold().subtract(before));
        // a drop that sells nothing while the mouth opens: the board's calls, and the mouth closes back to its stand
        HoldAnimator mouth = (HoldAnimator) game.scene().findNode("m_bigMouthNode");
        // Opens the mouth as a held drag would, waits 0.3 s into the opening, then cancels with
        // nothing sold.
        mouth.beginHold();
        mouth.playReady();
        game.advance(0.3f);
        mouth.cancelHold();
        game.advance(1);
        // After the cancel, the mouth's Spine model is back on its stand animation.
        assertEquals("stand", ((SpineNode) mouth.findNode("modelNode")).getAnimation());
    }

    /** Reaching monster 3 levels the player up and starts the gift boxes, which open on a tap. */
    @Test
    public void levelUpPopupThenGiftBoxes() throws Exception {
        GameHost game = GameHost.start();
        // Four buys fill slots 0, 1, 3 and 4, because slot 2 is closed at the start.
        buy(game, 4);
        merge(game, 0, 1);
        // Two monster 2s now sit in slots 1 and 4.
        merge(game, 3, 4);
        Cost gold = game.player().getGold();
        int diamonds = game.player().getDiamond();
        // Merging them makes monster 3 in slot 4, which takes the player to level 2.
        merge(game, 1, 4);
        assertEquals(3, id(game, 4));
        assertEquals(2, game.player().getLevel());
        game.advance(1);
        PlayerLevelUpDialog levelUp = dialog(game, PlayerLevelUpDialog.class);
        assertNotNull(levelUp);
        // The level-up rewards 2000 gold and 10 diamonds, counted from before the third merge.
        assertTrue(game.player().getGold().equalsValue(gold.add(new Cost(2000))));
        assertEquals(diamonds + 10, game.player().getDiamond());
        game.tap(levelUp.findChild("close"));
        game.advance(2);
        assertNull(dialog(game, PlayerLevelUpDialog.class));
        // Level 2 opens more board slots; 7 are open after it.
        assertEquals(7, game.player().parkManager.getOpenCount());
        closeUnlock(game); // monster 3's popup waited for the level-up
        assertNull(dialog(game, MonsterUnlockDialog.class));

        // Gift boxes start after the level-up, and 16 s is enough for one to land in a slot.
        game.advance(16);
        GiftBox box = game.scene().find("parkingLayer").find("GiftBox");
        assertNotNull(box);
        int boxSlot = -1;
        for (ParkManager.ParkSlotInfo s : game.player().parkManager.getSlots())
            if (s.boxType != 0) boxSlot = s.index;
        assertTrue(boxSlot >= 0);
        game.tap(box);
        game.advance(2);
        // Opening the box clears boxType and leaves a monster in that slot.
        assertEquals(0, slot(game, boxSlot).boxType);
        assertTrue(id(game, boxSlot) > 0);
    }

    /** After 3 h away the offline reward is capped at 2 h and collected. */
    @Test
    public void offlineEarningsCollected() throws Exception {
        // Written before start, so the game reads a last-seen time 3 h ago.
        awayFor(3 * 3600);
        GameHost game = GameHost.start();
        game.advance(1);
        OfflineRewardDialog dlg = dialog(game, OfflineRewardDialog.class);
        assertNotNull(dlg);
        Cost reward = game.player().getOfflineGold();
        // monster 1: 4 gold a lap of 8 s, 2 h, x0.2
        assertGold(720, reward);
        Cost before = game.player().getGold();
        game.tap(dlg.find("collect"));
        game.advance(1);
        // offline close tips are on: the confirm dialog's cancel collects the plain reward
        game.tap(dialog(game, AdCloseConfirmDialog.class).find("cancel"));
        game.advance(2);
        assertGold(720, game.player().getGold().subtract(before));
        // The dialog closes once the reward is collected.
        assertNull(dialog(game, OfflineRewardDialog.class));
    }

    /** The video button pays five times the offline reward. */
    @Test
    public void offlineEarningsTimesFiveByVideo() throws Exception {
        // 20 minutes away, under the 2 h cap, so the reward is not cut.
        awayFor(1200);
        GameHost game = GameHost.start();
        game.advance(1);
        OfflineRewardDialog dlg = dialog(game, OfflineRewardDialog.class);
        Cost reward = game.player().getOfflineGold();
        Cost before = game.player().getGold();
        game.tap(dlg.find("doublebtn"));
        // 5 s gives the video flow time to finish and pay.
        game.advance(5);
        // Gold rises by exactly five rewards, the base reward included, not six.
        assertTrue(game.player().getGold().equalsValue(before.add(reward.multiply(5))));
    }

    /** Back closes the top dialog, then asks to exit; stay closes, leave exits. */
    @Test
    public void backKeyClosesDialogThenAsksToExit() throws Exception {
        GameHost game = GameHost.start();
        game.tap(game.scene().findNode("setting"));
        game.advance(0.5f);
        assertNotNull(dialog(game, SettingsPage.class));
        // The first back closes the open settings page.
        backKey(game);
        game.advance(1);
        assertNull(dialog(game, SettingsPage.class));
        // With no dialog open, the second back opens the exit confirm.
        backKey(game);
        game.advance(0.5f);
        ExitConfirmDialog exit = dialog(game, ExitConfirmDialog.class);
        assertNotNull(exit);
        game.tap(exit.find("stayBtn"));
        game.advance(1);
        assertNull(dialog(game, ExitConfirmDialog.class));
        backKey(game);
        game.advance(0.5f);
        game.tap(dialog(game, ExitConfirmDialog.class).find("leaveBtn"));
        // Runs the work posted to the main thread before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(game.host.app.isFinishing());
    }

    /** A new player gets guide 1001; the player's taps, buys, merge and runway drop walk it to its end, which is saved. */
    @Test
    public void firstRunGuideAdvancesAndSaves() throws Exception {
        // This test needs the guide, so the property from setUp is removed before start.
        System.clearProperty("skipGuide");
        GameHost game = GameHost.start();
        assertNotNull(guide(game));
        // Each step waits for its own player action: buys at 1002 and 1003, the merge drag at
        // 1004, the runway drag at 1006, and a scene tap at the others.
        int[] steps = {1001, 1002, 1003, 1004, 1005, 1006, 1007};
        for (int step : steps) {
            assertEquals(step, game.player().guideManager.getCurrentStepId());
            if (step == 1002 || step == 1003) game.tap(game.scene().findNode("m_buyBtn1"));
            else if (step == 1004) game.drag(item(game, 0), item(game, 1));
            else if (step == 1006) game.drag(item(game, 1), game.scene().findNode("run").find("m_runwayStart"));
            else game.tap(game.scene());
            game.advance(1);
        }
        // After 1007 the guide moves to step 1016.
        assertEquals(1016, game.player().guideManager.getCurrentStepId());
        game.advance(2);
        // 2 s later it moves on to 1018 without any input.
        assertEquals(1018, game.player().guideManager.getCurrentStepId());
        game.tap(dialog(game, MonsterUnlockDialog.class).find("done")); // shown in step 1016, above the guide
        game.advance(1);
        game.tap(game.scene());
        game.advance(1);
        // The last scene tap ends the guide and removes its overlay.
        assertNull(guide(game));
        assertTrue(slot(game, 1).running);
        assertTrue(game.player().guideManager.isFinished(1));
        // The saved data in preferences records the finished guide.
        assertTrue(Gdx.app.getPreferences("MergeMonster").getString("data").contains("guide:{step:0,linkId:1,finishIdList:[1]}"));
    }

    /** Puts a copy of guide step `of`, leading to `next`, into the step table as step `id`. */
    static JsonMeta.GuideStepMeta guideStep(GameHost game, int id, int of, int next) {
        IntMap<JsonMeta.GuideStepMeta> table = ((JsonMeta) game.stage.jsonMeta).guideSteps;
        Json json = new Json();
        // A JSON round trip makes a deep copy, so changing the copy's next leaves step `of` as it
        // was.
        JsonMeta.GuideStepMeta step = json.fromJson(JsonMeta.GuideStepMeta.class, json.toJson(table.get(of)));
        step.next = next;
        // put replaces any step already stored under id.
        table.put(id, step);
        return step;
    }

    /**
     * The guide walk with steps the step table may hold: a third buy, and two runway steps in a row, each advanced by its own
     * drop on the runway; a drag step whose second target is not on screen is passed over; a hide step without an
     * order shows.
     */
    @Test
    public void guideTakesStepsOfEveryShape() throws Exception {
        System.clearProperty("skipGuide");
        GameHost game = GameHost.start();
        IntMap<JsonMeta.GuideStepMeta> table = ((JsonMeta) game.stage.jsonMeta).guideSteps;
        // Inserts 9001, a copy of buy step 1003, between 1003 and 1004, which makes a third buy.
        guideStep(game, 9001, 1003, 1004);
        table.get(1003).next = 9001;
        // 9006 copies runway step 1006 but drags the monster in slot 3, m_item4; that is where the
        // third buy lands, since slot 2 is closed.
        guideStep(game, 9006, 1006, 9007).order1 = "m_item4";
        // 9007's second target is not on screen, so the guide passes over it to 1007.
        guideStep(game, 9007, 1006, 1007).order2 = "run,m_runwayGone";
        table.get(1006).next = 9006;
        // 1016 has no orderType here, yet it still shows and then waits.
        table.get(1016).orderType = null;
        int[] steps = {1001, 1002, 1003, 9001, 1004, 1005, 1006, 9006};
        for (int step : steps) {
            assertEquals(step, game.player().guideManager.getCurrentStepId());
            if (step == 1004) game.drag(item(game, 0), item(game, 1));
            else if (step == 1006) game.drag(item(game, 1), game.scene().findNode("run").find("m_runwayStart"));
            else if (step == 9006) game.drag(item(game, 3), game.scene().findNode("run").find("m_runwayStart"));
            else if (step == 1001 || step == 1005) game.tap(game.scene());
            else game.tap(game.scene().findNode("m_buyBtn1"));
            game.advance(1);
        }
        // The second runway drop, from slot 3, sent that monster running.
        assertTrue(slot(game, 3).running);
        assertEquals(1007, game.player().guideManager.getCurrentStepId()); // 9007 passed over
        game.tap(game.scene());
        // 3 s after the tap the guide has gone from 1007 to 1016.
        game.advance(3);
        assertEquals(1016, game.player().guideManager.getCurrentStepId()); // shown, waiting for an outside call
        assertNotNull(guide(game));
    }

    /** After a pause and a resume the game runs on, and the scene still hears the player's events. */
    @Test
    public void gameRunsOnAfterPauseAndResume() throws Exception {
        GameHost game = GameHost.start();
        // Pause and resume are called directly on the listener, as the Android lifecycle would
        // call them.
        Gdx.app.getApplicationListener().pause();
        Gdx.app.getApplicationListener().resume();
        buy(game, 1);
        assertEquals(1, id(game, 0));
        game.player().monsterManager.getMonster(2).unlock(); // as a merge unlocks it
        game.advance(1);
        // The unlock popup shows that the scene still hears player events after the resume.
        assertNotNull(dialog(game, MonsterUnlockDialog.class));
    }

    /** Progress saved on pause comes back on the next start; a new day resets the daily counters. */
    @Test
    public void progressSavedOnPauseAndReloadedNextDay() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 2);
        game.player().setLuckyWheelCount(2); // precondition: a wheel spun today
        // pause saves the board and counters to preferences.
        Gdx.app.getApplicationListener().pause();
        // The clock is then set a day back, so the next start sees a new day.
        awayFor(86400);

        // A second GameHost loads from the saved data.
        GameHost next = GameHost.start();
        assertEquals(1, id(next, 0));
        assertEquals(1, id(next, 1));
        // The new day reset the wheel count from 2 to 0, while the board kept both monster 1s.
        assertEquals(0, next.player().getLuckyWheelCount());
    }

    /**
     * The main scene's layout transitions: the free-monster bubble shows, then hides 3 s later; the sand glass
     * goes out with the day's last online reward and comes back on a new day.
     */
    @Test
    public void bubbleHidesThreeSecondsAfterShowingAndSandGlassGoesOutAndComesBack() throws Exception {
        GameHost game = GameHost.start();
        for (int id = 2; id <= 8; id++) // precondition: monster 8 reached, so a monster is free by video
            game.player().monsterManager.getMonster(id).getData().bUnlock = true;
        game.player().monsterManager.refreshMonsterStates();
        game.player().monsterManager.refreshMonsterStates();
        Component bubble = game.scene().findNode("paopao");
        game.advance(0.3f); // shown on the step past 0.2 s
        assertTrue(bubble.isVisible());
        // The bubble shows somewhere between 0.2 s and 0.3 s, so it hides between 3.2 s and 3.3 s;
        // the checks below see it still shown at 3.2 s and gone at 3.3 s.
        game.advance(2);
        game.advance(0.9f);
        assertTrue(bubble.isVisible());
        game.advance(0.1f);
        assertFalse(bubble.isVisible());

        OnlineReward online = game.player().onlineRewardManager;
        game.player().getGameData().onlineRewardData.recieveTimes = online.getMaxTimes() - 1; // precondition: one left today
        // A left time of 0 makes the online reward ready to collect now.
        online.setLeftTime(0);
        Component sandGlass = game.scene().findNode("shalou");
        game.tap(sandGlass.find("button"));
        game.tap(dialog(game, OnlineRewardDialog.class).find("collect"));
        // cancel on the ad confirm collects the plain reward, the last one of the day.
        game.tap(dialog(game, AdCloseConfirmDialog.class).find("cancel"));
        game.advance(0.1f);
        assertEquals(0, online.getRemainTimes());
        assertFalse(sandGlass.isVisible());
        // Resetting the day restores 10 collections and brings the sand glass back.
        game.player().resetDailyState();
        game.advance(0.1f);
        assertEquals(10, online.getRemainTimes());
        assertTrue(sandGlass.isVisible());
    }

    /** A runner is drawn on the runway, it and all its parents shown, and moves from frame to frame. */
    @Test
    public void runnerIsDrawnOnTheRunway() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 1);
        game.drag(item(game, 0), game.scene().findNode("run").find("m_runwayStart"));
        game.advance(1);
        MonsterUnit runner = ((RunwayPanel) game.scene().findNode("run")).getMonsters().get(0);
        // Checks every ancestor up to the root, because a hidden parent hides the runner too.
        for (Node n = runner; n != null; n = n.parent)
            assertTrue(n.getName() + " is hidden", n.isVisible());
        Vector2 at = runner.getWorldPosition();
        game.advance(0.1f);
        // 0.1 s of running changes the runner's world position.
        assertFalse(at.equals(runner.getWorldPosition()));
    }

    /** Two runners earn their laps; once one is called back it leaves the runway and only the other earns. */
    @Test
    public void recalledRunnerStopsEarning() throws Exception {
        GameHost game = GameHost.start();
        buy(game, 2);
        Component start = game.scene().findNode("run").find("m_runwayStart");
        // Both drops land on the same start, and after the 1 s wait both are running from about
        // the same time.
        game.drag(item(game, 0), start);
        game.drag(item(game, 1), start);
        game.advance(1);
        // The first runner listed is the one from slot 0, which is recalled below.
        MonsterUnit recalled = ((RunwayPanel) game.scene().findNode("run")).getMonsters().get(0);
        Cost before = game.player().getGold();
        // The window from 1 s to 31 s holds laps at 8, 16 and 24 s for each runner: 2 × 3 × 4 =
        // 24.
        game.advance(30);
        // monster 1 pays 4 gold a lap of 8 s: laps 1 to 3 of each
        assertGold(24, game.player().getGold().subtract(before));
        // Slot 0's monster is called back, and the other keeps running.
        game.tap(item(game, 0));
        before = game.player().getGold();
        // The window from 31 s to 51 s holds the remaining runner's laps at 32, 40 and 48 s: 3 × 4
        // = 12.
        game.advance(20);
        assertGold(12, game.player().getGold().subtract(before)); // laps 4 to 6 of the other
        // The recalled unit is taken off the runway, not just stopped.
        assertTrue(recalled.isRemoved());
    }
}
