/*
 * Plain holder of a node's position, anchor, base size and scale, which Node's transform methods
 * read and write.
 */
package com.ui;

/**
 * A node's place in its parent: x/y is the anchor point when anchored, else the bottom-left
 * corner; the anchor is a fraction of the unscaled base size.
 */
class LayoutBox {
	float x, y;
	float anchorX, anchorY;
	float baseWidth, baseHeight;
	float scaleX = 1, scaleY = 1;
	boolean anchored;
}
