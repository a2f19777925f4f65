package com.pribenia.mergemonster;

import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the device's part for a libGDX activity under Robolectric: builds it, gives it the GPU's
 * stand-in, and runs frames (create/resize on start, then render) and touches.
 */
final class GdxHost<T extends AndroidApplication> {
    final T app;
    private final AndroidGraphics graphics;
    private final Object gl = FakeGL.create();

    private GdxHost(T app) {
        this.app = app;
        graphics = (AndroidGraphics) app.getGraphics();
    }

    /** Builds and resumes the activity, then makes the surface: the listener's create() and resize(). */
    static <T extends AndroidApplication> GdxHost<T> start(Class<T> activity, int width, int height) throws Exception {
        GdxHost<T> host = new GdxHost<>(Robolectric.buildActivity(activity).setup().get());
        host.graphics.setGL20((GL20) host.gl);
        Method setupGL = AndroidGraphics.class.getDeclaredMethod("setupGL", GL10.class);
        setupGL.setAccessible(true);
        setupGL.invoke(host.graphics, host.gl);
        host.graphics.onSurfaceChanged((GL10) host.gl, width, height);
        return host;
    }

    /** The surface takes a new size, as when the window is resized: the listener's resize(). */
    void resize(int width, int height) {
        graphics.onSurfaceChanged((GL10) gl, width, height);
    }

    /** Runs n frames: posted runnables, input, render(). */
    void frames(int n) {
        for (int i = 0; i < n; i++) graphics.onDrawFrame((GL10) gl);
    }

    /** Lets game time pass (frames come too fast to): the stage's update in steps of 0.1 s, then a frame. */
    void advance(float seconds) {
        for (float t = 0; t < seconds; t += 0.1f) com.ui.InputDispatcher.INSTANCE.update(0.1f);
        frames(1);
    }

    /** A touch at view pixel (x, y): MotionEvent ACTION_DOWN, ACTION_MOVE or ACTION_UP, then a frame. */
    void touch(int action, float x, float y) {
        long t = System.currentTimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        frames(1);
    }

    /** A tap at view pixel (x, y), delivered on the next frame. */
    void tap(float x, float y) {
        long t = System.currentTimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        frames(1);
    }
}
