// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.util.factory;

/** Library-wide settings. */
public final class GeoTools {

    private GeoTools() {
    }

    /** @return the default hints: none are set */
    public static Hints getDefaultHints() {
        // Ignores system-property defaults, which the real GeoTools folds into its default hints.
        return new Hints(null, null);
    }
}
