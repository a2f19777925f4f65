/*
 * Wraps one monster's persisted MonsterData with its meta rows and reports changes to a
 * MonsterModule listener. Count, experience and level are linked: addCount adds equal experience,
 * experience maps to a level through the level meta table, and a first positive count unlocks the
 * monster. Each change re-checks the monster's actions. Prices combine the base price, growth from
 * the purchase count, VIP, item and discount rates. computeBuyState condenses unlock rules and the
 * shared monsterManager state into a numeric shop state, and a game event is queued when it
 * changes.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.ui.Cost;
import com.ui.FuiException;

public class MonsterEntity {
    Player player;
    Player.MonsterData data;
    /**
     * Receives level, experience, count, unlock and action callbacks, and supplies the highest
     * unlocked monster for unlock checks.
     */
    MonsterModule listener;

    GameStage gameApp;
    JsonMeta meta;

    JsonMeta.MonsterMeta monsterMeta;
    /**
     * Cached rows for the current and next level; setLevel refreshes both, so the level must
     * change through it.
     */
    JsonMeta.MonsterLevelMeta levelMeta;
    JsonMeta.MonsterLevelMeta nextLevelMeta;

    MonsterAction []actions;
    MonsterAction idleAction;
    MonsterAction dragAction;
    MonsterAction interactAction;

    /**
     * Starts at -1, which no computed state equals, so the first refresh always queues a change
     * event.
     */
    int buyState;

    /**
     * Throws FuiException when the id has no meta. An init_unlock of 1 unlocks the monster
     * silently, without the listener's unlockMonster call.
     */
    public MonsterEntity(Player player, Player.MonsterData data, MonsterModule listener){
        this.player = player;
        this.data = data;
        this.listener = listener;
        this.gameApp = player.gameApp;
        this.meta = (JsonMeta)player.gameApp.jsonMeta;

        monsterMeta = meta.getMonster(this.data.id);
        if(monsterMeta == null){
            throw new FuiException("can not find the monster : " + this.data.id);
        }
        if(monsterMeta.init_unlock == 1) {
            if (!this.data.bUnlock) this.data.bUnlock = true;
        }
        // With id 3 and level 2 the key is 3002; the next-level row may be null at the top level.
        int levelId = makeKey(this.data.id, this.data.level);
        this.levelMeta = meta.getMonsterLevel(levelId);
        this.nextLevelMeta = meta.getMonsterLevel(makeKey(this.data.id, this.data.level + 1));

        this.actions = new MonsterAction[4];
        this.idleAction = new MonsterAction(player, monsterMeta.idleAction);
        this.idleAction.bindProgress(this);

        this.dragAction = new MonsterAction(player, monsterMeta.dragAction);
        this.dragAction.bindProgress(this);

        this.interactAction = new MonsterAction(player, monsterMeta.interacteAction);
        this.interactAction.bindProgress(this);

        this.actions[0] = new MonsterAction(player, monsterMeta.personalAction1);
        this.actions[1] = new MonsterAction(player, monsterMeta.personalAction2);
        this.actions[2] = new MonsterAction(player, monsterMeta.personalAction3);
        this.actions[3] = new MonsterAction(player, monsterMeta.personalAction4);

        for(int i = 0; i < actions.length; i++){
            actions[i].bindProgress(this);
        }
        this.buyState = -1;
        this.refreshBuyState();
    }

    public Player.MonsterData getData(){
        return this.data;
    }

    public int getId(){
        return this.data.id;
    }

    public int getLevel(){
        return this.data.level;
    }

    /**
     * Notifies the listener once for each action whose refreshUnlocked returns true, across the
     * idle, drag, interact and four personal actions.
     */
    public void updateActions(){
        if(this.idleAction.refreshUnlocked()){
            this.listener.onMonsterAction(this.idleAction);
        }
        if(this.dragAction.refreshUnlocked()){
            this.listener.onMonsterAction(this.dragAction);
        }
        if(this.interactAction.refreshUnlocked()){
            this.listener.onMonsterAction(this.interactAction);
        }
        for(int i = 0; i < this.actions.length; i++){
            if(this.actions[i].refreshUnlocked()){
                this.listener.onMonsterAction(this.actions[i]);
            }
        }
    }

    /**
     * The level rows are refreshed before the listener runs, so the callback sees the new level's
     * meta; the old level is passed for comparison.
     */
    public void setLevel(int level){
        if(this.data.level != level){
            int old = this.data.level;
            this.data.level = level;
            this.levelMeta = meta.getMonsterLevel(makeKey(this.data.id, level));
            this.nextLevelMeta = meta.getMonsterLevel(makeKey(this.data.id, level + 1));
            this.listener.onMonsterLevelChanged(this, old);
            this.updateActions();
        }
    }

    public int getExp(){
        return this.data.exp;
    }

    /**
     * Reads the level 4 row as the cap and falls back to the current level's threshold when that
     * row is absent.
     */
    public int getMaxLevelExp(){
        int levelId = makeKey(this.monsterMeta.id, 4);
        JsonMeta.MonsterLevelMeta maxMeta = this.meta.getMonsterLevel(levelId);
        if(maxMeta != null) return maxMeta.exp;
        return this.levelMeta.exp;
    }

    /**
     * Walks the levels from 1 and returns the first whose exp threshold is at least exp. With
     * thresholds 10, 30 and 60, exp 25 gives level 2, while exp 100 runs past the last row and
     * returns 4.
     */
    public int getLevelForExp(int exp){
        int level = 1;
        int levelId = makeKey(this.data.id, level);
        JsonMeta.MonsterLevelMeta levelMeta = this.meta.getMonsterLevel(levelId);

        while(true){
            if(levelMeta == null) break;

            if(levelMeta.exp >= exp) return levelMeta.level;

            level++;
            levelMeta = this.meta.getMonsterLevel(makeKey(this.data.id,level));
        }
        return level;
    }

    /**
     * The level is updated before onMonsterExpChanged, so level callbacks fire before the
     * experience callback.
     */
    public void setExp(int newExp){
        if(data.exp != newExp){
            int old = this.data.exp;
            this.data.exp = newExp;
            int level = this.getLevelForExp(newExp);
            this.setLevel(level);
            listener.onMonsterExpChanged(this, old);
        }
    }

    public void addExp(int exp){
        if(exp > 0) this.setExp(this.data.exp + exp);
    }

    public int getCount(){
        return this.data.count;
    }

    /**
     * A first positive count unlocks the monster, and that unlock callback fires before
     * onMonsterCountChanged.
     */
    public void setCount(int count){
        if(this.data.count != count){
            int old = this.data.count;
            this.data.count = count;
            if(!this.data.bUnlock && this.data.count > 0){
                this.unlock();
            }
            this.listener.onMonsterCountChanged(this, old);
            this.updateActions();
        }
    }

    /**
     * Each unit adds one experience point, applied before the count, so level changes are reported
     * before the count change.
     */
    public void addCount(int count){
        if(count > 0) {
            this.addExp(count);
            this.setCount(this.data.count + count);
        }
    }

    /**
     * buyCount feeds the price growth in getBuyPrice, so each purchase raises later prices.
     */
    public void buy(int count){
        if(count > 0){
            this.data.buyCount += count;
            // A discounted purchase restarts the discount cooldown and clears the discount flag
            // before the count rises.
            if(player.monsterManager.isDiscountMonster(this.data.id)){
                player.monsterManager.startDiscountCooldown();
                player.monsterManager.setDiscountMonster(this.data.id, false);
            }
            this.addCount(count);
        }
    }

    public boolean isUnlocked(){
        return this.data.bUnlock;
    }

    public void unlock(){
        if(this.data.bUnlock == false) {
            this.data.bUnlock = true;
            this.listener.unlockMonster(this);
        }
    }

    /**
     * Fixed 20% off the unscaled base price, ignoring buyCount growth and other discounts.
     */
    public Cost getDiscountedBasePrice(){
        return new Cost((long) monsterMeta.base_price).multiply(0.8f);
    }

    /**
     * Base price grows with buyCount, then VIP, item and discount-monster discounts compound. A 10% VIP
     * and a 20% item discount leave 0.9 * 0.8 = 0.72 of the price.
     */
    public Cost getBuyPrice(){
        Cost basePrice = new Cost((long) monsterMeta.base_price);
        Cost price = basePrice.growth(monsterMeta.price_factor, data.buyCount);
        if(player.vipManager.isVip()){
            price = price.multiply(1f - player.vipManager.getRewardRate());
        }
        price = price.multiply(1f - player.itemManager.getBonusTotal());
        if(player.monsterManager.isDiscountMonster(this.data.id)){
         // A meta discount of 2 gives a rate of 0.2, so this step keeps 0.8 of the price.
         price = price.multiply(1f - this.getDiscountRate());
        }
        return price;
    }

    /**
     * Doubles per id step above the lowest diamond-only monster: with diamond_factor 5 and an id 2
     * above it, the price is 5 * 4 = 20. The int cast truncates, so an id one below gives 2. A
     * fixed 100 is used when no such monster exists.
     */
    public int getDiamondPrice(){
        if(player.monsterManager.lowestDiamondOnly == null) return 100;
        int levelDiff = this.data.id - player.monsterManager.lowestDiamondOnly.getId();
        int basePrice = (int)(player.monsterManager.lowestDiamondOnly.monsterMeta.diamond_factor * Math.pow(2, levelDiff));
        return basePrice;
    }

    public boolean isDiamondUnlockable(){
        MonsterEntity highest = this.listener.getHighestUnlocked();
        if(highest == null) return false;
        return highest.getId() >= this.monsterMeta.open_diamond_lv;
    }

    /**
     * True only for the free-video monster, while its cooldown is over and free rewards remain.
     */
    public boolean isNextToBuy(){
        if(player.monsterManager.getFreeVideoCooldown() <= 0 && player.monsterManager.hasFreeRewardLeft()){
            return this.data.id == player.monsterManager.getFreeVideoMonsterId();
        }
        return false;
    }

    public boolean isDiscounted(){
        return player.monsterManager.isDiscountMonster(this.data.id);
    }

    public boolean isGoldUnlockable(){
        MonsterEntity highest = this.listener.getHighestUnlocked();
        if(highest == null) return false;
        return highest.getId() >= this.monsterMeta.open_gold_lv;
    }

    /**
     * True only for the monster chosen as the next discount, while the discount cooldown is over
     * and it is not yet discounted.
     */
    public boolean isNextToUnlockByGold(){
        if(player.monsterManager.getDiscountCooldown() <= 0 &&!player.monsterManager.isDiscountMonster(this.data.id)){
            return this.data.id == player.monsterManager.getDiscountMonsterId();
        }
        return false;
    }

    /**
     * Locked gives 0, discounted gives 6. Gold eligibility is checked before diamond and gives 4
     * for the free-video monster, 5 for the next discount and 2 otherwise. Diamond eligibility
     * gives 4 or 3, and neither gives 1.
     */
    public int computeBuyState(){
        if(!this.isUnlocked()){
            return 0;
        }
        if(this.isDiscounted()){
            return 6;
        }
        if(this.isGoldUnlockable()){
            if(this.isNextToBuy()){
                return 4;
            }
            else if(this.isNextToUnlockByGold()){
                return 5;
            }
            else{
                return 2;
            }
        }
        else if(this.isDiamondUnlockable()){
            if(this.isNextToBuy()){
                return 4;
            }
            else{
                return 3;
            }
        }
        else{
            return 1;
        }
    }

    /**
     * Queues monster_buy_state_changed only when the computed state differs, so callers can
     * refresh freely.
     */
    public void refreshBuyState(){
        int newState = this.computeBuyState();
        if(this.buyState != newState){
            this.buyState = newState;
            player.gameEventDispatcher.queueEvent(GameEvent.monster_buy_state_changed, this);
        }
    }

    /**
     * During a BuyMonster guide step, monster 3 shows state 7 while the stored buyState stays
     * unchanged.
     */
    public int getDisplayBuyState(){
        GuideTagType guideTag = player.guideManager.getCurrentTag();
        if(this.getId() == 3 && guideTag == GuideTagType.BuyMonster){
            return 7;
        }
        return buyState;
    }

    public String getName(){
        return this.monsterMeta.name;
    }

    public String getImage(){
        return this.monsterMeta.image;
    }

    public float getIdleScale(){
        return this.monsterMeta.idle_scale;
    }

    public float getShopScale(){
        return this.monsterMeta.shop_scale;
    }

    public int getPlayerExp(){
        return this.monsterMeta.player_exp;
    }

    /**
     * Indexes 4 and above return null.
     */
    public MonsterAction getAction(int index){
        if(index < actions.length){
            return actions[index];
        }
        else{
            return null;
        }
    }

    public Cost getLapRevenue(){
        Cost base = new Cost(this.monsterMeta.lap_revenue);
        return base.multiply(player.vipManager.getVipCoinMultiplier());
    }

    /**
     * Item levels shorten the lap: with lap_time 10 and a level total of 4, the lap takes 10 / 5.
     */
    public float getLapTimeScaled(){
        return this.monsterMeta.lap_time / (player.itemManager.getLevelTotal() + 1);
    }

    public float getLapTime(){
        return this.monsterMeta.lap_time;
    }

    public String getResName(){
        return this.monsterMeta.resName;
    }

    public String getRunResName(){
        return this.monsterMeta.runResName;
    }

    public String getMotionStreak(){
        return this.monsterMeta.motion_streak;
    }

    public Cost getMaxRevenue(){
        return this.monsterMeta.max_revenue;
    }

    public float getMaxSpeed(){
        return this.monsterMeta.max_speed;
    }

    public float getStreakSize(){
        return this.monsterMeta.streak_size;
    }

    /**
     * Parses the meta string as hexadecimal, so "FF0000" yields 16711680.
     */
    public int getStreakColor(){
        return  Integer.parseInt(this.monsterMeta.streak_color, 16);
    }

    public float getStreakTime(){
        return this.monsterMeta.streak_time;
    }

    public int getStreakSeg(){
        return this.monsterMeta.streak_seg;
    }

    /**
     * Meta discount counts tenths: 2 gives a rate of 0.2 and a percent of 20.
     */
    public float getDiscountRate(){
        return this.monsterMeta.discount / 10.0f;
    }

    public int getDiscountPercent(){
        return this.monsterMeta.discount * 10;
    }

    // Level meta key: monster id * 1000 + level
    public int makeKey(int id, int level){
        return id * 1000 + level;
    }
}
