// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.awt.Graphics2D;

/** A layer that draws itself onto the map's graphics. */
public abstract class DirectLayer extends Layer {
    public abstract void draw(Graphics2D graphics, MapContent map, MapViewport viewport);
}
