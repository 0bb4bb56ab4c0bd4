// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.factory;

import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.StyleFactory;
import org.geotools.filter.FilterFactoryImpl;
import org.geotools.styling.StyleFactoryImpl;
import org.geotools.util.factory.Hints;

/** Gives the filter and style factories (one of each: hints change nothing). */
public final class CommonFactoryFinder {

    private static final FilterFactory FILTER_FACTORY = new FilterFactoryImpl();
    private static final StyleFactory STYLE_FACTORY = new StyleFactoryImpl();

    private CommonFactoryFinder() {
    }

    public static FilterFactory getFilterFactory() {
        return FILTER_FACTORY;
    }

    public static FilterFactory getFilterFactory(Hints hints) {
        return FILTER_FACTORY;
    }

    public static StyleFactory getStyleFactory() {
        return STYLE_FACTORY;
    }
}
