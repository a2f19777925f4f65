package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.TaskManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.ListView;

import unnamed.SpineNode;

public class TaskAchievementDialog extends Callback implements Button.ClickListener {
    Player player;
    Button closeButton;
    SpineNode tube;

    /**
     * Slots 1 to 4 are the "d1" to "d4" nodes, and slots 5 to 11 are "a1" to "a7".
     */
    TaskItemView itemSlot1, itemSlot2, itemSlot3, itemSlot4,
            itemSlot5, itemSlot6, itemSlot7, itemSlot8,
            itemSlot9, itemSlot10, itemSlot11;

    public TaskAchievementDialog() {
        loadUi("task/任务成就主页");
        setSize(stage.getWidth(), stage.getHeight());
        player = ((GameStage) stage).player;

        closeButton = find("closebtn");
        tube = find("tubo");

        ListView listView = find("list");
        Component slider = listView.getItem(0);

        itemSlot1 = slider.find("d1");
        itemSlot2 = (TaskItemView) slider.find("d2");
        itemSlot3 = (TaskItemView) slider.find("d3");
        itemSlot4 = (TaskItemView) slider.find("d4");
        itemSlot5 = (TaskItemView) slider.find("a1");
        itemSlot6 = (TaskItemView) slider.find("a2");
        itemSlot7 = (TaskItemView) slider.find("a3");
        itemSlot8 = (TaskItemView) slider.find("a4");
        itemSlot9 = (TaskItemView) slider.find("a5");
        itemSlot10 = (TaskItemView) slider.find("a6");
        itemSlot11 = (TaskItemView) slider.find("a7");
    }

    @Override
    protected void onOpen() {
        super.onOpen();
        Array<TaskManager.TaskProgress> tasks = player.taskManager.getTodoTasks();
        // Slot n receives the task at index n - 1, so the order of tasks must match the order of
        // the slots.
        itemSlot1.bindTask(tasks.get(0));
        itemSlot2.bindTask(tasks.get(1));
        itemSlot3.bindTask(tasks.get(2));
        itemSlot4.bindTask(tasks.get(3));
        itemSlot5.bindTask(tasks.get(4));
        itemSlot6.bindTask(tasks.get(5));
        itemSlot7.bindTask(tasks.get(6));
        itemSlot8.bindTask(tasks.get(7));
        itemSlot9.bindTask(tasks.get(8));
        itemSlot10.bindTask(tasks.get(9));
        itemSlot11.bindTask(tasks.get(10));
    }

    @Override
    protected void setupView() {
        ((GameStage) stage).platform.setBannerVisible(false);
    }

    @Override
    protected void bindButtons() {
        // The dialog itself is the click listener; onButtonClick acts only on closeButton.
        closeButton.addClickListener(this);
        // The tube spine gets its "tubo" skin and "stand6" animation here, when the buttons are
        // bound.
        tube.setSkin("tubo");
        tube.setAnimation("stand6");
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public void onButtonClick(Button button) {
        if (button == closeButton) {
            close();
        }
    }

    @Override
    protected void enableInput() {
        super.enableInput();
        ((GameStage) stage).platform.setBannerVisible(true);
    }

}
