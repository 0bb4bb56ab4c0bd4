// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.collection;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.feature.DefaultFeatureCollection;

/** A copy in memory of a collection's features (the stand-in keeps no index: queries scan them). */
public class SpatialIndexFeatureCollection extends DefaultFeatureCollection {

    public SpatialIndexFeatureCollection(SimpleFeatureCollection features) {
        super(null, features.getSchema());
        try (SimpleFeatureIterator it = features.features()) {
            while (it.hasNext()) {
                add(it.next());
            }
        }
    }
}
