/*
 * Defaults are no tint flag, no fill and no flip; fillOrigin starts at 0.
 */
package com.ui;

/** An image's layout data: tint, fill and flip. */
class ImageInfo {
	enum FlipType {
		None, Horizontal, Vertical, Both
	}

	boolean hasColor;
	int color;
	FillMethod fillMethod = FillMethod.None;
	int fillOrigin;
	FlipType flipType = FlipType.None;
}
