// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.feature.type;

/** The type of an attribute: the Java class its values have. */
public interface AttributeType {
    Class<?> getBinding();

    Name getName();
}
