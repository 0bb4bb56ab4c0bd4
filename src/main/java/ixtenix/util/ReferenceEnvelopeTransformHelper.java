package ixtenix.util;

import java.util.Optional;
import java.util.logging.Logger;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.ReferenceIdentifier;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.jts.ReferencedEnvelope;

/**
 * This is a helper class for transforming referenced envelops between coordinate systems
 * 
 * The main transformation is between EPSG 4326 and Mercator (EPSG 3785) and back. Envelopes
 * reaching past the valid range are clipped to it before the transform, and the clipped
 * edges are then extrapolated linearly past the boundary of the transformed result.
 * 
 */
public class ReferenceEnvelopeTransformHelper {

    private static final Logger LOGGER = Logger.getLogger(ReferenceEnvelopeTransformHelper.class.getName());


    /**
     * Only the 4326 to 3785 and 3785 to 4326 pairs get clipping and extrapolation. Every other
     * pair is handed straight to GeoTools.
     */
    public static ReferencedEnvelope transformReferencedEnvelope(
            ReferencedEnvelope original, CoordinateReferenceSystem targetCRS) throws FactoryException, TransformException {
        
        CoordinateReferenceSystem sourceCRS = original.getCoordinateReferenceSystem();
        
        // This copy is needed because both extended transforms clip the envelope in place with
        // init, which would otherwise change the caller's envelope.
        ReferencedEnvelope re = new ReferencedEnvelope(
                original.getMinX(), original.getMaxX(),
                original.getMinY(), original.getMaxY(), original.getCoordinateReferenceSystem());
        

        targetCRS.getIdentifiers().stream().findFirst();
        
        ReferencedEnvelope result;
        
        if (isEPSG4326(sourceCRS) && isEPSG3785(targetCRS)) {
            result = extendedWGS84ToMercatorTransform(targetCRS, re);
 
        } else if (isEPSG3785(sourceCRS) && isEPSG4326(targetCRS)) {
              result = extendedMercatorToWGS84Transform(targetCRS, re);
            
        } else {
            //do geotools as normal
            result = re.transform(targetCRS, true);
        }
        return result;
    }

    /**
     * Clips each axis to plus or minus 2e7 m, transforms, and then replaces each clipped edge with
     * a linear extrapolation of its original value. Edges that were already in range keep their
     * transformed value.
     */
    private static ReferencedEnvelope extendedMercatorToWGS84Transform(
            CoordinateReferenceSystem targetCRS, ReferencedEnvelope re)
            throws FactoryException, TransformException {
        //transform of envelope from mercator to WGS 84
        Double minY = null;
        Double maxY = null;
        Double minX = null;
        Double maxX = null;
        // Each clip passes the current other edges back into init, so earlier clips are kept by
        // later ones.
        if (re.getMinY() < -20000000.0) {
            minY = re.getMinY();
            re.init(re.getMinX(), re.getMaxX(), -20000000.0, re.getMaxY());
            
        }
        if (re.getMaxY() > 20000000) {
            maxY = re.getMaxY();
            re.init(re.getMinX(), re.getMaxX(), re.getMinY(), 20000000.0);
        }
        if (re.getMinX() < -20000000.0) {
            minX = re.getMinX();
            re.init(-20000000.0, re.getMaxX(), re.getMinY(), re.getMaxY());
        }
        if (re.getMaxX() > 20000000) {
            maxX = re.getMaxX();
            re.init(re.getMinX(), 2e7, re.getMinY(), re.getMaxY());
        }
        ReferencedEnvelope result = re.transform(targetCRS, true);

        //deal with the 2 areas to the north and south
        double m = 4.75e-06; //slope
        // The line meets the clip edge: 4.75e-6 times 2e7 minus 10 is 85, the same limit used in
        // the other direction. Past the edge, a minY of -2.5e7 m gives -118.75 + 10 = -108.75.
        double c = -10.0; //intercept

        if (minY != null) {
            //south. place the envelope past the southern boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMinY = m * minY - c;
            result.init(result.getMinX(), result.getMaxX(), newMinY, result.getMaxY());
        }

        
        if (maxY != null) {
            //north. place the envelope past the northern boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMaxY = m * maxY + c;
            result.init(result.getMinX(), result.getMaxX(), result.getMinY(), newMaxY);
        }

        // 9e-6 times 2e7 is 180, so x carries on from the clip edge. For example, -2.5e7 m gives
        // -225.
        m = 9e-06; //slope
        if (minX != null) {
            //west. place the envelope past the western boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMinX = minX * m;
            result.init(newMinX, result.getMaxX(), result.getMinY(), result.getMaxY());
        }

        if (maxX != null) {
            //east. place the envelope past the eastern boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMaxX = maxX * m;
            result.init(result.getMinX(), newMaxX, result.getMinY(), result.getMaxY());
        }
        return result;
    }

    /**
     * Clips y to plus or minus 85 and x to plus or minus 180, transforms, and then extrapolates
     * the clipped edges in metres.
     */
    private static ReferencedEnvelope extendedWGS84ToMercatorTransform(
            CoordinateReferenceSystem targetCRS,
            ReferencedEnvelope re) throws TransformException, FactoryException {
        
        Double minY = null;
        Double maxY = null;
        Double minX = null;
        Double maxX = null;
        
        if (re.getMinY() < -85) {
            minY = re.getMinY();
            re.init(re.getMinX(), re.getMaxX(), -85, re.getMaxY());
        } 
        if (re.getMaxY() > 85) {
            maxY = re.getMaxY();
            re.init(re.getMinX(), re.getMaxX(), re.getMinY(), 85);
        } 
        if (re.getMinX() < -180) {
            minX = re.getMinX();
            re.init(-180, re.getMaxX(), re.getMinY(), re.getMaxY());
        } 
        if (re.getMaxX() > 180) {
            maxX = re.getMaxX();
            re.init(re.getMinX(), 180, re.getMinY(), re.getMaxY());
        } 

        
        ReferencedEnvelope result = re.transform(targetCRS, true);

        //deal with the 2 areas to the north and south
        double m = 211000.0; //slope
        // At the 85 clip edge this gives 211000 times 85 plus 2.105e6 = 20,040,000 m. A minY of
        // -90 gives -18,990,000 - 2,105,000 = -21,095,000 m.
        double c = 2.105E06; //intercept

        if (minY != null) {
            //south. place the envelope past the southern boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMinY = m * minY - c;
            result.init(result.getMinX(), result.getMaxX(), newMinY, result.getMaxY());
        }

        if (maxY != null) {
            //north. place the envelope past the northern boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMaxY = m * maxY + c;
            result.init(result.getMinX(), result.getMaxX(), result.getMinY(), newMaxY);
        }

        // 180 times this slope is 2e7 m, matching the Mercator clip edge. A minX of -200 gives
        // about -22,222,222 m.
        m = 111111.11111111111; //slope
        if (minX != null) {
            //west. place the envelope 'before' the west boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMinX = minX * m;
            result.init(newMinX, result.getMaxX(), result.getMinY(), result.getMaxY());
        }

        if (maxX != null) {
            //east. place the envelope 'past' the east boundary to avoid crossover with other 
            // geometries near the edge of the chart
            double newMaxX = maxX * m;
            result.init(result.getMinX(), newMaxX, result.getMinY(), result.getMaxY());
        }
        return result;
    }

    private static boolean isEPSG3785(CoordinateReferenceSystem crs) {
        return checkEPSGCrs(crs, "3785");
    }

    private static boolean isEPSG4326(CoordinateReferenceSystem crs) {
        return checkEPSGCrs(crs, "4326");
    }
    
    /**
     * Only the first identifier is checked, and its code space must be exactly "EPSG". A CRS with
     * no identifiers matches neither code and goes through the plain GeoTools transform.
     */
    private static boolean checkEPSGCrs(CoordinateReferenceSystem crs, String code){
                Optional<ReferenceIdentifier> id = crs.getIdentifiers().stream().findFirst();

        if (id.isPresent() && id.get().getCode().equals(code) && 
                id.get().getCodeSpace().equals("EPSG")) {
            return true;
        } else {
            return false;
        }
    }
}
