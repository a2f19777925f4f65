/*
 * Ties a dialog's removal to its actions: step notes once any action has been seen, then removes
 * the dialog at the end of the step in which the last action finishes. A dialog that never runs an
 * action stays until it is removed some other way.
 */
package com.ui;

/**
 * A view shown above a scene. Its priority is its z order among the scene's dialogs: the highest
 * one is on top and gets the back key. A plain dialog, such as a toast, removes itself once the
 * actions it ran have all ended.
 */
public class Dialog extends Component {
	private boolean animated;

	public int getPriority() {
		return getZOrder();
	}

	/** Shows the text in the dialog's "title" child. */
	public void setMessage(String text) {
		setText(text);
	}

	/** The back key reached this dialog; true consumes it. */
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void step(float delta) {
		// Checked before super.step, so an action that ends during this same step still counts.
		if (hasActions())
			animated = true;
		super.step(delta);
		if (isDone())
			removeFromParent();
	}

	/** Whether the dialog has finished and leaves its parent. */
	boolean isDone() {
		return animated && !hasActions();
	}
}
