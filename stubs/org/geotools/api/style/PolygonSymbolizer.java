// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** Fills and outlines the polygons of a geometry. */
public interface PolygonSymbolizer extends Symbolizer {
    Fill getFill();

    Stroke getStroke();
}
