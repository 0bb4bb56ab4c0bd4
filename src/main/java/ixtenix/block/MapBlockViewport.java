package ixtenix.block;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.SBGraphicsConverter;
import ixtenix.graphics.map.SBMapViewport;
import ixtenix.util.GeotoolsUtils;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.Position2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.MapViewport;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/**
 * wraps the geotools viewport
 *
 */
public class MapBlockViewport implements SBMapViewport {

    /**
     * Fallback viewport so the map can render before real bounds and a screen area arrive.
     */
    private static final Logger LOGGER = Logger.getLogger(MapBlockViewport.class.getName());

    private MapViewport mapViewport;
    /**
     * used for px - scaledpx, px-mm conversions
     */
    SBGraphicsConverter converter;

    public MapBlockViewport() {
        mapViewport = new MapViewport();
        converter = new SBGraphicsConverter(0.028346456587314606);
        //set a dummy viewport until we get one - need to do this for the initial rendering
        CoordinateReferenceSystem crs = GeotoolsUtils.getWGS84CRS();
        double lonMin = -178,lonMax= 178,latMin= -89, latMax = 89 ;
        ReferencedEnvelope envelope = new ReferencedEnvelope(lonMin, lonMax, latMin, latMax, crs);
        mapViewport.setCoordinateReferenceSystem(crs);
        mapViewport.setBounds(envelope);
        mapViewport.setMatchingAspectRatio(true);
        // The transforms divide by screen area width and height, so this placeholder area must
        // never be empty.
        mapViewport.setScreenArea(new Rectangle(0,0,100,100));

    }

    /**
     * bounds wrapper
     * @return
     */
    public ReferencedEnvelope getBounds() {
        return mapViewport.getBounds();
    }

    /**
     * 
     * bounds wrapper
     */
    public void setBounds(ReferencedEnvelope bounds) {
        mapViewport.setBounds(bounds);
    }

    /**
     * wraps the mapviewport setscreenarea - set the size of the print
     * @param areaInPx
     */
    public void setViewportScreenArea(Rectangle areaInPx) {
        mapViewport.setScreenArea(areaInPx);
    }

    /**
     * to keep map draw the same when printed - may change aspect of the screen area to
     * match as close as possible the aspect of the viewport bounds
     * @param value
     */
    public void setMatchAspectRatio(boolean value) {
        mapViewport.setMatchingAspectRatio(value);
    }

    /**
     * can use this to edit the viewport's attributes
     * @return
     */
    public MapViewport getMapViewport() {
        return mapViewport;
    }

    /**
     *
     * @return get the area in mm where the map to draw
     */
    @Override
    public Rectangle2D.Float getMapArea() {
        // Screen area pixels go back to mm through the block's converter, so the result sits in
        // the same frame as the mm positions the other methods take.
        float xMM = converter.convertUnscaledPixelsToFloat(mapViewport.getScreenArea().x);
        float yMM = converter.convertUnscaledPixelsToFloat(mapViewport.getScreenArea().y);
        float widthMM = converter.convertUnscaledPixelsToFloat(mapViewport.getScreenArea().width);
        float heightMM = converter.convertUnscaledPixelsToFloat(mapViewport.getScreenArea().height);
        return new Rectangle2D.Float(xMM, yMM, widthMM, heightMM);
    }

    /**
     * set the area for the map, mapAreaInPx is the xywh of the mapViewport,
     * must be within the block size.
     * The viewpoort has to have correct aspect for the map,
     * so set the viewport reference bounds and crs  in props and
     * let the system calculate the bounds to match aspect
     * @param mapAreaInPx
     * @param props
     */
    public void setMapAreaAndBounds(Rectangle mapAreaInPx, MapBlockProperties props) {
        // The screen area and the matching flag are set before the bounds so any aspect adjustment
        // of the bounds uses the new area.
        mapViewport.setScreenArea(mapAreaInPx);
        try {
            //we have to have both: bounds and screenArea because we have to have
            //aspect ratio map/screenArea : because the map is has to be saved
            //and reloaded with the same aspect ratio to look the same
            mapViewport.setMatchingAspectRatio(true);
            mapViewport.setBounds(props.getReferenceEnvelope());
            mapViewport.setCoordinateReferenceSystem(props.getCRS());

        } catch (FactoryException | TransformException ex) {
            // On failure the new screen area is kept while the bounds and CRS may stay as they
            // were.
            LOGGER.log(Level.SEVERE, "Error setting viewport on map", ex);
        }
    }

    /**
     * calculate the lat/lon area on the map from mm upper left - lower right
     */
    public ReferencedEnvelope convertMMRectToMapUnits(Rectangle2D.Float rect) {
        //can return null

        AffineTransform screenToWorld = calculateScreenToWorldTransformRelativeToViewport();

        if (screenToWorld == null) {
            return null;
        }

        // The rectangle is taken relative to the map area's corner, not the block's, because no
        // offset is subtracted here.
        Rectangle searchAreaPx = calcRectInUnscaledPixels(rect);
        Rectangle2D searchAreaMapUnits = screenToWorld.createTransformedShape(searchAreaPx).getBounds2D();
        // The result is the axis-aligned box around the transformed rectangle, in the viewport
        // CRS.
        ReferencedEnvelope bbox = new ReferencedEnvelope(searchAreaMapUnits, mapViewport.getCoordinateReferenceSystem());

        bbox.setCoordinateReferenceSystem(mapViewport.getCoordinateReferenceSystem());
        return bbox;
    }

    /**
     * used to convert mapposition (mm relative to whole chart) to lon/lat
     * @param x
     * @param y
     * @return
     */
    public Position2D getLatLonOfMapPosition(float x, float y) {
        //upper left corner of block is 0,0 for jts

        AffineTransform tr = calculateScreenToWorldTransformRelativeToViewport();
        if (tr == null) {
            return null;
        }

        //correct for upper left corner position of map area
        Rectangle2D.Float mapAreaMM = getMapArea();
        // Moves from block-relative mm to map-area-relative mm, because the transform's origin is
        // the map area's upper left corner.
        float viewportX = x - mapAreaMM.x;
        float viewportY = y - mapAreaMM.y;
        Point pointInPx = calculatePointInUnscaledPixels(new Point2D.Float(viewportX, viewportY));
        Position2D pos = new Position2D(pointInPx.x, pointInPx.y);
        tr.transform(pos, pos);
        pos.setCoordinateReferenceSystem(mapViewport.getCoordinateReferenceSystem());
        return pos;
    }

    @Override
    public Position2D getLatLonOfMapPosition(Point2D.Float mapPosition) {
        return getLatLonOfMapPosition(mapPosition.x, mapPosition.y);
    }

    /**
     * used for zooming - mouse wheel
     * if we zoom, the newbounds are based on zoom in wgs84 not from coord reference system!
     * the map will go weird on wgs84 but when drawing will show as crs if crs is specified
     * @param pointInMM
     * @param zoom
     * @return bounds in wgs84
     */
    public ReferencedEnvelope calculateZoomAtPoint(Point2D.Float pointInMM, double zoom) {

        //work it out from the transform - more difficulr but better fidelity in wgs84
        ReferencedEnvelope boundsWGS84 = getViewportBoundsInWGS84();
        if (boundsWGS84 == null) {
            return null;
        }

        // The zoom factor is clamped before the transform is built, so the same factor scales both
        // axes and the aspect is kept.
        zoom = calculateMaxAllowedZoom(zoom, boundsWGS84);
        AffineTransform screenToWorld = getSimpleScreenToWorldTransform(boundsWGS84);
        if (screenToWorld == null) {
            return null;
        }

        // Pixel position of the zoom point: 72 / 25.4 is about 2.835 px per mm, so 10 mm is about
        // 28 px.
        Point zoomPointPx = calculatePointInUnscaledPixels(pointInMM);

        //now do the zoom calcs
        screenToWorld.translate(zoomPointPx.x, zoomPointPx.y);
        // Translate, scale, translate back keeps the zoom point fixed. With width 200 px, a point
        // at 50 and zoom 0.5, the edges 0 and 200 map to old pixels 25 and 125.
        screenToWorld.scale(zoom, zoom);
        screenToWorld.translate(-zoomPointPx.x, -zoomPointPx.y);

        //now calc new bounds

        //convert to WGS 84
        Position2D lowerCorner = new Position2D();
        Position2D upperCorner = new Position2D();
        // Pixel row 0 is the top, i.e. max Y, so the far corner's y is the smaller value and is
        // passed first below.
        screenToWorld.transform(new Point2D.Float(0, 0), lowerCorner);
        screenToWorld.transform(new Point2D.Float(mapViewport.getScreenArea().width,
                mapViewport.getScreenArea().height), upperCorner);
               //assume that the y axis of this CRS is lon, transform requires lon as first
        ReferencedEnvelope newBounds = new ReferencedEnvelope(lowerCorner.x, upperCorner.x,
                upperCorner.y, lowerCorner.y, DefaultGeographicCRS.WGS84);
        return newBounds;
    }

    /**
     * used when the user drags a rect on the map block to zoom to just that area
     * @param mmRectRelativeToMapBox
     * @return
     */
    public ReferencedEnvelope calculateZoomToRect(Rectangle2D.Float mmRectRelativeToMapBox) {

        //work it out from the transform - more difficulr but better fidelity in wgs84
        ReferencedEnvelope boundsWGS84 = getViewportBoundsInWGS84();
        if (boundsWGS84 == null) {
            return null;
        }

        AffineTransform screenToWorld = getSimpleScreenToWorldTransform(boundsWGS84);
        if (screenToWorld == null) {
            return null;
        }

        //convert to px
        Rectangle zoomAreaInPx = calcRectInUnscaledPixels(mmRectRelativeToMapBox);

        LOGGER.log(Level.CONFIG, "zoom to rect {1}", new Object[]{mmRectRelativeToMapBox});

       //convert to WGS 84
        Position2D upperLeftCorner = new Position2D();
        Position2D lowerRightCorner = new Position2D();
        // Both corners stay in WGS84 because the transform is built from the WGS84 bounds, not the
        // viewport CRS.
        screenToWorld.transform(new Position2D(zoomAreaInPx.x, zoomAreaInPx.y), upperLeftCorner);
        screenToWorld.transform(new Position2D(zoomAreaInPx.x + zoomAreaInPx.width, zoomAreaInPx.y + zoomAreaInPx.height), lowerRightCorner);

        //assume that the y axis of this CRS is lon, transform requires lon as first
        //may throw an error of xmax must be > xmin here
        ReferencedEnvelope newBounds = new ReferencedEnvelope(upperLeftCorner.x, lowerRightCorner.x,
                lowerRightCorner.y, upperLeftCorner.y, DefaultGeographicCRS.WGS84);
        // expand to minimum width/height to avoid crashes on draw
        if (newBounds.getWidth() < MapBlockProperties.MIN_LONGITUDE_RANGE) {
            // Grows by half the shortfall on each side, so the box keeps its centre and ends
            // exactly at the minimum. A width 0.006 short of it gets 0.003 on each side.
            newBounds.expandBy((MapBlockProperties.MIN_LONGITUDE_RANGE - newBounds.getWidth()) * 0.5, 0);
        }

        if (newBounds.getHeight() < MapBlockProperties.MIN_LATITUDE_RANGE) {
            newBounds.expandBy(0, (MapBlockProperties.MIN_LATITUDE_RANGE - newBounds.getHeight()) * 0.5);
        }
        return newBounds;
    }

    /**
     * 
     * @param posLonLat
     * @return position in mm wrt the block upper left corner
     */
    @Override
    public Point2D.Float getMMPositionFromLatLon(Position2D posLonLat) {

        AffineTransform tr = calculateWorldToScreenTransformRelativeToViewport();

        if (tr == null) {
            return null;
        }

        // The input is moved into the viewport CRS first, because the world-to-screen transform
        // works in that CRS.
        Position2D posOnMap = GeotoolsUtils.convertPositionToCRS(posLonLat, mapViewport.getCoordinateReferenceSystem());
        Position2D posPxRelativeToViewport = new Position2D();

        tr.transform(posOnMap, posPxRelativeToViewport);

       //need to get the pos wrt parent block upper left corner correcting mapviewport upperleft corner
        Point posPxRelativeToBlock = new Point(new Point((int) posPxRelativeToViewport.x + mapViewport.getScreenArea().x,
                (int) posPxRelativeToViewport.y + mapViewport.getScreenArea().y));

        Point2D.Float posMM = converter.convertUnscaledPixelsToMMPoint(posPxRelativeToBlock);

        return posMM;
    }

  /*
     * convert rectangle in mm to unscaled pixels
     */
    public Rectangle calcRectInUnscaledPixels(Rectangle2D.Float rectInMM) {
        //convert to pixels, used for zoom to rect and calcuate map bounds
        float DPI = 72f;
        // Every mm-to-pixel helper here uses a fixed 72 DPI, about 2.835 px per mm, whatever the
        // device resolution.
        float pixPerMM = DPI / 25.4f; //constant for mm to pixels
        SBGraphicsConverter converter = new SBGraphicsConverter(pixPerMM / 100);
        int xPixels = converter.convertFloatToUnscaledPixels(rectInMM.x);
        int yPixels = converter.convertFloatToUnscaledPixels(rectInMM.y);
        int widthPixels = converter.convertFloatToUnscaledPixels(rectInMM.width);
        int heightPixels = converter.convertFloatToUnscaledPixels(rectInMM.height);
        return new Rectangle(xPixels, yPixels, widthPixels, heightPixels);
    }

    /*
     * convert rectangle in mm to pixels scaled by the given zoom
     */
    public Rectangle calcRectInScaledPixels(Rectangle2D.Float mapBlockArea, double zoom) {
        //convert to pixels, used for zoom to rect and calcuate map bounds
        float DPI = 72f;
        float pixPerMM = DPI / 25.4f; //constant for mm to pixels
        SBGraphicsConverter converter = new SBGraphicsConverter(pixPerMM / 100);
        // Only this helper applies a zoom, so its pixels are not in the unscaled frame the
        // transforms use.
        converter.setZoom(zoom);
        int xPixels = converter.convertFloatToScaledPixels(mapBlockArea.x);
        int yPixels = converter.convertFloatToScaledPixels(mapBlockArea.y);
        int widthPixels = converter.convertFloatToScaledPixels(mapBlockArea.width);
        int heightPixels = converter.convertFloatToScaledPixels(mapBlockArea.height);
        return new Rectangle(xPixels, yPixels, widthPixels, heightPixels);
    }

    /*
     * convert mm to unscaled pixels
     */
    public Point calculatePointInUnscaledPixels(Point2D.Float pointInMM) {
        //convert to pixels, used for zoom to rect and calcuate map bounds
        float DPI = 72f;
        float pixPerMM = DPI / 25.4f; //constant for mm to pixels
        SBGraphicsConverter converter = new SBGraphicsConverter(pixPerMM / 100);
        int x = converter.convertFloatToUnscaledPixels(pointInMM.x);
        int y = converter.convertFloatToUnscaledPixels(pointInMM.y);
        return new Point(x, y);
    }

      /*
     * convert px to mm
     */
    private Point2D.Float calculatePointInMMFromPixels(Point pointInPx) {
        float DPI = 72f;
        float pixPerMM = DPI / 25.4f; //constant for mm to pixels
        SBGraphicsConverter converter = new SBGraphicsConverter(pixPerMM / 100);
        float x = converter.convertUnscaledPixelsToFloat(pointInPx.x);
        float y = converter.convertUnscaledPixelsToFloat(pointInPx.y);
        return new Point2D.Float(x, y);

    }

    /**
     * get the world coords of the point in px where px is on screen wrt most upper left corner of block
     * @param point
     * @return
     */
    private Position2D calculateMapPositionOfPointInPx(Point point) {
        //transforms from screen area to world area
        AffineTransform at = calculateScreenToWorldTransformRelativeToViewport();
        // The transform's origin is the map area's corner, so a block-relative point is offset by
        // the screen area origin. calculateMapPan only uses differences, so that offset cancels
        // there.
        Position2D pos = new Position2D(point.x, point.y);
        at.transform(pos, pos);
        pos.setCoordinateReferenceSystem(mapViewport.getCoordinateReferenceSystem());
        return pos;
    }

    /**
     * gets the auffine transform relative to the mapviewport, relative to the
     *most top left corner of the block
     * @return
     */
    private AffineTransform calculateScreenToWorldTransformRelativeToViewport() {
        // World units per pixel. Bounds 10 wide over 200 px gives 0.05 per px, and pixel (0,0)
        // maps to (minX, maxY) because y is flipped.
        double xscale = mapViewport.getBounds().getWidth() / mapViewport.getScreenArea().getWidth();
        double yscale = mapViewport.getBounds().getHeight() / mapViewport.getScreenArea().getHeight();
        AffineTransform screenToWorld = new AffineTransform(xscale, 0.0, 0.0, -yscale, mapViewport.getBounds().getMinX(), mapViewport.getBounds().getMaxY());
        return screenToWorld;
    }

    /**
     * gets the auffine transform relative to the mapviewport, relative to the
     *most top left corner of the block
     * @return
     */
    private AffineTransform calculateWorldToScreenTransformRelativeToViewport() {
        // Inverse of the screen-to-world transform: px = xscale * (X - minX), py = yscale * (maxY
        // - Y).
        double xscale = mapViewport.getScreenArea().getWidth() / mapViewport.getBounds().getWidth();
        double yscale = mapViewport.getScreenArea().getHeight() / mapViewport.getBounds().getHeight();
        AffineTransform screenToWorld = new AffineTransform(xscale, 0.0, 0.0, -yscale, -xscale * mapViewport.getBounds().getMinX(), yscale * mapViewport.getBounds().getMaxY());
        return screenToWorld;
    }

    /**
     *
     * @param zoom
     * @param bounds
     * @return the max allowed zoom in case of maxing out or min zoom
     */
    private static double calculateMaxAllowedZoom(double zoom, ReferencedEnvelope bounds) {
        //zoom is a multiplier, <1 is zoom in

        double newWidth = zoom * bounds.getWidth();
        double newHeight = zoom * bounds.getHeight();
        double lonZoom = zoom;
        double latZoom = zoom;
        //no more than 0.01 degs for display to avoid rounding errors
        //no more than 540 lon 270 lat wide
        if (newWidth < MapBlockProperties.MIN_LONGITUDE_RANGE) {
            // One factor per axis that would land exactly on the limit. Both are computed so the
            // stricter one can win below.
            lonZoom = MapBlockProperties.MIN_LONGITUDE_RANGE / bounds.getWidth();
        } else if (newWidth > MapBlockProperties.MAX_LONGITUDE_RANGE) {
            lonZoom = MapBlockProperties.MAX_LONGITUDE_RANGE / bounds.getWidth();
        }

        if (newHeight < MapBlockProperties.MIN_LATITUDE_RANGE) {
            latZoom = MapBlockProperties.MIN_LATITUDE_RANGE / bounds.getHeight();
        } else if (newHeight > MapBlockProperties.MAX_LATITUDE_RANGE) {
            latZoom = MapBlockProperties.MAX_LATITUDE_RANGE / bounds.getHeight();
        }

        // For zoom out (> 1) the smaller factor keeps both axes under their maximum. Otherwise the
        // larger keeps both above their minimum. At exactly 1 a range already outside the limits
        // is still pulled back.
        return zoom > 1 ? Math.min(lonZoom, latZoom) : Math.max(lonZoom, latZoom);
    }

    public ReferencedEnvelope getViewportBoundsInWGS84() {
        ReferencedEnvelope bounds = mapViewport.getBounds();
        bounds.setCoordinateReferenceSystem(mapViewport.getCoordinateReferenceSystem());
        ReferencedEnvelope boundsWGS84 = null;
        try {
            // Null is returned when the transform fails, and every zoom caller checks for it.
            boundsWGS84 = bounds.transform(DefaultGeographicCRS.WGS84, true);
        } catch (TransformException | FactoryException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return boundsWGS84;
    }

    /**
     * this transforms relative to bounds specified by outside and flips y
     * to convert from screen to lon/lat
     * @param bounds
     * @return
     */
    private AffineTransform getSimpleScreenToWorldTransform(ReferencedEnvelope bounds) {
        double xscale = bounds.getWidth() / mapViewport.getScreenArea().getWidth();
        double yscale = bounds.getHeight() / mapViewport.getScreenArea().getHeight();
        // Same layout as the viewport transform, but over the given bounds, so zoom maths runs in
        // WGS84 while the screen area stays the same.
        return new AffineTransform(xscale, 0.0, 0.0, -yscale, bounds.getMinX(), bounds.getMaxY());
    }

    /**
     * returns the new reference bounds after pan in the crs coordinates of the reference bounds
     * @param dragOrigin
     * @param dragDestination
     * @return
     */
    public ReferencedEnvelope calculateMapPan(Point2D.Float dragOrigin, Point2D.Float dragDestination) {

        //convert to px
        Point originInPx = calculatePointInUnscaledPixels(dragOrigin);
        Point destInPx = calculatePointInUnscaledPixels(dragDestination);

        // Origin and destination in the same pixel means no pan, signalled by null.
        if (originInPx.equals(destInPx)) {
            return null;
        }
        //convert px to latlon
        Position2D originPos = calculateMapPositionOfPointInPx(originInPx);
        Position2D destPos = calculateMapPositionOfPointInPx(destInPx);

        // Origin minus destination moves the bounds against the drag so the map content follows
        // the cursor. Dragging east shifts the bounds west.
        double deltaX = originPos.x - destPos.x; //not flipped neg is right pos is left
        double deltaY = originPos.y - destPos.y;

        double newMaxX = mapViewport.getBounds().getMaxX() + deltaX;
        double newMinX = mapViewport.getBounds().getMinX() + deltaX;
        double newMaxY = mapViewport.getBounds().getMaxY() + deltaY;
        double newMinY = mapViewport.getBounds().getMinY() + deltaY;

        // Pan bounds stay in the viewport CRS, unlike the zoom methods, which return WGS84.
        ReferencedEnvelope newBounds = new ReferencedEnvelope(newMinX, newMaxX, newMinY, newMaxY, mapViewport.getCoordinateReferenceSystem());

        return newBounds;
    }

}
