// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing.operation.projection;

/**
 * Base of map projections. The stand-in's projections are proj4j's, which make no sanity
 * checks that could be skipped: the switch is kept for callers that set it, and read by nothing.
 */
public abstract class MapProjection {
    public static boolean SKIP_SANITY_CHECKS;
}
