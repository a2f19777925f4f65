/*
 * Sets x and y scale to value(0, w) and value(1, w), one channel per axis.
 */
package com.ui;

class ScaleTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setScale(value(0, w), value(1, w));
	}
}
