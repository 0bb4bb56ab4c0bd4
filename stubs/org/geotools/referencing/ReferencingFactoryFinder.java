// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing;

import org.geotools.api.referencing.crs.CRSAuthorityFactory;
import org.geotools.util.factory.Hints;

/** Gives the CRS factory of an authority. */
public final class ReferencingFactoryFinder {

    private ReferencingFactoryFinder() {
    }

    /** @return a factory taking "4326" or "EPSG:4326" alike; axes are longitude first whatever the hints */
    public static CRSAuthorityFactory getCRSAuthorityFactory(String authority, Hints hints) {
        return code -> CRS.decode(code.contains(":") ? code : authority + ":" + code);
    }
}
