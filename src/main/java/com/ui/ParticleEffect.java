/*
 * Each frame onUpdate advances the emission clock, adds particles at a rate that keeps about
 * maxParticles alive, then ages, accelerates and moves them. drawContent paints each particle as a
 * centered square whose size and color blend from start to finish over its life. Settings come
 * from a key/value map read once per file and shared by every effect using it, and are parsed from
 * text again on each use.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

/**
 * A particle emitter set up from the plain values of a particle .plist file (life, speed, angle,
 * gravity, size, colors and their variances, emission duration). Particles live in world
 * coordinates, so they stay behind when the emitter moves.
 */
public class ParticleEffect extends Component {
	/**
	 * Shared cache keyed by the string given to read; a missing file is cached as an empty map and
	 * not looked for again.
	 */
	private static final ObjectMap<String, ObjectMap<String, String>> files = new ObjectMap<>();

	private static class Particle {
		float x, y, vx, vy, life, age, size0, size1;
		final Color c0 = new Color(), c1 = new Color();
	}

	private final ObjectMap<String, String> values;
	private final Array<Particle> particles = new Array<>();
	private final Color color0 = new Color(), color1 = new Color();
	private final Color tmp = new Color();
	/**
	 * elapsed is time into the current emission cycle; pending is a fractional count of particles
	 * owed, carried between frames.
	 */
	private float elapsed, pending;
	private boolean emitting = true;
	private boolean looping;
	private Component followed;
	private Texture texture;

	public ParticleEffect(String plist) {
		values = read(plist);
		color0.set(f("startColorRed", 1), f("startColorGreen", 1), f("startColorBlue", 1), f("startColorAlpha", 1));
		color1.set(f("finishColorRed", 1), f("finishColorGreen", 1), f("finishColorBlue", 1), f("finishColorAlpha", 0));
	}

	/** The key/value pairs of the file for a name ("hit_light") or path; none when it is missing. */
	static ObjectMap<String, String> read(String plist) {
		ObjectMap<String, String> v = files.get(plist);
		if (v != null)
			return v;
		v = new ObjectMap<>();
		files.put(plist, v);
		String path = plist;
		InputDispatcher st = InputDispatcher.INSTANCE;
		// A name registered in particleFiles wins; otherwise a bare name like "hit_light" becomes
		// res/particles/hit_light.plist, and a .plist path is used as is.
		if (st != null && st.particleFiles.containsKey(plist))
			path = st.particleFiles.get(plist);
		else if (!plist.endsWith(".plist"))
			path = "res/particles/" + plist + ".plist";
		FileHandle fh = Gdx.files == null ? null : Gdx.files.internal(path);
		if (fh == null || !fh.exists())
			return v;
		XmlReader.Element dict = new XmlReader().parse(fh).getChildByName("dict");
		// Walks the dict children as key/value pairs; non-key children are skipped, and the bound
		// drops a last key with no value.
		for (int i = 0; dict != null && i + 1 < dict.getChildCount(); i++) {
			XmlReader.Element key = dict.getChild(i);
			if (key.getName().equals("key")) {
				XmlReader.Element val = dict.getChild(++i);
				v.put(key.getText(), val.getName().equals("true") || val.getName().equals("false") ? val.getName() : val.getText());
			}
		}
		return v;
	}

	private float f(String key, float def) {
		String s = values.get(key);
		if (s == null)
			return def;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private float vary(String key, float def) {
		// Base plus a uniform spread: angle 90 with variance 10 gives 80 to 100.
		return f(key, def) + f(key + "Variance", 0) * MathUtils.random(-1f, 1f);
	}

	public void setEmitting(boolean emitting) {
		this.emitting = emitting;
		if (emitting)
			elapsed = 0;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setLoop(boolean looping) {
		setLooping(looping);
	}

	/** Emits from c's place instead of this node's. */
	public void follow(Component c) {
		followed = c;
	}

	@Override
	public void setTarget(Component c) {
		follow(c);
	}

	@Override
	public void onUpdate(float delta) {
		float duration = f("duration", 0.5f);
		float life = f("particleLifespan", 0.5f);
		int max = (int) f("maxParticles", 20);
		if (emitting) {
			elapsed += delta;
			// A negative duration never ends emission; otherwise, e.g. 0.5 s, emission stops after
			// it or restarts when looping.
			if (duration >= 0 && elapsed > duration) {
				if (looping)
					elapsed = 0;
				else
					emitting = false;
			}
		}
		if (emitting) {
			// Emits maxParticles per lifespan so the pool stays about full: max 20 and life 0.5
			// give 40 per second, 0.64 per 16 ms frame.
			pending += delta * max / Math.max(life, 0.01f);
			Vector2 at = followed != null ? followed.getWorldPosition() : getWorldPosition();
			for (; pending >= 1 && particles.size < max; pending--)
				emit(at);
			// Capping the leftover at 1 prevents a burst after a long frame or after the pool was
			// full.
			pending = Math.min(pending, 1);
		}
		float gx = f("gravityx", 0), gy = f("gravityy", 0);
		for (int i = particles.size - 1; i >= 0; i--) {
			Particle p = particles.get(i);
			p.age += delta;
			if (p.age >= p.life) {
				particles.removeIndex(i);
				continue;
			}
			p.vx += gx * delta;
			p.vy += gy * delta;
			p.x += p.vx * delta;
			p.y += p.vy * delta;
		}
	}

	private void emit(Vector2 at) {
		Particle p = new Particle();
		p.x = at.x + f("sourcePositionVariancex", 0) * MathUtils.random(-1f, 1f);
		p.y = at.y + f("sourcePositionVariancey", 0) * MathUtils.random(-1f, 1f);
		float angle = vary("angle", 90) * MathUtils.degreesToRadians, speed = vary("speed", 100);
		p.vx = MathUtils.cos(angle) * speed;
		p.vy = MathUtils.sin(angle) * speed;
		p.life = Math.max(0.01f, vary("particleLifespan", 0.5f));
		// Sizes are scaled by scaleX at birth only; later scale changes leave live particles
		// alone.
		p.size0 = Math.max(0, vary("startParticleSize", 16)) * getScaleX();
		float end = f("finishParticleSize", -1);
		p.size1 = end < 0 ? p.size0 : Math.max(0, vary("finishParticleSize", end)) * getScaleX();
		p.c0.set(color0).add(MathUtils.random(-1f, 1f) * f("startColorVarianceRed", 0), MathUtils.random(-1f, 1f) * f("startColorVarianceGreen", 0),
				MathUtils.random(-1f, 1f) * f("startColorVarianceBlue", 0), MathUtils.random(-1f, 1f) * f("startColorVarianceAlpha", 0));
		p.c1.set(color1);
		particles.add(p);
	}

	private Texture texture(RenderContext ctx) {
		if (texture == null) {
			String name = values.get("textureFileName");
			FileHandle fh = name == null ? null : Gdx.files.internal("res/particles/" + name);
			// Loaded once from res/particles; with no name or no file the context's white texture
			// is used.
			texture = fh != null && fh.exists() ? new Texture(fh) : ctx.white;
		}
		return texture;
	}

	@Override
	void drawContent(RenderContext ctx) {
		Texture t = texture(ctx);
		// Blend factors are GL constants from the file; the defaults, source alpha and one, add
		// particles onto what is behind.
		int src = (int) f("blendFuncSource", GL20.GL_SRC_ALPHA), dst = (int) f("blendFuncDestination", GL20.GL_ONE);
		for (Particle p : particles) {
			float k = p.age / p.life, s = p.size0 + (p.size1 - p.size0) * k;
			tmp.set(p.c0).lerp(p.c1, k).clamp();
			tmp.a *= worldAlpha;
			// Identity matrix because positions are already in world space; v 1 at the bottom and
			// 0 at the top covers the whole texture upright.
			ctx.drawRegion(t, 0, 1, 1, 0, AffineMatrix.IDENTITY, p.x - s / 2, p.y - s / 2, s, s, tmp.toIntBits(), src, dst);
		}
	}
}
