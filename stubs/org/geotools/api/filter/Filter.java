// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter;

/** A test on an object (here always a feature). */
public interface Filter {
    boolean evaluate(Object object);

    default Object accept(FilterVisitor visitor, Object extraData) {
        return visitor.visit(this, extraData);
    }
}
