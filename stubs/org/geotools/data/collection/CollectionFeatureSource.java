// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.collection;

import org.geotools.api.data.Query;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.Name;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.NameImpl;

/** A feature source over a collection in memory; a query gives the features its filter passes. */
public class CollectionFeatureSource implements SimpleFeatureSource {

    private final SimpleFeatureCollection collection;

    public CollectionFeatureSource(SimpleFeatureCollection collection) {
        this.collection = collection;
    }

    @Override
    public SimpleFeatureType getSchema() {
        return collection.getSchema();
    }

    @Override
    public SimpleFeatureCollection getFeatures() {
        return collection;
    }

    /**
     * Only the query's filter is applied here, and the matches are copied into a new collection;
     * GeoTools' collection source also honours the query's property selection, sort order and
     * feature limit.
     */
    @Override
    public SimpleFeatureCollection getFeatures(Query query) {
        DefaultFeatureCollection result = new DefaultFeatureCollection(null, getSchema());
        try (SimpleFeatureIterator it = collection.features()) {
            while (it.hasNext()) {
                SimpleFeature f = it.next();
                if (query.getFilter() == null || query.getFilter().evaluate(f)) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    @Override
    public Name getName() {
        return getSchema() == null ? null : new NameImpl(getSchema().getTypeName());
    }
}
