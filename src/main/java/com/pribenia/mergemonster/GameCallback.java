package com.pribenia.mergemonster;

/**
 * Hooks to show and hide the main view and numbered levels.
 */
public interface GameCallback {
    public void onShareCancel();

    public void onRelease();

    public void onShareResult(int tag);

    public void onVideoClosed(int pointId, String state);

    public void onConfigLoaded(int serverId);
}
