// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.util.EventObject;

/** Something happened to a layer (the source). */
public class MapLayerEvent extends EventObject {
    public MapLayerEvent(Object source) {
        super(source);
    }
}
