/*
 * Stores the position at reset, and each apply jitters it by up to from[0] * (1 - w). With from[0]
 * 10 and w 0.75 that is 2.5, and at w 1 the component lands back exactly.
 */
package com.ui;

import com.badlogic.gdx.math.MathUtils;

/** Shakes the component around where it stood, by value 0 at the start fading to nothing. */
class ShakeTween extends ValueTween {
	float x, y;

	@Override
	void reset(Component con) {
		x = con.getX();
		y = con.getY();
	}

	@Override
	void apply(Component con, float w) {
		float a = w >= 1 ? 0 : from[0] * (1 - w);
		con.setPosition(x + MathUtils.random(-a, a), y + MathUtils.random(-a, a));
	}
}
