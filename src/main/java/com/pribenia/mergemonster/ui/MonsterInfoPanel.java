/*
 * Shows details for one monster chosen by id: experience, speed and income as labels with bars,
 * lock icons for four actions, and a Spine model that keeps switching between random stand poses.
 * The buy button is handled by a ShopPurchaseHandler. setParams must run before the panel shows
 * because refresh reads the monster, and onShow looks up the child widgets before its first
 * refresh. Six monster game events trigger refresh only when their first data item is this same
 * monster object. onRemoved removes those listeners and detaches the handler.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.MathUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Event;
import com.pribenia.mergemonster.GameEvent;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Cost;
import com.ui.FilledImage;
import com.ui.Label;
import com.ui.LayoutUtils;
import com.ui.ProgressBar;

import unnamed.SpineNode;

public class MonsterInfoPanel extends Callback {

    /**
     * This initializer runs before the constructor body and relies on the inherited stage already
     * being set.
     */
    Player                  player = ((GameStage) stage).player;

    ShopPurchaseHandler     purchaseHandler;
    private MonsterEntity   monster;

    private SpineNode       monsterModel;

    private Label           expLabel;
    private ProgressBar     expBar;
    private Label           speedLabel;
    private ProgressBar     speedBar;

    private Label           incomeLabel;
    private ProgressBar     incomeBar;
    private Label           additionLabel;
    private ProgressBar     additionBar;

    private Button          buyButton;
    private Label           priceLabel;
    private FilledImage     iconNode, videoNode;

    private Label           levelLabel;
    private FilledImage     badgeNode;

    private Label           nameLabel;

    int                     poseIndex;

    public MonsterInfoPanel() {

        this.purchaseHandler = new ShopPurchaseHandler(1, (GameStage) stage);

        loadLayout("main/界面/商店/怪物信息");

    }

    @Override
    public void setParams(Object[] params) {
        // params[0] must be an Integer id; a null or empty array throws here.
        int id = (int) params[0];
        // Resetting to 0 makes the first changeStandPose pick index 1, 2 or 3.
        this.poseIndex = 0;
        this.purchaseHandler.loadItem(id);
        this.monster = player.monsterManager.getMonster(id);
    }

    @Override
    protected void onAdded() {
        super.onAdded();

        this.purchaseHandler.attachVideoListener();

        player.gameEventDispatcher.addListener(GameEvent.monster_unlock,
            this,
            data -> { if (data[0] == monster) refresh(); });

        player.gameEventDispatcher.addListener(GameEvent.monster_level_changed,
            this,
            data -> { if (data[0] == monster) refresh(); });

        player.gameEventDispatcher.addListener(GameEvent.monster_exp_changed,
            this,
            data -> { if (data[0] == monster) refresh(); });

        player.gameEventDispatcher.addListener(GameEvent.monster_count_changed,
            this,
            data -> { if (data[0] == monster) refresh(); });

        player.gameEventDispatcher.addListener(GameEvent.monster_video_dicount_changed,
            this,
            data -> { if (data[0] == monster) refresh(); });

        player.gameEventDispatcher.addListener(GameEvent.monster_buy_state_changed,
            this,
            data -> { if (data[0] == monster) refresh(); });

    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        this.purchaseHandler.detach();

        player.gameEventDispatcher.removeListener(this);
    }

    @Override
    protected void onShow() {

        this.expLabel = findChild("exp");
        this.expBar = findChild("expBar");

        this.speedLabel = findChild("speed");
        this.speedBar = findChild("speedBar");

        this.incomeLabel = findChild("income");
        this.incomeBar = findChild("incomeBar");

        this.additionLabel = findChild("addition");
        this.additionBar = findChild("additionBar");

        this.buyButton = findChild("buyBtn");
        this.priceLabel = this.buyButton.findChild("price");
        this.iconNode = this.buyButton.findChild("icon");
        this.videoNode = (FilledImage) this.buyButton.findChild("video");

        this.levelLabel = findChild("level");
        this.badgeNode = this.buyButton.findChild("badge");

        this.nameLabel = findChild("name");

        this.buyButton.setVisible(false);
        this.nameLabel.autoSize();

        refresh();
    }

    @Override
    protected void bindEvents() {
        ((Button) findChild("close")).setOnClick(button -> close());

        // Looks the button up itself rather than relying on the lookup in onShow.
        this.buyButton = findChild("buyBtn");
        this.buyButton.setOnClick(button -> this.purchaseHandler.onItemClicked());
    }

    public void refreshController() {
        this.purchaseHandler.refreshActionType();
    }

    public void refresh() {

        int currentExp = monster.getExp();
        int maxExp = monster.getMaxLevelExp();
        this.expLabel.setText(currentExp + "/" + maxExp);
        // The float cast avoids integer division: 30/120 gives 0.25 instead of 0. A maxExp of 0
        // gives an infinite or NaN progress value.
        this.expBar.setProgress(currentExp / (float) maxExp);

        // The level label shows the monster's id.
        this.levelLabel.setText(Integer.toString(monster.getId()));

        this.nameLabel.setText(monster.getName());

        for (int i = 0; i < 4; i++) {
            boolean locked = !monster.getAction(i).isUnlocked();
            // Lock icons are named lock1 to lock4 for action indexes 0 to 3.
            findChild("lock" + (i + 1)).setVisible(locked);
        }

        // With a scaled lap time of 2, the label shows "50.00". With a maximum speed of 100, the
        // bar is 0.5.
        float speedValue = 100f / monster.getLapTimeScaled() / monster.getMaxSpeed();

        speedLabel.setText(LayoutUtils.formatNumber("0.00", 100f / monster.getLapTimeScaled()));
        speedBar.setProgress(speedValue);

        Cost income = monster.getLapRevenue();
        // The bar fill is the maximum revenue's ratio with the current lap revenue.
        float incomeValue = monster.getMaxRevenue().ratio(income);

        this.incomeLabel.setText(income.format());
        this.incomeBar.setProgress(incomeValue);

        // The model is created once, on the first refresh, and later refreshes reuse it.
        if (this.monsterModel == null && monster != null) {
            String resName = monster.getResName();

            SpineNode model = new SpineNode(resName);
            findChild("monster_node").addChild(model);
            model.play("stand1");
            // Divides out the idle scale, then applies the shop scale. For example, idle 2 and
            // shop 1.5 give 0.75.
            model.setScale((1.0f / monster.getIdleScale()) * monster.getShopScale());

            monsterModel = model;

            // Replaces "stand1" at once with a randomly chosen pose.
            changeStandPose();

            monsterModel.addListener(new AnimationState.AnimationStateListener() {

                @Override
                public void complete(AnimationState.TrackEntry entry) {
                    // Each completed animation starts another pose, so the model keeps cycling.
                    changeStandPose();
                }

                @Override
                public void event(AnimationState.TrackEntry entry,
                    Event event) {
                }

                @Override
                public void start(AnimationState.TrackEntry entry) {
                }

                @Override
                public void interrupt(AnimationState.TrackEntry entry) {
                }

                @Override
                public void end(AnimationState.TrackEntry entry) {
                }

                @Override
                public void dispose(AnimationState.TrackEntry entry) {
                }
            });
        }

        // Buy button state is refreshed through the handler on every refresh.
        refreshController();
    }

    public void changeStandPose() {
        int startIndex = poseIndex;

        String[] poses = { "stand", "stand1", "stand2", "stand3" };

        // Draws again until the index differs from the current one, so the same pose never repeats
        // twice in a row; this needs more than one pose.
        while (startIndex == poseIndex)
            startIndex = MathUtils.random(0, poses.length - 1);

        poseIndex = startIndex;
        monsterModel.play(poses[poseIndex]);
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }
}
