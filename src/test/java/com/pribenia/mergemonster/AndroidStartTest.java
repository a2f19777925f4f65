package com.pribenia.mergemonster;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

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
        GameHost game = GameHost.start();

        assertTrue(Gdx.app.getPreferences("start_page").getBoolean("has_allowed", false));
        assertTrue(game.stage.uiLayer instanceof MainScene);
        System.out.println("Scene: " + game.stage.uiLayer.getClass().getSimpleName()
                + ", gold: " + game.player().getGold());
    }
}
