/*
 * Default methods pass each touch event through a run of alternative names, each calling the next.
 * Overriding any one of them stops the chain there and receives the event. The TouchEvent
 * overloads only cast to TouchInfo. Touch down ends at isAlive, which returns false, so a listener
 * that overrides none of the down names never claims a touch.
 */
package com.ui;

/**
 * Receives a touch that a node took. Each event has several names; a call goes down its chain of
 * names until one is overridden, so an implementer overrides whichever form it likes.
 */
public interface TouchListener {

	/** True claims the touch, so the rest of it comes here. */
	default boolean onTouchDown(TouchEvent e) {
		return onTouchDown((TouchInfo) e);
	}

	default boolean onTouchDown(TouchInfo t) {
		return touchDown(t);
	}

	default boolean touchDown(TouchInfo t) {
		return isAlive(t);
	}

	default boolean isAlive(TouchInfo t) {
		return false;
	}

	/** After a claimed touch down. */
	default void onActionStart(TouchInfo t) {
	}

	default void onTouchMove(TouchEvent e) {
		onTouchMove((TouchInfo) e);
	}

	default void onTouchMove(TouchInfo t) {
		onTouchDragged(t);
	}

	default void onTouchDragged(TouchInfo t) {
		touchDragged(t);
	}

	default void touchDragged(TouchInfo t) {
		onDragged(t);
	}

	default void onDragged(TouchInfo t) {
	}

	default void onTouchUp(TouchEvent e) {
		onTouchUp((TouchInfo) e);
	}

	default void onTouchUp(TouchInfo t) {
		touchUp(t);
	}

	default void touchUp(TouchInfo t) {
		onActionDone(t);
	}

	default void onActionDone(TouchInfo t) {
	}

	/** After a touch up inside the node that took the touch. */
	default void onClick(TouchInfo t) {
	}

	default void onTouchCancel(TouchEvent e) {
		onTouchCancel((TouchInfo) e);
	}

	/**
	 * Cancel runs through five names to onActionEnd, so an override of onCancel still sees cancels
	 * but skips onActionEnd unless it calls it.
	 */
	default void onTouchCancel(TouchInfo t) {
		onTouchCancelled(t);
	}

	default void onTouchCancelled(TouchInfo t) {
		touchCancel(t);
	}

	default void touchCancel(TouchInfo t) {
		touchCancelled(t);
	}

	default void touchCancelled(TouchInfo t) {
		onCancel(t);
	}

	default void onCancel(TouchInfo t) {
		onActionEnd(t);
	}

	default void onActionEnd(TouchInfo t) {
	}

	/** A pending release handed on by TouchInfo.setPressed/release. */
	default void onTouchReleased(TouchInfo t) {
	}
}
