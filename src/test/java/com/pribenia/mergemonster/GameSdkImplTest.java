package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import com.badlogic.gdx.utils.ObjectMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdRequestBuilder;
import unnamed.EventBuilder;
import unnamed.SdkInitializer;
import unnamed.ServerTime;
import unnamed.ServiceLocator;

/** GameSdkImpl's platform jobs through a libGDX activity built by Robolectric, with MainApp as the application. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkImplTest {
    private GdxHost<TestHostActivity> host;
    private GameSdkImpl sdk;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        clearFlags();
        host = GdxHost.start(TestHostActivity.class, 720, 1280);
        assertTrue(host.app.getApplication() instanceof MainApp);
        sdk = new GameSdkImpl(host.app);
        sdk.applyOutcome(new GameCallback() {
            public void showMain() { calls.add("showMain"); }
            public void hideMain() { calls.add("hideMain"); }
            public void showLevel(int level) { calls.add("showLevel " + level); }
            public void showLevelWithTag(int level, String tag) { calls.add("showLevelWithTag " + level + " " + tag); }
            public void hideLevel(int level) { calls.add("hideLevel " + level); }
        });
    }

    @After
    public void clearFlags() {
        System.clearProperty("testmode");
        System.clearProperty("skipGuide");
        System.clearProperty("isLog");
    }

    @Test
    public void rateOpensTheStorePage() {
        sdk.openStoreLink();
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.idle.merge.monster", intent.getDataString());
    }

    @Test
    public void rewardedVideoReportsFinishOrLoadFailed() {
        sdk.showVideo(5, 7);
        host.frames(1);
        SdkInitializer.getAds().setVideoLoadFails(true);
        sdk.showVideo(5, 8);
        host.frames(1);
        assertEquals(List.of("showLevelWithTag 7 finish", "showLevelWithTag 8 load_failed"), calls);
    }

    @Test
    public void feedbackOpensAMailChooser() {
        sdk.openFeedback();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback_Merge Monster"));
    }

    @Test
    public void shareSendsTheScreenshotThroughTheFileProvider() {
        sdk.storePixels(new int[4 * 2], 4, 2);
        assertTrue(new File(host.app.getExternalFilesDir(null), "share_output.png").length() > 0);
        ShadowActivity.IntentForResult started = shadowOf(host.app).getNextStartedActivityForResult();
        assertEquals(12014, started.requestCode);
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.idle.merge.monster.fileProvider/share_external/share_output.png", uri.toString());
        sdk.onActivityResult(12014, 0, null);
        assertEquals(List.of("showLevel 2"), calls);
    }

    @Test
    public void cardAdIsCachedAfterLoadingAndUsedUpWhenShown() {
        assertFalse(sdk.isCardReady(3));
        sdk.loadCard(3);
        assertTrue(sdk.isCardReady(3));
        sdk.showCard(3);
        assertFalse(sdk.isCardReady(3));
    }

    @Test
    public void bannerVisibilityFollowsTheShowHideCount() {
        System.setProperty("isLog", "true");
        sdk.setBarVisible(false);
        sdk.setInputEnabled(false);
        sdk.setEnabled(true);
        sdk.setEnabled(true);
        sdk.loadBanner(80);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameSdkImpl")) logs.add(item.msg);
        assertEquals(List.of("setBannerVisible :false", "setBannerVisible :true", "showBanner :80"), logs);
    }

    @Test
    public void launchFlagsComeFromTheLaunchSettings() {
        assertFalse(sdk.checkFlag("testmode", true));
        assertFalse(sdk.getConfigBoolean("isLog", true));
        assertTrue(sdk.checkFlag("other", true));
        System.setProperty("testmode", "true");
        System.setProperty("skipGuide", "true");
        System.setProperty("isLog", "true");
        GameSdkImpl flagged = new GameSdkImpl(host.app);
        assertTrue(flagged.checkFlag("testmode", false));
        assertTrue(flagged.checkFlag("skipGuide", false));
        assertTrue(flagged.checkFlag("isLog", false));
    }

    @Test
    public void paramsMapFollowsTheNetworkAndHoldsTheLanguage() {
        ObjectMap<String, Object> params = sdk.getParams();
        assertEquals("en", params.get("language"));
        assertEquals(true, params.get("isNetworkOK"));
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.reset();
        assertEquals(false, params.get("isNetworkOK"));
    }

    @Test
    public void timestampIsServerTimeOnceSyncedOrLocalInTestMode() {
        assertEquals(-1, sdk.getNow());
        long serverNow = System.currentTimeMillis() + 3_600_000L;
        ServerTime.getInstance().sync(serverNow);
        assertTrue(Math.abs(sdk.getNow() - serverNow) < 1000);
        System.setProperty("testmode", "true");
        assertTrue(Math.abs(sdk.getNow() - System.currentTimeMillis()) < 1000);
    }

    @Test
    public void abConfigIsTheRemoteJsonForItsServerId() {
        assertEquals(null, sdk.describe(1324));
        ServiceLocator.getInstance().setConfig(1324, "{\"banner\":1}");
        try {
            assertEquals("{\"banner\":1}", sdk.describe(1324));
            assertEquals(null, sdk.describe(1325));
        } finally {
            ServiceLocator.getInstance().setConfig(1324, null);
        }
    }

    @Test
    public void analyticsEventsCarryTheirParams() {
        List<EventBuilder> sent = AdRequestBuilder.getInstance().getSentEvents();
        int before = sent.size();
        sdk.setRange("g_range", 1, 2);
        ObjectMap<String, Number> values = new ObjectMap<>();
        values.put("g_levelup_time", 12L);
        sdk.setParams("g_level_up", values);
        assertEquals("g_range", sent.get(before).name);
        assertEquals(2, sent.get(before).params().get("eb_key2"));
        assertTrue(sent.get(before + 1).valueEvent);
        assertEquals(12L, sent.get(before + 1).params().get("g_levelup_time"));
    }

    @Test
    public void destroyDetachesTheGame() {
        sdk.destroy();
        sdk.openStoreLink();
        assertEquals(List.of("hideMain"), calls);
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
    }
}
