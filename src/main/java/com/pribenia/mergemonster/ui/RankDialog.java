/*
 * Shows a leaderboard dialog with three pages on controller c1: no_net, join and list. loadRank
 * picks the page from the network flag, the platform timestamp and whether the player has joined.
 * It then schedules refreshTimer to call loadRank again through onTimer, on the net entry while
 * offline and on the reload entry while the list shows. onUpdate advances that timer. Each page's
 * show event is logged at most once per dialog through the three shown flags.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.RankDataManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.ListView;
import com.ui.Scheduler;

public class RankDialog extends Callback implements Scheduler.Listener {
    private final Player player;
    private Button joinButton;
    private Button closeButton;
    private ListView rankList;
    private boolean noNetShown;
    private boolean joinShown;
    private boolean listShown;
    private RankItem myRankItem;
    private Scheduler refreshTimer = new Scheduler();

    public RankDialog() {
        loadLayout("rank/排行榜主界面");
        centerIn(stage.getWidth(), stage.getHeight());
        player = ((GameStage) stage).player;
        rankList = find("list");
        joinButton = find("join");
        closeButton = find("close");
        myRankItem = find("me");
    }

    @Override
    protected void initView() {
        loadRank();
        layoutChildren();
    }

    private void loadRank() {
        // Both entries are removed first, so after each load only the entry for the current page
        // is pending.
        refreshTimer.remove("reload");
        refreshTimer.remove("net");
        long now = ((GameStage) stage).platform.getTimestamp();
        // A missing isNetworkOK setting counts as no network.
        if (!player.gameApp.getConfigBoolean("isNetworkOK", false)) {
            controller.setPage("c1", "no_net");
            refreshTimer.schedule(1, this, "net", 1000);
            if (!noNetShown) {
                player.gameApp.tagHelper.videoPointTracker.logShowLeaderboard(1);
            }
            noNetShown = true;
        } else if (now < 0) {
            controller.setPage("c1", "no_net");
            refreshTimer.schedule(1, this, "net", 1000);
            if (!noNetShown) {
                player.gameApp.tagHelper.videoPointTracker.logShowLeaderboard(1);
            }
            noNetShown = true;
        } else if (!player.goldTracker.hasJoined()) {
            controller.setPage("c1", "join");
            if (!joinShown) {
                player.gameApp.tagHelper.videoPointTracker.logShowLeaderboard(2);
            }
            joinShown = true;
        } else {
            controller.setPage("c1", "list");
            refreshTimer.schedule(30, this, "reload", 1000);
            refreshRankList();

            if (!listShown) {
                player.gameApp.tagHelper.videoPointTracker.logShowLeaderboard(3);
                // refreshRankList has just run, so myRankItem holds the entry bound a moment ago.
                player.gameApp.tagHelper.videoPointTracker.logLeaderboardList(myRankItem.data.stepCount);
            }
            listShown = true;
        }
    }

    private void refreshRankList() {
        long now = ((GameStage) stage).platform.getTimestamp();
        RankDataManager.RankResult result = player.goldTracker.getRankResult(now);
        myRankItem.bind(result.selfEntry);
        // Each load makes the rows again, so no old row stays and the player's row always has the
        // "me" template, wherever the player now ranks.
        rankList.removeAllChildren();
        for (int i = 0; i < result.topEntries.size; i++) {
            RankItem item = rankList.getItemCount() > i ? (RankItem) rankList.getItem(i)
                    : (RankItem) rankList.addItem(result.topEntries.get(i).isFinished ? "rank/榜单项_me" : "rank/榜单项");

            // Each row is bound to the entry at the same index in topEntries.
            item.bind(result.topEntries.get(i));
        }
    }

    @Override
    protected void bindButtons() {
        joinButton.addClickListener(button -> {
            player.goldTracker.setJoinTime(((GameStage) stage).platform.getTimestamp());
            player.gameApp.tagHelper.videoPointTracker.logLeaderboardJoin();
            loadRank();
        });
        closeButton.addClickListener(button -> {
            close();
            // The page index plus one is logged, so index 0 logs 1.
            player.gameApp.tagHelper.videoPointTracker.logLeaderboardClose(controller.getState("c1") + 1);
        });
    }

    @Override
    public void onTimer() {
        loadRank();
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    @Override
    public void onUpdate(float delta) {
        super.onUpdate(delta);
        // Timers advance only here, so nothing fires while the dialog gets no updates.
        refreshTimer.update(delta);
    }
}
