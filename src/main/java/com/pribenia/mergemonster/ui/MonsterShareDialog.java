/*
 * Share dialog for one monster. setData picks the monster and the source, and onShow fills in the
 * icon and name, hides the banner and subscribes to share success. The share button renders a
 * separate snapshot layout carrying the monster's name. The subscription and the banner hiding are
 * undone in onDestroy and onHide, both of which close runs.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.GameStage;
import com.ui.SnapshotRenderer;
import com.ui.Callback;
import com.ui.Button;
import com.ui.Component;
import com.ui.Label;

public class MonsterShareDialog extends Callback {

    private final Player player;
    private MonsterEntity monsterData;
    /**
     * Set only by setData; 0 until then.
     */
    private int monsterId;

    // 1 - 图鉴
    // 2 - 解锁
    private int sourceType = 1;



    /**
     * The stage must be a GameStage; the dialog fills the whole stage.
     */
    public MonsterShareDialog() {
        stage.loadAtlas("res/idle_book.fui");
        loadUi("book/分享");
        setSize(stage.getWidth(), stage.getHeight());
        player = ((GameStage) stage).player;
    }

    @Override
    public void setData(Object[] data) {
        // Null data keeps the defaults. With a single element, sourceType stays 1.
        if (data == null) {
            return;
        }
        if (data.length > 0) {
            // Unboxing cast: the elements must be Integers.
            this.monsterId = (int) data[0];
        }
        if (data.length > 1) {
            sourceType = (int) data[1];
        }
    }




    /**
     * Does not call super.onShow; addListeners still runs because the inherited onEnter asks for
     * the bind hooks.
     */
    @Override
    protected void onShow() {

        // The icon path is built from the id. For example, id 5 gives "book/img/head/5".
        findChild("icon").setImage("book/img/head/" + monsterId);

        // Cached here because the share snapshot later reads its name.
        monsterData = player.monsterManager.getMonster(monsterId);
        ((GameStage) stage).platform.setBannerVisible(false);

        ((Label) findChild("name")).setText(monsterData.getName());

        refreshShareState();

        // Registered on every show and removed in onDestroy. Each ShareSuccess event opens a
        // reward dialog with 20 and refreshes the button state.
        player.registerEvent(this, Player.EventType.ShareSuccess, () -> {
            stage.getUiManager().showDialog(DiamondRewardDialog.class, 20);
            refreshShareState();
        });

        // The source type is recorded before the open event is logged.
        player.gameApp.tagHelper.videoPointTracker.setShareState(sourceType);
        player.gameApp.tagHelper.videoPointTracker.logShareEvent("open_dialog");
    }


    /**
     * 刷新分享状态
     */
    void refreshShareState() {
        // Switches the layout's "state" group between ok and no.
        if (player.isShareAvailable()) {
            controller.setState("state", "ok");
        } else {
            controller.setState("state", "no");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ShareSuccess handler registered in onShow.
        player.unregisterAll(this);
    }

    @Override
    protected void onHide() {
        // Resumes the action manager that onShow paused.
        super.onHide();
        ((GameStage) stage).platform.setBannerVisible(true);
    }

    @Override
    protected void addListeners() {
        ((Button) findChild("close")).setClickListener(button -> {

            // Callback.onClose closes the dialog when it is not already closing.
            onClose();
        });
        ((Button) findChild("share")).setClickListener(button -> {

            player.gameApp.tagHelper.videoPointTracker.logShareEvent("click_share");

            // The snapshot is deferred to the scheduler and runs outside the click handler.
            stage.scheduler.schedule(0f, () -> {

                Component snap = stage.uiLoader.loadComponent("book/分享图片");

                Label scoreLabel = snap.findChild("name");
                scoreLabel.setText(monsterData.getName());

                (new SnapshotRenderer()).captureSnapshot(snap);
                // The snapshot component is used only for the capture and is disposed right after
                // it.
                snap.dispose();
            });

        });
    }

    @Override
    public boolean onBackPressed() {
        // true marks the back key as handled.
        onClose();
        return true;
    }

}
