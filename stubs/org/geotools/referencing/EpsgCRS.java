// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.ReferenceIdentifier;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.locationtech.proj4j.CRSFactory;

/**
 * A CRS known by an authority code such as EPSG:27700, defined by proj4j (its EPSG table).
 * Axes are always longitude (easting) first. The CRS is its own identifier.
 */
public class EpsgCRS implements CoordinateReferenceSystem, ReferenceIdentifier {

    private static final CRSFactory FACTORY = new CRSFactory();
    private static final Map<String, org.locationtech.proj4j.CoordinateReferenceSystem> DEFINITIONS = new ConcurrentHashMap<>();

    private final String codeSpace;
    private final String code;
    private final org.locationtech.proj4j.CoordinateReferenceSystem definition;

    /** @param name authority and code, e.g. "EPSG:4326" */
    protected EpsgCRS(String name) throws FactoryException {
        int colon = name.indexOf(':');
        if (colon < 0) {
            throw new FactoryException("Not an authority code: " + name, null);
        }
        codeSpace = name.substring(0, colon).trim().toUpperCase();
        code = name.substring(colon + 1).trim();
        try {
            definition = DEFINITIONS.computeIfAbsent(codeSpace + ":" + code, FACTORY::createFromName);
        } catch (RuntimeException e) {
            throw new FactoryException("Unknown CRS " + name + ": " + e.getMessage(), e);
        }
    }

    org.locationtech.proj4j.CoordinateReferenceSystem definition() {
        return definition;
    }

    @Override
    public Set<ReferenceIdentifier> getIdentifiers() {
        return Set.of(this);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getCodeSpace() {
        return codeSpace;
    }

    @Override
    public String toString() {
        return codeSpace + ":" + code;
    }
}
