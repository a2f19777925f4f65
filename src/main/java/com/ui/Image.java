/*
 * Without a url, draw fills the node's box in its color through its transform matrix; otherwise
 * FilledImage draws it. The children are drawn after either way, so they sit on top.
 */
package com.ui;

/** A layout image, then its children; with no picture it fills its box with its color (a placeholder shape). */
public class Image extends FilledImage {
	public Image() {
	}

	public Image(String url) {
		super(url);
	}

	@Override
	public void draw(RenderContext ctx) {
		if (getUrl() == null)
			ctx.fillRect(transform.matrix, 0, 0, getWidth(), getHeight(), color);
		else
			super.draw(ctx);
		drawChildren(ctx);
	}
}
