// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** Where a graphic or label sits on its point, as fractions of its width and height (0.5, 0.5 is its centre). */
public interface AnchorPoint {
    Expression getAnchorPointX();

    Expression getAnchorPointY();
}
