/*
 * Draws a filled arrowhead at a given point as one five-vertex polygon in a fixed colour.
 */
package ixtenix.graphics.map;

import java.awt.Color;
import java.awt.geom.Point2D;

import ixtenix.graphics.SBGraphics;

public class DirectionArrow {
    
    private final Point2D.Float position;
    private final float width;
    private final float height;
    private final Color colour;
    
    public DirectionArrow(Point2D.Float position, float width, float height, Color colour) {
        this.position = position;
        this.width = width;
        this.height = height;
        this.colour = colour;
    }
    
    public void draw(SBGraphics g){
 
            // The vertices run tip, right base corner, notch on the centre line at 0.66 of the
            // height, left base corner, then back to the tip. The tip is at position, the base
            // lies height further along y, and the shape is centred on position.x.
            float[] xPosLHS = new float[]{
                            position.x,
                            position.x + (width * 0.5f),
                            position.x,
                            position.x - (width * 0.5f),
                            position.x};

            float[] yPosLHS = new float[]{
                            position.y,
                            position.y + height,
                            position.y + (height * 0.66f),
                            position.y + height,
                            position.y
            };

            g.fillPolygon(xPosLHS, yPosLHS, 5, colour);
            
    }
    
    
}
