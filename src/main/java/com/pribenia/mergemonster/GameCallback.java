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
}
