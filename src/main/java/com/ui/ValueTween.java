/*
 * Key-frame base of a transition track. init copies timing and values from a KeyFrame, prepare
 * clears the begun state, begin sets it and lets the subclass read the component, and update
 * passes the weight to the subclass's apply.
 */
package com.ui;

import com.fui.tween.EaseType;

/**
 * One key frame of a transition track, played on a component between startTime and endTime. Values
 * are float arrays unless a subclass takes another kind; a frame with an end value interpolates.
 */
abstract class ValueTween {
	double startTime, endTime, duration;
	/** 1 once begun. */
	int state;
	EaseType easing;
	float[] from, to;

	ValueTween init(KeyFrame frame) {
		startTime = frame.time;
		duration = frame.duration;
		endTime = startTime + duration;
		easing = frame.easing;
		// With an end value the tween runs from value to endValue. Otherwise from and to share one
		// array, so value() returns it at every weight.
		if (frame.endValue != null)
			interpolate(frame.value, frame.endValue);
		else
			setValue(frame.value);
		return this;
	}

	void prepare(Component con) {
		state = 0;
	}

	void begin(Component con) {
		state = 1;
		reset(con);
	}

	void update(Component con, float weight) {
		apply(con, weight);
	}

	/** Reads what the tween needs from the component as it begins. */
	void reset(Component con) {
	}

	void setValue(Object value) {
		from = to = (float[]) value;
	}

	void interpolate(Object from, Object to) {
		this.from = (float[]) from;
		this.to = (float[]) to;
	}

	/** Value i at weight w between from and to. */
	float value(int i, float w) {
		// Linear blend: from 2 and to 6 at weight 0.25 gives 3.
		return from[i] + (to[i] - from[i]) * w;
	}

	abstract void apply(Component con, float weight);
}
