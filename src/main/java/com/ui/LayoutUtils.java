/*
 * Static helpers that place components by their layout anchor and scaled size, transform packed
 * vertex data by a matrix, project local points to screen pixels, test hits against a viewport,
 * and format times and numbers. The edge and alignment helpers share one rule: when
 * layout.anchored is false the anchor counts as 0, so layout.x and layout.y are the bottom-left
 * corner; otherwise they sit at the anchor fraction of the scaled size. projectToScreen returns
 * the shared tempVector, so callers must read it before projecting again.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.text.DecimalFormat;

public class LayoutUtils {

	/**
	 * Created on the first formatNumber call and keyed by pattern string, so each DecimalFormat
	 * pattern is parsed once and then reused.
	 */
	public static ObjectMap<String, DecimalFormat> formatCache;
	/**
	 * When false, logDebug and log return without building or writing anything.
	 */
	public static boolean logEnabled = true;
	public static boolean debug;
	/**
	 * Result holder for projectToScreen; each call overwrites it, so a returned vector stays valid
	 * only until the next projection.
	 */
	public static Vector2 tempVector = new Vector2();

	/**
	 * Returns the x at which the component's horizontal center lands on centerX: with width 100,
	 * scale 2 and no anchor, centerX 300 gives 200; with anchorX 0.5 it gives 300 unchanged.
	 */
	public static float offsetX (Component component, float centerX) {
		return centerX -(0.5f -(component.layout.anchored ? component.layout.anchorX : 0)) * component.layout.baseWidth * component.layout.scaleX;
	}

	/**
	 * Vertical counterpart of offsetX, using anchorY, baseHeight and scaleY.
	 */
	public static float offsetY (Component component, float centerY) {
		return centerY -(0.5f -(component.layout.anchored ? component.layout.anchorY : 0)) * component.layout.baseHeight * component.layout.scaleY;
	}
	
	/**
	 * For example, x 100, anchorX 0.5, width 40 and scale 1 give a left edge of 80.
	 */
	public static float leftEdge (Component component) {
		float anchorX = (component.layout.anchored ? component.layout.anchorX : 0);
		return component.layout.x - anchorX * component.layout.baseWidth * component.layout.scaleX;
	}
	
	public static float rightEdge (Component component) {
		float anchorX = (component.layout.anchored ? component.layout.anchorX : 0);
		return component.layout.x + (1.0f - anchorX) * component.layout.baseWidth * component.layout.scaleX;
	}
	

	/**
	 * Returns an x at which the component's right edge equals newLeft: unanchored width 50 and
	 * newLeft 200 give 150, and the right edge is then 150 + 50 = 200.
	 */
	public static float shiftLeft (Component component, float newLeft) {
		float offset = (1.0f -(component.layout.anchored ? component.layout.anchorX : 0));
		return newLeft - offset * component.layout.baseWidth * component.layout.scaleX;
	}
	
	/**
	 * Adds the same (1 - anchorX) share of the scaled width that shiftLeft subtracts; unanchored
	 * width 50 and newRight 200 give 250.
	 */
	public static float shiftRight (Component component, float newRight) {
		float offset = (1.0f -(component.layout.anchored ? component.layout.anchorX : 0));
		return newRight + offset * component.layout.baseWidth * component.layout.scaleX;
	}
	

	/**
	 * Mirrors rightEdge on the y axis; y 0, anchorY 0.25 and height 40 give 30.
	 */
	public static float topEdge (Component component) {
		float anchorY = (component.layout.anchored ? component.layout.anchorY : 0);
		return component.layout.y + (1.0f - anchorY) * component.layout.baseHeight * component.layout.scaleY;
	}

	/**
	 * Returns a y whose topEdge equals newTop: unanchored height 40 and newTop 100 give 60.
	 */
	public static float shiftTop (Component component, float newTop) {		
		float offset = (1.0f -(component.layout.anchored ? component.layout.anchorY : 0));
		return newTop - offset * component.layout.baseHeight * component.layout.scaleY;
 	}
	
	public static float shiftBottom (Component component, float newBottom) {
		float offset = (1.0f -(component.layout.anchored ? component.layout.anchorY : 0));
		return newBottom + offset * component.layout.baseHeight * component.layout.scaleY;		
	}
	
	public static float bottomEdge (Component component) {
		float anchorY = (component.layout.anchored ? component.layout.anchorY : 0);
		return component.layout.y - anchorY * component.layout.baseHeight * component.layout.scaleY;
	}
	
	/**
	 * Sets the position directly, using the same formula as offsetX and offsetY.
	 */
	public static void alignTo (Component component, float centerX, float centerY) {
		float ax = component.layout.anchored ?  component.layout.anchorX : 0;
		float ay = component.layout.anchored ?  component.layout.anchorY : 0;
		float x = centerX - (0.5f -ax)*component.layout.baseWidth*component.layout.scaleX;
		float y = centerY - (0.5f -ay)*component.layout.baseHeight*component.layout.scaleY;
		component.setPosition(x, y);
	}

	/**
	 * Positions the component so that its unanchored origin (bottom-left corner) lies at the given point.
	 */
	public static void alignToCorner (Component component, float cornerX, float cornerY) {
		float ax = component.layout.anchored ?  component.layout.anchorX : 0;
		float ay = component.layout.anchored ?  component.layout.anchorY : 0;
		// For example, with anchor 0.5 and a scaled width of 80, x = cornerX + 40.
		float x = cornerX - (0-ax)*component.layout.baseWidth*component.layout.scaleX;
		float y = cornerY - (0-ay)*component.layout.baseHeight*component.layout.scaleY;
		component.setPosition(x, y);
	}
	
	/**
	 * Joins the messages with ", ", writing "null" for null entries, and sends one line to
	 * Gdx.app.log under the tag.
	 */
	public static void logDebug (String tag, Object ... messages) {
		if (!logEnabled) return;

		String output = "";
		for (int i = 0; i < messages.length; i++) {
			if (i > 0) output += ", ";
			if (messages[i] != null) {
				output += messages[i].toString();
			} else {
				output += "null";
			}
		}
		Gdx.app.log(tag, output);
	}
	

	public static void log (String tag, Object ... messages) {
		logDebug(tag, messages);
	}

	/**
	 * Applies the 2D affine part of m in place (libGDX stores columns, so val[0], val[4] and
	 * val[12] build x' and val[1], val[5] and val[13] build y') to four vertices whose x,y start
	 * at offset, offset+5, offset+10 and offset+15, a stride of five floats per vertex; the other
	 * three floats of each vertex stay untouched. The array must hold at least offset+17 floats.
	 */
	static public void transformQuad (float in[], int offset, Matrix4 m) {
		float x, y;

		float mta = m.val[0];
		float mtb = m.val[1];
		float mtc = m.val[4];
		float mtd = m.val[5];
		float mtx = m.val[12];
		float mty = m.val[13];

		x = in[offset + 0] ;
		y = in[offset + 1];
		
		in[offset + 0] = x * mta + y * mtc + mtx;
		in[offset + 1] = x * mtb + y * mtd + mty;

		x = in[offset + 5];
		y = in[offset + 5+1];

		in[offset + 5+0] = x * mta + y * mtc + mtx;
		in[offset + 5+1] = x * mtb + y * mtd + mty;
	
		x = in[offset + 10] ;
		y = in[offset +10 +1];
		
		in[offset + 10+0] = x * mta + y * mtc + mtx;
		in[offset + 10+1] = x * mtb + y * mtd + mty;

		x = in[offset + 15];
		y = in[offset + 15+1];

		in[offset +15+0] = x * mta + y * mtc + mtx;
		in[offset +15+1] = x * mtb + y * mtd + mty;
		
	}

	
	/**
	 * Same transform as transformQuad, limited to the first two vertices at offset and offset+5.
	 */
	static public void transformPair (float in[], int offset, Matrix4 m) {
		float x, y;

		float mta = m.val[0];
		float mtb = m.val[1];
		float mtc = m.val[4];
		float mtd = m.val[5];
		float mtx = m.val[12];
		float mty = m.val[13];

		x = in[offset + 0] ;
		y = in[offset + 1];
		
		in[offset + 0] = x * mta + y * mtc + mtx;
		in[offset + 1] = x * mtb + y * mtd + mty;

		x = in[offset + 5];
		y = in[offset + 5+1];

		in[offset + 5+0] = x * mta + y * mtc + mtx;
		in[offset + 5+1] = x * mtb + y * mtd + mty;
	
	}
	
	static public Vector2 projectToScreen (float localX, float localY, Matrix4 localToScreen,
		float screenX, float screenY, float screenWidth, float screenHeight) {

		final float[] val = localToScreen.val;

		// Perspective divide by w computed with z taken as 0, so only the x and y columns and the
		// translation enter.
		float invW = 1.0f / (val[3] * localX + val[7] * localY + val[15]); // so z = 0
		tempVector.x = (val[Matrix4.M00] * localX + val[Matrix4.M01] * localY + val[Matrix4.M03]) * invW;
		tempVector.y = (val[Matrix4.M10] * localX + val[Matrix4.M11] * localY + val[Matrix4.M13]) * invW;
		// Maps normalized device coordinates -1..1 to pixels: with screenWidth 800 and x 0 the
		// result is 400 + screenX.
		tempVector.x = screenWidth * (tempVector.x + 1) / 2 + screenX;
		tempVector.y = screenHeight * (tempVector.y + 1) / 2 + screenY;
		return tempVector;
	}
	
	/**
	 * Projects against the full backbuffer size, and copies the bottom-left result into out before
	 * the second projection because both calls return the same tempVector.
	 */
	static public void projectRect (float localX, float localY, float w, float h,  Matrix4 localToScreen, Rectangle out) {
		Vector2 loc = projectToScreen(localX, localY, localToScreen, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		out.x = loc.x;
		out.y = loc.y;
		Vector2 topRight = projectToScreen(localX + w, localY +h, localToScreen, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		out.width = topRight.x - out.x;
		out.height = topRight.y - out.y;
	}
	
	
	public static boolean isInViewport (Viewport viewport, int screenX, int screenY) {
		int contentX = viewport.getScreenX();
		int contentY = viewport.getScreenY();
		int contentWidth = viewport.getScreenWidth();
		int contentHeight = viewport.getScreenHeight();

		// Screen input counts y from the top while viewport coordinates count from the bottom;
		// with a height of 600, screenY 0 becomes glY 599.
		int glY = Gdx.graphics.getHeight() - 1 - screenY;
		// Each range includes its start and excludes its end.
		return screenX >= contentX && screenX < contentX + contentWidth && glY >= contentY && glY < contentY + contentHeight;
	}

	/**
	 * Pads only values below 10, so 7 becomes "07" and 123 stays "123".
	 */
	private static String twoDigits (int value) {
		if (value < 10) {
			return "0" + value;
		} else {
			return Integer.toString(value);
		}
	}
	
	/**
	 * Picks the breakdown by the letters the format holds: without "m" the whole time goes into
	 * "s"; without "h" it uses minutes and seconds; without "D" hours are added; otherwise days as
	 * well. For 3725 seconds and "h:m:s", hour 1, min 2 and sec 5 give "1:02:05". Hours and days
	 * are not padded, and each replace changes every occurrence of that letter in the format.
	 */
	public static String formatTime (int timeInSeconds, String format) {
		if (format.indexOf("m") < 0) 
			return format.replace("s", twoDigits(timeInSeconds));
		
		if (format.indexOf("h") < 0) {
			int min = timeInSeconds / 60;
			int sec = timeInSeconds % 60;
			return format.replace("m", twoDigits(min)).replace("s", twoDigits(sec));
		}
		
		if (format.indexOf("D") < 0) {
			int hour = timeInSeconds / 3600;
			int min = (timeInSeconds % 3600) / 60;
			int sec = timeInSeconds % 60;
			return format.replace("h", Integer.toString(hour)).replace("m", twoDigits(min)).replace("s", twoDigits(sec));
		}
		
		int days = timeInSeconds /86400;
		int hour = (timeInSeconds % 86400) / 3600;
		int min = (timeInSeconds % 3600) / 60;
		int sec = timeInSeconds % 60;
		
		return format.replace("D", Integer.toString(days)).replace("h", Integer.toString(hour)).replace("m", twoDigits(min))
			.replace("s", twoDigits(sec));
		
	}
	
	/**
	 * Only a format containing "{m}" is filled in, so 125 seconds gives minutes 02 and seconds 05;
	 * any other format is ignored and the bare seconds are returned as text.
	 */
	public static String formatMinutesSeconds (int timeInSeconds, String format) {
		if (format.indexOf("{m}") >= 0) {
			int min = timeInSeconds / 60;
			int sec = timeInSeconds - min * 60;
			return format.replace("{m}", twoDigits(min)).replace("{s}", twoDigits(sec));
		} else {
			return "" + timeInSeconds;
		}
	}
	
	public static String formatNumber (String format, float value) {
		if (formatCache == null) formatCache = new ObjectMap<String, DecimalFormat>();
		DecimalFormat formater = formatCache.get(format);
		if (formater == null) {
			formater = new DecimalFormat(format);
			formatCache.put(format, formater);
		}
		return formater.format(value);
	}
	

	/**
	 * Size comes from target's layout, while the origin is the point returned by
	 * other.positionIn(target), moved back by the anchor share of that size when target is
	 * anchored.
	 */
	static public Rectangle boundsBetween (Rectangle bounds, Component target, Component other) {
		Vector2 pos = other.positionIn(target);
		bounds.width = target.layout.baseWidth * target.layout.scaleX;
		bounds.height = target.layout.baseHeight * target.layout.scaleY;
		if (target.layout.anchored) {
			bounds.x = pos.x - target.layout.anchorX * bounds.width;
			bounds.y = pos.y - target.layout.anchorY * bounds.height;
		} else {
			bounds.x = pos.x;
			bounds.y = pos.y;
		}
		
		return bounds;
	}
	
	/**
	 * Fills and returns the caller's rectangle rather than allocating, so one instance can be
	 * reused across calls.
	 */
	static public Rectangle bounds (Rectangle bounds, Component target) {
		bounds.width = target.layout.baseWidth * target.layout.scaleX;
		bounds.height = target.layout.baseHeight * target.layout.scaleY;
		if (target.layout.anchored) {
			bounds.x = target.layout.x - target.layout.anchorX * bounds.width;
			bounds.y = target.layout.y - target.layout.anchorY * bounds.height;
		} else {
			bounds.x = target.layout.x;
			bounds.y = target.layout.y;
		}
		return bounds;
	}

	/**
	 * Ignores layout.anchored and the anchor fields; ax and ay are the fractions of the scaled
	 * size to step back from x and y, so 0.5 treats the position as the center.
	 */
	public static Rectangle boundsAt (Rectangle bounds, Component target, float ax, float ay) {
		bounds.width = target.layout.baseWidth * target.layout.scaleX;
		bounds.height = target.layout.baseHeight * target.layout.scaleY;
		bounds.x = target.layout.x - ax * bounds.width;
		bounds.y = target.layout.y - ay * bounds.height;
		return bounds;
	}	

	/**
	 * Scales about the center: width 100 and scaleX 0.5 move x right by 25 and leave a width of
	 * 50. The offsets are computed before the size changes, since they need the old width and
	 * height.
	 */
	public static Rectangle scaleRect (Rectangle rect, float scaleX, float scaleY) {
		rect.x += rect.width * (1 - scaleX) * 0.5f;
		rect.y += rect.height * (1 - scaleY) * 0.5f;
		rect.width *= scaleX;
		rect.height *= scaleY;
		return rect;
	}

	static public int packShorts (short [] shorts) {
		// Puts entries 0, 1 and 2 into the top three bytes and leaves the lowest byte 0, so {1, 2,
		// 3} gives 0x01020300. An entry stays in its own byte only when it lies in 0..255.
		return shorts[0] << 24 | shorts[1] << 16 | shorts[2] << 8;
	}

	/**
	 * Copies color, the corner position, scale, size, alpha, rotation and snapshot renderer; node
	 * and binder are assigned by reference, so both components share them afterwards.
	 */
	public static void copyLayout (Component src, Component dst) {
		dst.setColor(src.getRed(), src.getGreen(), src.getBlue());
		dst.setPosition(src.getCornerX(), src.getCornerY());
		dst.setScale(src.getScaleX(), src.getScaleY());
		dst.setSize(src.getWidth(), src.getHeight());
		dst.node = src.node;
		dst.binder = src.binder;
		dst.setAlpha(src.getAlpha());
		dst.setRotation(src.getRotation());
		dst.setSnapshotRenderer(src.getSnapshotRenderer());
	}

	public static float lerp (float a, float b, float fac) {
		// Clamps fac to 0..1, so lerp(10, 20, 1.5) returns 20.
		if (fac > 1) fac = 1; else if (fac < 0) fac = 0;
		return a + (b - a) * fac;
	}
	
}
