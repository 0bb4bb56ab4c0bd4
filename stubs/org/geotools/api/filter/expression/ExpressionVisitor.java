// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.expression;

/** Visits expressions: attribute references, and all others. */
public interface ExpressionVisitor {
    Object visit(PropertyName expression, Object extraData);

    Object visit(Expression expression, Object extraData);
}
