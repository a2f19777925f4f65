package com.pribenia.mergemonster;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

/**
 * Stand-in for the phone platform (ads, store, share, analytics, server time) on the desktop
 * start, where none of them exists. A rewarded video reports itself watched through, the store
 * answers nothing (unpaid), nothing is shared or sent, launch flags are system properties of the
 * same name, and the time is the local clock.
 */
public class DesktopPlatform implements GameController {
    private GameCallback listener;
    private final ObjectMap<String, Object> params = new ObjectMap<>();

    public DesktopPlatform() {
        params.put("isNetworkOK", true);
        params.put("language", Locale.getDefault().getLanguage());
    }

    @Override
    public void setListener(GameCallback listener) {
        this.listener = listener;
    }

    @Override
    public GameCallback getListener() {
        return null;
    }

    /** Shows the video: it is watched through at once and reported on the render thread. */
    @Override
    public boolean showVideoAd(int positionId, int pointId) {
        Gdx.app.postRunnable(() -> {
            if (listener != null) listener.onVideoClosed(pointId, "finish");
        });
        return false;
    }

    @Override
    public boolean checkFlag(String key, boolean defval) {
        String value = System.getProperty(key);
        return value == null ? defval : Boolean.parseBoolean(value);
    }

    @Override
    public long getTimestamp() {
        return System.currentTimeMillis();
    }

    @Override
    public ObjectMap<String, Object> getParams() {
        return params;
    }

    @Override
    public String getABJsonData(int serverId) {
        return null;
    }

    @Override
    public boolean hasCardAdCache(int positionId) {
        return false;
    }

    @Override
    public boolean isBannerLoaded(int positionId) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean loadRewardAd(int positionId) {
        return false;
    }

    @Override public void logEvent(String key) {}
    @Override public void sendFeedback() {}
    @Override public void finish() {}
    @Override public void loadCardAd(int positionId) {}
    @Override public void openStorePage() {}
    @Override public void logEvent(String key, int value) {}
    @Override public void logEvent(String key, int value1, int value2) {}
    @Override public void logEvent(String key, ObjectMap<String, ? extends Number> param) {}
    @Override public void setText(String key, String text) {}
    @Override public void setBannerVisible(boolean visible) {}
    @Override public void shareImage(int[] pixels, int width, int height) {}
    @Override public void showCardAd(int positionId) {}
    @Override public void refreshParams() {}
    @Override public void showBanner(int positionId) {}
    @Override public void showConsentForm() {}
}
