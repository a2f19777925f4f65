/*
 * Android entry activity for the game. It first asks SdkInitializer.intercept whether to stop; if
 * not, it builds the libGDX configuration and a GameSdkImpl bound to this activity, then hands
 * that helper to MergeMonsterGame. After initialize it starts the helper, runs the SDK initializer
 * and attaches a bottom banner. Later lifecycle callbacks forward to the helper only when it
 * exists.
 */
package com.pribenia.mergemonster;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.idle.merge.monster.R;

import unnamed.SdkInitializer;

public class AndroidLauncher extends AndroidApplication {

    private GameSdkImpl activityHelper;
    /**
     * Set once in onCreate. When true, no game, helper or banner is created, so the later
     * callbacks must cope with a null activityHelper.
     */
    private boolean blocked = false;

    @Override
    public void  initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        // common base initialization
        super.initialize(listener, config);
    }



    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blocked = SdkInitializer.getInstance().intercept(this, true);
        if(blocked){
            return;
        }

        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Immersive mode hides the system bars, the wakelock keeps the screen on, and 8 stencil
        // bits are requested for the GL surface.
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useImmersiveMode = true;
        config.useWakelock = true;
        config.stencil = 8;

        activityHelper = new GameSdkImpl(this);
        MergeMonsterGame game =  new MergeMonsterGame(activityHelper);
        // Calls the override above, which only delegates to the base class.
        initialize(game, config);

        activityHelper.start();
        SdkInitializer.getInitializer().init(this);
        addBannerAd();
    }


    private void addBannerAd(){
        // The layout is inflated against the decor view with attachToRoot false and then added by
        // hand, so it sits over the game view. The ad container is then looked up from that same
        // root.
        ViewGroup parentLayout = (ViewGroup) this.getWindow().getDecorView();
        // add bottom layout
        LayoutInflater inflater = LayoutInflater.from(AndroidLauncher.this);
        View adContainer = inflater.inflate(R.layout.botton_layout, parentLayout, false);
        parentLayout.addView(adContainer);
        // 底部banner 4001
        ViewGroup bannerAdLayout = parentLayout.findViewById(com.orange.integral.R.id.ad_container);
        SdkInitializer.getInstance().showBanner(4001,bannerAdLayout);
    }


    @Override
    protected void  onActivityResult(int requestCode, int responseCode,Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        if (blocked) return;

        if (activityHelper != null) {
            activityHelper.onActivityResult(requestCode, responseCode, intent);
        }

    }

    @Override
    protected void onDestroy () {
        // The helper is null when onCreate returned early. Clearing it after destroy makes a
        // second call do nothing.
        if (activityHelper != null) {
            activityHelper.destroy();
            activityHelper = null;
        }
        super.onDestroy();
        if (blocked) return;

    }


    /**
     * The body is empty and super is not called, so the back key does nothing in this activity.
     */
    @Override
    public void onBackPressed() {
    }

}
