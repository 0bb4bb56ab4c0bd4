// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** A fill: a colour with an opacity, or a graphic repeated over the area. */
public interface Fill {
    Expression getColor();

    Expression getOpacity();

    /** @return the graphic tiled over the area, or null for a plain colour */
    Graphic getGraphicFill();
}
