// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.style;

import java.util.List;

import org.geotools.api.filter.Filter;

/** Symbolizers drawn for the features that pass a filter (an else rule: those no other rule of its pass took). */
public interface Rule {
    String getName();

    void setName(String name);

    Filter getFilter();

    void setFilter(Filter filter);

    boolean isElseFilter();

    void setElseFilter(boolean elseFilter);

    List<Symbolizer> symbolizers();
}
