// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.styling;

import java.awt.Color;
import java.util.Arrays;

import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.ExternalGraphic;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.Mark;
import org.geotools.api.style.PointSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.factory.CommonFactoryFinder;

/** Shortcuts over the style factory. */
public class StyleBuilder {

    private final StyleFactory sf = CommonFactoryFinder.getStyleFactory();
    private final FilterFactory ff = CommonFactoryFinder.getFilterFactory();

    public Style createStyle() {
        return sf.createStyle();
    }

    /** The type name only labels the pass: a layer's style applies to all its features. */
    public FeatureTypeStyle createFeatureTypeStyle(String typeName, Rule rule) {
        return createFeatureTypeStyle(typeName, new Rule[] {rule});
    }

    /**
     * The type name is ignored here and only the rules are stored, unlike GeoTools' StyleBuilder,
     * which records the name on the feature type style it returns.
     */
    public FeatureTypeStyle createFeatureTypeStyle(String typeName, Rule[] rules) {
        FeatureTypeStyle fts = sf.createFeatureTypeStyle();
        fts.rules().addAll(Arrays.asList(rules));
        return fts;
    }

    public Graphic createGraphic() {
        return sf.createDefaultGraphic();
    }

    public ExternalGraphic createExternalGraphic(String uri, String format) {
        return new StyleFactoryImpl.ExternalGraphicImpl(null, uri, format);
    }

    public Mark createMark(String wellKnownName, Color fillColor, Color borderColor, double borderWidth) {
        return sf.mark(ff.literal(wellKnownName), sf.createFill(ff.literal(fillColor)),
                sf.createStroke(ff.literal(borderColor), ff.literal(borderWidth)));
    }

    public PointSymbolizer createPointSymbolizer(Graphic graphic, String geometryPropertyName) {
        return sf.createPointSymbolizer(graphic, geometryPropertyName);
    }
}
