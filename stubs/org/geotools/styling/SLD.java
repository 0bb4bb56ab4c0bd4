// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.styling;

import java.awt.Color;
import java.util.List;

import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Mark;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.factory.CommonFactoryFinder;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

/** Ready-made one-rule styles. */
public final class SLD {

    private static final StyleFactory SF = CommonFactoryFinder.getStyleFactory();
    private static final FilterFactory FF = CommonFactoryFinder.getFilterFactory();

    private SLD() {
    }

    /** A plain style for the type's geometry: grey polygons, black lines, or grey circles. */
    public static Style createSimpleStyle(FeatureType type) {
        Class<?> binding = type.getGeometryDescriptor().getType().getBinding();
        if (Polygon.class.isAssignableFrom(binding) || MultiPolygon.class.isAssignableFrom(binding)) {
            return createPolygonStyle(Color.BLACK, Color.LIGHT_GRAY, 1f);
        }
        if (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding)) {
            return createLineStyle(Color.BLACK, 1f);
        }
        return createPointStyle("circle", Color.BLACK, Color.LIGHT_GRAY, 1f, 8f);
    }

    /** A mark of the given shape and size in pixels, outlined in lineColor and filled with fillColor (either may be null). */
    public static Style createPointStyle(String wellKnownName, Color lineColor, Color fillColor, float opacity, float size) {
        Mark mark = SF.mark(FF.literal(wellKnownName), fill(fillColor, opacity), stroke(lineColor, 1f));
        return wrapSymbolizers(SF.createPointSymbolizer(
                SF.graphic(List.of(mark), null, FF.literal(size), null, null, null), null));
    }

    public static Style createLineStyle(Color lineColor, float width) {
        return wrapSymbolizers(SF.createLineSymbolizer(stroke(lineColor, width), null));
    }

    /** Polygons outlined in outlineColor and filled with fillColor at the opacity (either colour may be null). */
    public static Style createPolygonStyle(Color outlineColor, Color fillColor, float opacity) {
        return wrapSymbolizers(SF.createPolygonSymbolizer(stroke(outlineColor, 1f), fill(fillColor, opacity), null));
    }

    /** @return a style of one pass with one rule holding the symbolizers */
    public static Style wrapSymbolizers(Symbolizer... symbolizers) {
        // An empty argument list gives a style whose one rule has no symbolizers, whereas
        // GeoTools' SLD.wrapSymbolizers returns null for null or no symbolizers.
        Rule rule = SF.createRule();
        rule.symbolizers().addAll(List.of(symbolizers));
        FeatureTypeStyle fts = SF.createFeatureTypeStyle();
        fts.rules().add(rule);
        Style style = SF.createStyle();
        style.featureTypeStyles().add(fts);
        return style;
    }

    private static Stroke stroke(Color color, float width) {
        return color == null ? null : SF.createStroke(FF.literal(color), FF.literal(width));
    }

    private static Fill fill(Color color, float opacity) {
        return color == null ? null : SF.createFill(FF.literal(color), FF.literal(opacity));
    }
}
