package ixtenix.graphics.map;

import java.util.Collection;

import ixtenix.block.MapBlockProperties;
import ixtenix.util.PointTransformationHelper;

import model3.Well;
import model3.WellHeader;

import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/**
 * Positions of wells in WGS84 and the map area around them.
 */
public class WellEnvelopeHelper {

    /** Smallest margin around the wells, in degrees, so that a single well gets an area too. */
    private static final double MIN_MARGIN = 0.5;
    /** Margin around the wells as a fraction of their larger extent. */
    private static final double MARGIN_FRACTION = 0.1;

    private WellEnvelopeHelper() {
    }

    /**
     * @return the well's position as longitude (x) and latitude (y) in WGS84, moved there from the
     * well's own EPSG code; null when the well has no location
     */
    public static Coordinate getWellPosition(Well well) {
        WellHeader h = well.getHeader();
        // A well needs both latitude and longitude; one of them alone gives null.
        if (h == null || h.getLat_dec() == null || h.getLong_dec() == null) {
            return null;
        }
        // The point is built with longitude as x and latitude as y.
        return PointTransformationHelper.transformPoint(
                JTSFactoryFinder.getGeometryFactory().createPoint(new Coordinate(h.getLong_dec(), h.getLat_dec())),
                h.getEpsgCode(true), "EPSG:4326").getCoordinate();
    }

    /**
     * @return the WGS84 envelope around the wells that have a location, with a margin, within the
     * bounds of the world; the whole world when no well has a location
     */
    public static ReferencedEnvelope getWellEnvelope(Collection<Well> wells) {
        Envelope env = new Envelope();
        for (Well well : wells) {
            Coordinate c = getWellPosition(well);
            if (c != null) {
                env.expandToInclude(c);
            }
        }
        // No well had a position, so the envelope is still null.
        if (env.isNull()) {
            return new ReferencedEnvelope(MapBlockProperties.LONG_MIN, MapBlockProperties.LONG_MAX,
                    MapBlockProperties.LAT_MIN, MapBlockProperties.LAT_MAX, DefaultGeographicCRS.WGS84);
        }
        // Example: wells spanning 10 by 4 degrees get max(0.5, 1.0) = 1 degree on each side. A
        // single well gets 0.5, a 1 by 1 degree area.
        env.expandBy(Math.max(MIN_MARGIN, MARGIN_FRACTION * Math.max(env.getWidth(), env.getHeight())));
        // Clamped so that the margin never reaches past the world bounds.
        return new ReferencedEnvelope(Math.max(env.getMinX(), MapBlockProperties.LONG_MIN),
                Math.min(env.getMaxX(), MapBlockProperties.LONG_MAX),
                Math.max(env.getMinY(), MapBlockProperties.LAT_MIN),
                Math.min(env.getMaxY(), MapBlockProperties.LAT_MAX), DefaultGeographicCRS.WGS84);
    }
}
