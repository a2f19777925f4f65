/*
 * Moves a component to the blended x and y of its key frames.
 */
package com.ui;

class XYTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setPosition(value(0, w), value(1, w));
	}
}
