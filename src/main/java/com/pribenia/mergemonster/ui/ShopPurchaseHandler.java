/*
 * Carries out a buy click on one shop monster, choosing the action from the monster's display buy
 * state. States 2 and 6 buy with gold, 3 buys with diamonds and 7 unlocks for free. Each of these
 * first checks that a park slot is free and then adds the monster to the park on success. States 4
 * and 5 only start a video, and the result arrives later through the reward listener set up by
 * attachVideoListener, which is keyed on this handler and must be paired with detach. The action
 * type is refreshed on every click, so both the click and the listener act on the item's current
 * state.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.ResultCode;
import com.pribenia.mergemonster.TagHelper;
import com.pribenia.mergemonster.data.MonsterEntity;
import com.ui.Component;
import com.ui.LayoutUtils;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class ShopPurchaseHandler {

    int actionType;
    MonsterEntity item;
    Player player;
    GameStage context;
    boolean videoStarted;

    public ShopPurchaseHandler(int id, GameStage context) {
        this.player = context.player;
        this.context = context;
        videoStarted = false;
        loadItem(id);
    }

    /**
     * A reward counts only if the action type at the time it arrives still matches. A shop-monster
     * video needs 4 and then shows the reward dialog only if collection succeeds; a discount video
     * needs 5 and marks the monster discounted.
     */
    public void attachVideoListener() {
        player.registerRewardListener(this, reward -> {
            if (reward == TagHelper.VideoPointType.ShopMonsterVideo.ordinal() && actionType == 4) {
                if (player.monsterManager.collectMonsterReward(item.getId()).isOk()) {
                    context.getMainScene().showDialog(MonsterRewardDialog.class, item.getId());
                }
            } else if (reward == TagHelper.VideoPointType.ShopMonsterDiscountVideo.ordinal() && actionType == 5) {
                player.monsterManager.setDiscountMonster(item.getId(), true);
                context.getMainScene().showMessage("DiscountOk");
            }
        });
    }

    public void detach() {
        player.unregisterAll(this);
    }

    public void loadItem(int id) {
        item = player.monsterManager.getMonster(id);
        // Display buy state codes: 2 and 6 for gold, 3 for diamonds, 4 and 5 for videos, 7 for a
        // free unlock. Any other value makes onItemClicked do nothing.
        actionType = item.getDisplayBuyState();
    }

    /**
     * After a 0.3 s wait the effect runs a 1.5 s QuadInOut move tween with offsets 0 and -100
     * alongside a 1.5 s fade, inside a 1.8 s pause. It is aligned to the screen centre, which is
     * (360, 640) on a 720 by 1280 stage.
     */
    private void showHintEffect() {
        Component c = context.layoutLoader.getChild("main/界面/商店/提示效果");
        MainScene mainScene = (MainScene) context.getMainScene();
        mainScene.flyLayer.addChild(c);
        c.addTween(Tween.sequence(Tween.wait(0.3f), Tween.move(1.5f, 0, -100, EaseType.QuadInOut)));
        c.addTween(Tween.sequence(Tween.wait(0.3f), Tween.alpha(1.5f, 0)));
        c.addTween(Tween.pause(1.8f));
        float midWidth = context.getWidth() * 0.5f;
        float midHeight = context.getHeight() * 0.5f;
        LayoutUtils.alignTo(c, midWidth, midHeight);
        c.setUrl(item.getImage());
        c.setName(item.getName());
    }

    public void onItemClicked() {
        TagHelper tagHelper = context.tagHelper;
        // The state is re-read on each click so that a purchase made since the last refresh is not
        // repeated.
        actionType = item.getDisplayBuyState();
        if (actionType == 2) {
            // The park slot is checked before paying, so no currency is spent when there is no
            // place for the monster.
            ResultCode rc = player.parkManager.checkAvailablePark(item.getId());
            if (rc.isOk()) {
                rc = player.monsterManager.canBuyByGold(item);

                if (rc.isOk()) {
                    // When a free upgrade can be offered, nothing is bought here; the popup's
                    // listener applies the free upgrade at the level it reports.
                    if (player.freeMonsterUpgradeManager.canShow()) {
                        player.adManager.refreshLeftPopSplitTime();
                        MonsterUpgradePopup dlg;
                        dlg = (MonsterUpgradePopup) context.getMainScene().showDialog(
                                MonsterUpgradePopup.class, item.getId(), false);
                        dlg.setListener(level -> player.freeMonsterUpgradeManager.applyFreeUpgrade(item.getId(), level));
                    } else {
                        this.player.monsterManager.buyByGold(item);
                        this.player.parkManager.addMonster(item.getId());
                        this.showHintEffect();
                    }
                } else if (rc == ResultCode.GoldNotEnough) {
                    MainScene scene = (MainScene) context.getMainScene();
                    scene.showGoldLack();
                }
            } else if (rc == ResultCode.LackAvailablePark) {
                context.getMainScene().showMessage("NoPlaces");
            }
        } else if (actionType == 3) {
            ResultCode rc = player.parkManager.checkAvailablePark(item.getId());
            if (rc.isOk()) {
                rc = player.monsterManager.buyByDiamond(item);
                if (rc.isOk()) {
                    player.parkManager.addMonster(item.getId());
                    this.showHintEffect();
                } else if (rc == ResultCode.DiamondNotEnough) {
                    context.getMainScene().showMessage("NoDiamond");
                }
            } else if (rc == ResultCode.LackAvailablePark) {
                context.getMainScene().showMessage("NoPlaces");
            }
        } else if (actionType == 4) {
            tagHelper.clickShopMonster(item.getId());
        } else if (actionType == 5) {
            videoStarted = true;
            tagHelper.clickShopMonsterDiscount(item.getId());
        } else if (actionType == 6) {
            ResultCode rc = player.parkManager.checkAvailablePark(item.getId());
            if (rc.isOk()) {
                rc = player.monsterManager.buyByGold(item);
                if (rc.isOk()) {
                    player.parkManager.addMonster(item.getId());
                } else if (rc == ResultCode.GoldNotEnough) {
                    context.getMainScene().showMessage("NoGold");
                }
            } else if (rc == ResultCode.LackAvailablePark) {
                context.getMainScene().showMessage("NoPlaces");
            }
        } else if (actionType == 7) {
            ResultCode rc = player.parkManager.checkAvailablePark(item.getId());
            if (rc.isOk()) {
                rc = player.monsterManager.unlockForFree(item);
                if (rc.isOk()) {
                    player.parkManager.addMonster(item.getId());
                }
            } else if (rc == ResultCode.LackAvailablePark) {
                // For a free unlock with no slot, the park's hint is switched on instead of a
                // message being shown.
                player.parkManager.setHintActive(true);
            }
        }
    }

    public void refreshActionType() {
        actionType = item.getDisplayBuyState();
    }
}
