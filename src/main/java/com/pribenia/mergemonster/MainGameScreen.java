/*
 * Abstract input dispatcher that adds only a reference to the game controller, held in platform.
 */
package com.pribenia.mergemonster;

import com.ui.InputDispatcher;

/**
 * The game's stage under the name the toolkit's snapshot code casts to; GameStage is the one
 * instance.
 */
public abstract class MainGameScreen extends InputDispatcher {
    public GameController platform;
}
