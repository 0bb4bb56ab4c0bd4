// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature;

import java.util.Collection;

import org.geotools.api.filter.identity.FeatureId;

/** A feature: an identified set of named values. */
public interface Feature {
    Collection<Property> getProperties();

    FeatureId getIdentifier();
}
