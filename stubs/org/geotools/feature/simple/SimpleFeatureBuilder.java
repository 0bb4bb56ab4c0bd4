// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature.simple;

import java.util.concurrent.atomic.AtomicLong;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.Name;

/**
 * Builds features of one type: values are added in attribute order or set by name, and
 * {@link #buildFeature(String)} hands them over and starts the next feature with no values set.
 */
public class SimpleFeatureBuilder {

    private static final AtomicLong NEXT_ID = new AtomicLong();

    private final SimpleFeatureType type;
    private Object[] values;
    private int next;

    public SimpleFeatureBuilder(SimpleFeatureType type) {
        this.type = type;
        this.values = new Object[type.getAttributeNames().size()];
    }

    /** Sets the next attribute in order. */
    public void add(Object value) {
        // Values are stored as given, whereas GeoTools's builder converts each to its attribute's
        // binding.
        values[next++] = value;
    }

    public void set(String name, Object value) {
        int i = type.getAttributeNames().indexOf(name);
        if (i < 0) {
            throw new IllegalArgumentException("No attribute " + name + " in feature type " + type.getTypeName());
        }
        values[i] = value;
    }

    public void set(Name name, Object value) {
        set(name.toString(), value);
    }

    /**
     * @param id the feature id, or null for a new one
     * @return the feature; the builder is reset
     */
    public SimpleFeature buildFeature(String id) {
        String fid = id != null ? id : type.getTypeName() + ".fid-" + NEXT_ID.incrementAndGet();
        SimpleFeature feature = new SimpleFeatureImpl(fid, type, values);
        values = new Object[values.length];
        next = 0;
        return feature;
    }
}
