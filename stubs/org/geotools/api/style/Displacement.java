// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** An offset of a graphic or label from its point, in pixels (y upwards). */
public interface Displacement {
    Expression getDisplacementX();

    Expression getDisplacementY();
}
