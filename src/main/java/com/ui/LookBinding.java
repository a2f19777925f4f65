/*
 * Reuses XYBinding's per-state storage for two values: opacity at index 0 and rotation at index 1,
 * an order that read and write must share.
 */
package com.ui;

/** Opacity and rotation per state. */
class LookBinding extends XYBinding {
	LookBinding(StateData data, Component con) {
		super(data, con);
	}

	@Override
	float[] read(Component con) {
		return new float[] {con.getAlpha(), con.getRotation()};
	}

	@Override
	void write(Component con, float[] v) {
		con.setOpacity(v[0]);
		con.setRotation(v[1]);
	}
}
