// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.type;

/** A geometry attribute of a feature type. */
public interface GeometryDescriptor {
    GeometryType getType();

    String getLocalName();
}
