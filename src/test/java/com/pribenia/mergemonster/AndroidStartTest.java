/*
 * Starts the Android app under Robolectric and checks the path from the start page. Accepting the
 * page stores has_allowed and opens MainScene, which shows a new player's gold. Tapping the policy
 * text asks the consent SDK to show its form once.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.Label;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import unnamed.SdkInitializer;

/**
 * The Android start: AndroidLauncher (application MainApp) on Robolectric, the start page accepted
 * with a tap on its button, then the main scene showing a new player's gold. Prints the scene and
 * that gold.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidStartTest {

    @Test
    public void startPageLeadsToTheMainScene() throws Exception {
        GameHost game = GameHost.start();

        assertTrue(Gdx.app.getPreferences("start_page").getBoolean("has_allowed", false));
        assertTrue(game.stage.uiLayer instanceof MainScene);
        String gold = ((Label) game.scene().findNode("goldnode", "gold")).getText();
        System.out.println("Scene: " + game.stage.uiLayer.getClass().getSimpleName() + ", gold: " + gold);
        assertEquals("5k", gold); // a new player's 5000 gold
    }

    /** The start page's policy link asks the consent SDK to show its form. */
    @Test
    public void startPagePolicyLinkOpensTheConsentForm() throws Exception {
        GdxHost<AndroidLauncher> host = GdxHost.start(AndroidLauncher.class, 720, 1280);
        // A few frames let the start page build itself before its node is looked up.
        host.frames(5);
        Component text = InputDispatcher.INSTANCE.uiLayer.findNode("text");
        Vector2 p = text.getWorldPosition(0.5f, 0.5f);
        // World y runs up from the bottom while touch y runs down from the top, hence 1280 minus y
        // on this 1280-high screen.
        host.tap(p.x, 1280 - p.y);
        // Runs the work the tap posted to the main thread before the count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(1, SdkInitializer.getSecondaryAds().shown);
    }
}
