/*
 * Keeps listeners and passes each change, arguments unchanged, to all of them in the order added.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/** Tells its listeners about a component's state changes (see Controller). */
class NodeHandler {

	interface NodeListener {
		default void onPropertyChanged(Component component, String fullId, int valueId, String name, int newValue, boolean chain) {
		}
	}

	private final Array<NodeListener> listeners = new Array<>();

	void addListener(NodeListener listener) {
		listeners.add(listener);
	}

	void removeListener(NodeListener listener) {
		// Compares by identity and drops only the first match.
		listeners.removeValue(listener, true);
	}

	void changed(Component c, String group, int groupId, String state, int index, boolean post) {
		// Loops over a copy, so a listener may add or remove listeners while being notified.
		for (NodeListener l : listeners.toArray(NodeListener.class))
			l.onPropertyChanged(c, group, groupId, state, index, post);
	}
}
