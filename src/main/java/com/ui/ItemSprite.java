/*
 * Hands a texture region's position, size and rotated flag unchanged to SpriteHolder for package
 * image items.
 */
package com.ui;

import com.badlogic.gdx.graphics.Texture;

/** The sprite a package image item holds. */
class ItemSprite extends SpriteHolder {
	ItemSprite(Texture texture, int x, int y, int width, int height, boolean rotated) {
		super(texture, x, y, width, height, rotated);
	}
}
