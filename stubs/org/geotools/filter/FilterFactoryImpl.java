// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.filter;

import java.util.function.BiPredicate;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.filter.expression.Literal;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.geometry.BoundingBox;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;

/** Makes the expressions and filters; spatial tests are JTS's. */
public class FilterFactoryImpl implements FilterFactory {

    private record Property(String getPropertyName) implements PropertyName {
        @Override
        public Object evaluate(Object object) {
            // Only features are read here, and any other object gives null. GeoTools' property
            // names also read other objects through its property accessors.
            return object instanceof SimpleFeature f ? f.getAttribute(getPropertyName) : null;
        }
    }

    private record Value(Object getValue) implements Literal {
        @Override
        public Object evaluate(Object object) {
            return getValue;
        }
    }

    @Override
    public PropertyName property(String name) {
        return new Property(name);
    }

    @Override
    public Literal literal(Object value) {
        return new Value(value);
    }

    @Override
    public Filter not(Filter filter) {
        // Filters made here are lambdas and equal only to themselves, where GeoTools' logic
        // filters compare equal by their child filters.
        return o -> !filter.evaluate(o);
    }

    @Override
    public Filter or(Filter filter1, Filter filter2) {
        return o -> filter1.evaluate(o) || filter2.evaluate(o);
    }

    @Override
    public Filter isNull(Expression expression) {
        return o -> expression.evaluate(o) == null;
    }

    @Override
    public Filter equal(Expression expression1, Expression expression2, boolean matchCase) {
        return o -> equal(expression1.evaluate(o), expression2.evaluate(o), matchCase);
    }

    /** Numbers compare by value (also against a numeric string), everything else by its text. */
    private static boolean equal(Object a, Object b, boolean matchCase) {
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
            } catch (NumberFormatException notNumeric) {
                // compare as text below
            }
        }
        return matchCase ? a.toString().equals(b.toString()) : a.toString().equalsIgnoreCase(b.toString());
    }

    @Override
    public BBOX bbox(Expression geometry, BoundingBox bounds) {
        Envelope box = new Envelope(bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY());
        return o -> geometry.evaluate(o) instanceof Geometry g && g.getEnvelopeInternal().intersects(box);
    }

    @Override
    public Filter overlaps(Expression geometry1, Expression geometry2) {
        return spatial(geometry1, geometry2, Geometry::overlaps);
    }

    @Override
    public Filter within(Expression geometry1, Expression geometry2) {
        return spatial(geometry1, geometry2, Geometry::within);
    }

    @Override
    public Filter contains(Expression geometry1, Expression geometry2) {
        return spatial(geometry1, geometry2, Geometry::contains);
    }

    private static Filter spatial(Expression e1, Expression e2, BiPredicate<Geometry, Geometry> test) {
        return o -> e1.evaluate(o) instanceof Geometry g1 && e2.evaluate(o) instanceof Geometry g2 && test.test(g1, g2);
    }
}
