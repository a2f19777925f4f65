package com.pribenia.mergemonster;

/**
 * What the platform reports back to the game: share and video results, a loaded remote config, and
 * its release.
 */
public interface GameCallback {
    public void onShareCancel();

    public void onRelease();

    public void onShareResult(int tag);

    public void onVideoClosed(int pointId, String state);

    public void onConfigLoaded(int serverId);
}
