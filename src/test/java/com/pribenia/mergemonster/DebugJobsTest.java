package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.ui.LuckySlotDialog;
import com.pribenia.mergemonster.ui.SettingsPage;
import com.ui.Component;
import com.ui.Cost;
import com.ui.InputDispatcher;
import com.ui.LayoutUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The debug and test features: the desktop debug keys and pause, the cheat menu, the test scene,
 * the FPS counter and the launch flags.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
    @Rule
    public TemporaryFolder prefsDir = new TemporaryFolder();
    private Desktop desktop;

    @After
    public void tearDown() throws InterruptedException {
        System.clearProperty("testmode");
        System.clearProperty("skipGuide");
        System.clearProperty("isLog");
        LayoutUtils.debug = false;
        if (desktop != null) desktop.stop();
    }

    /**
     * The desktop start as DesktopLauncher makes it, on libGDX's headless backend typed Desktop
     * (no window here): the GPU's stand-in, a 720x1280 screen, preferences in a temporary folder.
     */
    private class Desktop extends HeadlessApplication {
        private final Map<String, Preferences> prefs = new HashMap<>();
        private Throwable failure;

        Desktop(MergeMonsterGame game) {
            super(game, new HeadlessApplicationConfiguration());
        }

        @Override
        protected void mainLoop() {
            MockGraphics clock = graphics;
            Gdx.graphics = new MockGraphics() {
                @Override
                public int getWidth() {
                    return 720;
                }

                @Override
                public int getHeight() {
                    return 1280;
                }

                @Override
                public float getDeltaTime() {
                    return clock.getDeltaTime();
                }
            };
            super.mainLoop();
        }

        @Override
        public ApplicationType getType() {
            return ApplicationType.Desktop;
        }

        @Override
        public synchronized Preferences getPreferences(String name) {
            return prefs.computeIfAbsent(name, n -> new HeadlessPreferences(new FileHandle(new File(prefsDir.getRoot(), n))));
        }

        void stop() throws InterruptedException {
            exit();
            mainLoopThread.join(10_000);
        }

        /** Runs r on the game's thread between two frames and waits for it. */
        void run(Runnable r) throws InterruptedException {
            CountDownLatch done = new CountDownLatch(1);
            postRunnable(() -> {
                try {
                    r.run();
                } catch (Throwable t) {
                    failure = t;
                }
                done.countDown();
            });
            assertTrue(done.await(20, TimeUnit.SECONDS));
            if (failure != null) throw new AssertionError(failure);
        }
    }

    @Test
    public void desktopDebugKeysAndPauseOnFocusLoss() throws Exception {
        System.setProperty("testmode", "true");
        System.setProperty("skipGuide", "true");
        Gdx.gl = Gdx.gl20 = (GL20) FakeGL.create();
        // A returning player: the start page goes on to the main scene by itself.
        new HeadlessPreferences(new FileHandle(new File(prefsDir.getRoot(), "start_page"))).putBoolean("has_allowed", true).flush();
        MergeMonsterGame game = new MergeMonsterGame(new DesktopPlatform());
        game.pauseOnFocusLoss = true;
        desktop = new Desktop(game);
        GameStage[] stage = new GameStage[1];
        for (int i = 0; i < 200 && !(stage[0] != null && stage[0].uiLayer instanceof MainScene); i++) {
            Thread.sleep(50);
            desktop.run(() -> stage[0] = (GameStage) InputDispatcher.INSTANCE);
        }
        assertTrue(stage[0].uiLayer instanceof MainScene);
        Thread.sleep(300);
        Player player = stage[0].player;

        desktop.run(() -> {
            stage[0].keyDown(Input.Keys.A);
            assertEquals("15k", player.getGold().toString());
            assertEquals(100, player.getDiamond());
            stage[0].keyDown(Input.Keys.D);
            assertEquals(2, player.getLevel());
            stage[0].keyDown(Input.Keys.X);
            assertTrue(player.vipManager.isVip());
            stage[0].keyDown(Input.Keys.C);
            assertTrue(stage[0].uiLayer.getTopDialog() instanceof LuckySlotDialog);
        });

        long[] frameTime = new long[2];
        desktop.run(() -> {
            game.pause();
            frameTime[0] = stage[0].frameTime;
        });
        Thread.sleep(200);
        desktop.run(() -> frameTime[1] = stage[0].frameTime);
        assertEquals("no frame while paused", frameTime[0], frameTime[1]);
        desktop.run(game::resume);
        Thread.sleep(200);
        desktop.run(() -> assertTrue(stage[0].frameTime > frameTime[1]));
    }

    @Test
    public void testModeFlagsAndCheatMenuInSettings() throws Exception {
        System.setProperty("testmode", "true");
        System.setProperty("skipGuide", "true");
        System.setProperty("isLog", "true");
        GameHost game = GameHost.start();
        Player player = game.player();
        for (int guide = 1; guide <= 5; guide++) assertTrue(player.guideManager.isFinished(guide));
        assertFalse(player.guideManager.isActive());
        assertTrue(LayoutUtils.logEnabled);
        assertTrue(Math.abs(game.stage.dynamicState.getTimestamp() - System.currentTimeMillis()) < 1000);

        game.tap(game.scene().findNode("setting"));
        game.advance(0.5f);
        SettingsPage settings = (SettingsPage) game.scene().getTopDialog();
        Component testModeBtn = settings.findNode("testModeBtn");
        assertTrue(testModeBtn.isVisible());
        game.tap(testModeBtn);
        game.advance(0.5f);
        Component cheats = settings.findNode("testNode");
        assertTrue(cheats.isVisible());

        game.tap(cheats.findNode("addGold"));
        assertTrue(player.getGold().compareTo(new Cost("1q")) >= 0);
        int diamonds = player.getDiamond();
        game.tap(cheats.findNode("addDiamond"));
        assertEquals(diamonds + 100, player.getDiamond());
        game.tap(cheats.findNode("addLevel"));
        assertEquals(2, player.getLevel());
        MonsterEntity next = player.monsterManager.getMonster(player.monsterManager.getHighestUnlocked().getId() + 1);
        int count = next.getCount();
        game.tap(cheats.findNode("addMonsterId"));
        assertEquals(count + 1, next.getCount());
        int speed = player.parkManager.speedFactor;
        game.tap(cheats.findNode("addSpeed"));
        assertEquals(speed + 1, player.parkManager.speedFactor);
        game.tap(cheats.findNode("clearGold"));
        assertEquals(0, player.getGold().compareTo(new Cost(0)));
    }

    @Test
    public void withoutFlagsTestSceneOpensByNameAndFpsCounterRuns() throws Exception {
        LayoutUtils.debug = true; // a switch in the code, no launch flag sets it
        GameHost game = GameHost.start();
        // No launch flags: the guide stays to do, no logging, no debug keys, server time unsynced.
        assertFalse(game.player().guideManager.isFinished(1));
        assertFalse(LayoutUtils.logEnabled);
        assertFalse(game.stage.debugEnabled);
        assertEquals(-1, game.stage.dynamicState.getTimestamp());

        // The test scene has no button: it opens by its name, as scenes load and switch.
        boolean[] loaded = new boolean[1];
        game.stage.loadScene("TestScene", (name, ok) -> {
            loaded[0] = ok;
            game.stage.switchScene(name, 0, null);
        });
        game.host.frames(10);
        assertTrue(loaded[0]);
        assertTrue(game.stage.uiLayer instanceof TestScene);
        for (String s : new String[]{"speedline", "fairy_1_x", "fairy_2_x", "fairy_3_x"})
            assertTrue(s, game.stage.getSkeletonData(s) != null);
    }
}
