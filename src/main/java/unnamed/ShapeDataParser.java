/*
 * Parses one shape from JSON into a start point, a closed flag and cubic curve segments. The
 * vertex list v is paired with in-tangents i and out-tangents o, and each tangent is relative to
 * its vertex. The parser keeps no state between calls, so the shared INSTANCE serves every caller.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;
import android.util.JsonToken;

import com.airbnb.lottie.model.content.ShapeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShapeDataParser implements ValueParser<ShapeData> {

    public static final ShapeDataParser INSTANCE = new ShapeDataParser();

    private ShapeDataParser() {
    }

    @Override
    public ShapeData parse(JsonReader reader, float scale) throws IOException {
        return parseShape(reader, scale);
    }

    public ShapeData parseShape(JsonReader reader, float scale) throws IOException {
        boolean closed = false;

        List<PointF> pointsArray = null;
        List<PointF> inTangents = null;
        List<PointF> outTangents = null;

        // Accepts the object alone or as the first element of an array; endArray runs only if the
        // array ends right after that object.
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            reader.beginArray();
        }

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "c":
                    closed = reader.nextBoolean();
                    break;
                case "v":
                    pointsArray = JsonUtils.jsonToPoints(reader, scale);
                    break;
                case "i":
                    inTangents = JsonUtils.jsonToPoints(reader, scale);
                    break;
                case "o":
                    outTangents = JsonUtils.jsonToPoints(reader, scale);
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        if (reader.peek() == JsonToken.END_ARRAY) {
            reader.endArray();
        }

        // All three lists are required even for an empty shape, while c defaults to false.
        if (pointsArray == null || inTangents == null || outTangents == null) {
            throw new IllegalArgumentException("Shape data was missing information.");
        }

        // An empty vertex list gives an open shape at the origin with no curves, whatever c says.
        if (pointsArray.isEmpty()) {
            return new ShapeData(new PointF(), false, Collections.<CubicCurveData>emptyList());
        }

        int length = pointsArray.size();
        PointF initialPoint = pointsArray.get(0);
        List<CubicCurveData> curves = new ArrayList<>(length);
        // Segment i runs from vertex i-1 to vertex i, with control points made absolute by adding
        // out-tangent i-1 and in-tangent i. For example, vertices (0,0) and (10,0) with out (2,0)
        // and in (-3,0) give controls (2,0) and (7,0).
        for (int i = 1; i < length; i++) {
            PointF vertex = pointsArray.get(i);
            PointF previousVertex = pointsArray.get(i - 1);

            PointF cp1 = outTangents.get(i - 1);
            PointF cp2 = inTangents.get(i);

            PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
            PointF shapeCp2 = MiscUtils.addPoints(vertex, cp2);

            curves.add(new CubicCurveData(shapeCp1, shapeCp2, vertex));
        }

        // A closed shape adds a segment from the last vertex back to the first, so n vertices give
        // n curves instead of n-1.
        if (closed) {
            PointF vertex = pointsArray.get(0);
            PointF previousVertex = pointsArray.get(length - 1);

            PointF cp1 = outTangents.get(length - 1);
            PointF cp2 = inTangents.get(0);

            PointF shapeCp1 = MiscUtils.addPoints(previousVertex, cp1);
            PointF shapeCp2 = MiscUtils.addPoints(vertex, cp2);

            curves.add(new CubicCurveData(shapeCp1, shapeCp2, vertex));
        }

        return new ShapeData(initialPoint, closed, curves);
    }

}
