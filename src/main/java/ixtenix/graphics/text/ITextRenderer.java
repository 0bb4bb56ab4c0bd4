package ixtenix.graphics.text;

import java.awt.geom.Rectangle2D;

/**
 * Draws lines of text laid out within a box; returns the area drawn.
 */
public interface ITextRenderer {

    Rectangle2D.Float drawString(String text, Rectangle2D.Float rect, TextSettings settings);

    /**
     * Takes text already broken into lines.
     */
    Rectangle2D.Float drawString(String[] lines, Rectangle2D.Float rect, TextSettings settings);
}
