// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing.operation;

import org.locationtech.jts.geom.Coordinate;

/** Transforms a coordinate from one CRS to another. */
public interface MathTransform {
    /**
     * GeoTools takes positions, not Coordinates.
     */
    Coordinate transform(Coordinate source) throws TransformException;
}
