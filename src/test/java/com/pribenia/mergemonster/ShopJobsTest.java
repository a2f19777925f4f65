/*
 * Drives the shop through a GameHost the way a player would: taps on named nodes, then
 * game.advance to let the scene play on, then assertions on the Player's gold, diamonds, monster
 * counts and park slots. The helpers form one path: reach forces monsters into the unlocked state,
 * openShop and row find the dialog and a monster's row, buy taps that row's button, and parked and
 * tip read the results back. Monster rows report an offer through getDisplayBuyState; the values
 * checked here are 2 for a gold sale, 3 for diamonds, 4 for a free video, 5 and 6 for a discount
 * video before and after watching it, and 7 for the guided buy.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.*;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.data.MergeItem;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.ui.DailyRewardPanel;
import com.pribenia.mergemonster.ui.MonsterInfoPanel;
import com.pribenia.mergemonster.ui.MonsterItemNode;
import com.pribenia.mergemonster.ui.MonsterRewardDialog;
import com.pribenia.mergemonster.ui.ShopDialog;
import com.pribenia.mergemonster.ui.TipDialog;
import com.ui.Cost;
import com.ui.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The shop from the main scene's button: its tabs, monster purchases (gold, diamonds, video offers),
 * the monster detail panel and the item list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    @Before
    public void setUp() {
        // Set before each test and cleared in tearDown, so the flag never carries over into other
        // test classes run in the same JVM.
        System.setProperty("skipGuide", "true");
    }

    @After
    public void tearDown() {
        System.clearProperty("skipGuide");
        // isLog is set by only one test, but it is cleared after every test so that it is always
        // reset.
        System.clearProperty("isLog");
    }

    /**
     * The main scene's startbtn opens the shop. Half a second of play lets the dialog appear
     * before it is looked up by class among the scene's dialogs.
     */
    private ShopDialog openShop(GameHost game) {
        game.tap(game.scene().findNode("startbtn"));
        game.advance(0.5f);
        return (ShopDialog) game.scene().dialogs.get(ShopDialog.class);
    }

    /** Precondition that play reaches by long merging: monsters 2 to top unlocked. */
    private static void reach(GameHost game, int top) {
        // Starts at 2 and includes top, so monster 1 is never touched. For example, top 11 unlocks
        // 2 through 11 and leaves 12 locked, which monsterDetailsFromItsRow relies on.
        for (int id = 2; id <= top; id++)
            game.player().monsterManager.getMonster(id).getData().bUnlock = true;
        game.player().monsterManager.refreshMonsterStates();
        game.player().monsterManager.refreshMonsterStates(); // the free-video and discount ids settle on the first
    }

    /** How many park slots hold the monster. */
    private static int parked(GameHost game, int id) {
        int n = 0;
        // Walks the slots from index 0 until getEntry returns null, counting each slot whose
        // monster id matches. Empty slots are counted only when their id matches.
        for (int i = 0; game.player().parkManager.getEntry(i) != null; i++)
            if (game.player().parkManager.getEntry(i).getMonsterId() == id)
                n++;
        return n;
    }

    /** Whether a toast with the text is on screen. */
    private static boolean tip(GameHost game, String text) {
        // Only toasts still on the fly layer count, and the text must match exactly. A tip that
        // has already faded no longer matches, so tests that need a later tip advance time first.
        for (Component c : game.scene().flyLayer.getChildren())
            if (c instanceof TipDialog && text.equals(c.getText()))
                return true;
        return false;
    }

    private static void buy(GameHost game, ShopDialog shop, int id) {
        // A fifth of a second is enough for the tap's effect on the balances and the toast to
        // show. If row finds no row for the id, it returns null and this line throws.
        game.tap(row(shop, id).find("buyBtn"));
        game.advance(0.2f);
    }

    /** The shop row of the monster. */
    private static MonsterItemNode row(ShopDialog shop, int id) {
        // Every child of the monster list is cast to MonsterItemNode, so the list must hold only
        // such rows; any other child type would throw here.
        for (Component c : shop.find("node").find("listview_monster").getChildren())
            if (((MonsterItemNode) c).monsterEntity.getId() == id)
                return (MonsterItemNode) c;
        return null;
    }

    @Test
    public void shopOpensAndSwitchesTabs() throws Exception {
        // A freshly opened shop shows the monster list and hides the item list.
        GameHost game = GameHost.start();
        ShopDialog shop = openShop(game);
        assertNotNull(shop);
        Component lists = shop.find("node");
        Component monsters = lists.find("listview_monster"), items = lists.find("listview_shop");
        assertTrue(monsters.isVisible());
        assertFalse(items.isVisible());

        game.tap(lists.find("tab_shop"));
        game.advance(0.5f);
        // The indicator's x after the tab animation is kept, so the page opened directly on kShop
        // can be checked to put it in the same place.
        float shopTabX = lists.find("label").getX(); // the indicator under the shop tab
        assertTrue(items.isVisible());
        assertFalse(monsters.isVisible());
        assertTrue(items.getChildren().size > 0);

        // No advance follows this tap: switching the lists' visibility happens during the tap
        // itself.
        game.tap(lists.find("tab_monster"));
        assertTrue(monsters.isVisible());
        assertFalse(items.isVisible());

        game.tap(shop.find("closebtn"));
        game.advance(1);
        assertFalse(game.scene().isPageOpen(ShopDialog.class));
        // Closing does more than hide the shop; the dialog is detached from its parent.
        assertNull(shop.parent);

        shop = game.scene().showPage(ShopDialog.class, ShopDialog.LabelEnum.kShop); // opened on the shop tab
        game.advance(0.5f);
        assertTrue(shop.find("node").find("listview_shop").isVisible());
        // A tolerance of half a pixel allows for float drift between the tapped path and the
        // directly opened path.
        assertEquals(shopTabX, shop.find("node").find("label").getX(), 0.5f);
    }

    @Test
    public void buyMonstersWithGoldAndDiamonds() throws Exception {
        GameHost game = GameHost.start();
        Player p = game.player();
        reach(game, 11);
        p.addGoldChecked(new Cost(20000)); // gold for the purchase
        // With the free-video cooldown running, monster 9 cannot be offered for free, so its row
        // falls back to the diamond sale (state 3).
        p.monsterManager.startFreeVideoCooldown(); // no free video: monster 9 sells for diamonds
        ShopDialog shop = openShop(game);
        MonsterEntity m7 = p.monsterManager.getMonster(7), m9 = p.monsterManager.getMonster(9);
        assertEquals(2, m7.getDisplayBuyState());
        assertEquals(3, m9.getDisplayBuyState());

        // Both values are copied into new Cost objects so the comparison after the buy uses the
        // amounts from before it.
        Cost gold = new Cost(p.getGold()), price = m7.getBuyPrice();
        buy(game, shop, 7);
        assertTrue(p.getGold().equalsValue(gold.subtract(price)));
        assertEquals(1, m7.getCount());
        assertEquals(1, parked(game, 7));

        gold = new Cost(p.getGold()); // the next one costs 7% more than what is left
        buy(game, shop, 7);
        // The refused buy leaves gold exactly as it was and adds no park slot.
        assertTrue(p.getGold().equalsValue(gold));
        assertEquals(1, parked(game, 7));
        assertTrue(game.scene().isPageOpen(DailyRewardPanel.class)); // monster 3 reached: the daily gold offer

        // The daily offer panel would cover the shop rows, so it is closed before the diamond
        // buys.
        game.scene().closePage(DailyRewardPanel.class); // the gold-lack offer is tested on its own
        game.advance(0.5f);
        int diamond = p.getDiamond();
        buy(game, shop, 9);
        // Exactly the monster's diamond price is taken, with no extra fee.
        assertEquals(diamond - m9.getDiamondPrice(), p.getDiamond());
        assertEquals(1, m9.getCount());
        assertEquals(1, parked(game, 9));
        // The second diamond buy fails because the balance left after the first buy is below the
        // price; the slot count stays at 1.
        buy(game, shop, 9);
        assertTrue(tip(game, "Not enough diamonds"));
        assertEquals(1, parked(game, 9));

        // Monster 1 is added until checkAvailablePark stops reporting Ok, which leaves no free
        // slot.
        while (p.parkManager.checkAvailablePark(1).isOk())
            p.parkManager.addMonster(1); // a full park
        // The gold is topped up so that only the lack of space can refuse the buy.
        p.addGoldChecked(new Cost(100000));
        gold = new Cost(p.getGold());
        buy(game, shop, 7);
        assertTrue(tip(game, "No free place"));
        assertTrue(p.getGold().equalsValue(gold));
        // A refused buy neither charges gold nor raises the monster's count.
        assertEquals(1, m7.getCount());
    }

    @Test
    public void freeMonsterByVideo() throws Exception {
        GameHost game = GameHost.start();
        Player p = game.player();
        reach(game, 11);
        game.tap(openShop(game).find("closebtn")); // the rows of a closed shop take no part
        game.advance(1);
        ShopDialog shop = openShop(game);
        MonsterEntity m9 = p.monsterManager.getMonster(9);
        // Unlike the other tests, no cooldown was started here, so monster 9 is offered for a free
        // video.
        assertEquals(4, m9.getDisplayBuyState());
        Cost gold = new Cost(p.getGold());
        int diamond = p.getDiamond();

        // The video purchase grants the monster, starts the free-video cooldown and switches the
        // row to the diamond sale. It spends no gold and no diamonds, as the asserts below check.
        buy(game, shop, 9);
        game.advance(1);
        MonsterRewardDialog reward = (MonsterRewardDialog) game.scene().dialogs.get(MonsterRewardDialog.class);
        assertNotNull(reward);
        assertEquals(1, m9.getCount());
        assertEquals(1, parked(game, 9));
        assertTrue(p.monsterManager.getFreeVideoCooldown() > 0);
        assertEquals(3, m9.getDisplayBuyState());
        assertTrue(p.getGold().equalsValue(gold));
        assertEquals(diamond, p.getDiamond());

        game.tap(reward.find("collect"));
        game.advance(1);
        assertFalse(game.scene().isPageOpen(MonsterRewardDialog.class));
        // Collecting only closes the reward dialog; it does not park a second copy.
        assertEquals(1, parked(game, 9));
    }

    @Test
    public void discountByVideoThenBuy() throws Exception {
        GameHost game = GameHost.start();
        Player p = game.player();
        reach(game, 11);
        p.addGoldChecked(new Cost(50000)); // gold for the purchase
        ShopDialog shop = openShop(game);
        MonsterEntity m8 = p.monsterManager.getMonster(8);
        assertEquals(5, m8.getDisplayBuyState());
        Cost full = m8.getBuyPrice();

        // The first tap on a discount row buys nothing. It applies the discount and switches the
        // row to state 6.
        buy(game, shop, 8);
        game.advance(0.5f);
        assertTrue(tip(game, "Discount applied"));
        assertTrue(p.monsterManager.isDiscountMonster(8));
        assertEquals(6, m8.getDisplayBuyState());
        Cost price = m8.getBuyPrice();
        // The new price is the full price times (1 - rate). For example, a full price of 1000 with
        // a rate of 0.3 gives 700.
        assertTrue(price.equalsValue(full.multiply(1 - m8.getDiscountRate())));
        assertEquals(0, m8.getCount());

        Cost gold = new Cost(p.getGold());
        // The second tap buys at the discounted price. It also uses up the discount, starts the
        // discount cooldown and returns the row to the plain gold sale.
        buy(game, shop, 8);
        assertTrue(p.getGold().equalsValue(gold.subtract(price)));
        assertEquals(1, parked(game, 8));
        assertFalse(p.monsterManager.isDiscountMonster(8));
        assertTrue(p.monsterManager.getDiscountCooldown() > 0);
        assertEquals(2, m8.getDisplayBuyState());
    }

    @Test
    public void monsterDetailsFromItsRow() throws Exception {
        GameHost game = GameHost.start();
        Player p = game.player();
        reach(game, 11);
        ShopDialog shop = openShop(game);
        MonsterEntity m7 = p.monsterManager.getMonster(7);

        // Monster 12 already has a row, but the row is locked because reach stopped at 11, so its
        // detail button opens nothing.
        game.tap(row(shop, 12).find("detailBtn")); // still locked: no details
        game.advance(0.5f);
        assertFalse(game.scene().isPageOpen(MonsterInfoPanel.class));

        game.tap(row(shop, 7).find("detailBtn"));
        game.advance(0.5f);
        MonsterInfoPanel info = (MonsterInfoPanel) game.scene().dialogs.get(MonsterInfoPanel.class);
        assertNotNull(info);
        // The level label shows the monster id, which is 7 for monster 7.
        assertEquals("7", info.find("level").getText());
        assertEquals(m7.getName(), info.find("name").getText());
        // Experience is shown as current/maximum, built from the same two getters.
        assertEquals(m7.getExp() + "/" + m7.getMaxLevelExp(), info.find("exp").getText());
        assertEquals(1, info.find("monster_node").getChildren().size);
        assertFalse(info.find("buyBtn").isVisible()); // this build sells from the rows only

        game.tap(info.find("close"));
        game.advance(1);
        assertFalse(game.scene().isPageOpen(MonsterInfoPanel.class));
        // Closing the detail panel returns to the shop, which stayed open underneath it.
        assertTrue(game.scene().isPageOpen(ShopDialog.class));
    }

    @Test
    public void shopItemsUpgradeAndPacksGoToTheStore() throws Exception {
        // Logging is switched on so the SDK's recharge line is recorded in ShadowLog and can be
        // searched afterwards.
        System.setProperty("isLog", "true");
        GameHost game = GameHost.start();
        Player p = game.player();
        ShopDialog shop = openShop(game);
        game.tap(shop.find("node").find("tab_shop"));
        // The row list is read once and reused. The rows stay the same objects across purchases,
        // and their price labels update in place.
        Array<Component> rows = shop.find("node").find("listview_shop").getChildren();
        MergeItem speed = p.itemManager.getItem(1), card = p.itemManager.getItem(2);

        game.tap(rows.get(0).find("buyBtn")); // 10k, 5k held
        game.advance(0.2f);
        assertTrue(tip(game, "Not enough gold"));
        assertEquals(0, speed.getLevel());
        p.addGoldChecked(new Cost(10000)); // gold for the upgrade
        Cost gold = new Cost(p.getGold());
        game.tap(rows.get(0).find("buyBtn"));
        game.advance(0.2f);
        assertEquals(1, speed.getLevel());
        // Exactly the 10k upgrade price is taken.
        assertTrue(p.getGold().equalsValue(gold.subtract(10000)));
        assertTrue(tip(game, "Bought!"));
        // After the upgrade, the button shows the next level's price, formatted by Cost.toString.
        assertEquals(new Cost(speed.getPrice()).toString(), rows.get(0).find("buyBtn").find("price").getText());

        game.tap(rows.get(1).find("buyBtn")); // 50 of the 50 diamonds held
        game.advance(0.2f);
        assertEquals(1, card.getLevel());
        // Level 1 of the card costs all 50 starting diamonds.
        assertEquals(0, p.getDiamond());
        game.tap(rows.get(1).find("buyBtn"));
        game.advance(0.2f);
        assertTrue(tip(game, "Not enough diamonds"));
        assertEquals(1, card.getLevel());
        // Each further level doubles the price, so levels 2 to 5 cost 1500 together and leave
        // exactly 0.
        p.addDiamond(1500); // 100+200+400+800: diamonds for the remaining levels
        for (int i = 0; i < 4; i++) {
            game.tap(rows.get(1).find("buyBtn"));
            game.advance(0.2f);
        }
        assertEquals(5, card.getLevel());
        assertEquals(0, p.getDiamond());
        game.advance(2); // the earlier tips fade out
        game.tap(rows.get(1).find("buyBtn"));
        game.advance(0.2f);
        // Past level 5 the buy is refused with its own tip, and the button reads Max instead of a
        // price.
        assertTrue(tip(game, "Top level reached"));
        assertEquals(5, card.getLevel());
        assertEquals("Max", rows.get(1).find("buyBtn").find("price").getText());

        game.tap(rows.get(2).find("buyBtn")); // 100 diamonds for real money: the store answers unpaid
        game.advance(1);
        boolean requested = false;
        // Each log entry for the tag is compared; |= keeps the flag true once any entry matches
        // the recharge request.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameSdkImpl"))
            requested |= item.msg.equals("recharge :diamond_100, skuType:inapp");
        assertTrue(requested);
        // The store answered unpaid, so no diamonds are granted and nothing else changes.
        assertEquals(0, p.getDiamond());
        assertEquals(1, speed.getLevel());
        assertFalse(tip(game, "Bought!"));
    }

    @Test
    public void mergeBuyInTheShopGuide() throws Exception {
        GameHost game = GameHost.start();
        Player p = game.player();
        reach(game, 3);
        game.scene().showGuide(2001); // the shop guide, as the third player level brings it
        game.advance(1);
        // The first tap on startbtn goes to the guide's panel. The second tap opens the shop,
        // which is why openShop is not used here.
        game.tap(game.scene().findNode("startbtn")); // past the guide's first panel
        game.advance(1);
        game.tap(game.scene().findNode("startbtn"));
        game.advance(0.5f);
        ShopDialog shop = (ShopDialog) game.scene().dialogs.get(ShopDialog.class);
        MonsterEntity m3 = p.monsterManager.getMonster(3);
        // The guide has moved to its buy step, and monster 3's row shows the guided offer (state
        // 7).
        assertEquals(GuideTagType.BuyMonster, p.guideManager.getCurrentTag());
        assertEquals(7, m3.getDisplayBuyState());
        Cost gold = new Cost(p.getGold());

        buy(game, shop, 3);
        assertEquals(1, m3.getCount());
        assertEquals(1, parked(game, 3));
        // The guided buy grants the monster without taking any gold.
        assertTrue(p.getGold().equalsValue(gold));
    }

    /** Gold of exactly an item's price buys its upgrade, as every other buy takes an equal amount. */
    @Test
    public void itemUpgradeWithExactlyItsPrice() throws Exception {
        // The game starts with 5k gold, so the top-up below reaches exactly the 10k price.
        GameHost game = GameHost.start();
        Player p = game.player();
        ShopDialog shop = openShop(game);
        game.tap(shop.find("node").find("tab_shop"));
        MergeItem speed = p.itemManager.getItem(1);
        p.addGoldChecked(new Cost(5000)); // 5k held: 10k, the price
        game.tap(shop.find("node").find("listview_shop").getChildren().get(0).find("buyBtn"));
        game.advance(0.2f);
        assertTrue(tip(game, "Bought!"));
        assertEquals(1, speed.getLevel());
        // The balance ends at exactly 0, so a balance equal to the price passes the check.
        assertTrue(p.getGold().equalsValue(0));
    }
}
