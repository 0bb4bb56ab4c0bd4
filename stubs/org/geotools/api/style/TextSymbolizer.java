// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** Draws a label worked out from the feature. */
public interface TextSymbolizer extends Symbolizer {
    Expression getLabel();

    void setLabel(Expression label);

    Fill getFill();

    void setFill(Fill fill);

    Font getFont();

    void setFont(Font font);

    LabelPlacement getLabelPlacement();

    void setLabelPlacement(LabelPlacement placement);
}
