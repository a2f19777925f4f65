/*
 * Keeps a list of key handlers that dispatchKey asks from the most recently added back to the
 * first, stopping at the first that returns true. Removal is by identity.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Key routing shared by the dispatcher: handlers and listeners are asked newest first, and the
 * first one that returns true consumes the key.
 */
public class Stage {

	/** Receives a key code on key down; true consumes it. */
	public interface KeyHandler {
		boolean onKey(int keycode);
	}

	/** Same role as KeyHandler, for anonymous classes. */
	public interface KeyListener extends KeyHandler {
	}

	protected final Array<KeyHandler> keyHandlers = new Array<>();

	public KeyHandler addKeyHandler(KeyHandler handler) {
		keyHandlers.add(handler);
		return handler;
	}

	public void removeKeyHandler(KeyHandler handler) {
		keyHandlers.removeValue(handler, true);
	}

	public void addKeyListener(KeyListener listener) {
		addKeyHandler(listener);
	}

	/** Asks the handlers from the last added to the first. */
	protected boolean dispatchKey(int keycode) {
		for (int i = keyHandlers.size - 1; i >= 0; i--) {
			// The size check lets a handler remove handlers during dispatch without the index
			// running past the end.
			if (i < keyHandlers.size && keyHandlers.get(i).onKey(keycode)) {
				return true;
			}
		}
		return false;
	}
}
