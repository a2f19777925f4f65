/*
 * Adds nothing; both constructors go straight to RenderContext, which creates a batch when given
 * none.
 */
package com.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/** The RenderContext under the name bindings draw with. */
public class Painter extends RenderContext {
	public Painter() {
	}

	public Painter(SpriteBatch batch) {
		super(batch);
	}
}
