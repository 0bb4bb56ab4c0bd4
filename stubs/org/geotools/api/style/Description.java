// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** The title and abstract of a symbolizer. */
public interface Description {
}
