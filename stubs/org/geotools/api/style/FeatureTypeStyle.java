// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.List;

/** The rules of one drawing pass over a layer's features. */
public interface FeatureTypeStyle {
    List<Rule> rules();
}
