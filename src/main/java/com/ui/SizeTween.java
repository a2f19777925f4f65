/*
 * Sets width and height to value(0, w) and value(1, w), one channel per axis.
 */
package com.ui;

class SizeTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setSize(value(0, w), value(1, w));
	}
}
