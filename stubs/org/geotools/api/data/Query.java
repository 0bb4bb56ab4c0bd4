// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.data;

import org.geotools.api.filter.Filter;

/** A request for the features of a source that pass a filter (each source holds one type, so the name only labels it). */
public class Query {

    private final Filter filter;

    public Query(String typeName, Filter filter) {
        // typeName dropped, unlike GeoTools.
        this.filter = filter;
    }

    /** @return the filter, or null for all features */
    public Filter getFilter() {
        return filter;
    }
}
