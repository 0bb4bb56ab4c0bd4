// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.geotools.api.filter.expression.Expression;

/** Makes style objects. */
public interface StyleFactory {
    Stroke createStroke(Expression color, Expression width);

    Fill createFill(Expression color);

    Fill createFill(Expression color, Expression opacity);

    /** The background colour is not drawn: callers draw backgrounds with a symbolizer of their own. */
    Fill createFill(Expression color, Expression backgroundColor, Expression opacity, Graphic graphicFill);

    Fill fill(GraphicFill graphicFill, Expression color, Expression opacity);

    Mark mark(Expression wellKnownName, Fill fill, Stroke stroke);

    Graphic graphic(List<GraphicalSymbol> symbols, Expression opacity, Expression size, Expression rotation,
            AnchorPoint anchorPoint, Displacement displacement);

    /** Name and description only label the symbolizer; sizes are always pixels, so unit is ignored. */
    PointSymbolizer pointSymbolizer(String name, Expression geometry, Description description, Object unit, Graphic graphic);

    PolygonSymbolizer createPolygonSymbolizer(Stroke stroke, Fill fill, String geometryPropertyName);

    LineSymbolizer createLineSymbolizer();

    LineSymbolizer createLineSymbolizer(Stroke stroke, String geometryPropertyName);

    PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName);

    TextSymbolizer createTextSymbolizer();

    Font createFont(Expression family, Expression style, Expression weight, Expression size);

    AnchorPoint createAnchorPoint(Expression x, Expression y);

    Displacement createDisplacement(Expression x, Expression y);

    Displacement displacement(Expression x, Expression y);

    PointPlacement createPointPlacement(AnchorPoint anchorPoint, Displacement displacement, Expression rotation);

    Rule createRule();

    Style createStyle();

    FeatureTypeStyle createFeatureTypeStyle();

    Graphic createDefaultGraphic();

    Mark getCircleMark();

    Mark getDefaultMark();

    Stroke getDefaultStroke();

    /** Colour replacements are not applied. */
    ExternalGraphic externalGraphic(Icon icon, Collection<?> replacements);
}
