package com.airbnb.lottie.model.content;

/**
 * Stand-in for Lottie's GradientColor (stop positions and colours), kept with the other Lottie
 * stand-ins because the served Lottie and these do not mix.
 */
public class GradientColor {

    private final float[] positions;
    private final int[] colors;

    public GradientColor(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }

    public float[] getPositions() {
        return positions;
    }

    public int[] getColors() {
        return colors;
    }

    public int getSize() {
        return colors.length;
    }
}
