// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.type;

import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/** The type of a feature: its default geometry and the CRS of its geometries. */
public interface FeatureType {
    /** @return the default (first) geometry attribute, or null when there is none */
    GeometryDescriptor getGeometryDescriptor();

    CoordinateReferenceSystem getCoordinateReferenceSystem();
}
