// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter.visitor;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.PropertyName;

/**
 * Copies filters and expressions. The stand-in's own are immutable, so each is its own copy;
 * mutable ones (the product's functions and filters) return a copy from their accept method.
 */
public class DuplicatingFilterVisitor implements FilterVisitor, ExpressionVisitor {

    @Override
    public Object visit(Filter filter, Object extraData) {
        return filter;
    }

    @Override
    public Object visit(PropertyName expression, Object extraData) {
        return expression;
    }

    @Override
    public Object visit(Expression expression, Object extraData) {
        return expression;
    }
}
