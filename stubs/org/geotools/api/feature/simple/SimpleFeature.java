// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.simple;

import org.geotools.api.feature.Feature;

/** A feature with a flat list of attributes, one per attribute of its type. */
public interface SimpleFeature extends Feature {
    /** @return the value of the attribute, or null when unset or not in the type */
    Object getAttribute(String name);

    SimpleFeatureType getFeatureType();
}
