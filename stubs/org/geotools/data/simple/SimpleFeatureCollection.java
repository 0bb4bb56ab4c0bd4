// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.simple;

import org.geotools.api.feature.simple.SimpleFeatureType;

/** A collection of features of one type. */
public interface SimpleFeatureCollection {
    SimpleFeatureIterator features();

    /** @return the features' type, or null for a collection made from no features */
    SimpleFeatureType getSchema();

    int size();
}
