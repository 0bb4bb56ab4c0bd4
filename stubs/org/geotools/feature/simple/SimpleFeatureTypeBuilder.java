// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.List;

import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;

/** Builds a feature type from a name, a CRS and attributes added in order. */
public class SimpleFeatureTypeBuilder {

    private String name;
    private CoordinateReferenceSystem crs;
    private final List<String> names = new ArrayList<>();
    private final List<Class<?>> bindings = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setCRS(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    public void add(String attributeName, Class<?> binding) {
        names.add(attributeName);
        bindings.add(binding);
    }

    /**
     * Field widths only matter when writing a file format, which the stand-in never does:
     * values are kept whole, so this just continues the chain to the next add.
     */
    public SimpleFeatureTypeBuilder length(int length) {
        return this;
    }

    public SimpleFeatureType buildFeatureType() {
        return new SimpleFeatureTypeImpl(name, names, bindings, crs);
    }
}
