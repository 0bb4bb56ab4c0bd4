package ixtenix.panel.spatial;

import java.util.Optional;

import ixtenix.core.ChartProperties;

import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.map.Layer;

/**
 * <h2>Factory to produce a geotools map layer appropriate to the specified data series type.
 * This decouples layer creation from layer panels. The factory may configure an underlying
 * feature source with styling information that is then passed to created layers.</h2>
 *
 */
public interface LayerFactory {

    /**
     * Instruct the factory to recreate base layers, so that subsequent calls to
     * getLayer() return new layers.  Layers are created on request using this factory.
     *
     * @param cp Chart properties for the chart as a whole
     */
    void recreateLayer(ChartProperties cp);

    /**
     * Acquire a geotools map layer with its feature source attached.
     *
     * @param cp Chart properties for the chart as a whole
     * @return the map layer
     */
    Layer getLayer(ChartProperties cp);

    /**
     * Get cached layer, if available
     * @return Optional containing cached layer, or empty
     */
    Optional<Layer> getCachedLayer();

    /**
     * Clear cached layer.
     * @return true if a layer was cleared, else false
     */
    boolean clearCachedLayer();

    /**
     * By default a factory exposes no feature source. A factory that configures one for styling
     * overrides this so callers can reach it.
     */
    default Optional<SimpleFeatureSource> getFeatureSource() {
        return Optional.empty();
    }
}
