/*
 * Records the world position of itself, or of a followed node, into a flat points list during
 * update. Each update ages every point and drops those older than fadeTime. drawContent draws one
 * textured quad per pair of neighbouring points, with alpha fading by age. pause only stops new
 * points, so the existing trail still ages away.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.FloatArray;

/**
 * A fading trail behind this node (or the node it follows): a point is kept each time the place
 * has moved minSeg since the last one, and drawn as a band stroke wide that fades out over
 * fadeTime seconds. Points are in world coordinates.
 */
public class Streak extends Component {
	private final String textureUrl;
	private final float fadeTime, minSeg, stroke;
	/** x, y, age per point, oldest first. */
	private final FloatArray points = new FloatArray();
	private final float[] quad = new float[20];
	private final Color tint = new Color();
	private Component followed;
	/**
	 * stepping marks a call coming from onUpdate. driven becomes true once update is called from
	 * anywhere else.
	 */
	private boolean paused, stepping, driven;
	private Texture texture;

	public Streak(String texture, float fadeTime, int minSeg, float stroke) {
		this.textureUrl = texture;
		this.fadeTime = fadeTime;
		this.minSeg = minSeg;
		this.stroke = stroke;
	}

	public void follow(Component c) {
		followed = c;
	}

	/** Stops adding points; the trail fades out. */
	public void pause() {
		paused = true;
	}

	public void start() {
		paused = false;
	}

	@Override
	public void reset() {
		points.clear();
	}

	@Override
	public void onUpdate(float delta) {
		stepping = true;
		update(delta);
		stepping = false;
	}

	/** Ages the points and adds the current place; once the owner calls this itself, only its calls count. */
	@Override
	public void update(float delta) {
		// After any direct call, onUpdate's calls are ignored, so the trail advances once per
		// frame from one source.
		if (!stepping)
			driven = true;
		else if (driven)
			return;
		for (int i = 2; i < points.size; i += 3)
			points.items[i] += delta;
		// removeRange is inclusive, so (0, 2) removes the oldest point's three floats. Points are
		// oldest first, so only the front can be expired.
		while (points.size > 0 && points.items[2] >= fadeTime)
			points.removeRange(0, 2);
		if (paused)
			return;
		Vector2 p = followed != null ? followed.getWorldPosition() : getWorldPosition();
		int n = points.size;
		// A new point is added only after moving minSeg from the last one: with minSeg 10, a move
		// of 6 adds nothing.
		if (n == 0 || Vector2.dst(p.x, p.y, points.items[n - 3], points.items[n - 2]) >= minSeg)
			points.addAll(p.x, p.y, 0);
	}

	private Texture texture(RenderContext ctx) {
		if (texture == null) {
			PackageItem item = stage == null || textureUrl == null ? null : stage.packages.getItem(textureUrl);
			// The texture is cached even when it falls back to ctx.white, so a package loaded
			// later is not picked up.
			texture = item != null && item.holder != null ? item.holder.texture : ctx.white;
		}
		return texture;
	}

	@Override
	void drawContent(RenderContext ctx) {
		int n = points.size / 3;
		if (n < 2)
			return;
		Texture t = texture(ctx);
		float[] v = points.items, q = quad;
		Color.abgr8888ToColor(tint, color);
		ctx.setActive(ctx.spriteRenderer);
		for (int i = 1; i < n; i++) {
			float x0 = v[i * 3 - 3], y0 = v[i * 3 - 2], x1 = v[i * 3], y1 = v[i * 3 + 1];
			// (nx, ny) is the segment's perpendicular scaled to half the stroke, so the band is
			// stroke wide and centred on the segment.
			float len = Vector2.len(x1 - x0, y1 - y0), nx = -(y1 - y0) / len * stroke / 2, ny = (x1 - x0) / len * stroke / 2;
			// Each end takes the color of its own point's age, so a segment fades along its
			// length.
			float c0 = fade(v[i * 3 - 1]), c1 = fade(v[i * 3 + 2]);
			vertex(q, 0, x0 - nx, y0 - ny, c0, 0, 1);
			vertex(q, 5, x1 - nx, y1 - ny, c1, 1, 1);
			vertex(q, 10, x1 + nx, y1 + ny, c1, 1, 0);
			vertex(q, 15, x0 + nx, y0 + ny, c0, 0, 0);
			LayoutUtils.transformQuad(q, 0, ctx.viewTransform);
			ctx.spriteRenderer.draw(t, null, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, q, 20);
		}
	}

	private float fade(float age) {
		return Color.toFloatBits(tint.r, tint.g, tint.b, tint.a * Math.max(0, 1 - age / fadeTime));
	}

	private static void vertex(float[] q, int i, float x, float y, float c, float u, float v) {
		q[i] = x;
		q[i + 1] = y;
		q[i + 2] = c;
		q[i + 3] = u;
		q[i + 4] = v;
	}
}
