/*
 * One tappable row of the task list, serving both daily tasks and achievements. bindTask fills the
 * title, progress bar, reward and the three controller states c1, c2 and c3 from a task progress.
 * A tap in the "collect" state hands the row to the task manager. The task manager then answers
 * through setCurrent, which plays a reward effect and rebinds the row when the claim succeeded.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.TaskManager;
import com.ui.Button;
import com.ui.Label;
import com.ui.ProgressBar;

public class TaskItemView extends Button implements TaskManager.TaskHolder, Button.ClickListener {

    Label titleLabel;
    ProgressBar progressBar;
    Label progressLabel;
    Label amountLabel;
    TaskManager.TaskProgress task;
    private Player player;

    public TaskItemView() {
        player = ((GameStage) gameStage).player;
    }

    @Override
    protected void init() {
        super.init();
        titleLabel = findChild("name");
        progressBar = findChild("p");
        progressLabel = findChild("p_name");
        amountLabel = findChild("num");
        addClickListener(this);
    }

    void bindTask(TaskManager.TaskProgress progress) {
        task = progress;
        // Daily tasks measure against baseTarget and achievements against target; progress 3 of 10
        // gives a bar of 0.3 and the label "3/10".
        if (JsonMeta.TaskMeta.isDailyTask(task.taskType)) {
            titleLabel.setVar("target", progress.baseTarget);
            controller.setState("c3", "task");
            progressBar.setProgress(task.progress * 1.0f / (task.baseTarget));
            progressLabel.setText(task.progress + "/" + task.baseTarget);
        } else {
            titleLabel.setVar("target", progress.target);
            controller.setState("c3", "ach");
            progressBar.setProgress(task.progress * 1.0f / (task.target));
            progressLabel.setText(task.progress + "/" + task.target);
        }
        titleLabel.setText(progress.title);
        amountLabel.setText(task.rewardValue + "");
        if (JsonMeta.TaskMeta.isDiamondRewardType(task.rewardType)) {
            controller.setState("c1", "diamond");
        } else {
            controller.setState("c1", "gold");
        }

        // STATE_FINISH maps to "collect" and STATE_UNFINISH to "unfinish"; every other state shows
        // "received".
        int state = task.getState();
        if (state == Player.TaskItemData.STATE_FINISH) {
            controller.setState("c2", "collect");
        } else if (state == Player.TaskItemData.STATE_UNFINISH) {
            controller.setState("c2", "unfinish");
        } else {
            controller.setState("c2", "received");
        }
    }

    @Override
    public void onClick(Button caller) {
        // Only rows in the "collect" state claim; taps on unfinished or received rows do nothing.
        if (controller.getValue("c2").equals("collect")) {
            player.taskManager.claimReward(this);
        }
    }

    @Override
    public TaskManager.TaskProgress getCurrent() {
        return task;
    }

    @Override
    public void setCurrent(TaskManager.TaskProgress progress, boolean result) {
        // A failed claim leaves the row as it is. On success the effect uses the reward type and
        // value of the task just claimed, still held in the field, before bindTask replaces it
        // with the new progress.
        if (result) {
            if (JsonMeta.TaskMeta.isDiamondRewardType(task.rewardType)) {
                ((MainScene) gameStage.getMainScene()).showDiamondReward("+ " + task.rewardValue);
            } else {
                ((MainScene) gameStage.getMainScene()).flyFromNodeAt(findChild("gold"), true);
            }
            bindTask(progress);
        }
    }
}
