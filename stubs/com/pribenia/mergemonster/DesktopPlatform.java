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
    public void applyOutcome(GameCallback outcome) {
        listener = outcome;
    }

    @Override
    public GameCallback getOutcome() {
        return null;
    }

    /** Shows the video: it is watched through at once and reported on the render thread. */
    @Override
    public boolean isInRange(int scene, int pointId) {
        Gdx.app.postRunnable(() -> {
            if (listener != null) listener.showLevelWithTag(pointId, "finish");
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
    public String describe(int key) {
        return null;
    }

    @Override
    public boolean isAvailable(int index) {
        return false;
    }

    @Override
    public boolean canPlace(int i) {
        return false;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isBlocked(int index) {
        return false;
    }

    @Override public void select(String key) {}
    @Override public void begin() {}
    @Override public void finish() {}
    @Override public void selectIndex(int i) {}
    @Override public void clearSelection() {}
    @Override public void setCount(String key, int count) {}
    @Override public void setRange(String key, int min, int max) {}
    @Override public void setParams(String key, ObjectMap<String, ? extends Number> param) {}
    @Override public void setText(String key, String text) {}
    @Override public void setEnabled(boolean en) {}
    @Override public void fillRange(int[] a, int s, int e) {}
    @Override public void setLevel(int key) {}
    @Override public void reset() {}
    @Override public void onTick(int budget) {}
    @Override public void pause() {}
}
