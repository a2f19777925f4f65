/*
 * Shows a settings panel that slides up from below. It has a language picker panel, a test panel
 * shown only under a platform flag, a sound-effect switch, a consent-form button and a close
 * button. onShow replaces the usual showing order: it builds the UI, positions the root, adds and
 * lays out the page, then runs onEnter (slide-in and highlight of the current language),
 * initPanels and bindListeners. The click handlers keep at most one of the language and test
 * panels open. A click that starts outside bg1 closes the open panel, or the page if none is open.
 */
package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.pribenia.mergemonster.GameStage;
import com.pribenia.mergemonster.Player;
import com.ui.Button;
import com.ui.Callback;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.TouchInfo;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;

public class SettingsPage extends Callback {
    Component root;
    boolean languageOpen = false;
    boolean testOpen = false;

    boolean soundOn = true;
    Component languagePanel;
    CheatMenu testPanel;
    float slideDistance;
    boolean touchedOutside = false;
    /**
     * Field initializers run after the superclass constructor, so stage must already be set by
     * Callback's constructor when this is read.
     */
    Player player = ((GameStage) stage).player;

    public SettingsPage() {
        loadPage("main/界面/设置界面/设置界面");
        root = findActor("node");
        languagePanel = this.root.findActor("language");
        testPanel = this.root.findActor("testNode");
        // The distance the root slides, used both when it enters in onEnter and when it leaves in
        // onExit.
        slideDistance = 180;
        soundOn = player.isEffectOpen();
    }

    @Override
    public void onShow() {
        // started makes onShow run only once; later calls return at once.
        if (started) {
            return;
        }
        setStatus(101);
        layoutDirty = true;
        started = true;

        buildUi();
        // Offsets the root by the page's own y before the page is added and laid out.
        root.setY(-getY());
        addPage(this);
        layoutChildren();

        // onEnter runs before bindListeners, so the language highlight is set before any button
        // handler exists.
        onEnter();
        initPanels();
        bindListeners();
        onPostShow();
    }

    @Override
    protected void onEnter() {
        // The root starts slideDistance below its place, and a 0.2 s SineOut tween moves it in.
        root.setY(root.getY() - slideDistance);
        languagePanel.setVisible(false);
        root.addTween(Tween.moveYTo(0.2f, slideDistance, 0f, EaseType.SineOut));

        highlightLanguage(stage.getLanguage());
    }

    private void openLanguage() {
        if (languageOpen) {
            return;
        }
        // The flag is set immediately, so a second tap during the fade returns without restarting
        // it.
        languageOpen = true;

        languagePanel.clearTweens();
        languagePanel.setVisible(true);
        languagePanel.setAlpha(0.0f);
        languagePanel.addTween(Tween.fadeTo(0.2f, 1.0f, EaseType.SineOut));
    }

    /**
     * Fades the panel out, then hides it, so its buttons take no taps once it is closed.
     */
    private void closeLanguage() {
        if (!languageOpen) {
            return;
        }
        languageOpen = false;

        languagePanel.clearTweens();
        languagePanel.addTween(Tween.fadeTo(0.2f, 0.0f, EaseType.SineOut));
        // The 0.2 s delay matches the fade, so the panel is hidden only once it is fully
        // transparent.
        languagePanel.addTween(Tween.delay(0.2f, () -> languagePanel.setVisible(false)));
    }

    private void openTest() {
        if (testOpen) {
            return;
        }
        testOpen = true;

        testPanel.clearTweens();
        testPanel.setVisible(true);
        testPanel.setAlpha(0.0f);
        testPanel.addTween(Tween.fadeTo(0.2f, 1.0f, EaseType.SineOut));
    }

    private void closeTest() {
        if (!testOpen) {
            return;
        }
        testOpen = false;

        testPanel.clearTweens();
        testPanel.addTween(Tween.fadeTo(0.2f, 0.0f, EaseType.SineOut));
        testPanel.addTween(Tween.delay(0.2f, () -> testPanel.setVisible(false)));
    }

    @Override
    protected void bindListeners() {
        // Registers this page for key input so that onKey below is called.
        registerKeyListener(this, true);

        Button language = root.findActor("language_btn");
        language.addClickListener(button -> {
            // Toggles the language panel and closes the test panel if it is open; the test button
            // does the mirror image.
            if (!languageOpen) {
                openLanguage();
            } else {
                closeLanguage();
            }
            if (testOpen) {
                closeTest();
            }
        });

        Button testModeBtn = root.findActor("testModeBtn");
        // The test button is shown only when the platform flag "testmode" is set, which defaults
        // to false.
        testModeBtn.setVisible(((GameStage) stage).platform.checkFlag("testmode", false));
        testModeBtn.addClickListener(button -> {
            if (languageOpen) {
                closeLanguage();
            }
            if (testOpen) {
                closeTest();
            } else {
                openTest();
                // bindButtons runs each time the test panel is opened.
                testPanel.bindButtons();
            }
        });

        Button policy = root.findActor("policy");
        policy.addClickListener(button -> {
            ((GameStage) stage).platform.showConsentForm();
        });

        Button english = languagePanel.findActor("english");
        english.addClickListener(button -> {
            // Choosing a language does not re-highlight the buttons here; highlightLanguage runs
            // only in onEnter and onKey.
            player.setLanguage("en");
        });

        Button french = languagePanel.findActor("french");
        french.addClickListener(button -> {
            player.setLanguage("fr");
        });

        Button deutsch = languagePanel.findActor("deutsch");
        deutsch.addClickListener(button -> {
            player.setLanguage("de");
        });

        // The child name "janpan" must match both the layout and the string in highlightLanguage.
        Button japanese = languagePanel.findActor("janpan");
        japanese.addClickListener(button -> {
            player.setLanguage("ja");
        });

        Button spanish = languagePanel.findActor("spanish");
        spanish.addClickListener(button -> {
            player.setLanguage("es");
        });

        Button portugal = languagePanel.findActor("portugal");
        portugal.addClickListener(button -> {
            player.setLanguage("pt");
        });

        Button korean = languagePanel.findActor("korean");
        korean.addClickListener(button -> {
            player.setLanguage("ko");
        });

        Button sound = root.findActor("switch");
        Component close = sound.findActor("close");
        // The "close" child marks the switch as off. Each tap flips the local flag, the marker and
        // the player's effect setting together.
        close.setVisible(!soundOn);
        sound.addClickListener(button -> {
            soundOn = !soundOn;
            close.setVisible(!soundOn);
            player.setEffectOpen(soundOn);
        });

        Button closeButton = root.findActor("close");
        closeButton.addClickListener(button -> {
            closePage();
        });
    }

    private void highlightLanguage(String language) {
        // Codes other than the seven listed leave all buttons as they are; a null language throws
        // a NullPointerException from the String switch.
        switch (language) {
            case "en":
                pressLanguageButton("english");
                break;
            case "fr":
                pressLanguageButton("french");
                break;
            case "de":
                pressLanguageButton("deutsch");
                break;
            case "ja":
                pressLanguageButton("janpan");
                break;
            case "es":
                pressLanguageButton("spanish");
                break;
            case "pt":
                pressLanguageButton("portugal");
                break;
            case "ko":
                pressLanguageButton("korean");
                break;
        }
    }

    private void pressLanguageButton(String name) {
        // The named button is set to "down" and every other named child with a state machine is
        // set to "up"; children without one are skipped.
        for (ObjectMap.Entry<String, Component> entry : languagePanel.namedChildren) {
            if (entry.value.stateMachine == null) {
                continue;
            }
            if (entry.key.equals(name)) {
                entry.value.stateMachine.setState("button", "down");
            } else {
                entry.value.stateMachine.setState("button", "up");
            }
        }
    }

    @Override
    public void onExit() {
        // Slides the root out over 0.2 s and calls closePage only when that tween finishes.
        root.addTween(Tween.sequence(Tween.moveYTo(0.2f, -slideDistance, 0f, EaseType.SineIn), Tween.callback(t -> closePage()))
        );
    }

    @Override
    protected float getTransitionTime() {
        return 0.5f;
    }

    @Override
    public boolean onTouchDown(TouchInfo touchInfo) {
        // Whether the press started outside bg1 is decided at touch down; onClick acts only on
        // that, so a press that starts inside the panel never closes anything.
        touchedOutside = !root.findActor("bg1").hit(touchInfo.x, touchInfo.y);
        return true;
    }

    @Override
    public void onClick(TouchInfo touchInfo) {
        // Outside taps close things in priority order: the language panel first, then the test
        // panel, and otherwise the page.
        if (touchedOutside) {
            if (languageOpen) {
                closeLanguage();
            } else if (testOpen) {
                closeTest();
            } else {
                closePage();
            }
        }
    }

    @Override
    public boolean onKey(InputDispatcher.Key key, boolean released) {
        if (languagePanel == null) {
            return false;
        }
        // Any key event, whether pressed or released, re-applies the current language highlight
        // and is consumed by returning true.
        highlightLanguage(stage.getLanguage());
        return true;
    }

    @Override
    public boolean onBack() {
        // Back calls closePage directly instead of starting the slide-out tween in onExit.
        closePage();
        return true;
    }
}
