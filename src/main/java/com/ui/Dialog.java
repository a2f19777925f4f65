package com.ui;

/**
 * A view shown above a scene. Its priority is its z order among the scene's dialogs: the highest
 * one is on top and gets the back key.
 */
public class Dialog extends Component {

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
}
