/*
 * Lays out its children as a scrolling vertical column. Every add, margin change, scroll and
 * layout() call runs arrange, which stacks the children by scaled height from the top margin down,
 * moved up by scroll. A touch goes to the row under it until it has moved DRAG units. Then the row
 * gets a cancel and the list scrolls instead. The children are drawn clipped by a scissor
 * rectangle to the list's box.
 */
package com.ui;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

/**
 * A vertical list: its children stacked from the top down inside the margins, scrolled by
 * dragging and clipped to the list's box.
 */
public class ListView extends Component {
	/** Top, bottom, left, right. */
	private final float[] margins = new float[4];
	/**
	 * Space between two neighbouring rows; it is counted once for each pair.
	 */
	private float gap;
	/**
	 * How far the rows are moved up; scrollBy keeps it between 0 and content height minus list
	 * height.
	 */
	private float scroll;
	private boolean scrollEnabled = true;
	private final Matrix4 clip = new Matrix4();
	private final Rectangle area = new Rectangle();
	/** How far a touch on a row moves before the list scrolls instead. */
	private static final float DRAG = 10;
	/**
	 * The row that took the current touch and has not yet lost it to scrolling; null otherwise.
	 */
	private Component pressed;
	/**
	 * Total vertical movement of the current touch, summed as absolute deltaY values.
	 */
	private float dragged;

	/** Builds the item layout at url and appends it. */
	public <T extends Component> T createItem(String url) {
		// loadChild adds nothing and returns null when the layout cannot be built; arrange still
		// runs.
		T item = loadChild(url);
		arrange();
		return item;
	}

	/** Appends a component, or builds one from a url. */
	@SuppressWarnings("unchecked")
	public <T extends Component> T addItem(Object item) {
		if (item instanceof String)
			return createItem((String) item);
		addChild((Component) item);
		arrange();
		return (T) item;
	}

	@SuppressWarnings("unchecked")
	public <T extends Component> T getItem(int index) {
		return (T) children.get(index);
	}

	public int getItemCount() {
		return children.size;
	}

	/** side: 0 top, 1 bottom, 2 left, 3 right. */
	public void setMargin(int side, float value) {
		margins[side] = value;
		arrange();
	}

	public void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	/** The height the items take, margins included. */
	public float getContentHeight() {
		// Example: top and bottom margins of 10, two rows 20 high at scaleY 1 and gap 5 give
		// 10+10+20+20+5 = 65.
		float h = margins[0] + margins[1];
		for (int i = 0; i < children.size; i++)
			h += children.get(i).getHeight() * children.get(i).getScaleY() + (i > 0 ? gap : 0);
		return h;
	}

	/** Moves the items up by dy, kept between the first item at the top and the last at the bottom. */
	public void scrollBy(float dy) {
		// Example: with content 200 and list height 100, scroll stays within 0..100; content
		// shorter than the list allows no scroll at all.
		scroll = Math.max(0, Math.min(scroll + dy, Math.max(0, getContentHeight() - getHeight())));
		arrange();
	}

	void arrange() {
		// Example: list height 100, top margin 10, scroll 0, rows 20 high, gap 5: the first row is
		// placed at y=70, the second at y=45.
		float top = getHeight() - margins[0] + scroll;
		for (int i = 0; i < children.size; i++) {
			Component c = children.get(i);
			float h = c.getHeight() * c.getScaleY();
			// The anchor is reset so that setPosition names each row's bottom-left corner whatever
			// the row had before.
			c.setAnchor(0, 0, false);
			c.setPosition(margins[2], top - h);
			top -= h + gap;
		}
	}

	@Override
	public void layout() {
		arrange();
	}

	@Override
	boolean claimsTouch() {
		return scrollEnabled;
	}

	/** Rows take touches only inside the list's box, where they show. */
	@Override
	public Component hitTest(float worldX, float worldY) {
		// Rows scrolled outside the box cannot take touches, although they are still children.
		return hit(worldX, worldY) ? super.hitTest(worldX, worldY) : null;
	}

	/** A row that takes a touch gets it through the list, which takes it over once it drags (see DRAG). */
	@Override
	public Component dispatchTouchDown(TouchEvent e) {
		if (!hit(e.x, e.y))
			return null;
		// The children get the touch first.
		Component c = super.dispatchTouchDown(e);
		// When the list itself or nothing took the touch, no row is pressed.
		pressed = c == this ? null : c;
		dragged = 0;
		// When a row took it and scrolling is on, the list returns itself, so later moves and the
		// release come here and are passed on to the row.
		return pressed != null && scrollEnabled ? this : c;
	}

	@Override
	public void dispatchTouchMove(TouchEvent e) {
		if (pressed != null) {
			dragged += Math.abs(e.deltaY);
			// Below DRAG the row still gets the move. At 10 or more it gets a cancel, and from
			// this event on the list scrolls.
			if (dragged < DRAG) {
				pressed.dispatchTouchMove(e);
				return;
			}
			pressed.dispatchTouchCancel(e);
			pressed = null;
		}
		if (scrollEnabled)
			scrollBy(e.deltaY);
		super.dispatchTouchMove(e);
	}

	@Override
	public void dispatchTouchUp(TouchEvent e) {
		Component row = pressed;
		pressed = null;
		// The pressed row gets the release, and with it a click when the touch ends inside the
		// row; otherwise the list's own handlers get it.
		if (row != null)
			row.dispatchTouchUp(e);
		else
			super.dispatchTouchUp(e);
	}

	@Override
	void drawChildren(RenderContext ctx) {
		// Maps the list's box through its view matrix and the context transform to the screen
		// rectangle used for clipping.
		ctx.toView(transform.matrix, clip).mulLeft(ctx.transform);
		LayoutUtils.projectRect(0, 0, getWidth(), getHeight(), clip, area);
		// Flushing before the push keeps earlier batched drawing unclipped; flushing after draws
		// the children before the clip is removed.
		ctx.flush();
		// pushScissors returns false when the area is empty after it is cut to the enclosing
		// scissors; then no child is drawn and nothing is pushed.
		if (!ScissorStack.pushScissors(area))
			return;
		super.drawChildren(ctx);
		ctx.flush();
		ScissorStack.popScissors();
	}
}
