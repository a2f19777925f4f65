/*
 * setProgress resizes the bar child, or only stores the value for drawContent, which paints a
 * solid bar when that child is missing.
 */
package com.ui;

import com.fui.tween.ValueTween;

/**
 * Shows a progress from 0 to 1: the "bar" child is cut to that part of its full width, or with
 * no such child a solid bar is drawn.
 */
public class ProgressBar extends Component {
	private float progress;
	private float barWidth = -1;
	private ValueTween tween;

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		Component bar = find("bar");
		if (bar == null)
			return;
		// The first width seen is kept as the full width, so later calls scale from it and not
		// from the cut one: 200 at 0.25 gives 50, then 0.5 gives 100.
		if (barWidth < 0)
			barWidth = bar.getWidth();
		bar.setWidth(barWidth * Math.max(0, Math.min(1, progress)));
	}

	/** Runs tween on this bar in place of the previous one. */
	public void setTween(ValueTween tween) {
		if (this.tween != null)
			removeAction(this.tween);
		this.tween = tween;
		runAction(tween);
	}

	@Override
	void drawContent(RenderContext ctx) {
		if (find("bar") == null)
			ctx.fillRect(transform.matrix, 0, 0, getWidth() * Math.max(0, Math.min(1, progress)), getHeight(), color);
	}
}
