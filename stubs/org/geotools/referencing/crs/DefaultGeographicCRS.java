// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing.crs;

import org.geotools.api.referencing.FactoryException;
import org.geotools.referencing.EpsgCRS;

/** Longitude/latitude in degrees on WGS84 (EPSG:4326); {@link #WGS84} is one object, compared by identity. */
public final class DefaultGeographicCRS extends EpsgCRS {

    public static final DefaultGeographicCRS WGS84 = create();

    private DefaultGeographicCRS() throws FactoryException {
        super("EPSG:4326");
    }

    private static DefaultGeographicCRS create() {
        try {
            return new DefaultGeographicCRS();
        } catch (FactoryException e) {
            throw new IllegalStateException("proj4j has no EPSG:4326", e);
        }
    }
}
