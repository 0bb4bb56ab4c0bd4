// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import java.io.IOException;

/** A data store over one file, which holds a single feature type. */
public interface FileDataStore extends DataStore {
    SimpleFeatureSource getFeatureSource() throws IOException;
}
