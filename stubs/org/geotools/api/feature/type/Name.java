// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.type;

/** The name of a type or attribute; its toString() gives the local name. */
public interface Name {
}
