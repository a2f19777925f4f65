/*
 * Keeps the VIP flag and a VIP reward that can be claimed once until it is reset, both held in the
 * player's VIP save data. setVip pushes changes to the player and to registered listeners, and VIP
 * status also raises the coin and experience multipliers. A reward is claimable while VIP and not
 * yet rewarded; claimReward uses up that chance and resetReward reopens it. Claims consult the
 * fairy manager: on set claim counts the reward is a level of fairy "101" instead of diamonds.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.Player;

public class VipManager {
    Player player;
    Player.VipData vipData;
    Array<VipListener> listeners;

    public static class RewardResult {
        public boolean granted = false;
        public boolean fairyReward = false;
        public int amount = 0;
    }

    public static class RewardPreview {
        public boolean canClaim = false;
        public String rewardType;
        public int fairyShortfall = 0;
        public int dayIndex = 0;
    }

    public interface VipListener {
        public void onVipChanged();
    }

    public VipManager(Player player, Player.VipData vipData) {
        this.player = player;
        this.vipData = vipData;
        this.listeners = new Array<>();
    }

    public void onCreate() {
    }

    /**
     * Acts only on a real change; vipCount rises on each switch to VIP, so turning VIP off and on
     * twice adds 2.
     */
    public void setVip(boolean vip) {
        if (vipData.isVip != vip) {
            vipData.isVip = vip;
            if (vip) vipData.vipCount++;
            player.onVipChanged();
            player.markDirty();
            for (VipListener listener : listeners) {
                listener.onVipChanged();
            }
        }
    }

    public boolean isVip() {
        return vipData.isVip;
    }

    public boolean canClaimReward() {
        return vipData.isVip && vipData.rewarded == 0;
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * VIP gives 10 percent more coins here and 20 percent more experience in getVipExpMultiplier.
     */
    public float getVipCoinMultiplier() {
        if (vipData.isVip) {
            return 1.1f;
        }
        return 1.0f;
    }

    public float getVipExpMultiplier() {
        if (vipData.isVip) {
            return 1.2f;
        }
        return 1.0f;
    }

    public float getRewardRate() {
        return 0.1f;
    }

    /**
     * fairyShortfall is the levels left for fairy "101", and dayIndex cycles 0 to 6 over claims. A
     * shortfall of 2 or more gives fairy_all; otherwise claim counts 14 to 20 give fairy_1, a
     * shortfall of 1 gives fairy_all, and anything else gives normal. Example: shortfall 1 and
     * count 15 give fairy_1.
     */
    public RewardPreview getRewardPreview() {
        RewardPreview preview = new RewardPreview();
        preview.canClaim = canClaimReward();
        FairyMonsterManager mgr = player.fairyMonsterManager;
        int level = mgr.getLevel("101");
        int rest = mgr.getLevelCount("101") - level;
        preview.fairyShortfall = rest;
        preview.dayIndex = vipData.rewardCount % 7;
        int rewardCount = vipData.rewardCount;
        preview.rewardType = "normal";
        if (preview.fairyShortfall >= 2) {
            preview.rewardType = "fairy_all";
        } else {
            if (rewardCount >= 14 && rewardCount <= 20) {
                preview.rewardType = "fairy_1";
            } else if (preview.fairyShortfall > 0) {
                preview.rewardType = "fairy_all";
            }
        }
        return preview;
    }

    /**
     * Returns null when no claim is open. The count is raised before it is tested, so the claim
     * that takes it from 2 to 3 upgrades "101" if that fairy is below its level count; every other
     * claim adds 10 diamonds.
     */
    public RewardResult claimReward() {
        if (!this.canClaimReward()) return null;
        RewardResult result = new RewardResult();
        vipData.rewarded = 1;
        vipData.rewardCount++;
        FairyMonsterManager mgr = player.fairyMonsterManager;
        int level = mgr.getLevel("101");
        int rest = mgr.getLevelCount("101") - level;
        if (rest > 0) {
            int rewardCount = vipData.rewardCount;
            boolean reward = false;
            // on these claim counts the reward is a fairy level instead of diamonds
            if (rewardCount == 3 || rewardCount == 6 || rewardCount == 10 || rewardCount == 13 ||
                    rewardCount == 17) {
                reward = true;
            }
            if (reward) {
                result.fairyReward = true;
                mgr.upgradeFairy("101");
            }
        }
        if (!result.fairyReward) {
            result.granted = true;
            result.amount = 10;
            player.addDiamond(10);
        }
        player.gameApp.tagHelper.videoPointTracker.logVipCollect();
        player.setDirty(true);
        return result;
    }

    /**
     * Reopens the claim and notifies through VipChanged; vipCount and rewardCount are left as they
     * are.
     */
    public void resetReward() {
        vipData.rewarded = 0;
        player.dispatchEvent(Player.EventType.VipChanged);
    }
}
