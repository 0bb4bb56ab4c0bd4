/*
 * Collects legend entries for a map and draws them through the AbstractLegend base. Each data
 * layer is registered once as a header with its own item list, keyed by layer ID, and shape layers
 * share one flat list of line/fill colour items. getLegendItems flattens both into one titled
 * sequence, which is what the preferred-size methods and draw all measure and render. The
 * preferred sizes are overwritten by calcPreferredHeight/calcPreferredWidth, so those should run
 * after items are added and before draw.
 */
package ixtenix.block;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ixtenix.core.AbstractLegend;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.PanelType;

/**
 * legend for map, draw only for those with tracks/layers/wellLayers
 *
 */
public class MapLegend extends AbstractLegend {

    /**
     * Sizes are in mm and stay at 50 until the calcPreferred methods replace them.
     */
    private float width = 50; // mm - default only
    private float height = 50; // mm - default only
    
    private record DataLayerRecord(int layerID, PanelType type, String name) {
    }

    /**
     * there is a list with matching ID in layerData for each entry
     */
    private final List<DataLayerRecord> dataLayerHeaders
            = new LinkedList<>();
    /**
     * Re-registering an existing layer ID puts a fresh empty list in place of the old one.
     */
    private final Map<Integer, List<TextItem>> layerData
            = new HashMap<>();

    private final List<TextItem> shapeLayerItems = new LinkedList<>();

    /**
     * PIN layers get neither a header nor a list, so they never appear in the legend.
     */
    void addMapLayerItem(int layerID, PanelType type, String name) {
        if(type == PanelType.PIN) return; // no legend entry for pins
        
        dataLayerHeaders.add(new DataLayerRecord(layerID, type, name));
        layerData.put(layerID, new LinkedList<>());
    }
    
    /**
     * The layer must already be registered, because the list is read without a null check.
     */
    void addDataLayerItem(int layerID, Object item, String description) {
        layerData.get(layerID).add(TextItem.newValueItem(item, description));
    }
    
    /**
     * Unknown IDs are ignored; the header stays, so the title still draws with no items.
     */
    void clearLayerData(int layerID) {
        if(layerData.get(layerID) != null) layerData.get(layerID).clear();
    }

    void addMapShapeItem(Color line, Color fill, String layerName) {
        shapeLayerItems.add(TextItem.newValueItem(new ColorPair(line, fill), layerName));
    }
    
    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }


    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }
    
    /**
     * Order is each header title followed by its items, in registration order, then a "Shape
     * layers" title with the shape items only when there are any.
     */
    private List<TextItem> getLegendItems() {
        LinkedList<TextItem> list = new LinkedList<>();
        dataLayerHeaders.forEach((h) -> {
            list.add(TextItem.newTitleItem(h.name));
            list.addAll(layerData.get(h.layerID));
        });
        
        if(!shapeLayerItems.isEmpty()) {
            list.add(TextItem.newTitleItem("Shape layers"));
            list.addAll(shapeLayerItems);
        }
        
        return list;
    }

    public void calcPreferredHeight(ChartProperties cp) {
        height = calcIdealHeight(getLegendItems(), cp);
    }

    public void calcPreferredWidth(SBGraphics g, ChartProperties cp) {
        width = calcIdealWidth(getLegendItems(), g, cp);
    }

    void draw(SBGraphics g, float x, float y, ChartProperties cp, boolean fillBackground) {
        if (fillBackground) {
            g.fillRect(x, y, width, height, cp.background);
        }

        super.draw(g, x, y, width, height, cp, getLegendItems(), true);
    }

    /**
     * A layer header with no items still makes the legend non-empty.
     */
    public boolean isEmpty() {
        return dataLayerHeaders.isEmpty() && shapeLayerItems.isEmpty();
    }
}
