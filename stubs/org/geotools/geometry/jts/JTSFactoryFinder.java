// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.geometry.jts;

import org.geotools.util.factory.Hints;
import org.locationtech.jts.geom.GeometryFactory;

/** Gives the JTS geometry factory. */
public final class JTSFactoryFinder {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private JTSFactoryFinder() {
    }

    public static GeometryFactory getGeometryFactory() {
        return FACTORY;
    }

    /**
     * The hints are ignored in this stub, unlike GeoTools, which uses them.
     */
    public static GeometryFactory getGeometryFactory(Hints hints) {
        return FACTORY;
    }
}
