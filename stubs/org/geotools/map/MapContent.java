// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The layers of a map, bottom first, and the viewport they are drawn in. */
public class MapContent {

    private final List<Layer> layers = new CopyOnWriteArrayList<>();
    private MapViewport viewport;

    public boolean addLayer(Layer layer) {
        // A layer already present is added again in this stub, unlike GeoTools, which refuses it.
        return layers.add(layer);
    }

    /** @return the layers (a live list, safe to walk while another thread changes it) */
    public List<Layer> layers() {
        return layers;
    }

    public MapViewport getViewport() {
        if (viewport == null) {
            viewport = new MapViewport();
        }
        return viewport;
    }

    public void setViewport(MapViewport viewport) {
        this.viewport = viewport;
    }
}
