/*
 * Checks that SBGraphics, drawing into a BufferedImage, puts shapes and text given in millimetres
 * at the matching device pixels for a zoom. It also checks that a clip hides drawing outside it
 * and that a pattern fill tiles only its area. graphics() makes a white image and the unit
 * converter and records pxPerMM. at() then reads the pixel colour at a millimetre position, so
 * each test calls graphics() first.
 */
package ixtenix.graphics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

import ixtenix.graphics.text.GraphicsTextMeasurer;
import ixtenix.graphics.text.MapFill;
import ixtenix.util.DrawingUtils;

class SBGraphicsTest {

    /** Device pixels per hundredth of a millimetre at zoom 1 (72 dpi). */
    private static final double PX_PER_UNIT = 72 / 25.4 / 100;

    /**
     * Set by graphics() and read by at() and the ink scan.
     */
    private BufferedImage img;
    /**
     * 100 units per millimetre × PX_PER_UNIT × zoom; at zoom 2 this is about 5.67 pixels per
     * millimetre.
     */
    private double pxPerMM;

    private SBGraphics graphics(int w, int h, double zoom) {
        img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = img.createGraphics();
        g2.setColor(Color.WHITE);
        // Untouched pixels then read 0xffffff, which the asserts treat as nothing drawn.
        g2.fillRect(0, 0, w, h);
        SBGraphicsConverter c = new SBGraphicsConverter(PX_PER_UNIT);
        c.setZoom(zoom);
        pxPerMM = 100 * PX_PER_UNIT * zoom;
        return new SBGraphics(g2, c, false, true);
    }

    private int at(double xMM, double yMM) {
        // The mask drops the alpha byte and the casts floor. At zoom 2, at(10.1, 5.1) reads pixel
        // (57, 28).
        return img.getRGB((int) (xMM * pxPerMM), (int) (yMM * pxPerMM)) & 0xffffff;
    }

    @Test
    void drawsAtTheMatchingPixel() {
        SBGraphics g = graphics(300, 200, 2);
        g.setColor(Color.BLACK);
        // The square spans 10–12 mm across and 5–7 mm down. The probes sit 0.1 mm inside its edges
        // and 0.2 mm outside them.
        g.fillRect(10, 5, 2, 2);
        assertEquals(0, at(10.1, 5.1));
        assertEquals(0, at(11.9, 6.9));
        assertEquals(0xffffff, at(9.8, 6));
        assertEquals(0xffffff, at(12.2, 6));

        g.setFont("Arial", Font.PLAIN, 8f);
        g.drawString("H", 30, 25);
        // The glyph bounds are added to 3000 and 2500 below, so they are in hundredths of a
        // millimetre like the string's origin at 30, 25 mm. minY is above the baseline.
        Rectangle2D glyph = g.getFont().createGlyphVector(GraphicsTextMeasurer.FRC, "H").getVisualBounds();
        Rectangle ink = null;
        // The scan starts at 20 mm so that the black square is not counted as ink.
        for (int x = (int) (20 * pxPerMM); x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    ink = ink == null ? new Rectangle(x, y, 1, 1) : ink.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        // A tolerance of 1.5 pixels allows for rounding and antialiasing at the glyph's edge.
        assertEquals((3000 + glyph.getMinX()) * PX_PER_UNIT * 2, ink.getMinX(), 1.5);
        assertEquals((2500 + glyph.getMaxY()) * PX_PER_UNIT * 2, ink.getMaxY(), 1.5);
        assertEquals((2500 + glyph.getMinY()) * PX_PER_UNIT * 2, ink.getMinY(), 1.5);
    }

    @Test
    void clipHidesWhatFallsOutside() {
        SBGraphics g = graphics(500, 300, 4);
        g.setColor(Color.RED);
        // The clip covers x from 10 to 30 mm. The first rectangle (25–35 mm) overlaps it and the
        // second (32–42 mm) does not.
        g.setClip(10, 0, 20, 30);
        assertTrue(g.isVisible(25, 5, 10, 5));
        assertFalse(g.isVisible(32, 5, 10, 5));

        DrawingUtils.drawBoundary(5, 0, 40, 10, g, 0.3f);   // erosional unconformity across the whole width
        assertEquals(0xff0000, at(20, 9.8));               // a filled scallop above the line
        assertEquals(0xffffff, at(20, 9.2));               // and nothing above the wave
        // Every 0.25 mm outside the clip, the band around the boundary must stay white. The 0.1 mm
        // margins keep edge pixels out of the check.
        for (double x = 0.5; x < 40; x += 0.25) {
            if (x < 9.9 || x > 30.1) {
                for (double y = 9; y < 11; y += 0.05) {
                    assertEquals(0xffffff, at(x, y), x + "," + y);
                }
            }
        }

        // With the clip cleared, the next boundary reaches both ends of its width.
        g.setClip(null);
        DrawingUtils.drawBoundary(3, 0, 40, 20, g, 0.3f);
        assertEquals(0xff0000, at(5, 20));
        assertEquals(0xff0000, at(35, 20));
    }

    @Test
    void svgFillPaintsItsPattern() {
        // Zoom 2 again, so at() uses about 5.67 pixels per millimetre.
        SBGraphics g = graphics(300, 300, 2);
        MapFill fill = new MapFill(FillType.CIRCLES, Color.BLUE, 4f, 2f, Color.BLACK, 0.5f, Color.YELLOW, 0.5f, Color.BLACK);
        new FillPainter().paintFill(g, fill, new Rectangle2D.Float(10, 10, 30, 30));
        assertEquals(0x0000ff, at(12, 12));    // the centre of the first tile
        assertEquals(0x0000ff, at(18, 24));    // tiles repeat every 6 mm
        assertEquals(0xffff00, at(15, 12));    // the gap between tiles shows the background
        assertEquals(0xffffff, at(5, 5));      // nothing outside the area
        assertEquals(0xffffff, at(45, 12));
    }
}
