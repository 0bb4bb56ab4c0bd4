// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing;

/** Thrown when a CRS or transform can't be made. */
public class FactoryException extends Exception {
    public FactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
