// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter;

import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.geometry.BoundingBox;

/** Makes expressions and filters. */
public interface FilterFactory {
    PropertyName property(String name);

    Literal literal(Object value);

    Filter not(Filter filter);

    Filter or(Filter filter1, Filter filter2);

    Filter isNull(Expression expression);

    Filter equal(Expression expression1, Expression expression2, boolean matchCase);

    BBOX bbox(Expression geometry, BoundingBox bounds);

    Filter overlaps(Expression geometry1, Expression geometry2);

    Filter within(Expression geometry1, Expression geometry2);

    Filter contains(Expression geometry1, Expression geometry2);
}
