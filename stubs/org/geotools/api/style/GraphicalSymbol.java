// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** A symbol of a graphic: a mark or an external graphic. */
public interface GraphicalSymbol {
}
