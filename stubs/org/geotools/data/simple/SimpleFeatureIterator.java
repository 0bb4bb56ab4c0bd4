// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.simple;

import org.geotools.api.feature.simple.SimpleFeature;

/** Walks a feature collection; close it when done. */
public interface SimpleFeatureIterator extends AutoCloseable {
    boolean hasNext();

    SimpleFeature next();

    @Override
    void close();
}
