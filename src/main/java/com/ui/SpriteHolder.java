/*
 * Turns a pixel rectangle of a texture into normalized u and v bounds, then writes them into a
 * caller's quad array for whole, flipped or partly filled drawing. Only texture coordinates
 * change, never positions. A rotated region swaps its reported width and height and has its u and
 * v written into each other's slots.
 */
package com.ui;

import com.badlogic.gdx.graphics.Texture;

/**
 * A rectangle of a texture and the texture coordinates of its quad. Quads are 4 vertices of 5
 * floats (x, y, color, u, v) in the order bottom-left, bottom-right, top-right, top-left.
 */
public class SpriteHolder {
	public Texture texture;
	public float width, height;
	final float u1, v1, u2, v2;
	final boolean rotated;

	public SpriteHolder(Texture texture, int x, int y, int width, int height, boolean rotated) {
		this.texture = texture;
		this.rotated = rotated;
		this.width = rotated ? height : width;
		this.height = rotated ? width : height;
		float tw = texture.getWidth(), th = texture.getHeight();
		// Pixels become 0..1: x 64 and width 32 in a 256 wide texture give u1 0.25 and u2 0.375.
		u1 = x / tw;
		v1 = y / th;
		u2 = (x + width) / tw;
		v2 = (y + height) / th;
	}

	/** Writes the whole-sprite texture coordinates. */
	public void setupVertices(float[] v, int offset) {
		setU(v, offset, u1, u2);
		// The region's lower edge is at pixel row y + height, so v2 goes to the bottom vertices
		// and v1 to the top ones.
		setV(v, offset, v2, v1);
	}

	/** u runs from left to right across the quad; a rotated sprite runs it along y. */
	private void setU(float[] v, int o, float left, float right) {
		if (rotated) {
			v[o + 4] = v[o + 9] = left;
			v[o + 14] = v[o + 19] = right;
		} else {
			v[o + 3] = v[o + 18] = left;
			v[o + 8] = v[o + 13] = right;
		}
	}

	private void setV(float[] v, int o, float bottom, float top) {
		if (rotated) {
			v[o + 3] = v[o + 18] = bottom;
			v[o + 8] = v[o + 13] = top;
		} else {
			v[o + 4] = v[o + 9] = bottom;
			v[o + 14] = v[o + 19] = top;
		}
	}

	public void applyFlipX(float[] v, int offset, boolean flip) {
		setU(v, offset, flip ? u2 : u1, flip ? u1 : u2);
	}

	public void applyFlipY(float[] v, int offset, boolean flip) {
		setV(v, offset, flip ? v1 : v2, flip ? v2 : v1);
	}

	/** Shows the left part (origin 0) or the right part of the sprite, amount of its width. */
	public void fillHorizontal(float[] v, int origin, int offset, float amount) {
		// An amount of 0.5 with origin 0 keeps the left half: u runs from u1 to u1 + (u2 - u1) *
		// 0.5.
		if (origin == 0)
			setU(v, offset, u1, u1 + (u2 - u1) * amount);
		else
			setU(v, offset, u2 - (u2 - u1) * amount, u2);
	}

	/** Shows the bottom part (origin 0) or the top part of the sprite, amount of its height. */
	public void fillVertical(float[] v, int origin, int offset, float amount) {
		if (origin == 0)
			setV(v, offset, v2, v2 + (v1 - v2) * amount);
		else
			setV(v, offset, v1 + (v2 - v1) * amount, v1);
	}
}
