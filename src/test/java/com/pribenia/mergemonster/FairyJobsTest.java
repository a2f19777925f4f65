/*
 * Exercises fairies, skills and VIP through GameHost taps, drags and game-time advances. The
 * helpers build on each other: startAtLevel sets a level and closes the level-up dialog, tapSlot
 * opens the panel and one slot, buyButton waits for the dialog's refresh, and activate buys a
 * fairy and then lets closeAll shut the unlock dialog, the upgrade dialog and the panel in that
 * order. Dialogs are looked up by class in the scene's dialogs map, so a null result means that
 * dialog is not open. The board helpers read the park manager's 15 slots by index to find, count
 * and merge monsters by level.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pribenia.mergemonster.ui.DiamondRewardDialog;
import com.pribenia.mergemonster.ui.FairyPanel;
import com.pribenia.mergemonster.ui.FairySkillDialog;
import com.pribenia.mergemonster.ui.FairyUnlockDialog;
import com.pribenia.mergemonster.ui.FairyUpgradeDialog;
import com.pribenia.mergemonster.ui.FairyUpgradePanel;
import com.pribenia.mergemonster.ui.MonsterUnlockDialog;
import com.pribenia.mergemonster.ui.PlayerLevelUpDialog;
import com.pribenia.mergemonster.ui.SpeedUpDialog;
import com.ui.Component;
import com.ui.Dialog;
import com.ui.Label;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.GameBoard;

/**
 * Fairies, their skills and VIP: the fairy icon, the fairy panel's slots, the buy/upgrade
 * dialog, skills casting by themselves over game time, and the VIP fairy dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class FairyJobsTest {

    @Before
    public void setUp() {
        // Set before every test so each GameHost starts with it; tearDown clears it so it does not
        // leak into other test classes.
        System.setProperty("skipGuide", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("skipGuide");
    }

    /** Starts at the given level (set directly: levels come from experience over long play) with the level-up dialog closed. */
    private static GameHost startAtLevel(int level) throws Exception {
        GameHost game = GameHost.start();
        // Raising the level brings up the level-up dialog, which the two-second advance lets
        // appear before it is closed below.
        game.player().setLevel(level);
        game.advance(2);
        // A card ad drawn on the level-up dialog's close holds the dialog open until the game
        // resumes (TagHelper.onResume runs the callback), so no card is drawn here.
        java.lang.reflect.Field card = TagHelper.class.getDeclaredField("playerLevelUpRandom");
        card.setAccessible(true);
        card.set(game.stage.tagHelper, false);
        game.tap(dialog(game, PlayerLevelUpDialog.class).findNode("close"));
        game.advance(1);
        return game;
    }

    private static <T extends Dialog> T dialog(GameHost game, Class<T> cls) {
        // Looks up the scene's dialogs map by class. An absent entry comes back as null, since
        // cast passes null through.
        return cls.cast(game.scene().dialogs.get(cls));
    }

    /** Taps the fairy icon, then the fairy's slot in the panel. */
    private static void tapSlot(GameHost game, String fairyId) {
        game.tap(game.scene().findNode("fairyIcon"));
        game.advance(0.5f);
        // The slot's node is named "fairy_" plus the id inside the panel's "node" child, for
        // example "fairy_102".
        game.tap(dialog(game, FairyPanel.class).findNode("node").findNode("fairy_" + fairyId));
        game.advance(0.2f);
    }

    /** The buy/upgrade dialog's button, after its once-a-second refresh. */
    private static Component buyButton(GameHost game) {
        // Waiting 1.1 s, just past one second, ensures a refresh has run, so the button's state
        // reflects the player's current diamonds.
        game.advance(1.1f);
        return dialog(game, FairyUpgradeDialog.class).findNode("btn");
    }

    /** Activates a fairy through its slot and the dialog's button, then closes the dialogs and the panel. */
    private static void activate(GameHost game, String fairyId) {
        tapSlot(game, fairyId);
        game.tap(buyButton(game));
        game.advance(0.5f);
        closeAll(game);
    }

    /** Closes the unlock dialog, the buy/upgrade dialog, then the panel with a tap outside its node. */
    private static void closeAll(GameHost game) {
        // All three layers must be open, as after a successful activation, because each lookup is
        // used without a null check.
        game.tap(dialog(game, FairyUnlockDialog.class).findNode("collect"));
        game.tap(dialog(game, FairyUpgradeDialog.class).findNode("close"));
        tapOutsidePanel(game);
    }

    private static void tapOutsidePanel(GameHost game) {
        // A press and release at (10, 640), outside the panel's node, closes the panel.
        game.host.touch(android.view.MotionEvent.ACTION_DOWN, 10, 640);
        game.host.touch(android.view.MotionEvent.ACTION_UP, 10, 640);
        game.advance(0.5f);
    }

    /** Watches n speed-buff videos through the runway's speed button (the ad stand-in plays them through). */
    private static void watchSpeedVideos(GameHost game, int n) {
        // This finds the button by the path "run", then "add_speed_btn".
        game.tap(game.scene().findNode("run", "add_speed_btn"));
        game.advance(0.5f);
        Component speed = dialog(game, SpeedUpDialog.class);
        for (int i = 0; i < n; i++) {
            game.tap(speed.findNode("addbtn"));
            // One second after each tap lets that video play through before the next tap.
            game.advance(1);
        }
        game.tap(speed.findNode("close"));
        game.advance(0.5f);
    }

    @Test
    public void fairyPanelOpensADialogForAFairyAndATipForALockedOne() throws Exception {
        // At level 8, fairy 102 can be opened, while 106 stays locked until level 15.
        GameHost game = startAtLevel(8);
        tapSlot(game, "102");

        FairyUpgradeDialog upgrade = dialog(game, FairyUpgradeDialog.class);
        assertNotNull(upgrade);
        assertEquals("Thunder Fairy", ((Label) upgrade.findNode("name")).getText());

        game.tap(upgrade.findNode("close"));
        // The tip count is taken first, so the new tip is the one extra child and peek returns it.
        int tips = game.scene().flyLayer.getChildren().size;
        game.tap(dialog(game, FairyPanel.class).findNode("node").findNode("fairy_106"));
        assertNull(dialog(game, FairyUpgradeDialog.class));
        assertEquals(tips + 1, game.scene().flyLayer.getChildren().size);
        Component tip = game.scene().flyLayer.getChildren().peek();
        assertEquals("15", ((Label) tip.findNode("limit")).getText());
        assertEquals("(8/15)", ((Label) tip.findNode("progress")).getText()); // unlocked by level 15, player at 8

        tapOutsidePanel(game);
        assertNull(dialog(game, FairyPanel.class));
        // opened with the fairy's id alone, the dialog shows that fairy
        game.stage.getUiManager().showDialog(FairyUpgradeDialog.class, "102");
        game.advance(0.5f);
        assertEquals("Thunder Fairy", ((Label) dialog(game, FairyUpgradeDialog.class).findNode("name")).getText());
    }

    @Test
    public void activatingAFairyPaysItsPriceOrIsFreeAndIsRefusedWithoutDiamonds() throws Exception {
        GameHost game = startAtLevel(8);
        Player player = game.player();
        // This checks the precondition that the player cannot pay the 100-diamond activation price
        // checked further down.
        assertTrue(player.getDiamond() < 100);
        tapSlot(game, "102");
        Component btn = buyButton(game);
        assertEquals("active_no", btn.controller.getValue("state"));
        // In state active_no a tap does nothing: the fairy stays inactive and no unlock dialog
        // opens.
        game.tap(btn);
        assertFalse(player.fairyMonsterManager.getFairyDetail("102").active);
        assertNull(dialog(game, FairyUnlockDialog.class));

        player.addDiamond(100); // diamonds given directly: they come from the store and long play
        int diamonds = player.getDiamond();
        // buyButton waits past another refresh, so the state reflects the 100 diamonds just added.
        btn = buyButton(game);
        assertEquals("active_ok", btn.controller.getValue("state"));
        game.tap(btn);
        assertTrue(player.fairyMonsterManager.getFairyDetail("102").active);
        assertEquals(1, player.fairyMonsterManager.getLevel("102"));
        assertEquals(diamonds - 100, player.getDiamond());
        assertNotNull(dialog(game, FairyUnlockDialog.class));
        closeAll(game);

        // The ice fairy unlocks with five speed-buff videos and costs nothing.
        watchSpeedVideos(game, 5);
        diamonds = player.getDiamond();
        tapSlot(game, "105");
        btn = buyButton(game);
        assertEquals("active_free", btn.controller.getValue("state"));
        game.tap(btn);
        assertTrue(player.fairyMonsterManager.getFairyDetail("105").active);
        // A free activation leaves the diamond count unchanged.
        assertEquals(diamonds, player.getDiamond());
    }

    /** The fairy icon's level-up tip goes back to normal, and stays there, once the diamonds for it are spent. */
    @Test
    public void fairyTipStaysNormalOnceNoTipApplies() throws Exception {
        GameHost game = startAtLevel(8);
        Player player = game.player();
        player.addDiamond(1000); // diamonds given directly: they come from the store and long play
        player.fairyMonsterManager.activateFairy("102"); // precondition: fairy 102 active at level 1
        game.advance(1);
        Component icon = game.scene().findNode("fairyIcon");
        // With 1000 diamonds and fairy 102 at level 1, the icon shows the levelUp tip. Once every
        // diamond is spent, a refresh brings it back to normal.
        assertEquals("levelUp", icon.controller.getValue("tips"));
        player.spendDiamond(player.getDiamond()); // spent elsewhere, as in the shop
        game.advance(1);
        assertEquals("normal", icon.controller.getValue("tips"));
        game.advance(8); // a whole round of the tip's show and hide
        assertEquals("normal", icon.controller.getValue("tips"));
    }

    @Test
    public void upgradingAFairyRaisesItsLevelForDiamondsUpToTheMaximum() throws Exception {
        GameHost game = startAtLevel(8);
        Player player = game.player();
        player.addDiamond(1000); // diamonds given directly: they come from the store and long play
        player.fairyMonsterManager.activateFairy("102"); // precondition: fairy 102 active at level 1
        tapSlot(game, "102");
        // These are the costs of going from level 1 to 2, 2 to 3, 3 to 4 and 4 to 5. Together they
        // total 750 of the 1000 diamonds, and after the i-th tap the level is i + 2.
        int[] costs = {50, 100, 200, 400};
        for (int i = 0; i < costs.length; i++) {
            int diamonds = player.getDiamond();
            Component btn = buyButton(game);
            assertEquals("level_ok", btn.controller.getValue("state"));
            game.tap(btn);
            assertEquals(i + 2, player.fairyMonsterManager.getLevel("102"));
            assertEquals(diamonds - costs[i], player.getDiamond());
            // Collecting closes the upgrade panel, so the next round starts with only the
            // buy/upgrade dialog open.
            game.tap(dialog(game, FairyUpgradePanel.class).findNode("collect"));
            assertNull(dialog(game, FairyUpgradePanel.class));
        }
        int diamonds = player.getDiamond();
        Component btn = buyButton(game);
        // At level 5 the state is level_max, and a tap changes neither the level nor the diamonds
        // and opens no panel.
        assertEquals("level_max", btn.controller.getValue("state"));
        game.tap(btn);
        assertEquals(5, player.fairyMonsterManager.getLevel("102"));
        assertEquals(diamonds, player.getDiamond());
        assertNull(dialog(game, FairyUpgradePanel.class));
    }

    @Test
    public void activeFairiesCastTheirSkillsByThemselvesOnceTheirCooldownsEnd() throws Exception {
        GameHost game = startAtLevel(15);
        Player player = game.player();
        player.addDiamond(400); // diamonds given directly: they come from the store and long play
        // The lightning needs a monster below 80% of the highest level: a level 3 and a level 1.
        for (int i = 0; i < 5; i++) buy(game);
        // The first two merges turn four level-1 monsters into level 2 at ones[1] and ones[3]. The
        // third merges those into level 3 at ones[3], so at least four level-1 slots are needed.
        int[] ones = slotsAt(player, 1);
        merge(game, ones[0], ones[1]);
        merge(game, ones[2], ones[3]);
        merge(game, ones[1], ones[3]);
        assertEquals(3, monsterAt(player, ones[3]));

        // Free monsters of level 1 drop in over time: only lightning raises the levels above 1.
        int raised = levelsAbove1(player);
        activate(game, "102");
        game.advance(1);
        assertEquals(raised + 1, levelsAbove1(player));
        Component castNode = game.scene().findNode("castNode");
        assertEquals(1, castNode.getChildren().size); // the cast banner, gone 3 s after the cast
        buy(game);
        // Gift boxes may drop higher monsters meanwhile: the cooldown tells the casts apart.
        Player.BuffEntryData lightning = player.skillBuffManager.getSkills().get("102").buff;
        game.advance(2);
        assertEquals(0, castNode.getChildren().size);
        // A cdTime in (0, 10) that jumps above 100 ten seconds later means the cooldown ended and
        // a new cast restarted it.
        game.advance(112);
        assertTrue(lightning.cdTime > 0 && lightning.cdTime < 10);
        game.advance(10);
        assertTrue(lightning.cdTime > 100);

        // The catcher fairy hovers over the runway for the skill's 20 s.
        activate(game, "106");
        game.advance(1);
        assertEquals(1, castNode.getChildren().size); // and shown again on a later cast
        // The effect appears 1.5 s later and is gone once the skill's 20 s have passed.
        game.advance(1.5f);
        assertNotNull(runwayField(game, "fairyEffect"));
        game.advance(20);
        assertNull(runwayField(game, "fairyEffect"));

        // The ice fairy (five speed-buff videos, free) sets the runway's base speed for 20 s.
        watchSpeedVideos(game, 5);
        activate(game, "105");
        game.advance(2.5f);
        // The base speed is 0.5 during the 20-s skill, then 0. It stays 0 through the next 85 s of
        // cooldown, and is 0.5 again 10 s later on the following cast.
        assertEquals(0.5f, (float) runwayField(game, "baseSpeed"), 0);
        game.advance(20);
        assertEquals(0, (float) runwayField(game, "baseSpeed"), 0);
        game.advance(85);
        assertEquals(0, (float) runwayField(game, "baseSpeed"), 0);
        game.advance(10);
        assertEquals(0.5f, (float) runwayField(game, "baseSpeed"), 0);
    }

    @Test
    public void onlyAVipCollectsTenDiamondsOnceADay() throws Exception {
        GameHost game = startAtLevel(8);
        Player player = game.player();
        // Without VIP, a tap on collect adds nothing.
        int diamonds = player.getDiamond();
        game.tap(game.scene().findNode("m_vipBtn"));
        game.advance(1);
        FairySkillDialog vip = dialog(game, FairySkillDialog.class);
        game.tap(vip.findNode("collectBtn"));
        assertEquals(diamonds, player.getDiamond());

        // After VIP is granted, the free-trial button is disabled.
        player.vipManager.setVip(true); // VIP held by the test's own call: the store never grants it
        game.advance(0.5f);
        assertFalse(vip.findNode("freeTrialBtn").enabled);
        game.tap(vip.findNode("collectBtn"));
        game.advance(0.5f);
        assertEquals(diamonds + 10, player.getDiamond());
        assertEquals("the claim stops the dialog's hop with the dialog back in place", 0, vip.getY(), 0);
        assertNotNull(dialog(game, DiamondRewardDialog.class));
        // After one claim the collect button is disabled, and a further tap leaves the diamonds at
        // plus 10.
        assertFalse(vip.findNode("collectBtn").enabled);
        game.tap(vip.findNode("collectBtn"));
        assertEquals(diamonds + 10, player.getDiamond());
    }

    private static Object runwayField(GameHost game, String name) throws Exception {
        // Reads a private field of RunwayPanel from the scene's "run" node by reflection; callers
        // cast the result, for example baseSpeed to float.
        java.lang.reflect.Field f = unnamed.RunwayPanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(game.scene().findNode("run"));
    }

    /** The sum over the board's monsters of their levels above 1. */
    private static int levelsAbove1(Player player) {
        int sum = 0;
        // Only slots with box type 0 are counted, and the monster id is taken as its level; for
        // example, levels 3, 1 and 1 sum to 2.
        for (int i = 0; i < 15; i++)
            if (player.parkManager.getEntry(i).getBoxType() == 0) sum += Math.max(0, monsterAt(player, i) - 1);
        return sum;
    }

    private static int monsterAt(Player player, int slot) {
        // The monster id in a slot doubles as its level throughout these helpers.
        return player.parkManager.getEntry(slot).getMonsterId();
    }

    /** The board slots holding a monster of the level. */
    private static int[] slotsAt(Player player, int level) {
        com.badlogic.gdx.utils.IntArray slots = new com.badlogic.gdx.utils.IntArray();
        // Slots are returned in ascending index order, so ones[0] is the lowest slot holding that
        // level.
        for (int i = 0; i < 15; i++) if (monsterAt(player, i) == level) slots.add(i);
        return slots.toArray();
    }

    /** Buys a monster with the main buy button. */
    private static void buy(GameHost game) {
        game.tap(game.scene().findNode("m_buyBtn"));
        game.advance(1);
    }

    /** Drags one board monster onto another and closes the new-monster dialog (it takes taps after 2 s). */
    private static void merge(GameHost game, int from, int to) {
        GameBoard board = game.scene().findNode("parkingLayer");
        game.drag(board.getSlotNode(from), board.getSlotNode(to));
        // The dialog takes taps only after 2 s, hence the 3-s wait.
        game.advance(3);
        Dialog unlock = dialog(game, MonsterUnlockDialog.class);
        // The unlock dialog appears only when the merge reaches a level not seen before, so its
        // absence is allowed.
        if (unlock != null) game.tap(unlock.findNode("done"));
        game.advance(1);
        assertNull(dialog(game, MonsterUnlockDialog.class));
    }
}
