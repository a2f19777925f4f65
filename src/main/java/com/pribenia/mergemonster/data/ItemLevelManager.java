/*
 * Builds runtime MergeItem objects from saved item data and the item config, upgrades them for
 * gold or diamonds, and caches two sums taken over all items. initItems wraps each saved item that
 * still has metadata, then creates a saved record for each configured id that lacks one.
 * createItem picks the class from the meta type. getLevelTotal and getBonusTotal recompute only
 * after onItemLevelChanged sets their dirty flags, so level changes must reach that callback for
 * the cached sums to stay current.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.ui.Cost;

public class ItemLevelManager
{
    Player player;

    IntMap<MergeItem> items;

    Player.ItemModuleData itemModule;

    boolean levelDirty;

    boolean bonusDirty;

    float cachedLevelTotal;

    float cachedBonusTotal;

    JsonMeta itemMeta;

    public ItemLevelManager(Player player, Player.ItemModuleData itemModuleData)
    {
        this.itemModule = itemModuleData;
        this.player = player;
        this.items = new IntMap<>();
        this.cachedLevelTotal = 0;
        this.cachedBonusTotal = 0;
        // Both flags start true, so the first call to each getter computes its sum.
        this.levelDirty = true;
        this.bonusDirty = true;
        // The cast requires the app's jsonMeta to be a JsonMeta instance.
        itemMeta = (JsonMeta) player.gameApp.jsonMeta;
    }

    public void initItems()
    {
        for (ObjectMap.Entry<String, Player.ItemData> entry : this.itemModule.items)
        {
            JsonMeta.ItemMeta meta = itemMeta.getItem(entry.value.id);
            // A saved item whose id is no longer in the metadata gets no runtime item, but its
            // saved record is left in place.
            if (meta == null)
            {
                continue;
            }

            MergeItem item = createItem(entry.value);
            this.items.put(item.getId(), item);
        }

        // make sure every configured item has a runtime entry and saved data
        Array<Integer> metaItems = itemMeta.idsOf("ItemConfig");
        for (int i = 0; i < metaItems.size; i++)
        {
            int itemId = metaItems.get(i);
            MergeItem item = this.items.get(itemId);
            if (item == null)
            {
                JsonMeta.ItemMeta meta = itemMeta.getItem(itemId);
                Player.ItemData itemData = new Player.ItemData();
                itemData.id = meta.id;
                item = createItem(itemData);
                this.items.put(item.getId(), item);
                // The saved map is keyed by the id as a decimal string; for example, id 12 is
                // stored under "12".
                this.itemModule.items.put(Integer.toString(item.getId()), itemData);
            }
        }
    }

    public MergeItem createItem(Player.ItemData itemData)
    {
        // Type 1 makes a MergeItemVariant and type 2 an ItemMonster; any other type makes a plain
        // MergeItem. The id must have metadata, or meta.type throws.
        JsonMeta.ItemMeta meta = itemMeta.getItem(itemData.id);
        if (meta.type == 1)
        {
            return new MergeItemVariant(player, itemData, this);
        }
        else if (meta.type == 2)
        {
            return new ItemMonster(player, itemData, this);
        }
        else
        {
            return new MergeItem(player, itemData, this);
        }
    }

    /**
     * Creates missing items on demand, but unlike initItems it does not add their data to the
     * saved item map.
     */
    public MergeItem getItem(int itemId)
    {
        MergeItem item = this.items.get(itemId);
        if (item == null)
        {
            Player.ItemData itemData = new Player.ItemData();
            itemData.id = itemId;
            item = createItem(itemData);
            this.items.put(itemId, item);
        }
        return item;
    }

    public ResultCode upgradeItem(MergeItem item, int freeType, int cost, int myId)
    {
        // Primary-type items are rejected before the max-level check.
        if (item.isPrimaryType())
        {
            return ResultCode.Invalid;
        }
        if (item.isMaxLevel())
        {
            return ResultCode.ToMaxLevel;
        }
        else if (freeType == 1)
        {
            if (!player.hasEnoughGold(new Cost(cost)))
            {
                return ResultCode.GoldNotEnough;
            }
            player.spendGold(cost);
            item.setLevel(item.getLevel() + 1);
        }
        else if (freeType == 2)
        {
            if (!player.hasDiamond(cost))
            {
                return ResultCode.DiamondNotEnough;
            }
            player.spendDiamond(cost);
            item.setLevel(item.getLevel() + 1);
        }
        else if (freeType == 3)
        {
            player.gameApp.tagHelper.buyShopItem(item);
        }
        return ResultCode.Ok;
    }

    /**
     * Sums getAddSpeed over every item, and caches the result until onItemLevelChanged marks it
     * stale.
     */
    public float getLevelTotal()
    {
        if (this.levelDirty)
        {
            float total = 0;
            for (IntMap.Entry<MergeItem> entry : this.items)
            {
                total += entry.value.getAddSpeed();
            }
            this.cachedLevelTotal = total;
            this.levelDirty = false;
        }

        return this.cachedLevelTotal;
    }

    /**
     * The same caching applies to the sum of getDiscount over every item.
     */
    public float getBonusTotal()
    {
        if (this.bonusDirty)
        {
            float total = 0;
            for (IntMap.Entry<MergeItem> entry : this.items)
            {
                total += entry.value.getDiscount();
            }
            this.cachedBonusTotal = total;
            this.bonusDirty = false;
        }

        return this.cachedBonusTotal;
    }

    public void onItemLevelChanged(MergeItem item, int oldLevel)
    {
        this.levelDirty = true;
        this.bonusDirty = true;
        this.player.markDirty();
        this.player.gameEventDispatcher.queueEvent(GameEvent.item_level_changed, item);
    }

    /**
     * Only the runtime map is cleared; the saved item data and the cached totals stay as they are.
     */
    public void clearItems()
    {
        this.items.clear();
    }
}
