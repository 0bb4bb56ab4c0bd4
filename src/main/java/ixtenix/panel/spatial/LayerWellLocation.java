package ixtenix.panel.spatial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelProperties;
import ixtenix.util.GeotoolsUtils;

import model3.Well;

import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.style.AnchorPoint;
import org.geotools.api.style.Displacement;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.GraphicalSymbol;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

/**
 * Panel layer showing well locations on the Chart.
 *
 *
 * @see #LayerWellLocation
 * @see LayerWellLocationProperties
 * @see SBPointDataLayer
 */
public class LayerWellLocation extends SBPointDataLayer {

    /**
     * LayerWellLocation Properties.
     */
    private LayerWellLocationProperties p;

    /**
     * Constructor
     * <p>
     * t should not be null.
     *
     * @param t Panel Template -- normally of type {@link PanelType#SETLAYER}
     * @param occ Instance specific details.
     * @param block Holds the Features to be used to build the Layer.
     *
     * @see PanelTemplate
     * @see PanelOcc
     * @see MapBlock
     */
    public LayerWellLocation(PanelTemplate t, PanelOcc occ, MapBlock block) {
        // When occ is null, t.getID() is called before the null check below, so t must not be null
        // in that case.
        super(t, (occ == null) ? new PanelOcc(t.getID()) : occ, block);
        if (t != null) {
            p = (LayerWellLocationProperties) t.getProperties();
        } else {
            p = new LayerWellLocationProperties();
        }
    }

    // ---------------------- GeoTools Layer specific
    @Override
    public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder ftBuilder) {
        // nothing to add
    }

    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder ftBuilder) {
       // nothing to add
    }

    @Override
    public void setData(ChartProperties cp) {
        // nothing to set
    }

    @Override
    public Collection<Symbolizer> getDataNotSetSymbolizers(ChartProperties cp) {
        // Well markers are drawn even before any data is set.
        return List.of(createPointSymbolizer());
    }

    @Override
    public Collection<Symbolizer> getAllFeaturesSymbolizers(ChartProperties cp) {
        // Labels are added before correlation lines, and each is included only when its property
        // is on.
        List<Symbolizer> symbs = new LinkedList<>();
        if (p.showLabels()) {
            symbs.add(createTextSymbolizer(cp));
        }

        if (p.showCorrelation()) {
            symbs.add(createLineSymbolizer(cp));
        }
        return symbs;
    }

    @Override
    public int preferredSize() {
        return -1;
    }

    @Override
    public Optional<String> getChartParameterString(ChartProperties cp) {
        // This layer never supplies chart parameters.
        return Optional.ofNullable(null);
    }

    /**
     * Create a Well point (marker) styled sensibly for display on the Chart.
     */
    private Symbolizer createPointSymbolizer() {
        StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory();
        FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory();

        // A fixed pin colour overrides the per-feature well_c colour attribute.
        Expression colourExpr = (p.pinColour() != null)
                ? filterFactory.literal(p.pinColour())
                : filterFactory.property("well_c");
        // The fill is fully opaque.
        Fill fill = styleFactory.fill(null, colourExpr, filterFactory.literal(1.0));  // no graphic fill, colour, opacity

        List<GraphicalSymbol> symbols = new ArrayList<>();
        symbols.add(styleFactory.mark(filterFactory.literal("circle"), fill, null));

        Expression opacityFilter = null;
        Expression sizeFilter = filterFactory.literal(10);
        Expression rotationFilter = null;
        AnchorPoint anchorPoint = null;
        Displacement displacement = null;

        Graphic wellGraphic = styleFactory.graphic(symbols, opacityFilter, sizeFilter, rotationFilter, anchorPoint, displacement);

        // Point positions come from the feature's the_geom attribute.
        return styleFactory.pointSymbolizer("point", filterFactory.property("the_geom"), null, null, wellGraphic);
    }

    /**
     * Create a Line Symbolizer styled sensibly for the well correlation line on the Chart.
     */
    private Symbolizer createLineSymbolizer(ChartProperties cp) {
        StyleFactory styleFactory = CommonFactoryFinder.getStyleFactory();
        FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory();
        Stroke stroke = styleFactory.getDefaultStroke();
        stroke.setWidth(filterFactory.literal(0.5));
        stroke.setColor(filterFactory.literal(cp.foreground));

        // Correlation lines come from the feature's line_geom attribute.
        return styleFactory.createLineSymbolizer(stroke, "line_geom");
    }

    /**
     * Create a Text Symbolizer styled sensibly for labels on the Chart.
     */
    private Symbolizer createTextSymbolizer(ChartProperties cp) {
        String fieldName;
        // Any label type not listed falls back to the well name.
        switch (p.getLabelType()) {
            case CODE ->
                fieldName = "well_code";
            case ALT ->
                fieldName = "well_alt_name";
            case NAMECODE ->
                fieldName = "well_namecode";
            case NAMEALT ->
                fieldName = "well_namealt";
            default ->
                fieldName = "well_name";
        }
        // font size is in mm, converted to points (1/72 inch)
        int fontSize = Math.round(cp.getFontSize() / ChartProperties.FONT_FACTOR);  // approx. 25.4/72
        return GeotoolsUtils.createTextSymbolizer(fieldName, cp.foreground, cp.font, fontSize);
    }

    @Override
    public LayerWellLocationProperties getProperties() {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {
        return LayerWellLocationProperties.class;
    }

    @Override
    public String summaryString() {
        List<String> sL = new LinkedList<>();
        sL.add(p.showLabels() ? "labels" : "no labels");
        sL.add(p.getLabelType().toString());

        return String.join(", ", sL);
    }
}
