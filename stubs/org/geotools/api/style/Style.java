// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.List;

/** How a layer is drawn: one or more passes over its features. */
public interface Style {
    List<FeatureTypeStyle> featureTypeStyles();
}
