/*
 * First page of the game. It waits for two steps, a short delay and a successful MainScene load,
 * and then switches to the main interface. On first launch it shows a consent view, and the steps
 * begin only once its button stores the has_allowed preference. Later launches start them after
 * 0.5 s. The back and escape keys exit the app while this page's handler is installed.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.ui.Button;
import com.ui.Component;
import com.ui.InputDispatcher;
import com.ui.Page;
import com.fui.tween.Tween;

public class StartPage extends Page{
    private GameStage gameStage;
    private InputDispatcher.KeyHandler backKeyHandler;

    /**
     * One step is counted by the delay and one by a successful scene load. If the load fails, the
     * switch never happens.
     */
    private int remainingSteps=2;
    
    @Override
    protected void onCreate() {
        gameStage=(GameStage)screen;
        
        Preferences prefs=Gdx.app.getPreferences("start_page");
        boolean hasAllowed=prefs.getBoolean("has_allowed",false);
        if(hasAllowed){
            runAction(Tween.delayCall(0.5f, ()->onStepDone()));
            runAction(Tween.delayCall(0.5f, ()->{
                screen.loadScene("MainScene", (st,ok)->{
                    if(ok)onStepDone();
                });
            }));
        }else{
            Component node=addView("loading/startPage");
            node.setSize(getWidth(), getHeight());
            Button btn=(Button)node.findChild("btn");
            btn.setOnClick((evt)->{
                node.runAction(Tween.removeSelf());
                // Flushing saves the choice, so later launches skip the consent view.
                prefs.putBoolean("has_allowed",true);
                prefs.flush();
                runAction(Tween.delayCall(0.1f, ()->onStepDone()));
                runAction(Tween.delayCall(0.1f, ()->{
                    screen.loadScene("MainScene", (st,ok)->{
                        if(ok)onStepDone();
                    });
                }));
            });
            Button text=(Button)node.findChild("text");
            text.setOnClick(evt->{
                // The second control opens the platform's consent form and does not advance the
                // steps.
                gameStage.platform.showConsentForm();
            });
        }
        
        backKeyHandler=screen.addKeyHandler((keycode)->{
            if(keycode==Input.Keys.ESCAPE||keycode==Input.Keys.BACK){
                Gdx.app.exit();
                return true;
            }
            return false;
        });
    }
    
    void onStepDone(){
        remainingSteps--;
        // Exactly two calls reach zero and switch once. Any further call drives the count negative
        // without switching again.
        if(remainingSteps==0){
            gameStage.switchScene("main/主界面", 0.5f,null);
        }
    }
}
