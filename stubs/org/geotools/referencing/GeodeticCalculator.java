// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.referencing;

import java.awt.geom.Point2D;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.Position2D;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;

/**
 * Distances and destinations on the earth by great-circle formulas on a sphere of the
 * earth's mean radius (within about 0.5% of the ellipsoid). Points are longitude/latitude in degrees.
 */
public class GeodeticCalculator {

    private static final double RADIUS = 6371008.8;

    private final CoordinateReferenceSystem crs;
    private double startLon;
    private double startLat;
    private double destLon;
    private double destLat;

    /** @param crs the CRS of the positions given without one */
    public GeodeticCalculator(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    public CoordinateReferenceSystem getGeographicCRS() {
        return DefaultGeographicCRS.WGS84;
    }

    /**
     * There is no range check in this stub, unlike GeoTools, which throws IllegalArgumentException
     * for a latitude outside ±90 degrees.
     */
    public void setStartingGeographicPoint(double lon, double lat) {
        startLon = lon;
        startLat = lat;
    }

    public void setStartingGeographicPoint(Point2D point) {
        setStartingGeographicPoint(point.getX(), point.getY());
    }

    public void setDestinationGeographicPoint(Point2D point) {
        destLon = point.getX();
        destLat = point.getY();
    }

    public void setStartingPosition(Position2D position) throws TransformException {
        setStartingGeographicPoint(toGeographic(position));
    }

    public void setDestinationPosition(Position2D position) throws TransformException {
        setDestinationGeographicPoint(toGeographic(position));
    }

    private Point2D toGeographic(Position2D position) throws TransformException {
        CoordinateReferenceSystem from = position.getCoordinateReferenceSystem() != null
                ? position.getCoordinateReferenceSystem() : crs;
        try {
            Coordinate c = CRS.findMathTransform(from, DefaultGeographicCRS.WGS84).transform(new Coordinate(position.x, position.y));
            return new Point2D.Double(c.x, c.y);
        } catch (FactoryException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }

    /**
     * Sets the destination by a direction from the start.
     * @param azimuth degrees clockwise from north
     * @param distance metres
     */
    public void setDirection(double azimuth, double distance) {
        double lat1 = Math.toRadians(startLat);
        double theta = Math.toRadians(azimuth);
        double delta = distance / RADIUS;
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(delta) + Math.cos(lat1) * Math.sin(delta) * Math.cos(theta));
        double dLon = Math.atan2(Math.sin(theta) * Math.sin(delta) * Math.cos(lat1),
                Math.cos(delta) - Math.sin(lat1) * Math.sin(lat2));
        destLat = Math.toDegrees(lat2);
        destLon = ((startLon + Math.toDegrees(dLon)) + 540) % 360 - 180;
    }

    public Point2D getDestinationGeographicPoint() {
        return new Point2D.Double(destLon, destLat);
    }

    /** @return the great-circle distance from start to destination in metres (haversine) */
    public double getOrthodromicDistance() {
        // A point never set counts as 0,0 in this stub, unlike GeoTools, which throws
        // IllegalStateException.
        double lat1 = Math.toRadians(startLat);
        double lat2 = Math.toRadians(destLat);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(destLon - startLon) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;
        return 2 * RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
