/*
 * Holds the player's saved progress and the data managers built over it, stores that progress as
 * JSON in libGDX preferences, and changes gold, diamonds, level, experience and runway counts.
 * load first calls initGameData for defaults and shared helpers, then swaps in the stored GameData
 * when it parses, then builds each manager from the matching GameData section, so managers and
 * saves share the same objects. Mutators mark the data dirty, and update saves it once
 * saveInterval has passed, ticks timers, runs tickSecond about once a second and delivers queued
 * events. pause stops update and saves at once.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.data.AdDataManager;
import com.pribenia.mergemonster.data.DailyReward;
import com.pribenia.mergemonster.data.EvaluateManager;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.pribenia.mergemonster.data.FairySkillManager;
import com.pribenia.mergemonster.data.FreeUpgrade;
import com.pribenia.mergemonster.data.GuideController;
import com.pribenia.mergemonster.data.ItemLevelManager;
import com.pribenia.mergemonster.data.LuckyStar;
import com.pribenia.mergemonster.data.MonsterEggManager;
import com.pribenia.mergemonster.data.MonsterModule;
import com.pribenia.mergemonster.data.OnlineReward;
import com.pribenia.mergemonster.data.ParkManager;
import com.pribenia.mergemonster.data.RankDataManager;
import com.pribenia.mergemonster.data.ServerClock;
import com.pribenia.mergemonster.data.SpecialBoxController;
import com.pribenia.mergemonster.data.TaskManager;
import com.pribenia.mergemonster.data.VipManager;
import com.ui.Cost;
import com.ui.DebugLog;
import com.ui.InputDispatcher;
import com.ui.Scheduler;

import unnamed.ErrorLog;

public class Player {

	/**
	 * Replaced as a whole by load when the stored JSON parses, so a manager must be built after
	 * that replacement to share its sections with what save writes.
	 */
	GameData gameData;
	private com.badlogic.gdx.utils.Json json;
	private com.badlogic.gdx.Preferences preferences;
	/**
	 * Set by the mutators; update saves only while it is true.
	 */
	private boolean dataDirty;
	/**
	 * Seconds since the last periodic save; setDirty(true) adds a whole saveInterval to it so the
	 * next update saves at once.
	 */
	private float saveElapsed;
	/**
	 * Seconds between periodic saves; initGameData sets it to 10.
	 */
	private float saveInterval;
	/**
	 * Gathers frame time; each time it reaches one second, update runs tickSecond and takes one
	 * second off.
	 */
	private float secondTimer;
	public boolean encryptData;
	/**
	 * Computed by setOfflineSeconds and cleared by both claim methods; null when nothing is
	 * waiting.
	 */
	private Cost offlineGold;
	private int offlineSeconds;
	/**
	 * 1 after initGameData and 0 after pause; update returns at once while it is 0.
	 */
	private int runState;
	/**
	 * setOfflineSeconds overwrites this with 600 before reading it.
	 */
	private int offlineRewardThreshold = 61;
	private boolean offlineRewardValid = false;

	public GameStage gameApp;
	public Scheduler actionManager = new Scheduler();
	public JsonMeta metaData;

	public GuideController guideManager;
	public SpecialBoxController specialBoxManager;
	public EvaluateManager evaluateManager;
	public ParkManager parkManager;
	public ItemLevelManager itemManager;
	public VipManager vipManager;
	public ServerClock timeManager;
	public EventBus gameEventDispatcher;
	public MonsterModule monsterManager;
	public DailyReward dailyRewardManager;
	public OnlineReward onlineRewardManager;
	public FreeUpgrade freeMonsterUpgradeManager;
	public LuckyStar luckyStarManager;
	public MonsterEggManager monsterEggManager;
	public JsonMeta.PlayerLevelMeta levelMeta;
	public FairySkillManager skillBuffManager;
	public AdDataManager adManager;
	public FairyMonsterManager fairyMonsterManager;
	/**
	 * Stays zero until the first setLastOnlineTime call with a nonzero time, and that call runs
	 * the offline reward check.
	 */
	public long lastOnlineTime = 0;
	public TaskManager taskManager;
	public RankDataManager goldTracker;
	/**
	 * Backs dispatchEvent, postEvent and the register methods; events sent through queue reach
	 * listeners when update calls flushQueued.
	 */
	EventDispatcher eventDispatcher = new EventDispatcher();
	/** The stage and managers under the names the scene classes use. */
	public GameStage gameStage;
	public ParkManager speedManager;

	/**
	 * The app must be a GameStage, or the cast throws ClassCastException.
	 */
	Player(InputDispatcher app) {
		gameApp = (GameStage) app;
		gameStage = gameApp;
	}

	/**
	 * Resets GameData to defaults of 5000 gold, 50 diamonds and level 1's monster limit as the
	 * runway count, and recreates the JSON reader, preferences handle and the clock, ad, rank and
	 * task managers; load depends on this running first.
	 */
	void initGameData() {
		this.runState = 1;

		this.gameData = new GameData();
		this.gameData.gold = new Cost(5000);
		this.gameData.diamond = 50;
		this.json = new com.badlogic.gdx.utils.Json();
		this.dataDirty = false;
		this.saveElapsed = 0f;
		this.secondTimer = 0f;
		this.saveInterval = 10f;
		this.encryptData = false;
		// Save data lives in the preferences store "MergeMonster", with the whole GameData under
		// the key "data".
		this.preferences = Gdx.app.getPreferences("MergeMonster");
		this.metaData = (JsonMeta) this.gameApp.jsonMeta;

		JsonMeta.PlayerLevelMeta levelMeta = this.metaData.getPlayerLevel(1);
		this.gameData.levelRunwayCount = levelMeta.monster_limit;
		// Cost is written as its string form and read back through the Cost(String) constructor,
		// so each amount takes one JSON string value instead of an object.
		this.json.setSerializer(Cost.class, new Json.Serializer() {

			@Override
			public Cost read(Json json, JsonValue jsonDatas, Class type) {
				return readCost(json, jsonDatas, type);
			}

			public Cost readCost(Json json, JsonValue jsonDatas, Class type) {
				String str = jsonDatas.asString();
				return new Cost(str);
			}

			@Override
			public void write(Json json, Object object, Class knownType) {
				writeCost(json, (Cost) object, knownType);
			}

			public void writeCost(Json json, Cost cost, Class knownType) {
				json.writeValue(cost.toString());
			}
		});

		// A reload (on every show) keeps the park manager and the event bus, so the scene's listeners stay.
		if (this.parkManager == null) this.parkManager = new ParkManager(this);
		this.speedManager = this.parkManager;
		this.timeManager = new ServerClock(this);
		if (this.gameEventDispatcher == null) this.gameEventDispatcher = new EventBus();
		this.adManager = new AdDataManager(this);
		this.goldTracker = new RankDataManager(this);
		this.taskManager = new TaskManager(this);

	}

	/**
	 * The code is stored, and the data marked for a prompt save, only when it differs from the
	 * stored one, but the stage gets it on every call.
	 */
	public void setLanguage(String languageCode) {
		if (!gameData.languageCode.equals(languageCode)) {
			gameData.languageCode = languageCode;
			setDirty(true);
		}
		gameApp.applyLanguage(languageCode);
	}

	/**
	 * Order matters: defaults first, then stored data, then managers over the loaded sections,
	 * then park state, runway reset, server time, fairies, skills, guide and language.
	 */
	public void load() {
		initGameData();
		timeManager.loadData();
		if (this.preferences.contains("data")) {
			String data = this.preferences.getString("data");
			String jsonText = this.decryptIfNeeded(data);
			// On a parse failure the error is reported and the defaults from initGameData stay, so
			// the game starts fresh.
			try {
				GameData readData = this.json.fromJson(this.gameData.getClass(),
						jsonText);
				if (readData != null)
					this.gameData = readData;
			} catch (Exception e) {
				ErrorLog.report(e);
			}
		}

		// enterCount counts loads; setting the dirty flag makes the next periodic save keep the
		// new count.
		this.gameData.enterCount++;
		this.dataDirty = true;
		this.metaData = (JsonMeta) this.gameApp.jsonMeta;
		this.levelMeta = this.metaData.getPlayerLevel(this.gameData.level);
		// A stored runway count of zero is replaced by the monster limit of the loaded level.
		if (this.gameData.levelRunwayCount == 0) {
			this.gameData.levelRunwayCount = this.levelMeta.monster_limit;
		}
		// Each manager is given its section of the loaded GameData, so its changes land in what
		// save serialises; built before the JSON swap, they would be bound to the discarded
		// defaults.
		this.itemManager = new ItemLevelManager(this, this.gameData.itemsData);
		this.monsterManager = new MonsterModule(this, this.gameData.monsterData);
		this.vipManager = new VipManager(this, this.gameData.vip);
		this.itemManager.initItems();
		this.monsterManager.initMonsters();
		vipManager.onCreate();

		this.parkManager.loadData();
		this.adManager.load();
		this.dailyRewardManager = new DailyReward(this, this.gameData.dailyRewardData);
		this.onlineRewardManager = new OnlineReward(this, this.gameData.onlineRewardData);
		this.freeMonsterUpgradeManager = new FreeUpgrade(this, this.gameData.freeMonsterUpgrade);
		this.luckyStarManager = new LuckyStar(this, this.gameData.luckyStar);
		this.monsterEggManager = new MonsterEggManager(this, this.gameData.getMonsterEgg);
		this.specialBoxManager = new SpecialBoxController(this, this.gameData.specialBox);
		this.evaluateManager = new EvaluateManager(this, this.gameData.evaluate);
		this.guideManager = new GuideController(this, this.gameData.guide);
		this.skillBuffManager = new FairySkillManager(this, this.gameData.skillBuff);
		this.fairyMonsterManager = new FairyMonsterManager(this, this.gameData.fairyMonster);
		// Runs after parkManager.loadData and after every other manager exists, since the park
		// state is set up last.
		this.parkManager.initState();
		// Sets the level runway count to the current level's monster_limit; setLevelRunway refuses
		// when the count already matches or the level and free runways already reach 10.
		this.resetRunway();
		this.timeManager.requestServerTime();
		fairyMonsterManager.refreshAll();
		skillBuffManager.initSkills();
		// A player who has unlocked past the first monster but whose guide step is still -1 is
		// moved to step 0.
		int maxMonsterId = monsterManager.getHighestUnlocked().getId();
		if (maxMonsterId > 1) {
			if (gameData.guide.step == -1) {
				gameData.guide.step = 0;
			}
		}
		// The string "null" marks an unset language; the platform's "language" entry is
		// lower-cased and kept only when it is ja, de, fr, es, pt or ko, so "DE" becomes "de",
		// while "it" or a missing entry gives "en".
		if(gameData.languageCode.equals("null")) {
			String languageName = "en";
			if(gameApp.stateMap.containsKey("language")) {
				languageName = ((String) gameApp.stateMap.get("language")).toLowerCase();
				switch (languageName) {
				case "ja":
				case "de":
				case "fr":
				case "es":
				case "pt":
				case "ko":
					break;
				default:
					languageName = "en";
					break;
				}
			}
			gameData.languageCode = languageName;
		}
		gameApp.applyLanguage(gameData.languageCode);
		// enterCount is 1 only on the first load of a fresh save.
		if (gameData.enterCount == 1) {
			gameApp.tagHelper.videoPointTracker.logLevelUp();
		}

		// With the skipGuide platform flag set, the guide is put at step 0 and entries 1 through 5
		// are marked finished.
		if (gameApp.platform.checkFlag("skipGuide", false)) {
			guideManager.setStep(0);
			guideManager.markFinished(1);
			guideManager.markFinished(2);
			guideManager.markFinished(3);
			guideManager.markFinished(4);
			guideManager.markFinished(5);
		}
	}

	/**
	 * initGameData sets encryptData to false, and then the stored text passes through unchanged.
	 */
	public String decryptIfNeeded(String data) {
		if (!this.encryptData) {
			return data;
		} else if (data != null && !data.isEmpty()) {
			return data;
		}

		return data;
	}

	public String encryptIfNeeded(String data) {
		if (!this.encryptData) {
			return data;
		} else if (data != null && !data.isEmpty()) {
			return data;
		}

		return data;
	}

	/**
	 * Serialises the whole GameData, writes and flushes it, clears the dirty flag, then has
	 * timeManager save its own state; each part is skipped while its object is null, as before
	 * initGameData.
	 */
	public void save() {
		if (this.preferences != null && this.gameData != null) {
			String data = this.json.toJson(this.gameData);
			String encryptedData = this.encryptIfNeeded(data);
			this.preferences.putString("data", encryptedData);
			this.preferences.flush();
			this.dataDirty = false;
		}
		if (this.timeManager != null) {
			this.timeManager.saveToPrefs();
		}
		DebugLog.logDebug("data save finish...");
	}

	public void markDirty() {
		this.setDirty(true);
	}

	/**
	 * With true, a whole interval is added to saveElapsed so the next update saves at once instead
	 * of waiting up to saveInterval seconds.
	 */
	public void setDirty(boolean dirty) {
		if (dirty) {
			this.saveElapsed += this.saveInterval;
		}

		this.dataDirty = true;
	}

	public final GameData getGameData() {
		return this.gameData;
	}
	
	public Cost getGold() {
		return this.gameData.gold;
	}

	public int getDiamond() {
		return this.gameData.diamond;
	}

	/**
	 * Zero or negative amounts change nothing; otherwise gold grows, the rank tracker is credited
	 * if the player has joined, and GoldChanged is queued.
	 */
	public void addGoldChecked(Cost amount) {
		if (amount.lessOrEqual(0))
			return;
		this.gameData.gold = this.gameData.gold.add(amount);
		this.dataDirty = true;
		if (goldTracker.hasJoined())
			goldTracker.addGold(amount);
		this.dispatchEvent(EventType.GoldChanged);
	}

	/**
	 * Gold and the GoldChanged event change only for a positive amount.
	 */
	public void addGoldIfValid(Cost amount) {
		if (amount.greaterThan(0)) {
			this.gameData.gold = this.gameData.gold.add(amount);
			this.dataDirty = true;
			this.dispatchEvent(EventType.GoldChanged);
		}
		if (goldTracker.hasJoined())
			goldTracker.addGold(amount);
	}

	/**
	 * A zero amount, or one above the balance, leaves gold as it is and reports nothing, so
	 * callers that must know should check hasEnoughGold first.
	 */
	public void spendGold(Cost amount) {
		if (amount.equalsValue(0))
			return;
		if (this.gameData.gold.lessThan(amount))
			return;
		this.gameData.gold = this.gameData.gold.subtract(amount);
		this.dataDirty = true;
		this.dispatchEvent(EventType.GoldChanged);
	}
	public void spendGold(int val) {
		spendGold(new Cost(val));
	}

	/**
	 * Returns the balance after the call; a zero or negative value returns the unchanged balance.
	 */
	public int addDiamond(int val) {
		if (val <= 0)
			return this.gameData.diamond;
		this.gameData.diamond += val;
		this.dataDirty = true;
		this.dispatchEvent(EventType.DiamondChanged);
		return this.gameData.diamond;
	}

	/**
	 * Returns the balance after the call; a negative or unaffordable value leaves it unchanged,
	 * while a zero spend still queues DiamondChanged.
	 */
	public int spendDiamond(int val) {
		if (val < 0 || this.gameData.diamond < val)
			return this.gameData.diamond;
		this.gameData.diamond -= val;
		this.dataDirty = true;
		this.dispatchEvent(EventType.DiamondChanged);
		return this.gameData.diamond;
	}

	/**
	 * True when the amount is at most the current gold.
	 */
	public boolean hasEnoughGold(Cost amount) {
		return amount.notGreaterThan(this.gameData.gold);
	}

	/**
	 * True only when gold is strictly greater than the required value.
	 */
	public boolean hasMoreGoldThan(int required) {
		return !this.gameData.gold.lessOrEqual(required);
	}

	public boolean hasDiamond(int required) {
		return this.gameData.diamond >= required;
	}

	public int getLevel() {
		return this.gameData.level;
	}

	/**
	 * Reads the playerLevels map for the current level and returns Cost.ZERO when that level has
	 * no entry.
	 */
	public Cost getLevelGoldReward() {
		JsonMeta.PlayerLevelMeta meta = this.metaData.playerLevels.get(this.gameData.level);
		if(meta == null) return Cost.ZERO;
		return new Cost(meta.gold);
	}

	public int getLevelDiamondReward() {
		JsonMeta.PlayerLevelMeta meta = this.metaData.playerLevels.get(this.gameData.level);
		if(meta == null) return 0;
		return meta.diamond;
	}

	/**
	 * Acts only when the level differs and has metadata: it grants that level's gold through
	 * addGoldChecked and its diamonds, refreshes fairy unlocks, queues ShowLevelUp, forces a
	 * prompt save, logs, and restarts levelUpCostTime, which tickSecond then counts up again.
	 */
	public void setLevel(int level) {
		if (this.gameData.level == level)
			return;
		JsonMeta.PlayerLevelMeta meta = this.metaData.getPlayerLevel(level);
		if (meta ==  null) 
			return;
		this.gameData.level = level;
		this.levelMeta = meta;
		
		addGoldChecked(getLevelGoldReward());
		int diamondReward = getLevelDiamondReward();
		this.gameData.diamond +=diamondReward;
		
		this.fairyMonsterManager.onUnlockChanged();
		this.dispatchEvent(EventType.ShowLevelUp);
		this.setDirty(true);
		gameApp.tagHelper.videoPointTracker.logLevelUp();
		gameData.levelUpCostTime = 0;
		taskManager.notifyListener();
	}

	public int getLevelUpCostTime() {
		return this.gameData.levelUpCostTime;
	}

	public int getExp() {
		return this.gameData.exp;
	}

	/**
	 * Uses the exp of the metadata entry for level - 1 when it is positive; otherwise
	 * ceil(value1·level² + value2·level + value3) from "player_exp_limit", so values 2, 10 and 5
	 * give 2·9 + 30 + 5 = 53 for level 3.
	 */
	public int getExpForLevel(int level) {
		JsonMeta.PlayerLevelMeta meta = this.metaData.getPlayerLevel(level - 1);
		if (meta != null && meta.exp > 0) {
			return meta.exp;
		}
		JsonMeta.CommonMeta commonMeta = this.metaData.getCommon("player_exp_limit");
		double required = commonMeta.value1 ;
		required = required * Math.pow(level, 2);
		required += commonMeta.value2 * level;
		required += commonMeta.value3;
		return (int) Math.ceil(required);
	}

	/**
	 * Levels up at most once per call: at level 1 with 100 needed, setExp(250) leaves exp 150 at
	 * level 2, whatever level 2 requires. Setting the value already held returns without an event.
	 */
	public void setExp(int exp) {
		if (this.gameData.exp == exp)
			return;
		int requiredExp = this.getExpForLevel(this.gameData.level + 1);
		if (exp >= requiredExp) {
			this.gameData.exp = exp - requiredExp;
			this.setLevel(this.gameData.level + 1);
		} else
			this.gameData.exp = exp;
		this.dataDirty = true;
		// Goes to gameEventDispatcher, not the EventType queue that dispatchEvent feeds.
		gameEventDispatcher.queueEvent(GameEvent.player_exp_changed);
	}

	/**
	 * Codes: 0 is always true, 101 compares gold, 102 compares diamonds, and 1 with value 1 needs
	 * VIP while value 0 needs no VIP; any other code or VIP value gives false, as does a gold
	 * value that is not a String, Integer or Long.
	 */
	public boolean checkCondition(int conditionType, Object requiredValue) {
		switch (conditionType) {
		case 0: // Always true
			return true;

		case 101: // Gold
			if (requiredValue instanceof String) {
				return this.gameData.gold.atLeast(requiredValue);
			} else if (requiredValue instanceof Integer) {
				return this.gameData.gold.atLeast(requiredValue);
			} else if (requiredValue instanceof Long) {
				return this.gameData.gold.atLeast(requiredValue);
			}
			break;

		case 102: // Diamond
			if (requiredValue instanceof String) {
				return this.gameData.diamond >= Integer
						.parseInt((String) requiredValue);
			} else {
				// A value that is neither a String nor an Integer throws ClassCastException here.
				return this.gameData.diamond >= (Integer) requiredValue;
			}

		case 1: // VIP status
			int vipRequirement = (Integer) requiredValue;
			if (vipRequirement == 1) {
				return this.vipManager.isVip();
			} else if (vipRequirement == 0) {
				return !this.vipManager.isVip();
			}
		}
		return false;
	}

	/**
	 * Uses the same codes as checkCondition and deducts only when the balance covers the cost,
	 * returning false otherwise or for an unknown code. Gold deductions only set the dirty flag
	 * and wait for the periodic save, while diamond deductions go through setDirty(true) and save
	 * on the next update.
	 */
	public boolean tryCost(int costType, Object costValue) {
		switch (costType) {
		case 0: // Free (always succeeds)
			return true;

		case 101: // Gold
			if (costValue instanceof String) {
				String goldCost = (String) costValue;
				if (this.gameData.gold.atLeast(goldCost)) {
					this.gameData.gold = this.gameData.gold.subtract(goldCost);
					this.dataDirty = true;
					this.dispatchEvent(EventType.GoldChanged);
					return true;
				}
			} else if (costValue instanceof Integer) {
				int goldCost = (Integer) costValue;
				if (this.gameData.gold.atLeast(goldCost)) {
					this.gameData.gold = this.gameData.gold.subtract(goldCost);
					this.dataDirty = true;
					this.dispatchEvent(EventType.GoldChanged);
					return true;
				}
			} else if (costValue instanceof Long) {
				long goldCost = (Long) costValue;
				if (this.gameData.gold.atLeast(goldCost)) {
					this.gameData.gold = this.gameData.gold.subtract(goldCost);
					this.dataDirty = true;
					this.dispatchEvent(EventType.GoldChanged);
					return true;
				}
			}
			break;

		case 102: // Diamond
			if (costValue instanceof String) {
				// A non-numeric string throws NumberFormatException.
				int diamondCost = Integer.parseInt((String) costValue);
				if (this.gameData.diamond >= diamondCost) {
					this.gameData.diamond -= diamondCost;
					this.setDirty(true);
					this.dispatchEvent(EventType.DiamondChanged);
					return true;
				}
			} else {
				int diamondCost = (Integer) costValue;
				if (this.gameData.diamond >= diamondCost) {
					this.gameData.diamond -= diamondCost;
					this.setDirty(true);
					this.dispatchEvent(EventType.DiamondChanged);
					return true;
				}
			}
			break;
		}

		return false;
	}

	/**
	 * Gold values from a String, Integer or Long are formatted through Cost.format, diamonds
	 * through toString; any other type or code gives "0".
	 */
	public String formatValue(int valueType, Object value) {
		switch (valueType) {
		case 101: // Gold
			if (value instanceof String) {
				Cost cost = new Cost((String) value);
				return cost.format();
			} else if (value instanceof Integer) {
				Cost cost = new Cost((Integer) value);
				return cost.format();
			} else if (value instanceof Long) {
				Cost cost = new Cost((Long) value);
				return cost.format();
			}
			break;
		case 102: // Diamond
			return value.toString();
		}

		return "0";
	}

	/**
	 * Zero or negative amounts are ignored.
	 */
	public void addExp(int amount) {
		if (amount <= 0)
			return;
		this.setExp(this.getExp() + amount);
	}

	public Cost getOfflineGold() {
		return this.offlineGold;
	}

	/**
	 * Gives zero unless setOfflineSeconds found a valid absence; otherwise the park's gold rate
	 * times the capped seconds times a fifth of the VIP multiplier.
	 */
	Cost computeOfflineReward() {
		if ((offlineSeconds <= 0 || !offlineRewardValid))
			return Cost.ZERO;
		else{
			// The cap is 8 hours (28800 s) for VIP and 2 hours (7200 s) otherwise.
			int capSeconds = (this.vipManager.isVip()) ? 3600*8 : 3600*2;
			int effectiveSeconds = Math.min(offlineSeconds, capSeconds);
			Cost parkSpeed = this.parkManager.computeParkSpeed();
			float mult = this.vipManager.getVipExpMultiplier();

			// Example: a non-VIP player away 10000 s is capped at 7200 s; with multiplier 1 the
			// result is park speed × 7200 × 0.2, which is park speed × 1440.
			return parkSpeed.multiply(effectiveSeconds).multiply(mult* 0.2f);
		}
	}

	/**
	 * Returns the amount granted and clears all offline state, so a second call returns null.
	 */
	public Cost claimOfflineReward() {
		Cost current = this.offlineGold;
		if (current != null && current.greaterThan(0)) {
			Cost ret = this.offlineGold;
			this.addGoldChecked(this.offlineGold);
			this.setDirty(true);
			this.offlineGold = null;
			this.offlineSeconds = 0;
			this.offlineRewardValid = false;
			return ret;
		} else {
			return null;
		}
	}

	// Grants five times the stored offline gold.
	public Cost claimOfflineRewardDouble() {
		Cost current = this.offlineGold;
		if (current != null && current.greaterThan(0)) {
			Cost added = current.multiply(5);
			this.addGoldChecked(current.multiply(5));
			this.setDirty(true);
			this.offlineGold = null;
			this.offlineSeconds = 0;
			this.offlineRewardValid = false;
			return added;
		} else {
			return null;
		}
	}

	public boolean isParkLimitReachedFor(int additionalSlots, int levelBonusSlots) {
		return this.parkManager.isParkLimitReachedFor(additionalSlots,
				levelBonusSlots);
	}

	/**
	 * A level with no metadata falls back to the current level's limit.
	 */
	public int getParkSpaceLimit(int level) {
		JsonMeta.PlayerLevelMeta meta = this.metaData.getPlayerLevel(level);
		if (meta != null) {
			return meta.park_space_limit;
		} else {
			return this.levelMeta.park_space_limit;
		}
	}

	/**
	 * The level and free runways plus the requested slots are checked against a cap of 10; with 6
	 * level and 3 free runways, one more slot reaches it.
	 */
	public boolean isRunwayLimitReached(int requiredSlots) {
		return this.gameData.levelRunwayCount + this.gameData.freeRunwayCount
				+ requiredSlots >= 10;
	}

	public boolean isRunwayLimitReachedFor(int additionalBonusSlots, int requiredSlots) {
		// Unlike isRunwayLimitReached, this ignores levelRunwayCount.
		return requiredSlots + this.gameData.freeRunwayCount
				+ additionalBonusSlots >= 10;
	}

	/**
	 * VIP runways are not counted here.
	 */
	public int getRunwayCount() {
		int count = this.gameData.freeRunwayCount
				+ this.gameData.levelRunwayCount;
		if (count >= 10) {
			count = 10;
		}

		return count;
	}

	/**
	 * Passing amount - 1 allows a grant that lands exactly on 10: with 6 level and 2 free runways,
	 * amount 2 gives 6 + 2 + 1 = 9 and is granted for a total of 10, while amount 3 gives 10 and
	 * is refused.
	 */
	public ResultCode addFreeRunway(int amount) {
		if(amount <= 0) return ResultCode.Invalid;
		if (!this.isRunwayLimitReached(amount - 1)) {
			this.gameData.freeRunwayCount += amount;
			this.setDirty(true);
			this.dispatchEvent(EventType.RunwayCountChanged);
			return ResultCode.Ok;
		}
		return ResultCode.Invalid;
	}

	public void resetRunway() {
		this.setLevelRunway(this.levelMeta.monster_limit);
	}

	/**
	 * Refuses once level and free runways already reach 10, even when the new count is lower.
	 */
	public ResultCode setLevelRunway(int count) {
		if (this.gameData.levelRunwayCount == count || this.isRunwayLimitReached(0)) {
			return ResultCode.Invalid;
		}
		this.gameData.levelRunwayCount = count;
		this.setDirty(true);
		this.dispatchEvent(EventType.RunwayCountChanged);
		return ResultCode.Ok;
	}

	/**
	 * No cap is checked for VIP runways.
	 */
	public ResultCode setVipRunway(int vipRunwayCount) {
		if (this.gameData.vipRunwayCount == vipRunwayCount) {
			return ResultCode.Invalid;
		}
		this.gameData.vipRunwayCount = vipRunwayCount;
		this.setDirty(true);
		this.dispatchEvent(EventType.RunwayCountChanged);
		return ResultCode.Ok;
	}

	public void setParkCount(int val) {
		this.parkManager.setOpenCount(val);
	}

	/**
	 * VIP runways are added after the cap of 10, so two VIP runways can raise the total to 12.
	 */
	public int getTotalRunway() {
		int runway = this.gameData.freeRunwayCount
				+ this.gameData.levelRunwayCount;
		if (runway >= 10) {
			runway = 10;
		}

		return runway + this.gameData.vipRunwayCount;
	}

	public int getMonsterLimit(int level) {
		JsonMeta.PlayerLevelMeta meta = this.metaData.getPlayerLevel(level);
		if (meta != null) {
			return meta.monster_limit;
		} else {
			return this.levelMeta.monster_limit;
		}
	}

	/**
	 * False when the type has no metadata or the player's level is below its opening level.
	 */
	public boolean isFuncOpen(int type) {
		JsonMeta.FuncOpenMeta meta = this.metaData
				.getFuncOpen(type);
		return meta != null && this.gameData.level >= meta.level;
	}

	public boolean isEffectOpen() {
		return this.gameData.settingData.isEffectOpen;
	}

	public void setEffectOpen(boolean open) {
		if (this.gameData.settingData.isEffectOpen == open)
			return;
		this.gameData.settingData.isEffectOpen = open;
		this.dataDirty = true;
	}

	/**
	 * runState goes to 0 first so update stops; managers are cleared or paused, then game data and
	 * park data are saved. The null checks let this run before load has built the managers.
	 */
	public void pause() {
		runState = 0;
		if(monsterManager != null) monsterManager.clear();
		if(itemManager != null)  itemManager.clearItems();
		if(vipManager != null) vipManager.clearListeners();
		if(freeMonsterUpgradeManager != null) freeMonsterUpgradeManager.onPause();
		if(monsterEggManager != null) monsterEggManager.onPause();
		save();
		if(parkManager != null) parkManager.saveData();
	}

	/**
	 * Each frame: grows saveElapsed, runs scheduled actions, saves when dirty and due, ticks park
	 * and ad timers, runs tickSecond once a second has built up, then delivers queued events. Only
	 * one second is taken off per call, so after a long frame tickSecond catches up over the
	 * following frames.
	 */
	public void update(float dt) {
		if(runState ==0) return;
		saveElapsed += dt;
		actionManager.update(dt);
		if (dataDirty && saveElapsed >= saveInterval) {
			save();
			dataDirty = false;
			saveElapsed = 0f;
		}
		secondTimer += dt;

		// Update park manager timers
		parkManager.updateTimers(dt);

		// Update ad manager timers
		adManager.tick(dt);
		if (secondTimer >= 1.0f) {
			tickSecond();
			secondTimer -= 1.0f;
		}

		// Queued events go out after every timer of this frame has run.
		eventDispatcher.flushQueued();
		gameEventDispatcher.update(dt);
	}

	/**
	 * videoType is an index into VideoPointType.values(), so an index out of range throws
	 * ArrayIndexOutOfBoundsException. A finished SpeedBuffVideo raises the speed buff; finished
	 * videos post VideoReward and skipped ones VideoSkip; the egg, upgrade and box cooldowns are
	 * told whether the video finished either way.
	 */
	public void onVideoFinished(int videoType, boolean completed) {
		TagHelper.VideoPointType type = TagHelper.VideoPointType.values()[videoType];
		if (completed) {
			switch (type) {
			case SpeedBuffVideo: {
				this.parkManager.addSpeedBuffLevel(1);
				this.taskManager.onSpeedUp();
				break;
			}

			default: {
				break;
			}
			}
			this.markDirty();
		}
		if (completed) {
			this.fairyMonsterManager.onLevelChanged();
			this.postEvent(EventType.VideoReward, videoType);
		} else {
			this.postEvent(EventType.VideoSkip, videoType);
		}
		if (type == TagHelper.VideoPointType.MergeMonsterEggVideo) {
			this.monsterEggManager.startEggTimer(completed);
		} else if (type == TagHelper.VideoPointType.FreeMonsterUpgradeVideo) {
			this.freeMonsterUpgradeManager.startCooldown(completed);
		} else if (type == TagHelper.VideoPointType.SpecialGiftBoxVideo) {
			this.specialBoxManager.startCooldown(completed);
		}
	}

	/**
	 * Sends through queue, reaching listeners at the next flushQueued in update; postEvent uses
	 * dispatch instead.
	 */
	public void dispatchEvent(EventType eventType, Object... args) {
		this.eventDispatcher.queue(eventType, args);
	}

	public void registerEvent(Object owner, EventType eventType,
			Runnable action) {
		this.eventDispatcher.register(owner, eventType, action);
	}

	/**
	 * Listeners registered here are the ones reached by the VideoReward that onVideoFinished posts
	 * with the video type.
	 */
	public void registerRewardListener(Object owner,
			RewardCallback callback) {
		this.eventDispatcher.register(owner, EventType.VideoReward, callback);
	}

	public void registerSkipListener(Object owner, RewardCallback callback) {
		this.eventDispatcher.register(owner, EventType.VideoSkip, callback);
	}

	public void unregisterAll(Object owner) {
		this.eventDispatcher.unregister(owner);
	}

	public void unregisterEvent(Object owner, EventType eventType) {
		this.eventDispatcher.unregisterFromType(owner, eventType);
	}

	public void postEvent(EventType eventType, Object... args) {
		this.eventDispatcher.dispatch(eventType, args);
	}

	/**
	 * Called from update once per built-up second; levelUpCostTime counts seconds since the last
	 * level-up, and the rank tracker saves on every tick.
	 */
	public void tickSecond() {
		gameData.levelUpCostTime++;
		monsterManager.tickFreeVideoCooldown();
		onlineRewardManager.tick();
		parkManager.tickBuffs();
		timeManager.tick();
		adManager.consumeLeftPopSplitTime();
		freeMonsterUpgradeManager.tickCooldown();
		monsterEggManager.tickEggTimer();
		luckyStarManager.tick();
		specialBoxManager.tickCooldown();
		skillBuffManager.tickSkills();
		goldTracker.save();
		taskManager.onOnlineTick();
	}

	/**
	 * Clears share state and lucky wheel count and resets the daily, online, free monster, task
	 * and VIP rewards, then forces a prompt save.
	 */
	public void resetDailyState() {
		this.gameData.shareState = 0;
		this.gameData.luckyWheelCount = 0;
		this.dailyRewardManager.resetReceived();
		this.onlineRewardManager.reset();
		this.monsterManager.resetFreeReward();
		taskManager.onNewDay();
		vipManager.resetReward();
		this.setDirty(true);
	}

	/**
	 * Only the first change from zero to a nonzero time runs the offline check; later calls just
	 * record the time.
	 */
	public void setLastOnlineTime(long time) {
		long lastLoginTime = this.lastOnlineTime;
		this.lastOnlineTime = time;
		if (lastLoginTime == 0L && time != 0L) {
			this.checkOfflineReward();
		}
	}

	/**
	 * The absence length comes from timeManager.getServerOffset.
	 */
	private void checkOfflineReward() {
		int pauseTime = this.timeManager.getServerOffset();
		if (DebugLog.logEnabled) {
			DebugLog.logDebug("player",
					new Object[] { "login->m_offlineTime:" + pauseTime });
		}

		this.setOfflineSeconds(pauseTime);
	}

	/**
	 * The threshold is 600 seconds, so 599 gives no reward and 600 does. When valid, the gold is
	 * computed at once and OfflineRewardValid is queued; when not valid, any earlier offlineGold
	 * stays as it was.
	 */
	public void setOfflineSeconds(int seconds) {
		this.offlineSeconds = seconds;
		this.offlineRewardThreshold = 600;
		this.offlineRewardValid = this.offlineSeconds > 0
				&& this.offlineSeconds >= this.offlineRewardThreshold;
		if (this.offlineRewardValid) {
			this.offlineGold = this.computeOfflineReward();
			this.dispatchEvent(EventType.OfflineRewardValid);
		}
	}

	public void onForeground() {
		if (this.timeManager != null) {
			this.timeManager.requestServerTime();
		}
	}

	public void onBackground() {
		if (this.timeManager != null) {
			this.timeManager.onPause();
		}
	}

	/**
	 * VIP gets two VIP park slots and two VIP runways; losing VIP sets both to zero and rearranges
	 * the parks.
	 */
	public void onVipChanged() {
		if (this.vipManager.isVip()) {
			this.parkManager.setVipCount(2);
			this.setVipRunway(2);
		} else {
			this.parkManager.setVipCount(0);
			this.setVipRunway(0);
			this.parkManager.rearrangeParks();
		}
		this.dataDirty = true;
		this.fairyMonsterManager.onStateChanged();
		this.dispatchEvent(EventType.VipChanged);
		this.gameEventDispatcher.queueEvent(GameEvent.player_vip_changed);
	}

	public int getLuckyWheelCount() {
		return this.gameData.luckyWheelCount;
	}

	public void setLuckyWheelCount(int count) {
		if (this.gameData.luckyWheelCount != count) {
			this.gameData.luckyWheelCount = count;
			this.dataDirty = true;
		}
	}

	/**
	 * Writes into the single gameValue object held by valueConfig and returns that same object, so
	 * each call overwrites the previous snapshot.
	 */
	public ValueConfig.GameValue buildGameValue() {
		ValueConfig.GameValue gameValue = gameApp.valueConfig.gameValue;
		gameValue.maxUnlockMonsterId = this.monsterManager.getHighestUnlocked().getId();
		gameValue.luckyWheelCount = this.gameData.luckyWheelCount;
		gameValue.playerLevel = this.gameData.level;
		gameValue.parkOpenCount = this.parkManager.getOpenCount();
		gameValue.isFullParkOpenCount = this.parkManager.isParkLimitReached(0);
		gameValue.freeOpenParkCount = this.parkManager.getFreeParkCount();
		gameValue.isFullRunwayCount = this.isRunwayLimitReached(0);
		gameValue.freeOpenRunwayCount = this.gameData.freeRunwayCount;
		return gameValue;
	}

	/**
	 * Called with the monster id made by a merge; from monster 10 onward each call also opens the
	 * evaluate prompt.
	 */
	public void refreshAfterMerge(int monsterId) {
		this.specialBoxManager.updateUnlock(monsterId);
		this.monsterEggManager.onMonsterUnlocked(monsterId);
		this.freeMonsterUpgradeManager.checkTrigger(monsterId);
		this.parkManager.refreshUnlocks(monsterId);
		this.monsterManager.onPlayerLevelChanged(monsterId);
		this.gameApp.tagHelper.videoPointTracker.logAdAccumulation();
		this.gameApp.tagHelper.videoPointTracker.logLevelUpEvent("NewMonster");
		// From monster 10 onward, every call asks evaluateManager to open with reason 3.
		if (monsterId >= 10) {
			evaluateManager.open(3);
		}
		taskManager.notifyListener();
	}

	public int getOnlineSeconds() {
		return timeManager.getOnlineSeconds();
	}

	public int getTotalMergeCount() {
		return this.parkManager.getTotalMergeCount();
	}

	public boolean isShareAvailable() {
		return gameData.shareState == 0;
	}

	public ResultCode claimFreePark(int count) { return parkManager.addFreeParkCount(count); }

	/**
	 * Tracking runs on every call, but the 20 diamonds and ShareSuccess come only while shareState
	 * is 0, which resetDailyState sets back.
	 */
	public void applyShareReward(int shareId) {
		gameApp.tagHelper.videoPointTracker.setShareState(shareId);
		gameApp.tagHelper.videoPointTracker.logShareEvent("share_ok");
		if(gameData.shareState == 0) {
			this.addDiamond(20);
			gameData.shareState = 1;
			gameData.shareCount++;
			this.setDirty(true);
			this.dispatchEvent(EventType.ShareSuccess);
		}
	}

	/**
	 * Keys match the 101 and 102 codes used by checkCondition and tryCost; any other code gives
	 * the string "null".
	 */
	public String getCurrencyKey(int type) {
		switch (type) {
			case 101:
				return "gold";
			case 102:
				return "diamond";
			default:
				return "null";
		}
	}	
	/**
	 * Serialised as one JSON tree by save and read back by load; libGDX Json uses field names as
	 * keys, so renaming a field means older saves no longer fill it. languageCode "null" marks an
	 * unset language.
	 */
	public static class GameData implements IMeta {
		public int enterCount = 0;
		public Cost gold = new Cost(0);
		public int diamond = 0;
		public int level = 1;
		public int exp = 0;
		public int luckyWheelCount = 0;
		public int runwayCount = 0;
		public int freeRunwayCount = 0;
		public int levelRunwayCount = 0;
		public int vipRunwayCount = 0;
		public int levelUpCostTime = 0;
		public String languageCode = "null";
		public MonsterModuleData monsterData = new MonsterModuleData();
		public ItemModuleData itemsData = new ItemModuleData();
		public VipData vip = new VipData();
		public ParkSpaceModuleData parkspace = new ParkSpaceModuleData();
		public LuckyStarData luckyStar = new LuckyStarData();
		public OnlineRewardData onlineRewardData = new OnlineRewardData();
		public DailyRewardData dailyRewardData = new DailyRewardData();
		public SettingData settingData = new SettingData();
		public FreeMonsterUpgradeData freeMonsterUpgrade = new FreeMonsterUpgradeData();
		public GetMonsterEggData getMonsterEgg = new GetMonsterEggData();
		public SpecialBoxData specialBox = new SpecialBoxData();
		public EvaluateData evaluate = new EvaluateData();
		public GuideData guide = new GuideData();
		public SkillBuffData skillBuff = new SkillBuffData();
		public FairyMonsterData fairyMonster = new FairyMonsterData();
		public int shareState = 0;
		public int shareCount = 0;
		public TaskData taskData = new TaskData();
	}
	public static class TaskData implements IMeta {
		public int todayVideoCount;
		public int todayMergeMonsterCount;
		public int luckyWheelDiamondTimes;
		public int speedTimes;
		public Array<TaskItemData> todoList = new Array<>();
		public int loginDay;
		public int videoCount;
		public int todayOnlineSecond = 0;
	}
	public static class TaskItemData implements IMeta {
		/**
		 * Task states: 0 not finished, 1 finished, 2 reward received.
		 */
		public static int STATE_FINISH = 1;
		public static int STATE_RECEIVED = 2;
		public static int STATE_UNFINISH = 0;
		
		public int id;
		public int nextId;
		public int targetCount;
		public int state;
	}

	public static class FairyMonsterData implements IMeta {
		public ObjectMap<String, FairyMonsterEntryData> fairies = new ObjectMap<>();
	}

	public static class FairyMonsterEntryData implements IMeta {
		public int level = 0;
		public int unlock = 0;
		public int active = 0;
	}

	public static class SkillBuffData implements IMeta {
		public Array<BuffEntryData> buffs = new Array<>();
	}

	public static class BuffEntryData implements IMeta {
		public String id;
		public float duration = 0f;
		public float cdTime = 0f;
	}

	public static class GuideData implements IMeta {
		/**
		 * -1 is the starting step; load moves it to 0 once more than the first monster is
		 * unlocked.
		 */
		public int step = -1;
		public int linkId = -1;
		public Array<Integer> finishIdList = new Array<>();
	}

	public static class EvaluateData implements IMeta {
		public int evaluate = 0;
		public int feedback = 0;
		public int action = 0;
		public int star = 0;
		public int open = 0;
		public int openReason = 0;
	}

	public static class SettingData implements IMeta {
		public boolean isEffectOpen = true;
	}

	public static class SpecialBoxData implements IMeta {
		public int count;
		public int leftTime;
	}

	public static class GetMonsterEggData implements IMeta {
		public int count;
		public int leftTime;
	}

	public static class FreeMonsterUpgradeData implements IMeta {
		public int leftTime;
	}

	public static class DailyRewardData implements IMeta {
		public int recieveTimes;
		public int lastRecieveTime;
	}

	public static class OnlineRewardData implements IMeta {
		public int recieveTimes;
		public int leftTime = -1;
		public int rewardCount = 0;
		public int videoRewardCount = 0;
	}

	public static class LuckyStarData implements IMeta {
		public int leftTime = 0;
	}

	public static class LuckyBoxData implements IMeta {
		public long id;
		public int type;
		public int parkSpaceIndex;
		public int monsterId;
	}

	public static class ParkSpaceModuleData implements IMeta {
		public int speedMutiple = 1;
		public int speedUpDeadline = 0;
		public Array<ParkSpaceData> spaces = new Array();
		public Array<LuckyBoxData> giftBoxes = new Array();
	}

	public static class ParkSpaceData implements IMeta {
		public int id;
		public int monsterId;
		public boolean isForVip;
		public boolean isRunning;

	}
	public static class VipData implements IMeta {
		public boolean isVip = false;
		public int rewarded = 0;
		public int rewardCount = 0;
		public int vipCount = 0;
	}
	public static class ItemModuleData implements IMeta {
		public ObjectMap<String, ItemData> items = new ObjectMap<>();
	}
	public static class ItemData implements IMeta {
		public int id = 0;
		public int num = 0;
		public int level = 0;
	}
	public static class MonsterModuleData implements IMeta {
		public int freeByVedioMonsterId;
		public boolean bDiscount;
		public int leftTimeToDiscount;
		public int discountByVedioMonsterId;
		public int freeRewardCount;
		public ObjectMap<String, MonsterData> monsters = new ObjectMap<>();
		public int leftTimeToFreeByVedio = 0;
	}
	public static class MonsterData implements IMeta {
		public int id = 0;
		public int level = 1;
		public int exp = 0;
		public int count = 0;
		public int buyCount = 0;
		public boolean bUnlock = false;
	}
	/**
	 * The reward and skip listeners receive this, and onReward takes an int type.
	 */
	public interface RewardCallback {
		public void onReward(int type);
	}
	public interface RewardListener extends RewardCallback {
	}
	/**
	 * Event keys for EventDispatcher, used by dispatchEvent, postEvent and the register methods.
	 */
	public enum EventType {
		SpeedBuffLevel, SpeedBuffTime, DiamondChanged, GoldChanged, LevelChanged, ShowLevelUp, ExpChanged, VideoReward
		, VideoSkip, OfflineRewardValid, OnlineReward, DailyReward, VipChanged, AddLuckyBox, ParkCountChange
		, RunwayCountChanged, MonsterRunningChanged, MonsterMerge, FairyUnlockChange, FairyStateChanged
		, FairySkillChange, ShareSuccess
	}
}
