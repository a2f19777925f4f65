/*
 * Counts how many times the player has taken the daily reward, against a maximum read from the
 * value config, and pays gold based on park speed on each claim. The count lives in the player's
 * saved DailyRewardData, so receive and resetReceived both mark the player dirty and queue
 * daily_reward_changed after they change it.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.ui.Cost;

public class DailyReward
{
    Player player;

    Player.DailyRewardData data;

    public DailyReward(Player player, Player.DailyRewardData data)
    {
        this.player = player;
        this.data = data;
    }

    public int getRemainTimes()
    {
        // Nothing clamps this value, so it goes negative if the stored count is above the
        // configured maximum.
        return getMaxTimes() - data.recieveTimes;
    }

    public int getMaxTimes()
    {
        return player.gameApp.valueConfig.dailyReward.getMaxRecieveTimes();
    }

    public ResultCode checkReceivable()
    {
        if (data.recieveTimes >= getMaxTimes())
        {
            return ResultCode.ToMaxRecieveTimes;
        }

        return ResultCode.Ok;
    }

    public Cost getReward()
    {
        // The reward is the park speed times 360 (3 * 120); for example, a speed of 10 pays 3600.
        return player.parkManager.computeParkSpeed().multiply(3 * 120);
    }

    public void receive()
    {
        // When the limit is reached, receive does nothing and reports nothing; callers read
        // checkReceivable to get the reason.
        if (checkReceivable().isOk())
        {
            Cost reward = getReward();
            data.recieveTimes++;
            player.addGoldChecked(reward);
            player.markDirty();
            player.gameEventDispatcher.queueEvent(GameEvent.daily_reward_changed);
        }
    }

    public void resetReceived()
    {
        this.data.recieveTimes = 0;
        this.player.markDirty();
        this.player.gameEventDispatcher.queueEvent(GameEvent.daily_reward_changed);

    }

    public int getReceivedTimes()
    {
        return data.recieveTimes;
    }
}
