/*
 * Main stage that connects the platform controller to the game. The constructor registers a
 * MainScreenListener for controller callbacks, keeps the controller's params in stateMap, reads
 * the isLog and testmode flags, and schedules a params refresh every second. create builds
 * ValueConfig, Player and TagHelper before handing over to the base class; show loads JsonMeta,
 * loads the player and creates any missing helpers; dispose releases them. update, pause, resume
 * and hide reach the player and tag helper only while those are non-null, because dispose clears
 * them. On desktop, init installs debug keys gated by the testmode flag.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.ui.BookPage;
import com.pribenia.mergemonster.ui.FairyUpgradePanel;
import com.pribenia.mergemonster.ui.FreeRunwayPopup;
import com.pribenia.mergemonster.ui.LuckyBoxDialog;
import com.pribenia.mergemonster.ui.LuckySlotDialog;
import com.pribenia.mergemonster.ui.MonsterUnlockDialog;
import com.pribenia.mergemonster.ui.MonsterUpgradePopup;
import com.pribenia.mergemonster.ui.RatingPage;
import com.pribenia.mergemonster.ui.TapGoldPanel;
import com.ui.Cost;
import com.ui.InputDispatcher;
import com.ui.LayoutUtils;

/**
 * 游戏主 Stage
 * - GameStage 初始化所有基础服务、监听器与调试功能。
 * - 管理 Player、TagHelper、ValueConfig 等核心对象生命周期。
 */
public class GameStage extends MainGameScreen {
    public TagHelper tagHelper;
    public Player player;
    public ValueConfig valueConfig;
    public MainScreenListener listener;
    /**
     * Params fetched once in the constructor; getConfigBoolean reads from it, and when it is null
     * every lookup returns the default.
     */
    public ObjectMap<String, Object> stateMap;

    public GameStage(GameController platform) {
        // platform is assigned first because every later step, and the timer task, call through
        // it.
        this.platform = platform;
        this.listener = new GameStage.MainScreenListener(this);
        this.platform.setListener(this.listener);
        this.stateMap = this.platform.getParams();
        LayoutUtils.logEnabled = this.platform.checkFlag("isLog", false);
        // The desktop debug keys are cheats like the test panel: on with the "testmode" flag.
        debugEnabled = this.platform.checkFlag("testmode", false);
        // Scheduled as "SyncDynamicStateToMap" with a 1.0 s interval and a repeat argument of -1;
        // each tick calls refreshParams() on the controller.
        this.timer.schedule(1.0F, () -> {
            this.platform.refreshParams();
        }, "SyncDynamicStateToMap", -1);
    }

    @Override
    public void show() {
        // A new JsonMeta is created and loaded on each show.
        jsonMeta = new JsonMeta();
        jsonMeta.load();
        // Player and TagHelper are created only when missing, so instances built in create are
        // reused; player.load runs either way.
        if (this.player == null) {
            this.player = new Player(this);
        }
        this.player.load();
        if (this.tagHelper == null) {
            this.tagHelper = new TagHelper(this);
        }
    }

    @Override
    public void create() {
        this.valueConfig = new ValueConfig(this);
        valueConfig.loadDefaultConfig();
        // Player and TagHelper are replaced unconditionally here, unlike in show, after
        // valueConfig's defaults are loaded and before super.create runs.
        this.player = new Player(this);
        this.tagHelper = new TagHelper(this);
        super.create();
    }

    @Override
    public void dispose() {
        // Each reference is nulled after release; the null checks in update, pause, resume and
        // hide rely on this.
        if (jsonMeta != null) {
            jsonMeta.dispose();
            jsonMeta = null;
        }

        if (player != null) {
            // The player goes through the same pause call as pause() before it is dropped.
            player.pause();
            player = null;
        }

        tagHelper = null;
    }

    @Override
    protected void init() {
        // Only desktop builds get the key listener; on other platforms init adds nothing.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            this.addKeyListener(new KeyListener() {
                @Override
                public boolean onKey(int keycode) {
                    // Keys do nothing until the UI layer exists and testmode was set; the handler
                    // returns false in every case.
                    if (GameStage.this.uiLayer == null || !debugEnabled) {
                        return false;
                    } else {
                        MainScene scene;
                        if (keycode == Input.Keys.A) {
                            // Builds the gold amount from the string "10k"; the same key press
                            // also adds 50 diamonds.
                            Cost gold = new Cost("10k");
                            GameStage.this.player.addGoldChecked(gold);
                            GameStage.this.player.addDiamond(50);
                        }

                        if (keycode == Input.Keys.C) {
                            GameStage.this.uiLayer.show(LuckySlotDialog.class);
                        }
                        if (keycode == Input.Keys.D) {
                            GameStage.this.player.setLevel(GameStage.this.player.getLevel() + 1);
                        }
                        if (keycode == Input.Keys.E) {
                            GameStage.this.uiLayer.show(TapGoldPanel.class);
                        }
                        // F, N and NUM_2 cast uiLayer to MainScene, so the current layer must be
                        // one.
                        if (keycode == Input.Keys.F){
                            ((MainScene) GameStage.this.uiLayer).showLuckyStarLayer();
                        }
                        if (keycode == Input.Keys.G){
                            GameStage.this.uiLayer.show(LuckyBoxDialog.class,10);
                        }
                        if (keycode == Input.Keys.H) {
                            GameStage.this.player.parkManager.openGiftBox(4, 1);
                        }
                        if (keycode == Input.Keys.K) {
                            GameStage.this.uiLayer.show(LuckySlotDialog.class);
                        }
                        if (keycode == Input.Keys.L) {
                            GameStage.this.uiLayer.show(MonsterUnlockDialog.class, 2);
                        }
                        if (keycode == Input.Keys.J){
                            GameStage.this.player.adManager.reset();
                        }

                        if (keycode == Input.Keys.M) {
                            GameStage.this.uiLayer.show(MonsterUpgradePopup.class, 4, false);
                        }

                        if (keycode == Input.Keys.I) {
                            MonsterEntity monster= GameStage.this.player.monsterManager.getHighestUnlocked();
                            GameStage.this.player.parkManager.addLuckyBox(monster.getId(), 3);
                        }
                        if (keycode == Input.Keys.O) {
                            GameStage.this.player.setParkCount(1);
                        };
                        // N is tested again further down, so one press both flies coins and tries
                        // to activate fairy skill 102 on the layer found as skillLayer.
                        if (keycode == Input.Keys.N){
                            scene = (MainScene) GameStage.this.uiLayer;
                            scene.flyCoins(GameStage.this.viewport.getWidth() / 2.0F + MathUtils.random(-30, 30), GameStage.this.viewport.getHeight() / 2.0F + MathUtils.random(-30, 30));
                            scene.showDelayedText("+10k", 0.0F);
                        }
                        if (keycode == Input.Keys.NUM_2){
                            ((MainScene) GameStage.this.uiLayer).startCoinRain();
                        }
                        if (keycode == Input.Keys.V){
                            GameStage.this.player.timeManager.reset();
                        }

                        if (keycode == Input.Keys.B){
                            GameStage.this.uiLayer.show(RatingPage.class);
                        }
                        if (keycode == Input.Keys.X){
                            GameStage.this.player.vipManager.setVip(!GameStage.this.player.vipManager.isVip());
                        }
                        if (keycode == Input.Keys.NUM_1){
                            GameStage.this.player.parkManager.setBoxType(0, 0);
                        }

                        if (keycode == Input.Keys.NUM_3) {
                            // Cycles the seven languages with the static languageIndex: index 7
                            // wraps to 7 % 7 = 0, which is en.
                            String[] languages = new String[]{"en", "fr", "de", "es", "pt", "ja", "ko"};
                            int count = languages.length;
                            String language = languages[languageIndex % count];
                            GameStage.this.player.setLanguage(language);
                            languageIndex++;
                        }
                        if (keycode == Input.Keys.NUM_4){
                            GameStage.this.player.parkManager.addLuckyBox(5, 1);
                        }
                        if (keycode == Input.Keys.NUM_5){
                            GameStage.this.uiLayer.show(FairyUpgradePanel.class, "103");
                        }
                        if (keycode == Input.Keys.NUM_6){
                            // Sets 20 * 60 = 1200 offline seconds.
                            GameStage.this.player.setOfflineSeconds(20 * 60);
                        }
                        if (keycode == Input.Keys.NUM_7 ){
                            GameStage.this.uiLayer.show(FreeRunwayPopup.class);
                        }
                        if (keycode == Input.Keys.NUM_8 ){
                            GameStage.this.uiLayer.show(BookPage.class);
                        }
                        if (keycode == Input.Keys.N ){
                            FairySkillHandler fairySkillHandler = GameStage.this.uiLayer.find("skillLayer");
                            fairySkillHandler.tryActivateSkill("102");
                        }
                        return false;
                    }
                }
            });
        }

    }

    /**
     * Static, so the language cycle position is shared across stage instances.
     */
    static int languageIndex = 0;

    @Override
    public void update(float delta) {
        super.update(delta);
        if (player != null) {
            player.update(delta);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (player != null) {
            player.onForeground();
        }
        if (tagHelper != null) {
            tagHelper.onResume();
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (player != null) {
            player.onBackground();
        }
    }

    /**
     * Returns defaultValue when stateMap is null or lacks the key. A present value is cast to
     * Boolean, so it must be a non-null Boolean; otherwise the cast or the unboxing throws.
     */
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        if (stateMap == null) {
            return defaultValue;
        }
        if (stateMap.containsKey(key)) {
            return (Boolean) stateMap.get(key);
        }
        return defaultValue;
    }

    /**
     * Bridges controller callbacks to this stage. After onRelease clears stage, every callback does
     * nothing.
     */
    static class MainScreenListener implements GameCallback {
        /**
         * Nulled by onRelease; every callback checks it before use.
         */
        private GameStage stage;
        public int count = 0;

        MainScreenListener(GameStage stage) {
            this.stage = stage;
        }

        @Override
        public void onShareResult(int shareId) {
            if (stage != null) {
                // The work is posted to the render thread. stage is checked again inside because
                // onRelease may clear it before the runnable runs.
                Gdx.app.postRunnable(() -> {
                    if (stage != null) {
                        stage.tagHelper.onShareResult(shareId);
                    }
                });
            }


        }

        @Override
        public void onShareCancel() {
            if (stage != null) {
                Gdx.app.postRunnable(() -> {
                    if (stage != null) {
                        stage.tagHelper.onPause();
                    }
                });
            }

        }

        @Override
        public void onVideoClosed(int pointId, String state) {
            if (stage != null) {
                // Unlike onShareResult and onShareCancel, this runs on the calling thread and is not
                // posted.
                stage.tagHelper.onVideoClosed(pointId, state);
            }

        }

        @Override
        public void onConfigLoaded(int serverId) {

            if (stage != null) {

            }

        }

        @Override
        public void onRelease() {
            // Only clears the reference; the listener is not unregistered from the controller
            // here.
            stage = null;

        }
    }
}
