package com.ui;

/** A layout sprite: an image. */
public class Sprite extends Image {
}
