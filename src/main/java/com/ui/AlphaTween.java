/*
 * Tween step that sets a component's opacity from value(0, w) on each apply.
 */
package com.ui;

class AlphaTween extends ValueTween {
	@Override
	void apply(Component con, float w) {
		con.setOpacity(value(0, w));
	}
}
