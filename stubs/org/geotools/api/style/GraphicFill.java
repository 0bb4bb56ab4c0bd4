// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

/** A graphic used as a fill. */
public interface GraphicFill extends Graphic {
}
