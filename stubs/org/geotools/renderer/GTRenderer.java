// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.renderer;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Map;

import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapContent;

/** Draws a map's layers onto a graphics. */
public interface GTRenderer {
    void setRendererHints(Map<Object, Object> hints);

    void setMapContent(MapContent mapContent);

    MapContent getMapContent();

    void paint(Graphics2D graphics, Rectangle paintArea, ReferencedEnvelope mapArea, AffineTransform worldToScreen);
}
