// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.api.filter.capability;

/** Describes a filter function: its name, return type and arguments. */
public interface FunctionName {
}
