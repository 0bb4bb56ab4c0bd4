package ixtenix.panel.spatial;

import java.util.Optional;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;

import org.geotools.map.Layer;

/**
 * Creates its GeoTools layer lazily and keeps one cached instance.
 */
public abstract class SBLayerFactory extends SBLayer implements LayerFactory {

    private Layer layer;

    public SBLayerFactory(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
        super(template, panelOcc, block);
    }

    /**
     * Creates the map layer.
     *
     * @param cp ChartProperties object holding all necessary properties
     * @return The created map layer
     */
    public abstract Layer createLayer(ChartProperties cp);

    /**
     * Returns the Geotools map Layer, creating and caching it on first use.
     *
     * @param cp The ChartProperties object that knows the workspace
     * @return The Geotools map Layer
     */
    @Override
    public Layer getLayer(ChartProperties cp) {
        if (this.layer == null) {
            this.layer = createLayer(cp);
            if (this.layer != null) {
                // This panel registers as a listener only when the layer is created here, not in
                // recreateLayer.
                this.layer.addMapLayerListener(this);
            }
        }
        return this.layer;
    }

    @Override
    public Optional<Layer> getCachedLayer() {
        return Optional.ofNullable(layer);
    }

    @Override
    public void recreateLayer(ChartProperties cp) {
        // Replaces the cached layer without adding this panel as a listener to the new one.
        this.layer = createLayer(cp);
    }

    @Override
    public boolean clearCachedLayer() {
        // Returns true only if a layer was cached. The dropped layer keeps this panel as a
        // listener.
        if (this.layer != null) {
            layer = null;
            return true;
        }
        return false;
    }
}
