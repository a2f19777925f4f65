/*
 * Holds one ranking entry's revenue, the rank name, a position and an icon. updateRevenue
 * interpolates revenue across seven daily checkpoints counted from initTime, and after day 6 it
 * grows by dailyGrowth per whole day. A finished entry keeps its last revenue and picks an icon
 * id. updateStepCount sets the displayed position from the list index, and for a finished last
 * entry derives it from totalRevenue. getRankIcon turns iconId into a resource path.
 */
package com.pribenia.mergemonster.data;

import com.ui.Cost;

public class RevenueSchedule {
    public Cost revenue;
    public String rankName;
    public int stepCount;
    public boolean isFinished;
    Cost revenueDay0;
    Cost revenueDay1;
    Cost revenueDay2;
    Cost revenueDay3;
    Cost revenueDay4;
    Cost revenueDay5;
    Cost revenueDay6;
    int iconId;
    float dailyGrowth;
    /**
     * iconId -1 marks the icon as not yet picked, and a dailyGrowth of 1 keeps revenue flat after
     * day 6 unless it is changed.
     */
    RevenueSchedule () {
        iconId = -1;
        dailyGrowth = 1.0F;
    }
    /**
     * Times are in milliseconds. A finished schedule freezes revenue and picks iconId once,
     * from 1, 4, 6, 8, 9, by initTime mod 5.
     */
    void updateRevenue(long initTime, long curTime) {
        if (isFinished) {
            if (iconId < 0) {
                int[] iconIds = new int[]{1, 4, 6, 8, 9};
                iconId = iconIds[(int)(initTime % iconIds.length)];
            }
            return;
        }
        // One day is 86,400,000 milliseconds.
        long oneDay = 1000 * 24 * 3600;
        long diff = curTime - initTime;
        int day = (int)(diff / oneDay);
        // Elapsed 1.5 days gives day 1 and a dayPart of 0.5, so revenue sits halfway between
        // revenueDay0 and revenueDay1.
        float dayPart = (diff - day * oneDay * 1.0f) / oneDay;
        Cost start = null;
        Cost end = null;
        // On day 0 there is no start value, so revenue grows from zero toward revenueDay0.
        if (0 == day) {
            end = revenueDay0;
        } else if (1 == day) {
            start = revenueDay0;
            end = revenueDay1;
        } else if (2 == day) {
            start = revenueDay1;
            end = revenueDay2;
        } else if (3 == day) {
            start = revenueDay2;
            end = revenueDay3;
        } else if (4 == day) {
            start = revenueDay3;
            end = revenueDay4;
        } else if (5 == day) {
            start = revenueDay4;
            end = revenueDay5;
        } else if (6 == day) {
            start = revenueDay5;
            end = revenueDay6;
        } else {
            start = revenueDay6;
        }

        // Interpolate within the current day; past the last day, grow from the final value
        if (null == start) {
            revenue = end.multiply(dayPart);
        } else if (null == end) {
            // With dailyGrowth 1.1, day 8 gives revenueDay6 * 1.1^2 = 1.21 times revenueDay6.
            revenue = revenueDay6.multiply(Math.pow(dailyGrowth, (day - 6)));
        } else {
            revenue = start.add(end.minus(start).multiply(dayPart));
        }
    }

    /**
     * The position defaults to index + 1. For a finished last entry with a totalRevenue, it
     * becomes ceil(9527 - 9327 * ratio): a ratio of 1 gives 200 and 0.5 gives 4864, and zero
     * revenue gives 9527.
     */
    void updateStepCount(Cost totalRevenue, int len, int index) {
        stepCount = index + 1;
        if (isFinished && index == len - 1 && null != totalRevenue) {
            if (revenue.greaterThan(0)) {
                stepCount = (int)(Math.ceil(9527 - (9327 * totalRevenue.ratioTo(revenue))));
            } else {
                stepCount = 9527;
            }
        }
    }

    public String getRankIcon(){
        // Any iconId outside 1 to 34 shows player_1.
        if(iconId <=0 || iconId >=35)
        {
            return "rank/player_" + 1;
        }
        else{
            if(iconId <=10)
            {
                // Ids 1 through 34 map to their own path, so the 10 and under split returns the
                // same form as ids above 10.
                return "rank/player_" + iconId;
            }
        }
        return "rank/player_" + iconId;
    }
}
