package ixtenix.panel;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Observable;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.AgeCurve;

/**
 * Draws one age curve as a trace across a panel of fixed width, with the value axis horizontal and
 * age or depth running down the block; drawHorz lays the same trace out with age along x.
 */
class PanelAgeCurve extends SBPanel
{
   private double hScale;
   private final SchemeBlock block;
   private PanelAgeCurveProperties p;
   private double scaleMin, scaleMax; // scale for horizontal axis, should be round numbers
   
   public PanelAgeCurve(PanelTemplate template, SchemeBlock block, PanelOcc po)
   {
      // With no occurrence supplied, a new PanelOcc is created from the template ID.
      super(template, po != null ? po : new PanelOcc(template.getID()));
      this.block = block;
      this.p = (PanelAgeCurveProperties)template.getProperties();
      
      initObservers();
   }
   
   public int getAgeCurveID()
   {
      return p.curve.getCurveID();
   }
   
   private void initObservers()
   {
      if (p.curve != null) { p.curve.addWeakObserver(this); } // this allows the panel to update itself when the curve changes
   }
   
   @Override
   public void setProperties(PanelProperties pp)
   {
      if (pp instanceof PanelAgeCurveProperties)
      {
         this.p = (PanelAgeCurveProperties)pp;
      }
      else
      {
         throw new IllegalArgumentException("PanelAgeCurve cannot set properties to: " + pp);
      }
      
      // The previous curve is not unregistered here; update() drops it the next time it notifies
      // this panel.
      initObservers();
   }

   @Override
   public ChartBlock getBlock() { return this.block; }
   
   @Override
   public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines)
   {
      // if this panel isn't visible for this block, return immediately
      if (!g.isVisible(x, y + this.getPanelHeaderHeight(cp, mode), this.getWidth(bp), bp.getHeight() + y + this.getPanelHeaderHeight(cp, mode))) { return (x + this.getWidth(bp)); }
      
      calcHScale(bp);  // should assert that it is the same for all blocks and not recalculate for each one
      
      // NORMAL and NO_HEADER draw the trace, NORMAL and HEADER_ONLY draw the header; any other
      // mode draws nothing but still returns the panel's right edge.
      switch (mode)
      {
         case NORMAL :
         case NO_HEADER :
            if (this.p.curve != null) { drawCurve(g, x, y, cp, bp, mode); }
            break;
      }
      switch (mode)
      {
         case NORMAL:
         case HEADER_ONLY:
            g.setColor(cp.foreground);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizePanel());
            if (p.curve != null)
            {
               g.drawString("(" + p.curve.getUnits() + ")", x, y + getPanelHeaderHeight(cp, mode) - cp.getFontSizePanel() * 2, p.panelWidth, 0, true);
            }
            else
            {
               System.out.println("p.curve null in PanelAgeCurve.draw");
            }
            float fontTinySize = cp.getFontSizeSmall();
            g.setFont(cp.font, Font.PLAIN, fontTinySize);
            // Labels follow the drawing direction, so right-to-left puts scaleMax at the left
            // edge.
            String strMinScale = trimDigits("" + (p.rightToLeft ? scaleMax : scaleMin));
            String strMaxScale = trimDigits("" + (p.rightToLeft ? scaleMin : scaleMax));
            g.drawString(strMinScale, x + 0.5f, y + getPanelHeaderHeight(cp, mode) - fontTinySize);
            g.drawString(strMaxScale, x + p.panelWidth - 0.5f - g.stringWidth(strMaxScale), y + getPanelHeaderHeight(cp, mode) - fontTinySize);
            // draw scale gradations
            double scaleInc = 5 / hScale; // units per 5 points
            
            // Tick spacing is about 5 points, rounded to a power of ten one below the range's
            // magnitude. Example: a range of 250 on a 50 point panel gives hScale 0.2 and 25 units
            // per 5 points; nDp is 2, so ticks fall every 30 (2.5 tens rounds to 3).
            int nDp = (int)Math.log10(scaleMax - scaleMin);
            // The int cast truncates toward zero, so only ranges under 0.1 get the extra decimal;
            // a range of 0.05 gives nDp -2 and steps of 0.001.
            if (nDp < 0) { nDp--; }
            scaleInc = Math.round(scaleInc / Math.pow(10, nDp-1)) * Math.pow(10, nDp-1); // round to 1 dp (if less than 10 range) or to whole numbers (if range more than 10)
            
            // An increment that rounds to zero would never advance the loop, so no ticks are drawn
            // then.
            if (scaleInc > 0)
            {
               // Ticks run strictly between the two end labels.
               double d = scaleMin + scaleInc; // scale labels already drawn for min/max
               g.setStroke(0.2f);
               while (d < scaleMax)
               {
                  g.drawLine(x + scaleValue(d), y + getPanelHeaderHeight(cp, mode), x + scaleValue(d), y + getPanelHeaderHeight(cp, mode) - 0.7f * fontTinySize);
                  d += scaleInc;
               }
            }
            else
            {
               System.out.println("Age scale increment is zero!");
            }
            break;
      }
      return (x + p.panelWidth);
   }
   
   /**
    * Truncates rather than rounds, and only touches strings containing a point: trailing zeros go,
    * then characters beyond six. "12.50" becomes "12.5" and "0.123456789" becomes "0.1234".
    */
   private String trimDigits(String s)
   {
      while (s.contains(".") && (s.length() > 6 || s.endsWith("0")))
      {
         s = s.substring(0, s.length() - 1);
      }
      return s;
   }
   
   @Override
   protected String getCaption()
   {
      if (this.p.curve != null)
      {
         return this.p.curve.toString();
      }
      else
      {
         return "";
      }
   }
   
   private void drawCurve(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode)
   {
      g.setColor(this.p.curve.getColour());
      g.setStroke(this.p.curve.getLineWidth());
      
      if (bp.getScaleType() == BlockProperties.ScaleType.AGE)
      {
         drawCurveAge(g, x, y + this.getPanelHeaderHeight(cp, mode), bp);
      }
      else
      {
         drawCurveDepth(g, x, y + this.getPanelHeaderHeight(cp, mode), bp);
      }
   }
   
   /**
    * Builds a closed polygon: an edge point at the first visible age, the trace points, an edge
    * point at the last visible age, then back to the start. Trace values are taken to be in
    * ascending age, since the first value past the block's max ends the scan.
    */
   private void drawCurveAge(SBGraphics g, float x, float yTop, BlockProperties bp)
   {
      // draw as a polygon to fill to top of each plot frame
      int size = this.p.curve.getTrace().size() + 10;
      boolean first = true;
      int i = 0;
      // The arrays need the trace plus three slots (leading edge point, closing corner, closing
      // point); the extra ten leave headroom.
      float[] xPoints = new float[size], yPoints = new float[size];
      GeneralPath gp = null;
      Iterator<AgeCurve.AgeCurveValue> it = this.p.curve.getTrace().iterator();
      float xBR;
      g.setClip(x, yTop, this.getProperties().panelWidth, bp.getHeight());
      while (it.hasNext())
      {
         AgeCurve.AgeCurveValue value = it.next();
         if (value.getAge() < bp.getMin()) { continue; }
         else if (value.getAge() > bp.getMax()) { break; }

         xBR = x + scaleValue(value.getValue());
         float yBR = block.getProp().scaleAge((float)value.getAge()) + yTop; // y co-ordinate of age
         if (first)
         {
            // calculate TL if is first range displayed
            first = false;
            // The edge point sits at the scale's low end, which is the left edge for left-to-right
            // and the right edge for right-to-left, so the fill lies on that side of the trace.
            xPoints[i] = x + (p.rightToLeft ? getWidth(bp) : 0);
            yPoints[i] = block.getProp().scaleAge((float)value.getAge()) + yTop; // y co-ordinate of age
            i++;
         }
         
         xPoints[i] = xBR;
         yPoints[i] = yBR;
         i++;
      }

      // With no values in the block's age range nothing is drawn.
      if (i > 0)
      {
         xPoints[i] = x + (p.rightToLeft ? getWidth(bp) : 0); // add corner at the panel edge
         yPoints[i] = yPoints[i-1];
         i++;
         xPoints[i] = xPoints[0]; // put in 1st point to complete the polygon
         yPoints[i] = yPoints[0];

         gp = SBGraphics.createGeneralPath(xPoints[0], yPoints[0]);
         // The loop appends every trace point (indices 1 to i-2) with its two neighbours as
         // smoothing context; the corner and closing point are added as straight lines afterwards,
         // so the edges stay unsmoothed.
         for (int j = 0; j < i - 2; j++)
         {
            if (p.smoothing != PanelAgeCurveProperties.Smoothing.NONE)
            {
               appendCurve(gp, xPoints[j], yPoints[j], xPoints[j+1], yPoints[j+1], xPoints[j+2], yPoints[j+2]);
            }
            else
            {
               SBGraphics.appendLine(gp, xPoints[j+1], yPoints[j+1]);
            }
         }
         SBGraphics.appendLine(gp, xPoints[i-1], yPoints[i-1]);
         SBGraphics.appendLine(gp, xPoints[i], yPoints[i]);
         
         if (this.p.fill)
         {
            g.fillShape(gp, p.fillColour);
         }
         
         // draw the curve on top of the filled shape
         g.drawShape(gp);
      }
      
      g.clearClip();
   }
   
   /**
    * Control points sit level/2 of the way back toward each neighbour. Example: x1 0, x2 10, x3 30
    * at MEDIUM (0.5) give 7.5 on the left and 15 on the right.
    */
   private void appendCurve(GeneralPath gp, float x1, float y1, float x2, float y2, float x3, float y3)
   {
      // calculate control points partway towards each adjacent point, according to the smoothing level
      float LCwp_x = x2 - (x2 - x1)/2.0f * this.p.smoothing.level;
      float LCwp_y = y2 - (y2 - y1)/2.0f * this.p.smoothing.level;
      float RCwp_x = x2 - (x2 - x3)/2.0f * this.p.smoothing.level;
      float RCwp_y = y2 - (y2 - y3)/2.0f * this.p.smoothing.level;
      
      SBGraphics.appendCurve(gp, LCwp_x, LCwp_y, x2, y2, RCwp_x, RCwp_y);
   }
   
   /**
    * Draws only when the block has an interpretation with a LOC; otherwise the panel stays empty.
    * It samples as many depths as the trace has values, evenly over the overlap of the block's
    * range and the LOC's depth range; the last sample falls one increment short of the upper
    * bound.
    */
   private void drawCurveDepth(SBGraphics g, float x, float yTop, BlockProperties bp)
   {
      if (this.block.getInterp() != null && this.block.getInterp().getLOC() != null)
      {
         assert !p.fill; // filling is not supported on a depth scale
         
         // iterate over depth values from min-max, calc age for depth using LOC, set value for that age, scale depth
         int n = this.p.curve.getTrace().size(); // no. of values into which depth range will be divided
         double minDepth = Math.max(this.block.getInterp().getLOC().getMinDepth(), bp.getMin());
         double increment = (Math.min(bp.getMax(), this.block.getInterp().getLOC().getMaxDepth()) - minDepth) / n;
         double[] depths = new double[n];
         int i;
         for (i = 0; i < n; i++)
         {
            depths[i] = minDepth + i * increment;
         }

         Float lastValuePlotX = null, lastValuePlotY = null;
         Float thisValuePlotX = null, thisValuePlotY = null;
         g.setClip(x, yTop, this.getProperties().panelWidth, bp.getHeight());
         for (double d : depths)
         {
            double age = this.block.getInterp().getLOC().getAge(d, true);
            double value = this.p.curve.getValue(age);
            
            thisValuePlotX = x + scaleValue(value);
            thisValuePlotY = this.block.scale((float)d, BlockProperties.ScaleType.MD) + yTop;
            
            if (lastValuePlotX != null && lastValuePlotY != null)
            {
               g.drawLine(thisValuePlotX, thisValuePlotY, lastValuePlotX, lastValuePlotY);
            }

            lastValuePlotX = thisValuePlotX;
            lastValuePlotY = thisValuePlotY;
         }
         
         g.clearClip();
      }
   }
   
   /**
    * A manual scale is used only when auto scaling is off and min differs from max. With a null bp
    * the whole dataset sets the range. Without a curve, hScale and the bounds keep their previous
    * values.
    */
   private void calcHScale(BlockProperties bp)
   {
      if (this.p.curve == null) { return; }
      if (this.p.autoHorizScale || p.min == p.max)
      {
         // if auto horiz scale is 'on' or min/max are the same (default for new curve) then set scale automatically so whole trace is visible
         // get min and max for dataset
         Double dsMin = null, dsMax = null;
         Double minRange = null, maxRange = null;
         if (bp != null) // otherwise min/max of dataset is calculated in getMin/getMax
         {
            minRange = (double)bp.getMin();
            maxRange = (double)bp.getMax();
         }
         dsMin = this.p.curve.getMin(minRange, maxRange);
         dsMax = this.p.curve.getMax(minRange, maxRange);
         if (dsMin == null || dsMax == null)
         {
            // no data points in range, so use a default range
            dsMin = 0.0;
            dsMax = 1.0;
         }
         else if (dsMin.doubleValue() == dsMax.doubleValue())
         {
            // all values in range are equal, so use a range of the same width as the default
            dsMax = dsMin + 1.0;
         }
         // Example: data from 0 to 250 on a 50 point panel gives 25 units per 5 points, nDp 2 and
         // an increment of 30, so the scale runs from -30 to 280, with one increment of padding on
         // each side.
         double scaleInc = 5 / (this.p.panelWidth/(dsMax-dsMin)); // units per 5 points
         
         // round upper lower bounds of scale to a sensible number of decimal places scaled to range
         int nDp = (int)Math.log10(dsMax-dsMin);
         // Here ranges below 10 also step down: a range of 5 gives nDp -1 and rounding to 0.01.
         if (nDp <= 0) { nDp--; }
         scaleInc = Math.round(scaleInc / Math.pow(10, nDp-1)) * Math.pow(10, nDp-1); // round to 1 dp (if less than 10 range) or to whole numbers (if range more than 10)

         scaleMin = Math.round((dsMin-scaleInc) / Math.pow(10,nDp-1)) * Math.pow(10,nDp-1);
         scaleMax = Math.round((dsMax+scaleInc) / Math.pow(10,nDp-1)) * Math.pow(10,nDp-1);
      }
      else
      {
         scaleMin = p.min;
         scaleMax = p.max;
      }
      
      // hScale is points per unit; a range of 310 over 50 points gives about 0.161.
      this.hScale = this.p.panelWidth / (scaleMax - scaleMin);
   }
   
   /**
    * Returns an offset from the panel's left edge. Left-to-right maps scaleMin to 0; right-to-left
    * maps scaleMax to 0 and scaleMin to panelWidth.
    */
   private float scaleValue(double value)
   {
      double retval = value * this.hScale;
      if (this.p.rightToLeft)
      {
         retval = scaleMax * hScale - retval;
      }
      else
      {
         retval -= scaleMin * hScale;
      }
      return (float)retval;
   }
   
   @Override
   public float getWidth(BlockProperties bp) { return this.p.panelWidth; }
   
   @Override
   public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
   {
      return "Age Curve";
   }
   
   @Override
   public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) { return "Age Curve"; }
   
   @Override
   public String toString()
   {
      if (this.p.curve != null)
      {
         return "Age Curve - " + this.p.curve.getTitle();
      }
      else
      {
         return "Age Curve - (no curve)";
      }
   }
   
   @Override
   public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp)
   {
      if (this.p.curve == null) { return (p.panelWidth); }
      g.setColor(this.p.curve.getColour());
      g.setStroke(this.p.curve.getLineWidth());

      Iterator<AgeCurve.AgeCurveValue> it = this.p.curve.getTrace().iterator();

      Float lastValuePlotX = null, lastValuePlotY = null;
      Float thisValuePlotX = null, thisValuePlotY = null;
      
      float headerHeight = 12;
      // The first 12 points are the header strip for the title and scale labels, so the trace is
      // clipped to the right of it; panelWidth serves as the height here.
      g.setClip(x + headerHeight, y, this.getXPos(bp.getAgeLeftToRight()?bp.getMax():bp.getMin(), bp) - headerHeight, this.p.panelWidth); // xPos for age values is the limit of the block for the given age range
      
      while (it.hasNext())
      {
         AgeCurve.AgeCurveValue value = it.next();
         if (value.getAge() < bp.getMin()) { continue; }
         else if (value.getAge() > bp.getMax()) { break; }
         
         thisValuePlotY = y + scaleValue(value.getValue());
         thisValuePlotX = x + this.getXPos((float)value.getAge(), bp);
         
         if (lastValuePlotX != null && lastValuePlotY != null)  { g.drawLine(thisValuePlotX, thisValuePlotY, lastValuePlotX, lastValuePlotY); }
         
         lastValuePlotX = thisValuePlotX;
         lastValuePlotY = thisValuePlotY;
      }
      
      g.setClip(null);
      
      // draw axis and scale
      g.setColor(cp.foreground);
      g.setStroke(0.2f);
      g.drawRect(x, y, this.getXPos(bp.getAgeLeftToRight()?bp.getMax():bp.getMin(), bp), this.p.panelWidth);
      g.drawLine(x + headerHeight, y, x + headerHeight, y + this.p.panelWidth);
      g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
      g.drawStringVertical(this.p.curve.getTitle(), x + cp.getFontSizePanel(), y + p.panelWidth, p.panelWidth, false, true, true);
      g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
      g.drawStringVertical("" + scaleMin, x + headerHeight - 2, y + p.panelWidth - 0.5f, p.panelWidth, false, false, true);
      String str = "" + scaleMax;
      g.drawStringVertical(str, x + headerHeight - 2, y + g.stringWidth(str) + 0.5f, p.panelWidth, false, false, true);
      // draw scale gradations
      double d = scaleMin + 50;
      g.setStroke(0.1f);
      while (d < scaleMax)
      {
         g.drawLine(x + headerHeight, y + scaleValue(d), x + headerHeight - 1, y + scaleValue(d));
         d += 50;
      }
      
      return (p.panelWidth);
   }
   
   @Override
   public PanelAgeCurveProperties getProperties() { return this.p; }
   
   @Override
   public void update(Observable obs, Object arg)
   {
      // recalculate the scale if the displayed curve has changed, stop observing curves no longer displayed
      if (obs instanceof AgeCurve)
      {
         if (obs == this.p.curve)
         {
            // bp is null here, so the scale spans the whole dataset until the next draw
            // recalculates it for the block.
            this.calcHScale(null);
         }
         else
         {
            ((AgeCurve)obs).deleteWeakObserver(this);
         }
      }
      else
      {
         // not AgeCurve so carry out the usual updates
         super.update(obs, arg);
      }
   }
}
