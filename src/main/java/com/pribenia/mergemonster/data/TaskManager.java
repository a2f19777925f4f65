/*
 * Manages the player's task list stored in game data. On first use it seeds eleven fixed starting
 * tasks, each linked to a successor id in task meta. Each stored item is joined with its meta and
 * the live counters into a TaskProgress view. Claiming a reward pays diamonds or gold, then either
 * keeps a daily or last-in-chain task as received or replaces the item with its successor. Event
 * hooks bump counters in TaskData and notify the single listener whether the player's level
 * reaches the task level and whether any task is finished. On a new day, daily items are replaced
 * by their next ids.
 */
package com.pribenia.mergemonster.data;

import com.badlogic.gdx.utils.Array;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.JsonMeta.TaskMeta;
import com.pribenia.mergemonster.JsonMeta.TaskTitleMeta;
import com.pribenia.mergemonster.Player;
import com.ui.Cost;

public class TaskManager {
    Player player;
    /**
     * Holds a single listener; setListener replaces the old one and notifies it straight away.
     */
    TaskStateListener listener;
    /**
     * Both caches keep the meta arrays on first access and are never refreshed afterwards.
     */
    Array<TaskTitleMeta> titleMetaCache;
    Array<TaskMeta> taskMetaCache;

    public interface TaskStateListener {
        void onStateChanged(boolean hasUnlockedNewTask, boolean hasNewTaskToGet);
    }

    /**
     * claimReward reads the current task from the holder and always hands one back with reloadList
     * true.
     */
    public interface TaskHolder {
        TaskProgress getCurrent();
        public void setCurrent(TaskProgress current, boolean reloadList);
    }

    /**
     * A snapshot built by createTaskProgress. progress is fixed at build time, while getState
     * derives the state from progress and the stored state.
     */
    public class TaskProgress {
        public int taskId;
        public int nextTaskId;
        public int progress;
        public int target;
        /**
         * Always the meta target. target may instead be the item's targetCount override.
         */
        public int baseTarget;
        public String title;
        Player.TaskItemData itemData;
        private int state;

        public int getState() {
            // Daily tasks measure against baseTarget and report received whenever the stored state
            // says so. For example, a daily task with progress 3 and base 5 is unfinished.
            if (JsonMeta.TaskMeta.isDailyTask(taskType)) {
                if (state == Player.TaskItemData.STATE_RECEIVED) {
                    return Player.TaskItemData.STATE_RECEIVED;
                }
                if (progress < baseTarget) {
                    return Player.TaskItemData.STATE_UNFINISH;
                }
                return Player.TaskItemData.STATE_FINISH;
            }
            else {
                // A chained task reports received only when it is last in its chain (nextTaskId
                // 0); otherwise it falls back to comparing progress with target.
                if (nextTaskId == 0 && state == Player.TaskItemData.STATE_RECEIVED) {
                    return Player.TaskItemData.STATE_RECEIVED;
                }
                if (progress < target) {
                    return Player.TaskItemData.STATE_UNFINISH;
                }
                return Player.TaskItemData.STATE_FINISH;
            }
        }
        /**
         * These fields are declared after getState but are filled in by createTaskProgress like
         * the others.
         */
        public int rewardType;
        public String rewardValue;
        public int taskType;
    }

    public TaskManager(Player player) {
        this.player = player;
    }

    public void setListener(TaskStateListener listener) {
        this.listener = listener;
        notifyListener();
    }

    public void clearListener() {
        this.listener = null;
    }

    private Array<TaskTitleMeta> getTitleMetas() {
        if (titleMetaCache == null) {
            titleMetaCache = player.metaData.taskTitles;
        }
        return titleMetaCache;
    }

    private Array<TaskMeta> getTaskMetas() {
        if (taskMetaCache == null) {
            taskMetaCache = player.metaData.tasks;
        }
        return taskMetaCache;
    }

    /**
     * A linear scan that returns null for an unknown id. The callers dereference the result, so
     * ids must exist in meta.
     */
    private TaskMeta findTaskMeta(int id) {
        var list = getTaskMetas();
        for (TaskMeta meta : list) {
            if (meta.id == id) {
                return meta;
            }
        }
        return null;
    }

    /**
     * Returns an empty string when no title has that type.
     */
    private String findTitle(int titleType) {
        var list =  getTitleMetas();
        for (TaskTitleMeta meta : list) {
            if (meta.titleType == titleType) {
                return meta.title;
            }
        }
        return "";
    }

    /**
     * Rebuilds every progress view on each call, and stops at the first finished task.
     */
    public boolean hasFinishedTask() {
        Array<TaskProgress> tasks = getTodoTasks();
        for (TaskProgress task : tasks) {
            if (task.getState() == Player.TaskItemData.STATE_FINISH) {
                return true;
            }
        }
        return false;
    }

    public void notifyListener() {
        if (listener == null) {
            return;
        }

        // The first flag is level eligibility, the second is whether any task is finished.
        listener.onStateChanged(isPlayerLevelEnough(), hasFinishedTask());
    }

    public boolean isPlayerLevelEnough() {
        int playerLevel = player.getLevel();
        return playerLevel >= player.gameApp.valueConfig.common.getTaskLevel();
    }

    public Player.TaskData getTaskData() {
        Player.TaskData data = player.getGameData().taskData;
        // An existing but empty list is treated like a missing one and seeded again.
        if (data.todoList != null && data.todoList.size > 0) {
            return data;
        }
        data.todoList = new Array<>();

        //创建队列
        addTodoTask(101001);
        addTodoTask(102001);
        addTodoTask(103001);
        addTodoTask(104001);

        addTodoTask(201001);
        addTodoTask(202001);
        addTodoTask(203001);
        addTodoTask(204001);
        addTodoTask(205001);
        addTodoTask(206001);
        addTodoTask(207001);

        return data;
    }

    /**
     * Writes to game data directly, because calling getTaskData while the list is still empty
     * would seed it again.
     */
    private void addTodoTask(int taskId) {
        Player.TaskItemData item = createTaskItem(taskId);
        player.getGameData().taskData.todoList.add(item);
    }

    /**
     * Creates an unfinished item whose successor comes from meta; targetCount is not set here.
     */
    Player.TaskItemData createTaskItem(int taskId) {
        TaskMeta meta = findTaskMeta(taskId);
        Player.TaskItemData item = new Player.TaskItemData();
        item.id = taskId;
        item.nextId = meta.nextId;
        item.state = Player.TaskItemData.STATE_UNFINISH;
        return item;
    }

    int getProgressValue(TaskMeta task) {
        int value = 0;
        Player.TaskData data = player.getGameData().taskData;
        // A target type with no matching case leaves the value at 0.
        switch(task.targetType) {
            case TaskMeta.TARGET_TYPE_DAILYLOGIN: value = 1; break;
            // Online time counts whole minutes by integer division. For example, 150 seconds gives
            // 2.
            case TaskMeta.TARGET_TYPE_ONLINE: value = data.todayOnlineSecond / 60; break;
            case TaskMeta.TARGET_TYPE_MERGEMONSTERS: value = data.todayMergeMonsterCount; break;
            case TaskMeta.TARGET_TYPE_WATCH_VIDEOS_TODAY: value = data.todayVideoCount; break;
            case TaskMeta.TARGET_TYPE_LOGINDAY: value = data.loginDay; break;
            case TaskMeta.TARGET_TYPE_PLAYERLEVEL: value = player.getLevel(); break;
            case TaskMeta.TARGET_TYPE_UNLOCK: value = player.monsterManager.getHighestUnlocked().getId();break;
            case TaskMeta.TARGET_TYPE_ACCLERATE: value = data.speedTimes; break;
            case TaskMeta.TARGET_TYPE_TURNTABLE: value = data.luckyWheelDiamondTimes; break;
            case TaskMeta.TARGET_TYPE_ACTIVATESPRITES: value = player.fairyMonsterManager.countActiveFairies(); break;
            case TaskMeta.TARGET_TYPE_WATCH_VIDEOS_ALL: value = data.videoCount; break;
        }
        // Daily progress is clamped to the meta target. For example, 12 merges against a target of
        // 10 gives 10; other tasks may exceed their target.
        if (TaskMeta.isDailyTask(task.taskType)) {
            return Math.min(value, task.target);
        }
        return value;
    }

    /**
     * Builds fresh views on each call, so changes to a returned view are not seen by later calls.
     */
    public Array<TaskProgress> getTodoTasks() {
        Array<TaskProgress> tasks = new Array<>();
        Array<Player.TaskItemData> list = getTaskData().todoList;
        for(Player.TaskItemData item : list) {
            TaskProgress task = createTaskProgress(item);
            tasks.add(task);
        }

        return tasks;
    }
    private TaskProgress createTaskProgress(Player.TaskItemData item) {
        TaskProgress task = new TaskProgress();
        task.taskId = item.id;
        task.nextTaskId = item.nextId;
        TaskMeta meta = findTaskMeta(task.taskId);

        task.itemData = item;
        task.progress = getProgressValue(meta);
        task.baseTarget = meta.target;
        // A positive stored targetCount overrides the meta target, and claimReward sets it for
        // successor items.
        if (item.targetCount > 0) {
            task.target = item.targetCount;
        } else {
            task.target = meta.target;
        }
        task.title = findTitle(meta.titleType);
        task.state = item.state;
        task.rewardType = meta.rewardType;
        task.taskType = meta.taskType;
        task.rewardValue = meta.rewardCount;
        return task;
    }

    public void claimReward(TaskHolder holder) {
        TaskProgress current = holder.getCurrent();
        // Only a finished task pays out, so calling this repeatedly cannot pay the same task
        // twice.
        if (current.getState() != Player.TaskItemData.STATE_FINISH) {
            return;
        }

        if (TaskMeta.isDiamondRewardType(current.rewardType)) {
            // Diamond rewards must be an integer string, otherwise parseInt throws. Gold rewards
            // are parsed by Cost from the same string.
            int count = Integer.parseInt(current.rewardValue);
            player.addDiamond(count);
        }
        else {
            Cost reward = new Cost(current.rewardValue);
            player.addGoldChecked(reward);
        }
        //标记已领取
        current.state = current.itemData.state = Player.TaskItemData.STATE_RECEIVED;
        
        Player.TaskItemData data = current.itemData;
        //日常任务或没有下一个任务时，不会创建下一个任务
        if (TaskMeta.isDailyTask(current.taskType) || data.nextId == 0) {
            //埋点
            player.gameApp.tagHelper.videoPointTracker.logMissionCompleted(data.id);
            holder.setCurrent(current, true);
            return;
        }

        // 创建下一个任务
        //替换本任务
        Player.TaskItemData next = createTaskItem(data.nextId);
        // The successor's meta target is written as an explicit override on its item.
        next.targetCount = findTaskMeta(next.id).target;
        // Searches by identity. If the item is not found the list is left unchanged, but the
        // holder still receives the successor.
        int index = getTaskData().todoList.indexOf(data, true);
        if (index >= 0) {
            getTaskData().todoList.set(index, next);
        }
        player.gameApp.tagHelper.videoPointTracker.logAchievementCompleted(data.id);
        TaskProgress progress = createTaskProgress(next);
        holder.setCurrent(progress, true);
    }

    /**
     * Resets the daily counters and advances loginDay whether or not daily tasks rotate.
     */
    public void onNewDay() {
        Player.TaskData data = player.getGameData().taskData;
        data.todayOnlineSecond = 0;
        data.loginDay++;
        data.todayMergeMonsterCount = 0;
        data.todayVideoCount = 0;

        // Rotation happens only for players whose level reaches the task level.
        if (isPlayerLevelEnough()) {
            for(int i = 0; i < getTaskData().todoList.size; i++)
            {
                Player.TaskItemData item = getTaskData().todoList.get(i);
                TaskMeta meta = findTaskMeta(item.id);
                if (TaskMeta.isDailyTask(meta.taskType)) {
                    // Each daily item is replaced by a fresh unfinished item for its nextId, so
                    // daily tasks cycle through their nextId links.
                    getTaskData().todoList.set(i, createTaskItem(item.nextId));
                }
                
            }
        }
        notifyListener();
    }

    public void onOnlineTick() {
        Player.TaskData data = getTaskData();
        // Each call adds one to the online count. The listener is told only on whole minutes,
        // matching the minute-based progress in getProgressValue.
        data.todayOnlineSecond += 1;
        if (data.todayOnlineSecond % 60 == 0) {
            notifyListener();
        }
    }

    void onMergeMonster() {
        getTaskData().todayMergeMonsterCount++;
        notifyListener();
    }

    public void onVideoWatched(int count) {
        Player.TaskData data = getTaskData();
        // The same count goes into both the all-time total and today's total.
        data.videoCount += count;
        data.todayVideoCount += count;
        notifyListener();
    }

    public void onSpeedUp() {
        getTaskData().speedTimes++;
        notifyListener();
    }

    public void onLuckyWheelDiamond() {
        player.getGameData().taskData.luckyWheelDiamondTimes++;
        notifyListener();
    }

}
