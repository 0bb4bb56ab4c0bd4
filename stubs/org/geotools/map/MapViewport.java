// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.map;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * The world area of a map (in its CRS) and the screen area it is drawn into. When matching the
 * aspect ratio, the bounds are widened about their centre to the screen area's shape.
 */
public class MapViewport {

    private static final Logger LOGGER = Logger.getLogger(MapViewport.class.getName());

    private CoordinateReferenceSystem crs;
    private ReferencedEnvelope requestedBounds;
    private ReferencedEnvelope bounds;
    private Rectangle screenArea = new Rectangle();
    private boolean matchingAspectRatio;

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    /** Sets the CRS, transforming the bounds into it. */
    public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs) {
        if (requestedBounds != null && requestedBounds.getCoordinateReferenceSystem() != null && crs != null
                && requestedBounds.getCoordinateReferenceSystem() != crs) {
            try {
                requestedBounds = requestedBounds.transform(crs, true);
            } catch (TransformException | FactoryException e) {
                LOGGER.log(Level.WARNING, "Viewport bounds can't be transformed to " + crs, e);
                requestedBounds.setCoordinateReferenceSystem(crs);
            }
        }
        this.crs = crs;
        update();
    }

    /** @return a copy of the bounds, or null when none are set */
    public ReferencedEnvelope getBounds() {
        return bounds == null ? null : new ReferencedEnvelope(bounds);
    }

    /** Sets the bounds; the viewport takes their CRS when they have one. */
    public void setBounds(ReferencedEnvelope requested) {
        requestedBounds = new ReferencedEnvelope(requested);
        if (requested.getCoordinateReferenceSystem() != null) {
            crs = requested.getCoordinateReferenceSystem();
        } else {
            requestedBounds.setCoordinateReferenceSystem(crs);
        }
        update();
    }

    public Rectangle getScreenArea() {
        return new Rectangle(screenArea);
    }

    public void setScreenArea(Rectangle screenArea) {
        this.screenArea = new Rectangle(screenArea);
        update();
    }

    public boolean isMatchingAspectRatio() {
        return matchingAspectRatio;
    }

    public void setMatchingAspectRatio(boolean matchingAspectRatio) {
        this.matchingAspectRatio = matchingAspectRatio;
        update();
    }

    /** @return world to screen: bounds onto the screen area, y flipped; null until both are set */
    public AffineTransform getWorldToScreen() {
        if (bounds == null || bounds.getWidth() <= 0 || bounds.getHeight() <= 0 || screenArea.isEmpty()) {
            return null;
        }
        double sx = screenArea.getWidth() / bounds.getWidth();
        double sy = screenArea.getHeight() / bounds.getHeight();
        return new AffineTransform(sx, 0, 0, -sy, screenArea.x - sx * bounds.getMinX(), screenArea.y + sy * bounds.getMaxY());
    }

    private void update() {
        if (requestedBounds == null) {
            return;
        }
        bounds = new ReferencedEnvelope(requestedBounds);
        if (!matchingAspectRatio || screenArea.isEmpty() || bounds.getWidth() <= 0 || bounds.getHeight() <= 0) {
            return;
        }
        double screenAspect = screenArea.getHeight() / screenArea.getWidth();
        if (bounds.getHeight() / bounds.getWidth() < screenAspect) {
            bounds.expandBy(0, (bounds.getWidth() * screenAspect - bounds.getHeight()) / 2);
        } else {
            bounds.expandBy((bounds.getHeight() / screenAspect - bounds.getWidth()) / 2, 0);
        }
    }
}
