/*
 * Draws coloured depth intervals in a fixed-width column, one filled rectangle per interval,
 * clamped to the depth range being drawn. The intervals come from a text file in the configured
 * directory named after the well code, each line giving top, base and red, green and blue values,
 * with depths converted to meters; a block without a well gets fixed sample intervals through
 * setData instead. The list in data is filled by the constructor and setData and read by draw and
 * hasData, which both expect ascending depth order. When the block's own well changes, listeners
 * are notified.
 */
package ixtenix.panel;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.Well;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;

/**
 * Panel to draw coloured rectangles from file.
 */
public class PanelChromalog extends SBPanel implements Observer {

    
    private final WellBlock block;
    private PanelChromalogProperties p;

    /**
     * One rectangle to fill, read from the file or taken from the template sample.
     */
    private static class Interval {

        // depths in meters
        double top, base;
        Color colour;

        Interval(double top, double base, Color colour) {
            this.top = top;
            this.base = base;
            this.colour = colour;
        }
    }

    // values passed to scaleConverter depth
    List<Interval> data = new LinkedList<>();
    public File file;

    /**
     * Reads the file at once and rethrows read failures as SBException with the same message; a
     * block without a well leaves data empty until setData adds the sample intervals.
     */
    public PanelChromalog(PanelTemplate template, WellBlock block, PanelOcc occ) throws SQLException, SBException {
        super(template, occ==null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        p = (PanelChromalogProperties) template.getProperties();
        try {
            setFileData(p.dir, p.units);
        } catch (IOException e) {
            throw new SBException(e.getMessage());
        }
    }

    @Override
    public WellBlock getBlock() {        
        return block;
    }

    // to allow for customised template data
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {

        // no well for template
        if (block.getWell() == null) {
            // Template blocks show the fixed sample intervals instead of file data.
            setTemplateData(cp);
            return;
        }
        try {
            // Reloads the file, replacing the current intervals.
            setFileData(p.dir, p.units);
        } catch (IOException e) {
            throw new SBException("File not found: " + e.getMessage());
        }

    }

    public void setFileData(File dir, DepthUnits units) throws FileNotFoundException, IOException {

        // Clearing first means a missing well or a missing file leaves no intervals.
        data.clear();
        if (block.getWell() == null)
            return;
        // The path is dir, then the well code passed through SB.makeFileName, then ".txt".
        File file = new File(dir.getAbsolutePath() + File.separator + SB.makeFileName(block.getWell().getWellCode()) + ".txt");
        if (!file.exists()) {
            System.out.println("File not found: " + file.getAbsolutePath());
            return;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String buff = in.readLine(); buff != null; buff = in.readLine()) {
                // Splits on any character other than digits, '.' and '-', so "1200.5 1210
                // 255,128,0" yields 1200.5, 1210, 255, 128 and 0; runs of separators leave empty
                // tokens, which the loops below step over.
                String[] tokens = buff.split("[^\\d.\\-]");
                // Lines with fewer than four tokens are skipped without a message.
                if (tokens.length < 4)
                    continue;
                double top, base;
                int r, g, b;
                try {
                    int nTok = 0;
                    while (tokens[nTok].isEmpty() && nTok < tokens.length)
                        nTok++;
                    top = Double.parseDouble(tokens[nTok]);
                    // Top and base are converted from the configured depth units to meters.
                    top = DepthUtils.convToM(top, units.getChar());
                    nTok++;
                    while (tokens[nTok].isEmpty() && nTok < tokens.length) {
                        nTok++;
                    }
                    base = Double.parseDouble(tokens[nTok]);
                    base = DepthUtils.convToM(base, units.getChar());
                    nTok++;
                    while (tokens[nTok].isEmpty() && nTok < tokens.length) {
                        nTok++;
                    }
                    r = Integer.parseInt(tokens[nTok]);
                    nTok++;
                    while (tokens[nTok].isEmpty() && nTok < tokens.length) {
                        nTok++;
                    }
                    g = Integer.parseInt(tokens[nTok]);
                    nTok++;
                    while (tokens[nTok].isEmpty() && nTok < tokens.length) {
                        nTok++;
                    }
                    b = Integer.parseInt(tokens[nTok]);

                    // Color rejects channels outside 0 to 255; that, a bad number, or a line that
                    // runs out of tokens throws, and the catch skips only this line.
                    data.add(new Interval(top, base, new Color(r, g, b)));

                } catch (Exception ex) {
                    System.out.println("Exception in reading: " + ex.toString());
                    continue;
                }

            }
        }
        System.out.println("Got: " + data.size() + " intervals");
    }

    private void setTemplateData(ChartProperties cp) {
        data.add(new Interval(10.0, 20.0, new Color(146, 134, 117)));
        data.add(new Interval(20.0, 30.0, new Color(99, 87, 71)));
        data.add(new Interval(30.0, 40.0, new Color(32, 27, 23)));
        data.add(new Interval(40.0, 50.0, new Color(8, 84, 71)));
        data.add(new Interval(50.0, 60.0, new Color(158, 149, 138)));
        data.add(new Interval(60.0, 70.0, new Color(116, 104, 91)));
        data.add(new Interval(70.0, 80.0, new Color(34, 28, 24)));
        data.add(new Interval(90.0, 90.0, new Color(34, 28, 21)));
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, 
            BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType,HashSet<CorrelationPoint>> cLines) {
        
        // if multiple sections in block, first section starts at top of block
        boolean firstOrOnly = bp == block.getProp() || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01;
        
        // For a later section of a split block, the visibility test starts at the section's scaled
        // top (its min, or its max when the section is not normal) instead of at y.
        if (!g.isVisible(x, firstOrOnly ? y : block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()) + y + getPanelHeaderHeight(cp, mode), getWidth(bp), bp.getHeight()))
            return x + getWidth(bp);

        float topDepth, baseDepth;
        // For the whole block its own top and base bound the drawing; for one section the
        // section's min and max are used.
        if (bp == block.getProp()) {
            topDepth = block.getTopDepth();
            baseDepth = block.getBaseDepth();
        } else {
            topDepth = bp.getMin();
            baseDepth = bp.getMax();
        }

        try {

            float yPos1, yPos2;
            for (Interval interval : data) {

                g.setColor(interval.colour);
                float top = (float) interval.top;
                float base =  (float) interval.base;
                // Intervals are clamped, not dropped: with a range of 100 to 200, 90–110 fills 100
                // to 110 and 150–250 fills 150 to 200. The break on a top below the range relies
                // on ascending order.
                if (base < topDepth)
                    continue;
                if (top > baseDepth)
                    break;
                if (top < topDepth)
                    top = topDepth;
                if (base > baseDepth)
                    base = baseDepth;
                yPos1 = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth(top);
                yPos2 = y + getPanelHeaderHeight(cp, mode) + block.scaleDepth(base);

                g.fillRect(x, yPos1, p.columnWidth, yPos2 - yPos1, interval.colour);

            }
        } catch (Exception ex) {
            // Drawing errors are only printed; the column width is still returned.
            ex.printStackTrace();
        }

        return x + p.columnWidth;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // check the passed property block
        boolean hasData = (data != null && data.size() >= 1);
        if (hasData) {
            // Reports no data when bp's range lies wholly above the first interval's top or below
            // the last interval's base, e.g. intervals from 1000 to 1500 against a range of 1600
            // to 1700.
            if (bp.getMax() < data.get(0).top || bp.getMin() > data.get(data.size() - 1).base) {
                hasData = false;
            }
        }
        return hasData;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof Well) {
            // Reference comparison: only the well this block draws triggers setDataChanged and
            // notifyListeners; any other observable goes to SBPanel's handling.
            if ((Well)o == block.getWell()) {
                setDataChanged();
                notifyListeners();
            }
        } else
            super.update(o, arg);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.columnWidth;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return "Chromalog panel";
    }

    @Override
    protected String getCaption() {
        // The occurrence caption, when set, replaces the default title; toString shows the same
        // text.
        if (getPanelOcc() == null || getPanelOcc().getCaption() == null)
            return "Chromalog";
        else
            return getPanelOcc().getCaption();
    }
    
    @Override
    protected String getSubHeader() {
        return "";
    }

    @Override
    public String toString() {
        return getCaption();
    }

    @Override
    public PanelProperties getProperties() {
        return null;
    }
}
