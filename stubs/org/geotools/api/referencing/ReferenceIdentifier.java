// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing;

/** An authority code such as EPSG:4326. */
public interface ReferenceIdentifier {
    String getCode();

    String getCodeSpace();
}
