/*
 * Runs a countdown toward showing a lucky star and picks its reward type with a weighted roll.
 * tick lowers leftTime while the star is not ready; at zero it flags ready and queues
 * lucky_star_qppear, and setReady(false) restarts the countdown once the star is used. The
 * constructor and a monster unlock listener restart the countdown only while the feature is
 * enabled and the highest unlocked monster reaches the configured minimum id.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.math.MathUtils;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ValueConfig;

public class LuckyStar {
    Player player;
    GameStage gameApp;
    Player.LuckyStarData data;
    public enum ResultType {
        luckyPig,
        luckySolt,
        luckyEgg,
    }

    public LuckyStar(Player player, Player.LuckyStarData data) {
        this.player = player;
        this.data = data;
        this.gameApp = player.gameApp;
        // Each monster unlock restarts the countdown from the full interval when showing is
        // allowed, even partway through a count.
        player.gameEventDispatcher.addListener(GameEvent.monster_unlock, this, (event) -> {
            if(canShowLuckyStar()) {
                data.leftTime = gameApp.valueConfig.luckyStar.getDropIntervalTime();
            }
        });
        // A saved countdown already at 0 is restarted on load instead of making the star ready at
        // once.
        if(data.leftTime <=0 && canShowLuckyStar()) {
            data.leftTime = gameApp.valueConfig.luckyStar.getDropIntervalTime();
            isReady = false;
        }
    }

    public boolean canShowLuckyStar() {
        if(!gameApp.valueConfig.luckyStar.isEnabled()) {
            return false;
        }
        int monsterId = player.monsterManager.getHighestUnlocked().getId();
        return monsterId >= gameApp.valueConfig.luckyStar.getMinMonsterId();
    }
    public int getLeftTime() {
        return data.leftTime;
    }
    /**
     * Starts false, so a fresh instance counts down.
     */
    boolean isReady;
    public void setReady(boolean ready){
        this.isReady = ready;
        if(!this.isReady){
            ValueConfig.LuckyStar star = gameApp.valueConfig.luckyStar;
            data.leftTime = star.getDropIntervalTime();
            player.setDirty(false);
        }
    }
    /**
     * Picks a number in 1..sum and walks the bands pig, then solt, then egg. Example: pig 5, solt
     * 3, egg 2 give sum 10, so 1–5 is pig, 6–8 solt and 9–10 egg. With sum 0 the number stays 0,
     * which picks pig whenever pig_ratio is not negative.
     */
    public ResultType rollResult() {
        ValueConfig.LuckyStar star = gameApp.valueConfig.luckyStar;
        star.checkLoadAB(gameApp.platform);
        int sum = star.egg_ratio + star.pig_ratio +star.solt_ratio;
        int random =0;
        if(sum>0) {
            random = MathUtils.random(1, sum);
        }
        ResultType result = ResultType.luckyPig;
        if(random<= star.pig_ratio){
            result = ResultType.luckyPig;
        }else if(random<=star.pig_ratio+star.solt_ratio){
            result = ResultType.luckySolt;
        }else {
            result = ResultType.luckyEgg;
        }
        return result;
    }

    /**
     * Each call removes one unit from leftTime; the event is queued once per countdown, because
     * isReady stays true until setReady(false).
     */
    public void tick() {
        if(!isReady) {
            if(data.leftTime > 0) {
                data.leftTime--;
                if (data.leftTime <= 0) {
                    isReady = true;
                    player.gameEventDispatcher.queueEvent(GameEvent.lucky_star_qppear);
                }
            }
        }
    }
}
