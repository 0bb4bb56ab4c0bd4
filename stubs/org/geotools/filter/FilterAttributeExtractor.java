// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.PropertyName;

/**
 * Visits filters and expressions for the attributes they read (ixtenix's own filter and function hand it their
 * well_id attribute); nothing here asks for the names, so it keeps none.
 */
public class FilterAttributeExtractor implements FilterVisitor, ExpressionVisitor {

    @Override
    public Object visit(PropertyName expression, Object extraData) {
        return extraData;
    }

    /** Other expressions (literals, functions that don't say) read no attribute. */
    @Override
    public Object visit(Expression expression, Object extraData) {
        return extraData;
    }

    /** Filters that don't hand over their expressions read none that can be seen. */
    @Override
    public Object visit(Filter filter, Object extraData) {
        return extraData;
    }
}
