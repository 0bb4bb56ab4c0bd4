/*
 * Paints one map fill into a rectangle, either as a flat colour or, when the fill type carries an
 * SVG string, as a tiled marker pattern drawn over an optional background colour.
 */
package ixtenix.graphics;

import java.awt.geom.Rectangle2D;

import ixtenix.SVGFillArtist;
import ixtenix.graphics.text.MapFill;

public class FillPainter {

    private final SVGFillArtist artist = new SVGFillArtist();

    public void paintFill(SBGraphics sg, MapFill fill, Rectangle2D.Float area) {
        if (fill.getType().getSvgString() != null) {
            if (fill.getBackgroundColour() != null) {
                sg.setColor(fill.getBackgroundColour());
                sg.fillRect(area);

            }
            // Tile size, padding and SVG are set again before every fillArea call because the one
            // artist instance is reused for each fill painted.
            artist.setTileSize(fill.getMarkerSize());
            artist.setPadding(fill.getMarkerGap());
            artist.loadSVGFromString(fill.getType().getSvgString());
            artist.fillArea(sg, area, fill.getFillColour());
        } else {
            sg.setColor(fill.getFillColour());
            sg.fillRect(area);

        }
    }

}
