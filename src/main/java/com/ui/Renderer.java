/*
 * Wraps a SpriteBatch-based Painter with a table of shader programs looked up by name. The
 * constructor compiles one grayscale program from the two GLSL sources below and registers it as
 * "gray". dispose releases it after the painter's own resources.
 */
package com.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.ObjectMap;

/** The dispatcher's drawing context with its named shaders and the gray shader. */
public class Renderer extends Painter {
	public ShaderProgram grayShader;
	public final ObjectMap<String, ShaderProgram> shaders = new ObjectMap<>();

	private static final String VERTEX = "attribute vec4 a_position;\nattribute vec4 a_color;\nattribute vec2 a_texCoord0;\n"
			+ "uniform mat4 u_projTrans;\nvarying vec4 v_color;\nvarying vec2 v_texCoords;\n"
			+ "void main() {\n v_color = a_color;\n v_color.a = v_color.a * (255.0/254.0);\n v_texCoords = a_texCoord0;\n"
			+ " gl_Position = u_projTrans * a_position;\n}\n";
	/**
	 * Multiplies the vertex color by the texel, then writes one weighted sum of r, g and b to all
	 * three channels, so alpha is kept and only the hue is lost.
	 */
	private static final String GRAY = "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\nuniform sampler2D u_texture;\nvoid main() {\n"
			+ " vec4 c = v_color * texture2D(u_texture, v_texCoords);\n float g = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n"
			+ " gl_FragColor = vec4(g, g, g, c.a);\n}\n";

	public Renderer() {
		this(new SpriteBatch());
	}

	public Renderer(SpriteBatch batch) {
		super(batch);
		grayShader = new ShaderProgram(VERTEX, GRAY);
		shaders.put("gray", grayShader);
	}

	/** A shader registered under the name, or null (the batch's default). */
	public ShaderProgram getShader(String name) {
		// Any name never put in shaders gives null.
		return shaders.get(name);
	}

	@Override
	public void dispose() {
		super.dispose();
		grayShader.dispose();
	}
}
