/*
 * Tweens a component's color by reading channels 0, 1 and 2 at weight w.
 */
package com.ui;

/** Values are red, green, blue from 0 to 1. */
class ColorTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setColor(value(0, w), value(1, w), value(2, w));
	}
}
