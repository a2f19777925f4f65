/*
 * Renders one monster as a shop row with a buy button and a detail area, and keeps both in step
 * with that monster's buy state. bindViews finds the child views and binds the clicks.
 * setMonsterIndex then picks the monster, loads its icon and name, and calls refresh. refresh maps
 * the display buy state to a page on the buy button, fills the price and discount text, and sets
 * the icon shader and detail page. While the row is on the list it listens to five monster events
 * and calls refresh only when the event carries this row's entity; buy clicks go to a
 * ShopPurchaseHandler.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Component;
import com.ui.FilledImage;
import com.ui.Label;

public class MonsterItemNode extends Button {
    Button buyButton;
    FilledImage iconImage;
    Label discountLabel;
    Label priceLabel;
    Label nameLabel;
    Label idLabel;
    Component detailNode;
    public MonsterEntity monsterEntity;
    Player player = ((GameStage) stage).player;
    ShopPurchaseHandler itemController;
    JsonMeta.MonsterMeta monsterMeta;
    int pageState;
    boolean unlocked;

    /**
     * actionType goes to the ShopPurchaseHandler, and the no-argument constructor uses 1.
     * pageState stays -1 until setMonsterIndex runs.
     */
    public MonsterItemNode(int actionType) {
        itemController = new ShopPurchaseHandler(actionType, ((GameStage) stage));
        pageState = -1;
    }

    public MonsterItemNode() {
        this(1);
    }

    @Override
    protected void bindViews(JsonValue data) {
        buyButton = find("buyBtn");
        detailNode = find("detailBtn");
        nameLabel = detailNode.find("name");
        idLabel = detailNode.find("id");
        priceLabel = buyButton.find("price");
        iconImage = detailNode.find("icon");
        discountLabel = detailNode.find("discount");
        bindButtons();

        // Logs the store ad whenever a state callback reports the freeByVedio page, whatever
        // changed or isPost say.
        buyButton.controller.setStateListener((changed, prevPage, prevPageId, page, pageId, isPost) -> {
            if (page.equals("freeByVedio")) {
                ((GameStage) stage).tagHelper.videoPointTracker.logStoreAd(5);
            }
        });

        // This is a second click listener on buyButton; bindButtons above already added one that
        // calls itemController.onItemClicked.
        buyButton.addClickListener(button -> buyButton.controller.trigger(0, "freeByVedio"));
    }

    // Maps the monster's buy state to a PageState ordinal
    public int computeState() {
        // Values 0 to 7 pass through unchanged; anything else falls back to 2, the buyByGold
        // ordinal, so an unknown state shows the gold price.
        int buyState = monsterEntity.getDisplayBuyState();
        if (buyState == 0) {
            return 0;
        } else if (buyState == 1) {
            return 1;
        } else if (buyState == 2) {
            return 2;
        } else if (buyState == 3) {
            return 3;
        } else if (buyState == 6) {
            return 6;
        } else if (buyState == 4) {
            return 4;
        } else if (buyState == 5) {
            return 5;
        } else if (buyState == 7) {
            return 7;
        }
        return 2;
    }

    /**
     * Call only after bindViews, since it fills the bound views. monsterEntity must be set first
     * because every later line reads it.
     */
    public void setMonsterIndex(int monsterLevel) {
        monsterEntity = player.monsterManager.getMonster(monsterLevel);
        // The handler is loaded with the same level used to look up the entity.
        itemController.loadItem(monsterLevel);
        monsterMeta = ((JsonMeta) stage.jsonMeta).getMonster(monsterEntity.getId());
        // unlocked is read only here, so refresh enables the row by the value from the last
        // setMonsterIndex call.
        unlocked = monsterEntity.isUnlocked();
        iconImage.loadTexture(monsterMeta.icon);
        idLabel.setText(Integer.toString(monsterEntity.getId()));
        pageState = computeState();

        nameLabel.setText(monsterEntity.getName());
        buyButton.controller.setState("c1", pageState);
        refresh();
    }

    /** A row listens while it is on the list. */
    @Override
    protected void onEnter() {
        super.onEnter();
        registerListeners();
    }

    @Override
    protected void onExit() {
        super.onExit();
        unregisterListeners();
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // Paired with detach in unregisterListeners.
        itemController.attachVideoListener();
        // All five listeners are keyed by this, so removeListener(this) removes them together.
        // Each one compares its event entity by identity with monsterEntity.
        player.gameEventDispatcher.addListener(GameEvent.monster_unlock, this, args -> {
            MonsterEntity newMonster = (MonsterEntity) args[0];
            if (monsterEntity == newMonster) {
                refresh();
            }
        });

        player.gameEventDispatcher.addListener(GameEvent.monster_level_changed, this, changedArgs -> {
            MonsterEntity changedObj = (MonsterEntity) changedArgs[0];
            if (changedObj == monsterEntity) {
                refresh();
            }
        });

        player.gameEventDispatcher.addListener(GameEvent.monster_video_dicount_changed, this, percentArgs -> {
            MonsterEntity monster = (MonsterEntity) percentArgs[0];
            if (monster == monsterEntity) {
                refresh();
            }
        });

        player.gameEventDispatcher.addListener(GameEvent.monster_buy_state_changed, this, buyStateArgs -> {
            MonsterEntity monster = (MonsterEntity) buyStateArgs[0];
            if (monster == monsterEntity) {
                refresh();
            }
        });

        player.gameEventDispatcher.addListener(GameEvent.monster_count_changed, this, countArgs -> {
            MonsterEntity monster = (MonsterEntity) countArgs[0];
            if (monster == monsterEntity) {
                refresh();
            }
        });
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        itemController.detach();
        player.gameEventDispatcher.removeListener(this);
    }

    public void bindButtons() {
        buyButton.addClickListener(button -> itemController.onItemClicked());
        this.addClickListener(button -> {
            // The row click checks isUnlocked live, and it does nothing while a guide is active.
            if (!monsterEntity.isUnlocked()) {
                return;
            }
            if (player.guideManager.isActive()) {
                return;
            }
            stage.getUiManager().open(MonsterInfoPanel.class, monsterEntity.getId());
        });
    }

    public void refresh() {
        // The handler's action type is refreshed before the page is chosen.
        itemController.refreshActionType();
        pageState = computeState();
        buyButton.controller.setState("c1", pageState);

        // Gold, discount and diamond states set the price text; the other states leave it as it
        // was.
        if (pageState == PageState.buyByGold.ordinal()) {
            priceLabel.setText(monsterEntity.getBuyPrice().getDisplayText());
        } else if (pageState == PageState.hasDiscount.ordinal() || pageState == PageState.discountBuyVedio.ordinal()) {
            priceLabel.setText(monsterEntity.getBuyPrice().getDisplayText());
            discountLabel.setText("-" + monsterEntity.getDiscountPercent() + "%");
        } else if (pageState == PageState.buyByDiamond.ordinal()) {
            priceLabel.setText("" + monsterEntity.getDiamondPrice());
        }

        // Locked monsters draw with the sketch shader; null clears it for every other state.
        if (pageState == PageState.lock.ordinal()) {
            iconImage.loadShader("sketch");
        } else {
            iconImage.loadShader(null);
        }

        // Detail page: 0 when locked, 2 for the two discount states, 1 otherwise.
        if (pageState == PageState.lock.ordinal()) {
            detailNode.controller.setState("c1", 0);
        } else if (pageState == PageState.discountBuyVedio.ordinal() || pageState == PageState.hasDiscount.ordinal()) {
            detailNode.controller.setState("c1", 2);
        } else {
            detailNode.controller.setState("c1", 1);
        }

        setEnabled(unlocked);
    }

    /**
     * refresh compares pageState with these ordinals, and computeState passes buy-state numbers
     * through unchanged, so the order of the constants decides which price and shader each buy
     * state gets.
     */
    enum PageState {
        lock,               // 没解锁
        unlockNotBuy,       // 解锁还没买
        buyByGold,          // 金币购买
        buyByDiamond,       // 钻石购买
        freeByVedio,        // 视频免费购买
        discountBuyVedio,   // 视频购买打折
        hasDiscount         //  已打整的状态
    }
}
