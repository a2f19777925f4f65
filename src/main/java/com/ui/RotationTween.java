/*
 * Sets the component's rotation to value(0, w), the tween's first channel at weight w.
 */
package com.ui;

class RotationTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setRotation(value(0, w));
	}
}
