/*
 * Draws a selection rectangle between two corner points in a fixed colour with a stroke 5 units
 * wide.
 */
package ixtenix.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class Marquee {

    private final Point2D.Float origin;
    private final Point2D.Float end;
    private final Color colour;

    public Marquee(Point2D.Float origin, Point2D.Float end, Color c) {
        this.origin = origin;
        this.end = end;
        this.colour = c;
    }

    public void draw(SBGraphics sg) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // setFrameFromDiagonal orders the corners itself, so the end may lie above or left of the
        // origin and the rectangle still gets a positive width and height.
        rect.setFrameFromDiagonal(origin, end);

        sg.setColor(colour);
        sg.setStroke(new BasicStroke(5.0f));
        sg.drawRect(rect);
    }

}
