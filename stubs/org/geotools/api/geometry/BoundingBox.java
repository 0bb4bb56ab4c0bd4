// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.geometry;

/** An axis-aligned box. */
public interface BoundingBox {
    double getMinX();

    double getMaxX();

    double getMinY();

    double getMaxY();
}
