// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data;

import java.util.Arrays;
import java.util.List;

import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.data.collection.CollectionFeatureSource;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.feature.DefaultFeatureCollection;

/** Collections and sources over features in memory. */
public final class DataUtilities {

    private DataUtilities() {
    }

    /** @return the features as a collection, typed by the first feature (no type when the list is empty) */
    public static SimpleFeatureCollection collection(List<SimpleFeature> features) {
        DefaultFeatureCollection collection = new DefaultFeatureCollection(null,
                features.isEmpty() ? null : features.get(0).getFeatureType());
        features.forEach(collection::add);
        return collection;
    }

    public static SimpleFeatureSource source(SimpleFeature[] features) {
        return source(collection(Arrays.asList(features)));
    }

    public static SimpleFeatureSource source(SimpleFeatureCollection collection) {
        return new CollectionFeatureSource(collection);
    }
}
