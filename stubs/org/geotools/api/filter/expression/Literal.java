// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.expression;

/** A fixed value. */
public interface Literal extends Expression {
    Object getValue();
}
