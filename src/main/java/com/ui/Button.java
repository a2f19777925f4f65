/*
 * Turns touches into clicks. While enabled it claims touches, shows the down state when a touch
 * starts, restores up, or down when selected, on touch end or cancel, and calls its listeners in
 * clicked. Layout data can add a tab listener that selects a state in the nearest ancestor
 * declaring that group.
 */
package com.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

/**
 * A component that takes touches and fires its click listeners when a touch ends inside it while
 * it is enabled. A "button" state group, when the layout declares one, shows up/down.
 */
public class Button extends Component {

	public interface ClickListener {
		void onClick(Button button);
	}

	/**
	 * Copied to an array before each click, so a listener may add or remove listeners while they
	 * run.
	 */
	private final Array<ClickListener> clickListeners = new Array<>();
	/** The click handler a scene sets; listeners the button adds itself stay. */
	private ClickListener onClick;
	/**
	 * True between enterTree and exitTree.
	 */
	public boolean attached;
	/**
	 * Keeps the down state shown after touches end.
	 */
	private boolean selected;

	public ClickListener addClickListener(ClickListener listener) {
		clickListeners.add(listener);
		return listener;
	}

	public void removeClickListener(ClickListener listener) {
		clickListeners.removeValue(listener, true);
	}

	/** Makes listener the only click listener. */
	public void setClickListener(ClickListener listener) {
		clickListeners.clear();
		addClickListener(listener);
	}

	public void setOnClick(ClickListener listener) {
		onClick = listener;
	}

	@Override
	boolean claimsTouch() {
		// A disabled button claims no touch.
		return enabled;
	}

	@Override
	public void onActionStart(TouchInfo t) {
		showState("down");
	}

	@Override
	public void dispatchTouchUp(TouchEvent e) {
		showState(selected ? "down" : "up");
		super.dispatchTouchUp(e);
	}

	@Override
	public void dispatchTouchCancel(TouchEvent e) {
		showState(selected ? "down" : "up");
		super.dispatchTouchCancel(e);
	}

	@Override
	void clicked(TouchEvent e) {
		if (!enabled)
			return;
		// Listeners run in the order they were added, then the scene's onClick last.
		for (ClickListener l : clickListeners.toArray(ClickListener.class))
			l.onClick(this);
		if (onClick != null)
			onClick.onClick(this);
	}

	private void showState(String state) {
		// Layouts without a button group, or without the state, are left as they are.
		Controller.StateGroup g = controller.groups.get("button");
		if (g != null && g.states.contains(state, false))
			controller.setState("button", state);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		showState(selected ? "down" : "up");
	}

	/** A disabled button draws grayed, so it looks as it acts. */
	public void setDisabled(boolean disabled) {
		// Enabled false also makes claimsTouch and clicked refuse touches.
		setEnabled(!disabled);
		setGrayed(disabled);
	}

	/** Holds the running action named name (see TweenAction.setName). */
	public void pauseAction(String name) {
		pauseActions(name, true);
	}

	public void resumeAction(String name) {
		pauseActions(name, false);
	}

	/** The world point at the fractions of this button's size. */
	public Vector2 getPoint(float fx, float fy) {
		return getWorldPosition(fx, fy);
	}

	/** Gives the button up: off the tree, without listeners. */
	public void release() {
		clickListeners.clear();
		removeFromParent();
	}

	@Override
	public void enterTree() {
		attached = true;
		super.enterTree();
	}

	@Override
	public void exitTree() {
		attached = false;
		super.exitTree();
	}

	@Override
	public void loaded(JsonValue data) {
		super.loaded(data);
		JsonValue page = data.get("page");
		// The first child of page names the group and its value names the state; for example a
		// child "tab": "shop" selects state shop of group tab.
		if (page != null && page.child != null)
			addClickListener(b -> selectPage(page.child.name, page.child.asString()));
		// Subclass hooks run after the base load and the page listener.
		setup(data);
		bindViews(data);
	}

	/** Selects the state in the group of the nearest enclosing node that declares it (a tab). */
	private void selectPage(String group, String state) {
		Component owner = parent;
		// Starts at the parent, so the button's own groups are never searched; if no ancestor
		// declares the group, nothing changes.
		while (owner != null && !owner.controller.groups.containsKey(group))
			owner = owner.parent;
		if (owner != null)
			owner.controller.setState(group, state);
	}

	protected void setup(JsonValue data) {
	}

	protected void bindViews(JsonValue data) {
	}
}
