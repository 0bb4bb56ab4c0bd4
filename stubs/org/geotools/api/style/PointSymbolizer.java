// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** Draws a graphic at the points of a geometry (at an interior point for lines and polygons). */
public interface PointSymbolizer extends Symbolizer {
    Graphic getGraphic();
}
