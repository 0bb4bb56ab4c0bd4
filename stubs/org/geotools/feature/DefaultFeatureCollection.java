// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;

/** Features of one type kept in memory, in the order they were added. */
public class DefaultFeatureCollection implements SimpleFeatureCollection {

    private final SimpleFeatureType schema;
    private final List<SimpleFeature> features = new ArrayList<>();

    /** @param id names the collection; the stand-in has no use for it */
    public DefaultFeatureCollection(String id, SimpleFeatureType schema) {
        this.schema = schema;
    }

    public boolean add(SimpleFeature feature) {
        // Repeated ids are kept, in insertion order; GeoTools refuses a repeat id and iterates in
        // id order.
        return features.add(feature);
    }

    @Override
    public SimpleFeatureIterator features() {
        return new SimpleFeatureIterator() {
            private Iterator<SimpleFeature> it = features.iterator();

            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public SimpleFeature next() {
                return it.next();
            }

            @Override
            public void close() {
                it = Collections.emptyIterator();
            }
        };
    }

    @Override
    public SimpleFeatureType getSchema() {
        return schema;
    }

    @Override
    public int size() {
        return features.size();
    }
}
