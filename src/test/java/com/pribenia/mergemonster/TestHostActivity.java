/*
 * Gives Robolectric a real libGDX AndroidApplication. onCreate hands initialize an
 * ApplicationAdapter that overrides nothing, so the backend's globals are set while no game code
 * runs.
 */
package com.pribenia.mergemonster;

import android.os.Bundle;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.android.AndroidApplication;

/** A libGDX activity with an empty game: Gdx.app and its files for tests of the game's rules without its start. */
public class TestHostActivity extends AndroidApplication {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(new ApplicationAdapter() {
        });
    }
}
