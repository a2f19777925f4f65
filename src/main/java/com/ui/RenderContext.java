/*
 * Every draw goes through drawRegion, which maps the four corners by the node's matrix, applies
 * viewTransform and hands the quad to spriteRenderer, which sets shader and blending before adding
 * it to the batch. The batch starts on demand, but end must still be called to finish a frame.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

/**
 * Draws the UI through one SpriteBatch. transform is the projection (world to screen) the batch
 * uses; viewTransform is applied to prepared vertices before that. A white 1x1 texture serves
 * solid shapes.
 */
public class RenderContext {
	public final SpriteBatch batch;
	public final Texture white;
	public final Matrix4 transform = new Matrix4();
	public final Matrix4 viewTransform = new Matrix4();
	public final SpriteRenderer spriteRenderer = new SpriteRenderer();
	/**
	 * Scratch space for one quad, four vertices of five floats each; every drawRegion refills it.
	 */
	private final float[] quad = new float[20];

	/** Draws prepared quads (x, y, packed color, u, v per vertex) with a shader and blending. */
	public class SpriteRenderer {
		public void draw(Texture texture, ShaderProgram shader, int srcBlend, int dstBlend, float[] vertices, int count) {
			// Only swaps the shader when it differs, since setting a shader on a drawing
			// SpriteBatch flushes it.
			if (batch.getShader() != shader)
				batch.setShader(shader);
			batch.setBlendFunction(srcBlend, dstBlend);
			batch.draw(texture, vertices, 0, count);
		}
	}

	/** Sets out to a node's world matrix m followed by viewTransform. */
	public Matrix4 toView(AffineMatrix m, Matrix4 out) {
		// Starts from identity so z and the unused entries stay neutral; only the 2D affine part
		// of m is copied in.
		out.idt();
		out.val[Matrix4.M00] = m.m00;
		out.val[Matrix4.M01] = m.m01;
		out.val[Matrix4.M10] = m.m10;
		out.val[Matrix4.M11] = m.m11;
		out.val[Matrix4.M03] = m.tx;
		out.val[Matrix4.M13] = m.ty;
		return out.mulLeft(viewTransform);
	}

	public RenderContext() {
		this(new SpriteBatch());
	}

	public RenderContext(SpriteBatch batch) {
		this.batch = batch;
		Pixmap p = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		p.setColor(Color.WHITE);
		p.fill();
		white = new Texture(p);
		p.dispose();
	}

	public void begin() {
		batch.setProjectionMatrix(transform);
		batch.begin();
	}

	public void end() {
		batch.end();
	}

	public void flush() {
		batch.flush();
	}

	/** Makes sure the batch is drawing before a renderer adds to it. */
	public void setActive(SpriteRenderer renderer) {
		// The renderer argument is not read; the check only starts the batch with the current
		// projection when needed.
		if (!batch.isDrawing())
			begin();
	}

	/** A w x h rectangle at local (x, y) under the matrix, in one packed ABGR color. */
	public void fillRect(AffineMatrix m, float x, float y, float w, float h, int abgr) {
		drawRegion(white, 0, 0, 1, 1, m, x, y, w, h, abgr);
	}

	public void drawRegion(TextureRegion r, AffineMatrix m, float x, float y, float w, float h, int abgr) {
		// TextureRegion's v is the top edge and v2 the bottom, so they swap to fit the
		// bottom-left/top-right order.
		drawRegion(r.getTexture(), r.getU(), r.getV2(), r.getU2(), r.getV(), m, x, y, w, h, abgr);
	}

	/** A textured quad; (u, v) is the bottom-left texture corner, (u2, v2) the top-right one. */
	void drawRegion(Texture t, float u, float v, float u2, float v2, AffineMatrix m, float x, float y, float w, float h, int abgr) {
		drawRegion(t, u, v, u2, v2, m, x, y, w, h, abgr, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	}

	void drawRegion(Texture t, float u, float v, float u2, float v2, AffineMatrix m, float x, float y, float w, float h, int abgr, int src, int dst) {
		// The float carries the color bits into the vertex; clearing the lowest alpha bit keeps
		// the exponent bits from all being set, so the value is never NaN.
		float c = Float.intBitsToFloat(abgr & 0xFEFFFFFF);
		float[] q = quad;
		// Corners go bottom-left, top-left, top-right, bottom-right, the order SpriteBatch reads a
		// quad in.
		corner(q, 0, m, x, y, c, u, v);
		corner(q, 5, m, x, y + h, c, u, v2);
		corner(q, 10, m, x + w, y + h, c, u2, v2);
		corner(q, 15, m, x + w, y, c, u2, v);
		LayoutUtils.transformQuad(q, 0, viewTransform);
		setActive(spriteRenderer);
		spriteRenderer.draw(t, null, src, dst, q, 20);
	}

	private void corner(float[] q, int i, AffineMatrix m, float x, float y, float c, float u, float v) {
		// With identity scale and tx 10, ty 5, local corner (3, 4) lands at (13, 9).
		q[i] = m.m00 * x + m.m01 * y + m.tx;
		q[i + 1] = m.m10 * x + m.m11 * y + m.ty;
		q[i + 2] = c;
		q[i + 3] = u;
		q[i + 4] = v;
	}

	public void dispose() {
		// The batch is disposed even when it was passed in, so this context owns it.
		batch.dispose();
		white.dispose();
	}
}
