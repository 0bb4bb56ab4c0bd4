/*
 * Declares conversions from float x/y positions to world and WGS84 positions, and from
 * longitude/latitude back to a point.
 */
package ixtenix.graphics.map;

import java.awt.geom.Point2D;

import org.geotools.geometry.Position2D;

public interface MapPositionCalculator {
    public Position2D calculateWorldPos(float x, float y);

    public Point2D.Float getMMPositionFromLonLat(float lon, float lat);

    Position2D getWorldPosInWGS84(float x, float y);
}
