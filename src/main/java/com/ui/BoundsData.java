/*
 * Plain mutable rectangle: float position and size plus integer flags.
 */
package com.ui;

class BoundsData {
    public float left;
    public float top;
    public float width;
    public float height;
    public int flags;
}
