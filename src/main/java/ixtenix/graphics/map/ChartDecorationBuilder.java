/*
 * Builds a map's scale bar and direction arrow from the viewport and chart properties.
 * buildScaleBar measures the ground distance across a span of maxScaleBarLength millimetres
 * through the map centre, rounds it down to a 1, 2 or 5 step, and turns that rounded distance back
 * into a millimetre length. buildDirectionArrow takes the finished bar and places the arrow beside
 * it, so it needs a non-null bar from the first call. A BOTTOMRIGHT legend moves both to the other
 * side.
 */
package ixtenix.graphics.map;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.MapBlockProperties;
import ixtenix.core.ChartProperties;

import org.geotools.geometry.Position2D;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.referencing.crs.DefaultGeographicCRS;

/*
 Class responsible for creating / configuring a ScaleBar shape and
 DirectionArrow shape.
 */
public class ChartDecorationBuilder {
    
    private final static Logger LOGGER = Logger.getLogger(ChartDecorationBuilder.class.getName());
    
    /**
     * Length in map millimetres of the span used to measure ground distance; the drawn bar is
     * usually shorter because the distance is rounded down before being converted back.
     */
    private float maxScaleBarLength = 30f;
    
    private float scaleBarMarginX = 14f;
    private float scaleBarMarginY = 12f;
    
   
    public ScaleBar buildScaleBar(
            SBMapViewport sbViewport,
            ChartProperties cp, 
            MapBlockProperties.LegendOrientation legendOrientation) {
   
        
        // Stays null if any step throws, so callers receive null and only a warning is logged.
        ScaleBar scaleBar = null;
        
        try {
            
            Point2D.Float midpointOfMap
                    = new Point2D.Float(sbViewport.getMapArea().x + (sbViewport.getMapArea().width * 0.5f),
                            sbViewport.getMapArea().y + (sbViewport.getMapArea().height * 0.5f));

            Point2D.Float topLeftPointMM
                    = new Point2D.Float(sbViewport.getMapArea().x,
                            sbViewport.getMapArea().y);

            // The span is centred horizontally on the map midpoint, with half the maximum length
            // on each side.
            Point2D.Float leftPointMM
                    = new Point2D.Float(midpointOfMap.x - (maxScaleBarLength * 0.5f),
                            midpointOfMap.y);
            Point2D.Float rightPointMM
                    = new Point2D.Float(midpointOfMap.x + (maxScaleBarLength * 0.5f),
                            midpointOfMap.y);

            Position2D topLeftPointLL
                    = sbViewport.getLatLonOfMapPosition(topLeftPointMM);

            Position2D midpointLL
                    = sbViewport.getLatLonOfMapPosition(midpointOfMap);

            Position2D leftPointLL
                    = sbViewport.getLatLonOfMapPosition(leftPointMM);

            Position2D rightPointLL
                    = sbViewport.getLatLonOfMapPosition(rightPointMM);

            // The great-circle distance on the WGS84 ellipsoid between the two span ends gives the
            // metres of ground covered by the span.
            GeodeticCalculator gc = new GeodeticCalculator(DefaultGeographicCRS.WGS84);

            gc.setStartingPosition(leftPointLL);
            gc.setDestinationPosition(rightPointLL);

            double maxDistance = gc.getOrthodromicDistance();

            // Set the units
            String units = "m";

            // Distances of 1000 m or more switch to kilometres, and every later step works in the
            // chosen unit.
            if (maxDistance >= 1000) {
                units = "km";
                maxDistance = maxDistance / 1000;
            }

            // Example: 23.4 km gives numZeros 1 and oneUnit 10; 23.4 passes 20 but not 50, so the
            // bar covers 20 km in 2 steps. With 1.7 km, oneUnit is 1 and neither 2 nor 5 fits,
            // leaving 1 km in 1 step.
            int[] nums = {2, 5};
            int numZeros = (int) Math.floor(Math.log10(maxDistance));
            int oneUnit = (int) Math.pow(10, numZeros);

            int barDist = oneUnit;
            int numSteps = 1;

            // nums must stay ascending, because the loop stops at the first multiple larger than
            // the measured distance.
            for (int n : nums) {
                if (maxDistance >= (oneUnit * n)) {
                    barDist = oneUnit * n;
                    numSteps = n;
                } else {
                    break;
                }
            }

            GeodeticCalculator barGc
                    = new GeodeticCalculator(leftPointLL.getCoordinateReferenceSystem());

            barGc.setStartingPosition(leftPointLL);

            // The distance passed here is in metres, so kilometre values are scaled back up;
            // azimuth 90 walks due east from the left end of the span.
            if (units == "km") {
                barGc.setDirection(90, barDist * 1000);
            } else {
                barGc.setDirection(90, barDist);
            }

            Point2D newRightPos = barGc.getDestinationGeographicPoint();

            Point2D.Float newRightPosMM
                    = sbViewport.getMMPositionFromLatLon(new Position2D(barGc.getGeographicCRS(),
                                    newRightPos.getX(), newRightPos.getY()));

            sbViewport.getMMPositionFromLatLon(leftPointLL);

            sbViewport.getMMPositionFromLatLon(rightPointLL);

            sbViewport.getMMPositionFromLatLon(midpointLL);

            sbViewport.getMMPositionFromLatLon(topLeftPointLL);

            // The bar length is the horizontal millimetre offset from the left end to the point
            // that the rounded distance reaches, so it matches the map scale along the centre row.
            float scaleBarLengthMm = newRightPosMM.x - leftPointMM.x;

            Point2D.Float position = calculateScaleBarPosition(
                    sbViewport.getMapArea(),
                    scaleBarLengthMm,
                    legendOrientation,
                    cp.getFontSizeSmall());

            // If we have 1 gradation, add a 2nd
            int numSections = Math.max(numSteps, 2);

            scaleBar = new ScaleBar(
                    scaleBarLengthMm, 3.0f, Integer.toString(barDist),
                    numSections, units, position, cp.getFontSizeSmall(),
                    cp.foreground, cp.background);
            
        } catch (IllegalArgumentException ex) {
            LOGGER.log(Level.WARNING, "An IllegalArgumentException occurred while generating the scale bar: " + ex.getMessage());
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "An error occurred while generating the scale bar", ex);
        }
        
        return scaleBar;
    }

    /**
     * By default the bar ends fontSize * 1.2 + 3 mm before the map's right edge; BOTTOMRIGHT moves
     * it to 3 mm from the left edge instead. Example: map x 0, width 200, bar 40, font 5 gives
     * posX = 200 - 40 - 6 - 3 = 151.
     */
    private Point2D.Float calculateScaleBarPosition(
            Rectangle2D.Float mapArea,
            float actualScaleBarLength,
            MapBlockProperties.LegendOrientation legendPosition,
            float fontSize){
        
        float posX = mapArea.x + mapArea.width - actualScaleBarLength - (fontSize * 1.2f) - 3f;

        if (legendPosition == MapBlockProperties.LegendOrientation.BOTTOMRIGHT) {
            posX = mapArea.x + 3f;
        }

        // posY sits two font sizes plus 3 mm above the bottom edge whatever the orientation; a map
        // at y 0 with height 150 and font 5 gives 150 - 10 - 3 = 137.
        float posY = mapArea.y + mapArea.height - (2.0f * fontSize) - 3f;

        return new Point2D.Float(posX, posY);
        
    }

    /**
     * @return the maxScaleBarLength
     */
    public float getMaxScaleBarLength() {
        return maxScaleBarLength;
    }

    /**
     * @param maxScaleBarLength the maxScaleBarLength to set
     */
    public void setMaxScaleBarLength(float maxScaleBarLength) {
        this.maxScaleBarLength = maxScaleBarLength;
    }
    
        
    /**
     * The arrow is a square one unit larger than the bar's height. It sits 2.5 mm to the left of
     * the bar, or past the bar's right end when the legend is BOTTOMRIGHT.
     */
    public DirectionArrow buildDirectionArrow(
            ScaleBar sb, 
            ChartProperties cp, 
            MapBlockProperties.LegendOrientation legendOrientation) {

        float width = sb.getHeight() + 1.0f;
        float height = sb.getHeight() + 1.0f;

        // Shifts the arrow down from the bar's y by half the small font size minus 1.5 mm.
        float topMargin = (0.5f * cp.getFontSizeSmall()) - 1.5f;
        Point2D.Float arrowPos;

        if (legendOrientation != MapBlockProperties.LegendOrientation.BOTTOMRIGHT) {
            arrowPos = new Point2D.Float(sb.getPosition().x - width - 2.5f,
                    sb.getPosition().y + topMargin);
        } else {
            arrowPos = new Point2D.Float(sb.getPosition().x + sb.getWidth() + width + 2.5f,
                    sb.getPosition().y + topMargin);
        }
        
        return new DirectionArrow(arrowPos, width, height, cp.foreground);

    }

}
