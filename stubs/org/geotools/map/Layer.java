// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geotools.geometry.jts.ReferencedEnvelope;

/** A layer of a map, with its listeners. */
public abstract class Layer {

    private final List<MapLayerListener> listeners = new CopyOnWriteArrayList<>();

    public void addMapLayerListener(MapLayerListener listener) {
        listeners.add(listener);
    }

    /** @return the area the layer covers, or null when unknown */
    public abstract ReferencedEnvelope getBounds();

    /** Tells the listeners, then forgets them. */
    public void dispose() {
        preDispose();
        listeners.clear();
    }

    /** Tells the listeners that the layer is about to be disposed. */
    protected void preDispose() {
        MapLayerEvent event = new MapLayerEvent(this);
        listeners.forEach(l -> l.layerPreDispose(event));
    }
}
