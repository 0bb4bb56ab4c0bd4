// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.feature.simple;

import java.util.List;

import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.GeometryDescriptor;
import org.geotools.api.feature.type.GeometryType;
import org.geotools.api.feature.type.Name;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.feature.NameImpl;
import org.locationtech.jts.geom.Geometry;

/** A feature type as {@link SimpleFeatureTypeBuilder} builds it. */
public final class SimpleFeatureTypeImpl implements SimpleFeatureType {

    /** A geometry attribute, which is also its own type. */
    private record GeometryAttribute(String localName, Class<?> binding) implements GeometryDescriptor, GeometryType {
        @Override
        public GeometryType getType() {
            return this;
        }

        @Override
        public String getLocalName() {
            return localName;
        }

        @Override
        public Class<?> getBinding() {
            return binding;
        }

        @Override
        public Name getName() {
            // This gives the type's name, such as "MultiPolygon", where a GeoTools descriptor
            // gives the attribute's name; getLocalName gives "the_geom".
            return new NameImpl(binding.getSimpleName());
        }
    }

    private final String typeName;
    private final List<String> names;
    private final GeometryDescriptor geometry;
    private final CoordinateReferenceSystem crs;

    SimpleFeatureTypeImpl(String typeName, List<String> names, List<Class<?>> bindings, CoordinateReferenceSystem crs) {
        this.typeName = typeName;
        this.names = List.copyOf(names);
        this.crs = crs;
        int g = 0;
        while (g < bindings.size() && !Geometry.class.isAssignableFrom(bindings.get(g))) {
            g++;
        }
        geometry = g < bindings.size() ? new GeometryAttribute(names.get(g), bindings.get(g)) : null;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public List<String> getAttributeNames() {
        return names;
    }

    @Override
    public GeometryDescriptor getGeometryDescriptor() {
        return geometry;
    }

    @Override
    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }
}
