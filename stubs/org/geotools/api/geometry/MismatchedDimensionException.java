// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.geometry;

/** Thrown when coordinates have the wrong number of dimensions. */
public class MismatchedDimensionException extends IllegalArgumentException {
    public MismatchedDimensionException(String message) {
        super(message);
    }
}
