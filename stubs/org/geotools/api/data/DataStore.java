// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import java.io.IOException;

/** A store of feature types, each read through its feature source. */
public interface DataStore {
    String[] getTypeNames() throws IOException;

    SimpleFeatureSource getFeatureSource(String typeName) throws IOException;
}
