/*
 * Plain holder a layout fills in before a component is set up.
 */
package com.ui;

/** What a layout hands a component when it is set up: its place and its kind's own data. */
class SetupParams {
	float x, y;
	/** A ViewInfo for containers. */
	Object data;
	/** An ImageInfo for images. */
	Object customData;
}
