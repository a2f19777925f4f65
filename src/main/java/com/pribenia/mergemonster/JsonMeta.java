/*
 * Loads the game's JSON configuration tables from res/jsonmeta into typed lookup structures and
 * serves them by id or key. The constructor prepares one shared Json reader that knows how to read
 * Cost, and it creates the maps that record each file's key order. load() fills every table
 * through four loaders: an int-keyed map, a string-keyed map, a single object and an array. The
 * getters only read those tables, so load() must run before any getter is used. The nested classes
 * are plain row types whose public fields are filled by libGDX Json from JSON members of the same
 * name.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.ui.Cost;
import com.ui.LayoutUtils;
import com.ui.Loadable;

import java.lang.reflect.Field;

public class JsonMeta implements Loadable {
	/**
	 * 精灵和玩法相关的表*/
	public static class MonsterMeta implements IMeta {
		public int id;
		public String name_img,name,icon,image,streak_color,motion_streak,name_fr,name_de,name_ja,name_es,name_pt,name_ko;
		public float shop_scale,run_scale,streak_size,streak_time;
		public int streak_seg;
		public String resName,runResName;
		public int idleAction;
		public int flip;
		public int interacteAction;
		public int dragAction;

		public int open_gold_lv;
		public int open_diamond_lv;
		public int init_unlock;
		public float idle_scale;
		public int discount;
		public float max_speed;
		public float lap_time;

		public int player_exp;
		/**
		 * base_price is a plain double, while lap_revenue and max_revenue are Cost values built
		 * from JSON strings by the serializer registered in the constructor.
		 */
		public double base_price;
		/**初始价格乘数*/
		public float price_factor;
		/**单次收益*/
		public Cost lap_revenue;
		/**最大收益*/
		public Cost max_revenue;
		/**钻石购买因子*/
		public float diamond_factor;

		public int personalAction1;
		public int personalAction2;
		public int personalAction3;
		public int personalAction4;
	}
	
	public static class ShopMeta implements IMeta {
		public int id;
		/**花费类型*/
		public int cost_type;
		public String icon;
		public String name;
		public int itemId;
		public int num;
		public String tag;
	}

	public static class MonsterLevelMeta implements IMeta {
		public int id;
		public int monsterId;
		/**级别*/
		public int level;
		/**经验*/
		public int exp;
		/**升级材料精灵ID*/
		public int materialId;
		/**升级所需数量*/
		public int materialNum;
	}
	
	public static class ItemMeta implements IMeta {
		public int id;
		public int type;
		public int itemId;
		public String name_img,name,icon,small_icon,desc;
	}

	public static class ActionMeta implements IMeta {
		public int id;
		public String actionName;
		public float playRate;

		public int unlockType;
		public int unlockValue;
	}
	
	/**
	 * 道具级别
	 * */
	public static class ItemLevelMeta implements IMeta {
		public int id;
		public int itemId,level,price;
		/**折扣*/
		public float discount,add_speed;
	}
	
	public static class LuckyWheelMeta implements IMeta {
		public int id;
		public int itemId,count;
		/**物品类型*/
		public int item_type;
		public String icon;
		public float scale;
		public int weight;
	}
	
	public static class PlayerLevelMeta implements IMeta {
		public int id;
		/**达到些等级时将要花费的经验*/
		public int exp;
		public int monster_limit;
		public String gold;
		public int diamond;
		/**落地停车位个数*/
		public int park_space_limit;
		/**该级别需要解锁的功能ID*/
		public int open_func;
	}
	
	public static class LuckySoltMeta implements IMeta {
		public int id;
		public String icon;
		public int itemId,num;
		public int weight;
	}
	
	public static class FuncOpenMeta implements IMeta {
		public int id;
		public String name,icon;
		public int level;
	}
	
	public static class GiftBoxMeta implements IMeta {
		public int id;
		public int monsterId1,monsterId2,monsterId3,monsterId4;
		public float weight1,weight2,weight3,weight4;
	}

	public static class CommonMeta implements IMeta {
		public String id;
		public float value1,value2,value3;
	}

	public static class GlobalMeta implements IMeta {
		public int freeGiftBoxInterval,freeGiftBoxFirstInterval;
		public int freeGiftBoxOpenLevel;
		public int freeVedioMonsterOffset1,freeVedioMonsterOffset2,freeVedioMonsterOffset3;
		public int freeVedioMonsterLevel1,freeVedioMonsterLevel2,freeVedioMonsterLevel3;
		public int freeMinMonsterByVedio;
		public int freeMinDiscountMonster;
	}
	
	public static class SpeedBuffEntryMeta implements IMeta {
		public int mult;
		public int time;
	}

	public static class GuideStepMeta implements IMeta {
		public int next;
		public String model,text,type,text_de,text_es,text_pt,text_ja,text_fr,text_ko,animation;
		public float[] maskSize;
		public GuideTagType tag;
		/**
		 * 蒙板偏移
		 * */
		public float[] maskOffset;

		public float[] headOffset;
		public String orderType;
		public String order1,order2;

		public int saveTag;
	}

	public static class PaymentMeta implements IMeta {
		public String productID;
		public String price;
		public int diamond;
		public String payID;
	}

	/**
	 * One level of one fairy skill. The value array packs the skill parameters, and which slot
	 * means what depends on which getter the caller uses; ratios are stored multiplied by 10000.
	 */
	public static class FairySkillLevelMeta implements IMeta {
		public int[] value;
		public float cd;
		public float duration;

		public float getSpeedScale() {
			// A stored 2500 gives a speed scale of 0.25.
			return value[0] / 10000f;
		}

		public float getHitSpeedDuration() {
			// This slot is returned as stored, without the 10000 scaling that the ratio getters
			// apply.
			return value[1];
		}

		public float getHitSpeedScale() {
			return value[2] / 10000f;
		}

		public int getPortalLevel() {
			// This reads the same slot as getSpeedScale and getGoldRewardRatio, but unscaled, so
			// only one of these getters fits a given skill.
			return value[0];
		}

		public float getGoldRewardRatio() {
			return value[0] / 10000f;
		}
	}

	public static class FairyMonsterMeta implements IMeta {
		public String resName;
		public String name;
		public int unlockType;
		public int unlockLimit;
		public int unlockItemId;
		public String unlockCost;
		public int[] levelUpCost;

		public int getMaxLevel() {
			// There is one cost per level step, so three entries in levelUpCost give a maximum
			// level of 4.
			return levelUpCost.length + 1;
		}

		public int getLevelCost(int lv) {
			// Level lv maps to levelUpCost[lv-1]. Levels 1 and below all use the first entry, and
			// -1 is returned once lv-1 reaches the array length. With three costs, lv 2 gives
			// levelUpCost[1] and lv 4 gives -1.
			lv = lv - 1;
			if (lv >= levelUpCost.length) return -1;
			return lv <= 0 ? levelUpCost[0] : levelUpCost[lv];
		}
	}

	public static class RankPlayerMeta implements IMeta {
		public int id;
		public String name;
		public float ratio;
		public int[] icons;
		public String day1,day2,day3,day4,day5,day6,day7;
	}

	public static class TaskTitleMeta implements IMeta {
		public int titleType;
		public String title;
	}

	public static class TaskMeta implements IMeta {
		public static final int TARGET_TYPE = 2;

		public static final int TASK_TYPE_DAILY_TASK = 1;
		public static final int TASK_TYPE_ACH = 2;

		public static final int TARGET_TYPE_DAILYLOGIN = 1;
		public static final int TARGET_TYPE_MERGEMONSTERS = 3;
		public static final int TARGET_TYPE_WATCH_VIDEOS_TODAY = 4;
		public static final int TARGET_TYPE_LOGINDAY = 5;
		public static final int TARGET_TYPE_PLAYERLEVEL = 6;
		public static final int TARGET_TYPE_UNLOCK = 7;
		public static final int TARGET_TYPE_ACCLERATE = 8;
		public static final int TARGET_TYPE_TURNTABLE = 9;
		public static final int TARGET_TYPE_ACTIVATESPRITES = 10;
		public static final int TARGET_TYPE_WATCH_VIDEOS_ALL = 11;

		public static final int TARGET_TYPE_ONLINE = 2;

		public static final int REWARD_TYPE_GOLD = 1;
		public static final int REWARD_TYPE_DIAMOND = 2;

		public int id;
		/**任务分类， 1:每日任务,2成就任务*/
		public int taskType;
		public int titleType;
		/**任务完成目标类型*/
		public int targetType;
		/**任务完成目标次数*/
		public int target;
		/**任务完成之后奖励数量*/
		public String rewardCount;
		/**任务完成之后的奖励类型*/
		public int rewardType;

		public int nextId;

		public static boolean isDailyTask(int taskType) {
			// Any taskType other than TASK_TYPE_DAILY_TASK returns false, including TASK_TYPE_ACH.
			return TASK_TYPE_DAILY_TASK == taskType;
		}

		public static boolean isDiamondRewardType(int rewardType) {
			return REWARD_TYPE_DIAMOND == rewardType;
		}
	}

	/**
	 * Every loader uses this one reader, so every table gets the Cost serializer.
	 */
	Json json;
	/**
	 * The int-keyed tables are filled by loadIntMap in load() and read through the matching
	 * getters; an id that is absent from the file yields null.
	 */
	IntMap<MonsterMeta> monsters;
	IntMap<MonsterLevelMeta> monsterLevels; 
	IntMap<ItemMeta> items;
	IntMap<ShopMeta> shops;
	IntMap<ActionMeta> actions;
	IntMap<ItemLevelMeta> itemLevels;
	IntMap<LuckyWheelMeta> luckyWheels;
	IntMap<PlayerLevelMeta> playerLevels;
	IntMap<LuckySoltMeta> luckySlots;
	IntMap<FuncOpenMeta> funcOpens;
	IntMap<GiftBoxMeta> giftBoxes;
	public IntMap<GuideStepMeta> guideSteps;
	public ObjectMap<String, PaymentMeta> payments;
	/**
	 * Each key maps to a whole array of per-level entries, parsed from a JSON array under that
	 * key.
	 */
	public ObjectMap<String, FairySkillLevelMeta[]> fairySkillLevels;
	public ObjectMap<String, FairyMonsterMeta> fairyMonsters;
	/**
	 * The array tables keep the element order of their files.
	 */
	public Array<RankPlayerMeta> rankPlayers;
	public Array<TaskTitleMeta> taskTitles;
	public Array<TaskMeta> tasks;

	JsonMeta() {
		json = new Json();
		// In the JSON files a Cost appears as a string. Reading builds new Cost(string), and
		// writing emits cost.toString().
		json.setSerializer(Cost.class, new Json.Serializer() {

			@Override
			public Object read(Json json, JsonValue val, Class cls) {
				return readCost(json, val, cls);
			}

			@Override
			public void write(Json json, Object obj, Class cls) {
				writeCost(json, (Cost)obj, cls);
			}
			
			public void writeCost(Json json, Cost cost, Class cls) {
				json.writeValue(cost.toString());
			}

			public Cost readCost(Json json, JsonValue val, Class cls) {
				return new Cost(val.asString());
			}
		});
		// Both maps are created here because the loaders add each file's key order to them.
		idListsByFile = new ObjectMap<>();
		keyListsByFile = new ObjectMap<>();
	}
	
	
	/**
	 * Expects a top-level JSON object whose member names are integers. Each member is parsed as
	 * cls and stored under that int, and the keys are also saved in file order under the file name
	 * for idsOf. A non-numeric key throws NumberFormatException, which, like any other read or
	 * parse failure, is rethrown as a RuntimeException whose message ends with the file name.
	 */
	public <T> IntMap<T> loadIntMap(Class cls, String name) {
		try {
			JsonValue jv = new JsonReader().parse(Gdx.files.internal("res/jsonmeta/"+name+".json"));
			IntMap map = new IntMap<>(jv.size);
			Array<Integer> ids = new Array<>(30);
			
			// The members of the root object are walked as a linked list through child and next,
			// which keeps the order of the file.
			for(JsonValue it=jv.child;it != null;it= it.next) {
				Integer id = Integer.parseInt(it.name);
				ids.add(id);
				map.put(id, json.readValue(cls, null, it));
			}
			idListsByFile.put(name, ids);
			return map;
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage()+", in file:"+name);
		}
	}
	
	/**
	 * Works like loadIntMap, but the member names stay string keys, and their order goes to
	 * keyListsByFile instead of idListsByFile.
	 */
	public <T> ObjectMap<String, T> loadStringMap(Class cls, String name) {
		try {
			JsonValue jv = new JsonReader().parse(Gdx.files.internal("res/jsonmeta/"+name+".json"));
			ObjectMap map = new ObjectMap<>(jv.size);
			Array<String> keys = new Array<>(30);

			for(JsonValue it=jv.child;it != null;it= it.next) {
				keys.add(it.name);
				map.put(it.name, json.readValue(cls, null, it));
			}
			keyListsByFile.put(name, keys);
			return map;
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage()+", in file:"+name);
		}
	}

	public <T> T loadObject(Class<T> type, String name) {
		try {
			// The whole file is a single JSON object whose members map directly onto the fields of
			// type.
			return json.fromJson(type, Gdx.files.internal("res/jsonmeta/"+name+".json"));
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage()+", in file:"+name);
		}
	}

	public <T> Array<T> loadArray(Class cls, String name) {
		// Before parsing, the row class and each of its public fields are written to the debug
		// log.
		LayoutUtils.logDebug("脚本：", "类：" + cls.toString() + "," + name);
		for (Field fd : cls.getFields()) {
			LayoutUtils.logDebug("脚本：", "属性：" + fd.toString());
		}
		try {
			JsonValue jv = new JsonReader().parse(Gdx.files.internal("res/jsonmeta/"+name+".json"));
			// Expects a top-level JSON array and reads each element as cls.
			return json.readValue(Array.class, cls, jv);
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage()+", in file:"+name);
		}
	}
	/**
	 * Per-file key order, filled only as a side effect of loadIntMap and loadStringMap.
	 */
	ObjectMap<String, Array<Integer>> idListsByFile;
	ObjectMap<String, Array<String>> keyListsByFile;
	public Array<SpeedBuffEntryMeta> speedBuffs;
	public GlobalMeta global;
	ObjectMap<String, CommonMeta> commons;
	@Override
	public void load() {
		speedBuffs = loadArray(SpeedBuffEntryMeta.class, "SpeedBuffMeta");
		monsters =loadIntMap(MonsterMeta.class, "MonsterConfig");
		monsterLevels =loadIntMap(MonsterLevelMeta.class, "MonsterLevelConfig");
		items =loadIntMap(ItemMeta.class, "ItemConfig");
		shops =loadIntMap(ShopMeta.class, "ShopConfig");
		actions =loadIntMap(ActionMeta.class, "ActionConfig");
		itemLevels =loadIntMap(ItemLevelMeta.class, "ItemLevelConfig");
		luckyWheels =loadIntMap(LuckyWheelMeta.class, "LuckyWheelConfig");
		playerLevels =loadIntMap(PlayerLevelMeta.class, "PlayerLevelConfig");
		luckySlots =loadIntMap(LuckySoltMeta.class, "LuckySoltConfig");
		funcOpens =loadIntMap(FuncOpenMeta.class, "FuncOpenConfig");
		giftBoxes =loadIntMap(GiftBoxMeta.class, "GiftBoxConfig");
		commons = loadStringMap(CommonMeta.class, "CommonConfig");
		global = loadObject(GlobalMeta.class, "GolbalConfig");
		guideSteps = loadIntMap(GuideStepMeta.class, "GuideStepMeta");
		payments = loadStringMap(PaymentMeta.class, "PaymentMeta");
		// Passing an array class makes each map value an array of levels rather than a single
		// entry.
		fairySkillLevels = loadStringMap(FairySkillLevelMeta[].class, "FairySkillLevelMeta");
		fairyMonsters = loadStringMap(FairyMonsterMeta.class, "FairyMonsterMeta");
		rankPlayers = loadArray(RankPlayerMeta.class, "RankMeta");
		taskTitles = loadArray(TaskTitleMeta.class, "TaskTitleMeta");
		tasks = loadArray(TaskMeta.class, "TaskMeta");
	}


	@Override
	public void dispose() {
		monsters.clear();
		monsters = null;
		monsterLevels.clear();
		monsterLevels = null;
		items.clear();
		items = null;
		shops.clear();
		shops = null;
		actions.clear();
		actions = null;
		idListsByFile.clear();
	}
	
	/**
	 * Returns the int keys of a file in JSON order, looked up by the name given to loadIntMap,
	 * e.g. "MonsterConfig". A file not loaded through loadIntMap yields null.
	 */
	public Array<Integer> idsOf(String file) {
		return idListsByFile.get(file);
	}

	public MonsterMeta getMonster(int id) {
		return monsters.get(id);
	}
	
	public ShopMeta getShop(int id) {
		return shops.get(id);
	}

	public MonsterLevelMeta getMonsterLevel(int id) {
		return monsterLevels.get(id);
	}
	
	public ItemMeta getItem(int id) {
		return items.get(id);
	}

	public ActionMeta getAction(int id) {
		return actions.get(id);
	}
	
	public LuckyWheelMeta getLuckyWheel(int id) {
		return luckyWheels.get(id);
	}
	
	public ItemLevelMeta getItemLevel(int id) {
		return itemLevels.get(id);
	}
	
	public PlayerLevelMeta getPlayerLevel(int id) {
		return playerLevels.get(id);
	}

	public LuckySoltMeta getLuckySlot(int id) {
		return luckySlots.get(id);
	}
	
	public FuncOpenMeta getFuncOpen(int id) {
		return funcOpens.get(id);
	}
	
	public GiftBoxMeta getGiftBox(int id) {
		return giftBoxes.get(id);
	}
	
	public SpeedBuffEntryMeta getSpeedBuff(int index) {
		// An index past the end is clamped to the last entry: with 3 buffs, index 5 returns the
		// same entry as index 2.
		if (index >= speedBuffs.size) {
			return speedBuffs.peek();
		}
		return speedBuffs.get(index);
	}
	
	public CommonMeta getCommon(String id) {
		return commons.get(id);
	}
}
