/*
 * Holds the game's tunable settings, one nested section object per feature, plus a snapshot of
 * player progress used by the checks. loadDefaultConfig fills every section from a bundled JSON
 * file via reflection, matching JSON keys to field names, and builds the set of keys whose server
 * zeros are ignored. Later, a section's getters and checks call checkLoadAB, which asks the
 * platform for that section's server JSON and overlays it once, using the same readJson walk. The
 * eligibility checks then combine these values with player state from the stage, such as level,
 * unlocked monsters and park data, to decide whether a feature is offered.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.pribenia.mergemonster.data.ParkManager;
import com.ui.FuiException;
import com.ui.LayoutUtils;

import java.lang.reflect.Field;

public class ValueConfig implements IMeta {

	public boolean isLoadAB;

	/**
	 * Snapshot of player progress that the eligibility checks read. FreeRunCount and FreeParkCount
	 * take it from the return of player.buildGameValue(), while UnlockMonsterConfig,
	 * PlayerLevelUpConfig and isPassiveEnabled read the shared gameValue field instead.
	 */
	static public class GameValue implements IMeta {
		public int totalGameCount = 0;
		public int playTime = 0;
		public int luckyWheelCount = 0;
		public int parkOpenCount = 0;

		public int playerLevel;
		public int freeOpenParkCount;
		public boolean isFullParkOpenCount;
		
		public int maxUnlockMonsterId;
		public int freeOpenRunwayCount;
		public boolean isFullRunwayCount;
	}
	
	public GameValue gameValue = new GameValue();

	/**
	 * Base of every section: server_id selects which server JSON belongs to this section, and
	 * ad_switch must be exactly 1 for isEnabled to pass. The stage reference gives access to the
	 * platform, the player and the shared ValueConfig.
	 */
	static public class BaseAdConfig implements IMeta {
		public String adName;
		public int server_id = 0;
		public int position_id = 0;
		public int ad_switch = 0;
		public boolean isLoadAB = false;
		GameStage m_stage;
		BaseAdConfig(GameStage stage) {
			m_stage = stage;
		}

		/**
		 * Loads server values for this section at most once. It returns true only on the call that
		 * applies them. While getABJsonData returns null, nothing changes and later calls try
		 * again. The zeroKeySet is passed so that listed int keys sent as 0 keep their default,
		 * and the listener is told only after the fields are updated.
		 */
		public boolean checkLoadAB(GameController gameController) {
			if(isLoadAB)return false;
			String desc = gameController.getABJsonData(server_id);
			if (desc != null) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("checkLoadAB", "server_id:" + server_id + "=" + desc);
				// Setting the flag before parsing stops any later call from requesting the data
				// again, whether or not the parse succeeds.
				isLoadAB = true;

				JsonValue serverValues = new JsonReader().parse(desc);
				readJson(this, serverValues, server_id, m_stage.valueConfig.zeroKeySet);
				if (gameController.getListener() != null) {
					gameController.getListener().onConfigLoaded(server_id);
				}
				return true;
			}
			return false;
		}

		/**
		 * Any ad_switch other than 1, including the default 0 when neither the defaults nor the
		 * server set it, disables the section. Subclasses build their extra conditions on top of
		 * this result.
		 */
		public boolean isEnabled() {
			checkLoadAB(m_stage.platform);
			if (ad_switch != 1) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled, ad_switch=" + ad_switch);

				return false;
			}
			return true;
		}
	}

	/**
	 * Field names must match the JSON keys exactly, because readJson assigns values by field name.
	 */
	static public class LuckyStar extends BaseAdConfig {
		public int drop_time_interval;
		public int monster_number;
		public int confirm_switch;
		public int egg_ratio;
		public int solt_ratio;
		public int pig_ratio;

		public LuckyStar(GameStage stage) {
			super(stage);
			adName = "Lucky Star";
		}

		public int getDropIntervalTime() {
			checkLoadAB(m_stage.platform);
			return drop_time_interval;
		}

		/**
		 * Returns monster_number; callers treat it as the lowest monster id for this feature.
		 */
		public int getMinMonsterId() {
			checkLoadAB(m_stage.platform);
			return monster_number;
		}

		public boolean isShowCloseTips() {
			checkLoadAB(m_stage.platform);
			// Only the value 1 turns the close tips on; 0, 2 or negative values all give false.
			return confirm_switch == 1 ? true : false;
		}
	}

	public LuckyStar luckyStar;

	static public class LuckyWheel extends BaseAdConfig {
		public int watched_time;
		public int maximum_daily_limit;

		public LuckyWheel(GameStage stage) {
			super(stage);
			adName = "Lucky Wheel";
		}

		/**
		 * Like the other getters, it loads the server overlay first, so the first read after the
		 * data arrives already sees the server value.
		 */
		public int getMaxDailyLimit() {
			checkLoadAB(m_stage.platform);
			return maximum_daily_limit;
		}

		public int getWatchTimeLimit() {
			checkLoadAB(m_stage.platform);
			return watched_time;
		}
	}

	public LuckyWheel luckyWheel;

	static public class FreeGetMonster extends BaseAdConfig {
		public int cooling_time = 0;
		public int show_limit_times = 0;

		public FreeGetMonster(GameStage stage) {
			super(stage);
			adName = "Free Get Monster";
		}

		public int getCoolingTime() {
			checkLoadAB(m_stage.platform);
			return cooling_time;
		}

		public int getDailyLimit() {
			checkLoadAB(m_stage.platform);
			return show_limit_times;
		}
	}

	public FreeGetMonster freeGetMonster;

	static public class MonsterDiscount extends BaseAdConfig {
		public int cooling_time = 0;

		public MonsterDiscount(GameStage stage) {
			super(stage);
			adName = "Monster Discount";
		}

		public int getCoolingTime() {
			checkLoadAB(m_stage.platform);
			return cooling_time;
		}
	}

	public MonsterDiscount monsterDiscount;

	static public class SpeedBuff extends BaseAdConfig {
		public int watched_time = 0;

		public SpeedBuff(GameStage stage) {
			super(stage);
			adName = "SpeedBuff";
		}

		/**
		 * Reads without triggering checkLoadAB, so it returns the default until isEnabled or
		 * another loading call on this object has run.
		 */
		public int getWatchedTime() {
			return watched_time;
		}
	}

	public SpeedBuff speedBuff;

	static public class OfflineReward extends BaseAdConfig {
		public int confirm_switch = 0;

		public OfflineReward(GameStage stage) {
			super(stage);
			adName = "offlineReward";
		}

		/**
		 * Does not load server values itself. It reflects whatever was applied by earlier calls on
		 * this object.
		 */
		public boolean isShowCloseTips() {
			return confirm_switch == 1 ? true : false;
		}
	}

	public OfflineReward offlineReward;

	static public class DailyReward extends BaseAdConfig {
		public int show_limit_times = 0;
		public int monster_number = 0;
		public int click_interval = 0;
		public int confirm_switch = 0;

		public DailyReward(GameStage stage) {
			super(stage);
			adName = "dailyReward";
		}

		public int getMaxRecieveTimes() {
			checkLoadAB(m_stage.platform);
			return show_limit_times;
		}

		public int getMonsterNumber() {
			checkLoadAB(m_stage.platform);
			return monster_number;
		}

		public int getClickInterval() {
			checkLoadAB(m_stage.platform);
			return click_interval;
		}

		/**
		 * Passes when monsterId is at least monster_number. For example, with monster_number 5, id
		 * 3 fails and ids 5 or 6 pass.
		 */
		public boolean isMonsterNumberOk(int monsterId) {
			checkLoadAB(m_stage.platform);
			if (monsterId < monster_number) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled monster number=" + monsterId + "," + monster_number);
				return false;
			}
			return true;
		}

		/**
		 * Passes only on every click_interval-th step. With click_interval 3, steps 3 and 6 pass
		 * and step 4 fails. A value of 0 or less turns the check off, which also avoids a modulo
		 * by zero.
		 */
		public boolean isClickInterval(int step) {
			checkLoadAB(m_stage.platform);
			if (click_interval > 0 && step % click_interval != 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), not click interval=" + step + "," + click_interval);
				return false;
			}
			return true;
		}

		/**
		 * limitTimes is the count already used. With show_limit_times 5, counts 0 to 4 pass and 5
		 * fails. A limit of 0 blocks every non-negative count.
		 */
		public boolean isNotLimitTimes(int limitTimes) {
			checkLoadAB(m_stage.platform);
			if (limitTimes >= show_limit_times) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), limit times=" + limitTimes + "," + show_limit_times);
				return false;
			}
			return true;
		}

		public boolean isShowCloseTips() {
			return confirm_switch == 1 ? true : false;
		}
	}

	public DailyReward dailyReward;

	/**
	 * Plain sections that are configured only by their switch and server id; their names are set
	 * in the constructor.
	 */
	public BaseAdConfig banner;

	public BaseAdConfig nofbvideo;

	static public class OnlineReward extends BaseAdConfig {
		public int countdown_time = 0;
		public int show_limit_times = 0;
		public int click_interval = 0;
		public int confirm_switch = 0;

		public OnlineReward(GameStage stage) {
			super(stage);
			adName = "onlineReward";
		}

		public int getMaxRecieveTimes() {
			checkLoadAB(m_stage.platform);
			return show_limit_times;
		}

		public int getCoolingTime() {
			checkLoadAB(m_stage.platform);
			// Scales the configured value by 60, so countdown_time 5 gives 300.
			return countdown_time * 60;
		}

		public int getClickInterVal() {
			checkLoadAB(m_stage.platform);
			return click_interval;
		}

		public boolean isClickInterval(int step) {
			checkLoadAB(m_stage.platform);
			// Same rule as DailyReward.isClickInterval: a non-positive click_interval skips the
			// check.
			if (click_interval > 0 && step % click_interval != 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), not click interval=" + step + "," + click_interval);
				return false;
			}
			return true;
		}

		public boolean isShowCloseTips() {
			return confirm_switch == 1 ? true : false;
		}
	}

	public OnlineReward onlineReward;

	static public class FreeRunCount extends BaseAdConfig {
		public int run_count = 0;
		public int run_count_vip = 0;
		public int monster_number = 0;
		public int guide_switch = 0;
		public int guide_monster_number = 0;
		public int guide_cooling_time = 0;
		public int confirm_switch = 0;

		public FreeRunCount(GameStage stage) {
			super(stage);
			adName = "freeRunCount";
		}

		/**
		 * VIP players get run_count_vip instead of run_count.
		 */
		public int getMinRunCount() {
			checkLoadAB(m_stage.platform);
			if(m_stage.player.vipManager.isVip()){
				return run_count_vip;
			}
			return run_count;
		}

		public int getGuideMonsterId() {
			checkLoadAB(m_stage.platform);
			return guide_monster_number;
		}

		public int getMonsterId() {
			checkLoadAB(m_stage.platform);
			return monster_number;
		}

		public int getGuideInterval() {
			checkLoadAB(m_stage.platform);
			return guide_cooling_time;
		}
		
		public int getGuideSwitch(){
			checkLoadAB(m_stage.platform);
			return guide_switch;
		}

		/**
		 * The checks run in a fixed order and stop at the first failure: the base switch, then
		 * guide_switch equal to 1, then the highest unlocked monster, then whether runways are
		 * full, then the free-open count.
		 */
		@Override
		public boolean isEnabled() {
			if (!super.isEnabled())
				return false;
			if (guide_switch != 1) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: guide_switch->" + guide_switch);

				return false;
			}
			// Uses the snapshot returned by buildGameValue so the checks below see current player
			// progress.
			GameValue gameValue = m_stage.player.buildGameValue();
			if (gameValue.maxUnlockMonsterId < monster_number) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: monster_number->" + gameValue.maxUnlockMonsterId + ","
							+ monster_number);
				return false;
			}
			if (gameValue.isFullRunwayCount) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: isFullRunwayCount");
				return false;
			}
			// Compares against run_count directly, not getMinRunCount. With run_count 2, free-open
			// counts of 0 and 1 pass and 2 fails.
			if (gameValue.freeOpenRunwayCount >= run_count) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: run_count->" + gameValue.freeOpenRunwayCount + ">=" + run_count);
				return false;
			}

			return true;
		}

		/**
		 * Does not call checkLoadAB. It needs the park manager to report the runway guide as ready
		 * and both its guide interval and hint time to be zero or below.
		 */
		public boolean allowGuideRunway() {
			ParkManager parkManager = m_stage.player.parkManager;
			if (!parkManager.isRunGuideReady()) {
				if (LayoutUtils.logEnabled) {
					// Looks up the highest unlocked monster only for the log line, so this call
					// runs only when logging is on.
					int highestMonsterId = m_stage.player.monsterManager.getHighestUnlocked().getId();
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") not allow guide runway: guide_monster_number->" + highestMonsterId + ", " + guide_monster_number);
				}
				return false;
			}
			if (parkManager.getGuideRunwayInterval() > 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper",
							adName + "(" + position_id + "," + server_id + ") not allow guide runway: GuideRunwayInterval->" + parkManager.getGuideRunwayInterval());
				return false;
			}
			if (parkManager.getHintTime() > 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") not allow guide runway: ShaderInterval->" + parkManager.getHintTime());
				return false;
			}

			return true;
		}

		public boolean isShowCloseTips() {
			return confirm_switch == 1 ? true : false;
		}
	}

	public FreeRunCount freeRunCount;

	/**
	 * Timing and loading values read by other code through the getters. This class adds no checks
	 * of its own.
	 */
	static public class TotalControl extends BaseAdConfig {
		public int all_pop_split_time = 0;
		public int all_native_split_time = 0;
		public int no_fb_loading = 0;
		public int all_cache_loading = 0;

		public TotalControl(GameStage stage) {
			super(stage);
			adName = "TotalControl";
		}

		public int getAllPopSplitTime() {
			checkLoadAB(m_stage.platform);
			return all_pop_split_time;
		}
		public int getAllNativeSplitTime() {
			checkLoadAB(m_stage.platform);
			return all_native_split_time;
		}
		
		public int getNoFbLoading(){
			checkLoadAB(m_stage.platform);
			return no_fb_loading;
		}
		public int getAllCacheLoading(){
			checkLoadAB(m_stage.platform);
			return all_cache_loading;
		}
	}

	public TotalControl totalControl;

	static public class FreeMonsterUpgrade extends BaseAdConfig {
		public int monster_number = 0;
		public int show_success_time = 0;
		public int show_fail_time = 0;
		public int show_chance = 0;
		public int confirm_switch = 0;

		public FreeMonsterUpgrade(GameStage stage) {
			super(stage);
			adName = "freeMonsterUpgrade";
		}

		public int getMonsterNumber() {
			checkLoadAB(m_stage.platform);
			return monster_number;
		}

		/**
		 * The success and fail cooldowns are separate values, so callers can choose a wait based
		 * on the last outcome.
		 */
		public int getSuccessCdTime() {
			checkLoadAB(m_stage.platform);
			return show_success_time;
		}

		public int getFailCdTime() {
			checkLoadAB(m_stage.platform);
			return show_fail_time;
		}

		public int getShowChance() {
			checkLoadAB(m_stage.platform);
			return show_chance;
		}

		public boolean isShowCloseTips() {
			return confirm_switch == 1 ? true : false;
		}
	}

	public FreeMonsterUpgrade freeUpgrade;

	static public class UnlockMonsterConfig extends BaseAdConfig {
		public int split_time;
		public int monster_four_to_seven_ratio;
		public int monster_eight_to_twelve_ratio;
		public int monster_after_thirteen_ratio;

		public UnlockMonsterConfig(GameStage stage) {
			super(stage);
			adName = "UnlockMonster";
		}

		/**
		 * Picks a band from maxUnlockMonsterId (4 to 7, 8 to 12, or 13 and above) and rolls
		 * MathUtils.random(1, 100), which includes both ends. The ratio acts as a percentage: a
		 * ratio of 30 gives true when the roll is 1 to 30. Ids below 4 always give false, and this
		 * method does not call checkLoadAB.
		 */
		public boolean isRandom() {
			// The return value is discarded; the band is read from the shared gameValue field
			// below.
			m_stage.player.buildGameValue();
			GameValue gameValue = m_stage.valueConfig.gameValue;
			if (gameValue.maxUnlockMonsterId >= 4 && gameValue.maxUnlockMonsterId <= 7) {
				if (monster_four_to_seven_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 4-7:" + monster_four_to_seven_ratio);
				}
			} else if (gameValue.maxUnlockMonsterId >= 8 && gameValue.maxUnlockMonsterId <= 12) {
				if (monster_eight_to_twelve_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 8-12:" + monster_eight_to_twelve_ratio);
				}
			} else if (gameValue.maxUnlockMonsterId >= 13) {
				if (monster_after_thirteen_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 13:" + monster_after_thirteen_ratio);
				}
			}
			return false;
		}
	}

	public UnlockMonsterConfig unlockMonster;

	static public class PlayerLevelUpConfig extends BaseAdConfig {
		public int split_time;
		public int account_four_to_seven_ratio;
		public int account_eight_to_twelve_ratio;
		public int account_after_thirteen_ratio;

		public PlayerLevelUpConfig(GameStage stage) {
			super(stage);
			adName = "PlayerLevelUp";
		}

		/**
		 * Bands use playerLevel: 4 to 10 uses account_four_to_seven_ratio, 11 to 20 uses
		 * account_eight_to_twelve_ratio, and the last ratio applies from 21 upward. Level 20 is
		 * caught by the second branch before the third is tested. Levels below 4 always give
		 * false.
		 */
		public boolean isRandom() {
			GameValue gameValue = m_stage.player.buildGameValue();
			gameValue = m_stage.valueConfig.gameValue;
			if (gameValue.playerLevel >= 4 && gameValue.playerLevel <= 10) {
				if (account_four_to_seven_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 4-10:" + account_four_to_seven_ratio);
				}
			} else if (gameValue.playerLevel >= 11 && gameValue.playerLevel <= 20) {
				if (account_eight_to_twelve_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 11-20:" + account_eight_to_twelve_ratio);
				}
			} else if (gameValue.playerLevel >= 20) {
				if (account_after_thirteen_ratio >= MathUtils.random(1, 100)) {
					return true;
				} else {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + "), disabled Random, 20:" + account_after_thirteen_ratio);
				}
			}
			return false;
		}
	}

	public PlayerLevelUpConfig playerLevelUp;

	static public class GetMonsterEgg extends BaseAdConfig {
		public int monster_level = 0;
		public int show_success_time = 0;
		public int show_fail_time = 0;
		public int show_chance = 0;

		public GetMonsterEgg(GameStage stage) {
			super(stage);
			adName = "getMonsterEgg";
		}

		public int getUnlockMonsterId() {
			checkLoadAB(m_stage.platform);
			return monster_level;
		}

		public int getShowSuccssTime() {
			checkLoadAB(m_stage.platform);
			return show_success_time;
		}

		public int getShowFailTime() {
			checkLoadAB(m_stage.platform);
			return show_fail_time;
		}

		public int getShowChance() {
			checkLoadAB(m_stage.platform);
			return show_chance;
		}
	}

	public GetMonsterEgg getMonsterEgg;

	static public class FreeParkCount extends BaseAdConfig {
		public int park_count = 0;
		public int passive_monster_number = 0;
		public int guide_switch = 0;
		public int guide_monster_number = 0;
		public int guide_cooling_time = 0;
		public int guide_vacancy = 0;
		public int confirm_switch = 0;

		public FreeParkCount(GameStage stage) {
			super(stage);
			adName = "freeParkCount";
		}

		public int getPassiveMonsterID() {
			checkLoadAB(m_stage.platform);
			return passive_monster_number;
		}

		public int getGuideMonsterId() {
			checkLoadAB(m_stage.platform);
			return guide_monster_number;
		}

		/**
		 * Runs isEnabled first, which refreshes progress through buildGameValue, then checks the
		 * shared gameValue field against passive_monster_number.
		 */
		public boolean isPassiveEnabled() {
			if (!isEnabled())
				return false;
			GameValue gameValue = m_stage.valueConfig.gameValue;
			if (gameValue.maxUnlockMonsterId < passive_monster_number) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper",
							adName + "(" + position_id + "," + server_id + ") disabled: maxUnlockMonsterId=" + gameValue.maxUnlockMonsterId + " < " + passive_monster_number);
				return false;
			}
			return true;
		}

		@Override
		public boolean isEnabled() {
			if (!super.isEnabled())
				return false;
			if (guide_switch != 1) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: guide_switch->" + guide_switch);

				return false;
			}
			GameValue gameValue = m_stage.player.buildGameValue();
			// The minimum player level of 5 is fixed in code and does not come from the config.
			if (gameValue.playerLevel < 5) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: playerLevel=" + gameValue.playerLevel + " < 5");
				return false;
			}
			if (gameValue.isFullParkOpenCount) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: isFullParkOpenCount");
				return false;
			}
			// With park_count 3, free-open counts of 0 to 2 pass and 3 fails.
			if (gameValue.freeOpenParkCount >= park_count) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: park_count->" + gameValue.freeOpenParkCount + ">=" + park_count);
				return false;
			}

			return true;
		}

		/**
		 * Requires the number of empty parks to equal guide_vacancy exactly. For example, with
		 * guide_vacancy 2, both 1 and 3 empty parks fail. After that it checks the park guide
		 * readiness, the guide interval and the hint time, in that order.
		 */
		public boolean allowGuidePark() {
			checkLoadAB(m_stage.platform);
			ParkManager parkManager = m_stage.player.parkManager;
			{
				int emptyParks = parkManager.countEmptyParks();
				if (emptyParks != guide_vacancy) {
					if (LayoutUtils.logEnabled)
						LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: emptyParkCount !=" + emptyParks + "<" + guide_vacancy);
					return false;
				}
			}
			if (!parkManager.isParkGuideReady()) {
				if (LayoutUtils.logEnabled) {
					int highestMonsterId = m_stage.player.monsterManager.getHighestUnlocked().getId();
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") not allow guide park: guide_monster_number->" + highestMonsterId + ", " + guide_monster_number);
				}
				return false;
			}
			if (parkManager.getGuideParkInterval() > 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") not allow guide park: GuideParkInterval->" + parkManager.getGuideParkInterval());
				return false;
			}
			if (parkManager.getHintTime() > 0) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") not allow guide park: ShaderInterval->" + parkManager.getHintTime());
				return false;
			}

			return true;
		}

		public int getGuideInterval() {
			checkLoadAB(m_stage.platform);
			return guide_cooling_time;
		}
		
		/**
		 * Returns false for every call; confirm_switch is not read here.
		 */
		public boolean isShowCloseTips() {
			return false;
		}
	}

	public FreeParkCount freeParkCount;

	/**
	 * These fields are package-private, but readJson sits in the same package and can still set
	 * them through reflection.
	 */
	static public class SpecialBox extends BaseAdConfig {
		int monster_level;
		int show_success_time;
		int show_fail_time;
		int show_chance;

		public SpecialBox(GameStage stage) {
			super(stage);
			adName = "specialBox";
		}

		public int getUnlockMonsterId() {
			checkLoadAB(m_stage.platform);
			return monster_level;
		}

		public int getShowChance() {
			checkLoadAB(m_stage.platform);
			return show_chance;
		}

		public int getShowSuccessTime() {
			checkLoadAB(m_stage.platform);
			return show_success_time;
		}

		public int getShowFailTime() {
			checkLoadAB(m_stage.platform);
			return show_fail_time;
		}
	}

	public SpecialBox specialBox;

	static public class EvaluateConfig extends BaseAdConfig {
		int grading_guide;

		EvaluateConfig(GameStage stage) {
			super(stage);
			adName = "Evaluate";
		}

		/**
		 * Replaces the base check entirely, so ad_switch is ignored and only grading_guide equal
		 * to 1 enables this section.
		 */
		@Override
		public boolean isEnabled() {
			checkLoadAB(m_stage.platform);
			if (grading_guide != 1) {
				if (LayoutUtils.logEnabled)
					LayoutUtils.logDebug("TagHelper", adName + "(" + position_id + "," + server_id + ") disabled: grading_guide=" + grading_guide);

				return false;
			}
			return true;
		}
	}

	public EvaluateConfig evaluate;

	static public class CommonConfig extends BaseAdConfig {
		int genius_level;
		int task_level;

		CommonConfig(GameStage stage) {
			super(stage);
			adName = "Common";
		}

		public int getGeniusLevel() {
			checkLoadAB(m_stage.platform);
			return genius_level;
		}

		public int getTaskLevel() {
			checkLoadAB(m_stage.platform);
			return task_level;
		}
	}

	public CommonConfig common;

	/**
	 * Every section must exist before loadDefaultConfig runs. readJson recurses into the current
	 * field value, and a null section would make that walk fail, which is wrapped in a
	 * FuiException.
	 */
	public ValueConfig(GameStage stage) {
		luckyStar = new LuckyStar(stage);
		luckyWheel = new LuckyWheel(stage);
		freeGetMonster = new FreeGetMonster(stage);
		monsterDiscount = new MonsterDiscount(stage);
		speedBuff = new SpeedBuff(stage);
		offlineReward = new OfflineReward(stage);
		dailyReward = new DailyReward(stage);

		banner = new BaseAdConfig(stage);
		banner.adName = "banner";
		nofbvideo = new BaseAdConfig(stage);
		nofbvideo.adName = "nofbvideo";

		onlineReward = new OnlineReward(stage);
		freeRunCount = new FreeRunCount(stage);
		totalControl = new TotalControl(stage);
		freeUpgrade = new FreeMonsterUpgrade(stage);
		unlockMonster = new UnlockMonsterConfig(stage);
		playerLevelUp = new PlayerLevelUpConfig(stage);
		getMonsterEgg = new GetMonsterEgg(stage);
		freeParkCount = new FreeParkCount(stage);

		specialBox = new SpecialBox(stage);
		evaluate = new EvaluateConfig(stage);
		common = new CommonConfig(stage);
		
	}

	/**
	 * Filled from the default JSON as a String[]; loadDefaultConfig copies it into zeroKeySet for
	 * quick lookup during server overlays.
	 */
	public String[] zeroKeyList;
	public ObjectSet<String> zeroKeySet;

	/**
	 * Passes server_id 0, so every default value is applied, zeros included. If the file has no
	 * zeroKeyList, zeroKeySet stays null and later server zeros overwrite defaults.
	 */
	public void loadDefaultConfig() {
		try {
			JsonReader jsonReader = new JsonReader();
			JsonValue json = jsonReader.parse(Gdx.files.internal("res/jsonmeta/ValueDefaultMeta.json"));
			readJson(this, json, 0, null);

			if (zeroKeyList != null) {
				zeroKeySet = new ObjectSet<String>();
				zeroKeySet.addAll(zeroKeyList);
			}
		} catch (Exception ex) {
			// Any read or reflection error is wrapped in the UI library's exception type.
			throw new FuiException(ex);
		}
	}

	/**
	 * Maps each JSON child to the field with the same name, searching the object's class and its
	 * superclasses. Unknown keys are skipped. Supported types are float, boolean, int, String and
	 * String[], and any other field type is treated as a nested object and filled recursively.
	 * Top-level keys such as a section name therefore descend into that section.
	 */
	static void readJson(Object obj, JsonValue json, int server_id, ObjectSet<String> zeroKeySet) {
		try {
			Class<?> objClass = obj.getClass();
			ObjectMap<String, Field> map = new ObjectMap<String, Field>(8);
			while (objClass != Object.class) {
				Field[] fs = objClass.getDeclaredFields();
				for (Field field : fs) {
					// A field name declared in both a class and its superclass ends up mapped to
					// the superclass field, because superclasses are visited later and put
					// overwrites the entry.
					map.put(field.getName(), field);
				}
				objClass = objClass.getSuperclass();
			}
			JsonValue child = json.child;
			while (child != null) {
				Field field = map.get(child.name);
				if (field != null) {
					if (field.getType() == float.class) {
						field.set(obj, child.asFloat());
					} else if (field.getType() == boolean.class) {
						field.set(obj, child.asBoolean());
					} else if (field.getType() == int.class) {
						int intValue = child.asInt();
						// Only server data (server_id not 0) can skip a value. For example, if a
						// server sends cooling_time as 0 and cooling_time is listed in zeroKeySet,
						// the default stays; a listed key with a non-zero value, or an unlisted
						// key sent as 0, is still written.
						if (server_id != 0 && intValue == 0 && zeroKeySet != null && zeroKeySet.contains(child.name)) {
							// a zero from server config for a listed key keeps the current value
						} else {
							field.set(obj, child.asInt());
						}
					} else if (field.getType() == String.class) {
						field.set(obj, child.asString());
					} else if (field.getType() == String[].class) {
						// The array is sized from child.size and filled in order, with each
						// element converted via toString.
						String[] objArray = new String[child.size];
						JsonValue value = child.child;
						int i = 0;
						while (value != null) {
							objArray[i] = child.get(i).toString();
							i++;
							value = value.next;
						}
						field.set(obj, objArray);
					} else {
						// The nested object must already be non-null, because the recursion reads
						// its class from the current field value.
						readJson(field.get(obj), child, server_id, zeroKeySet);
					}
				}
				child = child.next;
			}
		} catch (Exception ex) {
			throw new FuiException(ex);
		}
	}

}
