/*
 * Plain record a binding reads: the kind of property, its id, the state count, a default and
 * per-state values.
 */
package com.ui;

/**
 * What a component shows in each state of a controller: a default, and per-state values at the
 * state indices given in indices (items and values are the same array).
 */
class StateData {
	enum BindingType {
		Display, XY, Text, Look, Size, Icon, Color
	}

	/** A text value. */
	static class StringValue {
		String text;
	}

	/** A number value: a frame index or a color. */
	static class IntValue {
		int value;
	}

	BindingType type;
	/** The property id that property changes name. */
	int id;
	/** How many states there are. */
	int count;
	Object defaultValue;
	int[] indices;
	Object[] items, values;

	StateData(BindingType type, int id, int count, Object defaultValue, int[] indices, Object[] items) {
		this.type = type;
		this.id = id;
		this.count = count;
		this.defaultValue = defaultValue;
		this.indices = indices;
		// items and values are one array, so a change through either name shows in both.
		this.items = this.values = items;
	}
}
