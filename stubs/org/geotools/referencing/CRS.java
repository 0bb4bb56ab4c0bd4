// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/** CRSs from authority codes, and transforms between them, through proj4j. */
public final class CRS {

    private static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();

    private CRS() {
    }

    /** @param code authority and code, e.g. "EPSG:32631" */
    public static CoordinateReferenceSystem decode(String code) throws FactoryException {
        // Axes here are always longitude first, unlike GeoTools, whose decode gives EPSG:4326
        // latitude first unless longitude-first order is forced.
        return new EpsgCRS(code);
    }

    /** @return the transform; the identity between two CRSs of the same code */
    public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target)
            throws FactoryException {
        EpsgCRS from = (EpsgCRS) source;
        EpsgCRS to = (EpsgCRS) target;
        if (from.toString().equals(to.toString())) {
            return c -> c;
        }
        CoordinateTransform transform;
        try {
            transform = TRANSFORMS.createTransform(from.definition(), to.definition());
        } catch (RuntimeException e) {
            throw new FactoryException("No transform from " + from + " to " + to + ": " + e.getMessage(), e);
        }
        return c -> {
            ProjCoordinate result = new ProjCoordinate();
            try {
                synchronized (transform) { // proj4j transforms keep working state
                    transform.transform(new ProjCoordinate(c.x, c.y), result);
                }
            } catch (RuntimeException e) {
                throw new TransformException(c + " can't be transformed from " + from + " to " + to, e);
            }
            if (!Double.isFinite(result.x) || !Double.isFinite(result.y)) {
                throw new TransformException(c + " is outside " + to, null);
            }
            return new Coordinate(result.x, result.y);
        };
    }
}
