/*
 * Draws one correlation line between two points in the pen style of a boundary type, with an
 * optional text label. The boundary comes from the line's own style or, failing that, from the
 * caller's defaults. Two different defaults split the line at its midpoint so each half gets its
 * own symbol. Stroke, paint and font are set on the shared SBGraphics and left in place
 * afterwards; only the font is put back, around the question mark.
 */
package ixtenix.correlation;

import com.stratadata.model3.scheme.Boundary;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;

public class CorrDrawUtils 
{

  private CorrDrawUtils() {}

  /**
   * Form with no background colour, so the line is drawn in its solid colour and may carry a
   * label.
   */
  public static void drawCorrelationLine(SBGraphics g, CorrelationLine line, float x1, float x2, float y1, float y2, boolean symbol, ChartProperties cp, Boundary... bnds)
  {
    drawCorrelationLine(g, line, x1, x2, y1, y2, null, symbol, cp, bnds);
  }
  public static void drawCorrelationLine(SBGraphics g, CorrelationLine line, float x1, float x2, float y1, float y2, Color backColour, boolean symbol, ChartProperties cp, Boundary... bnds)
  {
    CorrLineStyle style=line.getStyle();
    // Height of the fault tick, which also scales the other marks; a weight of 0.2 gives 0.8.
    float h=style.getWeight()*4;
    Boundary bnd=style.getBnd();
    Boundary bnd2=null;
    if (bnd==null) {
      if (bnds!=null && bnds.length>0) {//Default
        bnd=bnds[0];
        if (bnds.length>1) {
          bnd2=bnds[1];
          // The same default given twice collapses to one boundary, so the line is not split.
          if (bnd2==bnd) bnd2=null;
        }
      }
    }
    // Without symbols, every fault kind is drawn as a plain confident line; the assert records
    // that only a single boundary is expected in this case.
    if (!symbol && bnd!=null) {
      assert bnd2==null;
      switch (bnd) {
        case FAULT:
        case QFAULT:
        case RFAULT:
          bnd=Boundary.CONF;
      }
    }
    // A background colour switches to a gradient that fades from the line colour to the same
    // colour at zero alpha at (x2,y2). It also suppresses the label below.
    if (backColour!=null) {
      Color c=line.getColour();
      g.setGradientPaint(c, x1, y1, new Color(c.getRed(), c.getGreen(), c.getBlue(), 0), x2, y2);
    } else {
      g.setColor(line.getColour());
    }
    Float x3=null, y3=null;
    // Midpoint where the first boundary hands over to the second; for example x1=0 and x2=10 give
    // x3=5.
    if (bnd2!=null) {
      x3=x1+(x2-x1)/2;
      y3=y1+(y2-y1)/2;
    }
    Double angle=null;
    // One pass for a single boundary, two for a split line, each drawing from its own start point
    // to its own end point.
    for (int i=0; i<(bnd2==null ? 1 : 2); i++) {
      Boundary b=i==0 ? bnd : bnd2;
      if (b!=null) {
        float px1=i==0 ? x1 : x3;
        float px2=i==0 ? (bnd2==null ? x2 : x3) : x2;
        float py1=i==0 ? y1 : y3;
        float py2=i==0 ? (bnd2==null ? y2 : y3) : y2;
        switch (b) {
          case FAULT: {
            g.setStroke(style.getWeight());
            g.drawLine(px1,py1,px2,py2);
            float w1=style.getWeight()*2.5f;
            // The fault tick rises by h from the segment's midpoint toward smaller y, and a filled
            // circle of diameter 2.5 times the weight sits at its top.
            float halfx=(px2-px1)/2, halfy=(py2-py1)/2;
            g.drawLine(px1+halfx, py1+halfy, px1+halfx, py1+halfy-h);
            g.fillEllipse(px1+halfx-w1/2, py1+halfy-h, w1, w1, null);
            break;}
          case QFAULT: {
            g.setStroke(style.getWeight());
            g.drawLine(px1,py1,px2,py2);
            float w1=style.getWeight()*2.5f;
            float halfx=(px2-px1)/2, halfy=(py2-py1)/2;
            g.drawLine(px1+halfx, py1+halfy, px1+halfx, py1+halfy-h);
            // The circle sits 10% higher than for FAULT, and a question mark is drawn at font size
            // h to the left of the tick before the old font is restored.
            g.fillEllipse(px1+halfx-w1/2, py1+halfy-h*1.1f, w1, w1, null);
            Font f=g.getFont();
            g.setFontSize(h);
            g.drawString("?", px1+halfx-w1*1.4f, py1+halfy-style.getWeight());
            g.setFont(f);
            break;}
          case RFAULT: {
            g.setStroke(style.getWeight());
            g.drawLine(px1,py1,px2,py2);
            float w=style.getWeight()*5f;
            float h1=h*0.4f;
            float halfx=(px2-px1)/2, halfy=(py2-py1)/2;
            float[] xpos=new float[] {px1+halfx-w/2, px1+halfx-w/2, px1+halfx+w/2, px1+halfx+w/2};
            // The filled quadrilateral is 5 times the weight wide and 0.4h tall, and its edges are
            // sloped by ydiff to follow the line. Weight 0.2 gives w=1 and h1=0.32, and with
            // halfx=2 and halfy=1, ydiff=0.25.
            float ydiff=(w/2)*(halfy/halfx);
            float[] ypos=new float[] {py2-halfy-ydiff, py2-halfy-ydiff-h1,
              py2-halfy+ydiff-h1, py2-halfy+ydiff};
            g.fillPolygon(xpos, ypos, 4);
            break;}
          case CONF:
            g.setStroke(style.getWeight());
            g.drawLine(px1,py1,px2,py2);
            break;
          case PROB:
            // Probable and possible boundaries differ only in the dash value passed to
            // setDashStroke.
            g.setDashStroke(style.getWeight(), 2.5f);
            g.drawLine(px1,py1,px2,py2);
            break;
          case POSS:
            g.setDashStroke(style.getWeight(), 1);
            g.drawLine(px1,py1,px2,py2);
            break;
          case UNCF: {
            g.setStroke(style.getWeight());
            GeneralPath p;
            // UNCF and QUNCF build their outline with appendUnconf from the segment start; QUNCF
            // passes true as the first flag and also fills the shape it returns in the current
            // colour.
            g.appendUnconf(p=SBGraphics.createGeneralPath(px1, py1), px1, px2, py1, py2, false, true, true, false);
            g.drawShape(p);
            break;}
          case QUNCF: {
            g.setStroke(style.getWeight());
            GeneralPath p;
            Shape s=g.appendUnconf(p=SBGraphics.createGeneralPath(px1, py1), px1, px2, py1, py2, true, true, true, false);
            g.drawShape(p);
            g.fillShape(s, g.getColor());
            break;}
        }
        if (angle!=null) {
          g.rotate(-angle, px1, py1);
          angle=null;
        }
      }
    }

    // The label follows the whole line from (x1,y1) to (x2,y2), not one half, and uses the chart
    // font and background.
    if (symbol && line.getStyle().getLabel() && backColour==null) {
      g.setFont(cp.font, Font.PLAIN, cp.getFontSize(line.getStyle().getFontSize()));
      g.drawHorizontalLineLabel(line.toString(), line.getStyle().getAlignment(), line.getLabelPosition(), style.getWeight(), new Line2D.Float(x1, y1, x2, y2), cp.background);
    }
  }
}
