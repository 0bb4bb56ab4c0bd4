// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import java.io.IOException;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.Name;
import org.geotools.data.simple.SimpleFeatureCollection;

/** A source of simple features: all of them, or those a query's filter passes. */
public interface SimpleFeatureSource extends FeatureSource<SimpleFeatureType, SimpleFeature> {
    SimpleFeatureCollection getFeatures() throws IOException;

    SimpleFeatureCollection getFeatures(Query query) throws IOException;

    Name getName();
}
