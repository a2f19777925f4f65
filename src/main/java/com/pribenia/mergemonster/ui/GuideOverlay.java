/*
 * Runs a full-screen tutorial overlay that plays guide steps from metadata keyed by step id.
 * showStep hides or removes the previous step's visuals and then builds the panel for the new
 * step's type: full-body, half-body, head (which can highlight a target node on the current
 * screen) or hide (no panel). A step ends through advanceStep, which logs the end and shows
 * currentStep.next. Its triggers are a tap after a half-second grace on full and half steps, a
 * click on a highlighted button, a player event, or a delay timer. Step id 0 ends the guide.
 * onUpdate must keep driving the Scheduler, or grace periods and delays never expire.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.GuideTagType;
import com.pribenia.mergemonster.JsonMeta;
import com.pribenia.mergemonster.JsonMeta.GuideStepMeta;
import com.pribenia.mergemonster.MainScene;
import com.pribenia.mergemonster.Player;
import com.pribenia.mergemonster.Player.EventType;
import com.ui.Button;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.Label;
import com.ui.Scheduler;
import com.ui.TouchInfo;
import com.ui.TouchListener;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

import unnamed.SpineNode;

public class GuideOverlay extends Component implements TouchListener {

    private Scheduler timer = new Scheduler();
    private int stepId;
    /**
     * Field initializers run before the constructor body, so game must already be a GameStage when
     * the overlay is created; player is read from it once here.
     */
    private GameStage gameStage = (GameStage) game;
    private Player player = gameStage.player;

    private Label titleLabel;

    /**
     * Metadata of the step on screen; refreshLabel, getLocalizedText and advanceStep read it, so
     * it must be set before any show*Step method runs.
     */
    private GuideStepMeta currentStep;
    /**
     * Highlight cutout that onTouchDown tests touches against; showStep and button clicks clear
     * it.
     */
    private Component maskNode;
    private IntMap<GuideStepMeta> steps;
    /**
     * Set by MoveLoop head steps and run once when a touch lands inside the mask.
     */
    private Runnable pendingAction;
    private Component halfBodyNode;
    private Component fullBodyNode;
    /**
     * Panel child positions cached on first load, so per-step offsets are added to a fixed base
     * and not stacked across steps.
     */
    private Vector2 fullBodyNodePos;
    private Vector2 halfBodyNodePos;
    private Component headNode;
    private Vector2 headNodePos;
    private Vector2 headModelPos;
    private float headModelScale;
    private Component fingerNode;
    /**
     * Set only by full and half steps; it lets taps anywhere advance the guide once the
     * InvalidTouch grace ends.
     */
    private boolean stepShown;

    public GuideOverlay() {
        // steps maps a step id to its GuideStepMeta; showStep looks entries up by the id it is
        // given.
        steps = ((JsonMeta) game.jsonMeta).guideSteps;
        setSize(game.getWidth(), game.getHeight());
    }

    @Override
    protected void init() {
        super.init();

        setZIndex(100);
        addListener(this);

        // The banner stays hidden for the whole guide and is shown again only when showStep
        // reaches step 0.
        gameStage.platform.setBannerVisible(false);
        bindListeners();
    }

    @Override
    protected void onExit() {
        super.onExit();

        // Drops any one-shot MonsterRunningChanged or MonsterMerge handlers from applyTagAction
        // that never fired.
        player.unregisterAll(this);
    }

    public void showStep(int stepId) {
        // stepId starts at 0, so calling showStep(0) on a fresh overlay returns here and does not
        // remove it.
        if (this.stepId == stepId) {
            return;
        }

        player.guideManager.setStep(stepId);

        this.stepId = stepId;
        titleLabel = null;
        maskNode = null;
        stepShown = false;

        // switchOpen records whether a head or full panel was already visible, so the next panel
        // appears at full alpha with no fade. The half panel is removed without setting it, so a
        // step after a half step always fades in.
        boolean switchOpen = false;
        if (headNode != null) {
            switchOpen = headNode.isVisible();
            headNode.setVisible(false);
            if (headNode.getOverlay() != null) {
                headNode.getOverlay().setVisible(false);
            }
        }

        if (halfBodyNode != null) {
            halfBodyNode.remove();
            halfBodyNode = null;
        }

        if (fullBodyNode != null) {
            if (fullBodyNode.isVisible()) {
                switchOpen = true;
            }

            fullBodyNode.setVisible(false);
        }

        if (fingerNode != null) {
            fingerNode.remove();
            fingerNode = null;
        }

        // Id 0 ends the guide: earlier panels are already hidden or removed above, so only the
        // banner and the overlay itself are left to handle.
        if (this.stepId == 0) {
            gameStage.platform.setBannerVisible(true);

            remove();
        } else {
            gameStage.tagHelper.guide.logGuideTriggerStart(this.stepId);

            GuideStepMeta step = steps.get(stepId);
            currentStep = step;

            Component bg = null;
            Component node = null;

            // Each panel branch returns its own "bg" and "node" children for the shared fade
            // below; a hide step leaves both null.
            if (step.type.equals("full")) {
                showFullBodyStep();
                bg = fullBodyNode.findChild("bg");
                node = fullBodyNode.findChild("node");
            } else if (step.type.equals("half")) {
                showHalfBodyStep();
                bg = halfBodyNode.findChild("bg");
                node = halfBodyNode.findChild("node");
            } else if (step.type.equals("head")) {
                showHeadStep();
                bg = headNode.findChild("maskMain", "bg");
                node = headNode.findChild("node");
            } else if (step.type.equals("hide")) {
                if ("Delay".equals(step.orderType)) {
                    // For "Delay", order1 holds the wait in seconds. A "hide" step shows no panel
                    // and advances only through this timer or outside calls; the timer does
                    // nothing once an outside call has shown another step.
                    timer.schedule(Float.parseFloat(step.order1), () -> {
                        if (this.stepId == stepId) advanceStep();
                    });
                }

                if (step.tag == GuideTagType.ShowFairyNode) {
                    ((MainScene) game.getScreen()).showFairyVip();
                }
            }

            // On a fresh open, bg fades from 0 to 0.65 alpha and the dialog node from 0 to 1, each
            // over 0.2 seconds.
            if (bg != null) {
                if (switchOpen == false) {
                    bg.clearActions();
                    bg.setAlpha(0f);
                    bg.addAction(Tween.alphaTo(0.2f, 0.65f));

                    node.clearActions();
                    node.setAlpha(0f);
                    node.addAction(Tween.alphaTo(0.2f, 1.0f));
                } else {
                    bg.setAlpha(0.65f);
                    node.setAlpha(1.0f);
                }
            }
        }
    }

    private void showHalfBodyStep() {
        if (halfBodyNode == null) {
            // showStep removes and nulls halfBodyNode every time, so this load and position
            // capture runs on every half step.
            halfBodyNode = loadNode("main/界面/指引/半身像-指引节点");
            halfBodyNode.setSize(getWidth(), getHeight());

            Component node = halfBodyNode.findChild("node");
            halfBodyNodePos = new Vector2(node.getX(), node.getY());
        }

        GuideStepMeta step = currentStep;

        Component node = halfBodyNode.findChild("node");
        // The dialog goes back to its cached base and then moves by headOffset; for example, base
        // (100, 50) with headOffset {20, -10} gives (120, 40).
        node.setPosition(halfBodyNodePos);
        if (step.headOffset != null) {
            node.translate(step.headOffset[0], step.headOffset[1]);
        }

        halfBodyNode.setVisible(true);

        Label titleLabel = halfBodyNode.findChild("node", "title");
        SpineNode spineNode = halfBodyNode.findChild("node", "model", "spineNode");

        // Without a model the model defaults to "tubo" with the layout's own placement; a custom
        // model gets scale 0.3 at (-40, 291).
        spineNode.setModel(step.model != null ? step.model : "tubo");
        spineNode.setAnimation(step.animation);

        if (step.model != null) {
            spineNode.setScale(0.3f);
            spineNode.setPosition(-40f, 291f);
        }

        this.titleLabel = titleLabel;
        refreshLabel(null, false);
        stepShown = true;

        // Named task with no action: while "InvalidTouch" is still scheduled, onTouchDown does not
        // advance, so a tap within 0.5 seconds of the panel appearing cannot skip it.
        timer.schedule(0.5f, null, "InvalidTouch");
    }

    @Override
    public boolean refreshLabel(InputDispatcher.Listener listener, boolean update) {
        if (currentStep == null) {
            return false;
        }

        Label label = this.titleLabel;
        if (label == null) {
            return false;
        }

        String language = game.getLanguage();
        String text = game.localizedTexts.get(language);
        if (text == null) {
            text = game.defaultText;
        }
        this.titleLabel.setFontName(text);

        label.setText(getLocalizedText());
        return true;
    }

    /**
     * Picks the step text field for the language code. Unknown codes and languages whose field is
     * null both fall back to text; for example, "ja" with text_ja null gives text.
     */
    private String getLocalizedText() {
        String language = game.getLanguage();
        String text = switch (language) {
            case "fr" -> currentStep.text_fr;
            case "de" -> currentStep.text_de;
            case "es" -> currentStep.text_es;
            case "pt" -> currentStep.text_pt;
            case "ja" -> currentStep.text_ja;
            case "ko" -> currentStep.text_ko;
            default -> currentStep.text;
        };
        return text == null ? currentStep.text : text;
    }

    private void showFullBodyStep() {
        if (fullBodyNode == null) {
            // fullBodyNode is only hidden by showStep, never removed, so this load and position
            // capture happen once per overlay.
            fullBodyNode = loadNode("main/界面/指引/全身像-指引节点");
            fullBodyNode.setSize(getWidth(), getHeight());

            Component node = fullBodyNode.findChild("node");
            fullBodyNodePos = new Vector2(node.getX(), node.getY());
        }

        GuideStepMeta step = currentStep;

        Component node = fullBodyNode.findChild("node");
        node.setPosition(fullBodyNodePos);
        if (step.headOffset != null) {
            node.translate(step.headOffset[0], step.headOffset[1]);
        }

        fullBodyNode.setVisible(true);

        Label titleLabel = fullBodyNode.findChild("node", "title");
        SpineNode spineNode = fullBodyNode.findChild("node", "spineNode");
        // The full panel always shows "tubo" and, unlike the other panels, ignores step.model.
        spineNode.setModel("tubo");
        spineNode.setAnimation(step.animation);

        this.titleLabel = titleLabel;
        refreshLabel(null, false);
        stepShown = true;

        timer.schedule(0.5f, null, "InvalidTouch");
    }

    private void showHeadStep() {
        // Captures the dialog position and the model's position and scale once; each head step
        // restores them so an earlier custom model's 0.3 scale and offset do not carry over.
        if (headNode == null) {
            headNode = loadNode("main/界面/指引/头像-指引节点");
            headNode.setSize(getWidth(), getHeight());

            Component node = headNode.findChild("node");
            headNodePos = new Vector2(node.getX(), node.getY());

            node = headNode.findChild("node", "model", "spineNode");
            headModelPos = new Vector2(node.getX(), node.getY());
            headModelScale = node.getScaleX();
        }

        GuideStepMeta step = currentStep;

        Component node = headNode.findChild("node");
        Component finger = headNode.findChild("finger");
        finger.setVisible(false);

        headNode.setVisible(true);

        node.setPosition(headNodePos);
        node.setVisible(true);

        Label titleLabel = headNode.findChild("node", "title");
        SpineNode spineNode = headNode.findChild("node", "model", "spineNode");

        spineNode.setModel(step.model != null ? step.model : "tubo");
        spineNode.setPosition(headModelPos);
        spineNode.setScale(headModelScale);

        if (step.model != null) {
            spineNode.setScale(0.3f);
            spineNode.setPosition(-40f, 291f);
        }

        spineNode.setAnimation(step.animation);

        this.titleLabel = titleLabel;
        refreshLabel(null, false);

        // Without orderType the head panel is just a dialog with no highlight or trigger. With it,
        // order1 is a comma-separated path to the target node on the current screen, and a missing
        // target skips the step at once.
        if (step.orderType != null) {
            Component guideNode = game.getScreen().findNode(step.order1.split(","));
            if (guideNode == null) {
                advanceStep();
                return;
            }

            // Target centre in headNode coordinates; the dialog goes there plus headOffset, with x
            // held at 200 or more.
            Vector2 pos = headNode.toLocalPosition(guideNode, 0.5f, 0.5f);
            node.setPosition(pos);
            if (step.headOffset != null) {
                node.translate(step.headOffset[0], step.headOffset[1]);
            }
            if (node.getX() < 200f) {
                node.setX(200f);
            }

            Component maskNode1 = headNode.findChild("maskMain", "mask", "node1");
            Component maskNode2 = headNode.findChild("maskMain", "mask", "node2");
            maskNode2.setVisible(false);

            // Setting maskNode lets onTouchDown recognise touches inside the first cutout.
            maskNode = maskNode1;

            maskNode1.setPosition(pos);
            if (step.maskOffset != null) {
                maskNode1.translate(step.maskOffset[0], step.maskOffset[1]);
            }

            // The cutout matches the target's size unless maskSize[0..1] overrides it; it grows
            // from zero to that size over 0.3 seconds with a BackOut ease.
            float width = guideNode.getWidth();
            float height = guideNode.getHeight();
            if (step.maskSize != null) {
                width = step.maskSize[0];
                height = step.maskSize[1];
            }

            headNode.findChild("maskMain", "mask").setVisible(true);

            maskNode1.clearActions();
            maskNode1.setSize(0, 0);
            maskNode1.addAction(Tween.sizeTo(0.3f, width, height, EaseType.BackOut));

            switch (step.orderType) {
                case "Button": {
                    // The click on the target both advances the guide and, through
                    // bindButtonAction, removes its own listeners.
                    showFingerHint(maskNode1.getX(), maskNode1.getY());
                    bindButtonAction((Button) guideNode, () -> {
                        advanceStep();
                    });
                    break;
                }

                case "MoveLoop": {
                    // MoveLoop needs a second target from order2; a missing one skips the step and
                    // returns before applyTagAction.
                    Component guideNode2 = game.getScreen().findNode(step.order2.split(","));
                    if (guideNode2 == null) {
                        advanceStep();
                        return;
                    }
                    Vector2 pos2 = headNode.toLocalPosition(guideNode2, 0.5f, 0.5f);

                    maskNode2.setVisible(true);
                    maskNode2.setPosition(pos2);

                    // maskSize and maskOffset index 2 and 3 apply to the second cutout only when
                    // the arrays are longer than 2.
                    if (step.maskSize != null && step.maskSize.length > 2) {
                        maskNode2.setSize(step.maskSize[2], step.maskSize[3]);
                    }

                    if (step.maskOffset != null && step.maskOffset.length > 2) {
                        maskNode2.translate(step.maskOffset[2], step.maskOffset[3]);
                    }

                    finger.setVisible(true);
                    finger.clearActions();
                    finger.setPosition(maskNode1.getX(), maskNode1.getY());
                    finger.setAlpha(0f);

                    // Each loop waits 0.2 s, snaps to the first cutout, fades in over 0.1 s,
                    // slides to the second target over 0.5 s, holds for 1 s and fades out over 0.1
                    // s. repeat(-1) loops until clearActions runs.
                    finger.addAction(
                            Tween.sequence(
                                    Tween.delay(0.2f),
                                    Tween.moveTo(0.001f, finger.getX(), finger.getY()),
                                    Tween.alphaTo(0.1f, 1f),
                                    Tween.moveTo(0.5f, pos2.x, pos2.y),
                                    Tween.delay(1f),
                                    Tween.alphaTo(0.1f, 0f)
                            ).repeat(-1)
                    );

                    // On the first touch inside the cutout, the dim background and the dialog are
                    // hidden so the drag area is left clear.
                    pendingAction = () -> {
                        headNode.findChild("maskMain", "bg").setAlpha(0f);
                        node.setVisible(false);
                    };

                    break;
                }
            }

            // Runs only for steps with an orderType whose targets were all found.
            applyTagAction(step.tag);
        }
    }

    private void showFingerHint(float x, float y) {
        if (fingerNode != null) {
            fingerNode.remove();
            fingerNode = null;
        }

        // pointLeft picks the hand variant when x is past three quarters of the screen width; for
        // example, width 1080 gives a threshold of 810, so x = 900 picks it. Any earlier hand is
        // removed first, so only one is shown.
        boolean pointLeft = x > game.getWidth() * 0.75f;
        Component hand = loadNode("main/界面/指引/手指动画-" + (pointLeft ? "左" : "右"));
        hand.setPosition(x, y);

        fingerNode = hand;
    }

    private void applyTagAction(GuideTagType tag) {
        // Each handler unregisters itself before advancing, so it fires at most once; handlers
        // that never fire are dropped in onExit.
        if (tag == GuideTagType.MoveRunway) {
            player.registerEvent(this, EventType.MonsterRunningChanged, () -> {
                player.unregisterEvent(this, EventType.MonsterRunningChanged);
                advanceStep();
            });
        } else if (tag == GuideTagType.Merge) {
            player.registerEvent(this, EventType.MonsterMerge, () -> {
                player.unregisterEvent(this, EventType.MonsterMerge);
                advanceStep();
            });
        } else if (tag == GuideTagType.ShowFairyNode) {
            ((MainScene) game.getScreen()).showFairyVip();
        }
    }

    private void bindButtonAction(Button button, Runnable action) {
        // ButtonAction is a mutable holder, so each lambda can reach listeners created after it,
        // and the action can be nulled so it runs at most once.
        ButtonAction btn = new ButtonAction();
        btn.action = action;

        // A click clears the mask, runs the action once and then calls both cleanup listeners, so
        // the button loses its click and widget listeners and the overlay loses pressListener.
        Button.ClickListener listener = button.addClickListener(g -> {
            maskNode = null;

            if (btn.action != null) {
                btn.action.run();
                btn.action = null;
            }

            btn.releaseListener.handle(g);
            btn.pressListener.handle(this);
        });

        // pressListener sits on the overlay; when it fires, it detaches the click listener and
        // releaseListener from the button.
        btn.pressListener = (pressed) -> {
            button.removeClickListener(listener);
            button.removeWidgetListener(btn.releaseListener);
        };

        // releaseListener sits on the button and detaches pressListener from the overlay, so
        // whichever fires first leaves nothing behind.
        btn.releaseListener = (released) -> {
            removeWidgetListener(btn.pressListener);
        };

        addWidgetListener(btn.pressListener);
        button.addWidgetListener(btn.releaseListener);
    }

    static class ButtonAction {
        Runnable action;
        Component.WidgetListener releaseListener;
        Component.WidgetListener pressListener;
    }

    private void advanceStep() {
        // Guards against advancing after the guide has ended or before any step was shown.
        if (stepId == 0 || currentStep == null) {
            return;
        }

        gameStage.tagHelper.guide.logGuideEnd(stepId);

        // If next equals the current id, showStep returns early, so the end is logged but the
        // panel stays.
        int next = currentStep.next;
        showStep(next);
    }

    @Override
    public boolean onTouchDown(TouchInfo touch) {
        // Taps advance full and half steps only after the grace task ends; head steps never set
        // stepShown, so they advance only through their own triggers.
        if (stepShown) {
            if (timer.isScheduled("InvalidTouch") == false) {
                advanceStep();
            }
        }

        // Touches inside the current cutout run pendingAction once and return false; all other
        // touches return true.
        if (maskNode != null && maskNode.hit(touch.x, touch.y)) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }

            return false;
        }

        return true;
    }

    @Override
    public void onTouchUp(TouchInfo touch) {
    }

    @Override
    public void onTouchDragged(TouchInfo touch) {
    }

    @Override
    public void onTouchCancelled(TouchInfo touch) {
    }

    @Override
    public void onUpdate(float delta) {
        // Ticks the Scheduler that ends the InvalidTouch grace and runs Delay timers for hide
        // steps.
        timer.update(delta);
    }

    // 始终响应触摸事件
    @Override
    public boolean hit(float x, float y) {
        return true;
    }
}
