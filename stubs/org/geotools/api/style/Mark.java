// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** A shape known by name (circle, square, triangle, star, cross, x), filled and outlined. */
public interface Mark extends GraphicalSymbol {
    Expression getWellKnownName();

    void setWellKnownName(Expression name);

    Fill getFill();

    void setFill(Fill fill);

    Stroke getStroke();

    void setStroke(Stroke stroke);
}
