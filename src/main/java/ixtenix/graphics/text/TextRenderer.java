/*
 * Draws one or more lines of text into a rectangle given in layout units on a Graphics2D,
 * multiplying positions by a scale factor and dividing font metrics back by it. drawString sets
 * the scaled font on the graphics, then either lays lines out left to right, stacked downward, or
 * rotates them a quarter turn and stacks them rightward. Each line is placed from the alignment in
 * TextSettings using widths and heights from the ITextMeasurer. The returned rectangle comes from
 * calculateDrawnArea. The metric getters read the graphics' current font, so they reflect whatever
 * font drawString last set.
 */
package ixtenix.graphics.text;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import ixtenix.graphics.DimensionF;

public class TextRenderer implements ITextRenderer {

    private static final boolean DEBUG = false;
    private final Graphics2D g;
    /**
     * Converts layout units to device units: positions are multiplied by it and font metrics are
     * divided by it.
     */
    private final float scale;
    private final ITextMeasurer measurer;

    public TextRenderer(Graphics2D g, ITextMeasurer measurer, float scale) {
        this.g = g;
        this.measurer = measurer;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    private void drawVerticalText(String text, float x, float y) {
        AffineTransform orig = g.getTransform();
        // Rotating by minus a quarter turn about the scaled anchor makes the text read bottom to
        // top; the saved transform is restored so later drawing is not rotated.
        g.rotate(-Math.PI / 2, x * getScale(), y * getScale());
        drawStringInternal(text, x * getScale(), y * getScale());
        g.setTransform(orig);
    }

    private void drawHorizontalText(String text, float x, float y) {
        drawStringInternal(text, x * getScale(), y * getScale());
    }

    @Override
    public Rectangle2D.Float drawString(String text, Rectangle2D.Float rect,
                                        TextSettings settings) {
        return drawString(new String[] { text }, rect, settings);
    }

    public Rectangle2D.Float calculateDrawnArea(String text, Rectangle2D.Float rect,
                                                TextSettings settings) {
        return calculateDrawnArea(new String[] { text }, rect, settings);
    }

    @Override
    public Rectangle2D.Float drawString(String[] lines, Rectangle2D.Float rect,
                                        TextSettings settings) {
        // Must run before drawing because the ascent and line height used for layout come from the
        // graphics' current font metrics.
        g.setFont(settings.getFont().buildGraphicsFont(scale));
        if (settings.getTextDirection() == TextDirection.Vertical)
            drawVerticalString(rect, settings, lines);
        else
            drawHorizontalString(rect, settings, lines);
        // The returned area is what the measurer reports for the lines, aligned in rect, not a
        // measurement of the pixels drawn.
        return calculateDrawnArea(lines, rect, settings);
    }

    private void drawVerticalString(Rectangle2D.Float rect, TextSettings settings, String[] lines) {
        // The whole block's width is aligned across the rectangle; after rotation the glyphs rise
        // leftward from the baseline, so adding the ascent keeps the first line's tops at the
        // aligned x.
        float xPos = getTextXPosition(rect, settings,
                measurer.calculateTextWidth(lines, settings));
        xPos = xPos + getFontAscent();
        for (String l : lines) {
            float textHeight = measurer.calculateTextHeight(l, settings);
            float yPos = getTextYPosition(rect, settings, textHeight);
            // Rotated text runs upward from its start point, so it starts at the aligned top plus
            // the line's measured height; for example, top alignment at y 0 with height 30 draws
            // from y 30 up to 0.
            drawVerticalText(l, xPos, yPos + textHeight);
            xPos = xPos + getLineHeight();
        }
    }

    private void drawHorizontalString(Rectangle2D.Float rect, TextSettings settings, String[] lines) {
        float yPos = getTextYPosition(rect, settings,
                measurer.calculateTextHeight(lines, settings));
        // The block's total height is aligned once, and the ascent moves the first baseline down
        // so glyph tops sit at the aligned y; each later line steps down one line height.
        yPos = yPos + getFontAscent();
        for (String l : lines) {
            float textWidth = measurer.calculateTextWidth(l, settings);
            float xPos = getTextXPosition(rect, settings, textWidth);
            drawHorizontalText(l, xPos, yPos);
            yPos = yPos + getLineHeight();
        }
    }

    public float getFontAscent() {
        // Metrics come in device units, so they are divided by the scale; an ascent of 20 at scale
        // 2 gives 10.
        return g.getFontMetrics().getAscent() / getScale();
    }

    public float getFontDescent() {
        return g.getFontMetrics().getDescent() / getScale();
    }

    public float getLineHeight() {
        return g.getFontMetrics().getHeight() / getScale();
    }

    public float getFontLeading() {
        return g.getFontMetrics().getLeading() / getScale();
    }

    /**
     * Any value other than Top or Middle falls to the bottom branch; for Middle, a box at y 10
     * with height 100 and text height 40 gives 10 + 30 = 40, and text taller than the box gets a
     * negative shift and spills equally above and below.
     */
    private float getTextYPosition(Rectangle2D.Float rect, TextSettings settings, float totalHeight) {
        if (settings.getVerticalAlignment() == VerticalAlignment.Top) {
            return rect.y;
        }
        else if (settings.getVerticalAlignment() == VerticalAlignment.Middle) {
            float yShift = (rect.height - totalHeight) * 0.5f;
            return rect.y + yShift;
        }
        else {
            return (rect.y + rect.height) - totalHeight;
        }
    }

    /**
     * Any value other than Left or Centre is placed flush with the right edge; for example, x 0,
     * width 100 and text width 30 gives 70.
     */
    private float getTextXPosition(Rectangle2D.Float rect, TextSettings settings, float textWidth) {
        if (settings.getHorizontalAlignment() == HorizontalAlignment.Left) {
            return rect.x;
        }
        else if (settings.getHorizontalAlignment() == HorizontalAlignment.Centre) {
            float xShift = (rect.width - textWidth) * 0.5f;
            return rect.x + xShift;
        }
        else {
            return (rect.x + rect.width) - textWidth;
        }
    }

    private void drawDebugRect(Rectangle2D.Float rect, Color color) {
        Color c = g.getColor();
        g.setColor(color);
        g.drawRect((int) (rect.x * getScale()), (int) (rect.y * getScale()),
                (int) (rect.width * getScale()), (int) (rect.height * getScale()));
        g.setColor(c);
    }

    private void drawDebugLine(float x1, float y1, float x2, float y2, Color color) {
        Color c = g.getColor();
        g.setColor(color);
        g.drawLine((int) (x1 * getScale()), (int) (y1 * getScale()),
                (int) (x2 * getScale()), (int) (y2 * getScale()));
        g.setColor(c);
    }

    public Rectangle2D.Float calculateDrawnArea(String[] lines, Rectangle2D.Float rect,
                                                TextSettings settings) {
        // Uses the same alignment arithmetic as the positioning helpers but over the block's
        // measured width and height, whatever the text direction.
        DimensionF textSize = measurer.calculateTextDimensions(lines, settings);
        float width = textSize.getWidth();
        float height = textSize.getHeight();

        // get x,y of top-left
        float x;
        if (settings.getHorizontalAlignment() == HorizontalAlignment.Left) {
            x = rect.x;
        }
        else if (settings.getHorizontalAlignment() == HorizontalAlignment.Centre) {
            // Equal to rect.x + (rect.width - width) / 2, the same result getTextXPosition gives
            // for Centre.
            x = rect.x + (rect.width * 0.5f) - (width * 0.5f);
        }
        else {
            x = rect.x + rect.width - width;
        }

        float y;
        if (settings.getVerticalAlignment() == VerticalAlignment.Top) {
            y = rect.y;
        }
        else if (settings.getVerticalAlignment() == VerticalAlignment.Middle) {
            y = rect.y + (rect.height * 0.5f) - (height * 0.5f);
        }
        else {
            y = rect.y + rect.height - height;
        }
        // build rectangle
        Rectangle2D.Float r = new Rectangle2D.Float(x, y, width, height);
        return r;
    }

    private void drawStringInternal(String string, float x, float y) {
        String s = string;        
        // With PdfBoxGraphics2D, newlines are replaced by spaces before drawing; any other
        // Graphics2D gets the string unchanged.
        if (g instanceof PdfBoxGraphics2D) {
            s = s.replace("\n", " ");
        }
        g.drawString(s, x, y);
    }

}
