/*
 * Draws a well block's cored intervals as a vertical column, with each core a box between its
 * depths: recovered cores get an outline with filled outer thirds, and unrecovered cores get a
 * light grey fill. Core numbers, optional depth labels and, when depths are shifted, dashed
 * outlines of the unshifted extent are added on top. An optional side column plots the core-shift
 * curve against depth with its own header and axis limits. A block without a well uses built-in
 * sample cores and shifts, so a template can be previewed. Hit-testing, tooltips, data bounds and
 * workspace filling read the same well cores, and the properties object p sets widths and options
 * for all of them.
 */
package ixtenix.panel;

import com.stratadata.model3.well.CoreShift;
import com.stratadata.model3.well.CoreShiftDepth;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.Audit;
import model3.CoredInterval;
import model3.Cores;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Panel showing life well cored intervals, with condition shown of each core where available.
 */
class PanelCores extends SBPanel {
    
    /**
     * The block whose depth window, scale and well every method reads; it is fixed for the panel's
     * life.
     */
    private final WellBlock block;
    /**
     * Not final because setProperties can replace it; draw reads it afresh, so a swap shows at the
     * next repaint.
     */
    private PanelCoresProperties p;

    /**
     * Builds a fresh occurrence from the template ID when none is given; the template's properties
     * must be a PanelCoresProperties or the cast throws.
     */
    PanelCores(PanelTemplate template, WellBlock block, PanelOcc occ) {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.CORES;
        this.block = block;
        this.p = (PanelCoresProperties)template.getProperties();
    }
    
    @Override
    public float draw(
        SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
        EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines
    ) {
        // True when drawing the whole block, or the slice whose min matches the block top; only
        // then is room kept for the panel header. E.g. a block top of 1200.000 and a slice min of
        // 1200.004 differ by 0.004 < 0.01, so the slice counts as first.
        boolean firstOrOnly = bp == block.getProp() 
                          || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01; // tolerance for float compares needed for broken or flipped blocks  
        // Skips drawing when the panel rectangle is off-screen but still returns the right edge,
        // so the caller's layout advances. For a later slice the rectangle starts at the scaled
        // depth of its upper end: min when normal, max when flipped.
        if (
            !g.isVisible(x, 
                         (firstOrOnly ? 0 : block.scaleDepth(bp.getNormal() ? bp.getMin() : bp.getMax()))  + y, 
                         getWidth(bp), 
                         bp.getHeight() + getPanelHeaderHeight(cp, mode)
        )) return x + getWidth(bp);            
        try {
            drawSeaBed(g, cp, bp, block, block.getScaleConverter(), x, y + getPanelHeaderHeight(cp, mode));

            // With a well, its stored cores are drawn; a template block falls back to the sample
            // cores.
            Cores cores;
            if (block.getWell() != null) {
                cores = block.getWell().getCores();
            } else
                cores = getTemplateCores(block);
 
            // draw each core
            g.setColor(cp.foreground);
            g.setStroke(0.1f);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize());

            // Page y of the slice's depth origin: below the header for the first slice, at y
            // itself otherwise; every core y is scaled depth plus this.
            float internalPanelTop = y + (firstOrOnly ? getPanelHeaderHeight(cp, mode) : 0);
            float topDepth, baseDepth;
            // The depth window used for culling and clamping: the block's own range when drawing
            // it whole, otherwise the slice's min and max.
            if (bp == block.getProp()) {
                topDepth = block.getTopDepth();
                baseDepth = block.getBaseDepth();
            } else {
                topDepth = bp.getMin();
                baseDepth = bp.getMax();
            }

            // draw each core in three segments, so as to show core condition
            for (CoredInterval core : cores.getList()) {
                double topUnshifted = core.getTopDepth();
                double baseUnshifted = core.getBaseDepth();
                double topShifted = topUnshifted;
                double baseShifted = baseUnshifted;
                // Ends are shifted when the chart corrects depths or the panel forces shifts; the
                // constant offset for a template makes the dashed outlines further down appear in
                // previews.
                if (cp.correctDepths || p.alwaysShowShifts) {
                    if (block.getWell() != null) {
                        topShifted = block.getWell().getCorrectedDepth(topUnshifted);
                        baseShifted = block.getWell().getCorrectedDepth(baseUnshifted);
                    } else {
                        topShifted = topUnshifted + 2; // fake shift just to show something
                        baseShifted = baseUnshifted + 2;
                    }
                }
                
                // if all outside block, don't draw
                if (
                    (topShifted < topDepth && topUnshifted < topDepth && baseShifted < topDepth && baseUnshifted < topDepth)
                  ||
                    (topShifted > baseDepth && topUnshifted > baseDepth && baseShifted > baseDepth && baseUnshifted > baseDepth)
                ) 
                    continue; // with next core
                
                // constrain to block
                if (topShifted < topDepth) {
                    // The unshifted top is clamped only when the shifted top is also above the
                    // window. E.g. window 100–200, core 95–110 shifted to 98–113: the shifted top
                    // 98 becomes 100 and the unshifted 95 becomes 100 too.
                    topShifted = topDepth;
                    if (topUnshifted < topDepth)
                        topUnshifted = topDepth;
                }
                // Same clamping at the window base, again touching the unshifted base only when
                // the shifted base is below the window.
                if (baseShifted > baseDepth) {
                    baseShifted = baseDepth;
                    if (baseUnshifted > baseDepth)
                        baseUnshifted = baseDepth;
                }
                
                // Box edges are placed at the shifted depths, while the labels below print the
                // unshifted ones.
                float yTop = block.scaleDepth((float)topShifted) + internalPanelTop;
                float yBase = block.scaleDepth((float)baseShifted) + internalPanelTop;
                
                // Recovered cores: full outline plus the left and right thirds filled, leaving the
                // middle third clear for the core number. Unrecovered cores: the whole width in
                // light grey.
                if (core.getRecovered()) {
                    g.drawRect(x, yTop, p.width, yBase - yTop);
                    g.fillRect(x, yTop, p.width / 3.0f, yBase - yTop, cp.foreground);
                    g.fillRect(x + p.width - p.width / 3.0f, yTop, p.width / 3.0f, yBase - yTop, cp.foreground);
                } else
                    g.fillRect(x, yTop, p.width, yBase - yTop, Color.LIGHT_GRAY);
                
                // core number; centered
                if (!core.getCorenum().isEmpty())
                    g.drawString(core.getCorenum(), x + p.width / 3.0f, 
                                 yTop + (yBase - yTop) / 2.0f + g.stringHeightSB() / 2.0f, 
                                 p.width / 3.0f, 0, true);
                
                // depths at top and bottom of interval
                if (p.depths) {

                    // Depth labels use the small font; the normal font is restored once both
                    // labels are drawn.
                    g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
                    if (p.coreShiftColumn.show()) {
                        // Tick length is a twentieth of the shift column width, and labels start
                        // 1.5 ticks to the right. E.g. width 40 gives tick 2, with labels at x +
                        // p.width + 3 and 37 units wide.
                        float tick = p.coreShiftColumn.width() / 20f;
                        g.drawLine(x + p.width, yTop, x + p.width + tick, yTop);
                        // When the box is taller than two text heights, the top label sits one
                        // line below the top edge and the base label on the base edge. Otherwise
                        // both crowd around the midpoint: the top one just above, the base one a
                        // line lower.
                        g.drawString(
                                "" + getBoundaryLabel(block.getProp(), topUnshifted, 3, true),
                                x + p.width + tick * 3f / 2f,
                                (yBase - yTop > 2 * g.stringHeightSB() ? yTop + g.stringHeightSB() : (yTop + yBase) / 2f - 0.2f),
                                p.coreShiftColumn.width() - tick * 3f / 2f, 1, true);
                        g.drawLine(x + p.width, yBase, x + p.width + tick, yBase);                                
                        g.drawString(
                                "" + getBoundaryLabel(block.getProp(), baseUnshifted, 3, true),
                                x + p.width + tick * 3f / 2f,
                                (yBase - yTop > 2 * g.stringHeightSB() ? yBase : (yBase + yTop) / 2f + g.stringHeightSB() + 0.2f),
                                p.coreShiftColumn.width() - tick * 3f / 2f, 1, true);

                    } else {
                        // Without a shift column the labels go just outside the box, top above and
                        // base below. Each is drawn only if it stays inside the panel: the top
                        // label below the panel top, the base label above the scaled window base.
                        float margin = p.width / 25f;
                        if (yTop - g.stringHeightSB() > internalPanelTop)
                            g.drawString(
                                "" + getBoundaryLabel(block.getProp(), topUnshifted, 3, true),
                                x + margin, yTop - margin / 3f, p.width, 1, true
                            );
                        // The limit is the y of the window base, scaled depth plus the internal
                        // top, so the base label cannot spill past the panel bottom.
                        if (yBase + g.stringHeightSB() < internalPanelTop + block.scaleDepth(baseDepth))
                            g.drawString(
                                "" + getBoundaryLabel(block.getProp(), baseUnshifted, 3, true),
                                x + p.width - margin, yBase + g.stringHeightSB() + margin / 3f, p.width, 2, true
                            );
                    }
                    g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
                }
        
                // if has coreShift(s), show borders of what stretched/compressed
                if (Math.abs(topShifted - topUnshifted) > 0.1
                || Math.abs(baseShifted - baseUnshifted) > 0.1) {
                   
                    // When either end moved by more than 0.1, y is recomputed at the unshifted
                    // depths and the outer thirds are outlined there. The outline goes first in
                    // background colour, to clear the fill beneath, then dashed in foreground. The
                    // solid stroke is restored for the next core.
                    yTop = block.scaleDepth((float)topUnshifted) + internalPanelTop;
                    yBase = block.scaleDepth((float)baseUnshifted) + internalPanelTop;
                    
                    g.setColor(cp.background);
                    g.drawRect(x, yTop, p.width / 3.0f, yBase - yTop);
                    g.drawRect(x + p.width - p.width / 3.0f, yTop, p.width / 3.0f, yBase - yTop);
                    g.setColor(cp.foreground);
                    g.setDashStroke(0.2f);
                    g.drawRect(x, yTop, p.width / 3.0f, yBase - yTop);
                    g.drawRect(x + p.width - p.width / 3.0f, yTop, p.width / 3.0f, yBase - yTop);
                    g.setStroke(0.1f);
                }
            }
            
            // caption   
            switch(mode) {
                // The sub-header caption appears only in NORMAL and HEADER_ONLY modes and only for
                // a whole-block draw, not for slices.
                case NORMAL:
                case HEADER_ONLY:
                    if (bp == block.getProp()) 
                        drawSubHeader(g, x, x + p.width, y, cp, bp, "Cored Intervals");
                    break;
                default:
                    break;
            }

            // A separator runs from below the caption to the slice bottom between the core and
            // shift columns; then the shift curve is drawn to its right.
            if (p.coreShiftColumn.show()) {
                g.setStroke(0.2f);
                g.drawLine(x + p.width, y + cp.panelCaptionHeight, x + p.width, internalPanelTop + bp.getHeight());
                drawShiftCol(g, x + p.width, y, cp, bp, mode, topDepth, baseDepth);
            }
            
        } catch (SBException sbe) {
            // Errors are reported here rather than thrown, and the method still returns the right
            // edge so layout continues.
            StackError.showStackError("Error", sbe);
        } catch (SQLException sqle) {
            StackError.showStackError("SQL Error", sqle);
        }
        return x + getWidth(bp);
    }
    
    
    /** Draw shift column. X is left corner of shift column */
    private void drawShiftCol(            
        SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
        float topDepth, float baseDepth
    ) throws SQLException, SBException {
        
        // A well supplies its stored shifts; a template block uses the sample curve.
        CoreShift coreShift;
        if (block.getWell() != null) {
            coreShift = block.getWell().getCoreShiftObj();
        } else
            coreShift = getTemplateCoreShift();

        // Axis limits in metres: min is the floored minimum shift lowered by one, max is the
        // floored maximum plus one. E.g. shifts 1.0–2.3 give min 0 and max 3; with a column 30
        // wide the scale is 10 per metre.
        double min = Math.floor(coreShift.getMinShift());
        if (Math.abs(min - coreShift.getMinShift()) < 1.0)
            min--; // leave a margin below the minimum shift
        double max = Math.floor(coreShift.getMaxShift()) + 1;
        assert max > min;
        double scale = (p.coreShiftColumn.width() / (max - min)); 
        
        // Each shift point becomes a column position, with y relative to the block and the header
        // offset added when the path is built. Points above the window are pinned to its top using
        // the shift there; the first point below it is pinned to the base and the array is trimmed
        // there, ending the loop.
        Point2D.Float[] points = new Point2D.Float[coreShift.size()];
        for (int i = 0; i < coreShift.size(); i++) {
            CoreShiftDepth csd = coreShift.get(i);

            float yPos = block.scaleDepth((float)csd.getDepth());
            float shift = csd.getShift();
            if (csd.getDepth() < topDepth) {
                shift = (float)coreShift.getShift(topDepth);
                yPos = block.scaleDepth(topDepth);
            } else if (csd.getDepth() > baseDepth) {
                yPos = block.scaleDepth(baseDepth);
                shift = (float)coreShift.getShift(baseDepth);
            }
            // x offset is (shift − min) × scale. E.g. shift 1.9, min 0 and scale 10 put the point
            // 19 units right of the column edge.
            float xPos = x + (float)((shift) * scale + (0 - min) * scale);
            points[i] = new Point2D.Float(xPos, yPos);
            if (csd.getDepth() > baseDepth) {
                points = Arrays.copyOf(points, i + 1);
                break;
            }
        }
        
        // draw 0 line
        if (min < 0 && max > 0) {
            // The dotted zero line is drawn only when the axis spans zero, at −min × scale from
            // the column edge, over the full block height.
            g.setColor(Color.LIGHT_GRAY);
            g.setDotStroke(0.3f);
            float xPos = x + (float)(-min * scale);
            g.drawLine(xPos, y + cp.getPanelHeaderHeight(), xPos, y + cp.getPanelHeaderHeight() + getBlock().getHeight());
        }
        
        if (points.length > 0) {
            try {
                // The path starts at the first point's x but at the window top, so the curve
                // reaches the top even when the first shift depth is lower. It then passes through
                // each non-null point and ends with a vertical run to the window base at the last
                // point's x.
                GeneralPath gp = SBGraphics.createGeneralPath(points[0].x, block.scaleDepth(topDepth) + y + getPanelHeaderHeight(cp, mode));
                int lastPoint = -1;
                for (Point2D.Float point : points) {
                    if (point != null) {
                        SBGraphics.appendLine(gp, point.x, point.y + y + getPanelHeaderHeight(cp, mode));
                        lastPoint++;
                    }
                }
                // show line to base of interval
                if (lastPoint > -1 && points[lastPoint] != null)  
                    SBGraphics.appendLine(gp, points[points.length-1].x, block.scaleDepth(baseDepth) + y + getPanelHeaderHeight(cp, mode));
                g.setStroke(0.3f);
                g.setColor(Color.LIGHT_GRAY);
                g.drawShape(gp); 
            } catch (NullPointerException npe) {
                npe.printStackTrace(); // just trap empty plot error properly
            }
        }
        
        // draw header
        if (mode != Chart.Mode.NO_HEADER)
            if (bp == block.getProp() 
            || Math.abs(bp.getMin() - block.getTopDepth()) < 0.01) { // if top panel or sliced 
                // The header is drawn only for the top or first slice. A rule 10 units above the
                // header bottom carries the title and units above it, and the axis limits at its
                // ends are converted from metres into the well's units, with metres for a
                // template.
                float hdrYpos = y + cp.getPanelHeaderHeight() - 10; 
                g.drawLine(x, hdrYpos, x + p.coreShiftColumn.width(), hdrYpos);
                g.setFont(cp.font, Font.BOLD, cp.getFontSize());
                g.setColor(cp.foreground);
                float fontTiny = cp.getFontSizeSmall();
                g.drawString("Core Shift", x, hdrYpos - 1.75f * fontTiny, p.coreShiftColumn.width(), 0, true);
                g.setFont(cp.font, Font.PLAIN, fontTiny);
                char units = block.getWell() != null ? block.getWell().getWellUnits() : 'M';
                g.drawString(units == 'M' ? "(m)" : "(ft)", x, hdrYpos - fontTiny / 2f, p.coreShiftColumn.width(), 0, true);
                g.drawString(SB.floatString(DepthUtils.convFromM(min, units), 0).trim(), x + 0.8f, hdrYpos - fontTiny / 2f);
                String maxstrg = "" + SB.floatString(DepthUtils.convFromM(max, units), 0);
                g.drawString(maxstrg, x + p.coreShiftColumn.width() - g.stringWidth(maxstrg) - 0.8f, hdrYpos - fontTiny / 2);
            }
        

    }

    /**
     * Core column plus the shift column when shown; draw returns x plus this width, so it must
     * match what is painted.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        return p.width + (p.coreShiftColumn.show() ? p.coreShiftColumn.width() : 0);
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Maps the cursor y to a depth and returns the first core whose corrected range contains
        // it, both ends inclusive. A template block, or an error, gives null.
        float depth = block.getDepth(y, bp);
        try {
            // find core and return object
            if (block.getWell() != null) {
                Cores cores = block.getWell().getCores();
                for (CoredInterval core : cores.getList()) {
                    double topShifted = block.getWell().getCorrectedDepth(core.getTopDepth());
                    double baseShifted = block.getWell().getCorrectedDepth(core.getBaseDepth());
                    if (depth >= topShifted && depth <= baseShifted)
                        return core;
                }
            }
        } catch (SQLException sqle) {
            StackError.showStackError("SQL Error", sqle);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // With the shift column shown, the tooltip gives the shift at the cursor depth anywhere in
        // the panel, in block units. A '+' marks positive values and 4 significant figures are
        // kept. No shift points gives an empty string, and an exception falls through to the core
        // lookup.
        if (p.coreShiftColumn.show()) {
            try {
                float depth = block.getDepth(y, bp);
                String strg = "Coreshift at "
                               + SB.round(DepthUtils.convFromM(depth, block.getProp().getUnits()), 2)
                               + (block.getProp().getUnits() == 'M' ? "m" : "ft")
                               + ": "
                               ;
                CoreShift coreShift;
                if (block.getWell() != null) {
                    coreShift = block.getWell().getCoreShiftObj();
                } else
                    coreShift = getTemplateCoreShift();

                if (coreShift.size() == 0)
                    return "";
                double shift = coreShift.getShift(depth);
                return strg + (shift > 0 ? "+" : "") + SB.roundToSignificantFigures(DepthUtils.convFromM(shift, block.getProp().getUnits()), 4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Otherwise it names the core under the cursor with its unshifted depths, or gives a
        // generic caption when there is none.
        Object o = getObject(x, y, cp, bp, zoom);
        if (o != null) {
            if (o instanceof CoredInterval core)
                return core.toString() + " (" + SB.getDepthString(core.getTopDepth(), block.getProp().getUnits(), 2) + " - " + SB.getDepthString(core.getBaseDepth(), block.getProp().getUnits(), 2) + ")";
            else
                return o.toString();
        } else 
            return "Cored Intervals" + (p.coreShiftColumn.show() ? " and shifts" : "");
    }

    @Override
    public String toString() {
        return "Cores";
    }

    @Override
    protected String getCaption() {
        return "Cores";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelCoresProperties getProperties() {
        return p;
    }

    @Override
    public void setProperties(PanelProperties prop) {
        // Only PanelCoresProperties are accepted; anything else throws, leaving p unchanged.
        if (prop instanceof PanelCoresProperties)
            this.p = (PanelCoresProperties)prop;
        else
            throw new IllegalArgumentException("Attempt to set panel cores properties to " + prop);
    }
    
    @Override
    public void update(Observable o, Object arg) {
        // Repaints only for core changes on this panel's own well, whether the argument is an
        // instance or the class object; other observables go to the superclass.
        if (o instanceof Well) {
            if (o == block.getWell()) {
                if (arg instanceof Cores 
                || arg == Cores.class
                || arg instanceof CoredInterval
                || arg == CoredInterval.class) { 
                    setDataChanged();
                    notifyListeners();
                }
            } else 
                assert false;
        } else
            super.update(o, arg);
    }
    
    @Override
    public boolean hasData(BlockProperties bp) {
        // Tests unshifted core depths for overlap with the block, inclusive at both ends. An error
        // counts as no data, and a template always reports data so the preview shows.
        if (block.getWell() != null) {
            try {
                for (CoredInterval c : block.getWell().getCores().getList())
                    if (c.getBaseDepth() >= block.getTopDepth() && c.getTopDepth() <= block.getBaseDepth())
                        return true;
            } catch (SBException | SQLException ex) {
                ex.printStackTrace();
            }
            return false;
        } else
            return true; // template
    }
  
    @Override
    public Float getDataBound(boolean upper) {
        // Takes the first core's top and the last core's base as the extremes, so it relies on the
        // list being ordered by depth; the result is a corrected depth. It is null with no well,
        // no cores or an error.
        if (block.getWell() != null) {
            try {
                List<CoredInterval> list = block.getWell().getCores().getList();
                if (list.isEmpty())
                    return null;
                return (float)block.getWell().getCorrectedDepth(
                    upper ? list.get(0).getTopDepth() : list.get(list.size() - 1).getBaseDepth()
                );
            } catch (SQLException | SBException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Sample intervals for previews: 30–40 and 50–60 recovered, 62–68 not, numbered 1 to 3.
     */
    private static Cores getTemplateCores(WellBlock block) throws SBException {
        Cores cores = new Cores(null);
        cores.add(new CoredInterval(30, 40, "1", true, new Audit()));
        cores.add(new CoredInterval(50, 60, "2", true, new Audit()));
        cores.add(new CoredInterval(62, 68, "3", false, new Audit()));
        return cores;
    }
    
    /**
     * Sample shift curve of five points from 30 to 50 depth, which draw and tooltips read when
     * there is no well.
     */
    private static CoreShift getTemplateCoreShift() throws SBException, SQLException {
        CoreShift coreshift = new CoreShift();
        coreshift.add(new CoreShiftDepth(30, 2.1f));
        coreshift.add(new CoreShiftDepth(35, 1.9f));
        coreshift.add(new CoreShiftDepth(40, 2.3f));
        coreshift.add(new CoreShiftDepth(50, 1.7f));
        coreshift.add(new CoreShiftDepth(50, 1.0f));
        return coreshift;
    }
    
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Needs a well, since it is dereferenced directly. It uses the same all-outside test as
        // draw, but against the whole block and always with corrected depths.
        WsWell wsWell = ws.getWell(block.getWell().getWellID());
        List<CoredInterval> toFill = new ArrayList<>();
        float topDepth = block.getTopDepth();
        float baseDepth = block.getBaseDepth();
        for (CoredInterval core : block.getWell().getCores().getList()) {
            double topUnshifted = core.getTopDepth();
            double baseUnshifted = core.getBaseDepth();
            double topShifted = block.getWell().getCorrectedDepth(topUnshifted);
            double baseShifted = block.getWell().getCorrectedDepth(baseUnshifted);
            // if all outside block, don't fill
            if (
                (topShifted < topDepth && topUnshifted < topDepth && baseShifted < topDepth && baseUnshifted < topDepth)
              ||
                (topShifted > baseDepth && topUnshifted > baseDepth && baseShifted > baseDepth && baseUnshifted > baseDepth)
            ) 
                continue;
            toFill.add(core);
        }
        // The workspace is filled, and the data type recorded, only when at least one core lies
        // within the block; the shift-column setting is passed along.
        if (!toFill.isEmpty()) {
            wsWell.fillCores(toFill, null, p.coreShiftColumn.show());
            dataTypes.add(19);
        }
    }

}
