/*
 * The fill methods an image's layout data can name; None means no fill.
 */
package com.ui;

public enum FillMethod {
	None, Horizontal, Vertical
}
