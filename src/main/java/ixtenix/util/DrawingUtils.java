package ixtenix.util;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import ixtenix.graphics.SBGraphics;

/**
 * Utility methods for drawing different things.
 * 
 */
public class DrawingUtils
{
/**
 * Utility holder with only static members, so the constructor is private to block instances.
 */
private DrawingUtils () {}

public final static float STD_BND_STROKE = 0.15f;  

public final static float BND_POSS_DASH = 1.0f;  
public final static float BND_PROB_DASH = 2.5f;  
/**
 * Draw a stratigraphic section boundary.
 * @param type  The type of boundary (1 to 8).
 * @param leftX  The left end of the boundary.
 * @param rightX  The right end of the boundary.
 * @param ypos  The y-coordinate of the boundary.
 * @param g  SBGraphics for drawing.
 * @param stroke  Line thickness.
 */
static public void drawBoundary (int type,float leftX,float rightX,float ypos,
                                 SBGraphics g,float stroke)
 {  final float h = 1.75f;
    // Types outside 1 to 8 draw nothing. Cases 4 and 5 match drawUnconfBoundary with both ends
    // flat and no forced upward curve, so keep the two in step.
    switch (type)
     {case 1:
            g.setDashStroke(stroke,BND_POSS_DASH);  // Line - dashed
            g.drawLine(leftX,ypos,rightX,ypos);
            break;
      case 2:
            g.setDashStroke(stroke,BND_PROB_DASH);  // Line - long dash
            g.drawLine(leftX,ypos,rightX,ypos);
            break;
      case 3:  // Line
            g.setStroke(stroke);
            g.drawLine(leftX,ypos,rightX,ypos);
            break;
      case 4:
         { g.setStroke(stroke);  // Line - wiggly
           GeneralPath p = SBGraphics.createGeneralPath(leftX,ypos);
           g.appendUnconf(p,leftX,rightX,ypos,false,true,true,false);
           g.drawShape(p);
           break;
         }
      case 5:
         { g.setStroke(stroke);   // Line - erosion
           GeneralPath p = SBGraphics.createGeneralPath(leftX,ypos);
           // Passing true asks appendUnconf for a closed shape, which is filled in the current
           // colour. Case 4 passes false and ignores the result.
           Shape shape = g.appendUnconf(p,leftX,rightX,ypos,true,true,true,false);
           g.drawShape(p);
           g.fillShape(shape,g.getColor());
           break;
         }
      case 6:  // Line - upward marine arrow
         { g.setStroke(stroke);
           g.drawLine(leftX,ypos,rightX,ypos);
           final float w = 0.8f;
           // The stem is drawn 1.5 times the line thickness. The base stroke is restored before
           // break so later drawing is not left with the wider line.
           g.setStroke(stroke*1.5f);
           // The stem rises h from the centre, e.g. leftX 0, rightX 10 gives a stem at x 5 from
           // ypos to ypos-1.75.
           g.drawLine(leftX+(rightX-leftX)/2,ypos,
                     leftX+(rightX-leftX)/2,ypos-h);
           // Dot of diameter w centred on the stem; with centre 5 it spans x 4.6 to 5.4 and starts
           // at the stem top.
           g.fillEllipse(leftX+(rightX-leftX)/2-w/2,ypos-h,w,w,g.getColor());
           g.setStroke(stroke);
           break;
         }
      case 7:
         { g.setStroke(stroke);  // Line - upward marine arrow with '?'
           g.drawLine(leftX,ypos,rightX,ypos);
           final float w = 0.8f;
           g.setStroke(stroke*1.5f);
           g.drawLine(leftX+(rightX-leftX)/2,ypos,
                     leftX+(rightX-leftX)/2,ypos-h);
           g.fillEllipse(leftX+(rightX-leftX)/2-w/2,ypos-h,w,w,g.getColor());
           Font font = g.getFont();
           // The '?' uses a 2.2 size font in the same face and style. The caller's font is
           // restored right after drawing.
           g.setFont(font.getName(),font.getStyle(),2.2f);  // Temporary font
           g.drawString("?",leftX+(rightX-leftX)/2-2.2f,ypos-0.25f);
           g.setFont(font);
           g.setStroke(stroke);
           break;
         }
      case 8:  // Line - upward freshwater cap
         { g.setStroke(stroke);
           g.drawLine(leftX,ypos,rightX,ypos);
           final float w = 3.5f;
           final float ht = h*0.4f;
           // Cap 3.5 wide and 0.7 high (1.75*0.4), sitting on the line; with centre 5 it spans x
           // 3.25 to 6.75.
           g.fillRect(leftX+(rightX-leftX)/2-w/2,ypos-ht,w,ht);
           break;
         }
     }
 }  // End drawBoundary.
/**
 * Draw an unconf boundary. 
 * @param type  Boundary type (4 = wiggly line, 5 = erosion).
 * @param leftX  Left end of boundary.
 * @param rightX  Right end of boundary.
 * @param ypos  Y coordinate of boundary.
 * @param g  SBGraphics for drawing.
 * @param stroke  Boundary line thickness.
 * @param flatStart  Start of extension flat?
 * @param flatEnd  End of extension flat?
 * @param forceUp  Force Bezier curve up?
 */
public static void drawUnconfBoundary (int type,float leftX,float rightX,float ypos,
               SBGraphics g,float stroke,boolean flatStart,boolean flatEnd,boolean forceUp)
 { switch (type)
    {case 4:
         { g.setStroke(stroke);  // Line - wiggly
           GeneralPath p = SBGraphics.createGeneralPath(leftX,ypos);
           g.appendUnconf(p,leftX,rightX,ypos,false,flatStart,flatEnd,forceUp);
           g.drawShape(p);
           break;
         }
      case 5:
         { g.setStroke(stroke);  // Line - erosion
           GeneralPath p = SBGraphics.createGeneralPath(leftX,ypos);
           Shape shape = g.appendUnconf(p,leftX,rightX,ypos,true,flatStart,flatEnd,forceUp);
           g.drawShape(p);
           g.fillShape(shape,g.getColor());
           break;
         }
    }
 }
/**
 * Draw symbol for layer from general sample data.
 * For legends - this is used when no actual samples are shown
 * @param sampleString
 * @param g
 * @param xposi
 * @param ypos1
 */
public static void drawSampleSymbol (String sampleString,SBGraphics g,float xposi,float ypos1)
{
    // A null sampleString throws NullPointerException here, and unknown codes draw nothing.
    switch (sampleString) {
    case "CO":
      // Core
      g.fillEllipse(xposi+2.0f,ypos1-0.5f,1.0f,1.0f,g.getColor());
      break;
    case "SC":
      // Sidewall core
      float[] xp = {xposi,xposi+3.0f,xposi+3.0f};
      float[] yp = {ypos1,ypos1-0.5f,ypos1+0.5f};
      // Triangle with its point at (xposi, ypos1), opening 3 units to the right and 1 unit high.
      g.fillPolygon(xp, yp, 3);
      break;
    }        
}

}  // End class DrawingUtils
