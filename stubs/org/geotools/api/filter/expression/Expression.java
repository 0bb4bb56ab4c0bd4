// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.expression;

/** A value worked out from an object (here always a feature). */
public interface Expression {
    Object evaluate(Object object);

    default Object accept(ExpressionVisitor visitor, Object extraData) {
        return visitor.visit(this, extraData);
    }
}
