// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import org.geotools.api.filter.expression.Expression;

/** Places a label at a point: anchor, displacement and rotation in degrees. */
public interface PointPlacement extends LabelPlacement {
    AnchorPoint getAnchorPoint();

    Displacement getDisplacement();

    Expression getRotation();
}
