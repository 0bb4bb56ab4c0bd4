// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.renderer.lite;

/** Holds the labels of a rendering; cleared before each one. */
public interface LabelCache {
    void clear();
}
