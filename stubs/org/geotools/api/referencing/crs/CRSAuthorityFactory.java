// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.referencing.crs;

import org.geotools.api.referencing.FactoryException;

/** Makes CRSs from an authority's codes. */
public interface CRSAuthorityFactory {
    CoordinateReferenceSystem createCoordinateReferenceSystem(String code) throws FactoryException;
}
