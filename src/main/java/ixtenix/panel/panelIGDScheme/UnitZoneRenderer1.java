/*
 * Draws each UnitZone as a filled, outlined rectangle with its name, and for zones whose name is
 * too tall for them, draws a larger label area joined to the zone by a polygon. drawZones works in
 * two passes. The first draws every zone whose text fits, or does not fit even a taller area, and
 * records its rectangle. The second places each remaining zone's label area clear of everything
 * recorded, moving it down and falling back to a plain zone when it would pass the outline's
 * bottom. Padding, minimum label height and base colour are fields set at the start of drawZones
 * and read by the drawing helpers.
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

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

import util.RectUtils;

public class UnitZoneRenderer1 {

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
     * 5% of the line height, set by drawZones; it pads measured text, spaces shifted label areas
     * apart and places drawRegularZone's guide lines.
     */
    private float textPaddingNS = 0f;
    /**
     * Height of every shifted label area: one line plus padding above and below.
     */
    private float minTextHeight = 0;
    /**
     * Captured from the graphics context by drawZones and set again for outlines and text after
     * fills have used other colours.
     */
    private Color baseColor = Color.BLACK;
    /**
     * When true, every zone is drawn as a regular zone in the first pass.
     */
    private boolean regularRendering = false;

    public void setFont(SBFont font) {
        this.textPrefs.setFont(font);
    }

    public void drawZones(SBGraphics g, List<UnitZone> zones, Rectangle2D.Float outline) {
        
        this.baseColor = g.getColor();
        
        // Example: a line height of 10 gives padding 0.5 and a minimum label height of 11.
        float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(this.textPrefs.getFont());
        this.textPaddingNS = lineHeight * 0.05f;
        this.minTextHeight = lineHeight + (2 * textPaddingNS);
        
        List<UnitZone> shiftedZones = new ArrayList<>();
        List<Rectangle2D.Float> drawnAreas = new ArrayList<>();
        
        for (UnitZone z : zones) {
            DimensionF textDims = g.getTextMeasurer().calculateTextDimensions(z.getName(), this.textPrefs.buildSettings());
            // Only the height is padded; width is compared as measured, so text 30 by 10 becomes
            // 30 by 11.
            DimensionF textWidthPadding = new DimensionF(textDims.getWidth(), textDims.getHeight() + (2 * this.textPaddingNS));
            
            boolean shifted = false;
            // A zone is shifted only when its padded text fails to fit the zone but does fit the
            // extended rect; text that fits neither is drawn in the zone as usual.
            if (!this.fitsInside(textWidthPadding, z.getRect())) {
                // Need to shift because text is too big!
                Rectangle2D.Float extended = this.getExtendedRect(z, this.minTextHeight);
                if (this.fitsInside(textWidthPadding, extended)) {
                    shifted = true;
                }
            }
            
            // Regular zones are drawn and recorded first, so shifted label areas are placed around
            // all of them, not only those earlier in the list.
            if (shifted && !regularRendering) {
                shiftedZones.add(z);
            } else {
                this.drawRegularZone(g, z);
                drawnAreas.add(z.getRect());
            }
        }
        
        // Shifted zones are handled in list order, each avoiding the regular zones and the shifted
        // areas already placed.
        for (UnitZone z : shiftedZones) {
            Rectangle2D.Float shiftedRect = this.getExtendedRect(z, minTextHeight);
            
            // Centres the area on the zone: a zone of height 6 with an area of height 11 moves it
            // up 2.5; a zone taller than the area gives a negative value and moves it down.
            float extraHeight = shiftedRect.height - z.getRect().height;
            shiftedRect.y -= extraHeight * 0.5f;
            
            // Keeps the label area from starting above the top of the outline.
            if (shiftedRect.y < outline.y)
                shiftedRect.y = outline.y;
            
            boolean drawn = false;
            // Each pass moves the area below the first rectangle it hits, plus one padding, until
            // it is clear or would pass the outline's bottom.
            while (!drawn) {
                Rectangle2D.Float overlappingArea = this.findOverlappingRect(shiftedRect, drawnAreas);
                
                if (overlappingArea == null) {
                    this.drawShiftedZone(g, z, shiftedRect);
                    drawnAreas.add(shiftedRect);
                    drawn = true;
                } else {
                    shiftedRect.y = overlappingArea.y + overlappingArea.height + this.textPaddingNS;
                    if (shiftedRect.y + shiftedRect.height > outline.y + outline.height) {
                        // No room left below: fall back to the regular zone
                        this.drawRegularZone(g, z);
                        drawnAreas.add(z.getRect());
                        drawn = true;
                    }
                }
            }
        }
    }

    /**
     * Returns the first rectangle in list order that overlaps target, or null; edges that only
     * touch do not count, as Rectangle2D.intersects uses strict comparisons.
     */
    private Rectangle2D.Float findOverlappingRect(Rectangle2D.Float target, List<Rectangle2D.Float> rectangles) {
        for (Rectangle2D.Float rect : rectangles) {
            if (target.intersects(rect) || rect.intersects(target))
                return rect;
        }
        return null;
    }

    /**
     * Boundaries count as fitting: text exactly as wide and as tall as the rectangle fits.
     */
    private boolean fitsInside(DimensionF dimensions, Rectangle2D.Float rectangle) {
        return dimensions.getWidth() <= rectangle.width && dimensions.getHeight() <= rectangle.height;
    }
    
    /**
     * Starts at the zone's top-left with the zone's width and newHeight, then narrows it:
     * shrinkRectFromLeft is given a tenth of the zone width and the width is cut by that tenth
     * again. Vertical centring is left to the caller.
     */
    private Rectangle2D.Float getExtendedRect(UnitZone z, float newHeight) {
        Rectangle2D.Float extended = 
                new Rectangle2D.Float(z.getRect().x, z.getRect().y, z.getRect().width, newHeight);
        float ewShrinkage = z.getRect().width * 0.1f;
        RectUtils.shrinkRectFromLeft(extended, ewShrinkage);
        extended.width -= ewShrinkage;
        return extended;
    }
    
    /**
     * Fills the zone, outlines it, draws light-grey lines textPaddingNS inside its top and bottom
     * edges, then writes the name across the full zone rectangle.
     */
    private void drawRegularZone(SBGraphics g, UnitZone z) {
        // Draw background first
        g.setColor(z.getBackground());
        g.fillRect(z.getRect());

        // Draw the outline
        g.setColor(this.baseColor);
        g.drawRect(z.getRect(), this.baseColor);

        // Draw the horizontal lines to define the text area inside the zone
        g.setColor(Color.lightGray);
        g.drawLine(
                z.getRect().x, 
                z.getRect().y + textPaddingNS, 
                z.getRect().x + z.getRect().width, 
                z.getRect().y + textPaddingNS);
        g.drawLine(
                z.getRect().x, 
                z.getRect().y + z.getRect().height - textPaddingNS, 
                z.getRect().x + z.getRect().width, 
                z.getRect().y + z.getRect().height - textPaddingNS);

        // Finally draw text
        g.setColor(this.baseColor);
        g.drawStringWithinBox(z.getName(), z.getRect(), this.textPrefs);
    }
    
    private void drawShiftedZone(SBGraphics g, UnitZone z, Rectangle2D.Float shiftedRect) {
        
        // Construct shape of polygon
        Point2D.Float[] points = new Point2D.Float[8];
        // Points run zone top-left, area top-left, area top-right, zone top-right, then the same
        // corners along the bottom in reverse, so the outline links the zone to shiftedRect, where
        // the name is written.
        points[0] = new Point2D.Float(z.getRect().x, z.getRect().y);
        points[1] = new Point2D.Float(shiftedRect.x, shiftedRect.y);
        points[2] = new Point2D.Float(shiftedRect.x + shiftedRect.width, shiftedRect.y);
        points[3] = new Point2D.Float(z.getRect().x + z.getRect().width, z.getRect().y);
        points[4] = new Point2D.Float(z.getRect().x + z.getRect().width, z.getRect().y + z.getRect().height);
        points[5] = new Point2D.Float(shiftedRect.x + shiftedRect.width, shiftedRect.y + shiftedRect.height);
        points[6] = new Point2D.Float(shiftedRect.x, shiftedRect.y + shiftedRect.height);
        points[7] = new Point2D.Float(z.getRect().x, z.getRect().y + z.getRect().height);

        this.drawAndFillShape(g, points, z.getBackground(), this.baseColor);
        
        g.setColor(this.baseColor);
        g.drawStringWithinBox(z.getName(), shiftedRect, this.textPrefs);
    }
    
    /**
     * points must be non-empty; they are joined in order into a closed path, filled with
     * fillColour, and each edge, including the one from the last point back to the first, is
     * stroked in outlineColour.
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
