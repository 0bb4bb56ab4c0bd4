// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** Draws the lines (and polygon outlines) of a geometry with a stroke. */
public interface LineSymbolizer extends Symbolizer {
    Stroke getStroke();

    void setStroke(Stroke stroke);
}
