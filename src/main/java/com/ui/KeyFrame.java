/*
 * Plain data for one key frame: its type, start time, duration, easing, and one or two values.
 */
package com.ui;

import com.fui.tween.EaseType;

/** A key frame of a transition track: what changes, when, and to which value. */
class KeyFrame {
	FrameType type;
	float time, duration;
	EaseType easing;
	/** The value, or the start value when endValue is set. */
	Object value, endValue;
}
