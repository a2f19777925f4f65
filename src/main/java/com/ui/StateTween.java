/*
 * Copies id and the state count from a StateData. apply and draw do nothing here, so a subclass
 * supplies the per-state effect.
 */
package com.ui;

/**
 * Applies one value per controller state to a component; this base applies nothing.
 */
class StateTween {
	/** The property id it answers to. */
	int id;
	/** The number of states (count and stateCount are the same). */
	int count, stateCount;

	StateTween(StateData data) {
		id = data.id;
		count = stateCount = data.count;
	}

	/** Shows state idx on con. */
	void apply(Component con, Component grid, int idx, boolean over) {
	}

	void draw(Painter painter) {
	}
}
