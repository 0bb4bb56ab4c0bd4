package ixtenix.block;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.well.sample.SampleType;
import com.stratadata.util.depth.DepthUtils;

import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.correlation.IGDUnitLine;
import ixtenix.correlation.SurfaceLine;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.SBPanel;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Surface;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SBException;

/**
 * The block of a well on a depth scale (measured depth, true vertical depth, two-way time or age).
 * Its "depth" members work in the block's depth scale; on a block scaled by age they work in measured depth.
 */
public class WellBlock extends ChartBlock {
    private static final Logger LOGGER = Logger.getLogger(WellBlock.class.getName());

    /** Number of made-up samples that panels draw when the block has no well. */
    private static final int N_TEMPLATE_SAMPLES = 5;

    /**
     * A block for a well from a template.
     * @param well the well, or null for a template block
     * @param bp block properties, or null for defaults fitted to the well's samples
     */
    public WellBlock(SBdb sbdb, BlockTemplate template, Well well, BlockProperties bp) throws SQLException {
        super(sbdb, template);
        // With no properties given, defaults are fitted to the well's samples.
        prop = bp != null ? bp : defaultProperties(well);
        if (well != null) {
            setWell(well);
        }
    }

    public WellBlock(SBdb sbdb, BlockTemplate template) throws SQLException {
        this(sbdb, template, null, null);
    }

    /** A block without template for a well (or none). */
    public WellBlock(Well well, SBdb sbdb) throws SQLException {
        this(sbdb, null, well, null);
    }

    private static BlockProperties defaultProperties(Well well) throws SQLException {
        BlockProperties bp = new BlockProperties(BlockProperties.ScaleType.MD);
        if (well == null) {
            // A template block with no well gets 0 to 100 at a scale of 1000.
            bp.setMin(0);
            bp.setMax(100);
            bp.setScale(1000);
        } else {
            bp.units = well.getWellUnits();
            // The scale comes first because the default bounds depend on it.
            float scale = (float) getDefaultScale(well.getTopSampleDepth(), well.getBaseSampleDepth(), bp.units);
            float[] bounds = getDefaultDepthBounds(well, scale);
            bp.setMin(bounds[0]);
            bp.setMax(bounds[1]);
            bp.setScale(scale);
        }
        // The height is computed only after min, max and scale are set.
        bp.calcHeight();
        return bp;
    }

    /**
     * A round depth bound (in metres) enclosing the depth range: the top rounded to the step above it, the base
     * to the step below it, in steps of the display units that suit the range.
     */
    public static double getDefaultDepthBound(boolean top, double minDepth, double maxDepth, char units) {
        double min = DepthUtils.convFromM(minDepth, units);
        double max = DepthUtils.convFromM(maxDepth, units);
        double range = max - min;
        // Below 100 display units the step is 10, below 1000 it is 50, and from 1000 on it is 100.
        double step = range < 100 ? 10 : range < 1000 ? 50 : 100;
        // The top rounds down and the base rounds up, so the bounds enclose the range. When top is
        // true, maxDepth only sets the step. For example, 1234 to 1567 in display units gives a
        // range of 333 and a step of 50, so the top is 1200 and the base is 1600.
        double bound = top ? Math.floor(min / step) * step : Math.ceil(max / step) * step;
        return DepthUtils.convToM(bound, units);
    }

    @Override
    public BlockType getBlockType() {
        return BlockType.WELL;
    }

    @Override
    synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode hMode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines, Chart.Mode vMode) {
        return drawPanels(g, x, y, cp, hMode, cLines, vMode);
    }

    public ScaleConverter getScaleConverter() {
        return getScaleConverter(getWell());
    }

    /** The top of the block in its depth scale (measured depth when scaled by age). */
    public float getTopDepth() {
        return prop.getScaleType() == BlockProperties.ScaleType.AGE ? getMDLimit(true) : prop.getMin();
    }

    /** The base of the block in its depth scale (measured depth when scaled by age). */
    public float getBaseDepth() {
        return prop.getScaleType() == BlockProperties.ScaleType.AGE ? getMDLimit(false) : prop.getMax();
    }

    /** The top of the block as measured depth in the given well of the block. */
    public float getTopDepth(int wellID) {
        return getMDLimit(wellID, true);
    }

    /** The base of the block as measured depth in the given well of the block. */
    public float getBaseDepth(int wellID) {
        return getMDLimit(wellID, false);
    }

    private float getMDLimit(int wellID, boolean top) {
        float value = top ? prop.getMin() : prop.getMax();
        // A measured-depth scale needs no conversion.
        if (prop.getScaleType() == BlockProperties.ScaleType.MD) {
            return value;
        }
        // A well that is not in the block falls back to the block's own top or base.
        Well well = getWells().stream().filter(w -> w.getWellID() == wellID).findFirst().orElse(null);
        if (well == null) {
            return top ? getTopDepth() : getBaseDepth();
        }
        Double md = getScaleConverter(well).convert(value, prop.getScaleType(), BlockProperties.ScaleType.MD);
        // When the conversion gives no value, the same fallback applies.
        return md != null ? md.floatValue() : top ? getTopDepth() : getBaseDepth();
    }

    public void setTopDepth(float depth) {
        prop.setOverallMin(depth);
        setPropertyChanged();
    }

    public void setBaseDepth(float depth) {
        prop.setOverallMax(depth);
        setPropertyChanged();
    }

    /** Position (mm below the top of the block's data) of a depth in the block's depth scale. */
    public float scaleDepth(float depth) {
        // On an age scale the depth is a measured depth and is converted through the well's
        // converter.
        if (prop.getScaleType() == BlockProperties.ScaleType.AGE) {
            return scale(depth, BlockProperties.ScaleType.MD, getScaleConverter());
        }
        return prop.scaleDepth(depth);
    }

    /**
     * @param measured true if the depth is a measured depth, to be converted to the block's scale and
     *        kept within the block's range
     */
    public float scaleDepth(float depth, boolean measured) {
        return measured ? scaleMeasuredDepth(depth, getScaleConverter()) : scaleDepth(depth);
    }

    /** Position of a true vertical depth. */
    public float scaleTVD(double tvd) {
        // Only a TVD block scales the value directly; every other scale converts it first.
        if (prop.getScaleType() == BlockProperties.ScaleType.TVD) {
            return prop.scaleDepth((float) tvd);
        }
        return scale(tvd, BlockProperties.ScaleType.TVD, getScaleConverter());
    }

    /** Depth at a position below the top of the block's data: the inverse of {@link #scaleDepth(float)}. */
    public float getDepth(float y) {
        return getDepth(y, null);
    }

    /** @param bp the properties of the section drawn, or null for the block's */
    public float getDepth(float y, BlockProperties bp) {
        if (bp == null) {
            bp = prop;
        }
        if (bp.getScaleType() != BlockProperties.ScaleType.AGE) {
            return bp.getDepth(y);
        }
        Double md = getScaleConverter().convert(bp.getAge(y), BlockProperties.ScaleType.AGE, BlockProperties.ScaleType.MD);
        // This is NaN when the age cannot be converted, so callers must test with Float.isNaN.
        return md != null ? md.floatValue() : Float.NaN;
    }

    /** The depth distance that a distance in mm on screen spans at the given zoom, at the given depth. */
    public float getBracket(float mm, float zoom, float depth) {
        // A depth outside every section has no scale, so the longest section's scale is used
        // instead.
        Float scale = prop.getScale(depth);
        if (scale == null) {
            scale = prop.getScale(prop.getLongestSection());
        }
        // On an age scale, 10 mm at zoom 1 with a scale of 2 spans 5 age units. On a depth scale,
        // 10 mm at zoom 1 with a scale of 1000 spans 10 depth units.
        return prop.getScaleType() == BlockProperties.ScaleType.AGE ? mm / zoom / scale : mm / zoom * scale / 1000f;
    }

    /** The header of an interpretation version of the well. */
    public InterpHdr getVersion(int interpID) {
        WellInterp interp = getInterp(getWell(), interpID);
        if (interp != null) {
            return interp.getHeader();
        }
        // When the version is not loaded on the well, it is read from the database. A read error
        // is logged and gives null.
        try {
            return getDb().getInterp(interpID);
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Cannot read interpretation version " + interpID, e);
            return null;
        }
    }

    /** 'W' for a well, 'O' for an outcrop (depths shown as heights). */
    public char getWellType() {
        // A block with no well reports a well type of 'W'.
        return getWell() != null ? getWell().getType() : 'W';
    }

    /** Made-up samples spread evenly over the block's measured depth range, drawn by panels of a template block. */
    public LinkedList<Sample> getTemplateSamples() {
        float top = getMDLimit(true), base = getMDLimit(false);
        SampleType[] types = {SampleType.CU, SampleType.SC, SampleType.CO};
        LinkedList<Sample> samples = new LinkedList<>();
        for (int i = 1; i <= N_TEMPLATE_SAMPLES; i++) {
            // Dividing by N_TEMPLATE_SAMPLES + 1 keeps every sample off the top and base. For
            // example, a top of 0 and a base of 60 put the five samples at 10, 20, 30, 40 and 50.
            double depth = top + (base - top) * i / (N_TEMPLATE_SAMPLES + 1);
            // The types cycle from i = 1, so the order is SC, CO, CU, SC, CO.
            samples.add(new Sample(null, 0, types[i % types.length], depth, null, null, "Sample " + i));
        }
        return samples;
    }

    @Override
    public String getDefaultCaption(ChartProperties cp) {
        Well well = getWell();
        if (well == null) {
            // With no well, the caption is the template's name, or empty when there is no
            // template.
            return getTemplate() != null ? getTemplate().getName() : "";
        }
        String alt = well.getHeader().getWellAltName();
        // Without an alternative name, the well name is used whatever the display setting.
        if (alt == null || alt.isBlank()) {
            return well.getWellName();
        }
        return switch (cp.blockCapWellNameDisplay) {
            case NORMAL -> well.getWellName();
            case ALTERNATIVE -> alt;
            // BOTH and CONCAT give the same caption: the name, two spaces, then the alternative
            // name.
            case BOTH, CONCAT -> well.getWellName() + "  " + alt;
        };
    }

    @Override
    public Point2D.Float getPanelOrigin(SBPanel panel, float x, float y, Chart.Mode mode, float offset, ChartProperties cp) {
        Float px = getPanelOrigin(panel, cp, false);
        // This is null when the panel has no origin in this block.
        return px == null ? null : new Point2D.Float(x + px, y);
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, float zoom) {
        ChartPanel panel = getPanel(x, y, cp);
        // Only SBPanel answers. x is made relative to the panel's origin and y is passed through
        // unchanged.
        return panel instanceof SBPanel p ? p.getObject(x - getPanelOrigin(p, cp, false), y, cp, prop, zoom) : null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, float zoom) {
        ChartPanel panel = getPanel(x, y, cp);
        return panel instanceof SBPanel p ? p.getTooltip(x - getPanelOrigin(p, cp, false), y, cp, prop, zoom) : null;
    }

    private WellInterp lineInterp(Well well, Integer interpID) throws SQLException {
        int id = interpID != null ? interpID : getInterpID();
        WellInterp interp = getInterp(well, id);
        if (interp == null) {
            // The interpretation is loaded into the well from the database when it is missing,
            // then looked up again. The result can still be null, and callers skip that well.
            well.loadInterp(well.getAddInterp(getDb().getInterp(id)));
            interp = getInterp(well, id);
        }
        return interp;
    }

    /** Measured depth of a sample as the chart corrects it. */
    private static double depthOf(Well well, Sample sample, ChartProperties cp) throws SQLException {
        // Depth and cuttings corrections follow the chart's settings.
        return well.getDepth(sample, cp.correctDepths, cp.correctCuttings);
    }

    /** The depths of the well where a line's event, surface or unit boundary was picked. */
    private List<DepthBndPair> getDepths(Well well, WellInterp interp, CorrelationLine line, ChartProperties cp,
            int maxUnconfidence, boolean correlateRangedIntervals) throws SQLException {
        List<DepthBndPair> depths = new ArrayList<>();
        switch (line.getCorrelationType()) {
            case EVENT -> {
                EventLine eLine = (EventLine) line;
                int evID = ((model3.SBEvent) eLine.getObject()).getEvID();
                for (WellEvent e : interp.getEvents()) {
                    // Events whose confidence value is above maxUnconfidence are left out.
                    if (e.getEvent().getEvID() == evID && e.getTypeObj() == eLine.getEventType()
                            && e.getConfidence().getDBint() <= maxUnconfidence) {
                        // Event picks always count as observed, with a CONF boundary.
                        depths.add(new DepthBndPair(this, depthOf(well, e.getSample(), cp), Boundary.CONF, true));
                    }
                }
            }
            case SURFACE -> {
                int surfaceID = ((Surface) line.getObject()).getSurfaceID();
                for (SQPick pick : interp.getSQPicks()) {
                    if (pick.getSurface().getSurfaceID() == surfaceID) {
                        depths.add(new DepthBndPair(this, depthOf(well, pick.getSample(), cp), pick.getBnd(), pick.isObserved()));
                    }
                }
            }
            case CHRONO, LITHO, BIOZONE -> {
                IGDUnitBase unit = (IGDUnitBase) line.getObject();
                // Any object type other than TOP is treated as a base boundary.
                boolean top = line.getObjectType() == IGDIntervalZone.BoundaryType.TOP;
                for (IGDIntervalZone zone : interp.getIGDList(DataType.getIGDType(line.getCorrelationType().getDataType()))) {
                    // Zones are skipped if they belong to another scheme or if their unit at this
                    // boundary is not the line's unit. Ranged zones, whose upper and lower units
                    // differ, are also skipped unless ranged intervals are correlated.
                    if (zone.getSchID() != unit.getSchID() || (top ? zone.getUppZone() : zone.getLowZone()) != unit.getUnitID()
                            || !correlateRangedIntervals && zone.getUppZone() != zone.getLowZone()) {
                        continue;
                    }
                    DepthBndPair pair = new DepthBndPair(this, depthOf(well, top ? zone.getTopSample() : zone.getBaseSample(), cp),
                            top ? zone.getTopBnd() : zone.getBaseBnd(), true);
                    // Only top unit boundaries prefer the uppermost position; events and surfaces
                    // keep the default.
                    pair.scaleMinPreferred = top;
                    depths.add(pair);
                }
            }
            default -> {
            }
        }
        return depths;
    }

    @Override
    public Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean correlateVisibleOnly, boolean useBlkInterp,
            ChartProperties cp, int maxUnconfidence, boolean correlateRangedIntervals) throws SBException, SQLException {
        List<CorrelationPoint> points = new ArrayList<>();
        for (Well well : getWells()) {
            // Passing null makes lineInterp use the block's interpretation ID.
            WellInterp interp = lineInterp(well, useBlkInterp ? null : line.getInterpID());
            if (interp == null) {
                continue;
            }
            ScaleConverter sc = getScaleConverter(well);
            for (DepthBndPair p : getDepths(well, interp, line, cp, maxUnconfidence, correlateRangedIntervals)) {
                // When only visible picks are correlated, depths outside the well's plottable
                // range are dropped.
                if (correlateVisibleOnly && !sc.isWithinPlottableRange(p.depth)) {
                    continue;
                }
                float[] ys = scaleToAll(p.depth, BlockProperties.ScaleType.MD, sc);
                // A depth outside every section has no position and gives no point.
                if (ys.length == 0) {
                    continue;
                }
                // A depth can fall at several positions, one per section of the block. Top unit
                // boundaries take the uppermost position (smallest y) and all others take the
                // lowest, so a line never crosses into a neighbouring section's copy.
                float y = ys[0];
                for (float v : ys) {
                    y = p.scaleMinPreferred ? Math.min(y, v) : Math.max(y, v);
                }
                points.add(new CorrelationPoint(line, y, p.bnd, p.depth, p.isObserved));
            }
        }
        // This returns null, not an empty list, when no well gives a point, so callers must test
        // for null.
        return points.isEmpty() ? null : points;
    }

    /** The lines of a correlation that the well's interpretation holds within the block's range. */
    @Override
    public Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException {
        // A set holds the lines, so a line found again in another well or pick is added once, as
        // far as the line types compare equal.
        Set<CorrelationLine> lines = new HashSet<>();
        for (Well well : getWells()) {
            WellInterp interp = lineInterp(well, c.getUseBlockInterp() ? null : c.getInterpID());
            if (interp == null) {
                continue;
            }
            ScaleConverter sc = getScaleConverter(well);
            switch (c.getCorrType()) {
                case EVENT -> {
                    for (WellEvent e : interp.getEvents()) {
                        EventType type = e.getTypeObj();
                        if (c.includesType(type) && e.getConfidence().getDBint() <= c.getMaxUnconfidence()
                                && sc.isWithinPlottableRange(depthOf(well, e.getSample(), cp))) {
                            lines.add(new EventLine(e.getEvent(), type, c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                }
                case SURFACE -> {
                    for (SQPick pick : interp.getSQPicks()) {
                        if (c.includesType(pick.getSurfaceType()) && sc.isWithinPlottableRange(depthOf(well, pick.getSample(), cp))) {
                            lines.add(new SurfaceLine(pick.getSurface(), c.getDefaultLineStyle(), c.getInterpID()));
                        }
                    }
                }
                case CHRONO, LITHO, BIOZONE -> {
                    for (IGDIntervalZone zone : interp.getIGDList(DataType.getIGDType(c.getCorrType().getDataType()))) {
                        if (zone.getSchID() != c.getSchID()
                                || !c.getCorrelateRangedIntervals() && zone.getUppZone() != zone.getLowZone()) {
                            continue;
                        }
                        for (IGDIntervalZone.BoundaryType bt : IGDIntervalZone.BoundaryType.values()) {
                            boolean top = bt == IGDIntervalZone.BoundaryType.TOP;
                            int unitID = top ? zone.getUppZone() : zone.getLowZone();
                            // A zone with a non-positive unit ID at this boundary gives no line
                            // for that boundary.
                            if (unitID <= 0 || !c.includesType(bt)
                                    || !sc.isWithinPlottableRange(depthOf(well, top ? zone.getTopSample() : zone.getBaseSample(), cp))) {
                                continue;
                            }
                            IGDUnitBase unit = zone.getScheme().findUnitBase(unitID);
                            // Only units at the correlation's hierarchy level make lines, and a
                            // unit the scheme cannot find is skipped.
                            if (unit != null && unit.getHier() == c.getHier()) {
                                lines.add(new IGDUnitLine(c.getCorrType(), unit, bt, c.getDefaultLineStyle(), c.getInterpID()));
                            }
                        }
                    }
                }
                default -> {
                }
            }
        }
        return lines;
    }
}
