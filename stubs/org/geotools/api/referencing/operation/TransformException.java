// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing.operation;

/** Thrown when a coordinate can't be transformed. */
public class TransformException extends Exception {
    public TransformException(String message, Throwable cause) {
        super(message, cause);
    }
}
