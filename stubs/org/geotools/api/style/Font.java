// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** A label font: family, style (normal, italic), weight (normal, bold) and size in points. */
public interface Font {
    Expression getFamily();

    Expression getStyle();

    Expression getWeight();

    Expression getSize();
}
