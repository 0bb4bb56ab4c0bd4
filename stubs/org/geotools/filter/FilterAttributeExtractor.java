// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter;

import java.util.LinkedHashSet;
import java.util.Set;

import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterVisitor;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.ExpressionVisitor;
import org.geotools.api.filter.expression.PropertyName;

/** Collects the names of the attributes that the filters and expressions it visits read. */
public class FilterAttributeExtractor implements FilterVisitor, ExpressionVisitor {

    private final Set<String> attributeNames = new LinkedHashSet<>();

    public Set<String> getAttributeNameSet() {
        return attributeNames;
    }

    @Override
    public Object visit(PropertyName expression, Object extraData) {
        attributeNames.add(expression.getPropertyName());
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
