// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.List;

import org.geotools.api.filter.expression.Expression;

/** A symbol drawn at a point: the first of its symbols that can be drawn, at a size in pixels, turned and shifted. */
public interface Graphic {
    List<GraphicalSymbol> graphicalSymbols();

    Expression getSize();

    void setSize(Expression size);

    Expression getRotation();

    void setRotation(Expression rotation);

    Displacement getDisplacement();

    void setDisplacement(Displacement displacement);

    AnchorPoint getAnchorPoint();

    Expression getOpacity();
}
