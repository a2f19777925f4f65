/*
 * Helper holding a linear interpolation function.
 */
package com.ui;

public class MathHelper {

    /** The value a fraction t of the way from a to b. */
    public static float lerp(float a, float b, float t) {
        // Example: lerp(10, 20, 0.25) is 12.5; t outside 0..1 extrapolates past a or b.
        return a + (b - a) * t;
    }
}
