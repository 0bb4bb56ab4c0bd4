// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.util;

/** A version number, such as a WFS version. */
public class Version {

    private final String version;

    public Version(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
