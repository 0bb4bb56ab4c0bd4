// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.geometry.jts;

import java.awt.geom.Rectangle2D;

import org.geotools.api.geometry.BoundingBox;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;

/** A JTS envelope with the CRS of its coordinates. */
public class ReferencedEnvelope extends Envelope implements BoundingBox {

    /** Points per side of the grid sampled when transforming. */
    private static final int SAMPLES = 16;

    private CoordinateReferenceSystem crs;

    public ReferencedEnvelope(double x1, double x2, double y1, double y2, CoordinateReferenceSystem crs) {
        super(x1, x2, y1, y2);
        this.crs = crs;
    }

    public ReferencedEnvelope(Rectangle2D rectangle, CoordinateReferenceSystem crs) {
        this(rectangle.getMinX(), rectangle.getMaxX(), rectangle.getMinY(), rectangle.getMaxY(), crs);
    }

    public ReferencedEnvelope(ReferencedEnvelope envelope) {
        super(envelope);
        this.crs = envelope.crs;
    }

    public CoordinateReferenceSystem getCoordinateReferenceSystem() {
        return crs;
    }

    public void setCoordinateReferenceSystem(CoordinateReferenceSystem crs) {
        this.crs = crs;
    }

    /**
     * @param lenient skip the points that can't be transformed (outside the target's area)
     *     rather than fail
     * @return the envelope of a grid of points over this one, transformed
     */
    public ReferencedEnvelope transform(CoordinateReferenceSystem target, boolean lenient)
            throws TransformException, FactoryException {
        MathTransform transform = CRS.findMathTransform(crs, target);
        Envelope result = new Envelope();
        for (int i = 0; i <= SAMPLES; i++) {
            for (int j = 0; j <= SAMPLES; j++) {
                Coordinate c = new Coordinate(getMinX() + getWidth() * i / SAMPLES, getMinY() + getHeight() * j / SAMPLES);
                try {
                    result.expandToInclude(transform.transform(c));
                } catch (TransformException e) {
                    if (!lenient) {
                        throw e;
                    }
                }
            }
        }
        if (result.isNull()) {
            throw new TransformException("No point of " + this + " can be transformed from " + crs + " to " + target, null);
        }
        return new ReferencedEnvelope(result.getMinX(), result.getMaxX(), result.getMinY(), result.getMaxY(), target);
    }

    /** @return the envelope transformed (leniently) into the CRS */
    public ReferencedEnvelope toBounds(CoordinateReferenceSystem target) throws TransformException {
        try {
            return transform(target, true);
        } catch (FactoryException e) {
            throw new TransformException(e.getMessage(), e);
        }
    }
}
