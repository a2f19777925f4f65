/*
 * Manages a grid of monster parking slots held in one ParkingData object, which loadData reads
 * from the "ParkingData" preferences and saveData writes back as JSON, passed through the player's
 * decrypt and encrypt step. Most operations pair a check method that returns a ResultCode with an
 * action that runs the same check, changes slot entries, marks the data dirty, and may notify
 * ParkListeners or dispatch player events. updateTimers turns dirty flags into delayed saves and
 * drives the free gift box countdown. tickBuffs takes one unit off the speed buff, guide intervals
 * and hint time on each call. Monsters that find no empty valid slot are queued as lucky boxes,
 * and openLuckyBox places them later.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.ui.Cost;

import unnamed.ErrorLog;

/**
 * 停车管理器
 * 负责停车格管理、停车操作、跑道管理
 */
public class ParkManager {

    // 监听器接口
    public interface ParkListener {
        /**
         * Called by addMonster once per registered listener, after the monster is placed, with the
         * slot index and monster id.
         */
        void onMonsterAdded(int parkIndex, int monsterId);

        /**
         * Called by runMonster and stopMonster with the changed entry, after its running state has
         * been set.
         */
        void onEntryChanged(ParkingData.ParkEntry entry);
    }

    public int version = 1;
    /**
     * addListener compares listeners by identity, so each object is held at most once.
     */
    Array<ParkListener> listeners;
    Player player;
    // 存储
    Preferences preferences;
    Json json;
    // 停车数据
    private ParkingData parkingData;
    /**
     * Seconds left before a pending change may be saved. markDirty(true) sets it to zero, and
     * updateTimers resets it to 10 after each save.
     */
    private float saveTimer = 10f;
    /**
     * Set by every change and cleared by saveData. updateTimers saves only while this is set.
     */
    private boolean dirty;
    // guide state
    private boolean runGuideDone;
    /**
     * Once a guide flag is true, applyRunGuide or applyParkGuide no longer resets that guide's
     * interval. initState sets both flags from the current readiness.
     */
    private boolean parkGuideDone;
    // 免费礼盒与提示
    private float giftBoxTimer = 10f;
    /**
     * Kept only in memory, so each new manager instance unlocks again and restarts the timer at
     * the first interval.
     */
    private boolean giftBoxUnlocked = false;
    private boolean hintActive = false;
    /**
     * Set to 60 when the hint turns on. tickBuffs decrements it and turns the hint off when it
     * reaches 0.
     */
    private int hintTime = 0;

    /**
     * Opening preferences needs Gdx.app to exist. parkingData starts as a default object until
     * loadData replaces it.
     */
    public ParkManager(Player player) {
        this.player = player;
        this.preferences = Gdx.app.getPreferences("ParkingData");
        this.json = new Json();
        this.parkingData = new ParkingData();
        this.listeners = new Array<>();
    }

    /**
     * Guides that are already reachable are marked done here, so later refreshUnlocks calls do not
     * reset their intervals. Only a guide that becomes ready afterwards starts an interval.
     */
    public void initState() {
        unlockGiftBoxIfReady();
        // setLevelOpenCount refuses this when the count is unchanged or when the level and free
        // counts already reach the cap.
        setLevelOpenCount(player.levelMeta.park_space_limit);
        runGuideDone = isRunGuideReady();
        parkGuideDone = isParkGuideReady();
    }

    /**
     * Rechecks the gift box and both guides. Each step does nothing once its flag is set.
     */
    public void refreshUnlocks(int level) {
        unlockGiftBoxIfReady();
        applyRunGuide();
        applyParkGuide();
    }

    /**
     * Unlocks when the highest unlocked monster id reaches the configured level. The first
     * countdown uses the first interval rather than the regular one.
     */
    void unlockGiftBoxIfReady() {
        if (player.monsterManager.getHighestUnlocked().getId() >= player.metaData.global.freeGiftBoxOpenLevel && !giftBoxUnlocked) {
            giftBoxUnlocked = true;
            giftBoxTimer = player.metaData.global.freeGiftBoxFirstInterval;
        }
    }

    public boolean isParkGuideReady() {
        // Compares monster ids, so the guide is ready once the player has unlocked a monster at
        // least as high as the guide monster.
        return player.monsterManager.getHighestUnlocked().getId() >= player.gameApp.valueConfig.freeParkCount.getGuideMonsterId();
    }

    public boolean isRunGuideReady() {
        int highestId = player.monsterManager.getHighestUnlocked().getId();
        int guideMonsterId = player.gameApp.valueConfig.freeRunCount.getGuideMonsterId();
        int monsterId = player.gameApp.valueConfig.freeRunCount.getMonsterId();
        // Both thresholds must be met. For example, highest 7 with guide id 5 and monster id 8
        // gives false.
        return highestId >= guideMonsterId && highestId >= monsterId;
    }

    /**
     * Sets the interval at most once per manager instance. After that, only startRunGuide resets
     * it.
     */
    void applyRunGuide() {
        if (!runGuideDone && isRunGuideReady()) {
            parkingData.guideRunwayInterval = player.gameApp.valueConfig.freeRunCount.getGuideInterval();
            runGuideDone = true;
        }
    }

    /**
     * Same one-time rule as applyRunGuide, applied to the park guide interval.
     */
    void applyParkGuide() {
        if (!parkGuideDone && isParkGuideReady()) {
            parkingData.guideParkInterval = player.gameApp.valueConfig.freeParkCount.getGuideInterval();
            parkGuideDone = true;
        }
    }

    /**
     * tickBuffs counts these intervals down to 0.
     */
    public int getGuideRunwayInterval() { return parkingData.guideRunwayInterval; }

    public int getGuideParkInterval() { return parkingData.guideParkInterval; }

    /**
     * 加载停车数据
     */
    public void loadData() {
        String dataStr = preferences.getString("data");

        dataStr = player.decryptIfNeeded(dataStr);

        // If parsing throws, the error is logged and the current parkingData is kept. A null
        // result is also ignored, so a failed parse leaves the data in memory unchanged.
        try {
            ParkingData data = json.fromJson(ParkingData.class, dataStr);
            if (data != null) {
                this.parkingData = data;
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

    }

    /**
     * 添加监听器
     */
    public void addListener(ParkListener listener) {
        // A duplicate registration is ignored, so each listener gets each callback at most once.
        for (ParkListener l : listeners) {
            if (l == listener) return;
        }
        listeners.add(listener);
    }

    /**
     * 移除监听器
     */
    public void removeListener(ParkListener listener) {
        // Removes only the first identical match. A listener that was never added is ignored.
        for (int i = 0; i < listeners.size; i++) {
            if (listeners.get(i) == listener) {
                listeners.removeIndex(i);
                break;
            }
        }
    }

    /**
     * 保存停车数据
     */
    public void saveData() {
        // Writes the whole ParkingData and flushes it at once. Clearing dirty here is what stops
        // updateTimers from saving again.
        String dataStr = json.toJson(parkingData);
        dataStr = player.encryptIfNeeded(dataStr);
        preferences.putString("data", dataStr);
        preferences.flush();
        dirty = false;
    }

    /**
     * 获取停车数据条目
     */
    public ParkingData.ParkEntry getEntry(int parkIndex) {
        // Passes the index straight to ParkingData. Other methods here treat a null entry as an
        // invalid index.
        return parkingData.getEntry(parkIndex);
    }

    /**
     * 检查停车格是否有效（已开启）
     */
    public boolean isParkValid(int parkIndex) {
        // Any nonzero valid value counts as open, while rebuildValidSlots only writes 0 or 1.
        ParkingData.ParkEntry entry = parkingData.getEntry(parkIndex);
        return entry.valid != 0;
    }

    // ==================== 停车操作 ====================

    /**
     * 检查是否可以添加怪物
     */
    public ResultCode checkAddMonster() {
        // Space is checked before price. With no empty valid slot it returns LackAvailablePark
        // without asking monsterManager. Otherwise the verdict is canBuyByGold for the priciest
        // gold-buyable monster, the same monster spawnMonster buys.
        ResultCode result = ResultCode.Ok;

        // 检查停车格
        int parkIndex = findEmptyPark();
        if (parkIndex == -1) {
            return ResultCode.LackAvailablePark;
        }

        // 检查是否可以购买
        MonsterEntity monster = player.monsterManager.getPriciestGoldBuyable();
        result = player.monsterManager.canBuyByGold(monster);

        return result;
    }

    /**
     * 检查是否有可用的停车格
     */
    public ResultCode checkAvailablePark(int monsterId) {
        // Only slot space decides the result.
        int parkIndex = findEmptyPark();
        if (parkIndex == -1) return ResultCode.LackAvailablePark;
        return ResultCode.Ok;
    }

    /**
     * 检查是否可以移动怪物
     */
    public ResultCode checkCanMove(int fromIndex, int toIndex) {
        // The checks run in order, so the first failing rule sets the code. For example, moving a
        // running monster onto a taken slot gives MonsterNeedStop, not TargetNotEmpty.
        if (fromIndex == toIndex) return ResultCode.InvalidIndex;

        ParkingData.ParkEntry fromEntry = parkingData.getEntry(fromIndex);
        ParkingData.ParkEntry toEntry = parkingData.getEntry(toIndex);

        if (fromEntry == null || toEntry == null) return ResultCode.InvalidIndex;
        if (fromEntry.isInvalid() || toEntry.isInvalid()) return ResultCode.InvalidPark;
        if (fromEntry.isRunning()) return ResultCode.MonsterNeedStop;
        if (!toEntry.isEmpty()) return ResultCode.TargetNotEmpty;
        // Both slots must be free of boxes, that is, boxType 0.
        if (!(fromEntry.boxType == 0) || !(toEntry.boxType == 0)) return ResultCode.InvalidBoxState;

        return ResultCode.Ok;
    }

    /**
     * 移动怪物
     */
    public MoveResult moveMonster(int fromIndex, int toIndex) {
        // Runs checkCanMove again, so callers need not check first. On failure, monsterId stays 0
        // and no slot changes.
        MoveResult result = new MoveResult();
        result.result = checkCanMove(fromIndex, toIndex);

        if (result.result.isFailed()) return result;

        ParkingData.ParkEntry fromEntry = parkingData.getEntry(fromIndex);
        ParkingData.ParkEntry toEntry = parkingData.getEntry(toIndex);
        result.monsterId = fromEntry.monsterId;
        toEntry.monsterId = fromEntry.monsterId;
        // The target always ends up standing. The source cannot be running here, so no running
        // state is lost.
        toEntry.setAsStand();
        fromEntry.setEmpty();
        markDirty(true);

        return result;
    }

    /**
     * 检查是否可以交换怪物
     */
    public ResultCode checkCanSwap(int index1, int index2) {
        // Unlike a move, the target need not be empty. A running monster on either side blocks the
        // swap, and equal ids are refused with MonsterNeedDiff.
        if (index1 == index2) return ResultCode.InvalidIndex;

        ParkingData.ParkEntry entry1 = parkingData.getEntry(index1);
        ParkingData.ParkEntry entry2 = parkingData.getEntry(index2);

        if (entry1 == null || entry2 == null) return ResultCode.InvalidIndex;
        if (entry1.isInvalid() || entry2.isInvalid()) return ResultCode.InvalidPark;
        if (entry1.isRunning() || entry2.isRunning()) return ResultCode.MonsterNeedStop;
        if (entry1.monsterId == entry2.monsterId) return ResultCode.MonsterNeedDiff;
        if (!(entry1.boxType == 0) || !(entry2.boxType == 0)) return ResultCode.InvalidBoxState;

        return ResultCode.Ok;
    }

    /**
     * 交换两个停车格的怪物
     */
    public SwapResult swapMonsters(int parkIndex1, int parkIndex2) {
        SwapResult result = new SwapResult();
        result.result = checkCanSwap(parkIndex1, parkIndex2);

        if (result.result.isFailed()) return result;

        ParkingData.ParkEntry entry1 = parkingData.getEntry(parkIndex1);
        ParkingData.ParkEntry entry2 = parkingData.getEntry(parkIndex2);
        result.sourceMonsterId = entry1.monsterId;
        result.targetMonsterId = entry2.monsterId;
        // Only the monster ids trade places. Each slot keeps its own state, box type and pass
        // time.
        int temp = entry2.monsterId;
        entry2.monsterId = entry1.monsterId;
        entry1.monsterId = temp;
        markDirty(true);

        return result;
    }

    /**
     * 查找最近的空停车格（从0开始）
     *
     * @return 停车格索引，未找到返回-1
     */
    public int findEmptyPark() {
        // Scans in index order, so the lowest valid empty index wins. With the setOpenCount
        // layout, slot 2 only becomes a candidate once nine slots are open.
        for (int i = 0; i < parkingData.parkList.size; i++) {
            ParkingData.ParkEntry entry = parkingData.getEntry(i);
            if (entry.isValid() && entry.isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 生成怪物到停车位
     */
    public SpawnResult spawnMonster() {
        // Checks first, then pays through buyByGold, then places the monster. If the purchase
        // fails, no slot changes, and result carries the purchase code with parkIndex and
        // monsterId still -1.
        SpawnResult result = new SpawnResult();
        result.result = checkAddMonster();
        if (result.result != ResultCode.Ok) {
            return result;
        }

        MonsterEntity monster = player.monsterManager.getPriciestGoldBuyable();
        result.result = player.monsterManager.buyByGold(monster);
        if (result.result.isOk()) {
            // The slot is looked up again after buying. checkAddMonster already proved that one
            // exists, and nothing in between fills it.
            int parkIndex = findEmptyPark();
            ParkingData.ParkEntry entry = parkingData.getEntry(parkIndex);
            entry.state = ParkingData.PARK_STATE_STAND;
            entry.monsterId = monster.getId();
            result.parkIndex = parkIndex;
            result.monsterId = entry.monsterId;
            markDirty(true);
        }
        return result;
    }

    /**
     * 标记数据存在变化（延迟保存）
     */
    public void markChanged() {
        // Sets dirty without touching saveTimer, so the save waits for the current countdown. If
        // the timer has already fallen below zero while idle, the next updateTimers saves at once.
        markDirty(false);
    }

    /**
     * 标记数据已修改
     *
     * @param immediate true=重置保存定时器以尽快保存，false=延迟保存
     */
    public void markDirty(boolean immediate) {
        // With immediate true the timer is zeroed, so the save happens on the next updateTimers
        // call instead of after up to 10 units of delta.
        if (immediate) {
            saveTimer = 0f;
        }
        dirty = true;
    }

    /**
     * Sums all three sources, VIP included. This total is what setOpenCount receives.
     */
    int getTotalParkCount() {
        return parkingData.levelOpenCount + parkingData.freeParkCount + parkingData.vipCount;
    }

    /**
     * VIP slots are left out of this cap. For example, level 8 plus free 3 plus additional 2
     * equals 13, which counts as reached.
     */
    public boolean isParkLimitReached(int additionalPark) {
        return parkingData.levelOpenCount + parkingData.freeParkCount + additionalPark >= 13;
    }

    /**
     * Same cap, with parkCount used in place of the stored level count.
     */
    public boolean isParkLimitReachedFor(int additionalPark, int parkCount) {
        return parkCount + parkingData.freeParkCount + additionalPark >= 13;
    }

    public int getNonVipParkCount() {
        return parkingData.levelOpenCount + parkingData.freeParkCount;
    }

    public int getFreeParkCount() {
        return parkingData.freeParkCount;
    }

    /**
     * The stored open count, which setOpenCount changes only to values within 4..15.
     */
    public int getOpenCount() {
        return parkingData.openCount;
    }

    // ==================== 辅助方法 ====================

    private void rebuildValidSlots(int... indices) {
        // First closes every slot marked 1, then opens only the listed indices, so the open set
        // ends up exactly as listed whatever it was before. Monsters stay on slots that close.
        // Each flip calls markChanged, although setOpenCount has already requested an immediate
        // save.
        for (int i = 0; i < parkingData.parkList.size; i++) {
            ParkingData.ParkEntry entry = parkingData.getEntry(i);
            if (entry.valid == 1) {
                entry.valid = 0;
                markChanged();
            }
        }

        for (int i = 0; i < indices.length; i++) {
            int idx = indices[i];
            ParkingData.ParkEntry entry = parkingData.getEntry(idx);
            if (entry.valid == 0) {
                entry.valid = 1;
                markChanged();
            }
        }
    }

    /**
     * 设置可用停车位数量
     */
    public void setOpenCount(int openCount) {
        // Counts outside 4..15 are ignored, and so is an unchanged count, so the same layout is
        // never rebuilt twice in a row.
        if (openCount < 4 || openCount > 15) return;

        if (parkingData.openCount != openCount) {
            parkingData.openCount = openCount;
            markDirty(true);
            // Each case extends the previous list by one index. The first eight slots open in the
            // order 0, 1, 3, 4, 6, 7, 9, 10, then 2, 5, 8, 11, then 12, 13, 14. For example, 6
            // opens 0, 1, 3, 4, 6, 7 and closes every other slot.
            switch (openCount) {
                case 4:
                    rebuildValidSlots(0, 1, 3, 4);
                    break;
                case 5:
                    rebuildValidSlots(0, 1, 3, 4, 6);
                    break;
                case 6:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7);
                    break;
                case 7:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9);
                    break;
                case 8:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10);
                    break;
                case 9:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2);
                    break;
                case 10:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5);
                    break;
                case 11:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5, 8);
                    break;
                case 12:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5, 8, 11);
                    break;
                case 13:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5, 8, 11, 12);
                    break;
                case 14:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5, 8, 11, 12, 13);
                    break;
                case 15:
                    rebuildValidSlots(0, 1, 3, 4, 6, 7, 9, 10, 2, 5, 8, 11, 12, 13, 14);
                    break;
            }
        }
    }

    /**
     * 获取所有停车位的完整信息列表（使用 ParkingData.ParkEntry 版本）
     * 用于 UI 渲染和外部访问
     */
    public Array<ParkSlotInfo> getSlots() {
        // Builds a new ParkSlotInfo for each slot in index order, so position i in the array
        // matches slot index i. Only valid slots holding an id other than -1 get running, stand,
        // boxType and passTime filled in.
        Array<ParkSlotInfo> slots = new Array<>(ParkManager.ParkSlotInfo.class);
        for (int i = 0; i < parkingData.parkList.size; i++) {
            ParkingData.ParkEntry park = parkingData.getEntry(i);
            if (park.isValid() && park.monsterId != -1) {
                ParkManager.ParkSlotInfo si = new ParkManager.ParkSlotInfo();
                si.running = park.isRunning();
                si.stand = park.isStand();
                si.monsterId = park.monsterId;
                si.boxType = park.boxType;
                si.index = i;
                si.passTime = park.passTime;
                si.valid = true;
                slots.add(si);
            } else {
                ParkManager.ParkSlotInfo si = new ParkManager.ParkSlotInfo();
                si.index = i;
                si.valid = park.isValid();
                si.monsterId = -1;
                slots.add(si);
            }
        }

        return slots;
    }

    /**
     * Only the first slot must be stopped. The second may be running, and mergeMonsters stops it.
     * The ids must be equal, and id 30 is refused as MaxMonsterId because a merge raises the id by
     * one.
     */
    public ResultCode checkCanMerge(int i1, int i2) {
        if (i1 == i2) {
            return ResultCode.InvalidIndex;
        }
        ParkingData.ParkEntry entry1 = parkingData.getEntry(i1);
        ParkingData.ParkEntry entry2 = parkingData.getEntry(i2);

        if (entry1 == null || entry2 == null) {
            return ResultCode.InvalidIndex;
        }
        if (entry1.isInvalid() || entry2.isInvalid()) {
            return ResultCode.InvalidPark;
        }
        if (entry1.isRunning()) {
            return ResultCode.MonsterNeedStop;
        }
        if (entry1.monsterId != entry2.monsterId) {
            return ResultCode.MonsterIdDiff;
        }
        if (!(entry1.boxType == 0) || !(entry2.boxType == 0)) {
            return ResultCode.InvalidBoxState;
        }
        if (entry1.monsterId == 30) {
            return ResultCode.MaxMonsterId;
        }

        return ResultCode.Ok;
    }

    /**
     * Leaves the decision to monsterEggManager and maps false to Invalid.
     */
    public ResultCode checkEggCanShow(int monsterId) {
        if (player.monsterEggManager.canShowEgg(monsterId)) {
            return ResultCode.Ok;
        } else {
            return ResultCode.Invalid;
        }
    }

    /**
     * 合并怪物（第一个停车格的怪物合并到第二个停车格）
     */
    public MergeResult mergeMonsters(int i1, int i2) {
        // Slot i1 is used up and slot i2 gets the next id. For example, two id-5 monsters at slots
        // 2 and 4 leave slot 2 empty and slot 4 holding id 6.
        MergeResult r = new MergeResult();
        r.result = checkCanMerge(i1, i2);

        if (r.result.isFailed()) {
            return r;
        }

        ParkingData.ParkEntry entry1 = parkingData.getEntry(i1);
        ParkingData.ParkEntry entry2 = parkingData.getEntry(i2);

        // monsterManager is asked with the old id before the slot id is raised. If it fails,
        // neither slot changes.
        r.result = player.monsterManager.upgradeMonster(entry2.monsterId);

        if (r.result.isOk()) {
            entry1.setEmpty();
            boolean running = false;
            // A running target is stopped through stopMonster, which also notifies listeners and
            // dispatches MonsterRunningChanged. wasRunning is true only if that stop succeeded.
            if (entry2.isRunning()) {
                ResultCode stop_r = stopMonster(i2);
                if (stop_r.isOk()) {
                    running = true;
                }
            }
            entry2.monsterId = entry2.monsterId + 1;
            r.wasRunning = running;
            r.monsterId = entry2.monsterId;
            r.eggAdded = false;

            // When the new id can show an egg, the merged monster is stopped and boxed as type 4,
            // and an egg is added. eggAdded reports this case.
            ResultCode eggResult = checkEggCanShow(entry2.monsterId);
            if (eggResult.isOk()) {
                r.eggAdded = true;
                entry2.setAsStand();
                entry2.boxType = ParkingData.LuckyBox.kMonsterEge;
                player.monsterEggManager.addEgg();
            }

            // The stored merge counter rises once per successful merge, before the task manager
            // and the merge event run.
            parkingData.totalMergeCount++;
            player.taskManager.onMergeMonster();

            markDirty(true);
            player.dispatchEvent(Player.EventType.MonsterMerge);
        }

        return r;
    }

    /**
     * The order matters here: a boxed slot that is running reports MonsterNeedStop. Runway
     * capacity is checked last, so with 3 runways and 3 monsters running, any further run gives
     * ToMaxRunningCount.
     */
    public ResultCode checkCanRun(int i) {
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        if (entry == null) {
            return ResultCode.InvalidIndex;
        }
        if (entry.isInvalid()) {
            return ResultCode.InvalidPark;
        }
        if (entry.isEmpty()) {
            return ResultCode.EmptyPark;
        }
        if (entry.isRunning()) {
            return ResultCode.MonsterNeedStop;
        }
        if (!(entry.boxType == 0)) {
            return ResultCode.InvalidBoxState;
        }
        int runningCount = getRunningCount();
        if (runningCount >= player.getTotalRunway()) {
            return ResultCode.ToMaxRunningCount;
        }
        return ResultCode.Ok;
    }

    /**
     * 让停车格的怪物开始跑酷
     */
    public RunResult runMonster(int i) {
        // The data is marked for immediate save before listeners see the entry, and
        // MonsterRunningChanged is dispatched last.
        RunResult r = new RunResult();
        r.result = checkCanRun(i);

        if (r.result.isFailed()) {
            return r;
        }

        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        entry.setAsRunning();

        markDirty(true);
        for (ParkListener l : listeners) {
            l.onEntryChanged(entry);
        }
        player.dispatchEvent(Player.EventType.MonsterRunningChanged);
        return r;
    }

    /**
     * Null entries are ignored. Dirty is set without zeroing saveTimer, so frequent pass-time
     * updates wait for the regular save countdown.
     */
    public void setPassTime(int i, float time) {
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        if (entry != null) {
            entry.passTime = time;
            dirty = true;
        }
    }

    /**
     * 检查停车格的怪物是否可以停止跑酷
     */
    public ResultCode checkCanStop(int i) {
        // Mirrors checkCanRun, but the monster must be running and there is no capacity check.
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        if (entry == null) {
            return ResultCode.InvalidIndex;
        }
        if (entry.isInvalid()) {
            return ResultCode.InvalidPark;
        }
        if (entry.isEmpty()) {
            return ResultCode.EmptyPark;
        }
        if (!entry.isRunning()) {
            return ResultCode.MonsterNeedRunning;
        }
        if (!(entry.boxType == 0)) {
            return ResultCode.InvalidBoxState;
        }

        return ResultCode.Ok;
    }

    /**
     * 让停车格的怪物停止跑酷
     */
    public ResultCode stopMonster(int i) {
        // Follows the same mark, notify and dispatch sequence as runMonster, and returns Ok or the
        // first failing check.
        ResultCode r = checkCanStop(i);
        if (r.isFailed()) {
            return r;
        }

        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        entry.setAsStand();

        markDirty(true);
        for (ParkListener l : listeners) {
            l.onEntryChanged(entry);
        }
        player.dispatchEvent(Player.EventType.MonsterRunningChanged);
        return r;
    }

    public int getRunningCount() {
        return parkingData.getRunningCount();
    }

    /**
     * Sums lap revenue divided by scaled lap time over running monsters in valid slots. The loop
     * walks indices from 0 until getEntry returns null, rather than stopping at parkList.size.
     */
    public Cost getTotalSpeed() {
        Cost dps = new Cost(0);
        int i = 0;
        for (ParkingData.ParkEntry park = parkingData.getEntry(0); park != null; park = parkingData.getEntry(++i)) {
            if (!park.isValid()) continue;
            if (park.isRunning()) {
                MonsterEntity monster = player.monsterManager.getMonster(park.monsterId);
                dps = dps.add(monster.getLapRevenue().scale(1.0f / monster.getLapTimeScaled()));
            }
        }
        // The buff multiplier applies only while buff time remains. For example, runners earning
        // 10 and 20 per second give 30, or 60 with a multiplier of 2.
        if (parkingData.speedBuffTime > 0)
            return dps.multiply(getSpeedMultiplier());
        return dps;
    }

    /**
     * Estimates income as if the slots' monsters were on the runways. It takes occupied, unboxed,
     * valid slots in index order, whether they are running or not, and stops after as many as
     * there are runways. For example, with 2 runways and eligible slots 0, 3 and 5, only slots 0
     * and 3 are summed.
     */
    public Cost computeParkSpeed() {
        Cost dps = new Cost(0);
        int countRun = 0;
        int totalRun = player.getTotalRunway();
        for (int i = 0; i < parkingData.parkList.size; ++i) {
            ParkingData.ParkEntry park = parkingData.parkList.get(i);
            if (park.isValid() && park.monsterId != -1 && park.boxType == 0) {
                MonsterEntity monster = player.monsterManager.getMonster(park.monsterId);
                dps = dps.add(monster.getLapRevenue().scale(1.0f / monster.getLapTimeScaled()));
                countRun += 1;
                if (countRun >= totalRun)
                    break;
            }
        }
        // 如果没有怪在跑则使用已解锁最高级怪物的秒收
        if (countRun == 0) {
            MonsterEntity monster = player.monsterManager.getHighestUnlocked();
            dps = dps.add(monster.getLapRevenue().scale(1.0f / monster.getLapTimeScaled()));
        }
        // Unlike getTotalSpeed, no speed buff multiplier is applied here.
        return dps;
    }

    /**
     * 检查停车格是否有盒子
     */
    public ResultCode checkBoxed(int i) {
        // Returns Ok only when the slot holds a box. A valid slot without a box gives
        // InvalidBoxState.
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        if (entry == null) {
            return ResultCode.InvalidIndex;
        }
        if (!entry.isValid()) {
            return ResultCode.InvalidPark;
        }
        if (entry.boxType == 0) {
            return ResultCode.InvalidBoxState;
        }
        return ResultCode.Ok;
    }

    /**
     * 拆开盒子（点击激活后的行为）
     */
    public ResultCode unboxMonster(int i) {
        // Opening adds one to the monster's count in monsterManager. Clearing the box type then
        // subjects the slot to the normal merge, run and sell rules.
        ResultCode r = checkBoxed(i);
        if (r.isFailed()) {
            return r;
        }

        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        MonsterEntity monster = player.monsterManager.getMonster(entry.monsterId);
        monster.addCount(1);
        entry.boxType = 0;
        markDirty(true);
        return r;
    }

    /**
     * 添加幸运盒子
     */
    public ParkingData.LuckyBox addLuckyBox(int monsterId, int quality) {
        // Boxes go to the end of the queue with parkIndex -1. openLuckyBox takes them from the
        // front, so they open in the order they were added.
        ParkingData.LuckyBox box = new ParkingData.LuckyBox();
        box.monsterId = monsterId;
        // Quality kLiHe becomes kSpecialBox when specialBoxManager asks for one, and refundBox is
        // called in that case. Other qualities pass through unchanged.
        if (quality == ParkingData.LuckyBox.kLiHe && player.specialBoxManager.shouldShowBox()) {
            quality = ParkingData.LuckyBox.kSpecialBox;
            player.specialBoxManager.refundBox();
        }
        box.type = quality;
        box.parkIndex = -1;
        parkingData.luckyBoxes.add(box);
        markDirty(true);
        player.dispatchEvent(Player.EventType.AddLuckyBox);
        return box;
    }

    /**
     * Each box goes through addLuckyBox separately, so each may be upgraded and each dispatches
     * AddLuckyBox. A count of 0 or less adds nothing.
     */
    public void addLuckyBoxes(int monsterId, int quality, int count) {
        for (int i = 0; i < count; i++)
            addLuckyBox(monsterId, quality);
    }

    /**
     * Space is checked before the queue, so when both are missing the code is LackAvailablePark.
     */
    public ResultCode checkCanOpenLuckyBox() {
        int i = findEmptyPark();
        if (i == -1) {
            return ResultCode.LackAvailablePark;
        }
        if (parkingData.luckyBoxes.size == 0) {
            return ResultCode.EmptyLuckyBox;
        }
        return ResultCode.Ok;
    }

    /**
     * 打开幸运盒子
     */
    public OpenBoxResult openLuckyBox() {
        // The slot keeps the box type, so the monster stays boxed there until unboxMonster clears
        // it. remainingBoxes is the queue size after the removal.
        OpenBoxResult result = new OpenBoxResult();
        result.result = checkCanOpenLuckyBox();

        if (result.result.isFailed()) {
            return result;
        }

        int i = findEmptyPark();
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        ParkingData.LuckyBox box = parkingData.luckyBoxes.first();
        parkingData.luckyBoxes.removeIndex(0);
        entry.monsterId = box.monsterId;
        entry.boxType = box.type;
        // State 1 is standing; opened and spawned monsters start in this state.
        entry.state = ParkingData.PARK_STATE_STAND;
        markDirty(true);
        result.result = ResultCode.Ok;
        result.parkIndex = i;
        result.monsterId = entry.monsterId;
        result.boxType = entry.boxType;
        result.remainingBoxes = parkingData.luckyBoxes.size;
        return result;
    }

    /**
     * Weights come from the gift box meta for the highest unlocked monster id. A random value from
     * 0 to the weight sum picks a monster by cumulative ranges. For example, weights 10, 20, 30,
     * 40 give a sum of 100: a roll of 25 falls in 10..30 and picks monsterId2, while 80 falls
     * through to monsterId4.
     */
    public void openGiftBox(int count, int quality) {
        int highestId = player.monsterManager.getHighestUnlocked().getId();
        JsonMeta.GiftBoxMeta meta = ((JsonMeta) player.gameApp.jsonMeta).getGiftBox(highestId);
        float sum = meta.weight1 + meta.weight2 + meta.weight3 + meta.weight4;
        for (int i = 0; i < count; i++) {
            float val = MathUtils.random(sum);
            int monsterId = val < meta.weight1
                    ? meta.monsterId1 : (val >= meta.weight1 && val < meta.weight2 + meta.weight1
                    ? meta.monsterId2 : (val >= meta.weight2 && val < meta.weight3 + meta.weight1 + meta.weight2
                    ? meta.monsterId3 : meta.monsterId4));
            // Gift boxes are queued as lucky boxes rather than placed directly, so each needs a
            // later openLuckyBox.
            addLuckyBox(monsterId, quality);
        }
    }

    /**
     * Applies the same slot rules as checkCanRun, without the capacity check. Running or boxed
     * monsters cannot be sold.
     */
    public ResultCode checkCanSell(int index) {
        ParkingData.ParkEntry entry = parkingData.getEntry(index);
        if (entry == null) {
            return ResultCode.InvalidIndex;
        }
        if (entry.isInvalid()) {
            return ResultCode.InvalidPark;
        }
        if (entry.isEmpty()) {
            return ResultCode.EmptyPark;
        }
        if (entry.isRunning()) {
            return ResultCode.MonsterNeedStop;
        }
        if (!(entry.boxType == 0)) {
            return ResultCode.InvalidBoxState;
        }
        return ResultCode.Ok;
    }

    public SellResult sellMonster(int index) {
        SellResult result = new SellResult();
        result.result = checkCanSell(index);

        if (result.result.isFailed()) {
            return result;
        }

        ParkingData.ParkEntry entry = parkingData.getEntry(index);
        // monsterManager's count check must pass before selling. On failure its code is returned
        // and the slot keeps its monster.
        result.result = player.monsterManager.checkMonsterCount(entry.monsterId);

        if (result.result.isOk()) {
            result.reward = player.monsterManager.sellMonster(entry.monsterId);
            result.parkIndex = index;
            entry.setEmpty();
            markDirty(true);
        }

        return result;
    }

    /**
     * saveTimer keeps falling even while nothing is dirty, so it can sit far below zero until a
     * save resets it to 10.
     */
    public void updateTimers(float delta) {
        saveTimer -= delta;

        if (giftBoxUnlocked) {
            giftBoxTimer -= delta;
            if (giftBoxTimer <= 0) {
                // A free slot is required for the gift box even though the box only goes to the
                // lucky box queue. Without one, the timer is set to 1 and the check repeats after
                // that much delta.
                int emptyIndex = findEmptyPark();
                if (emptyIndex != -1) {
                    giftBoxTimer = player.metaData.global.freeGiftBoxInterval;
                    openGiftBox(1, 1);
                } else {
                    giftBoxTimer = 1;
                }
            }
        }

        // A save needs both a pending change and an expired timer, so several changes within one
        // window share a single write.
        if (dirty && saveTimer <= 0) {
            saveTimer = 10f;
            saveData();
        }
    }

    /**
     * Each call takes one unit off every active countdown. Changes to the buff and guide intervals
     * are marked for a delayed save, while hint time is kept only in memory.
     */
    public void tickBuffs() {
        // 加速Buff倒计时
        if (parkingData.speedBuffTime > 0) {
            parkingData.speedBuffTime -= 1;
            markChanged();
            // When buff time runs out, setting the level to 0 also dispatches both buff events and
            // requests a save. Otherwise only SpeedBuffTime is posted.
            if (parkingData.speedBuffTime <= 0) {
                setSpeedBuffLevel(0);
            } else {
                player.postEvent(Player.EventType.SpeedBuffTime);
            }
        }

        if (parkingData.guideRunwayInterval > 0) {
            parkingData.guideRunwayInterval -= 1;
            markChanged();
            if (parkingData.guideRunwayInterval <= 0)
                parkingData.guideRunwayInterval = 0;
        }

        if (parkingData.guideParkInterval > 0) {
            parkingData.guideParkInterval -= 1;
            markChanged();
            if (parkingData.guideParkInterval <= 0)
                parkingData.guideParkInterval = 0;
        }

        // Hint time counts down only while the hint is active, and the hint switches off when it
        // reaches 0.
        if (hintActive && hintTime > 0) {
            hintTime -= 1;
            if (hintTime <= 0) {
                hintActive = false;
            }
        }
    }

    /**
     * 检查停车位是否有足够空间添加新怪物
     */
    public ResultCode checkSpaceForNewMonster() {
        if (findEmptyPark() == -1) {
            return ResultCode.LackAvailablePark;
        }
        return ResultCode.Ok;
    }

    /**
     * 添加怪物到停车位
     */
    public AddResult addMonster(int mid) {
        // Unlike spawnMonster, no gold is spent. Listeners hear onMonsterAdded, and a
        // monster_addto_park game event is queued with the slot index and id.
        AddResult r = new AddResult();
        r.result = checkSpaceForNewMonster();

        if (r.result.isFailed()) {
            return r;
        }

        int i = findEmptyPark();
        ParkingData.ParkEntry entry = parkingData.getEntry(i);
        entry.monsterId = mid;
        entry.setAsStand();
        markDirty(true);
        r.monsterId = mid;
        r.parkIndex = i;
        r.boxed = false;
        for (int j = 0; j < listeners.size; j++) {
            listeners.get(j).onMonsterAdded(i, mid);
        }
        player.gameEventDispatcher.queueEvent(GameEvent.monster_addto_park, i, mid);
        return r;
    }

    /**
     * 添加怪物到停车位，如果没有空间则创建幸运盒子
     *
     * @return AddResult 添加结果
     */
    public AddResult addMonsterOrLuckyBox(int mid) {
        // Always returns Ok. With no free slot the monster is queued as a quality-3 lucky box,
        // with parkIndex -1 and boxed true. Otherwise it is placed through addMonster, which
        // checks space again.
        AddResult r = new AddResult();
        r.result = checkSpaceForNewMonster();
        r.monsterId = mid;

        if (r.result.isFailed()) {
            r.boxed = true;
            r.result = ResultCode.Ok;
            r.parkIndex = -1;
            addLuckyBox(mid, 3);
        } else {
            AddResult added = addMonster(mid);
            r.boxed = false;
            r.result = ResultCode.Ok;
            r.monsterId = mid;
            r.parkIndex = added.parkIndex;
        }

        return r;
    }

    /**
     * 设置加速Buff等级
     *
     * @param level Buff等级 (0=无, >0=具体等级)
     */
    public void setSpeedBuffLevel(int level) {
        // Setting the current level again does nothing. A nonzero level adds its configured time
        // to any remaining time, so 30 left plus a level time of 60 gives 90. Level 0 clears the
        // time.
        if (parkingData.speedBuffLevel == level) return;
        parkingData.speedBuffLevel = level;
        if (level == 0) {
            parkingData.speedBuffTime = 0;
        } else {
            parkingData.speedBuffTime = parkingData.speedBuffTime + player.metaData.getSpeedBuff(level).time;
        }
        player.dispatchEvent(Player.EventType.SpeedBuffLevel);
        player.dispatchEvent(Player.EventType.SpeedBuffTime);
        markDirty(true);
    }

    /**
     * 获取当前Buff等级
     */
    public int getSpeedBuffLevel() {
        return parkingData.speedBuffLevel;
    }

    /**
     * For example, level 1 with delta 1 sets level 2 and adds level 2's configured time.
     */
    public void addSpeedBuffLevel(int delta) {
        setSpeedBuffLevel(parkingData.speedBuffLevel + delta);
    }

    /** Test-menu factor on the runners' speed, 1 when unchanged. */
    public int speedFactor = 1;

    public int getSpeedBuffTime() {
        return parkingData.speedBuffTime;
    }

    /**
     * 获取加速倍数
     */
    public int getSpeedMultiplier() {
        // Looks up the multiplier for the current level even when buff time is 0. getTotalSpeed
        // applies it only while time remains.
        return player.metaData.getSpeedBuff(parkingData.speedBuffLevel).mult;
    }

    /**
     * Counts of 0 or less are refused. The cap check uses count - 1, so adding 2 to level 8 and
     * free 3 tests 8 + 3 + 1 = 12, passes, and leaves free at 5. On success the open layout is
     * rebuilt from the new total.
     */
    public ResultCode addFreeParkCount(int count) {
        if (count <= 0) {
            return ResultCode.Invalid;
        }
        if (isParkLimitReached(count - 1)) {
            return ResultCode.Invalid;
        }
        parkingData.freeParkCount += count;
        setOpenCount(getTotalParkCount());
        markDirty(true);
        player.dispatchEvent(Player.EventType.ParkCountChange);
        return ResultCode.Ok;
    }

    /**
     * Refused when the count is unchanged or when the level and free counts already reach the cap.
     * The new count itself is not tested against the cap.
     */
    public ResultCode setLevelOpenCount(int count) {
        if (parkingData.levelOpenCount == count || isParkLimitReached(0)) {
            return ResultCode.Invalid;
        }
        parkingData.levelOpenCount = count;
        markDirty(false);
        setOpenCount(getTotalParkCount());
        player.dispatchEvent(Player.EventType.ParkCountChange);
        return ResultCode.Ok;
    }

    /**
     * VIP changes are not tested against the cap, since isParkLimitReached leaves VIP out.
     * setOpenCount still ignores totals above 15.
     */
    public void setVipCount(int count) {
        if (parkingData.vipCount == count) return;
        parkingData.vipCount = count;
        markDirty(false);
        setOpenCount(getTotalParkCount());
        player.dispatchEvent(Player.EventType.ParkCountChange);
    }

    /**
     * 设置停车格怪物ID
     */
    public void setMonsterId(int parkIndex, int monsterId) {
        // Only boxed slots can have their monster id replaced. Slots without a box and null
        // entries are ignored.
        ParkingData.ParkEntry entry = getEntry(parkIndex);
        if (entry == null) return;
        if (entry.boxType == 0) return;  // 不是盒子状态
        entry.monsterId = monsterId;
        markDirty(true);
    }

    /**
     * 设置停车格盒子类型
     */
    public void setBoxType(int parkIndex, int boxType) {
        // Changes an existing box only. Passing 0 removes the box, and passing the same type does
        // nothing.
        ParkingData.ParkEntry entry = getEntry(parkIndex);
        if (entry == null) return;
        if (entry.boxType == 0) return;
        if (entry.boxType == boxType) return;
        entry.boxType = boxType;
        markDirty(true);
    }

    /**
     * 获取幸运盒子数量
     */
    public int getLuckyBoxCount() {
        return parkingData.luckyBoxes.size;
    }

    /**
     * 应用停车位空间限制
     */
    public void applyParkSpaceLimit() {
        // 从 config 获取停车位限制
        setLevelOpenCount(player.levelMeta.park_space_limit);
    }

    /**
     * 重新排列停车格怪物（用于应用停车位限制后的调整）
     * 将超出跑道容量的怪物停止跑酷，并将超出有效停车格的怪物移动到有效位置
     */
    public void rearrangeParks() {
        // 1. 检查跑道容量，超出的怪物停止跑酷
        int excess_runway = getRunningCount() - player.getTotalRunway();
        // Each pass of this loop stops the running monster with the lowest id, taking the first
        // slot on ties. For example, with one runway and ids 4, 7 and 9 running, ids 4 and 7 are
        // stopped.
        if (excess_runway > 0) {
            for (int i = 0; i < excess_runway; ++i) {
                // 找到最低等级的怪物停止跑酷
                int lowest_mid = -1;
                int lowest_idx = 0;
                for (int j = 0; j < parkingData.parkList.size; j++) {
                    ParkingData.ParkEntry slot = parkingData.getEntry(j);
                    // 只检查跑酷中的怪物
                    if (!slot.isRunning()) continue;
                    if (slot.monsterId == -1) continue;
                    if (lowest_mid == -1 || slot.monsterId < lowest_mid) {
                        lowest_mid = slot.monsterId;
                        lowest_idx = j;
                    }
                }
                if (lowest_mid != -1) {
                    ParkingData.ParkEntry s1 = parkingData.getEntry(lowest_idx);
                    s1.setAsStand();
                    markDirty(true);
                }
            }
        }

        // 2. 检查无效停车格中是否有宠物，如果有则移动到有效停车格
        int valid_count = getOpenCount();
        // The second phase runs only when the grid has more slots than are open.
        int valid_limit = parkingData.getParkingCount() - valid_count;
        if (valid_limit > 0) {
            for (int i = 0; i < parkingData.parkList.size; i++) {
                ParkingData.ParkEntry invalid_slot = parkingData.getEntry(i);
                // 跳过空停车格和有效停车格
                if (invalid_slot.monsterId == -1) continue;
                if (invalid_slot.isValid()) continue;
                // 这是一个无效停车格上的宠物，需要移动到有效停车格
                // 找到等级最低的有效停车格上的宠物，由无效停车格的宠物覆盖
                int lowest_mid = -1;
                int lowest_valid_idx = 0;
                for (int j = 0; j < parkingData.parkList.size; j++) {
                    ParkingData.ParkEntry s = parkingData.getEntry(j);
                    if (s.monsterId == -1) continue;
                    if (!s.isValid()) continue;
                    if (lowest_mid == -1 || s.monsterId < lowest_mid) {
                        lowest_mid = s.monsterId;
                        lowest_valid_idx = j;
                    }
                }
                // The monster from the invalid slot takes over the valid slot holding the lowest
                // id, along with its box type and state. Each displaced monster repeats the
                // search, so several of them replace low monsters one after another.
                if (lowest_mid != -1 && lowest_valid_idx != i) {
                    ParkingData.ParkEntry s1 = parkingData.getEntry(lowest_valid_idx);
                    // 移动无效停车格的宠物到有效停车格
                    s1.monsterId = invalid_slot.monsterId;
                    s1.boxType = invalid_slot.boxType;
                    s1.state = invalid_slot.state;
                    // 清空无效停车格
                    invalid_slot.setAsStand();
                    invalid_slot.boxType = 0;
                    invalid_slot.monsterId = -1;
                    markDirty(true);
                }
            }
        }
    }

    public int getHintTime() {
        return hintTime;
    }

    /**
     * Unlike applyRunGuide, this resets the interval regardless of runGuideDone and also turns the
     * hint on.
     */
    public void startRunGuide() {
        setHintActive(true);
        parkingData.guideRunwayInterval = player.gameApp.valueConfig.freeRunCount.getGuideInterval();
        markDirty(false);
    }

    /**
     * Counts the same valid, empty slots that findEmptyPark looks for. A result of 0 means
     * findEmptyPark returns -1.
     */
    public int countEmptyParks() {
        int cnt = 0;
        for (int i = 0; i < parkingData.parkList.size; i++) {
            ParkingData.ParkEntry p = parkingData.getEntry(i);
            if (p.isValid() && p.isEmpty()) {
                cnt += 1;
            }
        }
        return cnt;
    }

    /**
     * 重置引导次数
     */
    public void resetGuides() {
        // The counters are cleared without marking data dirty, so the zeroed intervals are written
        // only by a later save.
        parkingData.guideRunwayInterval = 0;
        parkingData.guideParkInterval = 0;
        hintTime = 0;
    }

    /**
     * Unlike applyParkGuide, this resets the interval regardless of parkGuideDone and also turns
     * the hint on.
     */
    public void startParkGuide() {
        setHintActive(true);
        parkingData.guideParkInterval = player.gameApp.valueConfig.freeParkCount.getGuideInterval();
        markDirty(false);
    }

    /**
     * Hint time is set to 60 only when the hint switches from off to on. Calling this again while
     * active keeps the remaining time.
     */
    public void setHintActive(boolean active) {
        if (hintActive != active) {
            hintActive = active;
            if (hintActive) {
                hintTime = 60;
            }
        }
    }


    /**
     * Unlike checkCanMerge, running monsters may be upgraded and the slot's valid flag is not
     * checked. Ids of 30 or more are refused.
     */
    public ResultCode checkCanUpgrade(int parkIndex) {
        ParkingData.ParkEntry entry = getEntry(parkIndex);
        if (entry == null) return ResultCode.Invalid;
        if (entry.monsterId == -1) return ResultCode.Invalid;
        if (entry.monsterId >= 30) return ResultCode.Invalid; // 已达到最高等级
        if (entry.boxType != 0) return ResultCode.Invalid; // 盒子中不能升级

        return ResultCode.Ok;
    }

    /**
     * Raises the slot id by one directly, without monsterManager. It also reports the slot's
     * running flag and pass time, which stay unchanged.
     */
    public UpgradeResult upgradeMonster(int parkIndex) {
        UpgradeResult r = new UpgradeResult();
        r.result =checkCanUpgrade(parkIndex);
        if (r.result.isFailed()) return r;

        ParkingData.ParkEntry entry = getEntry(parkIndex);
        entry.monsterId ++; // 升级怪物等级
        r.monsterId = entry.monsterId;
        r.running = entry.isRunning();
        r.passTime = entry.passTime;

        markDirty(true);
        return r;
    }

    public int getTotalMergeCount() {
        return parkingData.totalMergeCount;
    }

    /**
     * 跑酷结果
     */
    public class RunResult {
        public ResultCode result;
    }

    /**
     * 停车位刷怪结果
     */
    public class SpawnResult {
        /**
         * These defaults remain when the check or the purchase fails.
         */
        public int parkIndex = -1;
        public int monsterId = -1;
        public ResultCode result = ResultCode.Invalid;
    }

    /**
     * 移动操作结果
     */
    public class MoveResult {
        /**
         * Stays 0 when the move is refused.
         */
        public int monsterId;
        public ResultCode result;
    }

    /**
     * 交换怪物结果
     */
    public class SwapResult {
        /**
         * Ids from before the swap. sourceMonsterId was at the first index.
         */
        public int sourceMonsterId;
        public int targetMonsterId;
        public ResultCode result;
    }

    /**
     * 停车位信息（统一版本，使用 ParkingData.ParkEntry）
     */
    public class ParkSlotInfo {
        public boolean running;
        public boolean stand;
        public int monsterId;
        public float passTime;
        public boolean valid;    // 此停车位是否有效（已开通）
        public int index;        // 停车位索引
        public int boxType;      // 盒子类型（0=无）
    }

    /**
     * 合并怪物结果
     */
    public class MergeResult {
        public int monsterId;
        /**
         * True only when a running target was stopped by the merge.
         */
        public boolean wasRunning;
        public boolean eggAdded;
        public ResultCode result;
    }

    /**
     * 添加怪物结果
     */
    public class AddResult {
        /**
         * Set to -1 by addMonsterOrLuckyBox when the monster is queued. It stays 0 when addMonster
         * is refused.
         */
        public int parkIndex;
        public int monsterId;
        public boolean boxed;
        public ResultCode result;
    }

    /**
     * 开启盒子结果
     */
    public class OpenBoxResult {
        public ResultCode result;
        public int parkIndex;
        public int monsterId;
        public int boxType;
        public int remainingBoxes;
    }

    /**
     * reward and parkIndex are set only when the sale goes through.
     */
    public class SellResult {
        public ResultCode result;
        /**
         * 出售获得的收益
         */
        public Cost reward;
        public int parkIndex;
    }

    /**
     * Declared static, unlike the other result classes, so it can be created without a ParkManager
     * instance.
     */
    public static class UpgradeResult {
        public ResultCode result;
        public int monsterId;
        public boolean running;
        public float passTime;
    }
}
