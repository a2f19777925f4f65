/*
 * Plays the game from its Android start through GameHost and checks the meta features by tapping,
 * sliding and letting time pass. Results are read back from open dialogs, saved preferences,
 * started intents, logs and sent analytics events. Launch flags are system properties set in setUp
 * or in a test before GameHost.start, and tearDown clears them. tearDown also resets the remote
 * config entry and FileProvider's static cache, so no test sees state left by another.
 */
package com.pribenia.mergemonster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.ui.BookPage;
import com.pribenia.mergemonster.ui.DiamondRewardDialog;
import com.pribenia.mergemonster.ui.FairySkillDialog;
import com.pribenia.mergemonster.ui.MonsterBookDetailDialog;
import com.pribenia.mergemonster.ui.PlayerLevelUpDialog;
import com.pribenia.mergemonster.ui.RankDialog;
import com.pribenia.mergemonster.ui.RatingPage;
import com.pribenia.mergemonster.ui.SettingsPage;
import com.pribenia.mergemonster.ui.MonsterShareDialog;
import com.pribenia.mergemonster.ui.TaskAchievementDialog;
import com.pribenia.mergemonster.ui.TipDialog;
import com.ui.Component;
import com.ui.Cost;
import com.ui.Label;
import com.ui.ListView;
import com.ui.ParticleEffect;
import com.ui.SnapshotRenderer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.EventFactory;
import unnamed.EventBuilder;
import unnamed.ServiceLocator;

/** Tasks, rank, book, share, rating, settings, remote config, purchases and analytics from the Android start. */
@RunWith(RobolectricTestRunner.class)
public class MetaJobsTest {
    /**
     * Set by each test, either through GameHost.start or through ratingPage.
     */
    private GameHost game;

    @Before
    public void setUp() {
        // Runs before each test body, so the flag is in place before the test calls
        // GameHost.start.
        System.setProperty("skipGuide", "true");
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("skipGuide");
        System.clearProperty("isLog");
        System.clearProperty("testmode");
        // Undoes the remote config set by the remote-config test, so later starts use the
        // defaults.
        ServiceLocator.getInstance().setConfig(1324, null);
        // FileProvider keeps the first test's file roots; each test has its own files dir
        Field roots = Class.forName("android.support.v4.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Looks up the scene's open dialog of that class. The tests treat null as "not shown", both
     * before a page opens and after it closes.
     */
    private <T> T dialog(Class<T> cls) {
        return cls.cast(game.scene().dialogs.get(cls));
    }

    /** Sets the player's level (no UI path) and closes the level-up popup it brings. */
    private void reachLevel(int level) {
        game.player().setLevel(level);
        // The half second lets the level-up popup appear. It is closed only if it did, and the
        // extra half second keeps later taps from landing on it.
        game.advance(0.5f);
        if (dialog(PlayerLevelUpDialog.class) != null) {
            game.scene().closePage(PlayerLevelUpDialog.class);
            game.advance(0.5f);
        }
    }

    /** Drags across a node at mid height from one fraction of its width to another. */
    private void slide(Component node, float from, float to) {
        Vector2 a = node.getWorldPosition(from, 0.5f), b = node.getWorldPosition(to, 0.5f);
        // y is flipped against the 1280-pixel view height, as in GameHost. Every move stays at the
        // start's height, so the drag is purely horizontal.
        game.host.touch(MotionEvent.ACTION_DOWN, a.x, 1280 - a.y);
        for (int i = 1; i <= 4; i++)
            game.host.touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 4, 1280 - a.y);
        game.host.touch(MotionEvent.ACTION_UP, b.x, 1280 - b.y);
    }

    /** The rating prompt, once the evaluate manager is opened (its trigger, a new top monster at level 10, is set up directly). */
    private RatingPage ratingPage() throws Exception {
        game = GameHost.start();
        game.player().evaluateManager.open(3);
        // Backdates the last touch by one second. The frame and the 2.1 s of game time that follow
        // then let the prompt show.
        game.stage.lastTouch.setTime(game.stage.frameTime - 1000); // the prompt waits for a second without touches
        game.host.frames(1);
        game.advance(2.1f);
        RatingPage page = dialog(RatingPage.class);
        assertNotNull(page);
        return page;
    }

    private String state(Component c, String group) {
        // The current value of the component's controller for the named state group.
        return c.controller.getValue(group);
    }

    @Test
    public void finishedTasksPayAndTheNextAchievementShows() throws Exception {
        game = GameHost.start();
        // Level 5 completes the daily task d1 and the level achievement a2, so both can be
        // collected.
        reachLevel(5);
        int diamonds = game.player().getDiamond();
        game.tap(game.scene().findNode("task"));
        TaskAchievementDialog tasks = dialog(TaskAchievementDialog.class);
        assertNotNull(tasks);
        Component daily = tasks.findNode("d1"), level = tasks.findNode("a2");
        assertEquals("collect", state(daily, "c2"));
        game.tap(daily);
        // The daily task pays 5 diamonds and turns to "received".
        assertEquals("received", state(daily, "c2"));
        assertEquals(diamonds + 5, game.player().getDiamond());
        game.tap(level);
        assertEquals(diamonds + 15, game.player().getDiamond());
        // The achievement pays 10 more (15 in total). It then moves to its next target, which is
        // unfinished, and shows progress 5 of 10.
        assertEquals("unfinish", state(level, "c2"));
        assertEquals("5/10", ((Label) level.findNode("p_name")).getText());
    }

    @Test
    public void joiningTheLeaderboardSavesTheTimeAndListsTheRanking() throws Exception {
        game = GameHost.start();
        reachLevel(6);
        game.tap(game.scene().findNode("rank"));
        RankDialog rank = dialog(RankDialog.class);
        assertEquals("join", rank.controller.getValue("c1"));
        game.tap(rank.findNode("join"));
        assertEquals("list", rank.controller.getValue("c1"));
        assertFalse(rank.findNode("join").isVisible()); // no second join from the list page
        long joined = Gdx.app.getPreferences("RankData").getLong("join_time", 0);
        // The saved join time has to lie at least a full day before now, not at the moment of the
        // tap.
        assertTrue(joined > 0 && System.currentTimeMillis() - joined >= 24 * 3600 * 1000L);
        assertEquals("9527", ((Label) rank.findNode("me").findNode("num")).getText());
        ListView list = rank.findNode("list");
        // The list is never empty and holds at most 100 rows.
        assertTrue(list.getItemCount() > 0 && list.getItemCount() <= 100);

        int last = list.getItemCount() - 1, me = list.getItem(last).findNode("bg").getColor(); // the player's row, last
        // A gold amount this large puts the player ahead of every listed row.
        game.player().addGoldChecked(new Cost(100000000)); // the player takes the lead
        game.advance(31); // the list reloads
        // After the reload, the first row carries the player's highlight color and the last row no
        // longer does.
        assertEquals(me, list.getItem(0).findNode("bg").getColor());
        assertNotEquals(me, list.getItem(last).findNode("bg").getColor());
    }

    @Test
    public void joinCannotBeTappedOnTheNoNetworkPage() throws Exception {
        game = GameHost.start();
        reachLevel(6);
        // With no active network, the stage's next one-second read turns the network state off.
        shadowOf(game.host.app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        game.advance(1.1f); // the stage reads the network state each second
        game.tap(game.scene().findNode("rank"));
        RankDialog rank = dialog(RankDialog.class);
        assertEquals("no_net", rank.controller.getValue("c1"));
        game.tap(rank.findNode("join"));
        // The join tap is ignored on the no-network page, so the preference keeps its default of
        // 0.
        assertEquals(0, Gdx.app.getPreferences("RankData").getLong("join_time", 0));
    }

    @Test
    public void bookDetailBrowsesUpToTheFirstLockedMonster() throws Exception {
        game = GameHost.start();
        // Monster 2 is still locked at the start, so it is the first locked monster and the detail
        // can browse no further than it.
        assertFalse(game.player().monsterManager.isMonsterUnlocked(2));
        game.tap(game.scene().findNode("bookEntrance"));
        BookPage book = dialog(BookPage.class);
        game.tap(book.findActor("node", "items", "item1"));
        MonsterBookDetailDialog detail = dialog(MonsterBookDetailDialog.class);
        Label id = detail.findChild("node", "monster", "monsterId");
        Component next = detail.findChild("node", "next"), prev = detail.findChild("node", "prev");
        game.tap(next);
        // The first "next" goes from 1 to 2, and the second stays on 2 because no later monster
        // can be shown.
        assertEquals("2", id.getText());
        game.tap(next);
        assertEquals("2", id.getText());
        game.tap(prev);
        assertEquals("1", id.getText());
        game.tap(detail.findChild("node", "close"));
        assertNull(dialog(MonsterBookDetailDialog.class));
        game.tap(book.findActor("node", "backBtn"));
        assertNull(dialog(BookPage.class));
    }

    @Test
    public void sharingAMonsterPaysTwentyDiamondsOnceADay() throws Exception {
        game = GameHost.start();
        AndroidLauncher activity = game.host.app;
        game.tap(game.scene().findNode("bookEntrance"));
        game.tap(dialog(BookPage.class).findActor("node", "items", "item1"));
        game.tap(dialog(MonsterBookDetailDialog.class).findChild("node", "share"));
        MonsterShareDialog share = dialog(MonsterShareDialog.class);
        assertEquals("ok", state(share, "state"));
        int diamonds = game.player().getDiamond();
        // Two shares in a row: both pay into the same total, but only the first shows the reward
        // dialog.
        for (int i = 0; i < 2; i++) {
            game.tap(share.findChild("share"));
            game.advance(0.2f);
            ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(12014, chooser.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            // The chooser wraps a SEND intent that carries the snapshot file as its stream.
            Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/share_output.png"));
            // Cancelling the chooser still counts as a share.
            shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
            game.advance(0.2f);
            // After both rounds the total is 20 above the start, so the second share pays nothing
            // and the state stays "no".
            assertEquals(diamonds + 20, game.player().getDiamond());
            assertEquals("no", state(share, "state"));
            DiamondRewardDialog reward = dialog(DiamondRewardDialog.class);
            assertEquals(i == 0, reward != null);
            if (reward != null) game.tap(reward.findNode("collect"));
        }

        // On a window taller than the design's 9:16 the snapshot still fills the widget's own size.
        game.host.resize(720, 1440);
        Component snap = game.stage.uiLoader.loadComponent("book/分享图片");
        new SnapshotRenderer().captureSnapshot(snap);
        // The scales are set from the design size of 720 by 1280, not the 1440-pixel window.
        assertEquals(720 / snap.getWidth(), snap.getScaleX(), 1e-4f);
        assertEquals(1280 / snap.getHeight(), snap.getScaleY(), 1e-4f);
    }

    @Test
    public void fiveStarsLeadToTheStorePage() throws Exception {
        RatingPage page = ratingPage();
        // Sliding to 0.95 of the width lights all five stars, and the slide back unlights them
        // before the last slide lights them again.
        slide(page.findActor("touch"), 0.1f, 0.95f);
        slide(page.findActor("touch"), 0.95f, 0.1f); // back and forth: each star lit again bursts again
        game.advance(0.6f);
        slide(page.findActor("touch"), 0.1f, 0.95f);
        game.advance(2);
        // After 2 s no ParticleEffect remains under any star, so every burst has ended and been
        // removed.
        for (int i = 1; i <= 5; i++) // the bursts are over
            for (Component c : page.findActor("star_gray" + i).getChildren()) assertFalse(c instanceof ParticleEffect);
        // Five stars switch the page to the store button rather than feedback.
        assertEquals("googleplay", page.stateMachine.getValue("state"));
        game.tap(page.findActor("googleplay"));
        Intent store = shadowOf(game.host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Opens the game's store listing with a VIEW intent on a market URI.
        assertEquals("market://details?id=com.idle.merge.monster", store.getDataString());
        game.advance(0.6f);
        assertNull(dialog(RatingPage.class));
        // The manager records both the store click and that the prompt was acted on.
        assertEquals(ResultCode.HadClickStoreLink, game.player().evaluateManager.checkStoreLink());
        assertEquals(ResultCode.EvaluateHadAction, game.player().evaluateManager.checkAction());
    }

    @Test
    public void fewerStarsLeadToTheFeedbackMail() throws Exception {
        RatingPage page = ratingPage();
        // Sliding to half the width lights fewer than five stars, which switches the page to
        // feedback.
        slide(page.findActor("touch"), 0.1f, 0.5f);
        assertEquals("feedback", page.stateMachine.getValue("state"));
        game.tap(page.findActor("feedback"));
        Intent chooser = shadowOf(game.host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail goes through a chooser, with the mail MIME type on the wrapped SEND intent.
        assertEquals("message/rfc822", mail.getType());
        game.advance(0.6f);
        assertNull(dialog(RatingPage.class));
        // The manager records that the feedback button was tapped.
        assertEquals(ResultCode.HadClickFeedback, game.player().evaluateManager.checkFeedback());
    }

    @Test
    public void settingsSaveTheSoundSwitchAndTheLanguage() throws Exception {
        game = GameHost.start();
        game.tap(game.scene().findNode("setting"));
        SettingsPage settings = dialog(SettingsPage.class);
        game.advance(0.3f);
        // Turns the effect switch off; the saved data later reads it as false.
        game.tap(settings.findActor("switch"));
        // Opens the language list, so the language entries can be tapped.
        game.tap(settings.findActor("language_btn"));
        game.advance(0.3f);
        game.scene().showMessage("RankCommingSoon"); // a tip on the scene's flyLayer, drawn in the old font
        game.advance(0.1f);
        game.tap(settings.findActor("language", "french"));
        assertEquals("fr", game.stage.getLanguage());
        game.advance(0.1f);
        Label tip = game.scene().flyLayer.getChildren().peek().findNode("title");
        // The label's font is private, so it is read by reflection to check that the tip took the
        // new language's font.
        Field font = Label.class.getDeclaredField("font");
        font.setAccessible(true);
        assertSame(game.stage.font, font.get(tip)); // relabelled with the new language's font
        // 11 s of game time is enough for the settings to be written to the "MergeMonster"
        // preferences.
        game.advance(11);
        JsonValue saved = new JsonReader().parse(Gdx.app.getPreferences("MergeMonster").getString("data"));
        assertFalse(saved.get("settingData").getBoolean("isEffectOpen"));
        assertEquals("fr", saved.getString("languageCode"));

        game.tap(settings.findActor("language_btn")); // the list closes
        game.advance(0.3f);
        game.tap(settings.findActor("language", "english")); // where it was
        // Tapping where the English entry was, with the list closed, leaves the language
        // unchanged.
        assertEquals("fr", game.stage.getLanguage());
        game.scene().closePage(SettingsPage.class);
        game.advance(1);
        game.tap(game.scene().findNode("setting")); // reopened: the switch shows the sound off
        game.advance(0.3f);
        // Reopening the page shows the switch in its off position, so the page reads the saved
        // setting back.
        assertTrue(dialog(SettingsPage.class).findActor("switch").findActor("close").isVisible());
    }

    @Test
    public void remoteConfigOverridesTheDefaultsExceptListedZeros() throws Exception {
        // Sets the remote config before start, so the game reads it while loading.
        ServiceLocator.getInstance().setConfig(1324, "{\"ad_switch\":0,\"task_level\":4,\"maximum_daily_limit\":0}");
        game = GameHost.start();
        reachLevel(2);
        // At level 2 the task button stays hidden, because the remote task_level of 4 overrides
        // the default.
        assertFalse(game.scene().findNode("task").isVisible());
        // The remote ad_switch of 0 is applied, so the daily reward is disabled.
        assertFalse(game.stage.valueConfig.dailyReward.isEnabled());
        // The remote maximum_daily_limit of 0 is not applied, and the default of 5 stays.
        assertEquals(5, game.stage.valueConfig.luckyWheel.getMaxDailyLimit());
    }

    @Test
    public void purchaseRequestsReachThePlatformAndStayUnpaid() throws Exception {
        // With isLog set, GameSdkImpl writes its platform calls to the log, which ShadowLog
        // collects.
        System.setProperty("isLog", "true");
        game = GameHost.start();
        // Level 8 makes the VIP button usable.
        reachLevel(8);
        int diamonds = game.player().getDiamond();
        game.tap(game.scene().findNode("m_vipBtn"));
        game.tap(dialog(FairySkillDialog.class).findNode("freeTrialBtn"));
        game.advance(1);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameSdkImpl")) logs.add(item.msg);
        assertTrue(logs.contains("queryPurchases"));
        assertTrue(logs.contains("recharge :vip_week, skuType:subs"));
        // No purchase completes under the test, so VIP stays off and the diamonds stay unchanged.
        assertFalse(game.player().vipManager.isVip());
        assertEquals(diamonds, game.player().getDiamond());
    }

    @Test
    public void analyticsEventsReachThePlatformWithTheirParams() throws Exception {
        game = GameHost.start();
        List<EventBuilder> sent = EventFactory.getInstance().getSentEvents();
        // Only events sent after this index are searched, so events from the game's start don't
        // count.
        int before = sent.size();
        reachLevel(5);
        game.tap(game.scene().findNode("rank"));
        // Below level 6 the rank button opens no dialog but still sends its click event.
        assertNull(dialog(RankDialog.class));
        EventBuilder levelUp = null, rankClick = null;
        for (EventBuilder e : sent.subList(before, sent.size())) {
            if (e.name.equals("g_level_up")) levelUp = e;
            if (e.name.equals("click_leaderboard_icon")) rankClick = e;
        }
        // The level-up is sent as a value event, with the new level as its g_level parameter.
        assertTrue(levelUp.valueEvent);
        assertEquals(5, levelUp.params().get("g_level").intValue());
        assertEquals(1, rankClick.params().get("eb_key1"));
        assertEquals(5, rankClick.params().get("eb_key2"));
    }

    @Test
    public void aTipShowsItsTextAndALabelItsFilledTemplate() throws Exception {
        game = GameHost.start();
        reachLevel(5);
        // Below level 6 the rank tap shows a TipDialog on the flyLayer, and the loop keeps the
        // last one found.
        game.tap(game.scene().findNode("rank")); // below level 6: the tip "RankCommingSoon"
        Component tip = null;
        for (Component c : game.scene().flyLayer.getChildren()) if (c instanceof TipDialog) tip = c;
        assertEquals("Leaderboard coming soon", tip.getText());
        reachLevel(8);
        game.tap(game.scene().findNode("m_vipBtn"));
        Label skill = dialog(FairySkillDialog.class).findNode("skillTips", "title");
        // The skill label shows its template filled with the skill's numbers.
        assertEquals("Skill: x15000\nfor 20s, every 60s", skill.getText());
        game.player().setLanguage("ja"); // the package has no ja texts: relabelled with the base text
        assertEquals("Skill: x15000\nfor 20s, every 60s", skill.getText());
    }
}
