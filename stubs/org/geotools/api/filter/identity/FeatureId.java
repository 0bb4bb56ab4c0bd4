// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.identity;

/** The identifier of a feature. */
public interface FeatureId {
    String getID();
}
