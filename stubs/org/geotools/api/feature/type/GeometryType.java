// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.type;

/** The type of a geometry attribute; its name is the geometry class's simple name (e.g. "MultiPolygon"). */
public interface GeometryType extends AttributeType {
}
