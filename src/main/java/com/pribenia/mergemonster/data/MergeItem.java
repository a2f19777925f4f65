/*
 * Wraps one player-owned item. The constructor looks up the static item record from the game's
 * JsonMeta, along with the level records for the current and the next level. The getters read
 * price, speed bonus and discount from those records. setLevel reloads both level records and then
 * tells the ItemLevelManager the previous level.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;

public class MergeItem{
    /**
     * Receives onItemLevelChanged after each actual level change.
     */
    protected ItemLevelManager listener;

    protected Player player;
    protected Player.ItemData itemData;
    protected JsonMeta.ItemMeta itemMeta;
    protected JsonMeta.ItemLevelMeta levelMeta;
    /**
     * Null when no record exists for level + 1, which isMaxLevel treats as the top level.
     */
    protected JsonMeta.ItemLevelMeta nextLevelMeta;

    public MergeItem(Player player, Player.ItemData data, ItemLevelManager listener) {
        this.itemData = data;
        this.player = player;
        this.listener = listener;
        JsonMeta meta = (JsonMeta) player.gameApp.jsonMeta;
        itemMeta = meta.getItem(itemData.id);
        levelMeta = meta.getItemLevel(makeId(itemData.id, itemData.level));
        nextLevelMeta = meta.getItemLevel(makeId(itemData.id, itemData.level + 1));
    }

    public int getId() {
        return itemData.id;
    }

    public int getItemId() {
        return itemMeta.itemId;
    }

    public boolean isPrimaryType() {
        return itemMeta.type == 1;
    }

    public int getLevel() {
        return itemData.level;
    }

    public void setLevel(int level) {
        // An unchanged level returns early, so no records are reloaded and the listener is not
        // called.
        if (level == itemData.level) {
            return;
        }

        int old = itemData.level;
        itemData.level = level;
        JsonMeta meta = (JsonMeta) player.gameApp.jsonMeta;
        levelMeta = meta.getItemLevel(makeId(itemMeta.id, itemData.level));
        nextLevelMeta = meta.getItemLevel(makeId(itemData.id, itemData.level + 1));

        // Runs after the new records are loaded, so the listener already sees the new price and
        // bonuses.
        listener.onItemLevelChanged(this, old);
    }

    public boolean isMaxLevel() {
        return nextLevelMeta == null;
    }

    public int getPrice() {
        // A level with no record yields 0 here and in the two getters below.
        if (levelMeta != null) {
            return levelMeta.price;
        }
        return 0;
    }

    public float getAddSpeed() {
        if (levelMeta != null) {
            return levelMeta.add_speed;
        }
        return 0;
    }

    public float getDiscount() {
        if (levelMeta != null) {
            return levelMeta.discount;
        }
        return 0;
    }

    public String getName() {
        return itemMeta.name;
    }

    public String getIcon() {
        return itemMeta.icon;
    }

    /**
     * Level records are keyed as itemId * 100 + level; for example, item 3 at level 7 gives 307.
     * Keys stay distinct only while the level is below 100.
     */
    public int makeId(int itemId, int level) {
        return itemId * 100 + level;
    }
}
