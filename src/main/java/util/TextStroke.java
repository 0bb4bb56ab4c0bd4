/*
 * Lays glyph outlines along a path: createStrokedShape takes the flattened straight segments from
 * segments() and walks them, placing each glyph at its running distance along a segment, turned to
 * that segment's angle. Glyphs that would start beyond the path's end are left out.
 */
package util;

import java.awt.Font;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A stroke that writes text along the path it strokes, starting offset along the path. The text can be
 * spread to fill the rest of the path, or repeated until the path ends.
 */
public class TextStroke implements Stroke {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private final String text;
    private final Font font;
    private final boolean stretchToFit;
    private final boolean repeat;
    private final float offset;

    public TextStroke(String text, Font font, boolean stretchToFit, boolean repeat, float offset) {
        this.text = text;
        this.font = font;
        this.stretchToFit = stretchToFit;
        this.repeat = repeat;
        this.offset = offset;
    }

    @Override
    public Shape createStrokedShape(Shape shape) {
        GlyphVector gv = font.createGlyphVector(FRC, text);
        GeneralPath result = new GeneralPath();
        int n = gv.getNumGlyphs();
        if (n == 0) {
            return result;
        }
        List<float[]> segments = segments(shape);
        float length = 0;
        for (float[] seg : segments) {
            length += seg[4];
        }
        // With stretchToFit, advances are scaled so the text spans from offset to the path's end:
        // a path 200 long, offset 20 and text 90 wide give factor 2.
        float factor = stretchToFit ? (length - offset) / (float) gv.getLogicalBounds().getWidth() : 1f;
        float next = offset;
        int glyph = 0;
        AffineTransform t = new AffineTransform();
        for (float[] seg : segments) {
            float dx = seg[2] - seg[0], dy = seg[3] - seg[1], dist = seg[4];
            double angle = Math.atan2(dy, dx);
            // place every glyph that starts on this segment
            while (glyph < n && next <= dist) {
                Point2D p = gv.getGlyphPosition(glyph);
                t.setToTranslation(seg[0] + next * dx / dist, seg[1] + next * dy / dist);
                t.rotate(angle);
                // This shifts the glyph back by its own position in the vector, so the glyph's
                // origin sits on the path point.
                t.translate(-p.getX(), -p.getY());
                result.append(t.createTransformedShape(gv.getGlyphOutline(glyph)), false);
                next += gv.getGlyphMetrics(glyph).getAdvance() * factor;
                glyph++;
                // Wrapping the index makes the text start over, so with repeat the loop ends only
                // when the segments run out.
                if (repeat) {
                    glyph %= n;
                }
            }
            if (glyph >= n) {
                break;
            }
            // This carries the leftover distance into the next segment: next at 12 on a segment 10
            // long becomes 2 from the next segment's start.
            next -= dist;
        }
        return result;
    }

    /** The non-empty straight segments of the flattened path, closing ones included: x0, y0, x1, y1, length. */
    private static List<float[]> segments(Shape shape) {
        List<float[]> segments = new ArrayList<>();
        float[] pts = new float[6];
        float moveX = 0, moveY = 0, lastX = 0, lastY = 0;
        for (PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1); !it.isDone(); it.next()) {
            int type = it.currentSegment(pts);
            if (type == PathIterator.SEG_MOVETO) {
                moveX = lastX = pts[0];
                moveY = lastY = pts[1];
                continue;
            }
            // A close segment puts no point in pts, so it runs back to the last move-to point.
            float x = type == PathIterator.SEG_CLOSE ? moveX : pts[0];
            float y = type == PathIterator.SEG_CLOSE ? moveY : pts[1];
            float dist = (float) Math.hypot(x - lastX, y - lastY);
            // Zero-length segments are skipped, which keeps the divisions by dist in
            // createStrokedShape from dividing by zero.
            if (dist != 0) {
                segments.add(new float[] {lastX, lastY, x, y, dist});
            }
            lastX = x;
            lastY = y;
        }
        return segments;
    }
}
