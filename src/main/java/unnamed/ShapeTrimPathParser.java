/*
 * Reads a trim-path's fields from a JSON reader that is already inside the object. nm is the name,
 * s, e and o are animated start, end and offset values, and m picks the trim type by id. Unknown
 * keys are skipped, and any absent key leaves its argument null in the result.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.io.IOException;

class ShapeTrimPathParser {
    static ShapeTrimPath parse(JsonReader reader, com.airbnb.lottie.LottieComposition composition)
            throws IOException {
        String name = null;
        ShapeTrimPath.Type type = null;
        AnimatableFloatValue start = null;
        AnimatableFloatValue end = null;
        AnimatableFloatValue offset = null;

        // Stops at the object's end without consuming it, so the caller must call endObject().
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "s":
                    start = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "e":
                    end = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "o":
                    offset = AnimatableValueParser.parseFloat(reader, composition, false);
                    break;
                case "m":
                    type = ShapeTrimPath.Type.forId(reader.nextInt());
                    break;
                default:
                    reader.skipValue();
            }
        }



        return new ShapeTrimPath(name, type, start, end, offset);
    }
}
