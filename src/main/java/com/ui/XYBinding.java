/*
 * Keeps a position per state and moves the component to that state's pair when the state is
 * applied.
 */
package com.ui;

/**
 * Two numbers per state, starting from the component's own (here its position); items are float[2].
 */
class XYBinding extends StateTween {
	float[][] pairs;

	XYBinding(StateData data, Component con) {
		super(data);
		pairs = new float[count][];
		// Every state starts from the data's default, or else from the component's position at
		// construction, and all states share that one array.
		float[] own = data.defaultValue != null ? (float[]) data.defaultValue : read(con);
		for (int i = 0; i < count; i++)
			pairs[i] = own;
		if (data.items != null) {
			for (int i = 0; i < data.indices.length; i++) {
				int idx = data.indices[i];
				// Indices of -1 or at or past count are skipped, so that state keeps the default.
				if (idx < count && idx != -1)
					pairs[idx] = (float[]) data.items[i];
			}
		}
	}

	float[] read(Component con) {
		return new float[] {con.getX(), con.getY()};
	}

	void write(Component con, float[] v) {
		con.setPosition(v[0], v[1]);
	}

	@Override
	void apply(Component con, Component grid, int idx, boolean over) {
		write(con, pairs[idx]);
	}
}
