/*
 * Keeps the text as set (the template) apart from the text shown. apply looks the template up in
 * the stage's language packages and fills in variables, and drawContent lays the result out lazily
 * into a cached GlyphLayout. Fonts come from a static cache shared by all labels. Each font is
 * loaded from res/<name>.fnt, or else the label falls back to the stage's font or a shared
 * default. Any change to the text, the font or the node's packed color drops the cached layout, so
 * the next draw lays it out again.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text drawn with a BitmapFont. A text that is a key of the language packages shows the key's text
 * in the stage's language. The text may hold variables, "{name}" or "{name=default}", that setVar
 * and its other names fill in.
 */
public class Label extends Component {
	/**
	 * Group 1 is the variable name and group 3 its default: "{n=5}" gives n and 5, while "{n}"
	 * leaves group 3 null.
	 */
	private static final Pattern VAR = Pattern.compile("\\{([^}=]*)(=([^}]*))?}");
	/**
	 * Shared by every label and keyed by font name, so each .fnt file is loaded only once.
	 */
	private static final ObjectMap<String, BitmapFont> fonts = new ObjectMap<>();

	/**
	 * The text as given to setText, before the language lookup and variable filling that produce
	 * text.
	 */
	private String template = "";
	private String text = "";
	private final ObjectMap<String, String> vars = new ObjectMap<>();
	private String fontName;
	private BitmapFont font;
	private int align = Align.left;
	private final Matrix4 matrix = new Matrix4();
	private final Matrix4 saved = new Matrix4();
	private final Color tint = new Color();
	private GlyphLayout glyphs;
	/**
	 * The packed color the cached layout was built with; glyphs() compares it with the node's
	 * current color.
	 */
	private int glyphsColor;

	public Label() {
	}

	/** style names the font (null: the stage's font). */
	public Label(Object style, String text) {
		if (style != null)
			setFontName(style.toString());
		setText(text);
		autoSize();
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setText(String text) {
		template = text == null ? "" : text;
		apply();
	}

	/** Takes the key's text and fills the variables into it. */
	public void apply() {
		// With no stage the template is used as it stands; with one, the language packages turn it
		// into the text for the stage's language.
		Matcher m = VAR.matcher(stage == null ? template : stage.packages.getText(template, stage.getLanguage()));
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = vars.get(m.group(1));
			// An unset variable takes its default or stays as written: "Score {n=0}" shows "Score
			// 0" until setVar("n", 7) makes it "Score 7", and "{n}" with no value stays "{n}".
			if (v == null)
				v = m.group(3) != null ? m.group(3) : m.group();
			// quoteReplacement keeps "$" and "\" in values literal instead of reading them as
			// group references.
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		text = sb.toString();
		// Dropping the layout makes the next draw lay out the new text.
		glyphs = null;
	}

	public void applyParams() {
		apply();
	}

	public void updateText() {
		apply();
	}

	public Label setVar(String name, Object value) {
		// Values are stored as strings, so a null value shows as "null"; the text is filled in
		// again at once.
		vars.put(name, String.valueOf(value));
		apply();
		return this;
	}

	public Label setArg(String name, Object value) {
		return setVar(name, value);
	}

	public Label setValue(String name, Object value) {
		return setVar(name, value);
	}

	public Label setParam(String name, Object value) {
		return setVar(name, value);
	}

	public Label setFormat(String name, int value) {
		return setVar(name, value);
	}

	public Label setTextArg(String name, String value) {
		return setVar(name, value);
	}

	public void setFontName(String name) {
		fontName = name;
		// Clearing the resolved font makes font() look the name up again on its next call.
		font = null;
		glyphs = null;
	}

	/** Takes the stage's font and the key's text again after a language change. */
	@Override
	public boolean refreshLabel(InputDispatcher.Listener listener, boolean save) {
		// Clearing the font lets font() take the stage's current font, and apply looks the
		// template up in the current language.
		font = null;
		apply();
		return true;
	}

	/** One of com.badlogic.gdx.utils.Align's values. */
	@Override
	public void setAlign(int align) {
		this.align = align;
	}

	public void setLocation(Vector2 p) {
		setPosition(p.x, p.y);
	}

	BitmapFont font() {
		// Tried in order: the shared cache, then res/<name>.fnt, then the stage's font, then the
		// shared default. The result is kept until setFontName or refreshLabel clears it.
		if (font == null) {
			if (fontName != null) {
				font = fonts.get(fontName);
				if (font == null) {
					// Gdx.files is null when no libGDX backend has started, and then no file is
					// tried.
					FileHandle f = Gdx.files == null ? null : Gdx.files.internal("res/" + fontName + ".fnt");
					if (f != null && f.exists()) {
						font = new BitmapFont(f);
						fonts.put(fontName, font);
					}
				}
			}
			if (font == null)
				font = stage != null && stage.font != null ? stage.font : defaultFont();
		}
		return font;
	}

	/**
	 * One default BitmapFont is made on first need and kept in the shared map for every label that
	 * finds no other font.
	 */
	private static BitmapFont defaultFont() {
		BitmapFont f = fonts.get("");
		if (f == null)
			fonts.put("", f = new BitmapFont());
		return f;
	}

	/** The text laid out in the node's color and opacity (color, as packed by prepareDraw). */
	private GlyphLayout glyphs() {
		// The layout is rebuilt after a text or font change has cleared it, or when prepareDraw
		// has packed a different color. A width of zero or less is passed as 0.
		if (glyphs == null || glyphsColor != color) {
			glyphsColor = color;
			Color.abgr8888ToColor(tint, color);
			glyphs = new GlyphLayout(font(), text, tint, getWidth() > 0 ? getWidth() : 0, align, false);
		}
		return glyphs;
	}

	/** Sizes the label to its text. */
	public void autoSize() {
		glyphs = null;
		// Without a GL context nothing is measured and the label keeps its size.
		if (Gdx.gl == null)
			return;
		GlyphLayout g = new GlyphLayout(font(), text);
		// The height counts every line, trailing empty ones included: "a\nb\n" splits into three
		// parts, so three line heights. The width is the laid-out width.
		setSize(g.width, font().getLineHeight() * Math.max(1, text.split("\n", -1).length));
	}

	@Override
	void drawContent(RenderContext ctx) {
		// A disabled label shows no text.
		if (text.isEmpty() || !enabled)
			return;
		// Turns the node's world matrix into the view matrix the batch draws with.
		ctx.toView(transform.matrix, matrix);
		ctx.setActive(ctx.spriteRenderer);
		// The default shader and plain alpha blending are set for each label, because other
		// drawing may have left the batch in another state.
		ctx.batch.setShader(null);
		ctx.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The batch's own transform is saved here and restored after drawing, so later sprites are
		// not drawn in this label's space.
		saved.set(ctx.batch.getTransformMatrix());
		ctx.batch.setTransformMatrix(matrix);
		BitmapFont f = font();
		// BitmapFont draws downward from y, so y is the label's top edge, or one line height for a
		// label with no height.
		f.draw(ctx.batch, glyphs(), 0, getHeight() > 0 ? getHeight() : f.getLineHeight());
		ctx.batch.setTransformMatrix(saved);
	}
}
