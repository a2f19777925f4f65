/*
 * Gives XYBinding the component's width and height as a pair to read and write per state.
 */
package com.ui;

/** Width and height per state. */
class SizeBinding extends XYBinding {
	SizeBinding(StateData data, Component con) {
		super(data, con);
	}

	@Override
	float[] read(Component con) {
		return new float[] {con.getWidth(), con.getHeight()};
	}

	@Override
	void write(Component con, float[] v) {
		con.setSize(v[0], v[1]);
	}
}
