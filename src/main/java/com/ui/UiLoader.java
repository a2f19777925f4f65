/*
 * Loads package files into lookup maps keyed by url, then builds component trees from their layout
 * JSON. loadPackage only fills the maps, and getItem loads image and sound files lazily through
 * the dispatcher's AssetManager. loadComponent and loadInto run buildAll, which walks the layout
 * with build, buildNode and addChildren while collecting deferred hooks in the hooks field. Nodes
 * with a "show" entry wait in shownNodes until bindShown finds the enclosing node that declares
 * their controller group.
 */
package com.ui;

import java.util.function.Supplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * The layout packages: reads res/*.fui files and builds components from them.
 *
 * A package file is JSON (libGDX JsonReader):
 * <pre>
 * { "name": "main",                                  package id, first part of every url
 *                                                    (default: file name after its last '_')
 *   "images": { "img/coin": "res/img/coin.png" },    item path -&gt; image file, url "main/img/coin"
 *   "sounds": { "click": "res/sound/click.mp3" },
 *   "texts": { "NoGold": "Not enough gold" },        text key -&gt; its text, shown for the key by labels
 *   "texts_ja": { "NoGold": "..." },                 a language's own texts; a key missing there takes "texts"
 *   "components": {
 *     "dialog/reward": { "type": "MainScene", "width": 720, "height": 1280, "controllers": {...}, "children": [node, ...] } } }
 *
 * node: { "type": "Button", "name": "close", "x": 0, "y": 0, "width": 100, "height": 40,
 *   "src": "main/button/close",          build that component here (its own type unless "type" is set)
 *   "color": "ff8800", "alpha": 0.5, "visible": false, "touchable": false,
 *   "scale": 0.5 or [sx, sy], "rotation": 90, "pivot": [0.5, 0.5], "anchor": true,
 *   "zOrder": 3, "image": "main/img/coin", "text": "Hello", "font": "font/font_102" (res/font/font_102.fnt),
 *   "controllers": { "c1": ["up", "down"] }, "state": { "c1": "down" }, "children": [node, ...],
 *   "page": { "c1": "down" },           (Button) a click selects that state of the nearest enclosing controller c1
 *   "show": { "c1": ["down"] },        shown only while the nearest enclosing controller c1 is in those states
 *   "transitions": { "hide": [frame, ...] },   named transitions its controller plays
 *   "play": "hide" }                    plays that transition once when built (a Dialog leaves at its end)
 *
 * frame: { "type": "Alpha", "time": 0, "duration": 0.3, "value": 1, "end": 0 }
 *   a FrameType (Visible, Alpha, XY, Scale ...) set to value at time (seconds from the start) and
 *   held over duration, or with "end" going from value to end; Visible takes true or false, the
 *   others a number or [x, y]. The frames of one type make one track and come in time order.
 * </pre>
 * A component's url is "main/dialog/reward" (package id, then its key); "ui://key" finds the key in
 * any loaded package. x, y place the node's lower-left corner in its parent (y up); with "pivot"
 * and "anchor": true they place the pivot point instead. "type" is a Config.nodeFactories key first, else a com.ui class
 * name (Group, Button, Label, Image, ImageNode, ...); it defaults to Component. Every built node
 * gets loaded(json) with its own entry once the whole layout is built (see buildAll).
 */
public class UiLoader {
	private final InputDispatcher owner;
	private final JsonReader reader = new JsonReader();
	/** Package id -&gt; its "components" entry. */
	private final ObjectMap<String, JsonValue> components = new ObjectMap<>();
	private final ObjectMap<String, String> imageFiles = new ObjectMap<>();
	private final ObjectMap<String, String> soundFiles = new ObjectMap<>();
	/** "texts/key" or "texts_ja/key" -&gt; text. */
	private final ObjectMap<String, String> texts = new ObjectMap<>();
	/**
	 * Items already built, so each file is loaded and wrapped once per url.
	 */
	private final ObjectMap<String, PackageItem> items = new ObjectMap<>();
	/**
	 * Package file path -> its id. This guards loadPackage against reading a file twice.
	 */
	private final ObjectMap<String, String> loadedFiles = new ObjectMap<>();

	public UiLoader(InputDispatcher owner) {
		this.owner = owner;
	}

	/** Reads a package file once; throws FuiException if it is missing. */
	public void loadPackage(String file) {
		if (loadedFiles.containsKey(file))
			return;
		FileHandle fh = Gdx.files.internal(file);
		if (!fh.exists())
			throw new FuiException("No package " + file);
		JsonValue root = reader.parse(fh);
		String base = fh.nameWithoutExtension();
		// The id defaults to the file name after its last '_'. "ui_main" gives "main", and a name
		// with no '_' is kept whole because lastIndexOf returns -1.
		String id = root.getString("name", base.substring(base.lastIndexOf('_') + 1));
		loadedFiles.put(file, id);
		JsonValue comps = root.get("components");
		// A later package with the same id replaces the earlier one's components, while its images
		// and sounds merge by url.
		if (comps != null)
			components.put(id, comps);
		for (JsonValue v = root.getChild("images"); v != null; v = v.next)
			imageFiles.put(id + "/" + v.name, v.asString());
		for (JsonValue v = root.getChild("sounds"); v != null; v = v.next)
			soundFiles.put(id + "/" + v.name, v.asString());
		// Every top-level key starting with "texts" is kept under its own name. Text keys carry no
		// package id, so all packages share one text space and a later one overwrites equal keys.
		for (JsonValue t = root.child; t != null; t = t.next)
			if (t.name.startsWith("texts"))
				for (JsonValue v = t.child; v != null; v = v.next)
					texts.put(t.name + "/" + v.name, v.asString());
	}

	/** The text of a key in the language, else its "texts" one, else the key itself. */
	public String getText(String key, String language) {
		// With language "ja" and key "NoGold" it tries "texts_ja/NoGold", then "texts/NoGold",
		// then returns "NoGold".
		String text = texts.get("texts_" + language + "/" + key);
		return text != null ? text : texts.get("texts/" + key, key);
	}

	/** The layout entry of a component url "pkg/folder/name" (or "ui://name", searched in every package), or null. */
	public JsonValue getLayout(String url) {
		if (url.startsWith("ui://")) {
			// Packages are searched in the map's iteration order, not load order, so with
			// duplicate keys the winner is not fixed.
			for (JsonValue comps : components.values())
				if (comps.has(url.substring(5)))
					return comps.get(url.substring(5));
			return null;
		}
		// Splits at the first slash only: "main/dialog/reward" looks up "dialog/reward" in package
		// "main". A url without a slash gives null.
		int slash = url.indexOf('/');
		if (slash < 0)
			return null;
		JsonValue comps = components.get(url.substring(0, slash));
		return comps == null ? null : comps.get(url.substring(slash + 1));
	}

	/** The image or sound item of a url, loading its file on first use; null if none is registered. */
	public PackageItem getItem(String url) {
		PackageItem item = items.get(url);
		if (item != null)
			return item;
		String image = imageFiles.get(url), sound = soundFiles.get(url);
		if (image == null && sound == null)
			return null;
		item = new PackageItem();
		item.description = item.path = url;
		item.itemName = url.substring(url.lastIndexOf('/') + 1);
		// An image registration wins when a url is both an image and a sound.
		if (image != null) {
			item.type = PackageItemType.Image;
			item.fileName = image;
			owner.assets.load(image, Texture.class);
			// finishLoadingAsset blocks until this file is ready, so the item is complete on
			// return.
			owner.assets.finishLoadingAsset(image);
			item.texture = owner.assets.get(image, Texture.class);
			item.width = item.texture.getWidth();
			item.height = item.texture.getHeight();
			item.holder = new ItemSprite(item.texture, 0, 0, item.width, item.height, false);
		} else {
			item.type = PackageItemType.Sound;
			item.fileName = sound;
			owner.assets.load(sound, Sound.class);
			owner.assets.finishLoadingAsset(sound);
			item.sound = owner.assets.get(sound, Sound.class);
		}
		items.put(url, item);
		return item;
	}

	/** Builds the component at url as a new node of its layout's type. */
	public Component loadComponent(String url) {
		JsonValue layout = layoutOrThrow(url);
		Component c = newNode(layout.getString("type", null));
		buildAll(c, layout);
		return c;
	}

	public Component create(String url) {
		return loadComponent(url);
	}

	public Component createIcon(String url) {
		return loadComponent(url);
	}

	public Component getChild(String url) {
		return loadComponent(url);
	}

	/** Builds the layout at url into target: its size, then its children. */
	public void loadInto(Component target, String url) {
		// Unlike loadComponent, this ignores the layout's "type", and target keeps its own class.
		buildAll(target, layoutOrThrow(url));
	}

	/**
	 * The hook list of the layout being built. build, buildNode, addChildren and setStates add to
	 * it, so they only work inside buildAll.
	 */
	private Array<Runnable> hooks;

	/**
	 * Builds the whole layout, then runs its hooks in build order: a node's loaded(json), a child's
	 * enter hooks and onCreate(); a scene's once it is current, as its nodes look across it.
	 */
	private void buildAll(Component c, JsonValue layout) {
		// The outer list is saved and restored around build, so a buildAll reached while another
		// layout is building keeps its own list and leaves the outer one as it was.
		Array<Runnable> outer = hooks, built = hooks = new Array<>();
		build(c, layout);
		hooks = outer;
		// A Scene keeps its hooks for enterTree. Any other root runs them now, after hooks is
		// restored, so a hook may itself load layouts.
		if (c instanceof Scene)
			((Scene) c).built = built;
		else
			built.forEach(Runnable::run);
	}

	private JsonValue layoutOrThrow(String url) {
		JsonValue layout = getLayout(url);
		if (layout == null)
			throw new FuiException("No layout " + url);
		return layout;
	}

	private void build(Component c, JsonValue data) {
		if (data.has("width") || data.has("height"))
			c.setSize(data.getFloat("width", c.getWidth()), data.getFloat("height", c.getHeight()));
		setStates(c, data);
		addChildren(c, data);
	}

	private void addChildren(Component c, JsonValue data) {
		for (JsonValue child = data.getChild("children"); child != null; child = child.next) {
			Component n = buildNode(child);
			c.adopt(n);
			// Added after buildNode has queued the child's own hooks. For each child, its
			// descendants' hooks and its loaded(json) run before its own enterTree and onCreate,
			// and the parent's loaded comes after all its children.
			hooks.add(() -> {
				n.enterTree();
				n.onCreate();
			});
		}
		// Runs after every child is adopted, so each waiting node's parent chain is in place for
		// the search.
		bindShown(c);
		hooks.add(() -> c.loaded(data));
	}

	private void setStates(Component c, JsonValue n) {
		for (JsonValue g = n.getChild("controllers"); g != null; g = g.next)
			c.controller.addGroup(g.name, g.asStringArray());
		for (JsonValue s = n.getChild("state"); s != null; s = s.next)
			c.controller.setState(s.name, s.asString());
		for (JsonValue t = n.getChild("transitions"); t != null; t = t.next) {
			TrackData[] tracks = tracks(t);
			// A factory, so each play gets a fresh Transition over the same parsed tracks.
			c.controller.addTransition(t.name, () -> new Transition(c, tracks));
		}
		// Queued so the transition starts only once the layout is complete. It is queued before
		// the hooks of this node's children.
		if (n.has("play"))
			hooks.add(() -> c.controller.play(n.getString("play")));
	}

	/** A transition's key frames, one track per frame type. */
	private static TrackData[] tracks(JsonValue frames) {
		ObjectMap<FrameType, Array<KeyFrame>> byType = new ObjectMap<>();
		for (JsonValue f = frames.child; f != null; f = f.next) {
			KeyFrame k = new KeyFrame();
			// A missing "type" throws from getString, and an unknown name throws from valueOf.
			k.type = FrameType.valueOf(f.getString("type"));
			k.time = f.getFloat("time", 0);
			k.duration = f.getFloat("duration", 0);
			k.value = frameValue(k.type, f.get("value"));
			if (f.has("end"))
				k.endValue = frameValue(k.type, f.get("end"));
			if (!byType.containsKey(k.type))
				byType.put(k.type, new Array<>());
			// Frames keep file order inside a type; nothing here sorts them by time.
			byType.get(k.type).add(k);
		}
		Array<TrackData> tracks = new Array<>();
		for (Array<KeyFrame> frameList : byType.values()) {
			TrackData track = new TrackData();
			track.frames = frameList.toArray(KeyFrame.class);
			tracks.add(track);
		}
		return tracks.toArray(TrackData.class);
	}

	private static Object frameValue(FrameType type, JsonValue v) {
		if (type == FrameType.Visible) // a BoolParam reads its flag from data
			return new BoolParam(new DataReader(new byte[] { (byte) (v.asBoolean() ? 1 : 0) }));
		// A single number fills both channels, so "value": 0.5 becomes [0.5, 0.5]. An array is
		// used as given.
		return v.isArray() ? v.asFloatArray() : new float[] { v.asFloat(), v.asFloat() };
	}

	/** Nodes with "show" waiting for the component that declares their controller. */
	private final Array<Component> shownNodes = new Array<>();
	/**
	 * Parallel to shownNodes: the "show" entry whose name is the group and whose array lists the
	 * states.
	 */
	private final Array<JsonValue> shownStates = new Array<>();

	/** Binds each waiting node whose controller group root or a node between them declares. */
	private void bindShown(Component root) {
		// Walks from the end so removeIndex does not shift entries not yet visited.
		for (int i = shownNodes.size - 1; i >= 0; i--) {
			Component node = shownNodes.get(i);
			JsonValue show = shownStates.get(i);
			Component owner = node.parent;
			// Climbs from the parent but stops at root, so a node is never bound to a controller
			// outside the subtree being finished. The nearest declaring node wins because inner
			// subtrees are finished first.
			while (owner != null && owner != root && !owner.controller.groups.containsKey(show.name))
				owner = owner.parent;
			// With no declaring node yet, the entry stays for a later bindShown of an outer node.
			// A node not yet adopted has a null parent and waits as well.
			if (owner == null || !owner.controller.groups.containsKey(show.name))
				continue;
			Controller ctl = owner.controller;
			Array<String> states = new Array<>(show.asStringArray());
			String group = show.name;
			// Visibility starts from the group's current state: show ["down"] with the group at
			// "up" hides the node.
			node.setVisible(states.contains(ctl.getValue(group), false));
			// Through the owner's node handler, which a controller's setStateListener leaves in place.
			owner.nodeHandler.addListener(new NodeHandler.NodeListener() {
				@Override
				public void onPropertyChanged(Component c, String g, int gi, String state, int index, boolean post) {
					if (g.equals(group))
						node.setVisible(states.contains(state, false));
				}
			});
			shownNodes.removeIndex(i);
			shownStates.removeIndex(i);
		}
	}

	private Component buildNode(JsonValue n) {
		String src = n.getString("src", null);
		Component c;
		if (src != null) {
			// The referenced layout is built with build, not buildAll, so its hooks join the
			// current list and run with the outer layout.
			JsonValue layout = layoutOrThrow(src);
			c = newNode(n.getString("type", layout.getString("type", null)));
			build(c, layout);
		} else {
			c = newNode(n.getString("type", null));
		}
		// Everything from here on overrides what the referenced layout set, including its size.
		c.setName(n.getString("name", null));
		if (n.has("width") || n.has("height"))
			c.setSize(n.getFloat("width", c.getWidth()), n.getFloat("height", c.getHeight()));
		JsonValue pivot = n.get("pivot");
		if (pivot != null)
			c.setPivot(pivot.getFloat(0), pivot.getFloat(1), n.getBoolean("anchor", false));
		// Set after the pivot, so with anchor true the x and y place the pivot point.
		c.setPosition(n.getFloat("x", 0), n.getFloat("y", 0));
		JsonValue scale = n.get("scale");
		if (scale != null && scale.isArray())
			c.setScale(scale.getFloat(0), scale.getFloat(1));
		else if (scale != null)
			c.setScale(scale.asFloat());
		if (n.has("rotation"))
			c.setRotation(n.getFloat("rotation"));
		if (n.has("zOrder"))
			c.setZOrder(n.getInt("zOrder"));
		String color = n.getString("color", null);
		if (color != null) {
			// Color.valueOf parses hex such as "ff8800". Only r, g and b are applied, since
			// opacity has its own "alpha" key.
			Color col = Color.valueOf(color);
			c.setColor(col.r, col.g, col.b);
		}
		if (n.has("alpha"))
			c.setOpacity(n.getFloat("alpha"));
		if (n.has("visible"))
			c.setVisible(n.getBoolean("visible"));
		if (n.has("touchable"))
			c.setTouchable(n.getBoolean("touchable"));
		// Controllers are declared before show entries are queued and children are built, so
		// descendants can bind to them.
		setStates(c, n);
		for (JsonValue show = n.getChild("show"); show != null; show = show.next) {
			shownNodes.add(c);
			// There is one entry per group. With two groups, each binding sets visibility on its
			// own, so the later change decides.
			shownStates.add(show);
		}
		if (n.has("image"))
			c.setImage(n.getString("image"));
		// "font" is used only on a Label and is skipped on other types.
		if (n.has("font") && c instanceof Label)
			((Label) c).setFontName(n.getString("font"));
		if (n.has("text"))
			c.setText(n.getString("text"));
		addChildren(c, n);
		return c;
	}

	/** A node of the type: a registered factory, else the com.ui class of that name, else Component. */
	Component newNode(String type) {
		if (type == null)
			return new Component();
		InputDispatcher.Config cfg = owner.sceneConfig;
		// Factories come first and can override a com.ui class of the same name. Without a config,
		// only classes are tried.
		Supplier<? extends Component> f = cfg == null ? null : cfg.nodeFactories.get(type);
		if (f != null)
			return f.get();
		Class<?> cls;
		try {
			// Only the com.ui package is searched, so "Button" means com.ui.Button.
			cls = Class.forName("com.ui." + type);
		} catch (ClassNotFoundException e) {
			throw new FuiException("Unknown node type " + type);
		}
		try {
			if (Component.class.isAssignableFrom(cls)) {
				java.lang.reflect.Constructor<?> ctor = cls.getDeclaredConstructor();
				ctor.setAccessible(true);
				// Unlike Scene's newInstance, this wraps a constructor's own exception in
				// FuiException too.
				return (Component) ctor.newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new FuiException(e);
		}
		// Reached when the class exists but is not a Component.
		throw new FuiException("Unknown node type " + type);
	}
}
