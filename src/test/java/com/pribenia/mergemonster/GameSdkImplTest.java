/*
 * Starts AndroidLauncher through GdxHost before each test and checks GameSdkImpl's platform work.
 * The tests cover the ad container added to the window, the parameter map the stage refreshes
 * every second, and detaching on destroy. The sdk comes from the listener's platform field and the
 * stage from the InputDispatcher singleton.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.ui.InputDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GameSdkImpl's platform jobs as AndroidLauncher (application MainApp) joins it to the game. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkImplTest {
    private GdxHost<AndroidLauncher> host;
    private GameSdkImpl sdk;
    private GameStage stage;

    @Before
    public void setUp() throws Exception {
        host = GdxHost.start(AndroidLauncher.class, 720, 1280);
        // Checks that the activity runs under MainApp, so the sdk below is the one that
        // application wires in.
        assertTrue(host.app.getApplication() instanceof MainApp);
        sdk = (GameSdkImpl) ((MergeMonsterGame) host.app.getApplicationListener()).platform;
        stage = (GameStage) InputDispatcher.INSTANCE;
    }

    @Test
    public void bannerContainerIsAddedAboveTheGameView() {
        ViewGroup decor = (ViewGroup) host.app.getWindow().getDecorView();
        // The last child of the decor view is the one added most recently, which is where the
        // container has to be found.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        assertNotNull(top.findViewById(com.orange.integral.R.id.ad_container));
    }

    @Test
    public void paramsMapOnTheStageIsRefreshedEachSecond() {
        assertEquals("en", stage.stateMap.get("language"));
        // Each read passes the opposite default, so an assertion holds only when the map holds a
        // real value and not the fallback.
        assertTrue(stage.getConfigBoolean("isNetworkOK", false));
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // 1.1 s covers one one-second refresh, so the map picks up the missing network.
        host.advance(1.1f);
        assertFalse(stage.getConfigBoolean("isNetworkOK", true));
    }

    @Test
    public void destroyDetachesTheGame() {
        host.app.onDestroy();
        assertNull(sdk.listener);
        // With the listener cleared, a request for the store page has to start no activity.
        sdk.openStorePage();
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
