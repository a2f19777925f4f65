/*
 * init wires libGDX input to this object, runs the create, init and show hooks, builds the
 * extensions, applies the language and opens config.firstScene through loadScene and switchScene.
 * Each render clamps the frame time, then update runs the scheduler, at most one queued asset
 * step, the scene fade and the scene's step before the scenes are drawn. Touches are tracked in 20
 * pointer slots, so the node that claimed a touch down gets its drags and its up. Keys go to the
 * key handlers, then to the registered key dialogs, newest first, then to back handling.
 */
package com.ui;

import java.util.Date;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

/**
 * Input and render root. It is the libGDX InputProcessor (touches go to the current scene and its
 * top dialog, keys to the key handlers and then to the top dialog's back handling) and each frame
 * advances the timers, steps the scene and draws it in a 720x1280 design viewport. Scenes are
 * switched by name after their assets (layout packages, Spine skeletons, particle files) are loaded.
 */
public class InputDispatcher extends Stage implements InputProcessor {
	public static final float DESIGN_WIDTH = 720, DESIGN_HEIGHT = 1280;

	/**
	 * Set by the constructor, so it holds the last InputDispatcher built; each Component reads it
	 * when it is constructed.
	 */
	public static InputDispatcher INSTANCE;

	/** What the game registers before init: node factories, fonts, extensions, scenes and their assets. */
	public static class Config {
		public String defaultFont;
		public final ObjectMap<String, String> languageFonts = new ObjectMap<>();
		public final Array<Supplier<?>> languageExtensions = new Array<>();
		public final Array<Supplier<?>> uiExtensions = new Array<>();
		/** Layout type name -> constructor of the node built for it. */
		public final ObjectMap<String, Supplier<? extends Component>> nodeFactories = new ObjectMap<>();
		/**
		 * Makes the page that is added to the first scene once the switch to it is done.
		 */
		public Supplier<? extends Page> startPageFactory;
		public String firstScene;
		/** Scene name -> what is loaded before it opens. */
		public final ObjectMap<String, SceneAssets> sceneAssets = new ObjectMap<>();
	}

	/**
	 * A scene's assets: layout packages ("res/idle_main.fui"), Spine skeletons as "name.ext[scale]"
	 * read from res/spine/ with the atlas of the same name, and particle files in res/particles/.
	 * With showLoading false they are loaded at once; else one per frame while the current scene runs.
	 */
	public static class SceneAssets {
		public final Array<String> packages = new Array<>();
		public final Array<String> animations = new Array<>();
		public final Array<String> particles = new Array<>();
		public boolean showLoading = true;
	}

	/** Urls of one localized resource by language code. */
	public static class LocalizedItem {
		public final ObjectMap<String, String> urls = new ObjectMap<>();
	}

	/** Passed to Component.refreshLabel when the language changes. */
	public interface Listener {
	}

	/** A key event handed to the registered dialogs' onKey(Key, released). */
	public static class Key {
		public final int keycode;

		public Key(int keycode) {
			this.keycode = keycode;
		}
	}

	/** Milliseconds now. */
	public interface Clock {
		long now();
	}

	/** The design-size viewport; x, y is its lower-left corner on the screen in pixels. */
	public static class DesignViewport extends FitViewport {
		/**
		 * Refreshed by update from the fitted viewport; before the first update both are 0.
		 */
		public float x, y;

		public DesignViewport() {
			super(DESIGN_WIDTH, DESIGN_HEIGHT);
		}

		@Override
		public void update(int screenWidth, int screenHeight, boolean centerCamera) {
			super.update(screenWidth, screenHeight, centerCamera);
			x = getScreenX();
			y = getScreenY();
		}

		/** Without GL (headless) only the camera is set. */
		@Override
		public void apply(boolean centerCamera) {
			if (Gdx.gl != null) {
				super.apply(centerCamera);
				return;
			}
			getCamera().viewportWidth = getWorldWidth();
			getCamera().viewportHeight = getWorldHeight();
			if (centerCamera)
				getCamera().position.set(getWorldWidth() / 2, getWorldHeight() / 2, 0);
			getCamera().update();
		}

		public float getWidth() {
			return getWorldWidth();
		}

		public float getHeight() {
			return getWorldHeight();
		}

		/** World point to screen pixels (y up). */
		public Vector2 project(float worldX, float worldY) {
			return project(new Vector2(worldX, worldY));
		}
	}

	public Config sceneConfig;
	public final DesignViewport viewport = new DesignViewport();
	public AssetManager assets;
	public RenderContext painter;
	public Renderer renderer;
	public NodeTransform transform;
	/** Layout packages; also reached as widgetFactory and uiLoader. */
	public final UiLoader packages = new UiLoader(this);
	/**
	 * All four names refer to the one UiLoader.
	 */
	public final UiLoader widgetFactory = packages;
	public final UiLoader uiLoader = packages;
	public final UiLoader layoutLoader = packages;
	public final Scheduler scheduler = new Scheduler();
	public final Scheduler timer = scheduler;
	/** The current scene. */
	public Scene uiLayer;
	public Loadable jsonMeta;
	public final ObjectMap<String, String> localizedTexts = new ObjectMap<>();
	public String defaultText;
	public boolean debugEnabled;
	/** The design size, handed to viewport.project by clipping widgets. */
	public float designWidth = DESIGN_WIDTH, designHeight = DESIGN_HEIGHT;
	/** Time of the current frame and of the last touch down, in milliseconds. */
	public long frameTime;
	/**
	 * The Date object is kept and reset in place on each touch down, so any reference to it shows
	 * the latest touch.
	 */
	public final Date lastTouch = new Date(0);
	public long lastActionTime;
	public Clock clock = System::currentTimeMillis;
	public BitmapFont font;
	public final Array<Object> extensions = new Array<>();
	/** Spine skeletons by name ("run/fairy_1"), with the scale and file each was registered with. */
	public final ObjectMap<String, SkeletonData> skeletons = new ObjectMap<>();
	public final ObjectMap<String, Float> skeletonScales = new ObjectMap<>();
	public final ObjectMap<String, String> skeletonFiles = new ObjectMap<>();
	/** Particle name ("hit_light") -> file. */
	public final ObjectMap<String, String> particleFiles = new ObjectMap<>();

	private final Array<TextureAtlas> atlases = new Array<>();
	private String language = "en";
	private final Array<Callback> keyDialogs = new Array<>();
	private final ObjectMap<KeyHandler, Scene> handlerScenes = new ObjectMap<>();
	private final Array<Runnable> loadSteps = new Array<>();
	private final Vector2 tmp = new Vector2();
	/**
	 * Indexed by pointer id: the event started on touch down and the node that claimed it.
	 * Pointers 20 and above are ignored.
	 */
	private final TouchEvent[] touches = new TouchEvent[20];
	private final Component[] touchTargets = new Component[20];
	/**
	 * The previous scene while it fades out; fadeTime above 0 marks a fade in progress.
	 */
	private Scene fadingOut;
	private float fadeTime, fadeElapsed;
	private Runnable fadeDone;

	public InputDispatcher() {
		INSTANCE = this;
	}

	/** Takes the config, sets up input and drawing, runs the create/init/show hooks and opens the first scene. */
	public void init(Config config) {
		sceneConfig = config;
		// Takes over input at once; catching the back key stops the system's default back action,
		// so keyDown gets the key instead.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchKey(Input.Keys.BACK, true);
		create();
		init();
		show();
		// Extensions are built after the show hook, language extensions before UI extensions.
		for (Supplier<?> f : config.languageExtensions) extensions.add(f.get());
		for (Supplier<?> f : config.uiExtensions) extensions.add(f.get());
		// Runs before the first scene is loaded, so the scene tree is walked only if a hook has
		// already set uiLayer.
		applyLanguage(language);
		if (config.firstScene != null) {
			// The ok flag is ignored here: the first scene opens with no fade either way, and the
			// start page is added once the switch is done.
			loadScene(config.firstScene, (name, ok) -> switchScene(name, 0, () -> {
				if (config.startPageFactory != null) uiLayer.addPage(config.startPageFactory.get());
			}));
		}
	}

	/** Builds the drawing objects; GameStage builds its own objects first and then calls this. */
	public void create() {
		assets = new AssetManager();
		// Headless runs get no painter or renderer, and render checks for that.
		if (Gdx.gl != null) {
			painter = renderer = new Renderer();
		}
		transform = new NodeTransform();
		resize();
	}

	/** Hook run once after create, before show. */
	protected void init() {
	}

	public void show() {
	}

	public void hide() {
	}

	public void pause() {
	}

	/** Back in front: the screen is shown again. */
	public void resume() {
		show();
	}

	public void dispose() {
		hide();
		// Disposes the atlases read by getSkeletonData; the skeleton data that used them is
		// dropped along with them.
		if (assets != null) assets.dispose();
		if (painter != null) painter.dispose();
		for (TextureAtlas a : atlases) a.dispose();
		atlases.clear();
		skeletons.clear();
	}

	public void resize() {
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
	}

	public float getWidth() {
		return viewport.getWorldWidth();
	}

	public float getHeight() {
		return viewport.getWorldHeight();
	}

	/** One frame: update, then draw the current scene (and a scene fading out under it). */
	public void render() {
		frameTime = clock.now();
		// A long stall is cut to 0.1 seconds: after a 0.5 s pause, timers, fades and actions
		// advance by only 0.1.
		update(Math.min(Gdx.graphics.getDeltaTime(), 0.1f));
		if (painter == null) return;
		viewport.apply();
		painter.transform.set(viewport.getCamera().combined);
		painter.begin();
		// The old scene is drawn first, so the new one fades in over it.
		if (fadingOut != null) fadingOut.draw(painter);
		if (uiLayer != null) uiLayer.draw(painter);
		painter.end();
	}

	/** Advances the timers, asset loading, the scene fade and the scene's node tree. */
	public void update(float delta) {
		scheduler.update(delta);
		// One queued load step per frame, oldest first, so a scene with showLoading spreads its
		// files over several frames.
		if (loadSteps.size > 0) loadSteps.removeIndex(0).run();
		if (fadeTime > 0) {
			fadeElapsed += delta;
			// Example: a 0.5 s fade at 0.1 s per frame sets the new scene to 0.2, 0.4 and so on,
			// and the old one to 0.8, 0.6, until t reaches 1 and finishFade disposes the old
			// scene.
			float t = Math.min(1, fadeElapsed / fadeTime);
			if (uiLayer != null) uiLayer.setOpacity(t);
			if (fadingOut != null) fadingOut.setOpacity(1 - t);
			if (t >= 1) finishFade();
		}
		// Only the current scene is stepped; a scene fading out is still drawn but no longer
		// advances.
		if (uiLayer != null) uiLayer.step(delta);
	}

	/** Current scene under all of its names. */
	public Scene getCurrentScene() {
		return uiLayer;
	}

	public Scene getCurrentScreen() {
		return uiLayer;
	}

	public Scene getScreen() {
		return uiLayer;
	}

	public Scene getTopScene() {
		return uiLayer;
	}

	public Scene getMainScene() {
		return uiLayer;
	}

	public Scene getUiManager() {
		return uiLayer;
	}

	public Scene getWindowManager() {
		return uiLayer;
	}

	public Scene getDialogManager() {
		return uiLayer;
	}

	public Scene getDialogLayer() {
		return uiLayer;
	}

	public Scene getDialogs() {
		return uiLayer;
	}

	public Scene getPage() {
		return uiLayer;
	}

	public Scene getPopupScene() {
		return uiLayer;
	}

	// ---- scenes and assets

	/**
	 * Loads the assets registered for the scene name, then calls done(name, ok); ok is false when a
	 * file is missing or unreadable.
	 */
	public void loadScene(String name, BiConsumer<String, Boolean> done) {
		SceneAssets sa = sceneConfig == null ? null : sceneConfig.sceneAssets.get(name);
		Array<Runnable> steps = new Array<>();
		// A one-element array lets the lambdas update the flag. Because &= does not short-circuit,
		// every later file is still tried after a failure.
		boolean[] ok = {true};
		if (sa != null) {
			for (String p : sa.packages) steps.add(() -> ok[0] &= tryLoad(() -> packages.loadPackage(p)));
			for (String a : sa.animations) steps.add(() -> ok[0] &= tryLoad(() -> loadAnimation(a)));
			for (String p : sa.particles) steps.add(() -> ok[0] &= tryLoad(() -> registerParticle(p)));
		}
		steps.add(() -> done.accept(name, ok[0]));
		// An unknown scene name or showLoading false runs everything now, so done is called before
		// loadScene returns. Otherwise the steps join the shared queue behind any already there.
		// Example: two packages and one skeleton make four steps, and done runs in the fourth
		// update.
		if (sa == null || !sa.showLoading) {
			for (Runnable r : steps) r.run();
		} else {
			loadSteps.addAll(steps);
		}
	}

	private boolean tryLoad(Runnable r) {
		try {
			r.run();
			return true;
		} catch (RuntimeException e) {
			Gdx.app.error("InputDispatcher", "load failed", e);
			return false;
		}
	}

	/**
	 * Replaces the current scene. The name is a layout url ("main/主界面", its root type picks the
	 * node factory), a node factory key, or else the name of a plain Scene. The old scene's dialogs
	 * close and the key handlers added while it was current are dropped. The new scene fades in over
	 * fade seconds, then done runs (may be null).
	 */
	public void switchScene(String name, float fade, Runnable done) {
		// The new scene is built before the current one is touched, so a name that is not a scene
		// throws and leaves the current scene as it was.
		Scene next = createScene(name);
		Scene prev = uiLayer;
		// A fade still running is completed first: its old scene is disposed and its done runs
		// before this switch goes on.
		finishFade();
		if (prev != null) {
			prev.closeAll();
			prev.exitTree();
			// The keys are copied because removeKeyHandler edits the map during the loop.
			for (KeyHandler h : handlerScenes.keys().toArray())
				if (handlerScenes.get(h) == prev)
					removeKeyHandler(h);
		}
		uiLayer = next;
		next.enterTree();
		// Without a previous scene the fade is skipped and done runs at once.
		if (prev != null && fade > 0) {
			fadingOut = prev;
			fadeTime = fade;
			fadeElapsed = 0;
			fadeDone = done;
			// The new scene starts invisible; update raises it to 1 and only then disposes prev
			// and runs done.
			next.setOpacity(0);
		} else {
			if (prev != null) prev.dispose();
			if (done != null) done.run();
		}
	}

	private void finishFade() {
		if (fadeTime <= 0) return;
		fadeTime = 0;
		if (uiLayer != null) uiLayer.setOpacity(1);
		if (fadingOut != null) fadingOut.dispose();
		fadingOut = null;
		// done is cleared before it runs, so a done that switches scenes again cannot be run
		// twice.
		Runnable r = fadeDone;
		fadeDone = null;
		if (r != null) r.run();
	}

	Scene createScene(String name) {
		Component c;
		if (name.indexOf('/') >= 0) {
			c = packages.loadComponent(name);
		} else if (sceneConfig != null && sceneConfig.nodeFactories.containsKey(name)) {
			c = sceneConfig.nodeFactories.get(name).get();
		} else {
			c = new Scene();
		}
		// A layout or factory whose root is not a Scene throws here, before anything has been
		// changed.
		if (!(c instanceof Scene)) throw new FuiException("Not a scene: " + name);
		Scene s = (Scene) c;
		s.setName(name);
		// Every scene is sized to the viewport's world size, 720x1280 for this fitted design
		// viewport.
		s.setSize(getWidth(), getHeight());
		return s;
	}

	/** Loads a layout package outside a scene's asset list. */
	public void loadPackage(String file) {
		packages.loadPackage(file);
	}

	public void loadAtlas(String file) {
		loadPackage(file);
	}

	/** Registers "name.ext[scale]" (res/spine/name.ext with res/spine/name.atlas) and, with GL, reads it now. */
	public void loadAnimation(String spec) {
		float scale = 1;
		int b = spec.indexOf('[');
		if (b >= 0) {
			// "fairy.skel[0.5]" gives scale 0.5 and spec "fairy.skel"; without brackets the scale
			// stays 1.
			scale = Float.parseFloat(spec.substring(b + 1, spec.indexOf(']', b)));
			spec = spec.substring(0, b);
		}
		int dot = spec.lastIndexOf('.');
		// Only the last extension is dropped and folders are kept: "run/fairy_1.skel" registers as
		// "run/fairy_1".
		String name = dot < 0 ? spec : spec.substring(0, dot);
		String file = "res/spine/" + spec;
		if (!Gdx.files.internal(file).exists() || !Gdx.files.internal("res/spine/" + name + ".atlas").exists())
			throw new FuiException("No skeleton or atlas for " + file);
		skeletonScales.put(name, scale);
		skeletonFiles.put(name, file);
		// Any skeleton cached under the name is dropped, so the new file and scale take effect on
		// the next read.
		skeletons.remove(name);
		// Without GL, reading waits until first use, since the atlas textures need a GL context.
		if (Gdx.gl != null) getSkeletonData(name);
	}

	/** The skeleton registered under name, read on first use with its registered scale; null if absent. */
	public SkeletonData getSkeletonData(String name) {
		SkeletonData data = skeletons.get(name);
		if (data != null) return data;
		// An unregistered name defaults to res/spine/name.skel, then to res/spine/name.json.
		String file = skeletonFiles.get(name, "res/spine/" + name + ".skel");
		FileHandle skel = Gdx.files.internal(file);
		if (!skel.exists()) skel = Gdx.files.internal("res/spine/" + name + ".json");
		FileHandle atlasFile = Gdx.files.internal("res/spine/" + name + ".atlas");
		// Missing files give null and nothing is cached, so the next call looks again.
		if (!skel.exists() || !atlasFile.exists()) return null;
		TextureAtlas atlas = new TextureAtlas(atlasFile);
		atlases.add(atlas);
		float scale = skeletonScales.get(name, 1f);
		// The reader follows the file extension: json is read as text, anything else as binary.
		if (skel.extension().equals("json")) {
			SkeletonJson json = new SkeletonJson(atlas);
			json.setScale(scale);
			data = json.readSkeletonData(skel);
		} else {
			SkeletonBinary bin = new SkeletonBinary(atlas);
			bin.setScale(scale);
			data = bin.readSkeletonData(skel);
		}
		skeletons.put(name, data);
		return data;
	}

	/** Registers "whiteStar.plist" under "whiteStar" as res/particles/whiteStar.plist. */
	public void registerParticle(String file) {
		// A path with a folder is used as is; a bare file name is looked up in res/particles/.
		String path = file.indexOf('/') >= 0 ? file : "res/particles/" + file;
		if (!Gdx.files.internal(path).exists()) throw new FuiException("No particle file " + path);
		String base = path.substring(path.lastIndexOf('/') + 1);
		int dot = base.lastIndexOf('.');
		// The key is the file name without folder or extension: "fx/hit_light.plist" registers as
		// "hit_light".
		particleFiles.put(dot < 0 ? base : base.substring(0, dot), path);
	}

	// ---- language and fonts

	public String getLanguage() {
		return language;
	}

	/** Sets the language, picks its font and lets the scene's nodes swap localized text and images. */
	public void applyLanguage(String code) {
		language = code;
		String fontName = null;
		// A language without its own font falls back to defaultFont; with no config the name stays
		// null.
		if (sceneConfig != null) fontName = sceneConfig.languageFonts.get(code, sceneConfig.defaultFont);
		font = loadFont(fontName);
		if (uiLayer != null) relocalize(uiLayer);
	}

	private void relocalize(Node n) {
		// Every Component in the tree, at any depth, applies localized items and then refreshes
		// its label, both with null arguments and save false.
		if (n instanceof Component) {
			((Component) n).applyLocalized(null, false);
			((Component) n).refreshLabel(null, false);
		}
		for (int i = 0; i < n.children.size; i++)
			relocalize(n.childAt(i));
	}

	/** A BitmapFont from res/name.fnt, else libGDX's built-in font; none without GL. */
	private BitmapFont loadFont(String name) {
		if (Gdx.gl == null)
			return null;
		if (name != null) {
			FileHandle f = Gdx.files.internal("res/" + name + ".fnt");
			if (f.exists()) return new BitmapFont(f);
		}
		// A missing font file keeps the font already loaded, or makes libGDX's default font when
		// there is none.
		return font != null ? font : new BitmapFont();
	}

	// ---- input

	/** A handler added while a scene is current is dropped when that scene is replaced. */
	@Override
	public KeyHandler addKeyHandler(KeyHandler handler) {
		// The handler is tied to the scene current at the time; one added with no scene is kept
		// across switches.
		if (uiLayer != null)
			handlerScenes.put(handler, uiLayer);
		return super.addKeyHandler(handler);
	}

	@Override
	public void removeKeyHandler(KeyHandler handler) {
		handlerScenes.remove(handler);
		super.removeKeyHandler(handler);
	}

	void registerKeyDialog(Callback dialog, boolean register) {
		// Removing first keeps one entry per dialog, and registering again moves it to the end,
		// where notifyKeyDialogs asks first.
		keyDialogs.removeValue(dialog, true);
		if (register) keyDialogs.add(dialog);
	}

	@Override
	public boolean keyDown(int keycode) {
		// Precedence: the inherited dispatchKey handlers, then the key dialogs, then back or
		// escape to the top dialog. The first one to return true consumes the key.
		if (dispatchKey(keycode)) return true;
		if (notifyKeyDialogs(keycode, false)) return true;
		if ((keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) && uiLayer != null) {
			Dialog top = uiLayer.getTopDialog();
			return top != null && top.onBackPressed();
		}
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		// Key releases skip the key handlers and the back handling and go only to the key dialogs.
		return notifyKeyDialogs(keycode, true);
	}

	private boolean notifyKeyDialogs(int keycode, boolean released) {
		Key key = new Key(keycode);
		for (int i = keyDialogs.size - 1; i >= 0; i--) {
			// i is checked against the size again because a dialog may unregister itself or others
			// inside onKey, shrinking the list.
			if (i < keyDialogs.size && keyDialogs.get(i).onKey(key, released)) return true;
		}
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	/** Screen pixels (y down) to design coordinates (y up). */
	public Vector2 toWorld(int screenX, int screenY) {
		// Reuses one vector, so the result is overwritten by the next call and must be read before
		// then.
		return viewport.unproject(tmp.set(screenX, screenY));
	}

	/**
	 * Offers a touch down to the current scene, topmost node first (an open dialog takes the
	 * touches its children leave); the node that claims it gets the drag and the up.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Pointers past the 20 slots, and touches while there is no scene, are not handled.
		if (pointer >= touches.length || uiLayer == null)
			return false;
		lastActionTime = clock.now();
		lastTouch.setTime(lastActionTime);
		Vector2 p = toWorld(x, y);
		// A new event per touch, kept in its slot and reused for the drags and the up.
		TouchEvent e = new TouchEvent();
		e.pointId = e.index = pointer;
		e.button = button;
		e.x = p.x;
		e.y = p.y;
		touches[pointer] = e;
		touchTargets[pointer] = uiLayer.dispatchTouchDown(e);
		// A touch no node claims leaves the slot null, so its drags and its up are ignored.
		return touchTargets[pointer] != null;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (pointer >= touches.length || touchTargets[pointer] == null)
			return false;
		TouchEvent e = touches[pointer];
		Vector2 p = toWorld(x, y);
		// Deltas run from the previous drag point, or from the touch down, in design units.
		e.deltaX = p.x - e.x;
		e.deltaY = p.y - e.y;
		e.x = p.x;
		e.y = p.y;
		e.moved = e.dragged = true;
		// The drag goes to the claiming node even after the point has left it.
		touchTargets[pointer].dispatchTouchMove(e);
		return true;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (pointer >= touches.length || touchTargets[pointer] == null)
			return false;
		TouchEvent e = touches[pointer];
		Vector2 p = toWorld(x, y);
		e.x = p.x;
		e.y = p.y;
		Component target = touchTargets[pointer];
		// The slots are freed before the up is dispatched, so the handler already sees the pointer
		// as released.
		touchTargets[pointer] = null;
		touches[pointer] = null;
		e.setPressed(false);
		target.dispatchTouchUp(e);
		return true;
	}

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
