// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature.simple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.geotools.api.feature.Property;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.Name;
import org.geotools.api.filter.identity.FeatureId;
import org.geotools.feature.NameImpl;

/** A feature as {@link SimpleFeatureBuilder} builds it: an id, its type, and one value per attribute. */
public final class SimpleFeatureImpl implements SimpleFeature {

    private record Attribute(Name getName, Object getValue) implements Property {
    }

    private final String id;
    private final SimpleFeatureType type;
    private final Object[] values;

    SimpleFeatureImpl(String id, SimpleFeatureType type, Object[] values) {
        this.id = id;
        this.type = type;
        this.values = values;
    }

    @Override
    public Object getAttribute(String name) {
        int i = type.getAttributeNames().indexOf(name);
        return i < 0 ? null : values[i];
    }

    @Override
    public SimpleFeatureType getFeatureType() {
        return type;
    }

    @Override
    public Collection<Property> getProperties() {
        List<String> names = type.getAttributeNames();
        List<Property> properties = new ArrayList<>(names.size());
        for (int i = 0; i < names.size(); i++) {
            properties.add(new Attribute(new NameImpl(names.get(i)), values[i]));
        }
        return properties;
    }

    @Override
    public FeatureId getIdentifier() {
        // The id is a lambda here, so two ids are equal only if they are the same object, unlike
        // GeoTools' FeatureIdImpl, which compares the id strings.
        return () -> id;
    }
}
