/*
 * Draws a well's log curves in one panel column, each value placed by its trace's linear or log
 * scale, with optional header scales, a lithology or spectral background, depth guides, a grid and
 * dipmeter tadpoles. The constructor and setData fill the shared curves map, grouped by
 * abbreviation; draw, getTooltip and hasData only read it, together with the properties p. draw
 * first fixes the scale converter for the section being drawn, then paints the header, then clips
 * to the column and paints backgrounds, guides, grid, traces and tadpoles in that order, so each
 * layer covers the ones before it. The log shift is added to curve depths when drawing and
 * subtracted from the pointer depth in the tooltip, so both use the same depths.
 */
package ixtenix.panel;

import com.stratadata.model3.well.curve.Curve;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;

import model3.LithBase;
import model3.LithInterval;
import model3.LogDef;

import com.stratadata.util.depth.DepthUtils;
import util.SB;

/**
 * Wireline log panel: the well's log curves drawn across the panel width, each on its own linear or logarithmic
 * scale shown in the panel header, over optional depth guides, a vertical grid, a lithology or spectral background
 * fill, with dipmeter tadpoles. A value beyond its scale is pinned to the nearer edge of a line trace and left out
 * of a point trace (trace style 3).
 */
public class PanelWirelineLog extends SBPanel {

    /**
     * drawHeaderScales moves each next trace's row up by this amount.
     */
    private static final float HEADER_ROW = 4f;     // height of one trace scale in the header
    private static final float SYMBOL = 0.5f;       // half size of a point symbol
    /**
     * TADPOLE is the radius of a tadpole's dot and TAIL the length of its tail, in drawTadpoles.
     */
    private static final float TADPOLE = 0.8f, TAIL = 2.5f;

    private final WellBlock block;
    private PanelWirelineLogProperties p;
    /**
     * Several curves can share one abbreviation, so each key holds a list; an abbreviation with no
     * curve has no key at all.
     */
    private final Map<String, List<Curve>> curves = new HashMap<>();

    PanelWirelineLog(PanelTemplate template, WellBlock block, PanelOcc occ) throws SQLException {
        // A null occurrence is replaced by a new one built from the template's id.
        super(template, occ == null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        // The template must carry PanelWirelineLogProperties, or this cast throws
        // ClassCastException.
        this.p = (PanelWirelineLogProperties) template.getProperties();
        loadCurves();
    }

    /**
     * The x offset of a log value within a column: linear, or by log10 when asLog. A value beyond the scale gives the
     * nearer edge (0 or columnWidth), as does a value of 0 or less on a log scale.
     */
    public static float scaleValue(double value, double min, double max, boolean asLog, float columnWidth) {
        // Worked example, width 20: linear 0..150 with value 75 gives f 0.5 and offset 10; log
        // 0.2..2000 with value 20 gives (1.301 + 0.699) / 4 = 0.5, also 10.
        double f;
        if (asLog) {
            // A value of 0 or less makes f infinite, and the clamp below pins it to an edge.
            double v = value > 0 ? Math.log10(value) : Double.NEGATIVE_INFINITY;
            f = (v - Math.log10(min)) / (Math.log10(max) - Math.log10(min));
        } else {
            f = (value - min) / (max - min);
        }
        // NaN comes from 0/0, such as min equal to max with the value equal to both; such a value
        // is drawn at offset 0.
        if (Double.isNaN(f)) {
            f = 0;
        }
        return (float) (Math.max(0, Math.min(1, f)) * columnWidth);
    }

    /**
     * Either order of limits is accepted. Only point traces use this, to leave out off-scale
     * values.
     */
    private static boolean onScale(double value, LogDef def) {
        return value >= Math.min(def.getMinval(), def.getMaxval()) && value <= Math.max(def.getMinval(), def.getMaxval());
    }

    private void loadCurves() throws SQLException {
        // Clearing first makes a reload replace the curves rather than append to them.
        curves.clear();
        // With no well the map stays empty, so traces, the tooltip and hasData find nothing.
        if (block.getWell() == null) {
            return;
        }
        for (Curve curve : block.getWell().getCurveService().getCurves()) {
            curves.computeIfAbsent(curve.getAbr(), k -> new ArrayList<>()).add(curve);
        }
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException {
        // The chart properties and sections are ignored; only the curves are reloaded.
        loadCurves();
    }

    private float xOf(double value, LogDef def) {
        float offset = scaleValue(value, def.getMinval(), def.getMaxval(), def.isAsLog(), p.columnWidth);
        // Mirroring runs the scale right to left; the header swaps its limit labels to match.
        return p.mirror ? p.columnWidth - offset : offset;
    }

    private double shiftM() {
        // logShift is in the block's depth units and is converted to metres here.
        return DepthUtils.convToM(p.logShift, block.getProp().getUnits());
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        float width = p.columnWidth;
        ScaleConverter sc = block.getScaleConverter(block.getWell());
        // A different bp is one section of a split scale; the converter is narrowed to it before
        // visibility and depth scaling.
        if (bp != block.getProp()) {
            sc.setSubScaleProperties(bp.getMin(), bp.getMax());
        }
        // Only the whole block, or the section starting at the top depth, draws the header.
        boolean firstOrOnly = bp == block.getProp() || sc.isTopDepth(bp.getMin());
        // Drawing is skipped only when the column is out of view and no header would be drawn
        // either.
        if (!isVisible(g, x, y, bp, cp, mode, sc) && (mode == Chart.Mode.NO_HEADER || !firstOrOnly)) {
            return x + width;
        }
        float topy = y + getPanelHeaderHeight(cp, mode);
        try {
            if (mode != Chart.Mode.NO_HEADER && firstOrOnly) {
                drawHeaderScales(g, x, topy, cp);
            }
            if (mode == Chart.Mode.HEADER_ONLY) {
                return x + width;
            }
            // A later section is moved down by the scaled depth of its shallower limit.
            if (!firstOrOnly) {
                topy += block.scaleMeasuredDepth(Math.min(bp.getMin(), bp.getMax()), sc);
            }
            // The clip keeps fills, pinned traces and tadpoles inside the column and section;
            // finally clears it even after an error.
            g.setClip(x, topy, width, bp.getHeight());
            // Lithology wins over the spectral fill, which is drawn only when its abbreviation has
            // a def.
            if (p.drawLithology) {
                drawLithology(g, x, topy, sc);
            } else if (p.spectralFillLogAbr != null && p.defs.get(p.spectralFillLogAbr) != null) {
                drawSpectralFill(g, x, topy, sc, p.defs.get(p.spectralFillLogAbr));
            }
            if (p.drawDepthGuides) {
                drawDepthGuides(g, x, topy, sc);
            }
            if (p.drawVerticalGrid) {
                drawGrid(g, x, topy, bp.getHeight());
            }
            for (LogDef def : p.getDefs().values()) {
                if (def != null) {
                    drawTrace(g, x, topy, sc, def);
                }
            }
            if (p.azimuthAbr != null) {
                drawTadpoles(g, x, topy, sc, cp);
            }
        } catch (Exception e) {
            // Any drawing error goes to handleException instead of stopping the chart.
            handleException(g, x, y, cp, bp, e);
        } finally {
            g.setClip(null);
        }
        return x + width;
    }

    /** One row per trace above the header's base: the trace's line with its scale limits and its title. */
    private void drawHeaderScales(SBGraphics g, float x, float base, ChartProperties cp) {
        g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
        // Rows start just above the header base and climb upward, one per shown trace.
        float rowBase = base - 0.8f;
        for (Map.Entry<String, LogDef> entry : p.getDefs().entrySet()) {
            LogDef def = entry.getValue();
            // The check uses the map key, so with hideEmptyTraceHeaders a key with no curves gets
            // no row and leaves no gap.
            if (def == null || (p.hideEmptyTraceHeaders && !curves.containsKey(entry.getKey()))) {
                continue;
            }
            g.setColor(def.getLineColour());
            setLogStroke(g, def);
            g.drawLine(x + 0.5f, rowBase, x + p.columnWidth - 0.5f, rowBase);
            // When mirrored, the maximum is printed on the left and the minimum on the right.
            String left = SB.floatString(p.mirror ? def.getMaxval() : def.getMinval(), 2);
            String right = SB.floatString(p.mirror ? def.getMinval() : def.getMaxval(), 2);
            float textY = rowBase - 0.6f;
            g.drawString(left, x + 0.5f, textY);
            g.drawString(right, x + p.columnWidth - 0.5f - g.stringWidth(right), textY);
            // Units are added in parentheses only when present and not empty.
            String title = def.getTitle() + (def.getUnits() == null || def.getUnits().isEmpty() ? "" : " (" + def.getUnits() + ")");
            g.drawString(title, x + (p.columnWidth - g.stringWidth(title)) / 2, textY);
            rowBase -= HEADER_ROW;
        }
    }

    private static void setLogStroke(SBGraphics g, LogDef def) {
        // Pen style 1 is a fine dotted line, 2 is dashed at the pen width, and any other value is
        // solid.
        switch (def.getPenStyle()) {
            case 1 -> g.setDotStroke(0.1f);
            case 2 -> g.setDashStroke(def.getPenWidth());
            default -> g.setStroke(def.getPenWidth());
        }
    }

    private void drawTrace(SBGraphics g, float x, float topy, ScaleConverter sc, LogDef def) {
        List<Curve> list = curves.get(def.getAbr());
        if (list == null) {
            return;
        }
        g.setColor(def.getLineColour());
        // Trace style 3 draws a symbol at each sample; any other style joins the samples into
        // lines.
        boolean points = def.getTraceStyle() == 3;
        setLogStroke(g, def);
        double shift = shiftM();
        for (Curve curve : list) {
            GeneralPath path = null;
            for (Curve.CurveValue val : curve.getTrace()) {
                double depth = val.depth() + shift;
                // An out-of-range depth, or an off-scale value in a point trace, is skipped; for a
                // line trace the current path is drawn and ended, so the gap is not bridged.
                if (!sc.isWithinPlottableRange(depth) || (points && !onScale(val.value(), def))) {
                    if (!points && path != null) {
                        g.drawShape(path);
                        path = null;
                    }
                    continue;
                }
                float xPos = x + xOf(val.value(), def);
                float yPos = topy + block.scaleMeasuredDepth(depth, sc);
                if (points) {
                    // Symbol 1 is a circle, any other a square, both 2 * SYMBOL across.
                    if (def.getSymbol() == 1) {
                        g.fillEllipse(xPos - SYMBOL, yPos - SYMBOL, 2 * SYMBOL, 2 * SYMBOL, def.getLineColour());
                    } else {
                        g.fillRect(xPos - SYMBOL, yPos - SYMBOL, 2 * SYMBOL, 2 * SYMBOL, def.getLineColour());
                    }
                } else if (path == null) {
                    // The first sample after a gap starts a new path.
                    path = SBGraphics.createGeneralPath(xPos, yPos);
                } else {
                    SBGraphics.appendLine(path, xPos, yPos);
                }
            }
            // Each curve is drawn as its own path, so curves that share an abbreviation are never
            // joined.
            if (path != null) {
                g.drawShape(path);
            }
        }
    }

    /** Fills from the trace's scale origin to each value in the spectrum's colour for the value's place on the scale. */
    private void drawSpectralFill(SBGraphics g, float x, float topy, ScaleConverter sc, LogDef def) {
        List<Curve> list = curves.get(def.getAbr());
        if (list == null) {
            return;
        }
        double shift = shiftM();
        for (Curve curve : list) {
            List<Curve.CurveValue> trace = curve.getTrace();
            // Each gap between two samples is filled with the upper sample's value, so the last
            // sample adds no band and a one-sample curve fills nothing.
            for (int i = 0; i + 1 < trace.size(); i++) {
                double top = trace.get(i).depth() + shift, base = trace.get(i + 1).depth() + shift;
                if (!sc.isWithinPlottableRange(top, base)) {
                    continue;
                }
                double value = trace.get(i).value();
                // A width of 1 gives the value's place on the scale as 0..1, ignoring mirror, to
                // pick the colour.
                float fraction = scaleValue(value, def.getMinval(), def.getMaxval(), def.isAsLog(), 1f);
                float y1 = topy + block.scaleMeasuredDepth(top, sc);
                float y2 = topy + block.scaleMeasuredDepth(base, sc);
                float xv = xOf(value, def);
                // Example, width 20, scale 0..100, value 25: the band is 0..5, or 15..20 when
                // mirrored, both coloured for 0.25.
                float left = p.mirror ? xv : 0;
                float right = p.mirror ? p.columnWidth : xv;
                g.fillRect(x + left, y1, right - left, y2 - y1, p.spectrum.getColour(fraction));
            }
        }
    }

    private void drawLithology(SBGraphics g, float x, float topy, ScaleConverter sc) throws SQLException {
        if (block.getWell() == null) {
            return;
        }
        // Only LithInterval entries with a lithology and in range are filled, across the whole
        // column; their depths get no log shift.
        for (LithBase lith : block.getWell().getLithIntervals()) {
            if (lith instanceof LithInterval interval && lith.getLithology() != null
                    && sc.isWithinPlottableRange(interval.getTopDepth(), interval.getBaseDepth())) {
                float y1 = topy + block.scaleMeasuredDepth(interval.getTopDepth(), sc);
                float y2 = topy + block.scaleMeasuredDepth(interval.getBaseDepth(), sc);
                g.fillRect(x, y1, p.columnWidth, y2 - y1, lith.getLithology().getBackColour());
            }
        }
    }

    /** Horizontal lines every depthGuideInterval (in the block's depth units) of measured depth. */
    private void drawDepthGuides(SBGraphics g, float x, float topy, ScaleConverter sc) {
        Double min = sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).orElse(null);
        Double max = sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(null);
        double step = DepthUtils.convToM((double) p.depthGuideInterval, block.getProp().getUnits());
        // Missing scale limits or a step of 0 or less draw no guides.
        if (min == null || max == null || step <= 0) {
            return;
        }
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(0.1f);
        // The first guide is the first multiple of the step at or below nothing deeper than min:
        // min 1234 with step 100 gives 1300, 1400 and so on up to max.
        for (double d = Math.ceil(min / step) * step; d <= max; d += step) {
            float yPos = topy + block.scaleMeasuredDepth(d, sc);
            g.drawLine(x, yPos, x + p.columnWidth, yPos);
        }
    }

    /** Vertical lines at the divisions of the grid trace's scale: tenths, or 1-9 per decade on a log scale. */
    private void drawGrid(SBGraphics g, float x, float topy, float height) {
        LogDef def = p.defs.get(p.gridAbr);
        List<Float> xs = new ArrayList<>();
        // A log grid needs both limits positive; anything else, including a missing grid def,
        // gives nine lines at tenths of the width.
        if (def != null && def.isAsLog() && def.getMinval() > 0 && def.getMaxval() > 0) {
            double lo = Math.min(def.getMinval(), def.getMaxval()), hi = Math.max(def.getMinval(), def.getMaxval());
            // The decade starts at or below the lower limit. For 0.2..2000 this gives lines at 0.3
            // to 0.9, 1 to 9, 10 to 90, 100 to 900 and 1000, since k times decade must lie
            // strictly inside the limits.
            for (double decade = Math.pow(10, Math.floor(Math.log10(lo))); decade <= hi; decade *= 10) {
                for (int k = 1; k <= 9; k++) {
                    if (k * decade > lo && k * decade < hi) {
                        xs.add(xOf(k * decade, def));
                    }
                }
            }
        } else {
            for (int i = 1; i < 10; i++) {
                xs.add(p.columnWidth * i / 10);
            }
        }
        g.setColor(Color.LIGHT_GRAY);
        g.setStroke(0.1f);
        for (float xg : xs) {
            g.drawLine(x + xg, topy, x + xg, topy + height);
        }
    }

    /**
     * Dipmeter tadpoles for each "AZIMUTH:DIP" pair of abbreviations (comma separated): a dot at the dip on the dip
     * trace's scale (0-90 without one), with a tail pointing along the azimuth (north up).
     */
    private void drawTadpoles(SBGraphics g, float x, float topy, ScaleConverter sc, ChartProperties cp) {
        double shift = shiftM();
        g.setStroke(0.2f);
        for (String pair : p.azimuthAbr.split(",")) {
            String[] abrs = pair.trim().split(":");
            // Pairs that do not split into two parts, or whose curves are not loaded, are skipped.
            if (abrs.length != 2 || !curves.containsKey(abrs[0]) || !curves.containsKey(abrs[1])) {
                continue;
            }
            LogDef dipDef = p.defs.get(abrs[1]);
            Map<Double, Double> azimuths = new HashMap<>();
            // Azimuths are keyed by exact raw depth, so a dip gets a tadpole only where an azimuth
            // sample has the same depth; a later curve overwrites an earlier one at a shared
            // depth.
            curves.get(abrs[0]).forEach(c -> c.getTrace().forEach(v -> azimuths.put(v.depth(), v.value())));
            g.setColor(dipDef != null ? dipDef.getLineColour() : cp.foreground);
            for (Curve dips : curves.get(abrs[1])) {
                for (Curve.CurveValue dip : dips.getTrace()) {
                    Double azimuth = azimuths.get(dip.depth());
                    double depth = dip.depth() + shift;
                    if (azimuth == null || !sc.isWithinPlottableRange(depth)) {
                        continue;
                    }
                    // Without a def for the dip curve, the dip is placed on a plain 0..90 scale
                    // that ignores mirror.
                    float xPos = x + (dipDef != null ? xOf(dip.value(), dipDef) : scaleValue(dip.value(), 0, 90, false, p.columnWidth));
                    float yPos = topy + block.scaleMeasuredDepth(depth, sc);
                    double a = Math.toRadians(azimuth);
                    g.fillEllipse(xPos - TADPOLE, yPos - TADPOLE, 2 * TADPOLE, 2 * TADPOLE, g.getColor());
                    // Screen y grows downward, so the tail's y uses minus cosine: azimuth 0 points
                    // up and azimuth 90 gives a tail end at (xPos + TAIL, yPos).
                    g.drawLine(xPos, yPos, xPos + (float) (Math.sin(a) * TAIL), yPos - (float) (Math.cos(a) * TAIL));
                }
            }
        }
    }

    /** The value of a curve at a depth, interpolated between its neighbouring values; null outside the curve. */
    private static Double valueAt(Curve curve, double depth) {
        List<Curve.CurveValue> trace = curve.getTrace();
        // Samples must be in ascending depth order; the first pair that brackets the depth wins.
        for (int i = 0; i + 1 < trace.size(); i++) {
            Curve.CurveValue a = trace.get(i), b = trace.get(i + 1);
            if (depth >= a.depth() && depth <= b.depth()) {
                // Example: samples (1000, 50) and (1010, 70) give 58 at depth 1004; equal depths
                // give the first sample's value.
                return b.depth() == a.depth() ? a.value()
                        : a.value() + (b.value() - a.value()) * (depth - a.depth()) / (b.depth() - a.depth());
            }
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Removing the shift turns the pointer depth back into the curves' own depths.
        double depth = block.getDepth(y, bp) - shiftM();
        List<String> values = new ArrayList<>();
        for (LogDef def : p.getDefs().values()) {
            if (def != null && curves.containsKey(def.getAbr())) {
                for (Curve curve : curves.get(def.getAbr())) {
                    Double value = valueAt(curve, depth);
                    if (value != null) {
                        values.add(def.getAbr() + ": " + SB.floatString(value, 2) + " " + def.getUnits());
                        // Only the first curve with a value at that depth is listed for each def.
                        break;
                    }
                }
            }
        }
        // Null when no curve has a value at the depth; otherwise one "abbreviation: value units"
        // entry per def, separated by commas.
        return values.isEmpty() ? null : SB.joinStrings(values, ", ");
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // True once any configured key has loaded curves; bp is not used.
        return p.getDefs().keySet().stream().anyMatch(curves::containsKey);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.columnWidth;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // The panel offers no selectable objects.
        return null;
    }

    @Override
    protected String getCaption() {
        return PanelType.WLOG.toString();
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
        return PanelWirelineLogProperties.class;
    }
}
