// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.geometry;

import java.awt.geom.Point2D;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/** A point with the CRS of its coordinates. */
public class Position2D extends Point2D.Double {

    private transient CoordinateReferenceSystem crs;

    public Position2D() {
    }

    public Position2D(double x, double y) {
        super(x, y);
    }

    public Position2D(CoordinateReferenceSystem crs, double x, double y) {
        super(x, y);
        this.crs = crs;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }
}
