/*
 * Builds a Lottie gradient from one flat list of numbers that may or may not sit inside a JSON
 * array. The first pointCount groups of four are position, red, green and blue, with channels from
 * 0 to 1 scaled to 0..255. Any numbers after them are position and alpha pairs; addAlphaStops
 * reads them and sets each colour stop's alpha by linear interpolation at that stop's position.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GradientColorParser implements ValueParser<com.airbnb.lottie.model.content.GradientColor> {
    /**
     * -1 means infer from the data; the first parse overwrites it with the inferred count, which
     * later parses then reuse.
     */
    private int pointCount;

    public GradientColorParser(int pointCount) {
        this.pointCount = pointCount;
    }

    @Override public com.airbnb.lottie.model.content.GradientColor parse(JsonReader reader, float scale) throws IOException {
        List<Float> array = new ArrayList<>();

        // Read all the values, which may or may not be wrapped in an array.
        boolean inArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (inArray) {
            reader.beginArray();
        }
        while (reader.hasNext()) {
            // Every remaining token is read as a number, so the list holds colour data followed by
            // any alpha pairs.
            array.add((float) reader.nextDouble());
        }
        if (inArray) {
            reader.endArray();
        }

        if (pointCount == -1) {
            // Integer division: 12 values give 3 colour stops.
            pointCount = array.size() / 4;
        }

        int colorPoints = pointCount * 4;
        float[] positions = new float[pointCount];
        int[] colors = new int[pointCount];
        int r = 0;
        int g = 0;
        int b = 0;

        // A colour is stored only when its blue value is read, from the r and g kept from the same
        // group; a channel of 0.5 becomes 127, since the cast truncates 127.5.
        for (int i = 0; i < colorPoints; i++) {
            int colorIndex = i / 4;
            double value = array.get(i);
            switch (i % 4) {
                case 0:
                    positions[colorIndex] = (float) value;
                    break;
                case 1:
                    r = (int) (value * 255);
                    break;
                case 2:
                    g = (int) (value * 255);
                    break;
                case 3:
                    b = (int) (value * 255);
                    colors[colorIndex] =
                            android.graphics.Color.argb(255, r, g, b);
                    break;
            }
        }


        com.airbnb.lottie.model.content.GradientColor  gradientColor =  new com.airbnb.lottie.model.content.GradientColor (positions, colors);
        addAlphaStops(gradientColor, array);
        return gradientColor;
    }

    /**
     * Reads the position/alpha pairs appended after the color stops and applies the
     * interpolated alpha to each color stop.
     */
    private void addAlphaStops(com.airbnb.lottie.model.content.GradientColor  gradientColor, List<Float> array) {
        int alphaStartIndex = pointCount * 4;
        // No numbers past the colour data means the colours keep alpha 255.
        if (array.size() <= alphaStartIndex) {
            return;
        }
        int remainingAlphaElements = array.size() - alphaStartIndex;

        int alphaPointCount = remainingAlphaElements / 2;
        double[] positions = new double[alphaPointCount];
        double[] alphas = new double[alphaPointCount];

        for (int i = alphaStartIndex, j = 0; i < array.size(); i++) {
            // Alternate between positions and alpha values.
            if (i % 2 == 0) {
                positions[j] = array.get(i);
            } else {
                alphas[j] = array.get(i);
                j++;
            }
        }

        // Each colour stop is looked up on the alpha curve at its own position; red, green and
        // blue are kept.
        for (int i = 0; i < gradientColor.getSize(); i++) {
            int color = gradientColor.getColors()[i];
            double alphaPosition = gradientColor.getPositions()[i];
            int alpha = interpolateAlpha(alphaPosition, positions, alphas);
            gradientColor.getColors()[i] = android.graphics.Color.argb(
                    alpha,
                    android.graphics.Color.red(color),
                    android.graphics.Color.green(color),
                    android.graphics.Color.blue(color));
        }

    }

    /**
     * Uses the first alpha stop at or past x and its predecessor. For x 0.25 between positions 0
     * and 1, the fraction is 0.25. Before the first stop the first alpha applies, and past the
     * last stop the last one.
     */
    private int interpolateAlpha(double x, double[] positions, double[] alphas) {
        for (int i = 1; i < positions.length; i++) {
            double xp = positions[i - 1];
            double xc = positions[i];
            if (positions[i] >= x) {
                // Equal neighbouring positions give a fraction of 0, avoiding a division by zero,
                // and the clamp keeps x before the first stop on the first alpha. Stops (0, 1) and
                // (1, 0) at x 0.25 give 255 * 0.75, cast to 191.
                double percentage = xc == xp ? 0 : Math.max(0, (x - xp) / (xc - xp));
                return (int) (255 * MiscUtils.lerp(alphas[i - 1], alphas[i], percentage));
            }
        }
        // Also taken when there is a single alpha stop, since the loop then never runs.
        return (int) (255 * alphas[alphas.length - 1]);
    }
}
