package unnamed;

import android.util.JsonReader;

import java.io.IOException;

/**
 * Reads one value of an animation file.
 *
 * @param <T> the value type
 */
interface ValueParser<T> {

    /** Reads the value at the reader's position; lengths are multiplied by scale. */
    T parse(JsonReader reader, float scale) throws IOException;
}
