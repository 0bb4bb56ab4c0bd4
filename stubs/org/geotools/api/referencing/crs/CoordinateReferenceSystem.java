// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing.crs;

import java.util.Set;

import org.geotools.api.referencing.ReferenceIdentifier;

/** A coordinate reference system, known by its authority code. */
public interface CoordinateReferenceSystem {
    Set<ReferenceIdentifier> getIdentifiers();
}
