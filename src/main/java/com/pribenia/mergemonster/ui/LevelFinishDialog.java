/*
 * A button that mirrors the state of the current task as reported through
 * TaskManager.TaskStateListener. An inactive task hides it; otherwise it is shown with a "finish"
 * or "unfinish" state, and its animation plays only when the task is finished. A click opens
 * TaskAchievementDialog and logs the click, and closing that dialog calls
 * taskManager.notifyListener. onClose clears the task manager's listener.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.TaskManager;
import com.ui.Button;

public class LevelFinishDialog extends Button implements TaskManager.TaskStateListener, Button.ClickListener {
    private Player player;

    @Override
    protected void onCreate(JsonValue root) {
        super.onCreate(root);
        // gameStage must be a GameStage by the time onCreate runs.
        player = ((GameStage) gameStage).player;
        addClickListener(this);
    }

    @Override
    protected void onDispose() {
        super.onDispose();
        player.unregisterAll(this);
    }

    private void trackFinish(boolean isFinish) {
        // The finished flag sets both the state value and whether the animation plays or stops.
        stateData.set("", isFinish ? "finish" : "unfinish");
        if (isFinish) {
            stateData.play("");
        }
        else {
            stateData.stop("");
        }
    }

    @Override
    public void onStateChanged(boolean state, boolean isFinished) {
        // An inactive task hides the button and leaves its finish state as it was.
        if (!state) {
            setVisible(false);
            return;
        }

        setVisible(true);
        trackFinish(isFinished);
    }

    @Override
    public void onClose() {
        super.onClose();
        player.taskManager.clearListener();
    }

    @Override
    public void onButtonClick(Button button) {
        TaskAchievementDialog tad = player.gameApp.getUiManager().show(TaskAchievementDialog.class);
        // notifyListener runs whenever the achievement dialog closes, so the task state is pushed
        // again after the player leaves that dialog.
        tad.setCloseListener(clb -> player.taskManager.notifyListener());
        player.gameApp.tagHelper.guide.logClickTask();
    }
}
