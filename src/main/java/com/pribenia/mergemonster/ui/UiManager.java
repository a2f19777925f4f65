package com.pribenia.mergemonster.ui;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Dialogs that are open, by name; each registers itself while it is shown.
 */
public class UiManager {
    public static final ObjectMap<String, Object> dialogs = new ObjectMap<>();
    public static final ObjectMap<String, Object> dialogMap = dialogs;
}
