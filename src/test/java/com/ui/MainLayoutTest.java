package com.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The main package's layouts (res/idle_main.fui) build, and hold the children the game looks up, of
 * the toolkit types it casts them to. Game node types are stood in for by toolkit classes here.
 */
public class MainLayoutTest {
	private static final String FILE = "src/main/assets/res/idle_main.fui";
	private static HeadlessApplication app;
	private static InputDispatcher stage;

	@BeforeClass
	public static void start() {
		app = new HeadlessApplication(new ApplicationAdapter() {
		});
		stage = new InputDispatcher();
		InputDispatcher.Config cfg = new InputDispatcher.Config();
		cfg.nodeFactories.put("MainScene", Scene::new);
		for (String t : new String[]{"ParkingLayer", "RunwayLayer", "BigMouthNode", "SkillLayer", "SpineNode", "ParkItem", "TestModeNode"})
			cfg.nodeFactories.put(t, Component::new);
		for (String t : new String[]{"RankBtnNode", "TaskEnterBtnNode", "MonsterItemNode", "ShopItemNode"})
			cfg.nodeFactories.put(t, Button::new);
		stage.init(cfg);
		// textures named by layouts load on a GL that accepts everything
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
				(p, m, a) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null);
		stage.loadPackage(FILE);
	}

	@AfterClass
	public static void stop() {
		Gdx.gl = Gdx.gl20 = null;
		app.exit();
	}

	private static void has(Component root, Class<?> type, String... path) {
		Component c = root.findChild(path);
		assertNotNull(String.join("/", path), c);
		assertTrue(String.join("/", path) + " is " + c.getClass().getSimpleName(), type.isInstance(c));
	}

	@Test
	public void everyComponentBuilds() {
		JsonValue comps = new JsonReader().parse(Gdx.files.internal(FILE)).get("components");
		for (JsonValue c = comps.child; c != null; c = c.next)
			assertNotNull(c.name, stage.packages.loadComponent("main/" + c.name));
	}

	@Test
	public void mainSceneHasTheHudBoardAndRunway() {
		stage.switchScene("main/主界面", 0, null);
		Scene s = stage.getCurrentScene();
		assertEquals(0, s.controller.groups.get("c1").getIndex());
		has(s, Label.class, "lvnode", "scroe");
		has(s, ProgressBar.class, "lvnode", "bar");
		has(s, Label.class, "goldnode", "gold");
		has(s, Label.class, "shalou", "button", "time");
		has(s, ImageNode.class, "fairyIcon", "bg");
		has(s, Label.class, "run", "add_speed_btn", "multiple");
		has(s, Label.class, "m_buyBtn1", "cost");
		has(s, Label.class, "run", "startnode", "times_full");
		has(s, Component.class, "run", "m_runLayer", "node", "runLayer");
		has(s, Component.class, "parkingLayer", "m_freePark");
		has(s, Label.class, "m_item15", "m_title");
		has(s, Component.class, "m_bigMouthNode", "modelNode");
		has(s, Component.class, "skillLayer", "castNode");
		for (String b : new String[]{"startbtn", "luckWheelBtn", "m_vipBtn", "setting", "bookEntrance", "rank", "task", "m_buyBtn"})
			has(s, Button.class, b);
	}

	@Test
	public void dialogsHaveTheirControls() {
		Component shop = stage.packages.loadComponent("main/界面/商店/商店界面");
		has(shop, ListView.class, "node", "listview_monster");
		has(shop, ListView.class, "node", "listview_shop");
		has(shop, Button.class, "closebtn");
		Component card = stage.packages.loadComponent("main/界面/商店/怪物卡片");
		has(card, FilledImage.class, "detailBtn", "icon");
		has(card, Label.class, "buyBtn", "price");
		Component level = stage.packages.loadComponent("main/玩家升级界面");
		has(level, ProgressBar.class, "bar", "expbar");
		has(level, FilledImage.class, "res2", "bg");
		has(stage.packages.loadComponent("main/界面/商业化/免费底座界面"), ComponentLoader.class, "node", "icon");
		has(stage.packages.loadComponent("main/界面/商业化/免费上阵数界面"), IconNode.class, "node", "icon");
		has(stage.packages.loadComponent("main/幸运槽界面"), Group.class, "slot_node");
		has(stage.packages.loadComponent("main/界面/指引/头像-指引节点"), Component.class, "maskMain", "mask", "node2");
		has(stage.packages.loadComponent("main/界面/设置界面/设置界面"), Button.class, "node", "language", "korean");
	}
}
