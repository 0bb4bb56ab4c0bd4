/*
 * Loads the environment intervals of one well interpretation, keeping those of the scheme the
 * properties name, and draws them as filled rectangles, either in one column per class or as
 * strips within a single column. The constructor and setData both refill the interval list, which
 * getScheme, getClasses, draw, getTooltip and hasData then read. getWidth depends on getClasses,
 * so unless all classes are drawn the panel's width follows the loaded intervals. draw works out
 * the top y for the block or sub-block, draws the class headers and dividers, then fills each
 * interval whose depths fall within the plottable range.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.Well;
import model3.WellInterp;

import util.SBException;

/**
 * Palaeoenvironment panel: the environment intervals of the well's interpretation drawn against the classes of its
 * environment scheme, one column per class (all classes, or only those the well uses), each interval filling the
 * columns of its class range in the class colours; or, as a single column, its range split into strips.
 */
public class PanelEnv extends SBPanel {

    /**
     * Supplies the well, the scale converter and the depth-to-y scaling used by draw and
     * getTooltip.
     */
    private final WellBlock block;
    /**
     * Cast from the template's properties; a null scheme in it means intervals of any scheme are
     * kept.
     */
    private PanelEnvProperties p;
    /**
     * Filled only by loadIntervals and read by every drawing, sizing and tooltip method, so it
     * must be loaded before any of them runs.
     */
    private final List<IGDIntervalEnv> intervals = new ArrayList<>();

    PanelEnv(PanelTemplate template, WellBlock block, PanelOcc occ) throws SQLException, SBException {
        super(template, occ == null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        this.p = (PanelEnvProperties) template.getProperties();
        // Loaded here so that getWidth and getScheme already have intervals before the first
        // setData.
        loadIntervals();
    }

    private void loadIntervals() throws SQLException, SBException {
        // Cleared first so that a reload from setData replaces the list rather than appending to
        // it.
        intervals.clear();
        Well well = block.getWell();
        // A template block has no well, so the list stays empty and getScheme can only use the
        // scheme the properties name.
        if (well == null) {
            return;
        }
        // The interpretations are loaded before one is looked up, and the chosen one is loaded
        // before its environment intervals are read.
        well.loadInterps();
        WellInterp interp = well.getInterp(getInterpID(block));
        well.loadInterp(interp);
        for (IGDIntervalEnv env : interp.getEnvs()) {
            // Scheme IDs are compared with equals, so two different scheme objects with the same
            // ID still match.
            if (p.scheme == null || env.getScheme().getID().equals(p.scheme.getID())) {
                intervals.add(env);
            }
        }
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException {
        // The chart properties and sections are not used; each call reloads the intervals so that
        // changed properties or data take effect.
        loadIntervals();
    }

    /** The scheme drawn: the one the properties name, else that of the well's first interval. */
    private EnvScheme getScheme() {
        // When both the property and the intervals are empty, null is returned and draw skips the
        // panel.
        if (p.scheme != null) {
            return p.scheme;
        }
        return intervals.isEmpty() ? null : intervals.get(0).getScheme();
    }

    /** The classes given a column: all the scheme's, or those in the well's intervals. */
    private List<Integer> getClasses() {
        EnvScheme scheme = getScheme();
        TreeSet<Integer> classes = new TreeSet<>();
        // With no intervals all the scheme's classes get a column, so an empty well still shows
        // headers; with no scheme the else branch runs and, on empty intervals, yields no classes.
        if (scheme != null && (p.drawAllClasses || intervals.isEmpty())) {
            for (int i = 1; i <= scheme.getNClasses(); i++) {
                classes.add(i);
            }
        } else {
            for (IGDIntervalEnv env : intervals) {
                // Up and down classes may be stored in either order, so the range runs from the
                // smaller to the larger; for example up 4 and down 2 add classes 2, 3 and 4.
                for (int c = Math.min(env.getUp(), env.getUd()); c <= Math.max(env.getUp(), env.getUd()); c++) {
                    classes.add(c);
                }
            }
        }
        // The TreeSet makes the list ascending and free of duplicates, so a class's index in it is
        // its column index.
        return new ArrayList<>(classes);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // Stacked, the panel is one column wide; otherwise one column per class, and at least one,
        // so with a column width of 5 and 3 classes the width is 15.
        return p.stackColumns ? p.columnWidth : p.columnWidth * Math.max(1, getClasses().size());
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        float width = getWidth(bp);
        ScaleConverter sc = block.getScaleConverter(block.getWell());
        // A sub-block other than the block's own properties narrows the scale converter to that
        // sub-block's depth range.
        if (bp != block.getProp()) {
            sc.setSubScaleProperties(bp.getMin(), bp.getMax());
        }
        // Only the whole block or the sub-block starting at the well's top depth gets the class
        // headers and the divider treatment of the first part.
        boolean firstOrOnly = bp == block.getProp() || sc.isTopDepth(bp.getMin());
        EnvScheme scheme = getScheme();
        // The width is still returned when nothing is drawn so the next panel is placed correctly;
        // a visible key forces the work to continue so the scheme reaches the key.
        if (scheme == null || (!cp.keyIsVisible() && !isVisible(g, x, y, bp, cp, mode, sc))) {
            return x + width;
        }
        // Registers the scheme with the chart key when the key is set to list environment schemes.
        if (cp.key != null && cp.key.envSchemes) {
            cp.getKeyData().putEnvScheme(scheme);
        }
        List<Integer> classes = getClasses();
        float topy = y + getPanelHeaderHeight(cp, mode);
        try {
            if (!firstOrOnly) {
                // For a later sub-block, the scaled depth of its shallower bound is added to the
                // top y.
                topy += block.scaleMeasuredDepth(Math.min(bp.getMin(), bp.getMax()), sc);
            }
            // Class headers and dividers are drawn only in the one-column-per-class layout.
            if (!p.stackColumns) {
                g.setColor(cp.foreground);
                g.setStroke(0.2f);
                for (int i = 0; i < classes.size(); i++) {
                    float xc = x + i * p.columnWidth;
                    if (mode != Chart.Mode.NO_HEADER && firstOrOnly) {
                        g.setFontSize(cp.getFontSizeHeader());
                        // Each class term is written vertically, centred on its column and ending
                        // one header font size above the top y.
                        g.drawStringVertical(scheme.getTerm(classes.get(i), true), xc + p.columnWidth / 2,
                                topy - cp.getFontSizeHeader(), getMaxSubheaderStringHeight(cp), true, false, true);
                    }
                    // A divider goes before every column except the first, so n columns get n - 1
                    // dividers.
                    if (i > 0) {
                        drawColumnDivider(g, xc, y, topy, firstOrOnly, cp, bp, mode);
                    }
                }
            }
            // Header-only mode, or intervals switched off, stops after the headers and dividers.
            if (mode == Chart.Mode.HEADER_ONLY || !p.drawIntervals) {
                return x + width;
            }
            for (IGDIntervalEnv env : intervals) {
                // Depths use the chart's depth and cuttings correction flags, so intervals line up
                // with other depth-corrected panels.
                double top = block.getWell().getDepth(env.getTopSample(), cp.correctDepths, cp.correctCuttings);
                double base = block.getWell().getDepth(env.getBaseSample(), cp.correctDepths, cp.correctCuttings);
                // Intervals lying outside the converter's plottable range are skipped.
                if (!sc.isWithinPlottableRange(top, base)) {
                    continue;
                }
                float y1 = topy + block.scaleMeasuredDepth(top, sc);
                float y2 = topy + block.scaleMeasuredDepth(base, sc);
                // The class range is normalised to ascending order, as in getClasses.
                int first = Math.min(env.getUp(), env.getUd()), last = Math.max(env.getUp(), env.getUd());
                // Stacked, the single column is split evenly over the interval's classes: classes
                // 2 to 4 in a 6-wide column give strips 2 wide.
                float strip = p.columnWidth / (last - first + 1);
                for (int c = first; c <= last; c++) {
                    // Stacked, class c sits at its offset from the first class; otherwise at its
                    // column index times the column width, for example the third listed class at x
                    // + 2 × width.
                    float xc = p.stackColumns ? x + (c - first) * strip : x + classes.indexOf(c) * p.columnWidth;
                    // Height is held to at least 0.2 so an interval whose top and base map to the
                    // same y still shows.
                    g.fillRect(xc, y1, p.stackColumns ? strip : p.columnWidth, Math.max(y2 - y1, 0.2f), scheme.getColour(c));
                }
            }
        } catch (Exception e) {
            // Any exception during drawing is passed to handleException, and the panel's width is
            // still returned below.
            handleException(g, x, y, cp, bp, e);
        }
        return x + width;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Converts the mouse y to a depth within the block or sub-block.
        float depth = block.getDepth(y, bp);
        try {
            for (IGDIntervalEnv env : intervals) {
                double top = block.getWell().getDepth(env.getTopSample(), cp.correctDepths, cp.correctCuttings);
                double base = block.getWell().getDepth(env.getBaseSample(), cp.correctDepths, cp.correctCuttings);
                // Bounds are inclusive and the first matching interval wins where intervals
                // overlap.
                if (depth >= top && depth <= base) {
                    EnvScheme scheme = env.getScheme();
                    // One class gives its term; a range gives the up and down terms joined by " -
                    // " in their stored order.
                    return env.getUp() == env.getUd() ? scheme.getTerm(env.getUp(), true)
                            : scheme.getTerm(env.getUp(), true) + " - " + scheme.getTerm(env.getUd(), true);
                }
            }
        } catch (SQLException e) {
            // A depth lookup failure yields no tooltip.
            return null;
        }
        return null;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // The panel offers no selectable object.
        return null;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // Data exists only once at least one interval is loaded, so a template block reports none.
        return !intervals.isEmpty();
    }

    @Override
    protected String getCaption() {
        EnvScheme scheme = getScheme();
        // Without a scheme the caption falls back to the panel type's text.
        return scheme != null ? scheme.getName() : PanelType.ENV.toString();
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelProperties getProperties() {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {
        return PanelEnvProperties.class;
    }
}
