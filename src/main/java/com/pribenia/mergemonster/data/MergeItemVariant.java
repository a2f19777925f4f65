/*
 * Adds no behavior to MergeItem; the constructor forwards every argument to it.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.Player;

public class MergeItemVariant extends MergeItem {
    public MergeItemVariant(Player player, Player.ItemData data, ItemLevelManager listener) {
        super(player, data, listener);
    }
}
