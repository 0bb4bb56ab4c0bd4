// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.Map;

/** Draws one geometry of a feature: the one its geometry property names, or the default geometry when that is null. */
public interface Symbolizer {
    String getGeometryPropertyName();

    void setGeometryPropertyName(String name);

    /** @return vendor options (mutable) */
    Map<String, String> getOptions();
}
