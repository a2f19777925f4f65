/*
 * Runs the player's currency rules and the park's slot operations on a GameStage started as the
 * game starts one. Every test first builds TestHostActivity, so libGDX's globals exist before
 * create and show load the tables and the save. Each test asserts exact balances and ResultCodes
 * step by step, so each step depends on the state the steps before it left behind.
 */
package com.pribenia.mergemonster.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.DesktopPlatform;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.pribenia.mergemonster.TestHostActivity;
import com.ui.Cost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's and the park's rules on the game's own tables (res/jsonmeta). */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private Player player;

    @Before
    public void setUp() {
        // The host activity must exist before GameStage.create, because the stage reads through
        // the libGDX globals that this activity initializes.
        Robolectric.buildActivity(TestHostActivity.class).setup();
        player = start();
    }

    /** A stage started as the game starts it: create, then show loads the tables and the save. */
    private static Player start() {
        GameStage stage = new GameStage(new DesktopPlatform());
        stage.create();
        stage.show();
        return stage.player;
    }

    @Test
    public void goldAndDiamondsAreSpentOnlyWhenEnough() {
        // A new game starts with 5000 gold.
        assertTrue(player.getGold().equalsValue(5000));
        // 6000 is more than 5000, so spendGold leaves the balance untouched instead of going
        // negative.
        player.spendGold(new Cost(6000));
        assertTrue(player.getGold().equalsValue(5000));
        // 5000 - 1200 = 3800. The -5 is refused by addGoldChecked, and +200 gives 4000, which is
        // what the next assert expects.
        player.spendGold(new Cost(1200));
        player.addGoldChecked(new Cost(-5));
        player.addGoldChecked(new Cost(200));
        assertTrue(player.getGold().equalsValue(4000));
        // tryCost takes the amount as text here. "4001" is one more than the balance and fails;
        // "4000" succeeds and empties the balance.
        assertFalse(player.tryCost(101, "4001"));
        assertTrue(player.tryCost(101, "4000"));
        assertTrue(player.getGold().equalsValue(0));

        assertEquals(50, player.getDiamond());
        // spendDiamond returns the balance. A request for 60 out of 50 is refused and returns 50
        // unchanged; 30 leaves 20; adding 5 gives 25.
        assertEquals(50, player.spendDiamond(60));
        assertEquals(20, player.spendDiamond(30));
        assertEquals(25, player.addDiamond(5));
        // The integer form of tryCost follows the same rule as the text form: 26 is refused, 25
        // spends everything.
        assertFalse(player.tryCost(102, 26));
        assertTrue(player.tryCost(102, 25));
        assertEquals(0, player.getDiamond());
    }

    @Test
    public void parkBuysMovesMergesAndSellsOnItsSlots() {
        ParkManager park = player.parkManager;
        MonsterModule monsters = player.monsterManager;
        Cost price = monsters.getMonster(1).getBuyPrice();
        ParkManager.SpawnResult a = park.spawnMonster();
        assertEquals(ResultCode.Ok, a.result);
        assertEquals(1, park.getEntry(a.parkIndex).getMonsterId());
        // Spawning buys monster 1 at its current buy price, taken from the 5000 starting gold.
        assertTrue(player.getGold().equalsValue(new Cost(5000).subtract(price)));
        ParkManager.SpawnResult b = park.spawnMonster();
        // The board shows bought monsters standing and sent ones on the runway.
        assertTrue(park.getSlots().get(b.parkIndex).stand);
        // A monster must be stopped again after running, or the later moves and merges would act
        // on a running slot.
        assertEquals(ResultCode.Ok, park.runMonster(a.parkIndex).result);
        assertTrue(park.getSlots().get(a.parkIndex).running);
        assertEquals(ResultCode.Ok, park.stopMonster(a.parkIndex));

        int free = park.findEmptyPark();
        // A move onto an occupied slot is refused with TargetNotEmpty. The same move onto an empty
        // slot succeeds and clears the source slot.
        assertEquals(ResultCode.TargetNotEmpty, park.moveMonster(b.parkIndex, a.parkIndex).result);
        assertEquals(ResultCode.Ok, park.moveMonster(b.parkIndex, free).result);
        assertTrue(park.getEntry(b.parkIndex).isEmpty());
        assertEquals(1, park.getEntry(free).getMonsterId());

        // Two monster 1s merge into a monster 2 on the target slot and clear the source slot. The
        // merge unlocks monster 2 and gives the player its experience, which starts from zero,
        // hence the equality.
        ParkManager.MergeResult merged = park.mergeMonsters(a.parkIndex, free);
        assertEquals(ResultCode.Ok, merged.result);
        assertEquals(2, park.getEntry(free).getMonsterId());
        assertTrue(park.getEntry(a.parkIndex).isEmpty());
        assertTrue(monsters.isMonsterUnlocked(2));
        assertEquals(monsters.getMonster(2).getPlayerExp(), player.getExp());

        ParkManager.SpawnResult c = park.spawnMonster();
        // Different monster ids do not merge.
        assertEquals(ResultCode.MonsterIdDiff, park.mergeMonsters(c.parkIndex, free).result);
        // A monster dropped back on its own slot is no merge.
        assertEquals(ResultCode.InvalidIndex, park.mergeMonsters(free, free).result);
        assertEquals(2, park.getEntry(free).getMonsterId());
        Cost before = player.getGold();
        assertEquals(ResultCode.Ok, park.sellMonster(c.parkIndex).result);
        assertTrue(park.getEntry(c.parkIndex).isEmpty());
        // A sale pays 80% of the base price (monster 1: 100).
        assertTrue(player.getGold().equalsValue(before.add(new Cost(100).multiply(0.8f))));
        // Selling an already emptied slot reports EmptyPark.
        assertEquals(ResultCode.EmptyPark, park.sellMonster(c.parkIndex).result);

        // After all gold is spent, spawning is refused with GoldNotEnough.
        player.spendGold(player.getGold());
        assertEquals(ResultCode.GoldNotEnough, park.spawnMonster().result);
    }

    @Test
    public void leaderboardKeepsItsNamesAndIconsOnTheNextStart() {
        long now = System.currentTimeMillis();
        // The join time is set to the same now as the query, so both stages rank the same moment.
        player.goldTracker.setJoinTime(now);
        Array<RevenueSchedule> first = player.goldTracker.getRankResult(now).topEntries;
        // start() builds a second, separate stage. Equal names and icons at every rank show they
        // are the same on each start, not drawn anew.
        Array<RevenueSchedule> next = start().goldTracker.getRankResult(now).topEntries;
        assertEquals(first.size, next.size);
        for (int i = 0; i < first.size; i++) {
            assertEquals(first.get(i).rankName, next.get(i).rankName);
            assertEquals(first.get(i).getRankIcon(), next.get(i).getRankIcon());
        }
    }
}
