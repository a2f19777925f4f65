/*
 * Runs the main game screen: it wires the top bar, buy, speed, sunshine, fairy and menu buttons to
 * dialogs, and keeps their labels in step with the player through event handlers registered in
 * init and removed in onExit. Events that need a popup are not shown at once. They are stored by
 * name in popupQueue, and onUpdate drains the queue each frame through checkPopupQueue, one dialog
 * at a time, in a fixed order. While a guide overlay is attached, guideNode is non-null, and many
 * handlers skip logging, prompts, lucky stars and the back-key exit on that basis. The rest builds
 * coin, text and reward animations aimed at the gold counter.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.OrderedMap;
import com.esotericsoftware.spine.AnimationState;
import com.pribenia.mergemonster.data.FairyMonsterManager;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.pribenia.mergemonster.data.OnlineReward;
import com.pribenia.mergemonster.ui.DailyRewardPanel;
import com.pribenia.mergemonster.ui.ExitConfirmDialog;
import com.pribenia.mergemonster.ui.FairyPanel;
import com.pribenia.mergemonster.ui.FairySkillDialog;
import com.pribenia.mergemonster.ui.LevelFinishDialog;
import com.pribenia.mergemonster.ui.LuckyStarSprite;
import com.pribenia.mergemonster.ui.LuckyWheelDialog;
import com.pribenia.mergemonster.ui.BookPage;
import com.pribenia.mergemonster.ui.MonsterUnlockDialog;
import com.pribenia.mergemonster.ui.OfflineRewardDialog;
import com.pribenia.mergemonster.ui.PlayerLevelUpDialog;
import com.pribenia.mergemonster.ui.RankButton;
import com.pribenia.mergemonster.ui.RankDialog;
import com.pribenia.mergemonster.ui.RatingPage;
import com.pribenia.mergemonster.ui.SettingsPage;
import com.pribenia.mergemonster.ui.ShopDialog;
import com.pribenia.mergemonster.ui.SpeedUpDialog;
import com.pribenia.mergemonster.ui.OnlineRewardDialog;
import com.pribenia.mergemonster.ui.TipDialog;
import com.pribenia.mergemonster.ui.GuideOverlay;
import com.ui.BigNumber;
import com.ui.Button;
import com.ui.Dialog;
import com.ui.ImageNode;
import com.ui.Label;
import com.ui.Node;
import com.ui.ParticleNode;
import com.ui.ProgressBar;
import com.ui.Scene;
import com.ui.Scheduler;
import com.ui.Stage;
import com.ui.StreakNode;
import com.ui.TouchEvent;
import com.ui.TouchListener;
import com.ui.Utils;
import com.fui.tween.Action;
import com.fui.tween.Actions;
import com.fui.tween.EaseType;

import java.util.Iterator;

import unnamed.SpineNode;

public class MainScene extends Scene {
  /**
   * The stage is cast to GameStage once, when the instance is built, so stage must already refer
   * to a GameStage by then.
   */
  GameStage game = (GameStage) stage;

  /**
   * Taken from game.player at construction; every handler below reaches the player's managers
   * through this one reference.
   */
  Player player = game.player;

  /**
   * Overlay container for tip messages, floating text, coin rain and top-layer coin bursts; onLoad
   * gives it z-order 200 so these draw above the other children added there.
   */
  public Node flyLayer;

  ProgressBar levelBar;
  Label levelLabel;
  Label timeLabel;
  Label goldLabel;
  Label speedLabel;
  /**
   * costLabel and buyIcon point into whichever buy button the "c1" state selects; refreshBuyButton
   * rebinds them, and refreshBuyCost writes through them.
   */
  Label costLabel;
  Node buyIcon;

  /**
   * Non-null exactly while the claimable glow is attached to the sunshine button; updateShalou
   * uses it as the flag for adding or removing the glow and the hand hint.
   */
  ParticleNode sunParticle;
  /**
   * Non-null while a lucky star sprite is attached; its remove listener clears the field, so
   * showLuckyStarLayer keeps at most one sprite at a time.
   */
  LuckyStarSprite luckyStarLayer;
  private Node handHint;

  private ImageNode fairyIconBg;
  private Node tipsNode;

  /**
   * Created lazily by showFairyVip and null until then, which is why resetFairyAnim checks it
   * first.
   */
  private Button fairyButton;

  // 点击次数。每点击一次计数加1
  private int clickCount = 0;

  /**
   * Plays "stand2" and pauses the walk action and the FairyMove timer; the complete listener in
   * showFairyVip resumes both when stand2 ends, so these pause and resume calls must stay paired.
   */
  public void resetFairyAnim() {
    if (fairyButton != null) {
      SpineNode spine = fairyButton.findNode("spineNode");
      spine.setAnimation("stand2");
      fairyButton.pauseAction("move");
      scheduler.pause("FairyMove");
    }
  }

  /**
   * The button is built once; later calls return early because fairyButton is already set.
   */
  public void showFairyVip() {
    if (fairyButton != null) {
      return;
    }
    fairyButton = (Button) findNode("fairyVipNode").loadChild("main/按钮/精灵入口按钮");
    fairyButton.setOnClick(button -> {
      showPage(FairySkillDialog.class);
    });
    SpineNode spine = fairyButton.findNode("spineNode");
    spine.setScale(0.2f);
    spine.setSkin("fairy_1_x");
    spine.setAnimation("stand");
    spine.addListener(new AnimationState.AnimationStateAdapter() {
      @Override
      public void complete(AnimationState.TrackEntry entry) {
        // Only the end of "stand2" resumes walking, so the pause from resetFairyAnim holds until
        // that animation finishes.
        if (entry.getAnimation().getName().equals("stand2")) {
          spine.setAnimation("stand");
          fairyButton.resumeAction("move");
          scheduler.resume("FairyMove");
        }
      }
    });
    // Starts at x 150 and slides 160 left over one second, ending at x -10.
    fairyButton.setPosition(150, 60);
    spine.getSkeleton().setScaleX(1);
    fairyButton.runAction(Actions.moveBy(1, -160, 0));
    // Named FairyMove so resetFairyAnim and the stand2 listener can pause and resume this timer by
    // key.
    scheduler.schedule(6, () -> {
      // Clears the previous walk cycle first, so cycles never stack on the button.
      fairyButton.stopAllActions();
      // Flips the skeleton to face right while stepping 40 right, then flips back before stepping
      // 40 left, so each cycle ends at the x where it began.
      spine.getSkeleton().setScaleX(-1);
      fairyButton.runAction(Actions.sequence(Actions.moveBy(1, 40, 0),
          Actions.delay(1),
          Actions.callFunc(() -> {
            spine.getSkeleton().setScaleX(1);
          }),
          Actions.moveBy(1, -40, 0),
          Actions.delay(1)))
          .setName("move");
    }, "FairyMove", -1);
    // Replaces the nodeMap entry for fairyVipNode with the button itself.
    nodeMap.put("fairyVipNode", fairyButton);
  }

  /**
   * Arms the repeating CheckEvaluate timer only when evaluateManager first reports Ok; each tick
   * tests the conditions below in order and returns at the first failure, so the rating page opens
   * only on a tick where all of them pass.
   */
  void checkEvaluate() {
    if (player.evaluateManager.checkAction() != ResultCode.Ok) {
      return;
    }
    scheduler.schedule(2, () -> {
      if (guideNode != null) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: m_guideNode!=null");
        }
        return;
      }
      if (!player.evaluateManager.isOpen()) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: no open");
        }
        return;
      }
      if (!game.getConfigBoolean("isNetworkOK", false)) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: isNetworkOK false");
        }
        return;
      }
      // Measured from the last touch, so the prompt never appears while the player has just been
      // touching the screen.
      if (stage.frameTime - stage.lastTouch.getTime() < 1000) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: touch < 1000");
        }
        return;
      }
      // Queried again on each tick because the answer can change after the timer was armed.
      if (player.evaluateManager.checkAction().isFailed()) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: not allowEvaluate");
        }
        return;
      }
      if (dialogs != null && !dialogs.isEmpty()) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: has dialog");
        }
        return;
      }
      if (popupQueue != null && !popupQueue.isEmpty()) {
        if (Utils.DEBUG) {
          Utils.log("TagHelper", "Evaluate disabled: has popDialog");
        }
        return;
      }
      if (!game.valueConfig.evaluate.isEnabled()) {
        return;
      }
      showPage(RatingPage.class);
    }, "CheckEvaluate", -1);
  }

  /**
   * Diamond count read in the constructor, after the player data has been loaded.
   */
  int initialDiamond;

  @Override
  protected void init() {
    super.init();

    // 绑定事件处理器
    player.registerEvent(this, Player.EventType.SpeedBuffLevel, this::refreshMultiple);
    player.registerEvent(this, Player.EventType.OfflineRewardValid, this::showSpecialReward);
    player.registerEvent(this, Player.EventType.VipChanged, this::updateVipButton);

    // Queues one unlock popup; while one is pending, later unlock events are dropped, so the first
    // monster's id is the one shown.
    player.gameEventDispatcher.addListener(GameEvent.monster_unlock, this, os -> {
      MonsterEntity monster = (MonsterEntity) os[0];
      if (!popupQueue.containsKey("unlock_monster_dialog")) {
        PopupEntry entry = new PopupEntry("unlock_monster_dialog", () -> {
          // Step 1016 is the one guide step in which queued popups may open, matching the check in
          // checkPopupQueue.
          if (guideNode == null || player.guideManager.getCurrentStepId() == 1016) {
            showPage(MonsterUnlockDialog.class, monster.getId());
          }
        });
        popupQueue.put("unlock_monster_dialog", entry);
      }

      // The tag helper is refreshed when the highest unlocked monster id is exactly 3.
      if (player.monsterManager.getHighestUnlocked().getId() == 3) {
        game.tagHelper.refreshUnlockMonster();
      }
    });
    player.gameEventDispatcher.addListener(GameEvent.monster_mingold_price_changed, this, os -> {
      refreshBuyCost();
    });
    player.registerEvent(this, Player.EventType.MonsterRunningChanged, this::refreshTopLabels);
    player.registerEvent(this, Player.EventType.SpeedBuffLevel, () -> {
      refreshMultiple();
      refreshTopLabels();
    });
    // Only one lucky-star entry is queued at a time; checkPopupQueue runs it with no delay.
    player.gameEventDispatcher.addListener(GameEvent.lucky_star_qppear, this, os -> {
      if (!popupQueue.containsKey("lucky_star")) {
        PopupEntry entry = new PopupEntry("lucky_star", () -> {
          checkLuckyStar();
        });
        popupQueue.put("lucky_star", entry);
      }
    });

    player.gameEventDispatcher.addListener(GameEvent.online_reward_changed, this, os -> {
      refreshShalou();
    });

    player.gameEventDispatcher.addListener(GameEvent.free_get_monster_by_vedio_changed, this, os -> {
      updatePaoPao();
    });

    // Button states update at once, but the level-up dialog waits in the queue until
    // checkPopupQueue opens it.
    player.registerEvent(this, Player.EventType.ShowLevelUp, () -> {
      refreshSpeedButton();
      updateVipButton();
      if (!popupQueue.containsKey("level_up_dialog")) {
        PopupEntry entry = new PopupEntry("level_up_dialog", () -> {
          PlayerLevelUpDialog dialog = (PlayerLevelUpDialog) showPage(PlayerLevelUpDialog.class);
          // On close the top labels, exp bar and gold are redrawn, since their values may have
          // changed while the dialog was open.
          dialog.setOnCloseListener(d -> {
            refreshTopLabels();
            refreshExpBar();
            refreshGold();
          });
        });
        popupQueue.put("level_up_dialog", entry);
      }
    });

    player.registerEvent(this, Player.EventType.GoldChanged, this::refreshGold);
    player.gameEventDispatcher.addListener(GameEvent.player_exp_changed, this, os -> {
      refreshExpBar();
    });
    player.gameEventDispatcher.addListener(GameEvent.online_reward_changed, this, os -> {
      refreshShalou();
    });

    player.registerEvent(this, Player.EventType.FairyUnlockChange, this::refreshFairy);
    player.registerEvent(this, Player.EventType.FairyStateChanged, this::updateTipState);
    player.registerEvent(this, Player.EventType.DiamondChanged, this::updateTipState);

    prepare();

    // Handles only BACK and ESCAPE; any other key returns false so other handlers can take it.
    keyHandler = stage.addKeyHandler(keyCode -> {
      if (keyCode != Input.Keys.BACK && keyCode != Input.Keys.ESCAPE) {
        return false;
      }
      // 关闭最上层的窗口
      boolean handled;
      if (dialogs != null && guideNode == null) {
        Dialog top = null;
        Iterator iterator = dialogs.iterator();
        while (iterator.hasNext()) {
          ObjectMap.Entry entry = (ObjectMap.Entry) iterator.next();
          // The comparison is strict, so among equal priorities the last one in iteration order
          // wins: with priorities 2, 5, 5, the second 5 becomes top.
          if (top != null && top.getPriority() > ((Dialog) entry.value).getPriority()) {
            continue;
          }
          top = (Dialog) entry.value;
        }
        handled = top != null && top.onBackPressed();
      } else {
        handled = false;
      }

      // 如果没有窗口要关闭，显示退出对话框
      if (!handled && guideNode == null && (dialogs == null || dialogs.isEmpty())) {
        this.showPage(ExitConfirmDialog.class);
        handled = true;
      }

      // Desktop平台总是返回true
      return Gdx.app.getType() == Application.ApplicationType.Desktop || handled;
    });

    // 检查引导，如果已引导过就检查其他解锁引导
    if (player.guideManager.getStep() > 0) {
      showGuide(player.guideManager.getStep());
    } else if (player.guideManager.getStep() != -1 && player.guideManager.getLinkId() != 0) {
      triggerUnlock();
    } else {
      showGuide(1001);
    }

    checkEvaluate();

    // Purchases are queried once now and again on the 600 interval of the queryPurchases timer.
    game.platform.finish(); // query purchases
    scheduler.schedule(600, () -> {
      game.platform.finish();
    }, "queryPurchases", -1);
    // The lucky star condition is polled on a 1.0 interval in addition to the popup queue path.
    scheduler.schedule(1.f, () -> {
      checkLuckyStar();
    }, "CheckLuckStarNode", -1);
  }

  /**
   * Does nothing while the fairy icon is collapsed. Otherwise, after 0.2 it shows the given tip
   * state and starts a loop: "normal" after 3, the state again after 5 more, an 8-unit cycle.
   * stopAllActions ends any earlier loop, so only one loop runs.
   */
  private void showTip(String state, int value) {
    if (!fairyExpanded) return;
    tipsNode.stopAllActions();
    Action action = Actions.delayCall(0.2f, () -> {
      tipsNode.stateMachine.setState("tips", state);
      Action action2 =
          Actions.sequence(Actions.delayCall(3.f, () -> {
            tipsNode.stateMachine.setState("tips", "normal");
          }), Actions.delayCall(5.f, () -> {
            tipsNode.stateMachine.setState("tips", state);
          })).repeat(-1);
      tipsNode.runAction(action2);
    });
    tipsNode.runAction(action);
    // The value parameter is applied at once and only when value > 0; with 0 the label keeps its old
    // value.
    if (value > 0) {
      ((Label) tipsNode.findNode("tipsText")).setParam("value", value).applyParams();
    }
  }

  /**
   * Chooses one tip by priority: a fairy that can be unlocked, then one that can level up, then
   * the remaining-cost hint, which is the only tip that passes a count. With none of these, the
   * tips go back to "normal".
   */
  private void updateTipState() {
    if (player.fairyMonsterManager.hasUnlockableFairy()){
      // 精灵已出现
      showTip("new", 0);
      return;
    }

    if (player.fairyMonsterManager.hasAvailableFairy()){
      // 精灵可升级
      showTip("levelUp", 0);
      return;
    }

    FairyMonsterManager.RemainingCost state = player.fairyMonsterManager.getRemainingCount();
    if (state != null && state.canUpgrade) {
      showTip("active_tips", state.remaining);
    } else {
      tipsNode.stopAllActions();
      tipsNode.stateMachine.setState("tips", "normal");
    }
  }

  /**
   * refreshFairy runs first, so the icon expands or collapses before the VIP button state is set.
   */
  private void updateVipButton() {
    Node node = findNode("m_vipBtn");

    refreshFairy();

    // A non-VIP player below the genius level gets a disabled, still button; for example, with a
    // genius level of 10, a non-VIP player at level 9 cannot tap it.
    if (player.getLevel() < getGeniusLevel()
        && !player.vipManager.isVip()) {
      // 神仙未出现
      node.setTouchable(false);
      node.stateMachine.stop("come_1");
    } else {
      node.setTouchable(true);
      node.stateMachine.play("come_1");
    }

    // 已解锁，显示VIP按钮
    if (player.getLevel() >= getGeniusLevel() && player.guideManager.isFinished(5) || player.vipManager.isVip()) {
      showFairyVip();
    }
  }

  // 精灵图标展开/收起的动画时间
  private static final float FAIRY_ANIM_DURATION = 0.2f;

  // 当前精灵图标背景图是全显示还是半显示状态
  private boolean fairyExpanded = false;

  /**
   * The flag is set before any animation, so repeated calls return at once. Both actions wait 0.3,
   * then over 0.2 the background moves to (47, 43) and scales back to full size.
   */
  public void expandFairy() {
    if (fairyExpanded) {
      return;
    }

    fairyExpanded = true;
    // 停止当前的所有动画
    fairyIconBg.stopAllActions();

    // 显示精灵图标背景和tips
    fairyIconBg.setVisible(true);
    tipsNode.setVisible(true);

    // 展示
    Action first = Actions.sequence(Actions.delay(0.3f), // 等300毫秒
        Actions.moveTo(FAIRY_ANIM_DURATION, 47, 43, EaseType.SineInOut));
    fairyIconBg.runAction(first);

    first = Actions.sequence(Actions.delay(0.3f), // 等300毫秒
        Actions.scaleXYTo(FAIRY_ANIM_DURATION, 1, 1, EaseType.BackOut));
    fairyIconBg.runAction(first);

    // Called after fairyExpanded is set because showTip returns early while collapsed.
    updateTipState();
  }

  /**
   * Squashes the background's x scale to 0 while moving it to (60, 43), and hides it once the 0.2
   * animation ends. The tips are reset to "normal" at once.
   */
  public void collapseFairy() {
    if (!fairyExpanded) {
      return;
    }

    fairyExpanded = false;
    // 停止当前的所有动画
    fairyIconBg.stopAllActions();
    tipsNode.stopAllActions();

    tipsNode.setVisible(false);
    tipsNode.stateMachine.setState("tips", "normal");

    // 收起
    Action second = Actions.scaleXYTo(FAIRY_ANIM_DURATION, 0, 1, EaseType.BackIn);
    fairyIconBg.runAction(second);

    second =  Actions.moveTo(FAIRY_ANIM_DURATION, 60, 43, EaseType.SineInOut);
    fairyIconBg.runAction(second);
    fairyIconBg.runAction(Actions.hideAfter(FAIRY_ANIM_DURATION));
  }

  int getGeniusLevel() {
    return game.valueConfig.common.getGeniusLevel();
  }

  /**
   * Read as (panel closed and unlocked) or active fairy, so an active fairy expands the icon even
   * while FairyPanel is open.
   */
  public void refreshFairy() {
    boolean unlock = player.getLevel() >= getGeniusLevel();

    // 如果精灵窗口未打开且精灵已解锁，则展开精灵图标
    // 如果精灵已出现，则也展开到入口展示最新状态
    if (!isPageOpen(FairyPanel.class) && unlock || player.fairyMonsterManager.hasActiveFairy()) {
      expandFairy();
      // expandFairy returns early when already expanded, so this call is what refreshes the tip in
      // that case.
      updateTipState();

    } else {// 否则收起精灵图标
      collapseFairy();
    }
  }

  private Stage.KeyHandler keyHandler;
  /**
   * Non-null while the guide overlay is attached; its remove listener sets it back to null and
   * runs onGuideClosed.
   */
  private GuideOverlay guideNode;

  /**
   * Keyed by popup name, so each kind of popup is pending at most once; entries are removed after
   * their callback runs.
   */
  private OrderedMap<String, PopupEntry> popupQueue;

  /**
   * Also reports true while popups are still queued, even with no dialog on screen.
   */
  @Override
  public boolean hasOpenDialog() {
    boolean hasDialog = !(dialogs == null || dialogs.isEmpty());
    if (hasDialog) {
      if (Utils.DEBUG) {
        return true;
      }
      return true;
    }

    return popupQueue != null && !popupQueue.isEmpty();
  }

  /**
   * Drops every handler registered with this scene as owner in init, and the back-key handler, so
   * neither calls into the scene after it exits.
   */
  @Override
  public void onExit() {
    super.onExit();
    player.unregisterAll(this);
    player.gameEventDispatcher.removeListener(this);
    if (keyHandler != null) {
      stage.removeKeyHandler(keyHandler);
      keyHandler = null;
    }
  }

  /**
   * Player data is loaded here if absent, before the diamond count is read from it.
   */
  MainScene() {
    scheduler = new Scheduler();
    popupQueue = new OrderedMap<>();

    if (player.gameData == null) {
      player.load();
    }
    initialDiamond = player.getDiamond();
  }

  /**
   * Nodes are looked up before the refresh calls below, because those calls write into the labels
   * found here.
   */
  @Override
  protected void onLoad(JsonValue node) {
    super.onLoad(node);
    levelLabel = findNode("lvnode", "scroe");
    goldLabel = findNode("goldnode", "gold");
    speedLabel = findNode("speed");
    levelBar = findNode("lvnode", "bar");
    timeLabel = findNode("shalou", "button", "time");
    fairyIconBg = findNode("fairyIcon", "bg");
    tipsNode = findNode("fairyIcon");
    flyLayer = addChild(new Node());
    flyLayer.setZOrder(200);
    // When group "c1" changes, the buy button is rebound, so the cost label follows the visible
    // button.
    stateMachine.addListener((restore, group, index, state, oldIndex, animate) -> {
      if (group.equals("c1")) {
        refreshBuyButton();
      }
    });
    // The bubble stays hidden until updatePaoPao's timer shows it.
    findNode("paopao").setVisible(false);

    // Must run before refreshBuyCost at 519, since it sets costLabel and buyIcon.
    refreshBuyButton();
    refreshTopLabels();
    refreshExpBar();
    refreshMultiple();
    refreshGold();
    refreshBuyCost();
    // false skips the come and out animations on the first layout.
    updateShalou(false);
    updatePaoPao();
    refreshSpeedButton();

    bindButtons();
    showSpecialReward();
    checkLuckyStar();
    refreshFairy();
    updateVipButton();

    scheduler.schedule(0.1f, () -> {
      game.tagHelper.refreshBanner();
    });
  }

  /**
   * The speed button is enabled from level 3 and greyed out below it.
   */
  void refreshSpeedButton() {
    Button btn = findNode("run", "add_speed_btn");
    btn.setTouchable(player.getLevel() >= 3);
    btn.setGray(player.getLevel() < 3);
  }

  /**
   * State index 1 uses m_buyBtn; any other index uses m_buyBtn1.
   */
  public void refreshBuyButton() {
    if (stateMachine.groups.get("c1").getIndex() == 1) {
      costLabel = findNode("m_buyBtn", "cost");
      buyIcon = findNode("m_buyBtn", "icon");
    } else {
      costLabel = findNode("m_buyBtn1", "cost");
      buyIcon = findNode("m_buyBtn1", "icon");
    }
    refreshBuyCost();
  }

  public void bindButtons() {
    GameStage gameStage = (GameStage) stage;
    {
      Button node = (Button) nodeMap.get("startbtn");
      node.setOnClick(button -> {
        gameStage.tagHelper.player.logStoreAd(3);
        showPage(ShopDialog.class);
      });
    }

    {
      Button node = findNode("run", "add_speed_btn");
      node.setOnClick(button1 -> {
        TagHelper tagHelper = ((GameStage) stage).tagHelper;
        // Logging is skipped during the guide, but the speed dialog opens either way.
        if (guideNode == null) {
          tagHelper.clickSpeedBuffWithTime();
        }
        if (guideNode == null) {
          tagHelper.player.logSpeedBuff(3);
        }
        showPage(SpeedUpDialog.class);
      });
      // The button is shown only when the speed buff is enabled in the config.
      boolean enable = ((GameStage) stage).valueConfig.speedBuff.isEnabled();
      node.setVisible(enable);
    }

    {
      Button node = findNode("luckWheelBtn");
      node.setOnClick(button -> {
        boolean inGuide = guideNode != null;
        if (!inGuide) {
          gameStage.tagHelper.player.logRoulette(3);
        }
        boolean enable = gameStage.valueConfig.luckyWheel.isEnabled();
        // Opens only when feature 1 is unlocked and the wheel is enabled; its video ad loads
        // only when it opens.
        if (player.isFuncOpen(1) && enable) {
          showPage(LuckyWheelDialog.class);
          if (!inGuide) {
            gameStage.tagHelper.player.logRoulette(4);
          }
          gameStage.tagHelper.loadVideoAd(gameStage.valueConfig.luckyWheel);
        }
      });
    }
    {
      Button vipBtn = (Button) nodeMap.get("m_vipBtn");
      vipBtn.setOnClick(button -> {
        showPage(FairySkillDialog.class);
      });

    }

    {
      // The settings button is hidden while the page is open and shown again when it closes.
      Button node = findNode("setting");
      node.setOnClick(button -> {
        SettingsPage page = (SettingsPage) showPage(SettingsPage.class);
        page.setOnCloseListener(d -> {
          node.setVisible(true);
        });
        node.setVisible(false);
      });
    }

    {
      Button node = findNode("shalou", "button");

      node.setOnClick(button -> {
        // When a reward is claimable, the tap claims it on the spot: coins fly from the button and
        // the "+amount" text appears after 1.2, just after the coins land (0.15 pop plus 0.8
        // flight plus 0.1 fade, about 1.05). Otherwise the online reward dialog opens.
        if (player.onlineRewardManager.checkClaimable().isOk()) {
          // 阳光奖励收获
          OnlineReward.ClaimResult claim = player.onlineRewardManager.claim(1);

          if (claim.result.isOk()) {
            // 从按钮位置飞向金币
            flyFromNode(node);
            showDelayedText("+" + claim.rewardItem.format(), 1.2f);
          }
        } else {
          // 阳光奖励还不能收获
          gameStage.tagHelper.player.logOnlineReward(3);
          stage.getCurrentScene().showPage(OnlineRewardDialog.class);
          gameStage.tagHelper.player.logOnlineReward(4);
        }
      });
    }

    {
      Button node = findNode("goldnode");
      node.setOnClick(button -> {
        // A tap on the gold counter does nothing unless daily rewards are enabled and at least one
        // remains.
        if (gameStage.valueConfig.dailyReward.isEnabled() && player.dailyRewardManager.getRemainTimes() > 0) {
          showPage(DailyRewardPanel.class);
        }
      });
    }

    {
      Node node = findNode("fairyIcon");
      // While collapsed, onTouchDown returns false and the touch is not claimed; once accepted,
      // the icon dims to 0.9 until release or cancel.
      node.setTouchListener(new TouchListener() {
        @Override
        public boolean onTouchDown(TouchEvent event) {
          // 没展开的情况下，不响应
          if (!fairyExpanded) return false;

          node.setOpacity(0.9f);

          return true;
        }

        @Override
        public void onTouchUp(TouchEvent event) {
          node.setOpacity(1);

          showPage(FairyPanel.class);
        }

        @Override
        public void onTouchCancel(TouchEvent event) {
          node.setOpacity(1);
        }

        @Override
        public void onTouchMove(TouchEvent event) {
        }
      }, true);
    }

    {
      Button node = findNode("bookEntrance");
      node.setOnClick(button -> {
        showPage(BookPage.class);
      });
    }

    {
      RankButton node = findNode("rank");
      // The task node is set as the task manager's listener; its own click handler does nothing.
      LevelFinishDialog task = findNode("task");
      player.taskManager.setListener(task);
      task.setOnClick(button -> {
      });
      node.setOnClick(button -> {
        // The rank dialog needs level 6 or higher; at level 5 or below a message is shown. The
        // leaderboard tap is logged in both cases.
        if (player.getLevel() > 5) {
          RankDialog dialog = (RankDialog) showPage(RankDialog.class);
          dialog.setOnCloseListener(d -> {
            node.refresh();
          });
        } else {
          // comming soon
          showMessage("RankCommingSoon");
        }
        player.gameStage.tagHelper.player.logLeaderboardIcon();
      });
    }
  }

  /**
   * Shows the star only when its timer has run out, the manager allows it and no guide is running.
   */
  public void checkLuckyStar() {
    if (player.luckyStarManager.getLeftTime() <= 0) {
      if (player.luckyStarManager.canShowLuckyStar() && this.guideNode == null) {
        this.showLuckyStarLayer();
      }
    }
  }

  /**
   * Creates the sprite only if none exists; its remove listener clears the field so a later call
   * can create another.
   */
  void showLuckyStarLayer() {
    if (luckyStarLayer == null) {
      luckyStarLayer = new LuckyStarSprite();

      Node node = findNode("m_luckyStarLayer");
      node.addChild(luckyStarLayer);
      luckyStarLayer.setOnRemoveListener(z -> {
        luckyStarLayer = null;
      });
    }
  }

  /**
   * The label never shows less than 2x: a multiplier of 1 shows "2x", and 3 shows "3x".
   */
  public void refreshMultiple() {
    int multiple = player.speedManager.getSpeedMultiplier();
    Button node = findNode("run", "add_speed_btn");
    Label label = node.findNode("multiple");
    label.setText(Integer.toString(multiple < 2 ? 2 : multiple) + "x");
  }

  /**
   * Writes into whichever cost label and icon refreshBuyButton last bound.
   */
  public void refreshBuyCost() {
    MonsterEntity monster = player.monsterManager.getPriciestGoldBuyable();
    BigNumber price = monster.getBuyPrice();
    costLabel.setText(price.format());
    buyIcon.setIcon(monster.getImage());
  }

  public void refreshGold() {
    goldLabel.setText(player.getGold().format());
  }

  /**
   * Floating-point division gives the bar fraction: 30 exp out of 120 needed gives 0.25.
   */
  public void refreshExpBar() {
    int exp = player.getExp();
    int requiredExp = player.getExpForLevel(player.getLevel() + 1);

    float progress = 1.f * exp / requiredExp;
    levelBar.setProgress(progress);
  }

  /**
   * Setting "c1" fires the state listener from onLoad, which rebinds the buy button.
   */
  public void refreshTopLabels() {
    stateMachine.setStateIndex("c1", player.isFuncOpen(2) ? 1 : 0);

    levelLabel.setText("" + player.getLevel());
    speedLabel.setText(player.speedManager.getTotalSpeed().format() + "/s");
  }

  /**
   * A null or zero offline reward shows nothing.
   */
  public void showSpecialReward() {
    BigNumber reward = player.getOfflineGold();

    if (reward == null) {
      return;
    }

    if (reward.isGreaterThan(0)) {
      showPage(OfflineRewardDialog.class, reward);
    }
  }

  public void refreshShalou() {
    updateShalou(true);
  }

  /**
   * The countdown text is updated only while rewards remain and time is left.
   */
  public void updateShalou(boolean animation) {
    int leftTime = player.onlineRewardManager.getLeftTime();
    int remainTimes = player.onlineRewardManager.getRemainTimes();
    // 显示剩余时间
    if (remainTimes > 0 && leftTime > 0) {
      String time = Utils.formatTime(leftTime, "m's''");
      timeLabel.setText(time);
    }

    // When a reward is claimable, the glow, the "come_1" state and the hand hint are added once;
    // sunParticle being non-null prevents a second set.
    if (remainTimes > 0 && leftTime <= 0 && sunParticle == null) {
      Node shalouButton = findNode("shalou", "button");
      sunParticle = new ParticleNode("res/particles/sun_light.plist");
      float x = shalouButton.getWidth() / 2;
      float y = shalouButton.getHeight() / 2;
      sunParticle.setPosition(x, y);
      sunParticle.setScale(0.6f);
      shalouButton.addChild(sunParticle);
      sunParticle.setZOrder(-1);

      shalouButton.stateMachine.play("come_1");

      handHint = shalouButton.loadChild("main/界面/指引/手指动画-左");
      handHint.setPosition(x, y + 15);
      handHint.setScale(0.4f);

      game.tagHelper.player.logOnlineReward(1);
    } else if (remainTimes < 0 || leftTime > 0) {
      if (sunParticle != null) {
        sunParticle.removeFromParent();
        sunParticle = null;
        if (handHint != null) {
          handHint.removeFromParent();
          handHint = null;
        }
        Node shalouButton = findNode("shalou", "button");
        shalouButton.stateMachine.stop("come_1");
      }
    }

    // shalouShown records the last state applied. When rewards run out, animated calls post "out";
    // others hide the node. When rewards return, animated calls show it and post "come"; the
    // unanimated path sets it invisible.
    if (remainTimes <= 0) {
      if (shalouShown) {
        shalouShown = false;
        if (animation) {
          findNode("shalou").setVisible(true);
          findNode("shalou").stateMachine.postEvent("out", 0f, 0);
        } else {
          findNode("shalou").setVisible(false);
        }
      }

    } else if (!shalouShown) {
      shalouShown = true;
      if (animation) {
        findNode("shalou").setVisible(true);
        findNode("shalou").stateMachine.postEvent("come", 0f, 0);
      } else {
        findNode("shalou").setVisible(false);
      }
    }

    // The time label shows only when both remaining rewards and time left are positive.
    timeLabel.setVisible(!(remainTimes <= 0 || leftTime <= 0));
  }

  /**
   * Starts true, so a first call with rewards remaining does not replay "come".
   */
  private boolean shalouShown = true;

  /**
   * While the free-video monster is the next to buy, the bubble shows 0.2 after scheduling, then
   * on a 10 interval; each showing posts "show" and "hide" 3 later. Otherwise a running timer is
   * cancelled and the bubble fades out over 0.3.
   */
  public void updatePaoPao() {
    Node target = findNode("paopao");
    int monsterId = player.monsterManager.getFreeVideoMonsterId();
    MonsterEntity info = player.monsterManager.getMonster(monsterId);

    if (info != null && info.isNextToBuy()) {
      if (!scheduler.isScheduled("ShowPaoPao")) {

        Scheduler.Callback call = () -> {
          // The first run changes the interval of the ShowPaoPao timer to 10.
          scheduler.setInterval("ShowPaoPao", 10.f);
          target.setVisible(true);
          target.stateMachine.reset();
          target.stateMachine.postEvent("show", 0f, 0);
          target.stateMachine.postEvent("hide", 3f, 0);
        };
        scheduler.schedule(0.2f, call, "ShowPaoPao", -1);
      }
    } else if( scheduler.isScheduled("ShowPaoPao")) {
      scheduler.cancel("ShowPaoPao");
      target.stateMachine.reset();
      target.runAction(Actions.sequence(Actions.fadeTo(0.3f, 0), Actions.hideAfter(0)));
    }
  }

  /**
   * checkPopupQueue waits while either of these two dialogs is open, so queued popups never stack
   * on them.
   */
  public boolean isDialogOpen() {
    return isPageOpen(PlayerLevelUpDialog.class) || isPageOpen(MonsterUnlockDialog.class);
  }

  public static class PopupEntry {
    public String key;
    public Runnable callback;

    public PopupEntry(String key, Runnable callback) {
      this.key = key;
      this.callback = callback;
    }
  }

  /**
   * Called each frame from onUpdate. Order: level-up (after 0.1), then monster unlock (after 0.5),
   * then lucky star (at once). Both dialog entries use the shared "check_dialog" timer, so only
   * one delayed popup is pending at a time. With both dialog entries queued, the level-up dialog
   * opens first; the unlock dialog is scheduled only after that dialog closes.
   */
  public void checkPopupQueue() {
    if (popupQueue.size <= 0) {
      return;
    }
    if (isDialogOpen()) {
      return;
    }

    // 引导中只有到 1016 时才执行事件队列
    if (guideNode != null && player.guideManager.getCurrentStepId() != 1016) {
      return;
    }

    PopupEntry levelUpEntry = popupQueue.get("level_up_dialog");
    if (levelUpEntry != null && !scheduler.isScheduled("check_dialog")) {
      scheduler.schedule(0.1f, () -> {
        levelUpEntry.callback.run();
        // The entry is removed only when the callback runs, so it stays visible to later frames
        // until then; the isScheduled check keeps those frames from scheduling it twice.
        popupQueue.remove("level_up_dialog");
      }, "check_dialog");
      return;
    }

    PopupEntry unlockEntry = popupQueue.get("unlock_monster_dialog");
    if (unlockEntry != null && !scheduler.isScheduled("check_dialog")) {
      scheduler.schedule(0.5f, () -> {
        unlockEntry.callback.run();
        popupQueue.remove("unlock_monster_dialog");
      }, "check_dialog");
      return;
    }

    // While "check_dialog" is pending, neither dialog branch returns, so a queued lucky star can
    // still run in that frame.
    PopupEntry luckyStarEntry = popupQueue.get("lucky_star");
    if (luckyStarEntry != null) {
      luckyStarEntry.callback.run();
      popupQueue.remove("lucky_star");
    }
  }

  @Override
  public void showMessage(String message) {
    // Tip messages go on flyLayer so they draw above the scene's other children.
    flyLayer.addChild(new TipDialog(message));
  }

  @Override
  public void onUpdate(float dt) {
    super.onUpdate(dt);
    checkPopupQueue();
  }

  /**
   * Runs from the overlay's remove listener: the book entrance reappears, and the lucky star
   * check, which the guide blocked, runs again.
   */
  void onGuideClosed() {
    checkLuckyStar();
    findNode("bookEntrance").setVisible(true);
  }

  /**
   * The first call closes the level-up, fairy and unlock pages, attaches the overlay and hides the
   * book entrance; later calls reuse the same overlay. Any lucky star sprite is finished on each
   * call.
   */
  public void showGuide(int guideID) {
    if (guideNode == null) {
      closePage(PlayerLevelUpDialog.class);
      closePage(FairyPanel.class);
      closePage(MonsterUnlockDialog.class);

      guideNode = new GuideOverlay();
      addChild(guideNode);

      findNode("bookEntrance").setVisible(false);

      guideNode.setOnRemoveListener(z -> {
        guideNode = null;
        onGuideClosed();
      });
    }
    if (luckyStarLayer != null) {
      luckyStarLayer.finishRound();
      luckyStarLayer = null;
    }
    guideNode.showStep(guideID);
  }

  /**
   * 触发其他解锁引导
   */
  public void triggerUnlock() {
    // Only the first matching branch runs, checked in this order: guide 2 at level 3, guide 3 at
    // level 7, guide 4 at level 5, then guide 5. At level 8 with guide 2 done and guides 3 and 4
    // open, guide 3001 is shown.
    if (player.guideManager.getStep() == 0 && player.getLevel() >= 3
        && !player.guideManager.isFinished(2)) {
      showGuide(2001);
    } else if (player.guideManager.getStep() == 0 && player.getLevel() >= 7
        && !player.guideManager.isFinished(3)) {
      showGuide(3001);
    } else if (player.guideManager.getStep() == 0 && player.getLevel() >= 5
        && !player.guideManager.isFinished(4)) {
      showGuide(4001);
    } else if (player.guideManager.getStep() == 0 && player.getLevel() >= getGeniusLevel()
        && !player.guideManager.isFinished(5)) {
      // Vip引导
      if (player.vipManager.isVip()) {
        // A VIP player has guide 5 marked finished without the overlay being shown.
        player.guideManager.markFinished(5);
      } else {
        showGuide(5001);
      }
    }
  }

  public void showGoldLack() {
    // The count only increases within this scene's lifetime and is passed to isClickInterval.
    clickCount++;
    ValueConfig.DailyReward dailyReward = game.valueConfig.dailyReward;
    int highestMonsterId = player.monsterManager.getHighestUnlocked().getId();
    if (dailyReward.isEnabled() && dailyReward.isNotLimitTimes(player.dailyRewardManager.getReceivedTimes())
        && dailyReward.isMonsterNumberOk(highestMonsterId) && dailyReward.isClickInterval(clickCount)) {
      stage.getCurrentScene().showPage(DailyRewardPanel.class, "GoldLack");
    } else {
      stage.getCurrentScene().showMessage("NoGold");
    }
  }

  public void flyFromNode(Node widget) {
    flyFromNodeAt(widget, false);
  }

  /**
   * 从指定节点的中心位置飞金币
   *
   * @param source 开始节点
   * @param isTop  为true时使用flyLayer作为容器节点，否则使用m_luckyStarLayer
   */
  public void flyFromNodeAt(Node source, boolean isTop) {
    // The center of the source in world coordinates is the burst origin.
    Vector2 pos = source.getWorldPosition(0.5f, 0.5f);
    spawnCoinBurst(pos.x, pos.y, isTop);
  }

  public void flyCoins(float x, float y) {
    spawnCoinBurst(x, y, false);
  }

  /**
   * Launches 10 coins toward local point (25, 60) of the gold node. Each start point is offset by
   * random(-5, 5) * 3, a multiple of 3 from -15 to 15.
   */
  public void spawnCoinBurst(float startX, float startY, boolean isTop) {
    Node goldNode = findNode("goldnode");
    Vector2 worldPos = goldNode.localToWorld(25, 60);

    // 飞金币（发射n个金币）
    int n = 10;
    for (int i = 0; i < n; i++) {
      float startX1 = startX + MathUtils.random(-5, 5) * 3;
      float startY1 = startY + MathUtils.random(-5, 5) * 3;

      Node node = new Node();
      // isTop selects flyLayer; otherwise the coins go into m_luckyStarLayer.
      Node layer = isTop ? flyLayer : findNode("m_luckyStarLayer");
      layer.addChild(node);

      StreakNode streak = new StreakNode("main/img/BulletStreak", 0.5f, 5, 50);
      streak.setAnchor(0.5f, 1, true);
      streak.setPosition(0, 0);
      // Rotated 180 so the streak trails behind the coin.
      streak.setRotation(180);
      node.addChild(streak);

      ImageNode coin = new ImageNode("main/img/金币icon");
      coin.setAnchor(0.5f, .5f, true);
      node.addChild(coin);

      node.setPosition(startX1, startY1);

      streak.reset();

      // Picks the side of the curve; MathUtils.random(100) returns 0 to 100 inclusive, so the
      // choice is close to even.
      int x1Dir = MathUtils.random(100) < 50 ? 1 : -1;

      // 先放大，然后飞向目标，最后淡出并移除
      Action coinAction = Actions.sequence(
          Actions.scaleTo(0.15f, 1.0f, EaseType.BackOut),
          Actions.flyTo(
              0.8f,
              startX1, startY1, worldPos.x, worldPos.y,
              MathUtils.random(0.1f, 0.30f),
              MathUtils.random(0.2f, 0.3f),
              MathUtils.random(0.5f, 0.9f),
              MathUtils.random(0.05f, 0.1f),
              x1Dir),
          Actions.fadeTo(0.1f, 0),
          Actions.removeSelf());

      // Starts at scale 0 so the first step pops the coin to full size.
      node.setScale(0);
      node.runAction(coinAction);
    }

    // The 1.1 delay lines up the pulse with the coins' arrival, about 1.05 after launch.
    animateGoldPulse(1.1f);
  }

  /**
   * Stops the label's earlier actions, so a new pulse replaces one in progress. The gold text is
   * updated only after the delay, so the new value appears as the coins land.
   */
  private void animateGoldPulse(float delay) {
    Node goldText = findNode("goldnode", "gold");
    goldText.stopAllActions();
    Action pulse = Actions.sequence(
        Actions.delay(delay),
        Actions.callFunc(() -> {
          goldLabel.setText(player.getGold().format());
        }),

        // 缩放跳动
        Actions.sequence(Actions.scaleTo(0.01f, 1.3f, EaseType.SineInOut),
            Actions.scaleTo(0.20f, 1.0f, EaseType.BounceInOut)).repeat(1));

    goldText.runAction(pulse);
  }

  public void showFloatingText(String message) {
    showDelayedText(message, 1.2f);
  }

  /**
   * Delayed through a scene action. The label is placed at point (0.5, 0.7) of the gold node,
   * converted into flyLayer space. It pops to scale 0.3 and fades in over 0.2, moves by -30 in y
   * over 0.8, starts fading at 0.6 and is removed at 0.8.
   */
  public void showDelayedText(String message, float delay) {
    Action action0 = Actions.delayCall(delay, () -> {
      Label text = new Label(null, message);
      text.setAnchor(0.5f, 0.5f, true);
      text.setScale(0.3f);
      flyLayer.addChild(text);
      Node goldNode = findNode("goldnode");
      Vector2 goldWorldPos = flyLayer.convertFromNode(goldNode, 0.5f, 0.7f);
      text.setLocation(goldWorldPos);
      text.setScale(0.f);
      text.setOpacity(0);

      // 弹出
      Action action = Actions.scaleTo(0.2f, 0.3f, EaseType.BackOut);
      text.runAction(action);

      // 逐渐显示
      action = Actions.fadeTo(0.2f, 1.0f);
      text.runAction(action);

      // 上移
      action = Actions.moveBy(0.8f, 0.0f, -30.0f);
      text.runAction(action);

      action = Actions.sequence(
          Actions.delay(0.6f),
          Actions.fadeTo(0.2f, 0),
          Actions.removeSelf());
      text.runAction(action);
    });
    runAction(action0);
  }

  /**
   * Schedules 100 falling coins, each at a random delay from 0 to 1. x is random(4, width / 5 - 4)
   * * 5, so for width 720 it spans 20 to 700. That is the same 20-unit margin the clamp below
   * enforces.
   */
  public void startCoinRain() {
    Node goldNode = findNode("goldnode");
    Vector2 worldPos = goldNode.localToWorld(25, 60);

    Scheduler.Callback spawnCoin = () -> {
      float width = getWidth();
      float margin = 4;
      float x = MathUtils.random(margin, width / 5f - margin) * 5;
      // 如果超出了左右边距,则重置到边距上
      float leftMargin = 20f;
      float rightMargin = width - leftMargin;
      if (x < leftMargin) {
        x = leftMargin;
      }
      if (x > rightMargin) {
        x = rightMargin;
      }
      spawnCoin(x, worldPos);
    };
    for (int i = 0; i < 100; i++) {
      float delay = MathUtils.random(0, 1.f);
      scheduler.schedule(delay, spawnCoin);
    }
    // Pulses start at 3 on a 0.2 spacing. Each coin flies 2.0 after it spawns and takes 0.9, so
    // coins arrive from about 2.9 to 3.9.
    scheduler.schedule(3.f, () -> {
      scheduler.schedule(0.2f, () -> {
        animateGoldPulse(0f);
      }, null, 4);
    });
  }

  /**
   * The coin starts at y 0 and bounces in three jumps to a resting y of scene height minus half
   * the image height minus 90. The last jump ends lower by a random multiple of 3, up to 15. After
   * 2.0 it gets a streak and flies from wherever it is to endPos.
   */
  void spawnCoin(float x1, Vector2 endPos) {
    Node item = new Node();
    flyLayer.addChild(item);

    ImageNode image = new ImageNode("main/img/商店/coi");
    image.setAnchor(0.5f, .5f, true);
    item.addChild(image);

    // 设置初始位置
    item.setPosition(x1, 0);
    float size = image.getHeight() * 0.5f;
    float y = getHeight() - size - 90;

    // 落下
    float random = MathUtils.random(0, 5) * 3;
    item.runAction(
        Actions.sequence(
            Actions.jumpTo(0.5f, x1, y, -80, 1),
            Actions.jumpTo(0.3f, x1, y, -50, 1),
            Actions.jumpTo(0.3f, x1, y - random, -20, 1)));

    item.runAction(
        Actions.delayCall(2.0f, () -> {
          StreakNode streak = new StreakNode("main/img/BulletStreak", 0.35f, 5, 30);
          streak.setAnchor(0.5f, 1, true);
          streak.setPosition(0, 0);
          streak.setRotation(180);
          item.addChild(streak);
          streak.setZOrder(-1);

          streak.reset();

          int x1Dir = MathUtils.random(100) < 50 ? 1 : -1;

          item.runAction(Actions.sequence(
              Actions.flyTo(
                  0.8f,
                  item.getX(), item.getY(), endPos.x, endPos.y,
                  MathUtils.random(0.1f, 0.30f),
                  MathUtils.random(0.2f, 0.3f),
                  MathUtils.random(0.5f, 0.9f),
                  MathUtils.random(0.05f, 0.1f),
                  x1Dir
              ),
              Actions.fadeTo(0.1f, 0),
              Actions.removeSelf()));
        }));
  }

  /**
   * The current scene must be a MainScene for the cast. The effect is centered on the stage; after
   * 0.3 it moves by -100 in y and fades over 1.5, and it is removed at 1.8, when both motions end.
   */
  public void showDiamondReward(String count) {
    MainScene mainSc = (MainScene) stage.getCurrentScene();
    Node effect = stage.widgetFactory.create("main/界面/商店/提示效果");
    mainSc.flyLayer.addChild(effect);
    effect.runAction(Actions.sequence(Actions.delay(0.3f),
        Actions.moveBy(1.5f, 0, -100, EaseType.QuadInOut)));
    effect.runAction(Actions.sequence(Actions.delay(0.3f),
        Actions.fadeTo(1.5f, 0)));
    effect.runAction(Actions.removeAfter(1.8f));
    float x = stage.getWidth() * 0.5f;
    float y = stage.getHeight() * 0.5f;
    Utils.setWorldPosition(effect, x, y);
    effect.setIcon("task/diamond");
    effect.setTitle("Diamond");

    Label label = effect.findNode("count");
    label.setText(count);
  }
}
