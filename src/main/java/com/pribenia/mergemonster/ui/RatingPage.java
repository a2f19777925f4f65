/*
 * Runs a five-star rating prompt in which the player lights stars by tapping a star button or by
 * dragging across the touch strip. selectStar animates stars on and off and flags a change.
 * applyRating then switches the page state between normal, feedback and googleplay and plays the
 * matching model animation. markRated starts a 0.5 s cooldown for ratings under five stars and
 * logs the first rating once. The feedback, store and close buttons report to evaluateManager and
 * close the page, and onUpdate advances the cooldown.
 */
package com.pribenia.mergemonster.ui;

import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.data.EvaluateManager;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.Page;
import com.ui.ParticleEffect;
import com.ui.Scheduler;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

import unnamed.SpineNode;

public class RatingPage extends Callback {
    StarSlot[] stars = new StarSlot[5];
    Scheduler cooldown = new Scheduler();
    /**
     * Number of lit stars, 0 to 5. It starts at -1 so that the first selectStar(0) counts as a
     * change.
     */
    private int selectedIndex = -1;
    private final SpineNode model;
    /**
     * Set by selectStar when the count changes and cleared by applyRating, so the state switch and
     * animation run once per change.
     */
    private boolean changed;
    /**
     * Makes the first-rating log in markRated fire only once per page instance.
     */
    private boolean rated = false;


    // 构造函数
    public RatingPage() {
        loadPage("main/界面/评分引导/评分引导");
        buildUi();

        model = findActor("modelNode");
        // The skin and idle animation are set once here; applyRating later switches the animation
        // for star counts from 1 to 5.
        model.setSkin("monster_16_x");
        model.playAnimation("pingfen1");
    }


    // 页面显示回调
    @Override
    protected void onLoad() {
        super.onLoad();
        refreshLayout();
    }

    // 启用页面回调
    @Override
    protected void onEnter() {
        GameStage stage = (GameStage) this.stage;
        stage.player.evaluateManager.close();

        // 每个星星初始化
        for (int i = 0; i < 5; i++) {
            // index is the 1-based star count that this button selects, while slot.index is the
            // 0-based position used by selectStar.
            int index = i + 1;
            Button button = findActor("star_gray" + index);
            Component light = findActor("star_light" + index);
            StarSlot slot = new StarSlot();
            slot.star = light;
            slot.button = button;
            slot.state = 0;
            slot.index = i;
            // Half of the light's size, used to place the particle burst at the light's centre
            // inside the button.
            slot.halfWidth = light.getWidth() * 0.5f;
            slot.halfHeight = light.getHeight() * 0.5f;
            stars[i] = slot;

            button.setEnabled(false);
            button.addClickListener(c -> {
                if (canRate()) {
                    // Tapping the third button lights three stars; the tap counts only while
                    // canRate reports no cooldown.
                    selectStar(index);
                    applyRating();
                    markRated();
                    stage.player.evaluateManager.setAction(EvaluateManager.Action.ClickStar, selectedIndex);
                }
            });
        }

        // 全部隐藏
        for (int i = 0; i < stars.length; i++) {
            // All lights start hidden and fully transparent so that each later fade-in starts from
            // zero.
            StarSlot slot = stars[i];
            slot.star.setVisible(false);
            slot.star.setAlpha(0);
        }

        // 默认不点亮星星
        selectStar(0);
        applyRating();
        stage.tagHelper.tracker.logGuideCondition(1, 0);
    }

    // 设置星星
    void selectStar(int amount) {
        // Out-of-range counts are ignored; the drag handler can produce 6 or more, or a negative
        // value.
        if (amount > 5 || amount < 0) {
            return;
        }

        if (selectedIndex != amount) {
            changed = true;
            selectedIndex = amount;

            // Only newly lit stars are staggered. Going from 1 to 4 lights slots 1, 2 and 3 with
            // delays of 0, 0.1 and 0.2 s.
            int delayAmount = 0;
            for (int i = 0; i < 5; i++) {
                StarSlot slot = stars[i];

                if (slot.index < amount) {
                    // state 0 means off and 1 means lit. Only changes of state animate, so stars
                    // that stay lit are left alone.
                    if (slot.state == 0) {
                        slot.state = 1;

                        slot.star.setScale(0);
                        slot.star.setVisible(true);

                        // clearTweens stops any fade-out still running before the pop-in starts.
                        slot.star.clearTweens();
                        float delay = delayAmount * 0.1f;

                        slot.star.addTween(Tween.fadeTo(0.3f, 1.0f).setDelay(delay));
                        slot.star.addTween(Tween.scaleTo(0.3f, 1.0f, EaseType.BackOut).setDelay(delay));
                        // The particle burst starts 0.2 s into each star's 0.3 s pop.
                        slot.star.addTween(Tween.delayCall(0.2f + delay, () -> {
                            ParticleEffect effect = new ParticleEffect("star_explosion");
                            effect.setLoop(false);
                            // One burst: removed when its last particles have faded.
                            effect.addTween(Tween.removeAfter(1.1f));
                            effect.setPosition(slot.halfWidth, slot.halfHeight);
                            effect.setScale(1.2f);
                            slot.button.addChild(effect);
                        }));
                        delayAmount++;
                    }
                } else {
                    // Turning a star off fades and shrinks it over 0.3 s; it stays visible at zero
                    // alpha and scale.
                    if (slot.state == 1) {
                        slot.state = 0;
                        slot.star.clearTweens();
                        slot.star.addTween(Tween.fadeTo(0.3f, 0.0f));
                        slot.star.addTween(Tween.scaleTo(0.3f, 0.0f, EaseType.BackIn));
                    }
                }
            }
        }
    }

    // 设置评分情况
    void applyRating() {
        if (!changed) {
            return;
        }
        changed = false;

        // 标记
        if (selectedIndex == 0) {
            stateMachine.setState("state", "normal");
        } else if (selectedIndex == 5) {
            stateMachine.setState("state", "googleplay");
            model.playAnimation("pingfen3");
        } else {
            stateMachine.setState("state", "feedback");
            model.playAnimation("pingfen2");
        }


        // After every applied change, the children named n35, n48 and n4 are hidden.
        for (int i = 0, n = children.size; i < n; i++) {
            Component child = children.get(i);
            if (child.getName() != null && (child.getName().equals("n35") || child.getName().equals("n48") || child.getName().equals("n4"))) {
                child.setVisible(false);
            }
        }
    }

    // 记录评分操作
    void markRated() {
        // A five-star rating starts no cooldown. Fewer stars block further taps and drags for 0.5
        // s of onUpdate time.
        if (selectedIndex < 5) {
            cooldown.schedule(0.5f, null, "feedback_click");
        }

        // Only the first committed rating is logged, together with its star count.
        if (!rated) {
            rated = true;
            ((GameStage) stage).tagHelper.tracker.logGuideCondition(2, selectedIndex);
        }
    }

    // 是否可评分
    boolean canRate() {
        // The cooldown only advances in onUpdate(), so it holds for as long as the page is not
        // updated.
        return !cooldown.isScheduled("feedback_click");
    }

    // 绑定页面回调
    @Override
    protected void bindListeners() {
        GameStage stage = (GameStage) this.stage;

        Button feedback = findActor("feedback");
        feedback.addClickListener(c -> {
            // The order is: platform call, closePage, log, then evaluateManager. stage.getPage()
            // is read after closePage, and the 0.5 s delayed clickFeedback is scheduled on that
            // page's scheduler rather than on this page's cooldown.
            stage.platform.sendFeedback();

            closePage();
            stage.tagHelper.tracker.logGuideCondition(3, selectedIndex);

            Page page = stage.getPage();
            stage.player.evaluateManager.setAction(EvaluateManager.Action.ClickFeedback, selectedIndex);
            page.scheduler.schedule(0.5f, () -> {
                stage.player.evaluateManager.clickFeedback();
            });
        });
        Button googleplay = findActor("googleplay");
        googleplay.addClickListener(c -> {
            // Same sequence as the feedback button, but it opens the store page and reports
            // ClickStoreLink and clickStoreLink.
            stage.platform.openStorePage();

            closePage();
            stage.tagHelper.tracker.logGuideCondition(4, selectedIndex);

            Page page = stage.getPage();
            stage.player.evaluateManager.setAction(EvaluateManager.Action.ClickStoreLink, selectedIndex);
            page.scheduler.schedule(0.5f, () -> {
                stage.player.evaluateManager.clickStoreLink();
            });
        });

        Button close = findActor("close");
        close.addClickListener(clickListener -> {
            // Closing logs and reports the current star count before the page closes.
            stage.tagHelper.tracker.logGuideCondition(5, selectedIndex);
            stage.player.evaluateManager.setAction(EvaluateManager.Action.Close, selectedIndex);
            closePage();
        });

        Component touch = findActor("touch");
        touch.addListener(new TouchListener() {
            @Override
            public boolean onTouchDown(TouchInfo touchInfo) {
                // Claims the touch so that the drag, click and cancel callbacks below receive it.
                return true;
            }

            @Override
            public void onClick(TouchInfo touchInfo) {
                if (canRate()) {
                    applyRating();
                    markRated();
                    stage.player.evaluateManager.setAction(EvaluateManager.Action.ClickStar, selectedIndex);
                }
            }

            @Override
            public void onCancel(TouchInfo touchInfo) {
                // A cancelled touch commits the current selection the same way a click does, so a
                // drag that ends off the strip still counts.
                onClick(touchInfo);
            }

            @Override
            public void onDragged(TouchInfo touchInfo) {
                if (canRate()) {
                    // 每颗星宽 62 像素
                    int amount = (int) (touch.screenToLocal(touchInfo.x, touchInfo.y).x / 62.0f);
                    selectStar(amount + 1);
                }
            }
        });
    }


    /**
     * Per-star view state: the light and its button, the light's half size for the particle
     * position, and state 0 or 1.
     */
    class StarSlot {
        int index;
        Component star;
        float halfHeight;
        int state;
        float halfWidth;
        Component button;
    }

    // 页面更新回调
    @Override
    public void onUpdate(float tpf) {
        // 调度器更新
        cooldown.update(tpf);
    }
}
