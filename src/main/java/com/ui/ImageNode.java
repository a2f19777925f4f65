/*
 * Adds nothing to Image; both constructors pass straight through.
 */
package com.ui;

/** An image made in code from a package url such as "main/img/icon". */
public class ImageNode extends Image {
	public ImageNode() {
	}

	public ImageNode(String url) {
		super(url);
	}
}
