/*
 * Each test gets a fresh InputDispatcher built from a config that registers node factories and two
 * scene asset sets, and is then switched to the test/main layout, so every test starts with that
 * scene as uiLayer. One headless libGDX application and a fixed 720x1280 Gdx.graphics serve the
 * whole class. frames advances the dispatcher in 0.1 s steps, while keyDown and touchDown feed it
 * input as a backend would.
 */
package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.utils.JsonValue;
import com.fui.tween.Tween;

/** Scenes, dialogs, keys and touches through the dispatcher, on libGDX's headless backend. */
public class SceneDialogTest {
	/**
	 * Started once in startGdx and exited in stopGdx; Gdx's statics are global, so all tests share
	 * it.
	 */
	private static HeadlessApplication app;

	/**
	 * Registered under the name TestScene in setUp; the first test expects the built scene to be
	 * of this type.
	 */
	public static class TestScene extends Scene {
	}

	/**
	 * Counts onLoad calls; the first test expects exactly one after the scene is built.
	 */
	public static class Counter extends Component {
		int loads;

		@Override
		protected void onLoad(JsonValue data) {
			loads++;
		}
	}

	public static class AskDialog extends Callback {
		Object[] args;
		int shows, binds;

		public AskDialog() {
			// The layout is loaded in the constructor, so it is in place before bindButtons runs
			// and looks up ok.
			load("test/dialog/ask");
		}

		@Override
		public void setParams(Object[] params) {
			// Keeps the open arguments as given and in order; the dialog test reads them back by
			// index.
			args = params;
		}

		@Override
		protected void bindButtons() {
			binds++;
			((Button) find("ok")).addClickListener(b -> close());
		}

		@Override
		protected void onShow() {
			shows++;
		}
	}

	public static class OtherDialog extends Callback {
	}

	/** Replaces both onEnter and onShow, so it binds its buttons itself. */
	public static class SelfBindingDialog extends AskDialog {
		@Override
		protected void onEnter() {
		}

		@Override
		protected void onShow() {
		}
	}

	private InputDispatcher stage;
	private boolean[] loaded;

	@BeforeClass
	public static void startGdx() {
		app = new HeadlessApplication(new ApplicationAdapter() {
		});
		// A 720x1280 screen, so screen and design coordinates match up to the y flip.
		Gdx.graphics = new MockGraphics() {
			@Override
			public int getWidth() {
				return 720;
			}

			@Override
			public int getHeight() {
				return 1280;
			}
		};
	}

	@AfterClass
	public static void stopGdx() {
		app.exit();
	}

	@Before
	public void setUp() {
		stage = new InputDispatcher();
		InputDispatcher.Config cfg = new InputDispatcher.Config();
		cfg.nodeFactories.put("TestScene", TestScene::new);
		cfg.nodeFactories.put("Counter", Counter::new);
		InputDispatcher.SceneAssets assets = new InputDispatcher.SceneAssets();
		assets.packages.add("res/idle_test.fui");
		assets.showLoading = false;
		cfg.sceneAssets.put("Loading", assets);
		// The tests expect this package never to load, so loadScene reports ok as false for it.
		InputDispatcher.SceneAssets missing = new InputDispatcher.SceneAssets();
		missing.packages.add("res/idle_none.fui");
		cfg.sceneAssets.put("Missing", missing);
		cfg.firstScene = "Loading";
		stage.init(cfg);
		stage.switchScene("test/main", 0, null);
	}

	/**
	 * Each step is 0.1 s, so frames(5) advances half a second and frames(2) a fifth of one.
	 */
	private void frames(int n) {
		for (int i = 0; i < n; i++)
			stage.update(0.1f);
	}

	@Test
	public void sceneIsBuiltFromItsLayoutWithRegisteredNodes() {
		assertTrue(stage.uiLayer instanceof TestScene);
		assertEquals(720, stage.getCurrentScene().getWidth(), 0);
		Counter counter = stage.uiLayer.find("counter");
		assertEquals(1, counter.loads);
		assertEquals(20, counter.getY(), 0);
		assertEquals("Go", ((Label) stage.uiLayer.findChild("go", "title")).getText());
		assertEquals("down", stage.uiLayer.find("go").controller.getValue("c1"));
		assertFalse(stage.uiLayer.find("onlyB").isVisible());
		// Setting the page controller to b is what makes onlyB visible.
		stage.uiLayer.controller.setState("page", "b");
		assertTrue(stage.uiLayer.find("onlyB").isVisible());

		boolean[] result = new boolean[2];
		// The callback does not run inside loadScene; the test expects it only after two frames,
		// with ok false for the missing package.
		stage.loadScene("Missing", (name, ok) -> {
			result[0] = true;
			result[1] = ok;
		});
		assertFalse(result[0]);
		frames(2);
		assertTrue(result[0]);
		assertFalse(result[1]);
	}

	@Test
	public void dialogOpensByClassWithArgumentsAndCloses() {
		boolean[] closed = {false};
		AskDialog d = stage.getUiManager().open(AskDialog.class, "gold", 3);
		d.setOnClose(c -> closed[0] = true);
		assertEquals("gold", d.args[0]);
		assertEquals(3, d.args[1]);
		assertEquals(1, d.shows);
		assertEquals(1, d.binds);
		// Overriding onEnter and onShow leaves bindButtons uncalled, so binds stays 0.
		assertEquals(0, stage.uiLayer.open(SelfBindingDialog.class).binds);
		assertTrue(stage.getScreen().isPageOpen(AskDialog.class));
		// Showing a class that is already open returns the open instance rather than a second one.
		assertSame(d, stage.getWindowManager().show(AskDialog.class));

		// The page leaves the list at once, but the test expects the node to be removed and
		// onClose called only after later frames.
		stage.getMainScene().closeDialog(AskDialog.class);
		assertFalse(stage.uiLayer.hasPage(AskDialog.class));
		frames(5);
		assertTrue(d.isRemoved());
		assertTrue(closed[0]);

		// A bare Dialog with a 0.3 s delay action is still present after 0.2 s and removed after
		// 0.4 s.
		Dialog toast = stage.uiLayer.addChild(new Dialog());
		toast.addAction(Tween.delay(0.3f));
		frames(2);
		assertFalse(toast.isRemoved());
		frames(2);
		assertTrue(toast.isRemoved());
	}

	@Test
	public void backKeyClosesTheTopDialog() {
		OtherDialog high = stage.uiLayer.showDialog(OtherDialog.class);
		// Layer 111 puts high above low, so BACK closes high first even though it was shown first.
		high.showLayer(111);
		AskDialog low = stage.uiLayer.showPage(AskDialog.class);
		assertTrue(stage.keyDown(Input.Keys.BACK));
		assertTrue(high.isClosing());
		assertFalse(low.isClosing());
		// ESCAPE acts as BACK; once both dialogs are closing, BACK finds nothing and returns
		// false.
		assertTrue(stage.keyDown(Input.Keys.ESCAPE));
		assertTrue(low.isClosing());
		assertFalse(stage.keyDown(Input.Keys.BACK));

		stage.uiLayer.open(AskDialog.class);
		// A handler that returns true for BACK consumes the key before the dialogs see it, so the
		// dialog stays open.
		stage.addKeyHandler(k -> k == Input.Keys.BACK);
		assertTrue(stage.keyDown(Input.Keys.BACK));
		assertTrue(stage.uiLayer.hasOpenDialog());
		// The scene's handler and dialogs go with it.
		stage.switchScene("test/main", 0, null);
		// The new scene has neither the handler nor a dialog, so BACK goes unhandled.
		assertFalse(stage.keyDown(Input.Keys.BACK));
	}

	@Test
	public void touchReachesTheButtonUnderItUnlessADialogCoversIt() {
		int[] clicks = {0};
		((Button) stage.uiLayer.find("go")).addClickListener(b -> clicks[0]++);
		// Screen y grows downward: world (360, 130) is screen (360, 1150).
		assertTrue(stage.touchDown(360, 1150, 0, 0));
		stage.touchUp(360, 1150, 0, 0);
		assertEquals(1, clicks[0]);

		// An open dialog stops touches from reaching the go button beneath it, and a tap outside
		// its ok button does not close it.
		AskDialog d = stage.uiLayer.open(AskDialog.class);
		stage.touchDown(360, 1150, 0, 0);
		stage.touchUp(360, 1150, 0, 0);
		assertEquals(1, clicks[0]);
		assertFalse(d.isClosing());
		// The dialog's ok button is at world (300..420, 600..660).
		stage.touchDown(360, 1280 - 630, 0, 0);
		// Screen y 650 is world y 630, inside the ok button, so the dialog starts closing.
		stage.touchUp(360, 1280 - 630, 0, 0);
		assertTrue(d.isClosing());
		// A closing dialog no longer counts as the top one.
		assertNull(stage.uiLayer.getTopDialog());
	}
}
