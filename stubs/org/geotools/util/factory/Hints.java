// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.util.factory;

import java.awt.RenderingHints;

/** Hints to factories. The stand-in's CRSs are always longitude first, whatever the hints say. */
public class Hints extends RenderingHints {

    public static final RenderingHints.Key FORCE_LONGITUDE_FIRST_AXIS_ORDER = new RenderingHints.Key(1) {
        @Override
        public boolean isCompatibleValue(Object value) {
            return value instanceof Boolean;
        }
    };

    public Hints(RenderingHints.Key key, Object value) {
        super(key, value);
    }
}
