// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.spatial;

import org.geotools.api.filter.Filter;

/** Passes features whose geometry's envelope meets a bounding box. */
public interface BBOX extends Filter {
}
