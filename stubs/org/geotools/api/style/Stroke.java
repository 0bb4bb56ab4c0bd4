// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** A line's colour and width in pixels. */
public interface Stroke {
    Expression getColor();

    void setColor(Expression color);

    Expression getWidth();

    void setWidth(Expression width);
}
