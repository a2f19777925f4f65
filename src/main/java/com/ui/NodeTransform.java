/*
 * Plain data: all fields are public, and nothing here updates version.
 */
package com.ui;

/** A node's size and local-to-world matrix; version changes whenever the matrix or size does. */
public class NodeTransform {
	public float width, height;
	public int version;
	public final AffineMatrix matrix = new AffineMatrix();
}
