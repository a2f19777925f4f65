/*
 * Wraps a GdxHost running AndroidLauncher and adds game-level steps. start() plays through the
 * start page to the main scene, and tap() and drag() turn a UI node's world position into view
 * pixels and send touches. The stage is read from the InputDispatcher singleton, so a GameHost is
 * built only after its GdxHost has started the game.
 */
package com.pribenia.mergemonster;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.ui.Component;
import com.ui.InputDispatcher;

/**
 * The game from its Android start to the main scene, for job tests: AndroidLauncher on GdxHost,
 * the start page accepted once, then touches on nodes found by name and game time passing.
 * Launch flags (skipGuide, testmode ...) are system properties set before start().
 */
final class GameHost {
    final GdxHost<AndroidLauncher> host;
    final GameStage stage;

    private GameHost(GdxHost<AndroidLauncher> host) {
        this.host = host;
        // The singleton is set during the game's startup, which is why GdxHost.start runs before
        // this constructor.
        stage = (GameStage) InputDispatcher.INSTANCE;
    }

    /** Starts the game and plays until the main scene is up. */
    static GameHost start() throws Exception {
        GameHost game = new GameHost(GdxHost.start(AndroidLauncher.class, 720, 1280));
        game.host.frames(5);
        // The start page's button is tapped only while the preference says the page was not yet
        // accepted, so the method reaches the main scene either way.
        if (!Gdx.app.getPreferences("start_page").getBoolean("has_allowed", false))
            game.tap(game.stage.uiLayer.findNode("btn"));
        game.advance(0.6f);
        game.host.frames(100); // the main scene's assets load one a frame
        game.advance(1);
        return game;
    }

    MainScene scene() {
        return (MainScene) stage.uiLayer;
    }

    Player player() {
        return stage.player;
    }

    void advance(float seconds) {
        host.advance(seconds);
    }

    /** The view pixel of a point at fractions (fx, fy) of the node's size. */
    private Vector2 at(Component node, float fx, float fy) {
        Vector2 p = node.getWorldPosition(fx, fy);
        // World y grows upward and view y grows downward, so y is flipped against the 1280-pixel
        // height that start() uses; for example, world y 1000 becomes view y 280.
        return new Vector2(p.x, 1280 - p.y);
    }

    /** Taps the middle of the node. */
    void tap(Component node) {
        Vector2 p = at(node, 0.5f, 0.5f);
        host.touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        host.touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** Drags from the middle of one node to the middle of another in a few moves. */
    void drag(Component from, Component to) {
        Vector2 a = at(from, 0.5f, 0.5f), b = at(to, 0.5f, 0.5f);
        host.touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        // Four MOVEs at quarter steps end on the target; going from x 100 to 300, they land at
        // 150, 200, 250 and 300.
        for (int i = 1; i <= 4; i++)
            host.touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 4, a.y + (b.y - a.y) * i / 4);
        host.touch(MotionEvent.ACTION_UP, b.x, b.y);
    }
}
