package com.pribenia.mergemonster;

import com.ui.Scene;

/**
 * Scene for trying out effects (speed lines, fairies); registered with its assets.
 */
public class TestScene extends Scene {
}
