/*
 * Routes the game's reward-video, banner and card ads through the platform controller and reports
 * them to one analytics tracker. Each click method pairs an ad config with a VideoPointType
 * ordinal and hands both to lockAndLoadVideo. That method holds one pending video until
 * onVideoClosed clears the lock and passes the outcome to the player. Card ads pass three gates:
 * the config is enabled, a random flag set by the refresh methods is true, and enough time has
 * passed since the last card; a show call either runs its callback at once or parks it for
 * onResume. The remaining hooks preload the nofbvideo reward ad when screens change.
 */
package com.pribenia.mergemonster;

import com.pribenia.mergemonster.data.MergeItem;
import com.ui.LayoutUtils;

public class TagHelper {
    public final String tag = "TagHelper";
    /**
     * Refilled with every VideoPointType in declaration order on each construction.
     */
    public static VideoPointType[] videoPointTypes;
    GameStage context;
    ValueConfig config;
    GameController adManager;
    /**
     * Set when a video is requested and cleared by onVideoClosed, which ignores close events while
     * it is false.
     */
    private boolean videoLocked;
    /**
     * Point id of the last locked request, -1 until one is made; onVideoClosed reports with this
     * id rather than the one it receives.
     */
    private int lockedVideoPointId = -1;
    public AnalyticsHelper videoPointTracker;
    /** The same tracker under the names the dialogs use. */
    public AnalyticsHelper guide, tracker, player;
    /**
     * Stored by showPlayerLevelUpAd while its card is up and run once by onResume.
     */
    private Runnable playerLevelUpCallback;
    private Runnable unlockCallback;
    /**
     * Drawn from the configs' isRandom in the refresh methods; the matching show methods skip
     * their card while false, which is also the state before the first refresh.
     */
    private boolean playerLevelUpRandom, unlockMonsterRandom;

    public TagHelper(GameStage context) {
        videoPointTypes = VideoPointType.values();
        this.context = context;
        this.config = context.valueConfig;
        adManager = context.platform;
        videoPointTracker = new AnalyticsHelper(context);
        guide = tracker = player = videoPointTracker;
    }

    public void refreshBanner() {
        checkBanner();
        videoPointTracker.logMainHall();
    }

    public void preloadNoFbVideo() {
        // Unlike preloadShareVideo, this tests isEnabled without calling checkLoadAB first.
        if (!config.nofbvideo.isEnabled()) {
            return;
        }
        adManager.loadRewardAd(config.nofbvideo.position_id);
    }

    /**
     * Counts as denied whenever the controller is not ready; the log text names checkBanner, its
     * caller.
     */
    private boolean isGdprDenied(){
        if(!adManager.isReady()){
            if (LayoutUtils.logEnabled) LayoutUtils.log(tag, new Object[]{"checkBanner not allow GDPR"});
            return true;
        }
        return false;
    }

    private void checkBanner() {
        // checkLoadAB runs on every call, even when the banner is already loaded and nothing else
        // happens.
        config.banner.checkLoadAB(adManager);
        if (adManager.isBannerLoaded(config.banner.position_id)) {
            return;
        }
        if (isGdprDenied()) {
            return;
        }
        loadBanner();
    }

    /**
     * checkBanner has already ruled out a loaded banner and an unready controller before this
     * runs.
     */
    private void loadBanner() {
        if (!config.banner.isEnabled()) {
            return;
        }
        adManager.showBanner(config.banner.position_id);
    }

    /**
     * The parameter config shadows the field, so the nofbvideo position below is reached through
     * this.config; each request is logged, even one dropped by the lock.
     */
    public void lockAndLoadVideo(ValueConfig.BaseAdConfig config, int videoPointId){
        videoPointTracker.logVideoRequest(videoPointId);
        // While the named action is still scheduled the request is dropped; onVideoClosed cancels
        // it early, so a second tap goes through either after a close event or after the 2 seconds
        // run out.
        if (context.player.actionManager.isScheduled("LockVideoPointId"))
            return;
        videoLocked = true;
        lockedVideoPointId = videoPointId;
        // block further video requests for 2 seconds
        context.player.actionManager.schedule(2f, null, "LockVideoPointId");
        // The player is saved before any ad call.
        context.player.save();
        config.checkLoadAB(adManager);
        // If the config is disabled no ad is shown but the lock fields stay set; once the 2-second
        // action expires a new request can pass and overwrite them.
        if(config.isEnabled()) {
            // Loads the nofbvideo reward ad alongside, then shows the video at this config's
            // position tagged with the point id.
            adManager.loadRewardAd(this.config.nofbvideo.position_id);
            adManager.showVideoAd(config.position_id, videoPointId);
        }
    }

    /**
     * Preloads only; nothing is shown and no lock is taken.
     */
    public void loadVideoAd(ValueConfig.BaseAdConfig config) {
        config.checkLoadAB(adManager);
        if (config.isEnabled()) {
            if (LayoutUtils.logEnabled) LayoutUtils.log(tag, new Object[]{"loadVideoAd:" + config.adName});
            adManager.loadRewardAd(config.position_id);
        }
    }

    public void buyShopItem(MergeItem item) {
        LayoutUtils.logDebug("info", "拉起充值，购买道具,id = " + item.getItemId());
    }

    public void clickLuckyBox() {
        LayoutUtils.logDebug("info", "点击领取幸运星礼包奖励....");
        // The lucky box, gold and diamond clicks all share the luckyStar config and differ only in
        // the point id that comes back through onVideoClosed.
        int videoId = VideoPointType.LuckyBoxVideo.ordinal();
        lockAndLoadVideo(config.luckyStar, videoId);
    }

    public void clickLuckyGold() {
        LayoutUtils.logDebug("info", "点击获取打金猪金币奖励....");
        int videoId = VideoPointType.LuckyGoldVideo.ordinal();
        lockAndLoadVideo(config.luckyStar, videoId);
    }

    public void clickLuckyDiamond() {
        LayoutUtils.logDebug("info", "点击领取幸运槽奖励....");
        int videoId = VideoPointType.LuckyDiamondVideo.ordinal();
        lockAndLoadVideo(config.luckyStar, videoId);
    }

    public void clickLuckyWheel() {
        LayoutUtils.logDebug("info", "点击幸运转轮进入按钮，加载视频资源....");
        int videoId = VideoPointType.LuckyWheelVideo.ordinal();
        lockAndLoadVideo(config.luckyWheel, videoId);
    }

    /**
     * Example: with needCount 3 and a stored play count of 2 for videoId nothing loads; at 3 or
     * more the reward ad is preloaded. The counter is the player's own, raised in onVideoClosed on
     * a finish.
     */
    public void loadVideoWithCount(ValueConfig.BaseAdConfig config, int videoId, int needCount) {
        context.player.save();
        config.checkLoadAB(adManager);
        if (!config.isEnabled())
            return;
        if (context.player.adManager.getPlayCount(videoId) >= needCount) {
            adManager.loadRewardAd(config.position_id);
        }
    }

    public void clickShopMonster(int type) {
        LayoutUtils.logDebug("info", "点击商店怪物视频按钮免费获取怪物...");
        int videoId = VideoPointType.ShopMonsterVideo.ordinal();
        lockAndLoadVideo(config.freeGetMonster, videoId);
    }

    public void clickShopMonsterDiscount(int type) {
        LayoutUtils.logDebug("info", "点击商店怪物打折视频按钮获取怪物打折...");
        int videoId = VideoPointType.ShopMonsterDiscountVideo.ordinal();
        lockAndLoadVideo(config.monsterDiscount, videoId);
    }

    public void clickSpeedBuffWithTime() {
        LayoutUtils.logDebug("info", "点击免费加速进入按钮...");
        int videoId = VideoPointType.SpeedBuffVideo.ordinal();
        // The needed count is the speed-buff config's watched time, so preloading starts only
        // after that many finished speed-buff videos.
        loadVideoWithCount(config.speedBuff, videoId, config.speedBuff.getWatchedTime());
    }

    public void clickSpeedBuff() {
        LayoutUtils.logDebug("info", "点击观看视频免费加速按钮...");
        int videoId = VideoPointType.SpeedBuffVideo.ordinal();
        lockAndLoadVideo(config.speedBuff, videoId);
    }

    public void clickOfflineReward() {
        LayoutUtils.logDebug("info", "点击离线奖励界面获取双倍奖励按钮...");
        int videoId = VideoPointType.OfflineRevenueVideo.ordinal();
        lockAndLoadVideo(config.offlineReward, videoId);
    }

    public void clickDailyReward() {
        LayoutUtils.logDebug("info", "点击每日奖励观看视频获取双倍奖励...");
        int videoId = VideoPointType.RewardDailyVideo.ordinal();
        lockAndLoadVideo(config.dailyReward, videoId);
    }

    public void clickOnlineReward() {
        LayoutUtils.logDebug("info", "点击在线奖励观看视频获取双倍奖励...");
        int videoId = VideoPointType.OnlineRewardVideo.ordinal();
        lockAndLoadVideo(config.onlineReward, videoId);
    }

    public void clickFreeRunway() {
        LayoutUtils.logDebug("info", "点击免费跑道观看视频解锁跑道...");
        int videoId = VideoPointType.FreeRunwayVideo.ordinal();
        lockAndLoadVideo(config.freeRunCount, videoId);
    }

    public void clickFreePark() {
        int videoId = VideoPointType.FreeParkVideo.ordinal();
        lockAndLoadVideo(config.freeParkCount, videoId);
    }

    public void clickFreeMonsterUpgrade() {
        LayoutUtils.logDebug("info", "点击怪物免费升级视频按钮...");
        int videoId = VideoPointType.FreeMonsterUpgradeVideo.ordinal();
        lockAndLoadVideo(config.freeUpgrade, videoId);
    }

    public void clickMergeMonsterEgg() {
        LayoutUtils.logDebug("info", "点击合成怪物获取n倍视频按钮...");
        int videoId = VideoPointType.MergeMonsterEggVideo.ordinal();
        lockAndLoadVideo(config.getMonsterEgg, videoId);
    }

    public void clickSpecialGiftBox() {
        LayoutUtils.logDebug("info", "点击特殊盒子免费获得视频按钮...");
        int videoId = VideoPointType.SpecialGiftBoxVideo.ordinal();
        lockAndLoadVideo(config.specialBox, videoId);
    }

    public void showPlayerLevelUpAd(Runnable callback) {
        // A failed gate here, or no cached card below, runs the callback at once so the flow goes
        // on without a card.
        if (!config.playerLevelUp.isEnabled() || !isAllowShowCard() || !playerLevelUpRandom) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        if (adManager.hasCardAdCache(config.playerLevelUp.position_id)) {
            // Stored before the card shows, to be run by onResume; a second call before then
            // replaces it.
            playerLevelUpCallback = callback;
            showCardAd(config.playerLevelUp);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Must run before showPlayerLevelUpAd, since it draws the random flag the show gate reads; it
     * preloads the card only when all three gates pass.
     */
    public void refreshPlayerLevelUp() {
        playerLevelUpRandom = config.playerLevelUp.isRandom();
        if (!config.playerLevelUp.isEnabled() || !isAllowShowCard() || !playerLevelUpRandom) {
            return;
        }
        adManager.loadCardAd(config.playerLevelUp.position_id);
    }

    /**
     * Shows the card at the given config's position when that config is enabled.
     */
    public void showCardAd(ValueConfig.BaseAdConfig config) {
        if (!config.isEnabled()) {
            return;
        }
        adManager.showCardAd(config.position_id);
        // Stamps the show time in seconds, the point isAllowShowCard measures the gap from.
        context.player.adManager.setCardShowTime(System.currentTimeMillis() / 1000);
    }

    /**
     * Example: last card at 1000 s, now 1030 s, split time 60 gives interval 30 < 60, so cards are
     * refused for another 30 s.
     */
    boolean isAllowShowCard() {
        long currentTime = System.currentTimeMillis() / 1000;
        long allSplitTime = context.valueConfig.totalControl.getAllNativeSplitTime();
        long interval = currentTime - context.player.adManager.getCardShowTime();
        if (interval >= allSplitTime) {
            return true;
        } else {
            if (LayoutUtils.logEnabled) LayoutUtils.log(tag, new Object[]{"isAllowShowCard failed: all split time:" +
                    interval + "<" + allSplitTime});
        }
        return false;
    }

    /**
     * Same pattern as refreshPlayerLevelUp, for the unlock-monster card; call it before
     * showUnlockMonsterAd.
     */
    public void refreshUnlockMonster() {
        unlockMonsterRandom = config.unlockMonster.isRandom();
        if (!config.unlockMonster.isEnabled() || !isAllowShowCard() || !unlockMonsterRandom) {
            return;
        }
        adManager.loadCardAd(config.unlockMonster.position_id);
    }

    public void showUnlockMonsterAd(Runnable callback) {
        if (!config.unlockMonster.isEnabled() || !isAllowShowCard() || !unlockMonsterRandom) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        if (adManager.hasCardAdCache(config.unlockMonster.position_id)) {
            unlockCallback = callback;
            showCardAd(config.unlockMonster);
        } else {
            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Close events with no locked request are ignored, so each lock yields at most one reward
     * report.
     */
    public void onVideoClosed(int videoId, String state) {
        if (!videoLocked)
            return;
        videoLocked = false;
        int pointId = lockedVideoPointId;
        // Cancelling the lock action lets the next request through at once rather than after the 2
        // seconds.
        context.player.actionManager.cancel("LockVideoPointId");
        // A load failure ends the lock with no report; any state other than finish still reaches
        // the player, with finish false.
        if (!state.equals("load_failed")) {
            boolean finish = state.equals("finish");
            if (finish) {
                context.player.adManager.addVideoAdFinishCount(1);
                // Play count is keyed by the passed videoId, while the tracker and the player get
                // the locked point id.
                context.player.adManager.addPlayCount(videoId, 1);
                context.player.taskManager.onVideoWatched(1);
                videoPointTracker.logVideoFinish(pointId);
            }
            context.player.onVideoFinished(pointId, finish);
        }
    }

    /**
     * Runs checkLoadAB before testing the nofbvideo config, then preloads its reward ad; the
     * screen hooks below rely on it.
     */
    void preloadShareVideo() {
        config.nofbvideo.checkLoadAB(adManager);
        if (config.nofbvideo.isEnabled()) {
            if (LayoutUtils.logEnabled) LayoutUtils.log(tag, new Object[]{"preloadShareVideo"});
            adManager.loadRewardAd(config.nofbvideo.position_id);
        }
    }

    public void onSpeedBuffChecked(boolean isChecked) {
        // Only unchecking triggers the preloads; checking does nothing.
        if (!isChecked) {
            preloadShareVideo();
            loadVideoAd(config.speedBuff);
        }
    }

    public void onShareVideoChecked(boolean isChecked) {
        if (!isChecked) {
            preloadShareVideo();
        }
    }

    public void clickLuckyStar() {
        loadVideoAd(config.luckyStar);
    }

    public void onGameEnter() {
        preloadShareVideo();
    }

    public void onMainShow() {
        preloadShareVideo();
    }

    public void loadFreeUpgradeAndPreload() {
        loadVideoAd(config.freeUpgrade);
        preloadShareVideo();
    }

    public void onWheelClose() {
        preloadShareVideo();
    }

    public void onRewardClose() {
        preloadShareVideo();
    }

    public void onShopClose() {
        preloadShareVideo();
    }

    public void loadFreeRunAndPreload() {
        loadVideoAd(config.freeRunCount);
        preloadShareVideo();
    }

    public void onOfflineClose() {
        preloadShareVideo();
    }

    public void onPause() {

    }

    /** A card covers the game until it is closed; then the game resumes and the flow the card held goes on. */
    public void onResume() {
        // Both callbacks are copied and cleared before either runs, so one that shows another card
        // can store a new callback without it being wiped; level-up runs before unlock.
        Runnable levelUp = playerLevelUpCallback, unlock = unlockCallback;
        playerLevelUpCallback = unlockCallback = null;
        if (levelUp != null) levelUp.run();
        if (unlock != null) unlock.run();
    }

    public void onShareResult(int shareId) {
        context.player.applyShareReward(shareId);
    }

    /**
     * Ordinals serve as the video ids for play counts, ads and analytics, so inserting or
     * reordering constants changes the ids of later entries.
     */
    public enum VideoPointType {
        LuckyWheelVideo,
        ShopMonsterVideo,
        ShopMonsterDiscountVideo,
        SpeedBuffVideo,
        OfflineRevenueVideo,
        RewardDailyVideo,
        OnlineRewardVideo,
        FreeRunwayVideo,
        FreeParkVideo,
        FreeMonsterUpgradeVideo,
        MergeMonsterEggVideo,
        SpecialGiftBoxVideo,
        BottomBanner,
        UnlockMonster,
        PlayerLevelUp,
        LuckyDiamondVideo,
        LuckyBoxVideo,
        LuckyGoldVideo,
    }
}
