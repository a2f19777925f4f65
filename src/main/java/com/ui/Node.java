/*
 * Builds the UI tree and runs it each frame. adopt links a child into children and container, and
 * enterTree runs its hooks. step runs actions, then the update hooks, then the children. draw
 * calls prepareDraw, which computes the world matrix, effective opacity and packed color from the
 * parent's values, then draws the node's own content and its children in z order. A touch down is
 * searched from the top child down, children before their parent; the node whose handlers claim it
 * receives the later move, up and cancel. sortNeeded is set on add and on a z change, and the
 * children are sorted lazily before hit tests and drawing.
 */
package com.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;
import com.fui.tween.Action;
import com.fui.tween.TweenAction;

import java.util.Comparator;

/**
 * A node of the UI tree: children, transform (position, size, anchor, scale, rotation), opacity,
 * visibility, z order, running actions, touch handling and drawing. World coordinates have y up.
 * A node is its own first touch listener: subclasses override the TouchListener forms they need.
 */
public class Node implements TouchListener {
	/**
	 * libGDX's Array.sort is stable, so children with the same z order keep their adding order,
	 * and later ones are drawn and hit on top.
	 */
	private static final Comparator<Node> Z_ORDER = (a, b) -> Integer.compare(a.zOrder, b.zOrder);

	/** Children in drawing order; holds plain nodes too once one is added (see addChild). */
	public Array<Component> children = new SnapshotArray<>(true, 4, Component.class);
	/** The parent when it is a Component (plain node parents leave these null). */
	public Component parent, parentNode;
	public final LayoutBox layout = new LayoutBox();
	public final NodeTransform transform = new NodeTransform();
	public Controller stateMachine = new Controller(this);
	public boolean visible = true;
	public boolean touchable = true;
	public boolean grayed;
	public boolean colorDirty = true;
	/** Packed ABGR vertex color with the effective opacity, as SpriteBatch takes it. */
	public int color = 0xFFFFFFFF;

	/**
	 * The real parent of any type; parent and parentNode hold it only when it is a Component.
	 */
	Node container;
	String name;
	float rotation;
	float alpha = 1;
	/**
	 * Own alpha times the parent's worldAlpha, set in prepareDraw; children read it, so a parent
	 * must be prepared first.
	 */
	float worldAlpha = 1;
	boolean worldGrayed;
	float red = 1, green = 1, blue = 1;
	int zOrder;
	/**
	 * Set by removeChild and reset by adopt, so it tells whether the node was last taken out of a
	 * tree.
	 */
	boolean removed;
	/** What this node draws itself, once asked for (see Component.getRenderer). */
	Component renderer;
	/**
	 * Keeps init to a single call even when the node leaves a parent and is added again.
	 */
	private boolean initDone;
	/**
	 * Set when a child is added or changes z order; sortChildren clears it when it sorts.
	 */
	private boolean sortNeeded;
	private SnapshotArray<Action> actions;
	/**
	 * Actions listed here stay in actions but step skips them until they are let go.
	 */
	Array<Action> pausedActions;
	/**
	 * Created on first use; it never holds the node itself, which gets every event through its own
	 * overrides first.
	 */
	private Array<TouchListener> touchListeners;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	// ---- children ----

	/** Adds the child on top of the children with the same z order and returns it. */
	public <T extends Node> T addChild(T child) {
		// The child is linked before its hooks run, so hooks already see their parent.
		adopt(child);
		child.enterTree();
		return child;
	}

	/** Adds the child without its enter hooks, which UiLoader runs later. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	void adopt(Node child) {
		// A node is taken from its old parent first, so it is never in two children lists; adding
		// it to the same parent moves it to the end.
		if (child.container != null)
			child.container.detach(child);
		// children starts backed by a Component[], and storing a plain Node there would throw
		// ArrayStoreException. So the first plain child swaps in a copy backed by a Node[].
		if (!(child instanceof Component) && rawChildren().getClass() != Node[].class) {
			Array wider = new SnapshotArray(true, children.size + 4, Node.class);
			wider.addAll((Array) children);
			children = wider;
		}
		((Array) children).add(child);
		child.container = this;
		child.parent = child.parentNode = this instanceof Component ? (Component) this : null;
		child.removed = false;
		// The next draw or hit test sorts, placing the new child above the others of the same z
		// order.
		sortNeeded = true;
	}

	public void addChild(Node child, int zOrder) {
		// The z order is set before adding, so the first sort already places the child.
		child.zOrder = zOrder;
		addChild(child);
	}

	public void removeChild(Node child) {
		// A node that is not this node's child is left alone.
		if (child.container == this) {
			detach(child);
			child.removed = true;
			// Exit hooks run after unlinking, so they see the node without a parent.
			child.exitTree();
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private void detach(Node child) {
		((Array) children).removeValue(child, true);
		child.container = null;
		// Unlinks without running hooks; adopt uses it when a node moves from one parent to
		// another.
		child.parent = child.parentNode = null;
	}

	public void removeFromParent() {
		if (container != null)
			container.removeChild(this);
	}

	public void remove() {
		removeFromParent();
	}

	public void removeAllChildren() {
		// Removes from the end so the index stays valid, and every child gets its exit hooks.
		while (children.size > 0)
			removeChild(childAt(children.size - 1));
	}

	public boolean isRemoved() {
		return removed;
	}

	public Array<Component> getChildren() {
		return children;
	}

	/** The child at index i in drawing order, plain nodes included. */
	public Node childAt(int i) {
		// Reads the backing array directly, so plain nodes come back without the cast that
		// children.get would make.
		return (Node) rawChildren()[i];
	}

	private Object[] rawChildren() {
		Array<?> a = children;
		return a.items;
	}

	/** Moves this node under another parent, keeping its place on screen. */
	public void moveToParent(Node newParent) {
		// Moving to the current parent or to null does nothing.
		if (newParent == container || newParent == null)
			return;
		// The world point of the position: the anchor point when anchored, else the corner at
		// local (0, 0). Only the position is carried over, not scale or rotation.
		Vector2 p = worldMatrix().transform(anchorLocalX(), anchorLocalY(), new Vector2());
		newParent.addChild(this);
		Vector2 l = newParent.worldToLocal(p.x, p.y);
		setPosition(l.x, l.y);
	}

	/** Called on a node when it joins a parent: init() once, then the attach hooks. */
	public void enterTree() {
		// init runs only the first time; the other hooks run on every entry.
		initOnce();
		onAdded();
		onAttach();
		onEnter();
	}

	void initOnce() {
		if (!initDone) {
			initDone = true;
			init();
		}
	}

	/** Called on a node when it leaves its parent. */
	public void exitTree() {
		// Runs in the reverse order of enterTree's attach hooks.
		onExit();
		onDetach();
		onRemoved();
	}

	// ---- lookup ----

	/** The first descendant with the name, nearest levels first. */
	@SuppressWarnings("unchecked")
	public <T extends Component> T find(String name) {
		if (name == null)
			return null;
		// Breadth-first over all descendants, so a match one level down beats one two levels down,
		// even one that comes earlier in order. Plain nodes are searched through but never
		// returned, and the node itself is never matched.
		Array<Node> level = new Array<>();
		level.add(this);
		while (level.size > 0) {
			Array<Node> next = new Array<>();
			for (Node n : level) {
				Object[] items = n.rawChildren();
				for (int i = 0; i < n.children.size; i++) {
					Node c = (Node) items[i];
					if (c instanceof Component && name.equals(c.name))
						return (T) c;
					next.add(c);
				}
			}
			level = next;
		}
		return null;
	}

	/** Follows a path of names, each searched under the previous one. */
	public <T extends Component> T findChild(String... path) {
		Node n = this;
		// Each part is searched anywhere below the previous match, not only among its direct
		// children; a missing part gives null.
		for (String part : path) {
			n = n.find(part);
			if (n == null)
				return null;
		}
		// An empty path leaves n on this node, which gives null.
		return n == this ? null : this.<T>cast(n);
	}

	@SuppressWarnings("unchecked")
	private <T extends Component> T cast(Node n) {
		return (T) n;
	}

	/** An empty path: no component. */
	public <T extends Component> T find() {
		return findChild();
	}

	public <T extends Component> T find(String a, String b) {
		return findChild(new String[]{a, b});
	}

	public <T extends Component> T findNode(String name) {
		return find(name);
	}

	public <T extends Component> T findNode(String... path) {
		return findChild(path);
	}

	public <T extends Component> T findActor(String... path) {
		return findChild(path);
	}

	public <T extends Component> T findNested(String a, String b) {
		return findChild(a, b);
	}

	/** Builds the layout at url ("pkg/folder/name") as a new component and adds it as a child. */
	@SuppressWarnings("unchecked")
	public <T extends Component> T loadChild(String url) {
		Component c = InputDispatcher.INSTANCE.uiLoader.loadComponent(url);
		// A layout that cannot be built returns null and adds nothing.
		if (c != null)
			addChild(c);
		return (T) c;
	}

	public <T extends Component> T createNode(String url) {
		return loadChild(url);
	}

	/** The named descendant's icon set to url (a Button's or IconNode's "icon" child), drawn at that child's size. */
	public void setIcon(String url) {
		Component icon = find("icon");
		if (icon != null) {
			// The child's size is read before setUrl and set again after it.
			float width = icon.getWidth(), height = icon.getHeight();
			icon.setUrl(url);
			icon.setSize(width, height);
		}
	}

	/** The text of the "title" child, as a button's title. */
	public void setTitle(String text) {
		Component title = find("title");
		if (title != null)
			title.setText(text);
	}

	// ---- transform ----

	public float getX() {
		return layout.x;
	}

	public float getY() {
		return layout.y;
	}

	public void setX(float x) {
		setPosition(x, layout.y);
	}

	public void setY(float y) {
		setPosition(layout.x, y);
	}

	public void setPosition(float x, float y) {
		layout.x = x;
		layout.y = y;
	}

	public void setPosition(Vector2 p) {
		setPosition(p.x, p.y);
	}

	public void translate(float dx, float dy) {
		setPosition(layout.x + dx, layout.y + dy);
	}

	public float getWidth() {
		return transform.width;
	}

	public float getHeight() {
		return transform.height;
	}

	/**
	 * The base size is set too, and transform.version is raised, as updateWorld does when the
	 * matrix changes.
	 */
	public void setSize(float width, float height) {
		transform.width = layout.baseWidth = width;
		transform.height = layout.baseHeight = height;
		transform.version++;
	}

	public void setWidth(float width) {
		setSize(width, transform.height);
	}

	public void setHeight(float height) {
		setSize(transform.width, height);
	}

	public float getScaleX() {
		return layout.scaleX;
	}

	public float getScaleY() {
		return layout.scaleY;
	}

	public float getScale() {
		return layout.scaleX;
	}

	public void setScale(float scaleX, float scaleY) {
		layout.scaleX = scaleX;
		layout.scaleY = scaleY;
	}

	public void setScale(float scale) {
		setScale(scale, scale);
	}

	public void setScaleX(float scaleX) {
		setScale(scaleX, layout.scaleY);
	}

	/** Degrees, clockwise on screen. */
	public float getRotation() {
		return rotation;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	/**
	 * Sets the pivot (fractions of the size) that scale and rotation turn around. When asAnchor is
	 * true the position names the pivot's place, otherwise the bottom-left corner's; the position
	 * stays, so a node at (0, 0) anchored at its middle is centred on (0, 0), as the game places them.
	 */
	public void setAnchor(float x, float y, boolean asAnchor) {
		layout.anchorX = x;
		layout.anchorY = y;
		layout.anchored = asAnchor;
	}

	public void setPivot(float x, float y, boolean asAnchor) {
		setAnchor(x, y, asAnchor);
	}

	public void setPivot(float x, float y) {
		setAnchor(x, y, layout.anchored);
	}

	public void setOrigin(float x, float y, boolean asAnchor) {
		setAnchor(x, y, asAnchor);
	}

	public void setOrigin(float x, float y) {
		setAnchor(x, y, layout.anchored);
	}

	/** The bottom-left corner's x in the parent, before scaling. */
	public float getCornerX() {
		// Example: x 100, anchored, anchorX 0.5, width 40, scaleX 2 gives 100 - 0.5*40*2 = 60.
		return layout.x - (layout.anchored ? layout.anchorX * getWidth() * layout.scaleX : 0);
	}

	public float getCornerY() {
		return layout.y - (layout.anchored ? layout.anchorY * getHeight() * layout.scaleY : 0);
	}

	public int getZOrder() {
		return zOrder;
	}

	public void setZOrder(int z) {
		zOrder = z;
		// Only marks the parent; the order changes at its next draw or hit test.
		if (container != null)
			container.sortNeeded = true;
	}

	public void setZIndex(int z) {
		setZOrder(z);
	}

	private float anchorLocalX() {
		return layout.anchored ? layout.anchorX * getWidth() : 0;
	}

	private float anchorLocalY() {
		return layout.anchored ? layout.anchorY * getHeight() : 0;
	}

	/** Fills transform.matrix with this node's local-to-world matrix, given the parent's one. */
	void updateWorld(AffineMatrix pm) {
		AffineMatrix m = transform.matrix;
		// The old entries are kept to tell afterwards whether the matrix really changed.
		float a = m.m00, b = m.m10, c = m.m01, d = m.m11, x = m.tx, y = m.ty;
		float w = getWidth(), h = getHeight();
		// Rotation is stored as clockwise degrees with y up, so it is negated and turned into
		// radians for the matrix.
		m.setTransform(layout.x, layout.y, layout.anchored, layout.anchorX * w, layout.anchorY * h,
				layout.scaleX, layout.scaleY, -rotation * MathUtils.degreesToRadians);
		// Composes parent times local by hand: for example, a parent moved by (10, 0) and a child
		// at (5, 5) with no rotation or scale give tx 15, ty 5.
		if (pm != null) {
			float m00 = pm.m00 * m.m00 + pm.m01 * m.m10, m01 = pm.m00 * m.m01 + pm.m01 * m.m11;
			float m10 = pm.m10 * m.m00 + pm.m11 * m.m10, m11 = pm.m10 * m.m01 + pm.m11 * m.m11;
			float tx = pm.m00 * m.tx + pm.m01 * m.ty + pm.tx, ty = pm.m10 * m.tx + pm.m11 * m.ty + pm.ty;
			m.m00 = m00;
			m.m01 = m01;
			m.m10 = m10;
			m.m11 = m11;
			m.tx = tx;
			m.ty = ty;
		}
		// Records the size the matrix was built from.
		layout.baseWidth = w;
		layout.baseHeight = h;
		// The version rises only when some entry differs, so readers keyed on it can skip
		// unchanged frames.
		if (a != m.m00 || b != m.m10 || c != m.m01 || d != m.m11 || x != m.tx || y != m.ty)
			transform.version++;
	}

	/** The local-to-world matrix, computed afresh along the parent chain. */
	public AffineMatrix worldMatrix() {
		// Recomputes every ancestor up to the root on each call; prepareDraw instead uses the
		// parent's stored matrix, since drawing goes top-down.
		updateWorld(container == null ? null : container.worldMatrix());
		return transform.matrix;
	}

	public Vector2 localToWorld(float x, float y) {
		return worldMatrix().transform(x, y, new Vector2());
	}

	public Vector2 worldToLocal(float x, float y) {
		return worldMatrix().inverseTransform(x, y, new Vector2());
	}

	public Vector2 toLocal(float worldX, float worldY) {
		return worldToLocal(worldX, worldY);
	}

	public Vector2 screenToLocal(float worldX, float worldY) {
		return worldToLocal(worldX, worldY);
	}

	/** The world point at the given fractions of this node's size. */
	public Vector2 getWorldPosition(float fx, float fy) {
		return localToWorld(fx * getWidth(), fy * getHeight());
	}

	/** Where this node's position point lies in the world. */
	public Vector2 getWorldPosition() {
		// A node with no parent returns its position as it stands.
		return container == null ? new Vector2(layout.x, layout.y) : container.localToWorld(layout.x, layout.y);
	}

	/** The point at fractions (fx, fy) of other's size, in this node's local coordinates. */
	public Vector2 convertFromNode(Node other, float fx, float fy) {
		Vector2 p = other.getWorldPosition(fx, fy);
		return worldToLocal(p.x, p.y);
	}

	// ---- opacity, color, visibility, touch flags ----

	public float getAlpha() {
		return alpha;
	}

	public void setOpacity(float alpha) {
		this.alpha = alpha;
	}

	public void setAlpha(float alpha) {
		setOpacity(alpha);
	}

	/** 0xRRGGBB. */
	public int getColor() {
		// Example: red 1, green 0.5, blue 0 gives 0xFF8000, as 127.5 rounds to 128.
		return Math.round(red * 255) << 16 | Math.round(green * 255) << 8 | Math.round(blue * 255);
	}

	public void setColor(int rgb) {
		// Bits above the low 24 are ignored.
		setColor((rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f, (rgb & 0xFF) / 255f);
	}

	public void setColor(float r, float g, float b) {
		red = r;
		green = g;
		blue = b;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}

	public void setGrayed(boolean grayed) {
		// refreshShader lets subclasses switch their drawing to the new state at once.
		this.grayed = grayed;
		refreshShader();
	}

	public void setGray(boolean grayed) {
		setGrayed(grayed);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setTouchEnabled(boolean touchable) {
		setTouchable(touchable);
	}

	// ---- actions and the per-frame pass ----

	/** Starts the action on this node; it runs in step until act returns true. */
	public TweenAction runAction(Action action) {
		// The action list is created on first use.
		if (actions == null)
			actions = new SnapshotArray<>(Action.class);
		action.target = this;
		actions.add(action);
		// Only a TweenAction is returned; any other action gives null.
		return action instanceof TweenAction ? (TweenAction) action : null;
	}

	public TweenAction addAction(Action action) {
		return runAction(action);
	}

	public TweenAction addTween(Action action) {
		return runAction(action);
	}

	public TweenAction playTween(Action action) {
		return runAction(action);
	}

	public TweenAction runTween(Action action) {
		return runAction(action);
	}

	public void removeAction(Action action) {
		if (actions != null)
			actions.removeValue(action, true);
	}

	public void stopAllActions() {
		if (actions != null)
			actions.clear();
	}

	public void clearActions() {
		stopAllActions();
	}

	public void clearTweens() {
		stopAllActions();
	}

	public void stopActionsByTag(String tag) {
		if (actions == null)
			return;
		// Goes backward so a removal does not skip the next action.
		for (int i = actions.size - 1; i >= 0; i--) {
			Action a = actions.get(i);
			if (a instanceof TweenAction && tag.equals(((TweenAction) a).getTag()))
				actions.removeIndex(i);
		}
	}

	/** Holds (or lets go on) the running actions named name. */
	void pauseActions(String name, boolean pause) {
		if (actions == null)
			return;
		if (pausedActions == null)
			pausedActions = new Array<>();
		// Actions stay in the running list; step skips those in pausedActions, and unpausing takes
		// them out of it.
		for (Action a : actions)
			if (a instanceof TweenAction && name.equals(((TweenAction) a).getName())) {
				if (pause)
					pausedActions.add(a);
				else
					pausedActions.removeValue(a, true);
			}
	}

	public boolean hasActions() {
		return actions != null && actions.size > 0;
	}

	/**
	 * The per-frame pass: running actions, then the onUpdate and act hooks, then the children.
	 * update is not called here: a node's owner calls it, as the runway does for its runners.
	 */
	public void step(float delta) {
		if (actions != null && actions.size > 0) {
			// Runs over a snapshot, so actions that add or remove actions while acting do not
			// upset the loop.
			Action[] list = actions.begin();
			for (int i = 0, n = actions.size; i < n; i++) {
				Action a = list[i];
				if (pausedActions != null && pausedActions.contains(a, true))
					continue;
				// The contains check skips an action an earlier one removed this frame; an action
				// that returns true is removed.
				if (actions.contains(a, true) && a.act(delta))
					actions.removeValue(a, true);
			}
			actions.end();
		}
		// Order each frame: actions, then onUpdate, then act, then the children.
		onUpdate(delta);
		act(delta);
		SnapshotArray<?> kids = (SnapshotArray<?>) children;
		Object[] items = kids.begin();
		for (int i = 0, n = kids.size; i < n; i++) {
			Node child = (Node) items[i];
			// A child removed or moved to another parent during this pass is skipped.
			if (child.container == this)
				child.step(delta);
		}
		kids.end();
	}

	public void update(float delta) {
	}

	public void onUpdate(float delta) {
	}

	public void act(float delta) {
	}

	// ---- touch ----

	public void addTouchListener(TouchListener listener, boolean swallow) {
		addTouchListener(listener);
	}

	void addTouchListener(TouchListener listener) {
		if (touchListeners == null)
			touchListeners = new Array<>();
		// The node itself and duplicates are ignored; the node already hears its own events
		// through its overrides.
		if (listener != this && !touchListeners.contains(listener, true))
			touchListeners.add(listener);
	}

	public void setTouchListener(TouchListener listener, boolean swallow) {
		setTouchListener(listener);
	}

	/** Replaces the touch listeners with this one. */
	public void setTouchListener(TouchListener listener) {
		// With null the node keeps no extra listeners and hears its events only through its own
		// overrides.
		if (touchListeners != null)
			touchListeners.clear();
		if (listener != null)
			addTouchListener(listener);
	}

	/** Whether the world point lies inside this node's box. */
	public boolean hit(float worldX, float worldY) {
		Vector2 p = worldToLocal(worldX, worldY);
		// Local coordinates use the unscaled size, and scale and rotation are handled by the
		// matrix. The box is half-open: with width 50, local x 49.9 hits and 50 misses.
		return p.x >= 0 && p.y >= 0 && p.x < getWidth() && p.y < getHeight();
	}

	private boolean canTouch() {
		return visible && touchable;
	}

	private void sortChildren() {
		if (sortNeeded) {
			sortNeeded = false;
			((Array<Node>) (Array<?>) children).sort(Z_ORDER);
		}
	}

	/** The topmost visible, touchable component under the world point, or null. */
	public Component hitTest(float worldX, float worldY) {
		// A hidden or untouchable node hides its whole subtree from touches.
		if (!canTouch())
			return null;
		sortChildren();
		// Goes from last to first, the reverse of drawing order, so what is drawn on top is tried
		// first.
		for (int i = children.size - 1; i >= 0; i--) {
			Component c = childAt(i).hitTest(worldX, worldY);
			if (c != null)
				return c;
		}
		// A plain node can pass a hit on from its children but is never returned itself.
		return this instanceof Component && hit(worldX, worldY) ? (Component) this : null;
	}

	/**
	 * Offers a touch down to the nodes under the point, topmost first (children before their
	 * parent); the first whose handlers claim it is returned and gets the rest of the touch.
	 */
	public Component dispatchTouchDown(TouchEvent e) {
		if (!canTouch())
			return null;
		sortChildren();
		for (int i = children.size - 1; i >= 0; i--) {
			Component c = childAt(i).dispatchTouchDown(e);
			if (c != null)
				return c;
		}
		// The node takes the touch only after none of its children did, and only when the point is
		// inside it and a handler claims it.
		if (this instanceof Component && hit(e.x, e.y) && deliverDown(e)) {
			e.owner = (Component) this;
			return (Component) this;
		}
		return null;
	}

	private boolean deliverDown(TouchEvent e) {
		// Every handler gets onTouchDown even after one has claimed, since |= does not
		// short-circuit; listeners are copied first, so changes made during the event do not upset
		// the loop.
		boolean claimed = onTouchDown(e);
		if (touchListeners != null)
			for (TouchListener l : touchListeners.toArray(TouchListener.class))
				claimed |= l.onTouchDown(e);
		// Lets a node claim a touch with no handler returning true.
		claimed |= claimsTouch();
		if (claimed) {
			// Records this node as the one that will handle the release, then tells self and
			// listeners the action has started.
			e.releaseHandler = this;
			e.pendingRelease = true;
			onActionStart(e);
			if (touchListeners != null)
				for (TouchListener l : touchListeners.toArray(TouchListener.class))
					l.onActionStart(e);
		}
		return claimed;
	}

	/** Whether this node takes touches with no handler claiming them (buttons do). */
	boolean claimsTouch() {
		return false;
	}

	/**
	 * Has no hit check: the node that took the touch gets every move, wherever the pointer goes.
	 */
	public void dispatchTouchMove(TouchEvent e) {
		onTouchMove(e);
		if (touchListeners != null)
			for (TouchListener l : touchListeners.toArray(TouchListener.class))
				l.onTouchMove(e);
	}

	/** Ends the touch: up to every handler, then a click when it ends inside. */
	public void dispatchTouchUp(TouchEvent e) {
		onTouchUp(e);
		// Listeners are copied once, so the same set gets both the up and the click.
		TouchListener[] ls = touchListeners == null ? new TouchListener[0] : touchListeners.toArray(TouchListener.class);
		for (TouchListener l : ls)
			l.onTouchUp(e);
		// The up always arrives; the click follows only when the release point is inside the box.
		if (hit(e.x, e.y)) {
			onClick(e);
			for (TouchListener l : ls)
				l.onClick(e);
			clicked(e);
		}
	}

	/** Called after a touch ends inside this node (buttons fire their click listeners). */
	void clicked(TouchEvent e) {
	}

	public void dispatchTouchCancel(TouchEvent e) {
		onTouchCancel(e);
		if (touchListeners != null)
			for (TouchListener l : touchListeners.toArray(TouchListener.class))
				l.onTouchCancel(e);
	}

	// ---- drawing ----

	/** Brings the world matrix and color up to date before drawing. */
	public void prepareDraw() {
		// Uses the parent's matrix as last computed, so a parent must be prepared before its
		// children, as draw and drawChildren do.
		updateWorld(container == null ? null : container.transform.matrix);
		// Example: a parent's worldAlpha of 0.5 and own alpha 0.5 give 0.25, packed as
		// round(63.75) = 64.
		float a = (container == null ? 1 : container.worldAlpha) * alpha;
		worldAlpha = a;
		// A grayed node, and all under it, draws its color as the gray of the same brightness.
		worldGrayed = grayed || container != null && container.worldGrayed;
		// Luma weights: red 1 with green and blue 0 gives gray 0.299, about 76 of 255.
		float gray = red * 0.299f + green * 0.587f + blue * 0.114f;
		float r = worldGrayed ? gray : red, g = worldGrayed ? gray : green, b = worldGrayed ? gray : blue;
		// ABGR order: alpha in the high byte, red in the low byte.
		int packed = Math.round(a * 255) << 24 | Math.round(b * 255) << 16 | Math.round(g * 255) << 8 | Math.round(r * 255);
		// colorDirty is set only when the packed value changes.
		if (packed != color) {
			color = packed;
			colorDirty = true;
		}
		// Lets subclasses refresh their vertices after the matrix and color are current.
		rebuildVertices();
	}

	public void beginDraw(Renderer renderer) {
		prepareDraw();
	}

	/** Draws this node, then its visible children in z order. */
	public void draw(RenderContext ctx) {
		// A hidden node hides its whole subtree.
		if (!visible)
			return;
		prepareDraw();
		// A hidden renderer skips only the node's own picture; its children are still drawn.
		if (renderer == null || renderer.visible)
			drawContent(ctx);
		drawChildren(ctx);
	}

	public void draw(Renderer renderer) {
		draw((RenderContext) renderer);
	}

	/** This node's own picture; nothing for a plain node. */
	void drawContent(RenderContext ctx) {
	}

	void drawChildren(RenderContext ctx) {
		// Sorts before drawing, so children are drawn in z order and later ones overlap earlier
		// ones.
		sortChildren();
		for (int i = 0; i < children.size; i++) {
			Node child = childAt(i);
			// Invisible children are skipped before any work is done on them.
			if (!child.visible)
				continue;
			child.prepareDraw();
			// Sends a Renderer through draw(Renderer), so subclasses that override that form take
			// part.
			if (ctx instanceof Renderer)
				child.draw((Renderer) ctx);
			else
				child.draw(ctx);
		}
	}

	// ---- hooks ----

	protected void init() {
	}

	protected void onAdded() {
	}

	protected void onAttach() {
	}

	protected void onEnter() {
	}

	protected void onExit() {
	}

	protected void onDetach() {
	}

	protected void onRemoved() {
	}

	protected void refreshShader() {
	}

	public void rebuildVertices() {
	}
}
