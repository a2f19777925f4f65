/*
 * Feeds hand-written Lottie-style JSON to the parsers in package unnamed and checks the model
 * objects they build; Robolectric supplies Android's JsonReader and Color.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.content.ShapeTrimPath;

import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnimationParsersTest {

    private static JsonReader reader(String json) {
        return new JsonReader(new StringReader(json));
    }

    @Test(expected = IllegalArgumentException.class)
    public void shapeWithoutTangentsIsRejected() throws IOException {
        // The shape has vertices and out tangents but no i key, so the parser throws rather than
        // build a shape.
        ShapeDataParser.INSTANCE.parse(reader("{\"c\":false,\"v\":[[0,0]],\"o\":[[0,0]]}"), 1f);
    }

    @Test
    public void shapeSkipsKeysItDoesNotRead() throws IOException {
        // The shape sits in a one-element array and carries an unknown x key; END_DOCUMENT
        // afterwards shows the parser consumed the array and skipped x.
        JsonReader reader = reader("[{\"x\":[1,2],\"c\":true,\"v\":[[0,0],[10,0]],\"i\":[[0,0],[0,0]],\"o\":[[0,0],[0,0]]}]");
        assertNotNull(ShapeDataParser.INSTANCE.parse(reader, 1f));
        assertEquals(JsonToken.END_DOCUMENT, reader.peek());
    }

    @Test
    public void trimPathReadsStaticAndAnimatedValues() throws IOException {
        JsonReader reader = reader("{\"nm\":\"Trim\",\"s\":{\"a\":0,\"k\":10},\"o\":{\"a\":0,\"k\":[90]},"
                + "\"e\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0],\"e\":[100]},{\"t\":20}]},\"m\":2,\"ix\":3}");
        // The caller opens and closes the enclosing object; the trim path parser reads only the
        // keys inside it.
        reader.beginObject();
        ShapeTrimPath trimPath = ShapeTrimPathParser.parse(reader, new com.airbnb.lottie.LottieComposition());
        reader.endObject();

        assertEquals("Trim", trimPath.getName());
        // m of 2 maps to INDIVIDUALLY through Type.forId.
        assertEquals(ShapeTrimPath.Type.INDIVIDUALLY, trimPath.getType());
        TrimPathContent content = new TrimPathContent(new com.airbnb.lottie.model.layer.BaseLayer(), trimPath);
        assertEquals(10f, content.getStart().getValue(), 1e-4f);
        assertEquals(90f, content.getOffset().getValue(), 1e-4f);
        AnimationValue<?, Float> end = content.getEnd();
        // e is animated from 0 at t 0 to 100 at t 20; progress 0.25 gives 25, a straight-line
        // blend.
        assertEquals(0f, end.getValue(), 1e-4f);
        end.setProgress(0.25f);
        assertEquals(25f, end.getValue(), 1e-4f);
    }

    @Test
    public void gradientStopsTakeInterpolatedAlpha() throws IOException {
        // With two stops, the first eight numbers are position, r, g and b for each colour stop,
        // and the rest are position and alpha pairs. Blue's alpha of 0.5 gives 127, since 0.5 ×
        // 255 = 127.5 loses its fraction.
        GradientColor gradient = new GradientColorParser(2).parse(reader("[0,1,0,0, 1,0,0,1, 0,1, 1,0.5]"), 1f);

        assertEquals(2, gradient.getSize());
        assertEquals(1f, gradient.getPositions()[1], 0f);
        assertEquals(Color.argb(255, 255, 0, 0), gradient.getColors()[0]);
        assertEquals(Color.argb(127, 0, 0, 255), gradient.getColors()[1]);

        // Before the first alpha stop the first alpha holds; two stops at one place give no NaN.
        GradientColor early = new GradientColorParser(2).parse(reader("[0,1,0,0, 1,0,0,1, 0.5,1, 1,0]"), 1f);
        // The first colour stop, at 0, lies before the first alpha stop at 0.5, so it takes that
        // stop's alpha of 1, giving 255.
        assertEquals(Color.argb(255, 255, 0, 0), early.getColors()[0]);
        GradientColor shared = new GradientColorParser(2).parse(reader("[0,1,0,0, 1,0,0,1, 0,1, 0,0.5]"), 1f);
        assertEquals(Color.argb(255, 255, 0, 0), shared.getColors()[0]);

        // With a count of -1, the stop count comes from the array: eight numbers with no alpha
        // pairs give two stops at full alpha, and 0.5 grey becomes 127.
        GradientColor counted = new GradientColorParser(-1).parse(reader("[0,0,1,0, 1,0.5,0.5,0.5]"), 1f);
        assertEquals(2, counted.getSize());
        assertEquals(Color.argb(255, 127, 127, 127), counted.getColors()[1]);
    }
}
