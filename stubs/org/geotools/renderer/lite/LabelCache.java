// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.renderer.lite;

import java.awt.geom.Rectangle2D;

/** Holds the labels of a rendering; cleared before each one. */
public interface LabelCache {
    void clear();

    /**
     * Takes the area (in screen units) for a label unless the cache rejects it, e.g. because it
     * overlaps a label already placed.
     *
     * @return whether the label may be drawn
     */
    boolean place(Rectangle2D area);
}
