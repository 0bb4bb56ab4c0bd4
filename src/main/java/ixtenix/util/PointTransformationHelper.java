/*
 * Transforms JTS points between coordinate reference systems named by EPSG code strings.
 * transformPoint handles matching codes and failures. transformPointInternal builds a GeoTools
 * MathTransform the first time a source/destination pair is seen and reuses it from a static map
 * after that. getCRS keeps a similar per-code map of CRS objects. Both maps are static, so every
 * caller in the process shares them.
 */
package ixtenix.util;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.jts.JTS;
import org.geotools.referencing.CRS;
import org.locationtech.jts.geom.Point;

/**
 * handles point transformations via the MathTransform caching the MathTransforms
 * so that one MathTransform is used for a given source/destination EPSG code pair
 * 
 */
public class PointTransformationHelper {
    
    
    private static final Logger LOGGER = Logger.getLogger(PointTransformationHelper.class.getName());
    
    //cache store
    private static Map<AbstractMap.SimpleEntry<String, String>, MathTransform> transforms = new HashMap<>();
    
    //cache of CRS objects by EPSG code
    private static Map<String, CoordinateReferenceSystem> sourceCRSs = new HashMap<>();
    

    /**
     * Returns the input point itself when the codes match ignoring case, when lookup or transform
     * throws, or when nothing comes back. The result is therefore null only if original was null.
     * Failures are logged at WARNING.
     */
    public static Point transformPoint(Point original, String sourceEPSGCode, String destinationEPSGCode){
        Point result = null;
        if (sourceEPSGCode.equalsIgnoreCase(destinationEPSGCode)){
            //nothing to do
            result = original;
        } else{
            try {
                result = transformPointInternal(original, sourceEPSGCode, destinationEPSGCode);
            } catch (FactoryException | TransformException e) {
                LOGGER.log(Level.WARNING, "Exception during point transformation {0}", e);
            } 
        }
        if (result == null){
            //did not manage to set the result - ensure a valid result is returned
            result = original;
        }
        return result;
    }
    
    private static Point transformPointInternal(Point original, String sourceEPSGCode, String destinationEPSGCode)
            throws FactoryException, TransformException {
        
        // SimpleEntry compares both strings by value and in order, so A to B and B to A are cached
        // separately. Unlike the check in transformPoint, case matters here, so codes differing
        // only in case get separate entries.
        AbstractMap.SimpleEntry<String, String> key = new AbstractMap.SimpleEntry<>(sourceEPSGCode, destinationEPSGCode);
        
        MathTransform t = transforms.get(key);
        if (t == null){
            CoordinateReferenceSystem sourceCRS = GeotoolsUtils.getCRS(sourceEPSGCode);
            CoordinateReferenceSystem destCRS = GeotoolsUtils.getCRS(destinationEPSGCode);
            t = CRS.findMathTransform(sourceCRS, destCRS);
            transforms.put(key, t);
        }
        // JTS.transform returns a Geometry. Taking its interior point turns it back into a Point,
        // which for a single point is that point.
        return JTS.transform(original, t).getInteriorPoint();
    }

    /**
     * Memoises GeotoolsUtils.getCRS per code string, so later calls with the same code reuse the
     * first lookup's result.
     */
    private static CoordinateReferenceSystem getCRS(String EPSGCode) throws FactoryException {
        CoordinateReferenceSystem result;
        if (sourceCRSs.containsKey(EPSGCode)) {
            result = sourceCRSs.get(EPSGCode);
        } else {
            result = GeotoolsUtils.getCRS(EPSGCode);
            sourceCRSs.put(EPSGCode, result);
        }
        return result;
    }
}
