/*
 * libGDX application for the game. create builds an InputDispatcher.Config that names fonts per
 * language, registers node factories by layout name and lists the assets each scene preloads. Some
 * of those assets come from a JSON table; the config is then passed to a GameStage, which receives
 * every render, resize, pause, resume and dispose call. renderState and continuous rendering let
 * the desktop build stop drawing while unfocused. On other platforms, pause and resume are only
 * forwarded.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.ui.CheatMenu;
import com.pribenia.mergemonster.ui.HoldAnimator;
import com.pribenia.mergemonster.ui.LevelFinishDialog;
import com.pribenia.mergemonster.ui.LuckySlotDialog;
import com.pribenia.mergemonster.ui.MonsterItemNode;
import com.pribenia.mergemonster.ui.RankButton;
import com.pribenia.mergemonster.ui.RankItem;
import com.pribenia.mergemonster.ui.ShopItemPanel;
import com.pribenia.mergemonster.ui.TaskItemView;
import com.ui.InputDispatcher;
import com.ui.LayoutUtils;

import unnamed.BigMouthActor;
import unnamed.SpineNode;
import unnamed.GameBoard;
import unnamed.LanguageExtension;
import unnamed.MergeItem;
import unnamed.MonsterUnit;
import unnamed.RunwayPanel;
import unnamed.UiExtension;

public class MergeMonsterGame extends ApplicationAdapter {

	/**
	 * Created as a GameStage in create. It is null before create and after dispose, so each
	 * callback checks it first.
	 */
	private InputDispatcher uiManager;
	private FpsCounter fpsCounter;
	/**
	 * 1 means draw and 0 means skip the whole frame. Only the desktop pause path sets it to 0.
	 */
	private int renderState = 1;

	/**
	 * Read only on desktop. When false, losing focus neither stops rendering nor pauses the UI.
	 */
	public boolean pauseOnFocusLoss = false;
	public GameController platform;

	/**
	 * Leaves platform null, so the GameStage built in create receives null.
	 */
	public MergeMonsterGame() {
	}

	public MergeMonsterGame(GameController platform) {
		super();
		this.platform = platform;
	}


	@Override
	public void create() {
		uiManager = new GameStage(platform);
		InputDispatcher.Config sceneCfg = new InputDispatcher.Config();
		sceneCfg.defaultFont = "font/font_102";
		sceneCfg.languageFonts.put("zh", "font/font_zh");
		sceneCfg.languageFonts.put("ko", "font/font_ko");
		sceneCfg.languageFonts.put("ja", "font/font_ja");
		//多语言扩展
		sceneCfg.languageExtensions.add(LanguageExtension::new);
		//UI扩展
		sceneCfg.uiExtensions.add(UiExtension::new);

		// Keys are node type names looked up when scenes are built. Each value constructs the Java
		// class that backs that name.
		sceneCfg.nodeFactories.put("SpineNode", SpineNode::new);
		sceneCfg.nodeFactories.put("MainScene", MainScene::new);

		//测试活动
		sceneCfg.nodeFactories.put("TestScene", TestScene::new);
		sceneCfg.nodeFactories.put("TestModeNode", CheatMenu::new);

		//主页面
		sceneCfg.nodeFactories.put("MonsterItemNode", MonsterItemNode::new);
		sceneCfg.nodeFactories.put("ShopItemNode", ShopItemPanel::new);

		sceneCfg.nodeFactories.put("ParkingLayer", GameBoard::new);
		sceneCfg.nodeFactories.put("ParkItem", MergeItem::new);
		sceneCfg.nodeFactories.put("ParkHoldNode", BigMouthActor::new);

		sceneCfg.nodeFactories.put("LuckySlotDialog", LuckySlotDialog::new);

		sceneCfg.nodeFactories.put("RunwayLayer", RunwayPanel::new);
		sceneCfg.nodeFactories.put("RunEntryNode", MonsterUnit::new);
		//大嘴怪单独一层
		sceneCfg.nodeFactories.put("BigMouthNode", HoldAnimator::new);
		sceneCfg.nodeFactories.put("SkillLayer", FairySkillHandler::new);
		sceneCfg.nodeFactories.put("SkillCastNode", SkillCastNode::new);
		//排行榜
		sceneCfg.nodeFactories.put("RankBtnNode", RankButton::new);
		sceneCfg.nodeFactories.put("RankItemNode", RankItem::new);

		sceneCfg.nodeFactories.put("TaskEnterBtnNode", LevelFinishDialog::new);
		sceneCfg.nodeFactories.put("TaskItemNode", TaskItemView::new);

		//主场景需要的assets
		InputDispatcher.SceneAssets mainSceneAssets = new InputDispatcher.SceneAssets();
		mainSceneAssets.particles.add("hit_light.plist");
		mainSceneAssets.particles.add("drop_gold.plist");
		mainSceneAssets.particles.add("hit_button.plist");
		mainSceneAssets.particles.add("rewardGold.plist");
		mainSceneAssets.particles.add("whiteStar.plist");
		mainSceneAssets.particles.add("diamond.plist");
		mainSceneAssets.particles.add("yellowStar.plist");
		mainSceneAssets.particles.add("glod_explosion.plist");
		mainSceneAssets.particles.add("sun_light.plist");
		mainSceneAssets.particles.add("star_explosion.plist");

		//按配置表追加动画资源，每条记录两项: 名称.后缀[缩放]
		JsonReader reader = new JsonReader();
		// Each top-level entry must be an array of at least six items, laid out as two triples of
		// name, scale and suffix. For example, the entry ["a", 0.5, "skel", "b", 0.3, "json"]
		// yields "a.skel[0.5]" and "b.json[0.3]".
		JsonValue root = reader.parse(Gdx.files.internal("res/jsonmeta/AssetsLoadMeta.json"));
		for (JsonValue entry = root.child; entry != null; entry = entry.next) {
			mainSceneAssets.animations.add(entry.get(0).toString()+"."+entry.get(2)+"["+entry.get(1).toString()+"]");
			mainSceneAssets.animations.add(entry.get(3).toString()+"."+entry.get(5)+"["+entry.get(4).toString()+"]");
		}
		mainSceneAssets.animations.add("shop.json");
		//预加载大嘴怪
		mainSceneAssets.animations.add("dazuiguai.json[0.32]");
		mainSceneAssets.animations.add("RushFog.skel");
		mainSceneAssets.animations.add("tubo.skel[0.2]");
		mainSceneAssets.animations.add("portal.skel[0.1]");
		mainSceneAssets.animations.add("speedline.skel[0.375]");
		mainSceneAssets.animations.add("fairy_1_x.skel");
		mainSceneAssets.animations.add("run/fairy_1.skel[0.15]");
		mainSceneAssets.packages.add("res/idle_main.fui");
		mainSceneAssets.packages.add("res/idle_fairy.fui");
		mainSceneAssets.packages.add("res/idle_font.fui");
		mainSceneAssets.packages.add("res/idle_language.fui");
		//页面Asset
		mainSceneAssets.packages.add("res/idle_rank.fui");
		mainSceneAssets.packages.add("res/idle_task.fui");
		// Keys must match the scene names used by firstScene and the node factories.
		sceneCfg.sceneAssets.put("MainScene", mainSceneAssets);

		InputDispatcher.SceneAssets testSceneAssets = new InputDispatcher.SceneAssets();
		testSceneAssets.animations.add("speedline.skel[0.5]");
		testSceneAssets.animations.add("fairy_1_x.skel[0.25]");
		testSceneAssets.animations.add("fairy_2_x.skel[0.25]");
		testSceneAssets.animations.add("fairy_3_x.skel[0.25]");
		testSceneAssets.packages.add("res/idle_fairy.fui");
		sceneCfg.sceneAssets.put("TestScene", testSceneAssets);

		InputDispatcher.SceneAssets loadSceneAssets = new InputDispatcher.SceneAssets();
		// The loading scene is the first one shown, so it preloads only the logo animation and the
		// font and loading packages, with no loading screen of its own.
		loadSceneAssets.showLoading = false;
		loadSceneAssets.animations.add("logo_come.skel[0.18]");
		loadSceneAssets.packages.add("res/idle_font.fui");
		loadSceneAssets.packages.add("res/idle_loading.fui");
		sceneCfg.sceneAssets.put("LoadingScene", loadSceneAssets);

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			sceneCfg.startPageFactory = StartPage::new;
			sceneCfg.firstScene = "LoadingScene";
		} else {
			sceneCfg.startPageFactory = StartPage::new;
			sceneCfg.firstScene = "LoadingScene";
		}
		// Must run after every factory, font and asset entry is in place, because the dispatcher
		// receives the finished config.
		uiManager.init(sceneCfg);

		// The counter exists only in debug mode, and render skips it when it is null.
		if (LayoutUtils.debug) {
			fpsCounter = new FpsCounter(uiManager);
		}
	}

	@Override
	public void render() {
		// This skips even the clear, so nothing is drawn while the desktop window is paused.
		if (renderState == 0) {
			return;
		}
		if (fpsCounter != null) {
			fpsCounter.beginFrame();
		}
		// The screen is cleared to opaque black each frame before the UI draws over it.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (uiManager != null) {
			uiManager.render();
		}
		if (fpsCounter != null) {
			fpsCounter.endFrame();
		}
	}

	@Override
	public void resize(int width, int height) {
		if (uiManager != null) {
			// The new width and height are not passed on.
			uiManager.resize();
		}
	}

	@Override
	public void dispose() {
		if (uiManager != null) {
			// Nulling the field afterwards makes later render, resize, pause and resume calls skip
			// the UI.
			uiManager.dispose();
			uiManager = null;
		}
	}

	@Override
	public void resume() {
		// On desktop, continuous rendering is restarted and one frame is requested. The UI is
		// resumed only if pause actually stopped it, which only happens when pauseOnFocusLoss was
		// set. Other platforms always set renderState back to 1 and resume the UI.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			Gdx.graphics.setContinuousRendering(true);
			Gdx.graphics.requestRendering();
			if (renderState == 0) {
				renderState = 1;
				if (uiManager != null) {
					uiManager.resume();
				}
			}
		} else {
			renderState = 1;
			if (uiManager != null) {
				uiManager.resume();
			}
		}

	}

	@Override
	public void pause() {
		// On desktop, nothing happens unless pauseOnFocusLoss is true. Otherwise the UI is paused
		// but renderState stays 1, so render keeps drawing whenever it is called.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (pauseOnFocusLoss) {
				renderState = 0;
				Gdx.graphics.setContinuousRendering(false);
				if (uiManager != null) {
					uiManager.pause();
				}
			}
		} else {
			if (uiManager != null) {
				uiManager.pause();
			}
		}

	}
}
