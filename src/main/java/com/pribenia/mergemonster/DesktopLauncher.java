/*
 * Opens the game in a desktop window sized to the input dispatcher's design size, with the game's
 * pauseOnFocusLoss flag set.
 */
package com.pribenia.mergemonster;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.ui.InputDispatcher;

/**
 * Desktop start: the game in a window at its design size, on the desktop stand-in platform.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Merge Monster");
		// The design size floats are truncated to whole pixels.
		config.setWindowedMode((int) InputDispatcher.DESIGN_WIDTH, (int) InputDispatcher.DESIGN_HEIGHT);
		MergeMonsterGame game = new MergeMonsterGame(new DesktopPlatform());
		game.pauseOnFocusLoss = true;
		// The libGDX desktop application runs its loop here and returns only when the window
		// closes.
		new Lwjgl3Application(game, config);
	}
}
