/*
 * Draws a column beside a well block. Each sample that has lithology gets a short tick at its true
 * depth and a lithology pattern box, and a line joins the tick to the box. setData must run before
 * draw, getObject, hasData and getDataBound. It picks the samples inside the block's depth range,
 * scales their depths to positions, keeps a copy of those true positions and then spreads the box
 * positions apart with PanelSamples.moveSamplePositions. The panel observes the block's well and,
 * on a sample lithology change, marks its data changed and notifies listeners.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.LithologyPattern;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.Sample;
import model3.SampleLithology;
import model3.SampleLithologyUnit;
import model3.Well;

import util.SBException;
import util.exception.StackError;

/**
 * Panel of sample lithologies alongside well block
 */
public class PanelSampleLithology extends SBPanel implements Observer {

  private final WellBlock block;
  private PanelSampleLithologyProperties p;
  private float[] samplePosition;
  private float[] origSamplePosition;
  private Sample[] plotSamples;

  PanelSampleLithology(PanelTemplate template, WellBlock block, PanelOcc occ) {
    // A missing occurrence is replaced by a new one tied to the template ID.
    super(template, occ != null ? occ : new PanelOcc(template.getID()));
    assert template.getType() == PanelType.SAMPLELITH;
    this.block = block;
    this.p = (PanelSampleLithologyProperties) template.getProperties();

    init();
  }

  private void init() {
    // Registration needs a well; a block built from template samples registers nothing.
    if (block.getWell() != null) {
      block.getWell().addWeakObserver(this);
    }
  }

  @Override
  public PanelSampleLithologyProperties getProperties() {
    return p;
  }

  @Override
  public void setProperties(PanelProperties prop) {
    if (prop instanceof PanelSampleLithologyProperties) {
      this.p = (PanelSampleLithologyProperties) prop;
    } else {
      throw new IllegalArgumentException("Attempt to set panel sample lithology properties to " + prop);
    }
  }

  /**
   * Assumes that setData has already been called on panels
   */
  @Override
  public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
          EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

    // Check if within the blockproperties interval.
    // If so it is the first and only panel there.
    boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;

    // Check if visible
    if (!g.isVisible(x, (firstOrOnly ? 0 : block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax())) + y
                    + getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight())) {
      // Put the key data even if panel not visible.
      putKeyData(cp);
      // Returning the same right edge as a drawn panel keeps the next panel's x position unchanged
      // when this one is skipped.
      return x + getWidth(bp);
    }

    // Draw sea bed indicator
    drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y + getPanelHeaderHeight(cp, mode));

    // Tick, connecting line and box outlines share this thin stroke, which is set again with the
    // colour after each pattern is drawn.
    g.setStroke(0.1f);
    try {
      g.setColor(cp.foreground);
      for(int i = 0; i < plotSamples.length; i++) {
        Sample s = plotSamples[i];
        //Restrict sample drawing to correct area.
        if(bp != block.getProp()) {
          double sampleDepth = block.getWell().getDepth(s, cp.correctDepths, cp.correctCuttings);
          // On a sub-interval, a sample belongs to it only if its corrected depth is above min and
          // at most max, so a sample exactly on a boundary is drawn only in the interval whose max
          // it equals.
          if(!(sampleDepth > bp.getMin() && sampleDepth <= bp.getMax()))
            continue;
        }
        // Draw tick at the true sample position
        float truPos = y + getPanelHeaderHeight(cp, mode) + origSamplePosition[i];
        // The tick runs from x to x + 1.5 at the unmoved position; the spread box starts at x + 3.
        g.drawLine(x, truPos, x + 1.5f, truPos);

        // Draw lithology pattern marker
        float ypos = samplePosition[i] + y + getPanelHeaderHeight(cp, mode);
        // Draw marker inside block panel
        if (ypos > y + block.getHeight() + getPanelHeaderHeight(cp, mode) - p.pattHeight / 2) {
          // A box centred within half a pattern height of the block's bottom is pulled up. With y
          // and header 0, height 100 and pattHeight 4, ypos 99 becomes 96, giving a box from 94 to
          // 98.
          ypos = y + block.getHeight() + getPanelHeaderHeight(cp, mode) - p.pattHeight;
        }
        float ypos1 = ypos - p.pattHeight / 2;
        // Draw marker inside block panel
        if (ypos1 < y + getPanelHeaderHeight(cp, mode)) {
          // The box top may not rise above the header's lower edge, so the topmost marker stays
          // inside the panel.
          ypos1 = y + getPanelHeaderHeight(cp, mode);
        }

        // Boxes outside the visible area are skipped, though their ticks were already drawn.
        if (g.isVisible(x + 3, ypos1, p.width - 3, p.pattHeight)) {
          LithologyPattern.drawList(s.getLithology().getLithology(), g, x + 3, ypos1, p.width - 3, p.pattHeight, false, true, false);
          g.setColor(cp.foreground);
          g.setStroke(0.1f);
          // Draw line from truePosition to drawnPosition
          g.drawLine(x + 1.5f, truPos, x + 3, ypos);
          g.drawRect(x + 3, ypos1, p.width - 3, p.pattHeight);
        }
      }
    } catch (SQLException sqle) {
      // An SQL error stops the remaining samples and is reported; the key is still filled
      // afterwards.
      StackError.showStackError("SQL Error", sqle);
    }
    
    // Add samples to key
    putKeyData(cp);

    return x + getWidth(bp);
  }

  private void putKeyData(ChartProperties cp) {
    // Lithology units go into the key only while a key exists and is visible. It is called on both
    // the drawn and the skipped path, so the key lists them even when the panel is off screen.
    if(cp.key != null && cp.keyIsVisible())
      for(Sample s : plotSamples) {
        for(SampleLithologyUnit slu : s.getLithology().getLithology())
          cp.getKeyData().putLithology(slu);
      }
  }

  @Override
  public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
    float minDepth = block.getTopDepth();
    float maxDepth = block.getBaseDepth();
    LinkedList<Sample> samples = new LinkedList<>();

    Iterator<Sample> it;
    if (block.getWell() != null) {
      // With a well, sample depths follow the chart's depth and cuttings corrections; without one,
      // the block's template samples are used.
      it = block.getWell().getSamples(cp.correctDepths, cp.correctCuttings).iterator();      
    } else {
      it = block.getTemplateSamples().iterator();
    }

    while (it.hasNext()) {
      Sample sample = it.next();
      // ignore samples with no lithology
      if (sample.getLithology().getLithology().isEmpty()) {
        continue;
      }
      // A sample is kept when its corrected depth lies in [top - 0.0029, base + 0.0029). With no
      // well, every sample with lithology is kept, whatever its depth.
      if (block.getWell() == null || (block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings) + 0.00290f >= minDepth &&
              block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings) - 0.00290f < maxDepth)) {
        samples.add(sample);
      }
    }

    plotSamples = new Sample[samples.size()];
    samplePosition = new float[samples.size()];
    for(int i = 0; i < samples.size(); i++) {
      // Positions are scaled from the corrected well depth, or from the sample's own depth when
      // there is no well.
      Sample sample = samples.get(i);
      // Need to keep track of the original position and the new one.
      samplePosition[i] = block.scaleDepth(block.getWell() != null ?
              (float) block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings) :
              (float) sample.getDepth());
      plotSamples[i] = sample;
    }
    // The true positions are copied before spreading, so draw can place ticks at the real depth
    // while boxes use the moved positions.
    origSamplePosition = Arrays.copyOf(samplePosition, samplePosition.length);
    // Don't do the adjusting if there are not enough samples
    if (samples.size() < 2) {
      // With one sample or none there is nothing to overlap, so both position arrays stay equal.
      return;
    }

    // Spread the sample markers so that the patterns do not overlap.
    PanelSamples.moveSamplePositions(cp, sections, block, samplePosition, plotSamples, null, p.pattHeight);
  }

  @Override
  public float getWidth(BlockProperties bp) {
    return p.width;
  }

  @Override
  public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
    // Hit testing uses y only: the first plotted sample whose spread box centre is within half a
    // pattern height of y is returned, and x is ignored.
    float bracket = p.pattHeight / 2;
    for (int i = 0; i < plotSamples.length; i++) {
      Sample sample = plotSamples[i];
      float ypos = samplePosition[i];
      if (y > ypos - bracket && y < ypos + bracket) {
        return sample;
      }
    }
    return null;
  }

  @Override
  public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
    Object o = getObject(x, y, cp, bp, zoom);
    // A sample with lithology shows it in brackets after the sample text; anything else falls back
    // to toString.
    if (o != null) {
      if (o instanceof Sample) {
        Sample s = (Sample) o;
        if (s.getLithology() != null) {
          return s.toString() + " (" + s.getLithology().toString() + ")";

        }
      }
      return o.toString();
    }
    return null;
  }

  @Override
  public String toString() {
    return "Sample Lithology";
  }

  @Override
  public String getCaption() {
    return (getPanelOcc() != null && getPanelOcc().getCaption() != null) ? getPanelOcc().getCaption() : "Sample Lithology";
  }

  @Override
  public ChartBlock getBlock() {
    return block;
  }

  /**
   * Handle notification of changes in lithology data
   * @param o
   * @param arg
   */
  @Override
  public void update(Observable o, Object arg) {
    if (o instanceof Well) {
      if (o == block.getWell()) {
        // Only the lithology change class from the block's own well marks the data stale; other
        // arguments from that well are ignored.
        if (arg == SampleLithology.class) {
          setDataChanged();
          notifyListeners();
        }
      } else {
        assert (false); // Event does not relate to this panel
      }
    } else {
      // Notifications that do not come from a well go to the parent's handler.
      super.update(o, arg);
    }
  }

  @Override
  public boolean hasData(BlockProperties bp) {
    // Ignores bp: true whenever setData kept at least one sample.
    return plotSamples != null && plotSamples.length != 0;
  }

  @Override
  public Float getDataBound(boolean upper) {
    if (plotSamples == null || plotSamples.length == 0) {
      return null;
    }
    // Returns null before setData or when nothing was kept. Upper uses the first plotted sample's
    // raw depth and lower the last, so the result depends on the order in which the samples were
    // listed.
    return upper ? (float) plotSamples[0].getDepth() : (float) plotSamples[plotSamples.length - 1].getDepth();
  }
}
