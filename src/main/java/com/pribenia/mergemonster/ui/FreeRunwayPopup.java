/*
 * Offers a free runway slot that is earned by watching a video. The collect button, or the get-it
 * action of an optional close-confirm dialog, starts the video through the tag helper. The
 * player's reward listener, registered in init and removed in onRemove, switches the layout to its
 * "reward" state when the free-runway video reward arrives. The receive button then flies a copy
 * of the icon onto the main scene's runway, adds one free runway partway through the flight, marks
 * the reward as claimed and closes the popup.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.Vector2;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.FilledImage;
import com.ui.IconNode;
import com.ui.LayoutUtils;
import com.fui.tween.Tween;

public class FreeRunwayPopup extends Callback {

    /**
     * Set only by the receive button just before closing, so callers can read it through
     * isRewardClaimed after the popup is gone.
     */
    private boolean rewardClaimed = false;
    Player player;
    GameStage context;

    public FreeRunwayPopup() {
        player = ((GameStage) gameStage).player;
        context = (GameStage) gameStage;
        loadLayout("main/界面/商业化/免费上阵数界面");
        controller.setState("state", "normal");
        setSize(gameStage.getWidth(), gameStage.getHeight());
    }

    @Override
    protected void refreshView() {
        context.tagHelper.videoPointTracker.logFreeCircuit(4);
        context.tagHelper.loadFreeRunAndPreload();
    }

    @Override
    public void init() {
        super.init();
        setZOrder(102);
        // The listener is keyed on this popup and ignores every reward point except
        // FreeRunwayVideo; the close-confirm dialog is closed first so it does not stay open over
        // the "reward" state.
        player.registerRewardListener(this, reward -> {
            if (reward == TagHelper.VideoPointType.FreeRunwayVideo.ordinal()) {
                gameStage.getMainScene().closeDialog(AdCloseConfirmDialog.class);
                controller.setState("state", "reward");
            }
        });
    }

    @Override
    public void onRemove() {
        super.onRemove();
        player.unregisterAll(this);
    }

    @Override
    protected void bindButtons() {
        Button collect = findChild("collect");
        collect.addClickListener(__ -> collectRunwayReward(0));

        Button closeButton = findChild("close");
        closeButton.addClickListener(__ -> {
            // When the config asks for close tips, the close button shows the confirm dialog
            // instead of closing right away.
            if (((GameStage) gameStage).valueConfig.freeRunCount.isShowCloseTips()) {
                context.tagHelper.videoPointTracker.logFreeCircuit(11);
                AdCloseConfirmDialog confirm = gameStage.getMainScene().showDialog(AdCloseConfirmDialog.class);
                confirm.setCancelAction(this::closePopup);
                confirm.setGetItAction(() -> collectRunwayReward(1));
            } else {
                closePopup();
            }
        });

        Button receive = findChild("receive");
        receive.addClickListener(__ -> {
            playRunwayAnimation();
            rewardClaimed = true;
            close();
        });
    }

    private void collectRunwayReward(int type) {
        TagHelper helper = context.tagHelper;
        // The type is 0 from the collect button and 1 from the confirm dialog's get-it action.
        helper.videoPointTracker.setFreeCircuitState(type);
        helper.clickFreeRunway();
    }

    private void closePopup() {
        close();
    }

    public boolean isRewardClaimed() {
        return rewardClaimed;
    }

    void playRunwayAnimation() {
        Component icon = ((IconNode) findChild("node", "icon")).getIcon();
        FilledImage copy = new FilledImage(icon.getUrl());
        LayoutUtils.copyLayout(icon, copy);
        icon.parent.addChild(copy);
        copy.setPivot(0.5f, 0.5f);
        Component runway = gameStage.getMainScene().findChild("run", "m_runway");
        copy.setTarget(runway);

        Component runwayStart = gameStage.getMainScene().findChild("run", "startnode");
        Vector2 p = runway.localToStage(runwayStart);
        // Move and scale both take 0.3 s; the fade starts at 0.5 s and ends at 0.65 s, inside the
        // 0.7 s pause.
        copy.addTween(Tween.moveTo(0.3f, p.x - 37, p.y + 35));
        copy.addTween(Tween.scaleTo(0.3f, 0.5f));
        copy.addTween(Tween.alpha(0.15f, 0).setDelay(0.5f));
        copy.addTween(Tween.pause(0.7f));

        // At 0.45 s the copy has already reached the runway but has not yet begun to fade.
        player.actionManager.schedule(0.45f, () -> player.addFreeRunway(1));
    }

}
