/*
 * Turns game actions into analytics events. Most log methods build an event name plus up to two
 * integers and pass through logEvent, logEventWithValue or logEventWithValues; these echo to the
 * debug log when LayoutUtils.logEnabled is set, then hand the event to the stage's platform. Video
 * ad points are routed by logVideoRequest (value 6) and logVideoFinish (value 8) to the
 * per-feature methods. Several features keep an int state set by a setter; when it is 1, that
 * feature's values 6 to 9 are reported as 12 to 15. logLevelUpEvent instead sends one map of
 * player statistics.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.utils.ObjectMap;
import com.ui.LayoutUtils;

import java.util.Iterator;

/**
 * 日志/埋点统一管理类。负责将游戏内的关键行为通过 logEvent 系列方法交给 GameController 上报。
 */
public class AnalyticsHelper {
    /**
     * Starting states: freeAdState and shareState are 1, leaderboardState is 2, and the rest are
     * 0. freeParkState gets its 0 from the field default.
     */
    private int freeAdState = 1;
    /**
     * Read only by logStarAd and set through setStarAdState.
     */
    private int starAdState;
    /**
     * Holds the last state passed to logFreeBaset; logFreePark sends it again as the second value.
     */
    private int freeParkState;
    private int freeUpgradeState;
    private int freeCircuitState;
    private int offlineDoubleState;
    /**
     * When 1, logDailyRewardWithState reports values 6 to 9 as 12 to 15.
     */
    private int dailyRewardState;
    private int onlineRewardState;
    /**
     * Sent as the first value of every event logShareEvent produces.
     */
    private int shareState;
    /**
     * Chooses the success event in logShareEvent: 2 reports share_success, and any other value
     * reports share_success_fb.
     */
    private int leaderboardState;
    private final GameStage mainScreen;
    /**
     * Copied from the stage once, at construction; if the stage later assigns a new Player, this
     * field still refers to the old one.
     */
    private final Player player;

    /**
     * mainScreen.player should already exist here: the reference is copied once, and a null copy
     * makes every method that reads the player throw NullPointerException.
     */
    AnalyticsHelper(GameStage mainScreen) {
        this.starAdState = 0;
        this.freeUpgradeState = 0;
        this.freeCircuitState = 0;
        this.offlineDoubleState = 0;
        this.dailyRewardState = 0;
        this.onlineRewardState = 0;
        this.shareState = 1;
        this.leaderboardState = 2;
        this.mainScreen = mainScreen;
        this.player = mainScreen.player;
    }

    /**
     * The debug echo uses the tag LogEventHelper and does not change what the platform receives.
     */
    void logEvent(String eventName) {
        if (LayoutUtils.logEnabled) {
            LayoutUtils.logDebug("LogEventHelper", eventName);
        }

        this.mainScreen.platform.logEvent(eventName);
    }

    void logEventWithValue(String eventName, int value) {
        if (LayoutUtils.logEnabled) {
            LayoutUtils.logDebug("LogEventHelper", eventName, value);
        }

        this.mainScreen.platform.logEvent(eventName, value);
    }

    /**
     * Two-value form used by nearly all feature events; the second value is usually
     * getCurrentLevel().
     */
    void logEventWithValues(String eventName, int value1, int value2) {
        if (LayoutUtils.logEnabled) {
            LayoutUtils.logDebug("LogEventHelper", eventName, value1, value2);
        }

        this.mainScreen.platform.logEvent(eventName, value1, value2);
    }

    /**
     * Returns the id of the highest unlocked monster, not the player's level from getLevel; many
     * events send it as their second value.
     */
    int getCurrentLevel() {
        return player.monsterManager.getHighestUnlocked().getId();
    }

    /**
     * Logs the request stage of a video ad with value 6. videoPoint indexes
     * TagHelper.videoPointTypes, so it must be within that array; types not listed reach default
     * and log nothing. For example, a LuckyGoldVideo request becomes star_ad with 6 and 2, or with
     * 12 and 2 when starAdState is 1.
     */
    public void logVideoRequest(int videoPoint) {
        TagHelper.VideoPointType pointType = TagHelper.videoPointTypes[videoPoint];
        switch (pointType) {
            case ShopMonsterVideo:
                this.logStoreAd(6);
                break;
            case LuckyDiamondVideo:
                this.logStarAd(6, 1);
                break;
            case LuckyGoldVideo:
                this.logStarAd(6, 2);
                break;
            case LuckyBoxVideo:
                this.logStarAd(6, 3);
                break;
            case LuckyWheelVideo:
                this.logRoulette(6);
                break;
            case SpeedBuffVideo:
                this.logSpeedBuff(6);
                break;
            case OfflineRevenueVideo:
                this.logOfflineDouble(6);
                break;
            case RewardDailyVideo:
                this.logDailyReward(6);
                break;
            case OnlineRewardVideo:
                this.logOnlineReward(6);
                break;
            case FreeRunwayVideo:
                this.logFreeCircuit(6);
                break;
            case FreeParkVideo:
                this.logFreePark(6);
                break;
            case FreeMonsterUpgradeVideo:
                this.logFreeUpgrade(6);
                break;
            case MergeMonsterEggVideo:
                this.logMergeMonsterEgg(6);
                break;
            case SpecialGiftBoxVideo:
                this.logSpecialBox(6);
                break;
            default:
                break;
        }

    }

    /**
     * Completion counterpart of logVideoRequest, using value 8. The ad_finish_accumulation event
     * is sent before the type lookup, so it goes out even for types that the switch ignores.
     */
    public void logVideoFinish(int videoPoint) {
        this.logEventWithValues("ad_finish_accumulation", player.adManager.getVideoAdFinishCount(), this.getCurrentLevel());
        TagHelper.VideoPointType pointType = TagHelper.videoPointTypes[videoPoint];
        switch (pointType) {

            case ShopMonsterVideo:
                this.logStoreAd(8);
                break;
            case LuckyDiamondVideo:
                this.logStarAd(8, 1);
                break;
            case LuckyGoldVideo:
                this.logStarAd(8, 2);
                break;
            case LuckyBoxVideo:
                this.logStarAd(8, 3);
                break;
            case LuckyWheelVideo:
                this.logRoulette(8);
                break;
            case SpeedBuffVideo:
                this.logSpeedBuff(8);
                break;
            case OfflineRevenueVideo:
                this.logOfflineDouble(8);
                break;
            case RewardDailyVideo:
                this.logDailyReward(8);
                break;
            case OnlineRewardVideo:
                this.logOnlineReward(8);
                break;
            case FreeRunwayVideo:
                this.logFreeCircuit(8);
                break;
            case FreeParkVideo:
                this.logFreePark(8);
                break;
            case FreeMonsterUpgradeVideo:
                this.logFreeUpgrade(8);
                break;
            case MergeMonsterEggVideo:
                this.logMergeMonsterEgg(8);
                break;
            case SpecialGiftBoxVideo:
                this.logSpecialBox(8);
                break;
            default:
                break;
        }

    }

    /**
     * Sends a fixed 0 as the first value, with the current level.
     */
    public void logMainHall() {
        this.logEventWithValues("MainHall", 0, this.getCurrentLevel());
    }

    public void logStoreAd(int value) {
        this.logEventWithValues("store_ad", value, this.getCurrentLevel());
    }

    public void setStarAdState(int adState) {
        this.starAdState = adState;
    }

    /**
     * Sends exactly one star_ad event; bWrite turns false only when a remap happened. With
     * starAdState 1, value 8 and boxType 3, it sends 14 and 3; value 5 is never remapped and goes
     * out as 5. boxType takes the place of the level: logVideoRequest passes 1 for diamond, 2 for
     * gold and 3 for box.
     */
    public void logStarAd(int value, int boxType) {
        boolean bWrite = true;
        // 状态为 1 时，6~9 改记为 12~15
        if (this.starAdState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("star_ad", 12, boxType);
            } else if (value == 7) {
                this.logEventWithValues("star_ad", 13, boxType);
            } else if (value == 8) {
                this.logEventWithValues("star_ad", 14, boxType);
            } else if (value == 9) {
                this.logEventWithValues("star_ad", 15, boxType);
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("star_ad", value, boxType);
        }
    }

    public void logRoulette(int value) {
        this.logEventWithValues("roullte", value, this.getCurrentLevel());
    }

    public void logSpeedBuff(int value) {
        this.logEventWithValues("speed", value, this.getCurrentLevel());
    }

    /**
     * Sets offlineDoubleState, the state that logOfflineDouble reads.
     */
    public void setOfflineDoubleState(int adState) {
        this.offlineDoubleState = adState;
    }

    /**
     * Same remap as logStarAd, but gated by offlineDoubleState and with the current level as the
     * second value; for example, state 1 and value 6 send 12.
     */
    public void logOfflineDouble(int value) {
        boolean bWrite = true;
        if (this.offlineDoubleState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("offline_double", 12, this.getCurrentLevel());
            } else if (value == 7) {
                this.logEventWithValues("offline_double", 13, this.getCurrentLevel());
            } else if (value == 8) {
                this.logEventWithValues("offline_double", 14, this.getCurrentLevel());
            } else if (value == 9) {
                this.logEventWithValues("offline_double", 15, this.getCurrentLevel());
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("offline_double", value, this.getCurrentLevel());
        }
    }

    public void setDailyRewardState(int rewardState) {
        this.dailyRewardState = rewardState;
    }

    /**
     * Reuses the stored freeAdState, so the second value is whatever the last
     * logDailyRewardWithState call set, or 1 at start.
     */
    public void logDailyReward(int value) {
        this.logDailyRewardWithState(value, this.freeAdState);
    }

    /**
     * Stores adState in freeAdState before logging, so it becomes the default for later
     * logDailyReward calls. The second value is this ad state, not the level; the 12 to 15 remap
     * applies only when dailyRewardState is 1.
     */
    public void logDailyRewardWithState(int value, int adState) {
        this.freeAdState = adState;
        boolean bWrite = true;
        if (this.dailyRewardState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("daily_reward", 12, this.freeAdState);
            } else if (value == 7) {
                this.logEventWithValues("daily_reward", 13, this.freeAdState);
            } else if (value == 8) {
                this.logEventWithValues("daily_reward", 14, this.freeAdState);
            } else if (value == 9) {
                this.logEventWithValues("daily_reward", 15, this.freeAdState);
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("daily_reward", value, this.freeAdState);
        }
    }

    public void setOnlineRewardState(int rewardState) {
        this.onlineRewardState = rewardState;
    }

    /**
     * With onlineRewardState 1, values 6 to 9 become 12 to 15; other values and states are sent
     * unchanged, with the current level.
     */
    public void logOnlineReward(int value) {
        boolean bWrite = true;
        if (this.onlineRewardState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("online_reward", 12, this.getCurrentLevel());
            } else if (value == 7) {
                this.logEventWithValues("online_reward", 13, this.getCurrentLevel());
            } else if (value == 8) {
                this.logEventWithValues("online_reward", 14, this.getCurrentLevel());
            } else if (value == 9) {
                this.logEventWithValues("online_reward", 15, this.getCurrentLevel());
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("online_reward", value, this.getCurrentLevel());
        }
    }

    /**
     * Sets freeCircuitState, which only logFreeCircuit reads.
     */
    public void setFreeCircuitState(int adState) {
        this.freeCircuitState = adState;
    }

    /**
     * Same remap pattern, gated by freeCircuitState.
     */
    public void logFreeCircuit(int value) {
        boolean bWrite = true;
        if (this.freeCircuitState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("free_circuit", 12, this.getCurrentLevel());
            } else if (value == 7) {
                this.logEventWithValues("free_circuit", 13, this.getCurrentLevel());
            } else if (value == 8) {
                this.logEventWithValues("free_circuit", 14, this.getCurrentLevel());
            } else if (value == 9) {
                this.logEventWithValues("free_circuit", 15, this.getCurrentLevel());
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("free_circuit", value, this.getCurrentLevel());
        }
    }

    public void logFreePark(int value) {
        // Sends the stored freeParkState, which starts at 0, as the second value.
        this.logFreeBaset(value, this.freeParkState);
    }

    /**
     * Stores adState as the new freeParkState and sends it as the second value; no 12 to 15 remap
     * applies to this event.
     */
    public void logFreeBaset(int value, int adState) {
        this.freeParkState = adState;
        this.logEventWithValues("free_baset", value, this.freeParkState);
    }

    public void setFreeUpgradeState(int adState) {
        this.freeUpgradeState = adState;
    }

    /**
     * Remap gated by freeUpgradeState; for example, state 1 with value 8 from logVideoFinish sends
     * 14.
     */
    public void logFreeUpgrade(int value) {
        boolean bWrite = true;
        if (this.freeUpgradeState == 1) {
            bWrite = false;
            if (value == 6) {
                this.logEventWithValues("BuyMonster_FreeUpgrade", 12, this.getCurrentLevel());
            } else if (value == 7) {
                this.logEventWithValues("BuyMonster_FreeUpgrade", 13, this.getCurrentLevel());
            } else if (value == 8) {
                this.logEventWithValues("BuyMonster_FreeUpgrade", 14, this.getCurrentLevel());
            } else if (value == 9) {
                this.logEventWithValues("BuyMonster_FreeUpgrade", 15, this.getCurrentLevel());
            } else {
                bWrite = true;
            }
        }

        if (bWrite) {
            this.logEventWithValues("BuyMonster_FreeUpgrade", value, this.getCurrentLevel());
        }
    }

    public void logMergeMonsterEgg(int value) {
        this.logEventWithValues("MergeMonster_N_multiple", value, this.getCurrentLevel());
    }

    public void logSpecialBox(int value) {
        this.logEventWithValues("SpecialBox", value, this.getCurrentLevel());
    }

    /**
     * Sends the same event that logVideoFinish sends as its first step.
     */
    public void logAdAccumulation() {
        this.logEventWithValues("ad_finish_accumulation", player.adManager.getVideoAdFinishCount(), this.getCurrentLevel());
    }

    /**
     * type selects the event: 1 sends the evaluate manager's open reason with online seconds and
     * ignores value; 2, 3 and 5 send value alone; 4 sends a bare click_gp; any other type sends
     * nothing.
     */
    public void logGuideCondition(int type, int value) {
        if (type == 1) {
            this.logEventWithValues("activate_condition", player.evaluateManager.getOpenReason(), player.getOnlineSeconds());
        } else if (type == 2) {
            this.logEventWithValue("first_click_star", value);
        } else if (type == 3) {
            this.logEventWithValue("click_feedback", value);
        } else if (type == 4) {
            this.logEvent("click_gp");
        } else if (type == 5) {
            this.logEventWithValue("click_close", value);
        }

    }

    /**
     * The second value is online seconds at call time; logGuideEnd sends the same pair under
     * guide_trigger_end.
     */
    public void logGuideTriggerStart(int type) {
        this.logEventWithValues("guide_trigger_start", type, player.getOnlineSeconds());
    }

    public void logGuideEnd(int type) {
        this.logEventWithValues("guide_trigger_end", type, player.getOnlineSeconds());
    }

    /**
     * eventName must hold a decimal integer, or Integer.parseInt throws NumberFormatException
     * before anything is sent. For example, "12" with level 3 sends Unlock_level with 12 and 3.
     */
    public void logUnlockLevel(String eventName, int level) {
        this.logEventWithValues("Unlock_level", Integer.parseInt(eventName), level);
    }

    /**
     * Same parsing rule as logUnlockLevel: a non-numeric eventName throws before logging.
     */
    public void logElvesLevelUp(String eventName, int level) {
        this.logEventWithValues("Elves_level_up", Integer.parseInt(eventName), level);
    }

    public void logLevelUp() {
        this.logLevelUpEvent("LevelUp");
    }

    /**
     * Always sends one g_level_up event built from player statistics; eventName only decides
     * g_levelup_time. Each entry of the ad manager's play-count map becomes a key g_ad_rewards_
     * plus the ad name, holding its count; a null map skips these keys.
     */
    public void logLevelUpEvent(String eventName) {
        ObjectMap<String, Number> levelUpParams = new ObjectMap<>();
        int gameTime = player.getOnlineSeconds();
        int levelUpTime = player.getLevelUpCostTime();
        int level = player.getLevel();
        int mergeCount = player.getTotalMergeCount();
        int adRewardAll = player.adManager.getVideoAdFinishCount();
        int maxLv = player.monsterManager.getHighestUnlocked().getId();
        ObjectMap<String, Integer> adRewards = player.adManager.getPlayCountMap();
        if (adRewards != null) {
            Iterator<ObjectMap.Entry<String, Integer>> iterator = adRewards.iterator();
            while (iterator.hasNext()) {
                ObjectMap.Entry<String, Integer> entry = iterator.next();
                String adName = entry.key;
                Integer adCount = entry.value;
                levelUpParams.put("g_ad_rewards_" + adName, adCount);
            }
        }
        // Only the exact name LevelUp keeps the real level-up cost time; any other name reports
        // -1.
        int levelUpTimeMs = (!eventName.equals("LevelUp")) ? -1 : levelUpTime;

        // g_game_time carries getOnlineSeconds(), and g_merge_all carries getTotalMergeCount().
        levelUpParams.put("g_game_time", gameTime);
        // The fixed keys are put after the per-ad keys, so an ad named all would be overwritten by
        // g_ad_rewards_all.
        levelUpParams.put("g_level", level);
        levelUpParams.put("g_levelup_time", levelUpTimeMs);
        levelUpParams.put("g_ad_rewards_all", adRewardAll);
        levelUpParams.put("g_merge_all", mergeCount);
        levelUpParams.put("g_maxlv", maxLv);
        if (LayoutUtils.logEnabled) {
            LayoutUtils.logDebug("LogEventHelper", "g_level_up:" + levelUpParams);
        }
        // Uses the platform's map overload directly rather than the logEvent helpers.
        this.mainScreen.platform.logEvent("g_level_up", levelUpParams);
    }

    public void setShareState(int state) {
        this.shareState = state;
    }

    /**
     * result picks the event. open_dialog and click_share log directly; share_ok logs
     * share_success while leaderboardState is 2 and share_success_fb otherwise; any other result
     * logs nothing. Each event sends shareState and the current level.
     */
    public void logShareEvent(String result) {
        if (result.equals("open_dialog")) {
            this.logEventWithValues("share_open", this.shareState, this.getCurrentLevel());
        } else if (result.equals("click_share")) {
            this.logEventWithValues("click_share", this.shareState, this.getCurrentLevel());
        } else {
            if (this.leaderboardState == 2) {
                if (result.equals("share_ok")) {
                    this.logEventWithValues("share_success", this.shareState, this.getCurrentLevel());
                }
            } else if (result.equals("share_ok")) {
                this.logEventWithValues("share_success_fb", this.shareState, this.getCurrentLevel());
            }

        }
    }

    public void setLeaderboardState(int state) {
        this.leaderboardState = state;
    }

    public void logVipCollect() {
        this.logEventWithValues("VIP_collect", player.getLevel(), this.getCurrentLevel());
    }

    public void logLeaderboardIcon() {
        // The first value buckets the player level: level 5 gives 1 and level 6 gives 2. The exact
        // level is sent as the second value.
        this.logEventWithValues("click_leaderboard_icon", player.getLevel() > 5 ? 2 : 1, player.getLevel());
    }

    public void logLeaderboardJoin() {
        this.logEventWithValues("click_leaderboard_join", player.getLevel(), this.getCurrentLevel());
    }

    public void logLeaderboardClose(int value) {
        this.logEventWithValue("click_leaderboard_close", value);
    }

    public void logShowLeaderboard(int value) {
        this.logEventWithValue("show_leaderboard", value);
    }

    public void logLeaderboardList(int value) {
        this.logEventWithValues("show_leaderboard_list", player.getLevel(), value);
    }

    public void logClickTask() {
        // Reads the highest unlocked monster id directly, the same value getCurrentLevel returns.
        this.logEventWithValues("click_task", player.getLevel(), player.monsterManager.getHighestUnlocked().getId());
    }

    public void logMissionCompleted(int index) {
        this.logEventWithValues("mission_completed", index, player.getLevel());
    }

    public void logAchievementCompleted(int index) {
        this.logEventWithValues("achievement_completed", index, player.getLevel());
    }
}
