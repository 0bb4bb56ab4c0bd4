// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.styling;

import java.awt.Color;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.style.AnchorPoint;
import org.geotools.api.style.Description;
import org.geotools.api.style.Displacement;
import org.geotools.api.style.ExternalGraphic;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Font;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.GraphicFill;
import org.geotools.api.style.GraphicalSymbol;
import org.geotools.api.style.LabelPlacement;
import org.geotools.api.style.LineSymbolizer;
import org.geotools.api.style.Mark;
import org.geotools.api.style.PointPlacement;
import org.geotools.api.style.PointSymbolizer;
import org.geotools.api.style.PolygonSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.api.style.TextSymbolizer;
import org.geotools.filter.FilterFactoryImpl;

/** Makes the style objects: plain holders of their parts, read by the renderer. */
public class StyleFactoryImpl implements StyleFactory {

    private final FilterFactory ff = new FilterFactoryImpl();

    private record Anchor(Expression getAnchorPointX, Expression getAnchorPointY) implements AnchorPoint {
    }

    private record Offset(Expression getDisplacementX, Expression getDisplacementY) implements Displacement {
    }

    private record FillImpl(Expression getColor, Expression getOpacity, Graphic getGraphicFill) implements Fill {
    }

    private record FontImpl(Expression getFamily, Expression getStyle, Expression getWeight, Expression getSize)
            implements Font {
    }

    private record Placement(AnchorPoint getAnchorPoint, Displacement getDisplacement, Expression getRotation)
            implements PointPlacement {
    }

    private static final class StyleImpl implements Style {
        private final List<FeatureTypeStyle> featureTypeStyles = new ArrayList<>();

        @Override
        public List<FeatureTypeStyle> featureTypeStyles() {
            return featureTypeStyles;
        }
    }

    private static final class FeatureTypeStyleImpl implements FeatureTypeStyle {
        private final List<Rule> rules = new ArrayList<>();

        @Override
        public List<Rule> rules() {
            return rules;
        }
    }

    private static final class RuleImpl implements Rule {
        private String name;
        private Filter filter;
        private boolean elseFilter;
        private final List<Symbolizer> symbolizers = new ArrayList<>();

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void setName(String name) {
            this.name = name;
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        @Override
        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        @Override
        public boolean isElseFilter() {
            return elseFilter;
        }

        @Override
        public void setElseFilter(boolean elseFilter) {
            this.elseFilter = elseFilter;
        }

        @Override
        public List<Symbolizer> symbolizers() {
            return symbolizers;
        }
    }

    private static final class StrokeImpl implements Stroke {
        private Expression color;
        private Expression width;

        StrokeImpl(Expression color, Expression width) {
            this.color = color;
            this.width = width;
        }

        @Override
        public Expression getColor() {
            return color;
        }

        @Override
        public void setColor(Expression color) {
            this.color = color;
        }

        @Override
        public Expression getWidth() {
            return width;
        }

        @Override
        public void setWidth(Expression width) {
            this.width = width;
        }
    }

    private static final class MarkImpl implements Mark {
        private Expression wellKnownName;
        private Fill fill;
        private Stroke stroke;

        MarkImpl(Expression wellKnownName, Fill fill, Stroke stroke) {
            this.wellKnownName = wellKnownName;
            this.fill = fill;
            this.stroke = stroke;
        }

        @Override
        public Expression getWellKnownName() {
            return wellKnownName;
        }

        @Override
        public void setWellKnownName(Expression name) {
            this.wellKnownName = name;
        }

        @Override
        public Fill getFill() {
            return fill;
        }

        @Override
        public void setFill(Fill fill) {
            this.fill = fill;
        }

        @Override
        public Stroke getStroke() {
            return stroke;
        }

        @Override
        public void setStroke(Stroke stroke) {
            this.stroke = stroke;
        }
    }

    /** An icon, or a location and format for a graphic factory that knows it. */
    static final class ExternalGraphicImpl implements ExternalGraphic {
        private final Icon icon;
        private String location;
        private String format;

        ExternalGraphicImpl(Icon icon, String location, String format) {
            this.icon = icon;
            this.location = location;
            this.format = format;
        }

        @Override
        public void setLocation(URL location) {
            this.location = location.toString();
        }

        @Override
        @SuppressWarnings("deprecation") // URL(String) keeps the ${attribute} placeholders that URI refuses
        public URL getLocation() throws MalformedURLException {
            return location == null ? null : new URL(location);
        }

        @Override
        public void setFormat(String format) {
            this.format = format;
        }

        @Override
        public String getFormat() {
            return format;
        }

        @Override
        public Icon getInlineContent() {
            return icon;
        }

        @Override
        public String toString() {
            return "ExternalGraphic[" + format + " " + location + "]";
        }
    }

    private static final class GraphicImpl implements GraphicFill {
        private final List<GraphicalSymbol> symbols;
        private final Expression opacity;
        private final AnchorPoint anchorPoint;
        private Expression size;
        private Expression rotation;
        private Displacement displacement;

        GraphicImpl(List<GraphicalSymbol> symbols, Expression opacity, Expression size, Expression rotation,
                AnchorPoint anchorPoint, Displacement displacement) {
            this.symbols = new ArrayList<>(symbols);
            this.opacity = opacity;
            this.size = size;
            this.rotation = rotation;
            this.anchorPoint = anchorPoint;
            this.displacement = displacement;
        }

        @Override
        public List<GraphicalSymbol> graphicalSymbols() {
            return symbols;
        }

        @Override
        public Expression getSize() {
            return size;
        }

        @Override
        public void setSize(Expression size) {
            this.size = size;
        }

        @Override
        public Expression getRotation() {
            return rotation;
        }

        @Override
        public void setRotation(Expression rotation) {
            this.rotation = rotation;
        }

        @Override
        public Displacement getDisplacement() {
            return displacement;
        }

        @Override
        public void setDisplacement(Displacement displacement) {
            this.displacement = displacement;
        }

        @Override
        public AnchorPoint getAnchorPoint() {
            return anchorPoint;
        }

        @Override
        public Expression getOpacity() {
            return opacity;
        }
    }

    private abstract static class SymbolizerImpl implements Symbolizer {
        private String geometryPropertyName;
        private final Map<String, String> options = new HashMap<>();

        SymbolizerImpl(String geometryPropertyName) {
            this.geometryPropertyName = geometryPropertyName;
        }

        @Override
        public String getGeometryPropertyName() {
            return geometryPropertyName;
        }

        @Override
        public void setGeometryPropertyName(String name) {
            this.geometryPropertyName = name;
        }

        @Override
        public Map<String, String> getOptions() {
            return options;
        }
    }

    private static final class PointSymbolizerImpl extends SymbolizerImpl implements PointSymbolizer {
        private final Graphic graphic;

        PointSymbolizerImpl(Graphic graphic, String geometryPropertyName) {
            super(geometryPropertyName);
            this.graphic = graphic;
        }

        @Override
        public Graphic getGraphic() {
            return graphic;
        }
    }

    private static final class LineSymbolizerImpl extends SymbolizerImpl implements LineSymbolizer {
        private Stroke stroke;

        LineSymbolizerImpl(Stroke stroke, String geometryPropertyName) {
            super(geometryPropertyName);
            this.stroke = stroke;
        }

        @Override
        public Stroke getStroke() {
            return stroke;
        }

        @Override
        public void setStroke(Stroke stroke) {
            this.stroke = stroke;
        }
    }

    private static final class PolygonSymbolizerImpl extends SymbolizerImpl implements PolygonSymbolizer {
        private final Stroke stroke;
        private final Fill fill;

        PolygonSymbolizerImpl(Stroke stroke, Fill fill, String geometryPropertyName) {
            super(geometryPropertyName);
            this.stroke = stroke;
            this.fill = fill;
        }

        @Override
        public Fill getFill() {
            return fill;
        }

        @Override
        public Stroke getStroke() {
            return stroke;
        }
    }

    private static final class TextSymbolizerImpl extends SymbolizerImpl implements TextSymbolizer {
        private Expression label;
        private Fill fill;
        private Font font;
        private LabelPlacement placement;

        TextSymbolizerImpl() {
            super(null);
        }

        @Override
        public Expression getLabel() {
            return label;
        }

        @Override
        public void setLabel(Expression label) {
            this.label = label;
        }

        @Override
        public Fill getFill() {
            return fill;
        }

        @Override
        public void setFill(Fill fill) {
            this.fill = fill;
        }

        @Override
        public Font getFont() {
            return font;
        }

        @Override
        public void setFont(Font font) {
            this.font = font;
        }

        @Override
        public LabelPlacement getLabelPlacement() {
            return placement;
        }

        @Override
        public void setLabelPlacement(LabelPlacement placement) {
            this.placement = placement;
        }
    }

    @Override
    public Stroke createStroke(Expression color, Expression width) {
        return new StrokeImpl(color, width);
    }

    @Override
    public Fill createFill(Expression color) {
        // Opacity is left null in this stub, whereas GeoTools fills a one-colour fill with a
        // literal opacity of 1.0, so code reading the opacity here must cope with null.
        return new FillImpl(color, null, null);
    }

    @Override
    public Fill createFill(Expression color, Expression opacity) {
        return new FillImpl(color, opacity, null);
    }

    @Override
    public Fill createFill(Expression color, Expression backgroundColor, Expression opacity, Graphic graphicFill) {
        return new FillImpl(color, opacity, graphicFill);
    }

    @Override
    public Fill fill(GraphicFill graphicFill, Expression color, Expression opacity) {
        return new FillImpl(color, opacity, graphicFill);
    }

    @Override
    public Mark mark(Expression wellKnownName, Fill fill, Stroke stroke) {
        return new MarkImpl(wellKnownName, fill, stroke);
    }

    @Override
    public Graphic graphic(List<GraphicalSymbol> symbols, Expression opacity, Expression size, Expression rotation,
            AnchorPoint anchorPoint, Displacement displacement) {
        return new GraphicImpl(symbols, opacity, size, rotation, anchorPoint, displacement);
    }

    @Override
    public PointSymbolizer pointSymbolizer(String name, Expression geometry, Description description, Object unit,
            Graphic graphic) {
        // Only the geometry expression survives, and only when it is a plain property name: the
        // name, description and unit are dropped in this stub, unlike GeoTools, which keeps all of
        // them on the symbolizer. Any other geometry expression, such as a function, leaves the
        // geometry property name null.
        return new PointSymbolizerImpl(graphic, geometry instanceof PropertyName p ? p.getPropertyName() : null);
    }

    @Override
    public PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName) {
        return new PolygonSymbolizerImpl(stroke, fill, geometryPropertyName);
    }

    @Override
    public LineSymbolizer createLineSymbolizer() {
        return new LineSymbolizerImpl(getDefaultStroke(), null);
    }

    @Override
    public LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName) {
        return new LineSymbolizerImpl(stroke, geometryPropertyName);
    }

    @Override
    public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) {
        return new PointSymbolizerImpl(graphic, geometryPropertyName);
    }

    @Override
    public TextSymbolizer createTextSymbolizer() {
        return new TextSymbolizerImpl();
    }

    @Override
    public Font createFont(Expression family, Expression style, Expression weight, Expression size) {
        return new FontImpl(family, style, weight, size);
    }

    @Override
    public AnchorPoint createAnchorPoint(Expression x, Expression y) {
        return new Anchor(x, y);
    }

    @Override
    public Displacement createDisplacement(Expression x, Expression y) {
        return new Offset(x, y);
    }

    @Override
    public Displacement displacement(Expression x, Expression y) {
        return new Offset(x, y);
    }

    @Override
    public PointPlacement createPointPlacement(AnchorPoint anchorPoint, Displacement displacement, Expression rotation) {
        return new Placement(anchorPoint, displacement, rotation);
    }

    @Override
    public Rule createRule() {
        return new RuleImpl();
    }

    @Override
    public Style createStyle() {
        return new StyleImpl();
    }

    @Override
    public FeatureTypeStyle createFeatureTypeStyle() {
        return new FeatureTypeStyleImpl();
    }

    /** A grey square outlined in black (callers usually replace the symbol). */
    @Override
    public Graphic createDefaultGraphic() {
        return graphic(List.of(getDefaultMark()), null, null, null, null, null);
    }

    @Override
    public Mark getCircleMark() {
        return mark(ff.literal("circle"), createFill(ff.literal(Color.GRAY)), getDefaultStroke());
    }

    @Override
    public Mark getDefaultMark() {
        return mark(ff.literal("square"), createFill(ff.literal(Color.GRAY)), getDefaultStroke());
    }

    @Override
    public Stroke getDefaultStroke() {
        return createStroke(ff.literal(Color.BLACK), ff.literal(1));
    }

    @Override
    public ExternalGraphic externalGraphic(Icon icon, Collection<?> replacements) {
        // The replacements are ignored and the graphic gets no location or format, unlike
        // GeoTools, which keeps the replacements on the external graphic.
        return new ExternalGraphicImpl(icon, null, null);
    }
}
