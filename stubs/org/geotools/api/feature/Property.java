// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature;

import org.geotools.api.feature.type.Name;

/** One named value of a feature. */
public interface Property {
    Name getName();

    Object getValue();
}
