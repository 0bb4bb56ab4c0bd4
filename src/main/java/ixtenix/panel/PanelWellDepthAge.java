/*
 * Plots age against depth for the line of correlation of each well in the lines list, which
 * loadLines fills and draw, getWidth, getTooltip and hasData read. loadLines must run before
 * anything reads lines; the constructor calls it once and setData calls it again on each data
 * refresh. Horizontal positions come from getAgeRange and xAge, which both follow the block's
 * alternative age scale, so getWidth and every drawn x agree. Vertical positions come from yDepth
 * on the block's MD scale through the well's own scale converter. In the single-well mode the
 * zone, event, sample and rate layers are drawn around the line; in the subsidence mode only the
 * lines are drawn.
 */
package ixtenix.panel;

import com.stratadata.model3.well.WellGeoSort;
import com.stratadata.model3.wellinterp.LOCNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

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

import model3.CompositeStandardEvent;
import model3.IGDIntervalZone;
import model3.IGDUnitBase;
import model3.LOC;
import model3.LOCNodePair;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SB;
import util.SBException;

/**
 * Depth/age plot (DEPTHAGE) of a well's line of correlation: depth down the block, age across the panel at the
 * block's alternative age scale, with the interpretation's zones as depth/age boxes, the composite-standard ages of
 * the well's events, its samples' ages on the line and the accumulation rate of each segment. As SUBSIDENCE, in a
 * project block, the line of each well is drawn as its subsidence curve, the wells in their geographic order.
 */
public class PanelWellDepthAge extends SBPanel {

    /**
     * Half the side of the square drawn at each node; sample crosses use twice this as the arm
     * length.
     */
    private static final float NODE = 0.5f;       // half size of a line node
    private static final float TICK = 1f;         // age axis tick length

    /**
     * The age/depth line is read from the interpretation on each call, not cached with the record.
     */
    private record WellLOC(Well well, WellInterp interp) {
        LOC loc() {
            return interp.getLOC();
        }
    }

    private final WellBlock block;
    private PanelWellDepthAgeProperties p;
    /**
     * Only wells whose chosen interpretation has a line with at least one node are held here, so
     * drawLine always gets a first node.
     */
    private final List<WellLOC> lines = new ArrayList<>();

    /**
     * When occ is null, a new occurrence is built from the template's ID. p must be set before
     * loadLines, which reads its well order and extra age.
     */
    PanelWellDepthAge(WellBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        super(template, occ == null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        this.p = (PanelWellDepthAgeProperties) template.getProperties();
        loadLines();
    }

    private boolean isSubsidence() {
        return getPanelType() == PanelType.SUBSIDENCE;
    }

    /**
     * In subsidence mode this sorts the block's wells; otherwise it takes only the block's well,
     * if there is one, giving at most one line. Each well's interpretation matching the block's
     * interpretation ID is loaded before its line is read.
     */
    private void loadLines() throws SQLException {
        lines.clear();
        List<Well> wells = isSubsidence() ? block.getWells() : new ArrayList<>();
        if (!isSubsidence() && block.getWell() != null) {
            wells.add(block.getWell());
        }
        wells.sort(wellOrder(p.wellSort));
        for (Well well : wells) {
            well.loadInterps();
            try {
                WellInterp interp = well.getInterp(getInterpID(block));
                well.loadInterp(interp);
                if (interp.getLOC() != null && !interp.getLOC().getNodes().isEmpty()) {
                    lines.add(new WellLOC(well, interp));
                }
            } catch (SBException e) {
                // the well has no such interpretation version: nothing to draw for it
            }
        }
        // a new age scale starts at the range of the lines
        BlockProperties ageProp = block.getProp().getAltProp(BlockProperties.ScaleType.AGE);
        // An age scale whose max is not above its min counts as unset and takes the lines' range
        // plus the extra age, e.g. lines from 10 to 50 with extra 5 give 5 to 55.
        if (ageProp.getMax() <= ageProp.getMin() && !lines.isEmpty()) {
            double[] range = curveRange(p.extraAge);
            ageProp.setMax((float) range[1]);
            ageProp.setMin((float) range[0]);
        }
    }

    /**
     * NS and EW sort the key in descending order, SN and WE in ascending order. Latitude is the
     * key for NS and SN, longitude for WE and EW. Wells with no header have a null key and go last
     * in every order.
     */
    private static Comparator<Well> wellOrder(WellGeoSort sort) {
        Function<Well, Double> key = switch (sort) {
            case NS, SN -> w -> w.getHeader() == null ? null : w.getHeader().getLat_dec();
            case WE, EW -> w -> w.getHeader() == null ? null : w.getHeader().getLong_dec();
        };
        Comparator<Double> order = sort == WellGeoSort.NS || sort == WellGeoSort.EW ? Comparator.reverseOrder() : Comparator.naturalOrder();
        return Comparator.comparing(key, Comparator.nullsLast(order));
    }

    /**
     * The chart properties and sections are not used; the lines are simply reloaded.
     */
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException {
        loadLines();
    }

    /** The ages of all lines, widened by extra on both sides (not below 0). */
    private double[] curveRange(double extra) {
        // With no lines both ends are 0. The lower end is clamped at 0, so min 3 with extra 5
        // gives 0, not -2.
        double min = lines.stream().mapToDouble(l -> l.loc().getMinAge()).min().orElse(0);
        double max = lines.stream().mapToDouble(l -> l.loc().getMaxAge()).max().orElse(0);
        return new double[]{Math.max(0, min - extra), max + extra};
    }

    /** The age range across the panel: the lines' own (with the extra age) when restricted, else the block's age scale. */
    private double[] getAgeRange() {
        BlockProperties ageProp = block.getProp().getAltProp(BlockProperties.ScaleType.AGE);
        // Restricted with lines, the range is the lines' range plus the extra age. If the scale is
        // unset, it is 0 to 100 with no lines, else the lines' bare range. A zero-width result,
        // e.g. a single node at age 20, is widened to 20 to 21 so the width is never 0.
        if ((p.restrictAgeRangeToCurve && !lines.isEmpty()) || ageProp.getMax() <= ageProp.getMin()) {
            double[] range = lines.isEmpty() ? new double[]{0, 100} : curveRange(p.restrictAgeRangeToCurve ? p.extraAge : 0);
            return range[1] > range[0] ? range : new double[]{range[0], range[0] + 1};
        }
        return new double[]{ageProp.getMin(), ageProp.getMax()};
    }

    private float getAgeScale() {
        return block.getProp().getAltProp(BlockProperties.ScaleType.AGE).getSingleScale();
    }

    /** x offset of an age: ages grow to the right, or to the left when the age scale says so. */
    private float xAge(double age, double[] range) {
        // With the range 0 to 100 and scale 2, age 30 lies 60 units from the left edge when ages
        // grow to the right, and (100 - 30) × 2 = 140 units from it when they grow to the left.
        boolean ltr = block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE);
        return (float) ((ltr ? age - range[0] : range[1] - age) * getAgeScale());
    }

    @Override
    public float getWidth(BlockProperties bp) {
        double[] range = getAgeRange();
        // The same span and scale as xAge, so every age in the range falls within 0 to the width.
        return (float) ((range[1] - range[0]) * getAgeScale());
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        float width = getWidth(bp);
        // A panel out of view is skipped but still reports its width, so the panels after it keep
        // their places.
        if (!g.isVisible(x, y, width, bp.getHeight() + getPanelHeaderHeight(cp, mode))) {
            return x + width;
        }
        double[] range = getAgeRange();
        float topy = y + getPanelHeaderHeight(cp, mode);
        try {
            if (mode != Chart.Mode.NO_HEADER) {
                drawAgeAxis(g, x, topy, width, range, cp);
            }
            // In header-only mode only the axis is drawn.
            if (mode == Chart.Mode.HEADER_ONLY) {
                return x + width;
            }
            // The clip keeps zone boxes, labels and lines outside the age range from spilling into
            // neighbouring panels; finally clears it even when drawing fails.
            g.setClip(x, topy, width, block.getHeight());
            for (int i = 0; i < lines.size(); i++) {
                WellLOC line = lines.get(i);
                ScaleConverter sc = block.getScaleConverter(line.well());
                if (!isSubsidence()) {
                    if ((p.drawZones || p.drawShading) && p.getScheme() != null) {
                        drawZones(g, x, topy, range, line, sc, cp);
                    }
                    if (p.drawEvents && p.getCmpStd() != null) {
                        drawEvents(g, x, topy, range, line, sc, cp);
                    }
                }
                if (p.drawLOCs) {
                    // Each subsidence curve takes its well's header colour when there is one;
                    // otherwise the chart's foreground is used.
                    Color colour = isSubsidence() && line.well().getHeader() != null && line.well().getHeader().getColour() != null
                            ? line.well().getHeader().getColour() : cp.foreground;
                    drawLine(g, x, topy, range, line, sc, colour, cp);
                }
                if (!isSubsidence() && p.drawSampleAges) {
                    drawSampleAges(g, x, topy, range, line, sc, cp);
                }
                if (!isSubsidence() && p.drawRates) {
                    drawRates(g, x, topy, range, line, sc, cp);
                }
            }
        } catch (Exception e) {
            // Any failure in a layer stops the whole panel and is passed to handleException rather
            // than thrown.
            handleException(g, x, y, cp, bp, e);
        } finally {
            g.setClip(null);
        }
        return x + width;
    }

    private float yDepth(double depth, ScaleConverter sc) {
        return block.scale(depth, BlockProperties.ScaleType.MD, sc);
    }

    /** Ticks and labels of the ages along the base of the panel header, about every 15 mm. */
    private void drawAgeAxis(SBGraphics g, float x, float base, float width, double[] range, ChartProperties cp) {
        g.setColor(cp.foreground);
        g.setStroke(0.2f);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        // The range is split into slots of about 15 width units, at least one, and the raw step is
        // rounded up to 1, 2, 5 or 10 times a power of ten. For a range 0 to 100 over width 60,
        // there are 4 slots, so raw is 25 and the ratio to 10 is 2.5, giving a step of 50 and
        // ticks at 0, 50 and 100.
        double raw = (range[1] - range[0]) / Math.max(1, width / 15);
        double step = Math.pow(10, Math.floor(Math.log10(raw)));
        step *= raw / step > 5 ? 10 : raw / step > 2 ? 5 : raw / step > 1 ? 2 : 1;
        // Fractional steps get enough decimals to show them, e.g. a step of 0.2 gives ceil(0.7) =
        // 1 decimal.
        int decimals = step >= 1 ? 0 : (int) Math.ceil(-Math.log10(step));
        // The first tick is the first multiple of the step at or above the range start. The
        // step/1000 margin keeps a last tick that lands on the range end despite rounding.
        for (double age = Math.ceil(range[0] / step) * step; age <= range[1] + step / 1000; age += step) {
            float xa = x + xAge(age, range);
            g.drawLine(xa, base, xa, base - TICK);
            String label = SB.floatString(age, decimals);
            g.drawString(label, xa - g.stringWidth(label) / 2, base - TICK - 0.5f);
        }
        // The age unit's description goes one small-font line above the tick labels.
        g.drawString(cp.ageFormat.getDescr(), x + 0.5f, base - TICK - 0.5f - cp.getFontSizeSmall());
    }

    /** The line of correlation (or subsidence curve) through its nodes, labelled with the well in a project block. */
    private void drawLine(SBGraphics g, float x, float topy, double[] range, WellLOC line, ScaleConverter sc, Color colour, ChartProperties cp) {
        g.setColor(colour);
        g.setStroke(0.4f);
        GeneralPath path = null;
        float xn = 0, yn = 0;
        for (LOCNode node : line.loc().getNodes()) {
            xn = x + xAge(node.getAge(), range);
            yn = topy + yDepth(node.getDepth(), sc);
            g.fillRect(xn - NODE, yn - NODE, 2 * NODE, 2 * NODE, colour);
            if (path == null) {
                path = SBGraphics.createGeneralPath(xn, yn);
            } else {
                SBGraphics.appendLine(path, xn, yn);
            }
        }
        // After the loop xn and yn hold the last node, where a subsidence curve's well name is
        // written.
        g.drawShape(path);
        if (isSubsidence()) {
            g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
            g.drawString(line.well().getWellName(), xn + 1, yn);
        }
    }

    /** Each zone of the scheme as a box from its top to its base sample, and from its upper unit's to its lower unit's age. */
    private void drawZones(SBGraphics g, float x, float topy, double[] range, WellLOC line, ScaleConverter sc, ChartProperties cp)
            throws SQLException {
        // Zones alternate between filled and unfilled, so adjacent boxes stay apart when shading
        // is on.
        boolean shade = true;
        for (IGDIntervalZone zone : line.interp().getIGDList(p.getScheme().getIGDType(), p.getScheme().getID())) {
            // A zone with only one unit uses it for both ends; a zone with neither unit, or a unit
            // without the needed age, is skipped. The box spans the upper unit's upper age to the
            // lower unit's lower age.
            IGDUnitBase upper = zone.getUppZone() > 0 ? p.getScheme().findUnitBase(zone.getUppZone()) : null;
            IGDUnitBase lower = zone.getLowZone() > 0 ? p.getScheme().findUnitBase(zone.getLowZone()) : upper;
            if (upper == null) {
                upper = lower;
            }
            if (upper == null || lower == null || upper.getUage() == null || lower.getLage() == null) {
                continue;
            }
            float x1 = x + xAge(upper.getUage(), range), x2 = x + xAge(lower.getLage(), range);
            float y1 = topy + yDepth(line.well().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings), sc);
            float y2 = topy + yDepth(line.well().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings), sc);
            // Min and abs keep width and height positive whichever way ages run and whichever
            // sample is deeper.
            float left = Math.min(x1, x2), top = Math.min(y1, y2), w = Math.abs(x2 - x1), h = Math.abs(y2 - y1);
            if (p.drawShading && shade) {
                Color c = zone.getUnitColour(true) != null ? zone.getUnitColour(true) : Color.LIGHT_GRAY;
                // Alpha 96 of 255 leaves the line and events visible through the fill.
                g.fillRect(left, top, w, h, new Color(c.getRed(), c.getGreen(), c.getBlue(), 96));
            }
            if (p.drawZones) {
                g.setColor(cp.foreground);
                g.setStroke(0.1f);
                g.drawRect(left, top, w, h);
            }
            shade = !shade;
        }
    }

    /** The well's events at their depths and their composite-standard ages, with the sample's depth range as error bar. */
    private void drawEvents(SBGraphics g, float x, float topy, double[] range, WellLOC line, ScaleConverter sc, ChartProperties cp)
            throws SQLException {
        float size = p.symbolSize;
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        for (WellEvent event : line.interp().getEventsByDepth()) {
            // Events with no match in the composite standard have no age and are skipped.
            CompositeStandardEvent cse = p.getCmpStd().getEvent(event.getEvent().getEvID(), event.getTypeObj());
            if (cse == null) {
                continue;
            }
            Sample sample = event.getSample();
            float xe = x + xAge(p.getCmpStd().getAge(cse.getCSU()), range);
            float ye = topy + yDepth(line.well().getDepth(sample, cp.correctDepths, cp.correctCuttings), sc);
            g.setColor(cp.foreground);
            g.setStroke(0.2f);
            // The error bar spans the sample's top to base depth and is drawn only when both are
            // known.
            if (p.drawDepthErrorBars && sample.getTopDepth() != null && sample.getBaseDepth() != null) {
                g.drawLine(xe, topy + yDepth(sample.getTopDepth(), sc), xe, topy + yDepth(sample.getBaseDepth(), sc));
            }
            g.fillEllipse(xe - size / 2, ye - size / 2, size, size, cp.accent);
            g.drawEllipse(xe - size / 2, ye - size / 2, size, size);
            if (p.drawEventAbbreviations) {
                g.drawString(cse.toString(true, false, false, true, false), xe + size, ye);
            }
        }
    }

    /** A cross on the line at the age of each sample within it. */
    private void drawSampleAges(SBGraphics g, float x, float topy, double[] range, WellLOC line, ScaleConverter sc, ChartProperties cp)
            throws SQLException {
        g.setColor(cp.foreground);
        g.setStroke(0.2f);
        for (Sample sample : line.well().getSamples(cp.correctDepths, cp.correctCuttings)) {
            double depth = line.well().getDepth(sample, cp.correctDepths, cp.correctCuttings);
            double age = line.loc().getAge(depth, false);
            // A negative age from the line is not drawn.
            if (age < 0) {
                continue;
            }
            float xs = x + xAge(age, range), ys = topy + yDepth(depth, sc);
            g.drawLine(xs - NODE * 2, ys, xs + NODE * 2, ys);
            g.drawLine(xs, ys - NODE * 2, xs, ys + NODE * 2);
        }
    }

    /** The accumulation rate of each segment of the line, written beside its middle. */
    private void drawRates(SBGraphics g, float x, float topy, double[] range, WellLOC line, ScaleConverter sc, ChartProperties cp)
            throws SQLException {
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        List<LOCNode> nodes = line.loc().getNodes();
        for (int i = 0; i + 1 < nodes.size(); i++) {
            LOCNode a = nodes.get(i), b = nodes.get(i + 1);
            // Segments whose lower node is not deeper than the upper one get no rate.
            if (b.getDepth() <= a.getDepth()) {
                continue;
            }
            String rate = new LOCNodePair(a, b).getAccumRateString(block.getProp().getUnits(), cp.ageFormat,
                    line.well().getTVDlist(false));
            // The rate is placed at the segment's middle age and depth, one unit to the right of
            // the line.
            float xm = x + xAge((a.getAge() + b.getAge()) / 2, range) + 1;
            float ym = topy + yDepth((a.getDepth() + b.getDepth()) / 2, sc);
            g.drawString(rate, xm, ym);
        }
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        if (isSubsidence() || lines.isEmpty()) {
            return null;
        }
        // Only the first line is used; outside subsidence mode there is at most one line, and
        // subsidence panels give no tooltip.
        double age = lines.get(0).loc().getAge(block.getDepth(y, bp), false);
        return age < 0 ? null : SB.floatString(age, 2) + " " + cp.ageFormat.getDescr();
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        return !lines.isEmpty();
    }

    @Override
    protected String getCaption() {
        return getPanelType().toString();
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
        return PanelWellDepthAgeProperties.class;
    }
}
