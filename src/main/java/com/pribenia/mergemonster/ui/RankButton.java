/*
 * A button that shows the player's gold rank. It is hidden below level 5, shows the coming-soon
 * label at exactly level 5, and above that polls the rank on a scheduled task. refreshRank runs
 * when the button is attached and on every ShowLevelUp event, onTick writes the number, and
 * onRemoved drops both the event registration and the schedule.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.JsonValue;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Label;
import com.ui.Scheduler;

public class RankButton extends Button implements Scheduler.Task {

    private Player player;

    private Label  numLabel;
    private Label  comingSoonLabel;

    @Override
    protected void setup(JsonValue classData) {
        super.setup(classData);

        this.player = ((GameStage) this.stage).player;

        this.numLabel = findChild("num");

        this.comingSoonLabel = findChild("comming");
    }

    @Override
    protected void onAdded() {

        super.onAdded();

        refreshRank();

        player.registerEvent(this, Player.EventType.ShowLevelUp, () -> refreshRank());
    }

    public void refreshRank() {

        int level = player.getLevel();

        // Unscheduling first keeps repeated refreshes from stacking tasks and stops polling when
        // the level no longer shows a number.
        stage.scheduler.unschedule("RankBtnNode");

        if (level < 5) {
            setVisible(false);
            return;
        } else {
            setVisible(true);
        }

        this.numLabel.setVisible(level != 5);
        this.comingSoonLabel.setVisible(level == 5);

        if (level == 5)
            return;

        // Registered under the same key that refreshRank and onRemoved unschedule.
        stage.scheduler.schedule(30, this, "RankBtnNode", 10000);

        // Fills the number immediately instead of waiting for the first tick.
        onTick();
    }

    @Override
    public void onTick() {

        // Ticks that arrive after the button is detached do nothing.
        if (!this.attached) {
            return;
        }

        if (this.player.goldTracker.hasJoined()) {
            this.numLabel.setText("" + this.player.goldTracker.getRank(player.gameApp.platform.getTimestamp()));
        } else {
            // Shows "???" until the player has joined the gold tracker.
            this.numLabel.setText("???");
        }
    }

    @Override
    protected void onRemoved() {
        super.onRemoved();

        this.player.unregisterAll(this);
        stage.scheduler.unschedule("RankBtnNode");
    }
}
