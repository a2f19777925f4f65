/*
 * Parses a float property from animation JSON into keyframes. parseFloat picks the scale,
 * parseKeyframes reads the "k" member in its static or animated form, parseKeyframe reads each
 * keyframe object, and setEndFrames then links each keyframe to the next. The result is wrapped as
 * an AnimatableFloatValue.
 */
package unnamed;

import android.content.res.Resources;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Reads animatable properties: {"k": value} for a static value, {"k": [keyframe, ...]} for an animated one. */
final class AnimatableValueParser {

    private AnimatableValueParser() {
    }

    /** isDp multiplies the values by the screen density. */
    static AnimatableFloatValue parseFloat(JsonReader reader, com.airbnb.lottie.LottieComposition composition, boolean isDp)
            throws IOException {
        // The system display density turns dp into pixels: 10 at density 2 reads as 20.
        float scale = isDp ? Resources.getSystem().getDisplayMetrics().density : 1f;
        return new AnimatableFloatValue(parseKeyframes(reader, scale,
                (r, s) -> JsonUtils.valueFromObject(r) * s));
    }

    private static <T> List<Keyframe<T>> parseKeyframes(JsonReader reader, float scale, ValueParser<T> parser)
            throws IOException {
        List<Keyframe<T>> keyframes = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Only "k" adds keyframes, so an object without it yields an empty list.
            if (!"k".equals(reader.nextName())) {
                reader.skipValue();
            } else if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                keyframes.add(new Keyframe<>(parser.parse(reader, scale)));
            } else {
                reader.beginArray();
                // An array that opens with a number is a static vector. Only its first number is
                // kept, and the rest are skipped so endArray finds the closing bracket.
                if (reader.peek() == JsonToken.NUMBER) {
                    // A static value written as an array of numbers.
                    keyframes.add(new Keyframe<>(parser.parse(reader, scale)));
                    while (reader.hasNext()) {
                        reader.skipValue();
                    }
                } else {
                    while (reader.hasNext()) {
                        keyframes.add(parseKeyframe(reader, scale, parser));
                    }
                }
                reader.endArray();
            }
        }
        reader.endObject();
        // This runs after all keyframes are read, because end frames and missing end values come
        // from the following keyframe.
        setEndFrames(keyframes);
        return keyframes;
    }

    /** {"t": start frame, "s": start value, "e": end value, "h": 1 to hold the start value}. */
    private static <T> Keyframe<T> parseKeyframe(JsonReader reader, float scale, ValueParser<T> parser)
            throws IOException {
        float startFrame = 0f;
        T startValue = null;
        T endValue = null;
        boolean hold = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "t":
                    startFrame = (float) reader.nextDouble();
                    break;
                case "s":
                    startValue = parser.parse(reader, scale);
                    break;
                case "e":
                    endValue = parser.parse(reader, scale);
                    break;
                case "h":
                    hold = reader.nextInt() == 1;
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        // A hold keyframe ends on its own start value, which setEndFrames then leaves alone, so
        // the value stays flat until the next keyframe.
        return new Keyframe<>(startValue, hold ? startValue : endValue, startFrame, null);
    }

    /**
     * Each keyframe ends where the next starts, and takes the next one's start value when it has no
     * end value. A last keyframe without a value only marks the end frame and is dropped.
     */
    private static <T> void setEndFrames(List<Keyframe<T>> keyframes) {
        int size = keyframes.size();
        // Example: keyframes at t 0 and t 30, the first without "e", give the first an endFrame of
        // 30 and an end value equal to the second's start value.
        for (int i = 0; i < size - 1; i++) {
            Keyframe<T> keyframe = keyframes.get(i);
            Keyframe<T> next = keyframes.get(i + 1);
            keyframe.endFrame = next.startFrame;
            if (keyframe.endValue == null) {
                keyframe.endValue = next.startValue;
            }
        }
        // A valueless last keyframe is dropped only when more than one keyframe exists. The last
        // keyframe's endFrame is never set here.
        if (size > 1 && keyframes.get(size - 1).startValue == null) {
            keyframes.remove(size - 1);
        }
    }
}
