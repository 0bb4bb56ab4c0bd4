// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.parameter;

/** A named argument of a function, with its type. */
public interface Parameter<T> {
    String getName();

    Class<T> getType();
}
