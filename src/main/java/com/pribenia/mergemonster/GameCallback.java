package com.pribenia.mergemonster;

/**
 * Hooks to show and hide the main view and numbered levels.
 */
public interface GameCallback {
    public void showMain();

    public void hideMain();

    public void showLevel(int level);

    public void showLevelWithTag(int level, String tag);

    public void hideLevel(int level);

    /** Told when the A/B values of a server id are applied; the same hook as hideLevel. */
    default void markLoaded(int level) {
        hideLevel(level);
    }
}
