/*
 * One row of the shop, bound to a shop level by setItemLevel, which looks up the ShopMeta and, for
 * most item ids, the MergeItem being sold. refresh fills the icon, name and price from the meta
 * and falls back to the item's own values. The buy button either starts a store purchase for cost
 * type 3 or upgrades the item through ItemLevelManager and shows a tip for the result. While
 * entered, the panel listens for item level and count changes and refreshes only for its own item;
 * onExit removes those listeners.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.data.ItemLevelManager;
import com.pribenia.mergemonster.data.MergeItem;
import com.ui.Button;
import com.ui.Component;
import com.ui.Cost;
import com.ui.FilledImage;
import com.ui.Label;

public class ShopItemPanel extends Button {
    /**
     * Both this initializer and the one for upgrader read gameStage, so it must already be a
     * GameStage.
     */
    Player player = ((GameStage) gameStage).player;
    private int itemLevel = 1;
    private FilledImage detailImage;
    private Label detailLabel;
    private JsonMeta.ShopMeta shopMeta;
    private MergeItem item;
    private ItemLevelManager upgrader = ((GameStage) gameStage).player.itemManager;
    private Label priceLabel;
    private FilledImage iconImage;
    private Component detailButton;
    private Button itemPanel;

    @Override
    protected void onCreate(JsonValue root) {
        super.onCreate(root);
        itemPanel = find("buyBtn");
        detailButton = find("detailbtn");
        detailImage = detailButton.find("icon");
        detailLabel = detailButton.find("name");
        // The price label and the currency icon come from the buy button, while the name label
        // comes from the detail button.
        priceLabel = itemPanel.find("price");
        iconImage = itemPanel.find("icon");

        // The listener reads shopMeta and item at click time, so setItemLevel must run before the
        // first click. For cost types other than 3, item must be non-null because its price is
        // read.
        itemPanel.addClickListener(button -> {
            // cost type 3 is paid with real money through the store
            if (shopMeta.cost_type == 3) {
                JsonMeta.PaymentMeta payment = player.metaData.payments.get(shopMeta.tag);
                ((GameStage) gameStage).platform.setText(payment.productID, "inapp");
            }
            else {
                // The item's current price and shopMeta.num go in with the cost type. A result
                // code other than the four checked here shows no tip.
                ResultCode rc = upgrader.upgradeItem(item, shopMeta.cost_type, item.getPrice(), shopMeta.num);
                if (rc == ResultCode.GoldNotEnough) {
                    gameStage.getUiManager().showTip("NoGold");
                }
                else if (rc == ResultCode.DiamondNotEnough) {
                    gameStage.getUiManager().showTip("NoDiamond");
                }
                else if (rc == ResultCode.ToMaxLevel) {
                    gameStage.getUiManager().showTip("MaxLevel");
                }
                else if (rc == ResultCode.Ok) {
                    gameStage.getUiManager().showTip("BuyItemOk");
                }
            }
        });

        addClickListener(button -> {
        });
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        // onEnter and onExit forward to onShow and onDispose. As a result, listeners are added on
        // every enter, and all listeners owned by this panel are removed on every exit.
        onShow();
    }

    @Override
    protected void onExit() {
        super.onExit();
        onDispose();
    }

    @Override
    public void onShow() {
        super.onShow();

        player.gameEventDispatcher.addListener(GameEvent.item_level_changed, this, os -> {
            MergeItem changedItem = (MergeItem) os[0];
            // The comparison is by identity, so only the exact MergeItem instance this panel holds
            // triggers a refresh.
            if (item == changedItem) {
                refresh();
            }
        });

        player.gameEventDispatcher.addListener(GameEvent.item_num_changed, this, os -> {
            MergeItem changedItem = (MergeItem) os[0];
            if (item == changedItem) {
                refresh();
            }
        });
    }

    @Override
    public void onDispose() {
        super.onDispose();
        player.gameEventDispatcher.removeListener(this);
    }

    public void setItemLevel(int level) {
        itemLevel = level;
        JsonMeta meta = (JsonMeta) metaStore;
        shopMeta = meta.getShop(itemLevel);
        // Ids from 1001 to 1999 do not reassign item. For example, itemId 1500 leaves item as an
        // earlier call set it, which is null on first use.
        if (shopMeta.itemId <= 1000 || shopMeta.itemId >= 2000) {
            item = upgrader.getItem(shopMeta.itemId);
        }

        refresh();
    }

    public void refresh() {
        // The meta's icon and name override the item's own when they are present.
        if (shopMeta.icon != null) {
            iconImage.loadTexture(shopMeta.icon);
        }
        else {
            if (item != null) {
                iconImage.loadTexture(item.getIcon());
            }
        }

        if (shopMeta.name != null) {
            detailLabel.setText(shopMeta.name);
        }
        else {
            if (item != null) {
                detailLabel.setText(item.getName());
            }
        }

        // Store items hide the currency icon, centre the price pivot and show "$" plus the payment
        // price at (70, 27). Other cost types left-align the pivot and show "Max" or the formatted
        // price, and they leave the label untouched when there is no item.
        if (shopMeta.cost_type == 3) {
            iconImage.setVisible(false);
            priceLabel.setPivot(0.5f, 0.5f, true);
            JsonMeta.PaymentMeta payment = player.metaData.payments.get(shopMeta.tag);
            priceLabel.setText("$" + payment.price);
            priceLabel.setPosition(70, 27);
        }
        else {
            iconImage.setVisible(true);
            priceLabel.setPivot(0, 0, true);
            if (item != null) {
                if (item.isMaxLevel())
                    priceLabel.setText("Max");
                else
                    priceLabel.setText(new Cost(item.getPrice()).toString());
            }
        }
    }
}
