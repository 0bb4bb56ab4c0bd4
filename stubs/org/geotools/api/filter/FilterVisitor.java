// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter;

/** Visits filters. */
public interface FilterVisitor {
    /**
     * One method, unlike GeoTools's per-type visits.
     */
    Object visit(Filter filter, Object extraData);
}
