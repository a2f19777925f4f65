/*
 * Wraps a merge item and, when constructed, looks up the monster entity whose id matches the
 * item's meta id.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.Player;

public class ItemMonster extends MergeItem {
    MonsterEntity monster;

    public ItemMonster(Player player, Player.ItemData data, ItemLevelManager levelManager) {
        super(player, data, levelManager);
        monster = player.monsterManager.getMonster(itemMeta.itemId);
    }
}
