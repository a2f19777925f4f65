/*
 * Shows an offer for a count of lucky boxes passed in args[0], with a collect button and a give-up
 * button. Collect reports claim type 0 to the tag helper and calls clickLuckyBox. Give-up either
 * closes the dialog or, when the lucky-star config asks for close tips, opens an
 * AdCloseConfirmDialog whose get-it action reports claim type 1 the same way. When the player
 * reports a LuckyBoxVideo reward, both buttons hide and the collected panel appears, and clicking
 * that panel opens the gift boxes and closes the dialog.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.TagHelper;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Label;
import com.ui.TouchInfo;

public class LuckyBoxDialog extends Callback {

    Button collectButton;
    Button giveUpButton;
    int count;
    Button collectedPanel;
    Player player = ((GameStage) stage).player;

    public LuckyBoxDialog() {
        loadLayout("main/界面/商业化/怪兽10金蛋界面");
    }

    @Override
    public void applyArgs(Object[] args) {
        // args[0] must hold an Integer; a null there fails on unboxing before any view is filled.
        count = (int) args[0];
        player = ((GameStage) stage).player;
    }

    @Override
    protected void initView() {
        Label windowTitle = find("num");
        windowTitle.setText("" + count);
        Label collectionTitle = find("num2");
        collectionTitle.setFormat("count", count).layout();

        collectButton = find("collect");
        giveUpButton = find("giveup");
        collectedPanel = find("col");
        // Stays hidden until the reward listener below swaps it in for the two buttons.
        collectedPanel.setVisible(false);

        player.gameApp.tagHelper.onMainShow();
        ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(4, 3);
    }

    @Override
    public void registerListeners() {
        super.registerListeners();
        // Keyed by this, so unregisterAll(this) in unregisterListeners drops it together with any
        // other listener this dialog put on the player.
        player.registerRewardListener(this, pointType -> {
            if (pointType == TagHelper.VideoPointType.LuckyBoxVideo.ordinal()) {
                // Closes any AdCloseConfirmDialog from give-up so it does not stay over the
                // collected panel.
                stage.getUiManager().close(AdCloseConfirmDialog.class);
                giveUpButton.setVisible(false);
                collectButton.setVisible(false);
                collectedPanel.setVisible(true);
            }
        });
    }

    @Override
    protected void bindButtons() {
        ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(5, 3);

        Button videoButton = find("collect");
        videoButton.addClickListener(button -> finish(0));

        Button cancelButton = find("giveup");
        cancelButton.addClickListener(button -> {
            if (((GameStage) stage).valueConfig.luckyStar.isShowCloseTips()) {
                ((GameStage) stage).tagHelper.videoPointTracker.logStarAd(11, 3);
                AdCloseConfirmDialog confirm = stage.getUiManager().open(AdCloseConfirmDialog.class);
                confirm.setCancelAction(this::close);
                // Choosing get-it takes the same path as the collect button but reports claim type
                // 1 instead of 0.
                confirm.setGetItAction(() -> finish(1));
            } else {
                close();
            }
        });

        // collectedPanel is assigned in initView, so this binding needs initView to have run
        // first.
        collectedPanel.addClickListener(button -> {
            player.parkManager.openGiftBox(count, 2);
            close();
        });
    }

    private void finish(int claimType) {
        TagHelper tagHelper = ((GameStage) stage).tagHelper;
        tagHelper.videoPointTracker.setStarAdState(claimType);
        tagHelper.clickLuckyBox();
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        player.unregisterAll(this);
    }

    @Override
    public void onPageEvent(TouchInfo touchInfo) {

    }
}
