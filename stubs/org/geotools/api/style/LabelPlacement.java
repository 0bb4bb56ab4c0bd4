// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** Where a label goes. */
public interface LabelPlacement {
}
