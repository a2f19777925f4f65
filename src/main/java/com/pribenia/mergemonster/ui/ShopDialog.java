/*
 * A full-screen shop with two tabs, monsters and shop items. Each tab's list is built the first
 * time that tab is shown and is afterwards only made visible or hidden. setArgs picks the starting
 * tab, defaulting to monsters. setupView then positions the tab indicator, hides both lists and
 * calls switchTab. After that, the controller's onTabChanged slides the indicator and switches
 * tabs for the labels "a" and "c". onOpen subscribes the currency labels to gold and diamond
 * changes and the monster list to unlock and level events, and puts the dialog into
 * UiManager.dialogMap; unbindEvents undoes each of these.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Controller;
import com.ui.Label;
import com.ui.ListView;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

import java.util.Comparator;

import unnamed.SpineNode;

public class ShopDialog extends Callback implements Controller.NodeListener {
    public enum LabelEnum {
        kMonster,
        kShop
    }

    private Component tabIndicator;

    private LabelEnum initialTab;
    private LabelEnum currentTab;
    /**
     * These flags make showMonsterTab and showShopTab build their lists only on the first visit.
     */
    private boolean monstersBuilt = false;
    private boolean shopItemsBuilt = false;

    private Label goldLabel;
    private Label diamondLabel;

    private SpineNode shopCharacter;
    private ListView monsterListView;
    private ListView shopListView;

    private Array<MonsterItemNode> monsterItemCache = new Array<>();
    /**
     * Holds the cards currently in the monster list, in display order; refreshMonsterList reuses
     * them by position.
     */
    private Array<MonsterItemNode> monsterItems = new Array<>();

    private Player player;

    public ShopDialog() {
        player = ((GameStage) stage).player;
        loadUi("main/界面/商店/商店界面");
        setSize(stage.getWidth(), stage.getHeight());

        shopCharacter = new SpineNode("shop");
        shopCharacter.setPosition(50, 196);
        shopCharacter.setScale(0.375f);

        addChild(shopCharacter);
        shopCharacter.play("stand" + MathUtils.random(1, 4), true);
    }

    @Override
    public void setArgs(Object[] args) {
        // Without arguments the dialog opens on monsters; if an argument is given, args[0] must be
        // a LabelEnum.
        initialTab = LabelEnum.kMonster;
        if (args.length > 0) {
            initialTab = (LabelEnum) args[0];
        }
    }

    @Override
    public void onOpen() {
        player.registerEvent(this, Player.EventType.GoldChanged,      this::refreshCurrencyLabels);
        player.registerEvent(this, Player.EventType.DiamondChanged,   this::refreshCurrencyLabels);

        player.gameEventDispatcher.addListener(GameEvent.monster_unlock,     this, s -> refreshMonsterList());
        player.gameEventDispatcher.addListener(GameEvent.item_level_changed, this, s -> refreshMonsterList());

        UiManager.dialogMap.put("ShopDialog", this);
    }

    @Override
    protected void unbindEvents() {
        super.unbindEvents();
        UiManager.dialogMap.remove("ShopDialog");
        player.unregisterAll(this);
        player.gameEventDispatcher.removeListener(this);
    }

    @Override
    protected void setupView() {
        Component currencyNode = find("node");

        monsterListView = currencyNode.find("listview_monster");

        // This margin centres a 486-wide column; for example, a 720-wide stage gives (720 - 486) /
        // 2 = 117 on each side.
        float left = (stage.getWidth() - 486.0f) * 0.5f;
        shopListView    = (ListView) currencyNode.find("listview_shop");
        monsterListView.setMargin(2, left);
        shopListView.setMargin(2, left);

        diamondLabel = currencyNode.find("diamond");
        goldLabel = currencyNode.find("gold");

        tabIndicator = currencyNode.find("label");
        // The indicator starts under the initial tab: a quarter of the width, the middle of the left
        // half, for monsters, three quarters for the shop. onTabChanged moves it between 1/4 and 3/4.
        tabIndicator.setOffsetX(getWidth() * 0.5f * (initialTab == LabelEnum.kShop ? 1.5f : 0.5f));

        currencyNode.controller.addListener(this);

        // Both lists start hidden so that switchTab's updateTabVisibility alone decides which one
        // is visible.
        monsterListView.setVisible(false);
        shopListView.setVisible(false);

        refreshCurrencyLabels();
        switchTab(initialTab);
        // During the BuyMonster guide step, scrolling is locked so the guided card stays where it
        // is.
        if (player.guideManager.getCurrentTag() == GuideTagType.BuyMonster){
            monsterListView.setScrollEnabled(false);
        }

        // currentTab is already set at this point, so if this state change reaches onTabChanged,
        // its early return ignores it.
        currencyNode.controller.setState("c1", initialTab.ordinal());

        ((GameStage) stage).platform.setBannerVisible(false);
    }

    public void switchTab(LabelEnum tabType) {
        // Because of this early return, logStoreAd is logged only on an actual switch to the
        // monster tab.
        if (tabType == currentTab) return;

        if (tabType == LabelEnum.kMonster) {
            showMonsterTab();
            ((GameStage) stage).tagHelper.videoPointTracker.logStoreAd(4);
        } else if (tabType == LabelEnum.kShop) {
            showShopTab();
        }
    }

    public void updateTabVisibility() {
        monsterListView.setVisible(currentTab == LabelEnum.kMonster);
        shopListView.setVisible(currentTab == LabelEnum.kShop);
    }

    public void refreshCurrencyLabels() {
        diamondLabel.setText(Integer.toString(player.getDiamond()));
        goldLabel.setText(player.getGold().getText());
    }

    // Owned monsters, highest id first, preceded by the first monster not yet owned
    public Array<Integer> getUnlockedMonsterIds() {
        JsonMeta meta = (JsonMeta) stage.jsonMeta;
        Array<Integer> ids    = new Array<>();
        int nextUnownedId = 0;
        // The scan stops at the first locked id in config order, so unlocked ids that come after
        // it are not listed. For example, with ids 1 to 5 and 1 to 3 unlocked, the result is [4,
        // 3, 2, 1].
        for (Integer id : meta.idsOf("MonsterConfig")) {
            if (player.monsterManager.getMonster(id).isUnlocked()) {
                ids.add(id);
            } else {
                nextUnownedId = id;
                break;
            }
        }
        ids.sort(new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return compareDesc(o1, o2);
            }
            private int compareDesc(Integer o1, Integer o2) {
                // Returning o2 - o1 sorts the ids in descending order.
                return o2 - o1;
            }
        });

        // nextUnownedId stays 0 when every monster is unlocked, so no locked card is put in front.
        if (nextUnownedId > 0) {
            ids.insert(0, nextUnownedId);
        }
        return ids;
    }

    /**
     * Each id is written into the existing card at the same position, and new cards are created
     * only for extra ids. For example, 3 cards and 5 ids creates 2 cards; 5 cards and 3 ids
     * releases the cards at indices 4 and 3.
     */
    public void refreshMonsterList() {
        Array<Integer> ids = getUnlockedMonsterIds();
        for (int i = 0; i < ids.size; i++) {
            int id = ids.get(i);
            if (monsterItems.size > i) {
                MonsterItemNode node = monsterItems.get(i);
                node.setMonsterIndex(id);
            } else {
                MonsterItemNode node = (MonsterItemNode) monsterListView.createItem("main/界面/商店/怪物卡片");
                node.setMonsterIndex(id);
                dialogMap.put("monster" + id, node);
                monsterItems.add(node);
            }
        }
        // The loop runs backwards so that removeIndex never shifts entries that have not been
        // visited yet.
        for (int i = monsterItems.size - 1; i >= ids.size; i--) {
            MonsterItemNode node = monsterItems.get(i);
            node.release();
            monsterItems.removeIndex(i);
        }
    }

    public void showMonsterTab() {
        if (!monstersBuilt) {
            refreshMonsterList();
            monstersBuilt = true;
        }
        currentTab = LabelEnum.kMonster;
        updateTabVisibility();
    }

    public void showShopTab() {
        if (!shopItemsBuilt) {
            JsonMeta meta = (JsonMeta) stage.jsonMeta;
            // One shop panel is created per ShopConfig id, in config order.
            for (Integer id : meta.idsOf("ShopConfig")) {
                ShopItemPanel shopItem = (ShopItemPanel) shopListView.createItem("main/ShopItem");
                shopItem.setItemLevel(id);
            }
            shopItemsBuilt = true;
        }
        currentTab = LabelEnum.kShop;
        updateTabVisibility();
    }

    @Override
    protected void bindButtons() {
        ((Button) dialogMap.get("closebtn")).addClickListener(btn -> close());
    }

    @Override
    public void onTabChanged(Component nodeObject, String prevLabel, int prevIndex,
                             String currLabel, int currIndex, boolean isAnimated) {
        // The controller can report the tab that is already current; this return skips both the
        // indicator tween and the switch.
        if (currIndex == currentTab.ordinal())
            return;

        // Clearing actions first stops an unfinished slide from competing with the new one.
        tabIndicator.clearActions();
        if (currIndex == 0) {
            tabIndicator.addAction(Tween.moveTo(0.3f, getWidth() * 0.5f * 0.5f, tabIndicator.getY(), EaseType.QuadOut));
        } else {
            tabIndicator.addAction(Tween.moveTo(0.3f, getWidth() * 0.5f * 1.5f, tabIndicator.getY(), EaseType.QuadOut));
        }

        // Only the labels "a" and "c" switch the tab; any other label just moves the indicator.
        if (currLabel.equals("a")) {
            switchTab(LabelEnum.kMonster);
        } else if (currLabel.equals("c")) {
            switchTab(LabelEnum.kShop);
        }
    }

    @Override
    protected void enableInput() {
        ((GameStage) stage).platform.setBannerVisible(true);
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
