/*
 * Shows a special gift box with the monster of a given level and reports the outcome through
 * ResultListener. The upgrade button starts a video through the tag helper. On the
 * SpecialGiftBoxVideo reward it opens a MonsterRewardDialog for that level and reports true once
 * that dialog's callback runs. A skip or the give-up button reports false. setParams must supply
 * the level as an int before onShow reads it.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;

import unnamed.SpineNode;

public class SpecialGiftBoxDialog extends Callback {
    SpineNode spineNode;
    GameStage app;
    Player player;
    int level;
    ResultListener resultListener;

    public SpecialGiftBoxDialog() {
        app = ((GameStage) stage);
        player = app.player;
        loadLayout("main/界面/商业化/特殊盒子");
        setSize(stage.getWidth(), stage.getHeight());

        spineNode = findChild("m_spineNode");
    }

    @Override
    public void setParams(Object[] params) {
        // params[0] is cast straight to int, so it must be a boxed Integer.
        level = (int) params[0];
    }

    @Override
    public void onEnter() {
        super.onEnter();
        player.registerRewardListener(this, value -> {
            if (value == TagHelper.VideoPointType.SpecialGiftBoxVideo.ordinal()) {
                MonsterRewardDialog reward = stage.getCurrentScreen()
                        .open(MonsterRewardDialog.class, level);
                // onExit clears the field, so the listener is captured here to stay reachable from
                // the reward dialog's callback after this dialog exits.
                ResultListener listener = resultListener;
                reward.setCallback(v -> {
                    if (listener != null) {
                        listener.onResult(true);
                    }
                });
                close();
            }
        });

        // Skipping the video reports false and closes, like giving up.
        player.registerSkipListener(this, value -> {
            if (value == TagHelper.VideoPointType.SpecialGiftBoxVideo.ordinal()) {
                if (resultListener != null)
                    resultListener.onResult(false);
                close();
            }
        });
    }

    @Override
    public void onExit() {
        super.onExit();
        // Clearing the listener stops an exited dialog from reporting a result.
        resultListener = null;
        player.unregisterAll(this);
    }

    @Override
    protected void onShow() {
        // The level given to setParams selects the monster shown.
        MonsterEntity monster = player.monsterManager.getMonster(level);
        spineNode.setSkeleton(monster.getResName());
        spineNode.setAnimation("stand1");

        ((Label) findChild("level")).setText("" + level);
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    protected void bindEvents() {
        ((Button) findChild("upgrade")).setClickListener(button -> {
            // This only starts the video; the result comes back through the listeners registered
            // in onEnter.
            app.tagHelper.clickSpecialGiftBox();
        });
        ((Button) findChild("giveup")).setClickListener(button -> {
            if (resultListener != null)
                resultListener.onResult(false);
            close();
        });
    }

    public interface ResultListener {
        void onResult(boolean value);
    }
}
