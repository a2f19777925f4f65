/*
 * A single callback for a finished ValueTween on a target; Transition implements it as a no-op.
 */
package com.ui;

interface TransitionListener {
	void onActionComplete(ValueTween action, Component target);
}
