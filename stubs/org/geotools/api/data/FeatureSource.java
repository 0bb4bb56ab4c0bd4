// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import org.geotools.api.feature.Feature;
import org.geotools.api.feature.type.FeatureType;

/** A source of features of one type. */
public interface FeatureSource<T extends FeatureType, F extends Feature> {
    T getSchema();
}
