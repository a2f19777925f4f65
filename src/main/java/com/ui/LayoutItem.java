/*
 * Plain box with derived edges and anchor point; for example, x 10, width 40 and pivotX 0.5 give
 * anchorX 30.
 */
package com.ui;

/** A box the relation solvers move: x/y is the bottom-left corner, the pivot a fraction of the size. */
class LayoutItem {
	float x, y, width, height;
	float pivotX, pivotY;

	float anchorX() {
		return x + pivotX * width;
	}

	float anchorY() {
		return y + pivotY * height;
	}

	float left() {
		return x;
	}

	float right() {
		return x + width;
	}
}
