/*
 * Maps four projection choices to EPSG code strings and to the WGS84 longitude/latitude extent
 * each can render. Fixed choices return constants. UTM derives both its code and its bounds from
 * the centre of the envelope being rendered, reprojected to WGS84, using one shared zone
 * calculation. When reprojection fails, both fallbacks equal what the code builds for zone 31 in
 * the northern half.
 */
package ixtenix.graphics.map;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.api.geometry.MismatchedDimensionException;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.locationtech.jts.geom.Coordinate;

/**
 * This enum class wraps commonly used
 * CRSs (such as UTM) and provides metadata
 * such as "bounds".
 */
public enum CrsCode{

    WGS84, MERCATOR, UTM, UK_GRID;

    /**
     * Returns the EPSG code for this CRS
     * 
     * @param e if the CRS depends on the location (e.g. UTM), the envelope will be used
     * to select a suitable CRS to render the entire envelope.
     * @return the EPSG code
     */
    public String getCode(ReferencedEnvelope e) {

        String s;
        
        // Only UTM reads e, so the other choices accept null.
        switch (this) {
            case WGS84:
                s = "EPSG:4326";
                break;
            case MERCATOR:
                s = "EPSG:3785";
                break;
            case UTM:
                s = getUTMCode(e);
                break;
            case UK_GRID:
                s = "EPSG:27700";
                break;
            default:
                s = "EPSG:4326";
                break;
        }
        
        return s;
        
    }
    
    private String getUTMCode(ReferencedEnvelope e) {
        
        // A null envelope goes straight to the fallback code.
        if (e != null) {
            
            try {
                
                ReferencedEnvelope transformed = e.transform(DefaultGeographicCRS.WGS84, true);
                Coordinate c = transformed.centre();
                
                // Example: a centre at longitude 2.35, latitude 48.85 gives zone 31 in the north,
                // so "EPSG:32" + "6" + "31" = "EPSG:32631"; longitude 18.4, latitude -33.9 gives
                // zone 34 in the south, "EPSG:32734".
                StringBuilder sb = new StringBuilder("EPSG:32");
                
                // Latitude 0 counts as north.
                if (c.y >= 0) {
                    sb.append("6");
                } else {
                    sb.append("7");
                }
                
                // %02d pads zones 1 to 9 so the code always has five digits after the prefix, for
                // example "EPSG:32601".
                sb.append(String.format("%02d", getUTMZoneNum(c)));
                
                return sb.toString();
                
            } catch (FactoryException | TransformException ex) {
                Logger.getLogger(CrsCode.class.getName()).log(Level.SEVERE, null, ex);
            }
            
        }
        
        return "EPSG:32631";
        
    }
    
    /**
     * Returns the maximum possible bounds this CRS can cover.
     * 
     * @param e if the CRS depends on the location (e.g. UTM), this is the envelope
     * to render.
     * @return the maximum possible bounds this CRS can cover.
     */
    public ReferencedEnvelope getMaxBounds(ReferencedEnvelope e) {

        ReferencedEnvelope envelope;
        
        // Every case returns bounds in WGS84 degrees, whatever CRS the code names.
        switch (this) {
            
            case WGS84:
                envelope = new ReferencedEnvelope(-180, 180, -90, 90, DefaultGeographicCRS.WGS84);
                break;
                
            case MERCATOR:
                envelope = new ReferencedEnvelope(-179.90, 179.90, -85, 85, DefaultGeographicCRS.WGS84);
                break;
                
            case UTM:
                envelope = getUTMBounds(e);
                break;
                
            case UK_GRID:
                envelope = new ReferencedEnvelope(-20, 20, 30, 70, DefaultGeographicCRS.WGS84);
                break;
                
            default:
                envelope = new ReferencedEnvelope(-180, 180, -90, 90, DefaultGeographicCRS.WGS84);
                break;
                
        }

        return envelope;
        
    }
    
    private ReferencedEnvelope getUTMBounds(ReferencedEnvelope e) {
        
        try {
            
            // e must not be null here; only dimension, factory and transform failures fall through
            // to the fallback envelope.
            ReferencedEnvelope transformed = e.transform(DefaultGeographicCRS.WGS84, true);
            Coordinate c = transformed.centre();
            
            double latMin;
            double latMax;
            // The northern half spans latitude 0 to 84 and the southern half -80 to 0, matching
            // the hemisphere digit chosen in getUTMCode.
            if (c.y >= 0) {
                latMin = 0;
                latMax = 84;
            } else {
                latMin = -80;
                latMax = 0;
            }
            
            int zone = getUTMZoneNum(c);
            // Example: zone 31 covers longitude 0 to 6, and widening by one zone on each side
            // gives -6 to 12.
            double lonMin = (zone - 1) * 6 - 180;
            double lonMax = zone * 6 - 180;
            
            // Add a bit extra
            lonMin -= 6;
            lonMax += 6;
                    
            // Clamping keeps zones 1 and 60 inside ±180 after widening.
            if (lonMin < -180) {
                lonMin = -180;
            }
            
            if (lonMax > 180) {
                lonMax = 180;
            }
            
            return new ReferencedEnvelope(
                    lonMin, lonMax, 
                    latMin, latMax, 
                    DefaultGeographicCRS.WGS84);
            
        } catch (MismatchedDimensionException | FactoryException | TransformException ex) {
            Logger.getLogger(CrsCode.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return new ReferencedEnvelope(-6, 12, 0, 84, DefaultGeographicCRS.WGS84);
        
    }

    /**
     * Zones are 6 degrees wide counting from -180; longitude -177 gives 3 / 6 → 0 + 1 = zone 1,
     * while exactly 180 would give 61 and is clamped to 60.
     */
    private int getUTMZoneNum(Coordinate c){
        double x = c.x + 180;
        int zone = (int) (x / 6) + 1;
        if (zone > 60) {
            zone = 60;
        }
        
        return zone;
    }
        
}
