/*
 * Each mode pairs a source and a destination GL blend factor: Normal is ordinary alpha blending,
 * Add brightens, Multiply darkens and Screen lightens.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;

/** GL blend factors for drawing a component. */
public enum BlendMode {
	Normal(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA),
	Add(GL20.GL_SRC_ALPHA, GL20.GL_ONE),
	Multiply(GL20.GL_DST_COLOR, GL20.GL_ONE_MINUS_SRC_ALPHA),
	Screen(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_COLOR);

	public final int source, dest;

	BlendMode(int source, int dest) {
		this.source = source;
		this.dest = dest;
	}
}
