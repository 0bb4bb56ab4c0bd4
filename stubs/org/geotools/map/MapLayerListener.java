// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.util.EventListener;

/** Hears what happens to a layer. */
public interface MapLayerListener extends EventListener {
    void layerChanged(MapLayerEvent event);

    void layerShown(MapLayerEvent event);

    void layerHidden(MapLayerEvent event);

    void layerSelected(MapLayerEvent event);

    void layerDeselected(MapLayerEvent event);

    void layerPreDispose(MapLayerEvent event);
}
