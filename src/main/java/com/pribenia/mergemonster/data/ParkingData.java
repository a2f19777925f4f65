/*
 * Holds the parking grid: a list of 15 slots, each a ParkEntry that holds a monster, a box or
 * nothing. It also keeps counters for opened slots and a list of LuckyBox records that refer to
 * slots by index. ParkingData only counts across the slots, while ParkEntry methods move a single
 * slot between the empty, standing and running states.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.IMeta;

public class ParkingData implements IMeta{
    public static final int PARK_STATE_EMPTY = 0;
    public static final int PARK_STATE_STAND = 1;
    public static final int PARK_STATE_RUNNING = 2;

    // 每一次合并计数
    int totalMergeCount = 0;

    int guideParkInterval;

    int guideRunwayInterval;

    // 开放的格子
    int openCount = 4;
    // 等级开放的格子数量
    int levelOpenCount = 4;
    // 免费开通的格子
    int freeParkCount = 0;

    // 视频开通的格子
    int vipCount = 0;

    int speedBuffTime;
    int speedBuffLevel;

    Array<ParkEntry> parkList;
    Array<LuckyBox> luckyBoxes;

    /**
     * Every slot is created up front, so none is null; slots 0, 1, 3 and 4 start valid and the
     * rest start invalid.
     */
    public ParkingData() {
        parkList = new Array<>(ParkEntry.class);
        parkList.setSize(15);
        for (int i = 0; i < parkList.size; i++) {
            parkList.items[i] = new ParkEntry();
        }

        parkList.items[0].valid = 1;
        parkList.items[1].valid = 1;
        parkList.items[3].valid = 1;
        parkList.items[4].valid = 1;

        this.luckyBoxes = new Array<>();
    }


    /**
     * Returns null for an index outside 0..14 instead of throwing.
     */
    ParkEntry getEntry(int index) {
        if (index < 0 || index >= parkList.size) {
            return null;
        }
        return parkList.get(index);
    }

    /**
     * Counts running slots but skips any slot that holds a box (boxType not 0).
     */
    int getRunningCount() {
        int result = 0;
        for (int i = 0; i < parkList.size; i++) {
            ParkEntry entry = parkList.get(i);
            if (entry.boxType != 0) {
                continue;
            }

            if (entry.isRunning()) {
                ++result;
            }
        }

        return result;
    }

    /**
     * Counts every slot with a monster id set, whatever its state or box type.
     */
    int getParkingCount() {
        int result = 0;
        for (int i = 0; i < parkList.size; i++) {
            ParkEntry entry = parkList.get(i);
            if (entry.monsterId != -1) {
                ++result;
            }
        }

        return result;
    }



    public static class ParkEntry implements IMeta{
        // 当前经过的时间
        float passTime = 0;
        int monsterId = -1;
        int state = PARK_STATE_EMPTY;

        //是否是有效格子
        int valid = 0;

        // 盒子类型
        int boxType = 0;

        boolean isRunning() {
            return state == PARK_STATE_RUNNING;
        }

        boolean isStand() {
            return state == PARK_STATE_STAND;
        }

        boolean isValid() {
            return valid != 0;
        }
        boolean isInvalid() {
            return valid == 0;
        }

        /**
         * Clears state, timer, monster and box together, so isEmpty becomes true.
         */
        public void setEmpty() {
            state = PARK_STATE_EMPTY;
            passTime = 0;
            monsterId = -1;
            boxType = 0;
        }

        /**
         * Restarts the timer and keeps the monster id.
         */
        public void setAsStand() {
            passTime = 0;
            state =PARK_STATE_STAND;
        }

        /**
         * A slot with a box is never empty. Without a box, it is empty if either the state is
         * empty or no monster is set.
         */
        public boolean isEmpty() {
            return (state == PARK_STATE_EMPTY || monsterId == -1) && boxType == 0;
        }

        /**
         * Unlike setAsStand, this leaves passTime unchanged.
         */
        public void setAsRunning() {
            state = PARK_STATE_RUNNING;
        }

        public int getMonsterId() {
            return monsterId;
        }

        public void setMonsterId(int monsterId) {
            this.monsterId = monsterId;
        }

        public int getBoxType() {
            return boxType;
        }
    }




    public static class LuckyBox implements IMeta{

        public static final int kLiHe = 1;
        public static final int kJinDan = 2;
        public static final int kColorLiHe = 3;
        public static final int kMonsterEge = 4;
        public static final int kSpecialBox = 5;
        public static final int kHatchEge = 6;
        // 怪物id
        public int monsterId;

        // box type
        public int type;

        /**
         * Index into parkList of the slot this box sits in.
         */
        public int parkIndex;
    }
}
