package ixtenix.block;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.SwingUtilities;

import com.stratadata.model3.wellinterp.DepthAgeCurve;

import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.map.ChartDecorationBuilder;
import ixtenix.graphics.map.MapPositionCalculator;
import ixtenix.graphics.map.SBMapRenderer;
import ixtenix.graphics.map.ScaleBar;
import ixtenix.graphics.map.WellEnvelopeHelper;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.spatial.LayerShape;
import ixtenix.panel.spatial.PointDataLayerFactory;
import ixtenix.panel.spatial.SBLayer;
import ixtenix.panel.spatial.SBLayerFactory;
import ixtenix.panel.spatial.SBPointDataLayer;
import ixtenix.util.GeotoolsUtils;

import model3.LithostratUnit;
import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import org.geotools.geometry.Position2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;

import util.SBException;

/**
 * A block that shows the wells on a map in the block's projection. Its members are map layers:
 * shape layers (one GeoTools layer each, drawn first, in member order) and point data layers,
 * which together colour one point feature per located well. It draws the map with a legend in
 * the chosen corner and, when asked, a scale bar and a north arrow.
 */
public class MapBlock extends ChartBlockBase implements MapPositionCalculator {

    /** Map units ("unscaled pixels" of {@link MapBlockViewport}) per mm: points at 72 dpi. */
    private static final float PX_PER_MM = 72f / 25.4f;
    /** Gap between the legend and the edge of the block, in mm. */
    private static final float LEGEND_MARGIN = 2f;
    /** Largest distance from a pin, in mm at zoom 1, that still picks its well. */
    private static final float PICK_DISTANCE = 2f;

    /**
     * A new image is rendered whenever the key differs from that of the image shown and of the one
     * being rendered.
     */
    private record MapImageKey(Dimension size, ReferencedEnvelope bounds, MapContent content) {
    }

    private final MapBlockProperties prop;
    private final List<SBLayer> layers = new ArrayList<>();
    /**
     * Makes the single layer of well points that every point data layer colours.
     */
    private final PointDataLayerFactory pointLayerFactory = new PointDataLayerFactory(this);
    private final MapBlockViewport viewport = new MapBlockViewport();
    private final SBMapRenderer renderer = new SBMapRenderer();
    private MapLegend legend = new MapLegend();
    /**
     * Null after the layers change; draw rebuilds it before use.
     */
    private MapContent mapContent;
    /** The last map image rendered off the event thread for a window, and what it shows. */
    private BufferedImage mapImage;
    private MapImageKey mapImageKey;
    /**
     * Key of the image being rendered; only the result for this key is kept.
     */
    private MapImageKey pendingImageKey;

    public MapBlock(SBdb sbdb, BlockTemplate template, MapBlockProperties prop) {
        super(template, sbdb, false);
        this.prop = prop;
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.MAP;
    }

    @Override
    public MapBlockProperties getProp() {
        return prop;
    }

    @Override
    public String getProperties() {
        return prop.getProperties();
    }

    @Override
    public String getDefaultCaption(ChartProperties cp) {
        return getTemplate() != null ? getTemplate().getName() : "";
    }

    @Override
    public void setScaleType(BlockProperties.ScaleType scaleType) {
        prop.setScaleType(scaleType);
        setPropertyChanged();
    }

    @Override
    public void setLabelScaleType(BlockProperties.ScaleType labelScaleType) {
        // a map has no scale labels (its properties give no label scale type)
    }

    // ---- size ----

    @Override
    public float getWidth(ChartProperties cp) {
        return prop.getWidth();
    }

    @Override
    public float getHeight() {
        return prop.getHeight();
    }

    /** A map has no panel header: the whole block is map. */
    @Override
    public float getHeaderHeight(ChartProperties cp) {
        return 0;
    }

    @Override
    public float getTotalHeight(ChartProperties cp, Chart.Mode hMode) {
        // The same in every header mode: a map has no header row.
        return prop.getHeight();
    }

    /** A map has no panels that could be frozen as a row header. */
    @Override
    public float getVheaderWidth(int nVfreeze, boolean drawEmptyPanels) {
        return 0;
    }

    /** A map has no depth axis, so no datum shift. */
    @Override
    public float getDatumOffset() {
        return 0;
    }

    @Override
    public boolean isEmpty() {
        // Empty means no layers, even if no well has a location.
        return layers.isEmpty();
    }

    // ---- correlation lines: they run between depth axes, which a map has not ----

    @Override
    public EnumMap<CorrelationType, HashSet<CorrelationPoint>> getCorrelationLines() {
        // A new empty map on each call.
        return new EnumMap<>(CorrelationType.class);
    }

    @Override
    public Set<CorrelationPoint> getCorrelationLines(CorrelationType ct) {
        return Collections.emptySet();
    }

    @Override
    public Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) {
        return Collections.emptySet();
    }

    @Override
    public void clearCorrelationData() {
        // no correlation points are kept (see getCorrelationLines)
    }

    @Override
    public void addCorrelationData(Correlation c, ChartProperties cp) {
        // correlation lines don't cross a map (see getCorrelationLines)
    }

    // ---- members (layers) ----

    @Override
    public List<ChartPanel> addNewMember(PanelTemplate panelTemplate, PanelOcc panelOcc) throws SQLException, SBException {
        ChartPanel layer = PanelFactory.createPanel(this, panelTemplate, panelOcc);
        // addMember throws IllegalArgumentException when the panel made isn't a map layer.
        addMember(layer);
        return List.of(layer);
    }

    @Override
    public synchronized void addMember(ChartPanel panel) {
        // Only map layers can be members.
        if (!(panel instanceof SBLayer layer)) {
            throw new IllegalArgumentException("Cannot add member of type '" + panel.getClass() + "' to MapBlock");
        }
        layers.add(layer);
        // The block listens to each member; every removal path stops listening.
        layer.registerListener(this);
        layersChanged();
    }

    @Override
    public Stream<ChartPanel> members() {
        // A copy, so callers may go through it while the layers change.
        return new ArrayList<ChartPanel>(layers).stream();
    }

    @Override
    public synchronized void clearMembers() {
        // No change and no notice when there are no layers.
        if (layers.isEmpty()) {
            return;
        }
        layers.forEach(l -> l.deleteListener(this));
        layers.clear();
        layersChanged();
    }

    @Override
    public synchronized void removePanel(ChartPanel panel) {
        // A panel that isn't a member is ignored without notice.
        if (panel instanceof SBLayer layer && layers.remove(layer)) {
            layer.deleteListener(this);
            layersChanged();
        }
    }

    @Override
    public synchronized boolean removeSelectedPanel() {
        // removePanel takes the same lock again, which Java's synchronized allows.
        return getSelectedPanel().map(p -> {
            removePanel(p);
            return true;
        }).orElse(false);
    }

    /** Moves the selected layer one place up (forward) or down the drawing order. */
    @Override
    public synchronized boolean moveSelectedPanel(boolean forward) {
        // -1 when nothing is selected or the selection isn't a layer of this block.
        int index = getSelectedPanel().map(layers::indexOf).orElse(-1);
        // Forward is one place later in the list, drawn later, so on top among shape layers.
        int target = forward ? index + 1 : index - 1;
        if (index < 0 || target < 0 || target >= layers.size()) {
            return false;
        }
        // Remove, then insert at the target: from [a, b, c], moving b forward gives [a, c, b].
        layers.add(target, layers.remove(index));
        layersChanged();
        return true;
    }

    private void layersChanged() {
        // The legend is renewed at once; the map is rebuilt only at the next draw or data load.
        buildLegend();
        mapContent = null;
        setPropertyChanged();
    }

    @Override
    public void terminate() {
        super.terminate();
        // The layers end with the block.
        layers.forEach(ChartPanel::terminate);
    }

    // ---- wells ----

    @Override
    void initMemberWellObservation(Well well) {
        WellInterp interp = getInterp(well);
        if (interp != null) {
            interp.addWeakObserver(this);
        }
    }

    @Override
    void clearMemberWellObservation(Well well) {
        WellInterp interp = getInterp(well);
        if (interp != null) {
            interp.deleteWeakObserver(this);
        }
    }

    /** A well or interpretation of the map changed: its layers need their data again. */
    @Override
    public void update(Observable o, Object arg) {
        // Marks the data stale and tells listeners; the layers load again at the next setData.
        setDataChanged();
        notifyListeners();
    }

    /**
     * @return the block's wells that have a location; when the properties exclude wells outside
     * the data range, only those in which that range has a thickness
     */
    public List<Well> getWellsWithLocation() {
        return getWells().stream()
                .filter(w -> WellEnvelopeHelper.getWellPosition(w) != null)
                .filter(w -> !prop.isExcludeWellsOutsideDataRange() || getIntervalThickness(w, null) != null)
                .toList();
    }

    /**
     * @return the wells of the whole chart, block by block in chart order (this block's own wells
     * when the block is not in a chart)
     */
    public List<Well> getChartWells() {
        return getListeners().stream()
                .filter(Chart.class::isInstance)
                .map(l -> ((Chart) l).getBlocks().stream().flatMap(b -> b.getWells().stream()).distinct().toList())
                .findFirst()
                .orElseGet(this::getWells);
    }

    /**
     * The scale converter of the map's data range in a well: the block's scale limits, or with a
     * lithostratigraphic data range, the ages from the top of the upper unit to the base of the
     * lower one.
     */
    public ScaleConverter getScaleConverter(Well well, ChartProperties cp) {
        LithostratUnit upper = prop.getUpperLithostratUnit();
        LithostratUnit lower = prop.getLowerLithostratUnit();
        // Falls back to the block's scale when the range isn't lithostratigraphic or a unit or its
        // age is missing.
        if (prop.getDataRangeStyle() != MapBlockProperties.DataRangeStyle.LITHOSTRAT || upper == null || lower == null
                || upper.getUage() == null || lower.getLage() == null) {
            return getScaleConverter(well);
        }
        WellInterp interp = getInterp(well);
        // No interpretation or no LOC gives a null curve.
        DepthAgeCurve curve = interp != null && interp.getLOC() != null ? interp.getLOC().getDepthAgeCurve() : null;
        // The age range runs from the upper unit's getUage to the lower unit's getLage.
        return new ScaleConverter(getTVDList(well), curve, getTWTList(well), upper.getUage().floatValue(),
                lower.getLage().floatValue(), BlockProperties.ScaleType.AGE);
    }

    /**
     * @return the thickness (measured depth) of the map's data range in the well, or null when the
     * range can't be placed in the well
     */
    public Double getIntervalThickness(Well well, ChartProperties cp) {
        double thickness = getScaleConverter(well, cp).getPlottableDurationAsMeasuredDepth();
        // A thickness of zero or less counts as not placeable.
        return thickness > 0 ? thickness : null;
    }

    // ---- data ----

    /** Nothing to prepare: setData, which follows, rebuilds the legend before the layers fill it. */
    @Override
    public void prepareData(ChartUpdate update) {
    }

    @Override
    public void setData(ChartEvent e, ChartUpdate update) {
        setData(update.getChartProperties());
    }

    /** Loads every layer's data and rebuilds the map. */
    @Override
    public synchronized void setData(ChartProperties cp) {
        // A fresh legend first, so entries from the last load don't remain.
        buildLegend();
        for (SBLayer layer : layers) {
            layer.setData(cp);
            if (layer instanceof SBLayerFactory factory) {
                // The cached GeoTools layer is dropped so the rebuild shows the new data.
                factory.clearCachedLayer();
            }
        }
        // All point data layers share one cached layer, cleared once after they have all loaded.
        pointLayerFactory.clearCachedLayer();
        rebuildMap(cp);
    }

    /** Loads one layer's data again and rebuilds its part of the map. */
    public synchronized void refreshLayer(SBLayer layer, ChartProperties cp) {
        layer.setData(cp);
        if (layer instanceof SBLayerFactory factory) {
            factory.clearCachedLayer();
        } else {
            pointLayerFactory.clearCachedLayer();
        }
        rebuildMap(cp);
    }

    /** Shape layers in member order, then the layer of well points that the point data layers colour. */
    private void rebuildMap(ChartProperties cp) {
        MapContent content = new MapContent();
        List<SBPointDataLayer> pointLayers = new ArrayList<>();
        for (SBLayer layer : layers) {
            if (layer instanceof SBLayerFactory factory) {
                Layer mapLayer = factory.getLayer(cp);
                // A factory with no layer is left out of the map.
                if (mapLayer != null) {
                    content.addLayer(mapLayer);
                }
            } else if (layer instanceof SBPointDataLayer pointLayer) {
                pointLayers.add(pointLayer);
            }
        }
        // Added last, so the well points draw over every shape layer.
        Layer points = pointLayerFactory.getLayer(cp, pointLayers);
        if (points != null) {
            content.addLayer(points);
        }
        mapContent = content;
    }

    // ---- legend ----

    /** A new legend with a heading for each data layer and an entry for each shape layer. */
    private void buildLegend() {
        MapLegend newLegend = new MapLegend();
        for (SBLayer layer : layers) {
            if (layer instanceof LayerShape shape) {
                newLegend.addMapShapeItem(shape.getProperties().getLineColour(), shape.getProperties().getFillColour(),
                        shape.getCaption());
            } else if (layer instanceof SBPointDataLayer && layer.getTemplateID() != null) {
                newLegend.addMapLayerItem(layer.getTemplateID(), layer.getPanelType(), layer.getCaption());
            }
        }
        // Replaced whole, so entries added to the old legend are dropped.
        legend = newLegend;
    }

    /** Adds an entry (a colour or other legend value, and its description) under a data layer's heading. */
    public void addLegendItem(Integer layerID, Object item, String description) {
        legend.addDataLayerItem(layerID, item, description);
    }

    public void clearLegendForLayer(Integer layerID) {
        legend.clearLayerData(layerID);
    }

    // ---- positions ----

    /** @return the viewport over the whole block, with the bounds and CRS the properties give */
    private MapBlockViewport getViewport() {
        // Recomputed on every call, so changes to the size or bounds in the properties apply at
        // once.
        viewport.setMapAreaAndBounds(
                viewport.calcRectInUnscaledPixels(new Rectangle2D.Float(0, 0, prop.getWidth(), prop.getHeight())), prop);
        return viewport;
    }

    /** @return the map position (in the map's CRS) of a point in mm from the block's top left corner */
    @Override
    public Position2D calculateWorldPos(float x, float y) {
        return getViewport().getLatLonOfMapPosition(x, y);
    }

    /** @return the longitude (x) and latitude (y) of a point in mm from the block's top left corner */
    @Override
    public Position2D getWorldPosInWGS84(float x, float y) {
        Position2D pos = calculateWorldPos(x, y);
        // Null when the point has no map position.
        return pos == null ? null : GeotoolsUtils.convertPositionToCRS(pos, DefaultGeographicCRS.WGS84);
    }

    /** @return the position in mm from the block's top left corner of a WGS84 longitude and latitude */
    @Override
    public Point2D.Float getMMPositionFromLonLat(float lon, float lat) {
        return getViewport().getMMPositionFromLatLon(new Position2D(DefaultGeographicCRS.WGS84, lon, lat));
    }

    /** @return the well whose pin is nearest to the point (mm from the block's corner), if close enough */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, float zoom) {
        Well nearest = null;
        // The distance shrinks with the zoom, so it stays 2 mm on screen: at zoom 2 it is 1 mm of
        // chart.
        double best = PICK_DISTANCE / zoom;
        for (Well well : getWellsWithLocation()) {
            Coordinate c = WellEnvelopeHelper.getWellPosition(well);
            Point2D.Float pos = getMMPositionFromLonLat((float) c.x, (float) c.y);
            // The nearest pin within the distance wins; on a tie the later well wins.
            if (pos != null && pos.distance(x, y) <= best) {
                best = pos.distance(x, y);
                nearest = well;
            }
        }
        return nearest;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, float zoom) {
        return getObject(x, y, cp, zoom) instanceof Well well ? well.getWellName() : null;
    }

    // ---- drawing ----

    /**
     * Draws the map over the block's area: rendered here for an image or PDF, or, when painting a
     * window (on the event thread), the last image rendered off that thread, asking for a new one
     * when the map changed. Then the legend, the scale bar and north arrow, and a frame.
     */
    @Override
    synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode hMode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode vMode) {
        float w = prop.getWidth();
        float h = prop.getHeight();
        if (mapContent == null) {
            // A map dropped by a change of layers is rebuilt before drawing.
            rebuildMap(cp);
        }
        // Refreshes the viewport from the properties before rendering or keying the image.
        getViewport();
        g.setColor(cp.background);
        g.fillRect(x, y, w, h);
        // On the event thread only a cached image is drawn; image and PDF output render the map
        // here.
        if (SwingUtilities.isEventDispatchThread()) {
            drawMapImage(g, x, y, w, h);
        } else {
            renderMap(g, x, y);
        }

        Graphics2D g2 = g.getGraphics();
        // Legend and scale bar work from the block's corner; the finally undoes the shift even
        // when drawing fails.
        g2.translate(x * SBGraphics.UNITS_PER_MM, y * SBGraphics.UNITS_PER_MM);
        try {
            drawLegend(g, cp);
            drawScaleBar(g, cp);
        } finally {
            g2.translate(-x * SBGraphics.UNITS_PER_MM, -y * SBGraphics.UNITS_PER_MM);
        }

        g.setColor(cp.foreground);
        g.setStroke(0.2f);
        // The frame goes on last, over map and legend.
        g.drawRect(x, y, w, h);
        // The x just right of the block.
        return x + w;
    }

    /** Renders the map now, clipped to the block, with one map unit per point. */
    private void renderMap(SBGraphics g, float x, float y) {
        // A copy, so the translate, scale and clip stay here.
        Graphics2D g2 = (Graphics2D) g.getGraphics().create();
        try {
            g2.translate(x * SBGraphics.UNITS_PER_MM, y * SBGraphics.UNITS_PER_MM);
            // The map works in points, so this scale turns points into chart units.
            g2.scale(SBGraphics.UNITS_PER_MM / PX_PER_MM, SBGraphics.UNITS_PER_MM / PX_PER_MM);
            g2.clip(viewport.getMapViewport().getScreenArea());
            // The viewport is set on the content before every render.
            mapContent.setViewport(viewport.getMapViewport());
            renderer.renderMap(g2, mapContent);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Draws the last map image rendered for the window; when it no longer matches the map, its
     * bounds or the size on screen, a MapBlockSwingWorker renders a new one, and the block asks
     * for a repaint once it is there.
     */
    private void drawMapImage(SBGraphics g, float x, float y, float w, float h) {
        AffineTransform t = g.getGraphics().getTransform();
        // Device pixels of the block, at least 1 each way: if units per mm times the scale is
        // 5.67, 100 mm gives 567 px.
        Dimension size = new Dimension(
                Math.max(1, Math.round(w * SBGraphics.UNITS_PER_MM * (float) Math.hypot(t.getScaleX(), t.getShearY()))),
                Math.max(1, Math.round(h * SBGraphics.UNITS_PER_MM * (float) Math.hypot(t.getScaleY(), t.getShearX()))));
        MapImageKey key = new MapImageKey(size, viewport.getBounds(), mapContent);
        // Repaints while an image is on its way don't start another render for the same key.
        if (!key.equals(mapImageKey) && !key.equals(pendingImageKey)) {
            pendingImageKey = key;
            // The worker gets its own MapContent holding the same layers; mapContent itself stays
            // the key.
            MapContent copy = new MapContent();
            mapContent.layers().forEach(copy::addLayer);
            new MapBlockSwingWorker(image -> {
                // A result for a key no longer asked for is dropped.
                if (key.equals(pendingImageKey)) {
                    mapImage = image;
                    mapImageKey = key;
                    pendingImageKey = null;
                    setSoftChanged();
                    notifyListeners();
                }
            }, viewport.getMapViewport(), size, copy).execute();
        }
        // Until the first image arrives only the background shows; meanwhile an older image is
        // stretched over the block.
        if (mapImage != null) {
            g.drawHighQualityImage(mapImage, x, y, w, h);
        }
    }

    /** Draws the legend in its corner of the block (coordinates from the block's corner). */
    private void drawLegend(SBGraphics g, ChartProperties cp) {
        MapBlockProperties.LegendOrientation corner = prop.getLegendOrientation();
        // Nothing is drawn when the legend is turned off or has no entries.
        if (corner == MapBlockProperties.LegendOrientation.NONE || legend.isEmpty()) {
            return;
        }
        // The size comes first, since placing in a right or bottom corner needs it.
        legend.calcPreferredWidth(g, cp);
        legend.calcPreferredHeight(cp);
        boolean left = corner == MapBlockProperties.LegendOrientation.TOPLEFT
                || corner == MapBlockProperties.LegendOrientation.BOTTOMLEFT;
        boolean top = corner == MapBlockProperties.LegendOrientation.TOPLEFT
                || corner == MapBlockProperties.LegendOrientation.TOPRIGHT;
        // A 100 mm wide block with a 30 mm legend on the right gives 100 - 30 - 2 = 68 mm.
        float lx = left ? LEGEND_MARGIN : prop.getWidth() - legend.getWidth() - LEGEND_MARGIN;
        float ly = top ? LEGEND_MARGIN : prop.getHeight() - legend.getHeight() - LEGEND_MARGIN;
        legend.draw(g, lx, ly, cp, prop.isFillLegend());
    }

    /** Draws the scale bar and the north arrow beside it, when the properties ask for them. */
    private void drawScaleBar(SBGraphics g, ChartProperties cp) {
        if (!prop.getShowScale()) {
            return;
        }
        ChartDecorationBuilder builder = new ChartDecorationBuilder();
        ScaleBar scaleBar = builder.buildScaleBar(viewport, cp, prop.getLegendOrientation());
        // Without a bar there is no arrow either, since the arrow is placed from the bar.
        if (scaleBar != null) {
            scaleBar.draw(g);
            builder.buildDirectionArrow(scaleBar, cp, prop.getLegendOrientation()).draw(g);
        }
    }
}
