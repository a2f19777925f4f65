/*
 * Keeps one monster entity per id, built from saved monster data and then from every id in the
 * "MonsterConfig" meta. From these entities it derives cached picks: highest unlocked, highest and
 * priciest gold-buyable, highest diamond-buyable and lowest diamond-only. Buy, upgrade, sell,
 * free-unlock and reward methods change counts or currency. Buying and free-unlocking then call
 * refreshMonsterStates, which refreshes buy states, reselects the free-video and discount monsters
 * and notifies listeners. The entity hooks (onMonster...) mark the player dirty, call every
 * listener and then queue a game event. Cooldowns are stored in moduleData. Several methods
 * dereference highestUnlocked, so they need initMonsters to have run and found an unlocked
 * monster.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.ui.Cost;

public class MonsterModule {
    /**
     * Callbacks fanned out by the matching on... methods of this module, called in registration
     * order.
     */
    public interface MonsterListener {
        void onUnlocked(MonsterEntity entity);
        void onLevelChanged(MonsterEntity entity, int oldLevel);
        void onExpChanged(MonsterEntity entity, int oldExp);
        void onCountChanged(MonsterEntity entity, int oldCount);
        void onAction(MonsterAction action);
        void onMinGoldPriceChanged(MonsterEntity entity);
    }

    /**
     * Smallest-id monster that is diamond-unlockable but not gold-unlockable, recomputed from null
     * on each refresh.
     */
    MonsterEntity lowestDiamondOnly;
    /**
     * Largest-id diamond-unlockable monster; updateFreeVideoMonster uses its id as the free-video
     * monster.
     */
    MonsterEntity highestDiamondBuyable;
    /**
     * Gold-unlockable monster with the greatest buy price, compared with Cost.isGreaterThan
     * against the current pick.
     */
    MonsterEntity priciestGoldBuyable;
    /**
     * These flags latch, so updateUnlocks starts each cooldown at most once, on the first call
     * that sees its condition true.
     */
    boolean freeVideoUnlocked = false;
    boolean discountUnlocked = false;

    /**
     * Only ever moves to a higher id during refresh, and stays null until some monster is
     * unlocked.
     */
    MonsterEntity highestUnlocked;
    /**
     * Largest-id gold-unlockable monster; updateDiscountMonster uses its id.
     */
    MonsterEntity highestGoldBuyable;

    Player.MonsterModuleData moduleData;
    Player player;
    GameStage gameApp;
    Array<MonsterListener> listeners;
    ObjectMap<Integer, MonsterEntity> monstersById;
    JsonMeta meta;

    /**
     * Only stores references; no entities exist until initMonsters runs.
     */
    public MonsterModule(Player player, Player.MonsterModuleData moduleData) {
        this.moduleData = moduleData;
        this.player = player;
        this.gameApp = player.gameApp;
        listeners = new Array<>();
        monstersById = new ObjectMap<>();
        meta = player.metaData;
    }

    /**
     * Compares the highest unlocked id against the fixed threshold 8, so it needs highestUnlocked
     * to be set.
     */
    public boolean isVideoUnlocked() {
        return highestUnlocked.getId() >= 8;
    }

    /**
     * Returns a constant false, so updateUnlocks and initMonsters both leave discountUnlocked
     * false.
     */
    public boolean isDiscountAvailable() {
        return false;
    }

    /**
     * Starts a cooldown only on a false-to-true transition. For example, the first call after
     * highest unlocked reaches id 8 sets the flag and starts the free-video cooldown, and later
     * calls do nothing.
     */
    public void updateUnlocks() {
        if (!freeVideoUnlocked && isVideoUnlocked()) {
            freeVideoUnlocked = true;
            startFreeVideoCooldown();
        }
        if (!discountUnlocked && isDiscountAvailable()) {
            discountUnlocked = true;
            startDiscountCooldown();
        }
    }

    public void onPlayerLevelChanged(int playerLevel) {
        updateUnlocks();
    }

    /**
     * Saved entries are created first, so their data wins for any id that the config loop also
     * lists. Config ids not yet present get a MonsterData holding only the id. The flags are set
     * directly at the end, so loading a save that already meets a condition does not restart its
     * cooldown.
     */
    public void initMonsters() {
        for(var e : moduleData.monsters) {
            getOrCreateMonster(e.value);
        }
        // This local shadows the meta field and reads the config id list from gameApp.jsonMeta.
        JsonMeta meta = (JsonMeta)player.gameApp.jsonMeta;
        var allIds =meta.idsOf("MonsterConfig");
        for (int id : allIds) {
            if (monstersById.get(id) == null) {
                JsonMeta.MonsterMeta monsterMeta = meta.getMonster(id);
                Player.MonsterData data = new Player.MonsterData();
                data.id = monsterMeta.id;
                MonsterEntity entity = getOrCreateMonster(data);
                // A new entity is written into moduleData only if it is already unlocked, so
                // locked monsters stay out of the saved map.
                if (entity.isUnlocked()) {
                    saveMonsterData(entity);
                }
            }
        }

        refreshMonsterStates();
        freeVideoUnlocked = isVideoUnlocked();
        discountUnlocked = isDiscountAvailable();
    }

    /**
     * If an id is already present, the existing entity is returned and the passed data is ignored.
     */
    public MonsterEntity getOrCreateMonster(Player.MonsterData data) {
        MonsterEntity entity = monstersById.get(data.id);
        if (entity == null) {
            entity = new MonsterEntity(player, data, this);
            monstersById.put(data.id, entity);
        }
        return entity;
    }

    public MonsterEntity getMonster(int id) {
        return monstersById.get(id);
    }

    /**
     * An unknown id counts as locked.
     */
    public boolean isMonsterUnlocked(int monsterId) {
        MonsterEntity entity = monstersById.get(monsterId);
        if (entity == null) return false;
        return entity.isUnlocked();
    }

    public int getDiscountMonsterId(){
        return moduleData.discountByVedioMonsterId;
    }

    public boolean isDiscountMonster(int targetId) {
        // Both the flag and the id must match; setDiscountMonster(id, false) clears only the flag
        // and keeps the id.
        return moduleData.bDiscount && targetId == moduleData.discountByVedioMonsterId;
    }

    // Buy monster
    public ResultCode canBuyByGold(MonsterEntity target) {
        // The checks run in a fixed order: unlocked, gold-unlockable, affordable. The first
        // failing check decides the returned code.
        if (!target.isUnlocked()) {
            return ResultCode.MonsterNotUnlock;
        }
        if (!target.isGoldUnlockable()) {
            return ResultCode.MonsterCannotBuyByGold;
        }

        if (!player.hasEnoughGold(target.getBuyPrice())) {
            return ResultCode.GoldNotEnough;
        }
        
        return ResultCode.Ok;
    }

    /**
     * Any non-Ok result from canBuyByGold is returned unchanged, with nothing spent.
     */
    public ResultCode buyByGold(MonsterEntity target) {
        var result = canBuyByGold(target);
        if (!result.isOk()) {
            return result;
        }

        // Gold is spent before the entity is credited, and refreshMonsterStates then recomputes
        // the picks that the purchase may change.
        Cost price = target.getBuyPrice();
        player.spendGold(price);
        target.buy(1);
        refreshMonsterStates();
        return ResultCode.Ok;
    }

    /**
     * Skips every check and simply adds one to the count, then refreshes the cached picks.
     */
    public ResultCode unlockForFree(MonsterEntity target) {
        target.addCount(1);
        refreshMonsterStates();
        return ResultCode.Ok;
    }

    /**
     * Mirrors canBuyByGold with the diamond flags and the integer diamond price.
     */
    public ResultCode canBuyByDiamond(MonsterEntity target) {
        if (!target.isUnlocked()) {
            return ResultCode.MonsterNotUnlock;
        }
        if (!target.isDiamondUnlockable()) {
            return ResultCode.MonsterCannotBuyByDiamond;
        }

        if (!player.hasDiamond(target.getDiamondPrice())) {
            return ResultCode.DiamondNotEnough;
        }

        return ResultCode.Ok;
    }

    public ResultCode buyByDiamond(MonsterEntity target) {
        var result = canBuyByDiamond(target);
        if (!result.isOk()) {
            return result;
        }

        // The same spend, then buy, then refresh order as buyByGold, using diamonds.
        int price = target.getDiamondPrice();
        player.spendDiamond(price);
        target.buy(1);
        refreshMonsterStates();
        return ResultCode.Ok;
    }

    // Upgrade monster
    public ResultCode upgradeMonster(int monsterId) {
        // A merge produces the next id. For example, upgrading monster 4 adds one to monster 5 and
        // grants monster 5's player exp. The method always returns Ok.
        MonsterEntity target = getMonster(monsterId + 1);
        target.addCount(1);
        player.addExp(target.getPlayerExp());
        return ResultCode.Ok;
    }

    /**
     * Unlock is checked before count, so a locked monster reports MonsterNotUnlock even when its
     * count is zero.
     */
    public ResultCode checkMonsterCount(int monsterId) {
        MonsterEntity entity = getMonster(monsterId);
        if (!entity.isUnlocked()) {
            return ResultCode.MonsterNotUnlock;
        }

        if (entity.getCount() <= 0) {
            return ResultCode.MonsterCountNotEnough;
        }

        return ResultCode.Ok;
    }

    // Sell monster
    public Cost sellMonster(int monsterId) {
        // Returns a zero Cost and credits nothing when none are owned. Otherwise it credits the
        // discounted base price. The count is not reduced here.
        Cost price = new Cost(0);
        MonsterEntity entity = getMonster(monsterId);
        
        if (entity.getCount() > 0) {
            price = entity.getDiscountedBasePrice();
            player.addGoldChecked(price);
        }
        return price;
    }

    // Query methods
    public MonsterEntity getHighestUnlocked() {
        return highestUnlocked;
    }

    public MonsterEntity getPriciestGoldBuyable() {
        return priciestGoldBuyable;
    }

    public int getFreeVideoCooldown() {
        return moduleData.leftTimeToFreeByVedio;
    }

    /**
     * freeRewardCount grows in collectMonsterReward and is zeroed by resetFreeReward.
     */
    public boolean hasFreeRewardLeft() {
        return moduleData.freeRewardCount < gameApp.valueConfig.freeGetMonster.getDailyLimit();
    }

    public int getDiscountCooldown() {
        return moduleData.leftTimeToDiscount;
    }

    // Cooldown management
    public void startFreeVideoCooldown() {
        // Resets the countdown to the configured cooling time. The buy state of the current
        // free-video monster is refreshed only when that id is positive.
        moduleData.leftTimeToFreeByVedio = gameApp.valueConfig.freeGetMonster.getCoolingTime();
        player.setDirty(true);
        if (moduleData.freeByVedioMonsterId > 0) {
            getMonster(moduleData.freeByVedioMonsterId).refreshBuyState();
        }
        player.gameEventDispatcher.queueEvent(GameEvent.free_get_monster_by_vedio_changed, new Object[0]);
    }

    /**
     * Unlike the free-video cooldown, this only sets the time and marks the player dirty; it
     * queues no event.
     */
    public void startDiscountCooldown() {
        moduleData.leftTimeToDiscount = gameApp.valueConfig.monsterDiscount.getCoolingTime();
        player.markDirty();
    }

    public int getFreeVideoMonsterId() {
        return moduleData.freeByVedioMonsterId;
    }

    /**
     * Enabling sets both the id and the flag. Disabling clears the flag only when the id matches
     * the current discount monster. In both cases the passed id's buy state is refreshed.
     */
    public void setDiscountMonster(int id, boolean bDiscount) {
        if (!bDiscount) {
            if (moduleData.bDiscount && id == moduleData.discountByVedioMonsterId) {
                moduleData.bDiscount = bDiscount;
            }
        } else {
            moduleData.discountByVedioMonsterId = id;
            moduleData.bDiscount = bDiscount;
        }
        getMonster(id).refreshBuyState();
    }

    public void updateFreeVideoMonster() {
        // Nothing changes until highest unlocked reaches id 8.
        if (highestUnlocked.getId() < 8) {
            return;
        }

        // The free-video monster follows the highest diamond-buyable id. The event is queued only
        // when that id changes.
        int newId = highestDiamondBuyable.getId(); 

        if (moduleData.freeByVedioMonsterId != newId) {
            moduleData.freeByVedioMonsterId = newId;
            player.gameEventDispatcher.queueEvent(GameEvent.free_get_monster_by_vedio_changed, new Object[0]);
        }
    }

    public void updateDiscountMonster() {
        // Below id 9 the stored discount id is left as it is.
        int highestId = highestUnlocked.getId();

        if (highestId < 9) {
            return;
        }

        int newId = 0;
        // When discounts are enabled and the highest id meets the global minimum, the discount
        // targets the highest gold-buyable id; otherwise the id is 0. bDiscount is not touched
        // here.
        if (player.gameApp.valueConfig.monsterDiscount.isEnabled() && highestId >= meta.global.freeMinDiscountMonster) {
            newId = highestGoldBuyable.getId();
        } else {
            newId = 0;
        }

        if (newId != moduleData.discountByVedioMonsterId) {
            moduleData.discountByVedioMonsterId = newId;
            player.gameEventDispatcher.queueEvent(GameEvent.discount_monster_by_vedio_changed, new Object[0]);
        }
    }

    // Unlock and data management
    public void saveMonsterData(MonsterEntity entity) {
        // The map key is the decimal id string, for example "12". An existing entry is kept, but
        // the player is marked dirty either way.
        String id = Integer.toString(entity.getId());
        Player.MonsterData savedData = moduleData.monsters.get(id);
        if (savedData == null) {
            Player.MonsterData newData = entity.getData();
            moduleData.monsters.put(id, newData);
        }
        player.markDirty();
    }

    public void refreshMonsterStates() {
        // The previous highest id (0 when none) is recorded so a change can be detected after the
        // scan. For example, going from 5 to 6 sets needUpdate.
        int highestId;
        if (highestUnlocked == null) {
            highestId = 0;
        } else {
            highestId = highestUnlocked.getId();
        }
        boolean needUpdate = false;

        // Find highest unlocked
        
        for (var m : monstersById) {
            MonsterEntity entity = m.value;
            // A lower unlocked id never replaces the current pick, so highestUnlocked cannot drop.
            if (entity.isUnlocked() && (highestUnlocked == null || highestUnlocked.getId() < entity.getId())) {
                highestUnlocked = entity;
            }
        }

        // Find gold and diamond buyable monsters
        highestDiamondBuyable = null;
        // Only the diamond picks restart from null. The gold picks keep their previous values and
        // move only to a higher id or a higher price.
        lowestDiamondOnly = null;
        for (var m : monstersById) {
            MonsterEntity entity = m.value;
            if (entity.isGoldUnlockable()) {
                if (highestGoldBuyable == null || highestGoldBuyable.getId() < entity.getId()) {
                    highestGoldBuyable = entity;
                }
                // Ties keep the earlier pick, because only a strictly greater price replaces it.
                if (priciestGoldBuyable == null || entity.getBuyPrice().isGreaterThan(priciestGoldBuyable.getBuyPrice())) {
                    priciestGoldBuyable = entity;
                }
            }
            if (entity.isDiamondUnlockable()) {
                if (highestDiamondBuyable == null || highestDiamondBuyable.getId() < entity.getId()) {
                    highestDiamondBuyable = entity;
                }
            }
            if (entity.isDiamondUnlockable() && !entity.isGoldUnlockable()) {
                if (lowestDiamondOnly == null || lowestDiamondOnly.getId() > entity.getId()) {
                    lowestDiamondOnly = entity;
                }
            }
        }

        // This needs at least one unlocked monster, because highestUnlocked is dereferenced.
        needUpdate = highestId != highestUnlocked.getId();

        // Update buy states if any gold buyable exists or highest unlocked changed
        if (highestGoldBuyable != null || highestId != highestUnlocked.getId()) {
            // Runs whenever a gold-buyable pick exists or the highest id changed, and refreshes
            // buy state for unlocked entities only.
            for (var m : monstersById) {
                MonsterEntity entity = m.value;
                if (entity.isUnlocked()) {
                    entity.refreshBuyState();
                }
            }
            needUpdate = true;
        }

        // Reselects the free-video and discount monsters whenever buy states were refreshed or the
        // highest id moved.
        if (needUpdate) {
            updateFreeVideoMonster();
            updateDiscountMonster(); 
        }

        // Fires on every refresh that has a priciest pick, not only when that pick changes.
        if (priciestGoldBuyable != null) {
            onMinGoldPriceChanged(priciestGoldBuyable);
        }
    }

    // Timer management
    public void setFreeVideoCooldown(int seconds) {
        // Equal values return early. A new value at or below zero is clamped to 0, and the
        // free-video monster (when its id is positive) is refreshed and an event queued.
        if (moduleData.leftTimeToFreeByVedio == seconds) {
            return;
        }

        moduleData.leftTimeToFreeByVedio = seconds;
        player.setDirty(false);
        if (moduleData.leftTimeToFreeByVedio <= 0) {
            moduleData.leftTimeToFreeByVedio = 0;
            player.setDirty(true);
            if (moduleData.freeByVedioMonsterId > 0) {
                getMonster(moduleData.freeByVedioMonsterId).refreshBuyState();
                player.gameEventDispatcher.queueEvent(GameEvent.free_get_monster_by_vedio_changed, new Object[0]);
            }
        }
    }

    public void tickFreeVideoCooldown() {
        // Each call subtracts one while the value is positive, so repeated ticks stop at 0 and do
        // not go below it.
        if (moduleData.leftTimeToFreeByVedio > 0) {
            setFreeVideoCooldown(moduleData.leftTimeToFreeByVedio - 1);
        }
    }

    public void unlockMonster(MonsterEntity target) {
        // The highest id is captured before refreshing, so refreshAfterMerge runs only when this
        // unlock raised it. For example, unlocking 7 with a highest of 6 passes 7.
        int highestId;
        if (highestUnlocked == null) {
            highestId = 0;
        } else {
            highestId = highestUnlocked.getId();
        }
        refreshMonsterStates();
        if (highestId < highestUnlocked.getId()) {
            player.refreshAfterMerge(highestUnlocked.getId());
        }
        
        // Saved after the refresh, so a newly unlocked entity is added to moduleData.monsters.
        saveMonsterData(target);
        player.markDirty();
        
        for (MonsterListener listener : listeners) {
            listener.onUnlocked(target);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_unlock, target);
    }

    public void onMonsterLevelChanged(MonsterEntity target, int oldLevel) {
        player.markDirty();
        
        for (MonsterListener listener : listeners) {
            listener.onLevelChanged(target, oldLevel);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_level_changed, target);
    }

    public void onMonsterExpChanged(MonsterEntity target, int oldExp) {
        player.markDirty();
        
        for (MonsterListener listener : listeners) {
            listener.onExpChanged(target, oldExp);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_exp_changed, target);
    }

    public void onMonsterCountChanged(MonsterEntity target, int oldCount) {
        // Refreshes first, so listeners and the queued event see the updated picks.
        refreshMonsterStates();
        player.markDirty();
        
        for (MonsterListener listener : listeners) {
            listener.onCountChanged(target, oldCount);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_count_changed, target);
    }

    /**
     * Unlike the other hooks, this queues no game event.
     */
    public void onMonsterAction(MonsterAction action) {
        for (MonsterListener listener : listeners) {
            listener.onAction(action);
        }
        player.markDirty();
    }

    public void onMinGoldPriceChanged(MonsterEntity entity) {
        for (var listener : listeners) {
            listener.onMinGoldPriceChanged(entity);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_mingold_price_changed, entity);
    }

    /**
     * Drops the entities and listeners only; the cached picks and moduleData keep their values.
     */
    public void clear() {
        monstersById.clear();
        listeners.clear();
    }

    public void resetFreeReward() {
        moduleData.freeRewardCount = 0;
        player.setDirty(true);
    }

    /**
     * The cooldown and freeRewardCount advance before placement, so
     * they apply even when Invalid is returned.
     */
    public ResultCode collectMonsterReward(int monsterId) {
        // The monster is looked up by id before anything else, and the cooldown is started through
        // player.monsterManager.
        MonsterEntity entity = getMonster(monsterId);
        player.monsterManager.startFreeVideoCooldown();
        moduleData.freeRewardCount += 1;
        // The park may place the monster itself or a lucky box. The monster count rises only when
        // the monster itself was placed.
        var result = player.parkManager.addMonsterOrLuckyBox(entity.getId());
        if(result.result.isOk()) {
            if (!result.boxed) {
                entity.addCount(1);
            }
            player.setDirty(true);
            return ResultCode.Ok;
        }
        // Failed placement returns Invalid, without undoing the cooldown or the reward count.
        return ResultCode.Invalid;
    }
}
