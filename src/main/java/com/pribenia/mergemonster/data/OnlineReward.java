/*
 * Runs a timed online reward. After a cooling countdown the player can claim gold based on park
 * speed, up to a configured number of times. State is held in the saved OnlineRewardData: leftTime
 * counts down through tick and setLeftTime, and claim raises the counters and restarts the
 * countdown. Most changes queue online_reward_changed.
 */
package com.pribenia.mergemonster.data;

import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.ui.Cost;

public class OnlineReward
{
    Player.OnlineRewardData data;

    Player player;

    GameStage gameApp;

    public OnlineReward(Player player, Player.OnlineRewardData data)
    {
        this.data = data;
        this.player = player;
        this.gameApp = this.player.gameApp;
        // A stored leftTime of -1 is replaced by the full cooling time, so the first claim waits
        // one whole cooldown.
        if (this.data.leftTime == -1)
            this.data.leftTime = gameApp.valueConfig.onlineReward.getCoolingTime();
    }

    public int getMaxTimes()
    {
        return gameApp.valueConfig.onlineReward.getMaxRecieveTimes();
    }

    public int getRemainTimes()
    {
        return getMaxTimes() - data.recieveTimes;
    }

    public int getCoolingTime()
    {
        return gameApp.valueConfig.onlineReward.getCoolingTime();
    }

    public int getLeftTime()
    {
        return data.leftTime;
    }

    /**
     * Adds a click-interval check on top of checkReceivable by passing the count the next claim
     * would reach (rewardCount + 1) to isClickInterval; a true answer gives NoClickInterval. claim
     * itself does not call this method.
     */
    public ResultCode checkClaimable()
    {
        ResultCode result = checkReceivable();
        if (result.isOk())
        {
            if (!gameApp.valueConfig.onlineReward.isClickInterval(data.rewardCount + 1))
            {
                return ResultCode.Ok;
            }
            else
            {
                return ResultCode.NoClickInterval;
            }
        }
        return result;
    }

    /**
     * Checks run in this order: the feature switch, then the claim limit, then the remaining time.
     */
    public ResultCode checkReceivable()
    {
        if (!player.gameApp.valueConfig.onlineReward.isEnabled())
        {
            return ResultCode.NoSwitch;
        }
        if (data.recieveTimes >= getMaxTimes())
        {
            return ResultCode.ToMaxRecieveTimes;
        }
        if (data.leftTime > 0)
        {
            return ResultCode.TimeNotArrived;
        }
        return ResultCode.Ok;
    }

    /**
     *  get reward item
     */
    public Cost getRewardItem()
    {
        // The base reward is the park speed times 96 (4 * 24).
        return player.parkManager.computeParkSpeed().multiply(4 * 24);
    }

    /**
     * rewardIndex multiplies the base, and any index above 1 also counts as a video reward. For
     * example, speed 5 with index 2 pays 5 * 96 * 2 = 960. When the check fails, only result is
     * set and rewardItem stays null.
     */
    public ClaimResult claim(int rewardIndex)
    {
        ClaimResult result = new ClaimResult();

        result.result = checkReceivable();
        if (result.result.isOk())
        {
            Cost reward = getRewardItem().multiply(rewardIndex);
            player.addGoldChecked(reward);
            data.recieveTimes++;
            data.rewardCount++;
            if (rewardIndex > 1)
            {
                data.videoRewardCount++;
            }
            data.leftTime = getCoolingTime();

            player.setDirty(true);
            player.gameEventDispatcher.queueEvent(GameEvent.online_reward_changed);
            result.rewardItem = reward;
        }

        return result;
    }

    public void tick()
    {
        if (this.gameApp.valueConfig.onlineReward.isEnabled())
        {
            // The countdown stops once the claim limit is reached or the feature is switched off.
            if (data.recieveTimes < this.getMaxTimes() && data.leftTime > 0)
            {
                this.setLeftTime(data.leftTime - 1);
            }
        }
    }

    /**
     * Does nothing when the value is unchanged and clamps negative values to zero. setDirty
     * receives true only when the countdown reaches zero.
     */
    public void setLeftTime(int leftSeconds)
    {
        if (data.leftTime != leftSeconds)
        {
            data.leftTime = leftSeconds;
            if (data.leftTime <= 0)
            {
                data.leftTime = 0;
            }
            player.setDirty(data.leftTime == 0);
            player.gameEventDispatcher.queueEvent(GameEvent.online_reward_changed);
        }
    }

    /**
     * Clears only the claim count. leftTime and the reward counters are kept, and the player is
     * not marked dirty.
     */
    public void reset()
    {
        data.recieveTimes = 0;
        this.player.gameEventDispatcher.queueEvent(GameEvent.online_reward_changed);

    }


    public static class ClaimResult
    {

        public Cost rewardItem;

        public ResultCode result;

    }
}
