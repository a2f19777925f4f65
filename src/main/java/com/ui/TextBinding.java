/*
 * Per-state text; all of its behaviour comes from StringStateTween.
 */
package com.ui;

/** Text per state: StringStateTween under the name bindings use. */
class TextBinding extends StringStateTween {
	TextBinding(StateData data, Component con) {
		super(data, con);
	}
}
