// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.simple;

import java.util.List;

import org.geotools.api.feature.type.FeatureType;

/** A named, ordered list of attributes, the first geometry attribute being the default geometry. */
public interface SimpleFeatureType extends FeatureType {
    String getTypeName();

    List<String> getAttributeNames();
}
