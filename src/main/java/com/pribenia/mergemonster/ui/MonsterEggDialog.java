/*
 * Shows a dialog for one monster egg: its egg count, a spine preview and three buttons.
 * showMonster, called from onOpen with an Integer id, sets monsterId and count, which setupSpine
 * and onFinish then read. The collect button only reports a click to the tag helper. When the
 * player's reward listener reports the MergeMonsterEggVideo point, the controller switches to the
 * "reward" state. The reward button then finishes with success, and giveup finishes without it.
 * Both tell the optional ResultCallback how it ended.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;
import unnamed.SpineNode;

public class MonsterEggDialog extends Callback {

    Label countLabel;
    Player player = ((GameStage) app).player;
    int monsterId;
    int count;
    ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(boolean isVideoResult);
    }

    @Override
    public void onOpen(Object[] arguments) {
        // Argument 0 must be an Integer monster id. It is cast without a check.
        showMonster(((Integer) arguments[0]).intValue());
    }

    public void showMonster(int id) {
        monsterId = id;
        count = player.monsterEggManager.getEggCount(id);
        countLabel.setText("" + count);
        Label num2 = find("num2");
        num2.setParam("count", count).apply();
    }

    public MonsterEggDialog() {
        super();
        load("main/界面/商业化/怪物蛋界面");
        countLabel = find("num");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered under this dialog, so onDestroy can remove it with unregisterAll.
        player.registerRewardListener(this, (videoPoint)->{
            if(videoPoint == TagHelper.VideoPointType.MergeMonsterEggVideo.ordinal()) {
                controller.setState("state", "reward");
            }
        });
    }

    public void onFinish(boolean success) {
        if(success) {
            // Adds one fewer box than the egg count, so four eggs give three. The constant 6 is
            // passed as given.
            player.parkManager.addLuckyBoxes(monsterId, 6, count -1);
            player.monsterEggManager.consumeEgg(true);
            if(resultCallback != null) {
                resultCallback.onResult(true);
            }
            return;
        }
        // A give-up consumes the egg with false and logs the event. No boxes are added.
        player.monsterEggManager.consumeEgg(false);
        ((GameStage) app).tagHelper.videoPointTracker.logMergeMonsterEgg(6 + 4);
        if(resultCallback != null) {
            resultCallback.onResult(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.unregisterAll(this);
    }

    @Override
    protected void onShow() {
        // Each time the dialog is shown, it starts in the "normal" state until the reward listener
        // switches it.
        controller.setState("state", "normal");
        setupSpine();
    }

    void setupSpine()
    {
        SpineNode spine = find("spineNode");
        spine.setScale(0.5f);
        // The skin comes from monsterId, so showMonster must have run before this.
        spine.setSkin(player.monsterManager.getMonster(monsterId).getResName());
        spine.setAnimation("stand3");
        ((Label) find("monsterId")).setText("" + monsterId);
    }

    @Override
    protected void bindListeners() {
        ((Button)find("collect")).setClickListener((button)-> {
            ((GameStage) app).tagHelper.clickMergeMonsterEgg();
        });

        ((Button)find("giveup")).setClickListener((button)-> {
            onFinish(false);
            close();
        });

        ((Button)find("reward")).setClickListener((button)-> {
            onFinish(true);
            close();
        });
    }

    public void setResultCallback(ResultCallback callback) { resultCallback = callback; }
}
