package com.pribenia.mergemonster;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.ui.InputDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Android start: AndroidLauncher (application MainApp) on Robolectric, the start page accepted
 * with a tap on its button, then the main scene. Prints the scene and the player's gold.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void startPageLeadsToTheMainScene() throws Exception {
        GdxHost<AndroidLauncher> host = GdxHost.start(AndroidLauncher.class, 720, 1280);
        host.frames(5);
        InputDispatcher stage = InputDispatcher.INSTANCE;
        Vector2 btn = stage.uiLayer.findNode("btn").getWorldPosition(0.5f, 0.5f);
        host.tap(btn.x, 1280 - btn.y);
        host.advance(0.3f);
        host.frames(100); // the main scene's assets load one a frame
        host.advance(1);

        assertTrue(Gdx.app.getPreferences("start_page").getBoolean("has_allowed", false));
        assertTrue(stage.uiLayer instanceof MainScene);
        System.out.println("Scene: " + stage.uiLayer.getClass().getSimpleName()
                + ", gold: " + ((GameStage) stage).player.getGold());
    }
}
