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
        float factor = stretchToFit
                ? (pathLength(shape) - offset) / (float) gv.getLogicalBounds().getWidth() : 1f;
        float[] pts = new float[6];
        float moveX = 0, moveY = 0, lastX = 0, lastY = 0;
        float next = offset;
        int glyph = 0;
        AffineTransform t = new AffineTransform();
        for (PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1); glyph < n && !it.isDone(); it.next()) {
            int type = it.currentSegment(pts);
            if (type == PathIterator.SEG_MOVETO) {
                moveX = lastX = pts[0];
                moveY = lastY = pts[1];
                continue;
            }
            float x = type == PathIterator.SEG_CLOSE ? moveX : pts[0];
            float y = type == PathIterator.SEG_CLOSE ? moveY : pts[1];
            float dx = x - lastX, dy = y - lastY;
            float dist = (float) Math.hypot(dx, dy);
            if (dist == 0) {
                continue;
            }
            double angle = Math.atan2(dy, dx);
            // place every glyph that starts on this segment
            while (glyph < n && next <= dist) {
                Point2D p = gv.getGlyphPosition(glyph);
                t.setToTranslation(lastX + next * dx / dist, lastY + next * dy / dist);
                t.rotate(angle);
                t.translate(-p.getX(), -p.getY());
                result.append(t.createTransformedShape(gv.getGlyphOutline(glyph)), false);
                next += gv.getGlyphMetrics(glyph).getAdvance() * factor;
                glyph++;
                if (repeat) {
                    glyph %= n;
                }
            }
            next -= dist;
            lastX = x;
            lastY = y;
        }
        return result;
    }

    private static float pathLength(Shape shape) {
        float[] pts = new float[6];
        float moveX = 0, moveY = 0, lastX = 0, lastY = 0, length = 0;
        for (PathIterator it = new FlatteningPathIterator(shape.getPathIterator(null), 1); !it.isDone(); it.next()) {
            int type = it.currentSegment(pts);
            if (type == PathIterator.SEG_MOVETO) {
                moveX = lastX = pts[0];
                moveY = lastY = pts[1];
                continue;
            }
            float x = type == PathIterator.SEG_CLOSE ? moveX : pts[0];
            float y = type == PathIterator.SEG_CLOSE ? moveY : pts[1];
            length += (float) Math.hypot(x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
        return length;
    }
}
