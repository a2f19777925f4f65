/*
 * Each component keeps its parent's name map and its subtree's root reference current as it is
 * renamed, enters the tree and leaves it, and on exit it calls its widget and remove listeners.
 * Layouts are built through the dispatcher's UiLoader, which calls loaded with the layout data
 * once the children exist. Most other methods are aliases or empty hooks for subclasses. The
 * lifecycle hooks onShow to onDispose, and unregisterListeners, walk the child components by
 * default.
 */
package com.ui;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.function.Consumer;

/**
 * A UI element built from a layout or in code: a Node with the dispatcher back-reference, named
 * children, state controller, layout loading and the hooks subclasses override.
 */
public class Component extends Node {

	/** Hears when its component leaves the tree. */
	public interface WidgetListener {
		void onDetach(Component component);

		default void handle(Component component) {
			onDetach(component);
		}

		default void onPropertyChanged(Component component, String fullId, int valueId, String name, int newValue, boolean chain) {
		}
	}

	/** String properties a layout or the code attaches to a component. */
	public static class Props extends ObjectMap<String, String> {
		/** Whether key holds value. */
		public boolean hasEntry(String key, String value) {
			// A null value never matches, even when key is absent.
			return value != null && value.equals(get(key));
		}
	}

	/** Named children; get falls back to a search of all descendants. */
	public class NameMap extends ObjectMap<String, Component> {
		@Override
		public Component get(String key) {
			Component c = super.get(key);
			// A name missing from this map, such as a grandchild's, is looked up with find.
			return c != null ? c : find(key);
		}
	}

	/**
	 * Read from the static instance when the component is constructed, so a component built before
	 * any InputDispatcher exists gets null. The four fields on the next line all hold that same
	 * value.
	 */
	public InputDispatcher stage = InputDispatcher.INSTANCE;
	public InputDispatcher screen = stage, scene = stage, game = stage, gameStage = stage;
	/**
	 * This field and the three on the next line all start out equal to stateMachine.
	 */
	public Controller controller = stateMachine;
	public Controller stateData = stateMachine, controllers = stateMachine, animations = stateMachine;
	public final Props props = new Props();
	public final NameMap nodes = new NameMap();
	public final NameMap namedChildren = nodes, namedNodes = nodes;
	public Component root;
	public Component spine;
	public Component dataNode = this;
	public Scheduler scheduler;
	/**
	 * Copied from the dispatcher's jsonMeta at construction; a later change to jsonMeta is not
	 * seen here.
	 */
	public Loadable metaStore = stage == null ? null : stage.jsonMeta;
	NodeHandler nodeHandler = new NodeHandler();
	WidgetBinder binder;
	Object node;
	public boolean enabled = true;
	public boolean debug;
	public float sourceWidth, sourceHeight;
	public int builtVersion = -1;
	int pageIndex = -1;
	private Array<WidgetListener> widgetListeners;
	private Consumer<Component> removeListener;
	private Object snapshotRenderer;

	@Override
	public void setName(String name) {
		// The old name is dropped from the parent's map first, so the component is never listed
		// under both names.
		if (parent != null && this.name != null)
			parent.nodes.remove(this.name);
		super.setName(name);
		if (parent != null && name != null)
			parent.nodes.put(name, this);
	}

	@Override
	public void enterTree() {
		// Registering on entry covers a child that was named before it was added.
		if (parent != null && name != null)
			parent.nodes.put(name, this);
		// A top-level component is its own root, a child of a top-level one takes that parent, and
		// deeper ones take the parent's root. For a chain A > B > C entered in that order, both B
		// and C get A.
		setRoot(parent == null ? this : parent.root == null ? parent : parent.root);
		super.enterTree();
	}

	/**
	 * Pushes the root down through the Component descendants; other node types are skipped
	 * together with their subtrees.
	 */
	private void setRoot(Component r) {
		root = r;
		for (int i = 0; i < children.size; i++)
			if (childAt(i) instanceof Component)
				((Component) childAt(i)).setRoot(r);
	}

	@Override
	public void removeChild(Node child) {
		// The entry is removed only when it points at this very child, so a sibling that now holds
		// the same name keeps its entry.
		if (child instanceof Component && child.container == this && child.name != null && nodes.get(child.name) == child)
			nodes.remove(child.name);
		super.removeChild(child);
	}

	@Override
	public void exitTree() {
		// Listeners run after the node has left the tree; the array is copied so a listener can
		// remove itself during the call.
		super.exitTree();
		if (widgetListeners != null)
			for (WidgetListener l : widgetListeners.toArray(WidgetListener.class))
				l.onDetach(this);
		if (removeListener != null)
			removeListener.accept(this);
	}

	/** Runs actions, advances the own scheduler if there is one, then the rest of the pass. */
	@Override
	public void step(float delta) {
		// The own scheduler runs before super.step, so work it schedules for this frame happens
		// ahead of the node's actions and children.
		if (scheduler != null)
			scheduler.update(delta);
		super.step(delta);
	}

	// ---- building from layouts ----

	/** Builds the layout at url ("pkg/folder/name") into this component. */
	public void load(String url) {
		// Goes through the dispatcher captured at construction, so stage must not be null.
		stage.uiLoader.loadInto(this, url);
	}

	public void loadUi(String url) {
		load(url);
	}

	public void loadPage(String url) {
		load(url);
	}

	public void loadLayout(String url) {
		load(url);
	}

	public <T extends Component> T addView(String url) {
		return loadChild(url);
	}

	public <T extends Component> T loadNode(String url) {
		return loadChild(url);
	}

	/** Called by the loader once the children are built: the post-build hooks in their order. */
	public void loaded(JsonValue data) {
		onLoad(data);
		onCreate(data);
		read(data);
		// This is the JsonValue hook, not load(String).
		load(data);
	}

	/** Shows value as the text of the child called name. */
	public void setData(String name, String value, boolean animate) {
		// An unknown name does nothing.
		Component c = find(name);
		if (c != null)
			c.setText(value);
	}

	/** Runs init() on the children not yet initialized. */
	public void initChildren() {
		for (int i = 0; i < children.size; i++)
			childAt(i).initOnce();
	}

	/** The first child: the content a holder shows. */
	@SuppressWarnings("unchecked")
	public <T extends Component> T getContent() {
		// Non-Component children are passed over, so the first Component child is returned, or
		// null when there is none.
		for (int i = 0; i < children.size; i++)
			if (childAt(i) instanceof Component)
				return (T) childAt(i);
		return null;
	}

	/** Shows a layout item (a spine or image) as this component's content, taking its size if it has none. */
	public void setImagePath(String url) {
		spine = createNode(url);
		// Only a component sized 0 by 0 adopts the content's size; a 100x50 component keeps its
		// size whatever the content measures.
		if (spine != null && getWidth() == 0 && getHeight() == 0)
			setSize(spine.getWidth(), spine.getHeight());
	}

	/** Hands an animation choice to the content (spine nodes override this). */
	public void setAnimation(String name, int index) {
		// Forwarded to every Component child, which forwards it further unless it overrides this.
		for (int i = 0; i < children.size; i++)
			if (childAt(i) instanceof Component)
				((Component) childAt(i)).setAnimation(name, index);
	}

	// ---- text and images, overridden by the widgets ----

	public String getText() {
		// Without a title child the text is null; with one, that child's own getText decides.
		Component title = find("title");
		return title == null ? null : title.getText();
	}

	public void setText(String text) {
		setTitle(text);
	}

	public void setImage(String url) {
		setUrl(url);
	}

	/** The shown image's url; widgets without one give null. */
	public String getUrl() {
		return null;
	}

	public String getTexture() {
		return getUrl();
	}

	/** Shows the image at url (an Image loads it, a container passes it to its "icon"). */
	public void setUrl(String url) {
		// The base version delegates to setIcon; IconNode and ComponentLoader override this.
		setIcon(url);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setUnlocked(boolean unlocked) {
		setEnabled(unlocked);
	}

	/** Text alignment; components without text ignore it. */
	public void setAlign(int align) {
	}

	/** Plays the first transition (see Controller). */
	public void playAnimation() {
		controller.play();
	}

	public void stopAnimation() {
		// Stops the transition kept under "", which is the key play() stores it under, and then
		// every action still running on this node.
		controller.stop("");
		stopAllActions();
	}

	/** What this component draws itself: hiding it leaves the children drawn. */
	public Component getRenderer() {
		// Made on the first call and then kept; it is not added as a child here.
		if (renderer == null)
			renderer = new Component();
		return renderer;
	}

	public Component getOverlay() {
		return null;
	}

	public void setOffset(Vector2 offset) {
		// Moves by the offset instead of setting the position: two calls with (5, 0) shift the
		// node 10 to the right.
		translate(offset.x, offset.y);
	}

	public void setOffsetX(float dx) {
		translate(dx, 0);
	}

	public float getBaseX() {
		return getX();
	}

	public float getBaseY() {
		return getY();
	}

	// ---- coordinates between components ----

	/** Where c's position point lies in this component's coordinates. */
	public Vector2 localPositionOf(Component c) {
		// Goes through world space: c's world position is converted into this node's local frame,
		// so the two need not share a parent.
		Vector2 p = c.getWorldPosition();
		return worldToLocal(p.x, p.y);
	}

	public Vector2 getPositionIn(Component c) {
		return localPositionOf(c);
	}

	public Vector2 getStartPoint(Component c) {
		return localPositionOf(c);
	}

	public Vector2 localToStage(Component c) {
		return localPositionOf(c);
	}

	/** Where target's position point lies in this component's coordinates (LayoutUtils.boundsBetween). */
	public Vector2 positionIn(Component target) {
		return localPositionOf(target);
	}

	public Vector2 localCenter(Component c, float fx, float fy) {
		return convertFromNode(c, fx, fy);
	}

	public Vector2 toLocalPosition(Component c, float fx, float fy) {
		return convertFromNode(c, fx, fy);
	}

	public void changeParent(Component newParent) {
		moveToParent(newParent);
	}

	public void moveTo(Component newParent) {
		moveToParent(newParent);
	}

	public void setParent(Component newParent) {
		moveToParent(newParent);
	}

	public void setTarget(Component newParent) {
		moveToParent(newParent);
	}

	public void attachTo(Component newParent) {
		moveToParent(newParent);
	}

	/** Lets c hear this component's touches. */
	public void attach(Component c) {
		addTouchListener(c);
	}

	public void addActor(Component child) {
		addChild(child);
	}

	// ---- listeners ----

	public void addListener(TouchListener listener) {
		addTouchListener(listener);
	}

	public void addWidgetListener(WidgetListener listener) {
		// The list is made on the first add; a listener added twice is called twice.
		if (widgetListeners == null)
			widgetListeners = new Array<>();
		widgetListeners.add(listener);
	}

	public void removeWidgetListener(WidgetListener listener) {
		if (widgetListeners != null)
			widgetListeners.removeValue(listener, true);
	}

	public void setOnRemoveListener(Consumer<Component> listener) {
		// Only one remove listener is kept; a new one replaces the old, and null clears it.
		removeListener = listener;
	}

	/** A button click handed to a component that listens for clicks. */
	public void onClick(Button button) {
		onButtonClick(button);
	}

	public void onButtonClick(Button button) {
	}

	/** A SnapshotRenderer kept for copies (see LayoutUtils.copyLayout). */
	public void setSnapshotRenderer(Object renderer) {
		snapshotRenderer = renderer;
	}

	public Object getSnapshotRenderer() {
		return snapshotRenderer;
	}

	// ---- hooks ----

	void applyItemData(PackageItem item) {
	}

	void applyData(SetupParams data) {
		// applyData reaches setup, whose base version only places the node at data.x, data.y.
		setup(data);
	}

	void setup(SetupParams data) {
		setPosition(data.x, data.y);
	}

	protected void onLoad(JsonValue data) {
	}

	protected void onCreate(JsonValue data) {
	}

	protected void onCreate() {
	}

	protected void read(JsonValue data) {
	}

	protected void load(JsonValue data) {
	}

	protected void bindListeners() {
	}

	protected void buildEntries() {
	}

	/** The show/hide/close/dispose hooks pass on to the child components unless overridden. */
	protected void onShow() {
		// Unless overridden, the hooks go down depth-first: each child handles its own children
		// before the next sibling is visited.
		forChildren(Component::onShow);
	}

	protected void onHide() {
		forChildren(Component::onHide);
	}

	protected void onClose() {
		forChildren(Component::onClose);
	}

	protected void onDestroy() {
		forChildren(Component::onDestroy);
	}

	protected void onDispose() {
		forChildren(Component::onDispose);
	}

	private void forChildren(Consumer<Component> hook) {
		// Iterates a copy of the child list, so a hook that removes or adds children does not
		// shift the loop.
		for (Object c : children.toArray(Node.class))
			if (c instanceof Component)
				hook.accept((Component) c);
	}

	public void layout() {
	}

	public void layoutChildren() {
		layout();
	}

	public void updateLayout() {
		layout();
	}

	public void refresh() {
	}

	public void reset() {
	}

	public void dispose() {
	}

	public void registerListeners() {
	}

	/** Passes on to the child components, as the dispose hooks do. */
	public void unregisterListeners() {
		forChildren(Component::unregisterListeners);
	}

	public void findRunNode() {
	}

	public void registerLocalized() {
	}

	public ShaderProgram loadShader(String name) {
		return null;
	}

	public void setBlendMode(BlendMode mode) {
	}

	public boolean refreshLabel(InputDispatcher.Listener listener, boolean save) {
		return false;
	}

	public boolean applyLocalized(InputDispatcher.LocalizedItem item, boolean save) {
		return false;
	}
}
