/*
 * Static JSON readers for an animation file: a list of scaled points, and a single number that may
 * be wrapped in an array.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads the number and point forms of an animation file. */
final class JsonUtils {

    private JsonUtils() {
    }

    /** Reads an array of [x, y] arrays, each point multiplied by scale. */
    static List<PointF> jsonToPoints(JsonReader reader, float scale) throws IOException {
        List<PointF> points = new ArrayList<>();
        reader.beginArray();
        // Reads while the next element is an inner array. Coordinates past x and y are skipped so
        // endArray can close the inner array.
        while (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
            float x = (float) reader.nextDouble();
            float y = (float) reader.nextDouble();
            while (reader.hasNext()) {
                reader.skipValue();
            }
            reader.endArray();
            // Both coordinates are scaled: [3, 4] with scale 2 becomes (6, 8).
            points.add(new PointF(x * scale, y * scale));
        }
        reader.endArray();
        return points;
    }

    /** Reads a number, or the first number of an array. */
    static float valueFromObject(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        switch (token) {
            case NUMBER:
                return (float) reader.nextDouble();
            case BEGIN_ARRAY:
                reader.beginArray();
                // The first element of an array must be a number and the rest are skipped, so [5,
                // 7] reads as 5.
                float value = (float) reader.nextDouble();
                while (reader.hasNext()) {
                    reader.skipValue();
                }
                reader.endArray();
                return value;
            default:
                // Any other token, such as a string or an object, throws an
                // IllegalArgumentException.
                throw new IllegalArgumentException("Unknown value for token of type " + token);
        }
    }
}
