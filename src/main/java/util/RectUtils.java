package util;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/** Helpers for laying out rectangles; the shrink* methods change the given rectangle in place. */
public final class RectUtils {

    private RectUtils() {
    }

    public static Rectangle2D.Float copyRect(Rectangle2D.Float r) {
        return new Rectangle2D.Float(r.x, r.y, r.width, r.height);
    }

    /** Moves the top edge down by d (up if d is negative). */
    public static void shrinkRectFromTop(Rectangle2D.Float r, float d) {
        r.y += d;
        // Height drops by the same d, so the bottom edge stays put: y=10, h=50, d=5 gives y=15,
        // h=45.
        r.height -= d;
    }

    /** Moves the left edge right by d (left if d is negative). */
    public static void shrinkRectFromLeft(Rectangle2D.Float r, float d) {
        r.x += d;
        // Width drops by the same d, so the right edge stays put.
        r.width -= d;
    }

    public static Rectangle2D.Float calculateRectShrunkFromLeft(Rectangle2D.Float r, float d) {
        // Works on a copy, so the caller's rectangle is unchanged.
        Rectangle2D.Float c = copyRect(r);
        shrinkRectFromLeft(c, d);
        return c;
    }

    /** The smallest rectangle holding both. */
    public static Rectangle2D.Float calculateContainingRectanlge(Rectangle2D.Float a, Rectangle2D.Float b) {
        Rectangle2D.Float u = new Rectangle2D.Float();
        // The union goes into a fresh rectangle, so neither input changes.
        Rectangle2D.union(a, b, u);
        return u;
    }

    /** The rectangle inset by pad on every side. */
    public static Rectangle2D.Float makeSmallerRect(Rectangle2D.Float r, float pad) {
        // For example (0,0,100,50) with pad 5 gives (5,5,90,40). A pad over half the size gives a
        // negative width or height.
        return new Rectangle2D.Float(r.x + pad, r.y + pad, r.width - 2 * pad, r.height - 2 * pad);
    }

    /** The rectangle grown by border on every side. */
    public static Rectangle2D.Float getRectWithBorder(Rectangle2D.Float r, float border) {
        // A negative pad grows the rectangle.
        return makeSmallerRect(r, -border);
    }

    /** The position for r, pad away from target on whichever side needs the shortest move. */
    public static Point2D.Float moveRectNextToTarget(Rectangle2D.Float target, Rectangle2D.Float r, float pad) {
        // Left, right, above and below the target. Each option keeps r's other coordinate.
        Point2D.Float[] options = {
            new Point2D.Float(target.x - r.width - pad, r.y),
            new Point2D.Float(target.x + target.width + pad, r.y),
            new Point2D.Float(r.x, target.y - r.height - pad),
            new Point2D.Float(r.x, target.y + target.height + pad)};
        Point2D.Float best = options[0];
        for (Point2D.Float p : options) {
            // Strict less-than, so on a tie the earlier option wins, left first.
            if (p.distance(r.x, r.y) < best.distance(r.x, r.y)) {
                best = p;
            }
        }
        return best;
    }
}
