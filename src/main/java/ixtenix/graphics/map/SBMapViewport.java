/*
 * Declares a rectangular map area and conversions between positions within it and
 * latitude/longitude positions.
 */
package ixtenix.graphics.map;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.geotools.geometry.Position2D;

public interface SBMapViewport  {

	public Rectangle2D.Float getMapArea();

	public Position2D getLatLonOfMapPosition(Point2D.Float position);
	public Point2D.Float getMMPositionFromLatLon(Position2D latLon);
}
