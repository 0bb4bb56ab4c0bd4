// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.geometry.jts;

import org.geotools.api.geometry.BoundingBox;
import org.geotools.api.geometry.MismatchedDimensionException;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;

/** Geometry helpers. */
public final class JTS {

    private JTS() {
    }

    /** @return a copy of the geometry with every coordinate transformed */
    public static Geometry transform(Geometry geometry, MathTransform transform)
            throws MismatchedDimensionException, TransformException {
        Geometry copy = geometry.copy();
        TransformException[] failure = new TransformException[1];
        copy.apply(new CoordinateSequenceFilter() {
            @Override
            public void filter(CoordinateSequence seq, int i) {
                try {
                    Coordinate c = transform.transform(new Coordinate(seq.getX(i), seq.getY(i)));
                    seq.setOrdinate(i, CoordinateSequence.X, c.x);
                    seq.setOrdinate(i, CoordinateSequence.Y, c.y);
                } catch (TransformException e) {
                    failure[0] = e;
                }
            }

            @Override
            public boolean isDone() {
                return failure[0] != null;
            }

            @Override
            public boolean isGeometryChanged() {
                return true;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        return copy;
    }

    /** @return the box as a rectangle polygon */
    public static Polygon toGeometry(BoundingBox box) {
        double x1 = box.getMinX(), x2 = box.getMaxX(), y1 = box.getMinY(), y2 = box.getMaxY();
        return JTSFactoryFinder.getGeometryFactory().createPolygon(new Coordinate[] {
            new Coordinate(x1, y1), new Coordinate(x1, y2), new Coordinate(x2, y2), new Coordinate(x2, y1), new Coordinate(x1, y1)});
    }
}
