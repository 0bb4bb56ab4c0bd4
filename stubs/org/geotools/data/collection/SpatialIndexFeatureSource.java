// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.data.collection;

/** A feature source over a {@link SpatialIndexFeatureCollection}. */
public class SpatialIndexFeatureSource extends CollectionFeatureSource {

    public SpatialIndexFeatureSource(SpatialIndexFeatureCollection features) {
        super(features);
    }
}
