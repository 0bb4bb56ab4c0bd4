/*
 * Base for map-layer panels: it ties a chart panel to the MapBlock that shows it and listens for
 * GeoTools layer events, which it only logs. A chart update is handled by asking the block to
 * refresh this layer with the update's chart properties; prepareData, setOutline and putKeyData do
 * nothing here. Subclasses supply setData and summaryString, and summaryString builds the caption
 * when the panel occurrence has none.
 */
package ixtenix.panel.spatial;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;

import org.geotools.map.MapLayerEvent;
import org.geotools.map.MapLayerListener;

import util.SBException;

public abstract class SBLayer extends ChartPanel implements MapLayerListener {

    private static final Logger LOGGER = Logger.getLogger(SBLayer.class.getName());

    private final MapBlock block;

    public SBLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
        super(template, panelOcc);
        this.block = block;
    }

    @Override
    public MapBlock getBlock() {
        return block;
    }

    @Override
    public void prepareData(ChartUpdate update) {
        // Nothing at the moment
    }

    public abstract void setData(ChartProperties cp);

    @Override
    public void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException {
        getBlock().refreshLayer(this, update.getChartProperties());
    }

    @Override
    public void setOutline(boolean outline) {
        // nothing yet
    }

    @Override
    public String toString() {
        // With a template, the result has the form class:type:name:id, which identifies the layer
        // in the layerChanged and dispose log lines.
        if (getTemplate() == null) {
            return super.toString();
        }
        return this.getClass().getName() + ":" + getTemplate().getType() + ":" + getTemplate().getName() + ":" + getTemplate().getID();
    }

    public abstract String summaryString();

    public void putKeyData(ChartProperties cp) {
    }

    public String getCaption() {
        String cap = getPanelOcc().getCaption();
        // Both a null and an empty caption fall back to the panel type's noun plus the summary; a
        // noun "Polygon" with summary "A" gives "Polygon : A".
        if (cap == null || cap.isEmpty()) {
            cap = getPanelType().getNoun() + " : " + summaryString();
        }
        return cap;
    }

    @Override
    public void layerChanged(MapLayerEvent mle) {
        LOGGER.log(Level.INFO, "{0} - Layer changed", this);
    }

    @Override
    public void layerShown(MapLayerEvent mle) {
        // Logs under the concrete subclass's logger name rather than under SBLayer's logger.
        Logger.getLogger(this.getClass().getName()).log(Level.INFO, "Layer shown");
    }

    @Override
    public void layerHidden(MapLayerEvent mle) {
        LOGGER.log(Level.INFO, "Layer hidden");
    }

    @Override
    public void layerSelected(MapLayerEvent mle) {
        LOGGER.log(Level.INFO, "Layer selected");
    }

    @Override
    public void layerDeselected(MapLayerEvent mle) {
        LOGGER.log(Level.INFO, "Layer deselected");
    }

    @Override
    public void layerPreDispose(MapLayerEvent mle) {
        LOGGER.log(Level.CONFIG, "{0} - Disposing layer", this);
    }

}
