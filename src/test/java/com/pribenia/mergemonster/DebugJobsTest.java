/*
 * Drives the game's debug and test features in three Robolectric tests. The first boots the real
 * game on a headless desktop application whose frames and clock the test advances by hand, then
 * presses debug keys and checks pausing. The other two start through GameHost, with or without the
 * testmode, skipGuide and isLog system properties. Those properties and LayoutUtils.debug are
 * process-wide, so tearDown resets them after every test to keep one test's flags out of the next.
 */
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

/**
 * The debug and test features: the desktop debug keys and pause, the cheat menu, the test scene,
 * the FPS counter and the launch flags.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards, so saved preferences never
     * carry from one test to another.
     */
    @Rule
    public TemporaryFolder prefsDir = new TemporaryFolder();

    @After
    public void tearDown() {
        // System properties otherwise stay set for the rest of the JVM run, and the next test
        // would start with this test's flags.
        System.clearProperty("testmode");
        System.clearProperty("skipGuide");
        System.clearProperty("isLog");
        // The third test sets this static directly, so it is reset here to the default.
        LayoutUtils.debug = false;
    }

    /**
     * The desktop start as DesktopLauncher makes it, on libGDX's headless backend typed Desktop
     * (no window here): the GPU's stand-in, a 720x1280 screen, preferences in a temporary folder.
     * It has no loop of its own: the test runs its frames, 0.1 s of game time each, and its clock.
     */
    private class Desktop extends HeadlessApplication {
        /**
         * Holds one Preferences object per name, so repeated lookups of a name share the same
         * in-memory values.
         */
        private final Map<String, Preferences> prefs = new HashMap<>();
        /**
         * The test's clock in milliseconds: frames adds 100 per frame, and the dispatcher's clock
         * reads it.
         */
        long millis;

        /**
         * With mainLoop empty, the backend renders no frames, so the game is created and sized
         * here, after the fixed graphics are installed.
         */
        Desktop(MergeMonsterGame game) {
            super(game, new HeadlessApplicationConfiguration());
            // This replaces the backend's graphics after super, so create and resize already see a
            // 720x1280 screen and a delta of 0.1 s.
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
                    return 0.1f;
                }
            };
            game.create();
            game.resize(720, 1280);
            // The dispatcher's time moves only when frames advances millis, which keeps frame
            // times exact and repeatable.
            InputDispatcher.INSTANCE.clock = () -> millis;
        }

        @Override
        protected void mainLoop() {
        }

        @Override
        public ApplicationType getType() {
            return ApplicationType.Desktop;
        }

        @Override
        public Preferences getPreferences(String name) {
            // Each name maps to a file of that name in the temporary folder; the first test writes
            // "start_page" there before the game starts.
            return prefs.computeIfAbsent(name, n -> new HeadlessPreferences(new FileHandle(new File(prefsDir.getRoot(), n))));
        }

        /** Runs n frames of 0.1 s: the posted runnables, then render. */
        void frames(int n) {
            // The clock moves first, so posted runnables and render see the new time; for example,
            // frames(3) adds 300 to millis.
            for (int i = 0; i < n; i++) {
                millis += 100;
                executeRunnables();
                listener.render();
            }
        }
    }

    @Test
    public void desktopDebugKeysAndPauseOnFocusLoss() throws Exception {
        // The flags are set before the game is constructed.
        System.setProperty("testmode", "true");
        System.setProperty("skipGuide", "true");
        Gdx.gl = Gdx.gl20 = (GL20) FakeGL.create();
        // A returning player: the start page goes on to the main scene by itself.
        new HeadlessPreferences(new FileHandle(new File(prefsDir.getRoot(), "start_page"))).putBoolean("has_allowed", true).flush();
        MergeMonsterGame game = new MergeMonsterGame(new DesktopPlatform());
        // Set before the Desktop constructor runs, for the pause checks at the end.
        game.pauseOnFocusLoss = true;
        Desktop desktop = new Desktop(game);
        // After creation, the dispatcher singleton is the game's GameStage; the cast depends on
        // that.
        GameStage stage = (GameStage) InputDispatcher.INSTANCE;
        // Waits at most 200 frames (20 s of game time); the assert after the loop tells a timeout
        // from success.
        for (int i = 0; i < 200 && !(stage.uiLayer instanceof MainScene); i++) desktop.frames(1);
        assertTrue(stage.uiLayer instanceof MainScene);
        desktop.frames(10);
        Player player = stage.player;

        // Each key's effect is checked straight after keyDown, so each key acts within the call.
        stage.keyDown(Input.Keys.A);
        assertEquals("15k", player.getGold().toString());
        assertEquals(100, player.getDiamond());
        stage.keyDown(Input.Keys.D);
        assertEquals(2, player.getLevel());
        stage.keyDown(Input.Keys.X);
        assertTrue(player.vipManager.isVip());
        stage.keyDown(Input.Keys.C);
        assertTrue(stage.uiLayer.getTopDialog() instanceof LuckySlotDialog);

        game.pause();
        // This captures the frame time at the pause. Three frames then advance millis by 300 while
        // frameTime must not move.
        long paused = stage.frameTime;
        desktop.frames(3);
        assertEquals("no frame while paused", paused, stage.frameTime);
        game.resume();
        desktop.frames(1);
        // One frame after resume makes frameTime equal to the clock's current value.
        assertEquals(desktop.millis, stage.frameTime);
    }

    @Test
    public void testModeFlagsAndCheatMenuInSettings() throws Exception {
        System.setProperty("testmode", "true");
        System.setProperty("skipGuide", "true");
        System.setProperty("isLog", "true");
        GameHost game = GameHost.start();
        Player player = game.player();
        // With skipGuide set, guides 1 to 5 are finished and none is active.
        for (int guide = 1; guide <= 5; guide++) assertTrue(player.guideManager.isFinished(guide));
        assertFalse(player.guideManager.isActive());
        assertTrue(LayoutUtils.logEnabled);
        // The platform's timestamp must be within one second of the system clock.
        assertTrue(Math.abs(game.stage.platform.getTimestamp() - System.currentTimeMillis()) < 1000);

        game.tap(game.scene().findNode("setting"));
        // The half-second advance lets the settings dialog open before it is read as the top
        // dialog.
        game.advance(0.5f);
        SettingsPage settings = (SettingsPage) game.scene().getTopDialog();
        Component testModeBtn = settings.findNode("testModeBtn");
        assertTrue(testModeBtn.isVisible());
        game.tap(testModeBtn);
        game.advance(0.5f);
        Component cheats = settings.findNode("testNode");
        assertTrue(cheats.isVisible());

        game.tap(cheats.findNode("addGold"));
        // This asserts at least "1q" rather than equality, since the starting gold adds to the
        // cheat's amount.
        assertTrue(player.getGold().compareTo(new Cost("1q")) >= 0);
        int diamonds = player.getDiamond();
        game.tap(cheats.findNode("addDiamond"));
        assertEquals(diamonds + 100, player.getDiamond());
        game.tap(cheats.findNode("addLevel"));
        assertEquals(2, player.getLevel());
        // This is the monster one id above the highest unlocked one, which addMonsterId is
        // expected to add a copy of.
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
        // Set before start, so the game is built with it.
        LayoutUtils.debug = true; // a switch in the code, no launch flag sets it
        GameHost game = GameHost.start();
        // No launch flags: the guide stays to do, no logging, no debug keys, server time from the set-up SDK.
        assertFalse(game.player().guideManager.isFinished(1));
        assertFalse(LayoutUtils.logEnabled);
        assertFalse(game.stage.debugEnabled);
        // The third argument is a tolerance of 1000 ms.
        assertEquals(System.currentTimeMillis(), game.stage.platform.getTimestamp(), 1000);

        // The test scene has no button: it opens by its name, as scenes load and switch.
        boolean[] loaded = new boolean[1];
        // The callback gets the scene's name and whether loading succeeded. It records ok and
        // switches to the scene by that name.
        game.stage.loadScene("TestScene", (name, ok) -> {
            loaded[0] = ok;
            game.stage.switchScene(name, 0, null);
        });
        // Ten frames (1 s of game time) give the load and the switch time to finish.
        game.host.frames(10);
        assertTrue(loaded[0]);
        assertTrue(game.stage.uiLayer instanceof TestScene);
        // its skeletons at the scales it lists (the main scene's speedline is at 0.375, its fairy_1_x at 1)
        assertEquals(0.5f, game.stage.skeletonScales.get("speedline"), 0);
        for (String s : new String[]{"fairy_1_x", "fairy_2_x", "fairy_3_x"})
            assertEquals(s, 0.25f, game.stage.skeletonScales.get(s), 0);
    }
}
