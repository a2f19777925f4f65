package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;

import com.badlogic.gdx.utils.ObjectMap;
import com.ui.InputDispatcher;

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

/** GameSdkImpl's platform jobs as AndroidLauncher (application MainApp) joins it to the game. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkImplTest {
    private GdxHost<AndroidLauncher> host;
    private GameSdkImpl sdk;
    private GameStage stage;

    @Before
    public void setUp() throws Exception {
        host = GdxHost.start(AndroidLauncher.class, 720, 1280);
        assertTrue(host.app.getApplication() instanceof MainApp);
        sdk = (GameSdkImpl) ((MergeMonsterGame) host.app.getApplicationListener()).platform;
        stage = (GameStage) InputDispatcher.INSTANCE;
    }

    @After
    public void clearFlags() {
        System.clearProperty("isLog");
    }

    @Test
    public void bannerIsAddedToTheDecorViewAndFollowsTheShowHideCount() {
        ViewGroup container = host.app.getWindow().getDecorView().findViewById(com.orange.integral.R.id.ad_container);
        assertNotNull(container);
        assertSame(container, SdkInitializer.getInstance().bannerContainer);
        assertEquals(4001, SdkInitializer.getInstance().bannerId);

        System.setProperty("isLog", "true");
        sdk.setEnabled(false);
        sdk.setEnabled(false);
        sdk.setEnabled(true);
        sdk.setEnabled(true);
        sdk.onTick(80);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameSdkImpl")) logs.add(item.msg);
        assertEquals(List.of("setBannerVisible :false", "setBannerVisible :true", "showBanner :80"), logs);
    }

    @Test
    public void rateFeedbackAndShareStartTheirIntents() {
        sdk.clearSelection();
        Intent market = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.idle.merge.monster", market.getDataString());

        sdk.begin();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@studio.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback_Merge Monster"));

        sdk.fillRange(new int[4 * 2], 4, 2);
        assertTrue(new File(host.app.getExternalFilesDir(null), "share_output.png").length() > 0);
        ShadowActivity.IntentForResult started = shadowOf(host.app).getNextStartedActivityForResult();
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.idle.merge.monster.fileProvider/share_external/share_output.png", uri.toString());
        // Back from the chooser, the game pays its share reward.
        int diamonds = stage.player.getDiamond();
        shadowOf(host.app).receiveResult(started.intent, 0, null);
        host.frames(1);
        assertEquals(diamonds + 20, stage.player.getDiamond());
    }

    @Test
    public void rewardedVideoReachesTheGameAsFinishOrLoadFailed() {
        int video = TagHelper.VideoPointType.SpeedBuffVideo.ordinal();
        int finished = stage.player.adManager.getVideoAdFinishCount();
        stage.tagHelper.lockAndLoadVideo(stage.valueConfig.speedBuff, video);
        host.frames(1);
        assertEquals(finished + 1, stage.player.adManager.getVideoAdFinishCount());
        assertEquals(1, stage.player.adManager.getPlayCount(video));

        SdkInitializer.getAds().setVideoLoadFails(true);
        stage.tagHelper.lockAndLoadVideo(stage.valueConfig.speedBuff, video);
        assertTrue(stage.player.actionManager.isScheduled("LockVideoPointId"));
        host.frames(1);
        assertFalse(stage.player.actionManager.isScheduled("LockVideoPointId"));
        assertEquals(finished + 1, stage.player.adManager.getVideoAdFinishCount());
    }

    @Test
    public void cardAdIsCachedAfterLoadingAndUsedUpWhenShown() {
        assertFalse(sdk.isAvailable(3));
        sdk.selectIndex(3);
        assertTrue(sdk.isAvailable(3));
        sdk.setLevel(3);
        assertFalse(sdk.isAvailable(3));
    }

    @Test
    public void paramsMapOnTheStageIsRefreshedEachSecond() {
        assertSame(sdk.getParams(), stage.stateMap);
        assertEquals("en", stage.stateMap.get("language"));
        assertTrue(stage.getConfigBoolean("isNetworkOK", false));
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        host.advance(1.1f);
        assertFalse(stage.getConfigBoolean("isNetworkOK", true));
    }

    @Test
    public void serverTimeOnceSyncedAndTheAbConfigForItsServerId() {
        assertEquals(-1, sdk.getTimestamp());
        long serverNow = System.currentTimeMillis() + 3_600_000L;
        ServerTime.getInstance().sync(serverNow);
        assertTrue(Math.abs(sdk.getTimestamp() - serverNow) < 1000);

        assertNull(sdk.describe(1324));
        ServiceLocator.getInstance().setConfig(1324, "{\"banner\":1}");
        try {
            assertEquals("{\"banner\":1}", sdk.describe(1324));
            assertNull(sdk.describe(1325));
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
        host.app.onDestroy();
        assertNull(sdk.listener);
        sdk.clearSelection();
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }
}
