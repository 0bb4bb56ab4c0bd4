/*
 * Builds GeoTools styling for a map layer of well points, giving unselected and selected wells
 * separate lists of symbolizers. Both lists are assembled from three private builders (a circle
 * point, a text label and a connecting line), and the properties object p switches each one on or
 * off. p comes from the panel template, or from a default instance when there is no template. The
 * symbolizers read feature attributes by name: the_geom, line_geom, well_c and the well label
 * attributes. The feature-building and data hooks do nothing here.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelProperties;

import model3.Well;

import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.style.AnchorPoint;
import org.geotools.api.style.Displacement;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Font;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.GraphicalSymbol;
import org.geotools.api.style.PointPlacement;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.api.style.TextSymbolizer;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

/**
 * Layer displaying well locations, with selected wells drawn in their own style.
 */
public class LayerWellLocationWithSelection extends SBPointDataLayer {

    /**
     * Read by every symbolizer builder; assigned only in the constructor, since it is private and
     * has no setter.
     */
    private LayerWellLocationWithSelectionProperties p = null;

    public LayerWellLocationWithSelection(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
        // When no PanelOcc is passed in, a new one is built from the template's ID.
        super(template, panelOcc == null ? new PanelOcc(template.getID()) : panelOcc, block);
        if (template != null) {
            // The cast requires the template to hold LayerWellLocationWithSelectionProperties; any
            // other properties type raises ClassCastException.
            p = (LayerWellLocationWithSelectionProperties) template.getProperties();
        } else {
            p = new LayerWellLocationWithSelectionProperties();
        }
    }

    @Override
    public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder builder) {
        //no-op
    }

    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder builder) {
        //no-op
    }

    @Override
    public void setData(ChartProperties cp) {
        //no-op
    }

    @Override
    public Collection<Symbolizer> getNotSelectedWellSymbolizers(ChartProperties cp) {

        // For unselected wells the label and line come before the point in the list, the reverse
        // of the order used for selected wells.
        List<Symbolizer> symbolizers = new LinkedList<>();

        if (p.showLabels()) {
            symbolizers.add(createTextSymbolizer(cp));
        }

        if (p.showCorrelation()) {
            symbolizers.add(createLineSymbolizer(cp));
        }

        // A non-null colour gives a literal fill, and the Integer size is unboxed here.
        symbolizers.add(createPointSymbolizer(p.pinColour(), p.pinSize()));

        return symbolizers;

    }

    @Override
    public Collection<Symbolizer> getSelectedWellSymbolizers(ChartProperties cp) {
        List<Symbolizer> symbolizers = new LinkedList<>();

        // Selected wells use their own colour and size (defaults blue and 12, against red and 8
        // for unselected wells) and their own label flag; the label type and the connection flag
        // are shared with unselected wells.
        symbolizers.add(createPointSymbolizer(p.selectedPinColour(), p.selectedPinSize()));

        if (p.showSelectedLabels()) {
            symbolizers.add(createTextSymbolizer(cp));
        }

        if (p.showCorrelation()) {
            symbolizers.add(createLineSymbolizer(cp));
        }

        return symbolizers;
    }

    @Override
    public int preferredSize() {
        return -1;
    }

    @Override
    public Optional<String> getChartParameterString(ChartProperties cp) {
        // Always empty, so this layer adds nothing to the chart parameter string.
        return Optional.ofNullable(null);
    }

    private Symbolizer createPointSymbolizer(Color c, int pinSize) {
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        Expression fillColour;

        // A null colour makes the fill read each feature's well_c attribute, so the colour can
        // vary per well.
        if (c != null) {
            fillColour = ff.literal(c);
        } else {
            fillColour = ff.property("well_c");
        }

        // No graphic fill, the chosen colour, and full opacity 1.0.
        Fill fill = sf.fill(null, fillColour, ff.literal(1.0));

        //Marker
        List<GraphicalSymbol> symbols = new ArrayList<>();
        // A single circle mark with no stroke.
        symbols.add(sf.mark(ff.literal("circle"), fill, null));

        Expression opacity = null;
        Expression size = ff.literal(pinSize);
        Expression rotation = null;
        AnchorPoint anchor = null;
        Displacement displacement = null;

        Graphic wellGraphic = sf.graphic(symbols, opacity, size, rotation, anchor, displacement);

        // The point is placed at each feature's the_geom geometry.
        return sf.pointSymbolizer("point", ff.property("the_geom"), null, null, wellGraphic);

    }

    private Symbolizer createLineSymbolizer(ChartProperties cp) {
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        Stroke stroke = sf.getDefaultStroke();
        // A 0.5-wide stroke in the chart foreground colour, drawn along each feature's line_geom
        // geometry.
        stroke.setWidth(ff.literal(0.5));
        stroke.setColor(ff.literal(cp.foreground));

        return sf.createLineSymbolizer(stroke, "line_geom");

    }

    private Symbolizer createTextSymbolizer(ChartProperties cp) {
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        TextSymbolizer ts = sf.createTextSymbolizer();

        String labelAttributeName;
        // Maps each label choice to a feature attribute name; NAME goes to well_name through the
        // default branch.
        switch (p.getLabelType()) {
            case CODE:
                labelAttributeName = "well_code";
                break;
            case ALT:
                labelAttributeName = "well_alt_name";
                break;
            case NAMECODE:
                labelAttributeName = "well_namecode";
                break;
            case NAMEALT:
                labelAttributeName = "well_namealt";
                break;
            default:
                labelAttributeName = "well_name";
        }

        ts.setLabel(ff.property(labelAttributeName));
        ts.setFill(sf.createFill(ff.literal(cp.foreground)));

        // Chart font size divided by FONT_FACTOR and rounded; for example, a font size of 12 and a
        // factor of 1.5 give a label size of 8.
        int fontSize = Math.round(cp.getFontSize() / ChartProperties.FONT_FACTOR);

        //Font
        Expression family = ff.literal(cp.font);
        Expression style = ff.literal("normal");
        Expression weight = ff.literal("normal");
        Expression size = ff.literal(fontSize);
        Font font = sf.createFont(family, style, weight, size);
        ts.setFont(font);

        // Anchor (0.5, 0) centres the label horizontally over the point with its bottom edge on
        // it. The displacement then lifts it by half the font size using integer division, so size
        // 9 lifts it by 4.
        AnchorPoint anchorPoint = sf.createAnchorPoint(ff.literal(0.5), ff.literal(0));
        Displacement displacement = sf.createDisplacement(ff.literal(0), ff.literal(fontSize / 2));

        PointPlacement labelPlacement = sf.createPointPlacement(anchorPoint, displacement, null);
        ts.setLabelPlacement(labelPlacement);

        Map<String, String> options = ts.getOptions();
        // Allows the renderer to shift a label up to 1000 pixels to find free space when placing
        // it.
        options.put("maxDisplacement", "1000");

        return ts;
    }

    @Override
    public LayerWellLocationWithSelectionProperties getProperties() {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {
        return LayerWellLocationWithSelectionProperties.class;
    }

    /**
     * Return a string summarising the pan configuration.
     *
     * @return string summary
     */
    @Override
    public String summaryString() {
        // Reports only label visibility and the label type description; with the defaults this
        // gives "labels, Well name".
        List<String> strings = new LinkedList<>();

        strings.add(p.showLabels() ? "labels" : "no labels");

        strings.add(p.getLabelType().toString());

        return String.join(", ", strings);
    }
}
