/*
 * Draws each UnitZone as a filled, outlined shape with its name, sliding a zone's label area
 * downward until it overlaps no label area drawn earlier in the same call. drawZones sets the
 * padding, minimum label height and base colour in fields, then builds one label area per zone in
 * list order. It passes each clear area to drawShiftedZone, which joins it to the zone rectangle
 * as an eight-point polygon and writes the name inside it. The time taken is logged at INFO after
 * all zones are drawn.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

import util.RectUtils;

public class UnitZoneRenderer2 {
    
    private Logger log = Logger.getLogger(UnitZoneRenderer2.class.getName());
    
    /**
     * Shared by measuring and drawing; setFont replaces its font and so changes the sizes the next
     * drawZones call derives.
     */
    private TextLayoutPreferences textPrefs = new TextLayoutPreferences()
            .setFont(new SBFont("Arial", Font.PLAIN, 0.4f))
            .overflowVisible()
            .dontResizeText()
            .setHorizontalAlignment(HorizontalAlignment.Centre)
            .setVerticalAlignment(VerticalAlignment.Middle)
            .setTextDirection(TextDirection.Horizontal);
    /**
     * 5% of the line height, set by drawZones and used only to derive minTextHeight.
     */
    private float textPaddingNS = 0f;
    /**
     * One line plus padding above and below; label areas are never made shorter than this.
     */
    private float minTextHeight = 0;
    /**
     * Captured from the graphics context by drawZones and set again for outlines and text after
     * fills have used other colours.
     */
    private Color baseColor = Color.BLACK;
    private boolean regularRendering = false;

    public void setFont(SBFont font) {
        this.textPrefs.setFont(font);
    }

    public void drawZones(SBGraphics g, List<UnitZone> zones, Rectangle2D.Float outline) {
        
        this.baseColor = g.getColor();
        long start = System.currentTimeMillis();
        
        // Example: a line height of 10 gives padding 0.5 and a minimum label height of 11.
        float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(this.textPrefs.getFont());
        this.textPaddingNS = lineHeight * 0.05f;
        this.minTextHeight = lineHeight + (2 * textPaddingNS);
        
        List<Rectangle2D.Float> drawnAreas = new ArrayList<>();
        
        // Zones are placed in list order, so earlier zones keep their spots and later ones slide
        // below them.
        for (UnitZone z : zones) {
            g.getTextMeasurer().calculateTextDimensions(z.getName(), this.textPrefs.buildSettings());
            
            Rectangle2D.Float textArea = null;
            // A zone shorter than the minimum gets an area grown to the minimum and centred on it:
            // y 20 with height 6 and a minimum of 11 gives height 11 and y 17.5.
            if (z.getRect().height < this.minTextHeight) {
                textArea = RectUtils.copyRect(z.getRect());
                textArea.height = minTextHeight;
                float extraHeight = textArea.height - z.getRect().height;
                textArea.y -= extraHeight * 0.5f;
            } else {
                textArea = RectUtils.copyRect(z.getRect());
            }
            
            // Keeps the label area from starting above the top of the outline.
            if (textArea.y < outline.y)
                textArea.y = outline.y;

            boolean drawn = false;
            // Each pass either draws the zone and records its area, or moves the area down and
            // checks again.
            while (!drawn) {
                Rectangle2D.Float overlappingArea = this.findOverlappingRect(textArea, drawnAreas);
                
                if (overlappingArea == null) {
                    this.drawShiftedZone(g, z, textArea);
                    drawnAreas.add(textArea);
                    drawn = true;
                } else {
                    // No gap is needed: Rectangle2D.intersects uses strict comparisons, so an area
                    // whose top equals another's bottom no longer overlaps it. An overlap at y 10
                    // with height 5 moves the top to 15.
                    textArea.y = overlappingArea.y + overlappingArea.height;
                }
            }
        }
        this.log.log(Level.INFO, "{0} zones rendered in {1}ms", new Object[]{zones.size(), System.currentTimeMillis() - start});
    }

    /**
     * Returns the first rectangle in list order that overlaps target, or null when none does.
     */
    private Rectangle2D.Float findOverlappingRect(Rectangle2D.Float target, List<Rectangle2D.Float> rectangles) {
        for (Rectangle2D.Float rect : rectangles) {
            if (target.intersects(rect) || rect.intersects(target))
                return rect;
        }
        return null;
    }

    /**
     * The copy leaves the rectangle stored in drawnAreas as it is; an area equal to the zone
     * rectangle is not narrowed, so the polygon is then the zone rectangle itself.
     */
    private void drawShiftedZone(SBGraphics g, UnitZone z, Rectangle2D.Float targetArea) {
        Rectangle2D.Float textArea = RectUtils.copyRect(targetArea);
        if (!textArea.equals(z.getRect()))
            textArea = makeRectThinner(textArea);

        // Construct shape of polygon
        Point2D.Float[] points = new Point2D.Float[8];
        // Points run zone top-left, label top-left, label top-right, zone top-right, then the same
        // corners along the bottom in reverse.
        points[0] = new Point2D.Float(z.getRect().x, z.getRect().y);
        points[1] = new Point2D.Float(textArea.x, textArea.y);
        points[2] = new Point2D.Float(textArea.x + textArea.width, textArea.y);
        points[3] = new Point2D.Float(z.getRect().x + z.getRect().width, z.getRect().y);
        points[4] = new Point2D.Float(z.getRect().x + z.getRect().width, z.getRect().y + z.getRect().height);
        points[5] = new Point2D.Float(textArea.x + textArea.width, textArea.y + textArea.height);
        points[6] = new Point2D.Float(textArea.x, textArea.y + textArea.height);
        points[7] = new Point2D.Float(z.getRect().x, z.getRect().y + z.getRect().height);

        this.drawAndFillShape(g, points, z.getBackground(), baseColor);
        
        g.setColor(baseColor);
        g.drawStringWithinBox(z.getName(), textArea, this.textPrefs);
    }

    /**
     * shrinkRectFromLeft is given a tenth of the width, and the width is then cut by that same
     * tenth again.
     */
    private Rectangle2D.Float makeRectThinner (Rectangle2D.Float rect) {
        Rectangle2D.Float shifted = RectUtils.copyRect(rect);
        
        // East-West Thinning
        float ewShrinkage = shifted.width * 0.1f;
        RectUtils.shrinkRectFromLeft(shifted, ewShrinkage);
        shifted.width -= ewShrinkage;
        
        return shifted;
    }
    
    /**
     * points must be non-empty; they are joined in order into a closed path, filled, and each
     * edge, including the closing one, is stroked in outlineColour.
     */
    private void drawAndFillShape(SBGraphics g, Point2D.Float[] points, Color fillColour, Color outlineColour) {
        GeneralPath path = SBGraphics.createGeneralPath(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            SBGraphics.appendLine(path, points[i].x, points[i].y);
        }
        path.closePath();

        g.fillShape(path, fillColour);
        g.setColor(outlineColour);
        for (int i = 0; i < points.length - 1; i++) {
            g.drawLine(new Line2D.Float(points[i], points[i + 1]));
        }
        g.drawLine(new Line2D.Float(points[points.length - 1], points[0]));
    }

}
