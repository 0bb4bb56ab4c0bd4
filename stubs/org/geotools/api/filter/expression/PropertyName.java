// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.expression;

/** The value of a feature's attribute. */
public interface PropertyName extends Expression {
    String getPropertyName();

    @Override
    default Object accept(ExpressionVisitor visitor, Object extraData) {
        return visitor.visit(this, extraData);
    }
}
