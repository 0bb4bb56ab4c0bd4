/*
 * Builds and paints a well-log column of interpreted interval zones, one group of columns per zone
 * scheme, with optional fault disconformity lines and a comments column at the right. setData
 * reads the zones of the block's interpretation column by column and turns each into a DrawZone
 * with scaled y positions, colours, boundary codes and depth labels, adding hatched gap zones
 * between them and keeping faults that sit on no zone boundary. The results live in panelDataList
 * and disconformities, which draw, drawBackground, drawFrame, getObject, getWidth and the HTML row
 * methods all read, so setData has to run before any of them sees data. Drawing takes two passes,
 * drawBackground for fills and gaps and then draw for outlines, text, correlation lines and
 * dividers, and every pass lays columns out left to right at getColumnWidth() each. The panel
 * observes its WellInterp and marks its data as changed when zones, column maps or comments of its
 * own type change.
 */
package ixtenix.panel;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.well.SectionType;
import com.stratadata.model3.well.sample.SampleType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.DoubleSummaryStatistics;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.TextWrapper;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.ChartObject;
import ixtenix.util.DrawZone;
import ixtenix.util.DrawingUtils;

import model3.Fault;
import model3.IGDColMap;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.Intcom;
import model3.InterpHdr;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellInterp;
import model3.WsWell;
import model3.exception.SuppressedSQLException;

import org.apache.commons.lang3.StringUtils;

import ixtenix.util.colour.ColourUtils;
import com.stratadata.util.depth.DepthUtils;
import util.RectUtils;
import util.SBException;
import util.exception.StackError;

/**
 * Layout rule used by every method below: scheme groups appear in panelDataList order, each column
 * inside a group is exactly getColumnWidth() wide, and the comments column (when shown and
 * non-empty) follows the last group, so x offsets computed in getObject, getColumn and getSchID
 * must match those used while drawing.
 */
public class PanelZones extends SBPanelHTML {

    /**
     * The block supplies the well, the active interpretation, the scale converter and header
     * heights; when it has no well the panel runs in template mode with example data.
     */
    private final WellBlock block;
    /**
     * Not final because setProperties can replace it; it is read at draw time, so a replacement
     * takes effect on the next draw or setData.
     */
    private PanelZonesProperties p;

    /**
     * Prepended to the tooltip text of PanelZoneBoundary objects built in getObject, ahead of the
     * boundary sample and boundary name.
     */
    public static final String BND_PREFIX = "Bnd: ";
    private static final Logger LOGGER = Logger.getLogger(PanelZones.class.getName());

    // Visualisation properties
    private static final float SMALL_ZONE_EXPANSION = 2.5F; // mm additional depth to draw to squeeze tiny zones in smaller than this usually
    private static final float CORR_TICK_SIZE = 3F;          // Size of correlation ticks at the panel edges
    /**
     * Depth labels use the chart's extra-small font but never smaller than this, see
     * fontSizeDepths in drawInterval.
     */
    private static final float MIN_DEPTH_FONT_SIZE = 1.1F;  // Minimum font size (mm) to draw depth text
    /**
     * Inset applied on each side of the text box after the 0.3 mm padding; drawInterval subtracts
     * it a second time from the width and shifts x by it once more.
     */
    private static final float INTERVAL_BOX_PADDING = 0.1F;
    /**
     * fillGap advances x by this step before drawing each hatch line, so a 3 mm wide gap gets
     * lines at 1, 2 and 3 mm from its left edge.
     */
    private static final float HATCH_SIZE = 1;      // Width of hatches to show gaps

    /**
     * Holds ChartObjects that wrap a Fault together with its scaled y position and its corrected
     * depth; setData fills it only with faults whose sample is not the top or base sample of any
     * included zone.
     */
    private final List<ChartObject> disconformities = new LinkedList<>();

    /**
     * Rebuilt from scratch by setData and setTemplateData; its order is the left-to-right order of
     * the scheme groups on screen and in the caption band.
     */
    private final List<PanelData> panelDataList = new LinkedList<>();

    /**
     * Titles of columns that have zones, used for the HTML colspan and sub-header cells; setData
     * first resets it to an empty array and then fills it.
     */
    private String[] colTitles;

    // data for each IGD scheme
    class PanelData {

        /**
         * Zero stands for all schemes together, used by non-biozone panels and by the multi-scheme
         * option; positive values name one scheme.
         */
        final int schID;
        final String schemeName;

        /**
         * Looks the scheme name up for drawFrame's scheme band: "Hidden" when the database returns
         * no scheme for a positive ID, empty for ID zero or below; an SQLException is rethrown
         * unchecked without rollback.
         */
        public PanelData(int schID) {
            this.schID = schID;
            if (schID > 0) {
                try {
                    IGDScheme igdScheme = getBlock().getDb().getIGDScheme(schID);
                    if (igdScheme == null) {
                        schemeName = "Hidden";
                    } else {
                        schemeName = igdScheme.getName();
                    }
                } catch (SQLException sqlex) {
                    throw SuppressedSQLException.withoutRollback(sqlex);
                }
            } else {
                schemeName = "";
            }
        }

        /**
         * Only columns that setData decided to keep: ones with zones or gaps, ones forced because
         * an overplot partner has zones there, or a single dummy column carrying disconformities.
         */
        private final List<DrawColumn> columns = new LinkedList<>();

        // true if no column has any zones
        boolean isEmpty() {
            return columns.isEmpty() || columns.stream().allMatch((column) -> (column.drawZones.isEmpty()));
        }

        // width of columns added together for this IGD scheme
        float getWidth(BlockProperties bp) {
            return Math.max(1, columns.size()) * getColumnWidth();
        }
    }

    // drawZones represent IGD intervals for drawing as DrawZones
    static class DrawColumn {

        private final List<DrawZone> drawZones;
        private final int column;
        private final String colTitle;

        /**
         * A null list is rejected here, so every later stream over drawZones can rely on it
         * existing.
         */
        public DrawColumn(List<DrawZone> drawZones, int column, String colTitle) {
            Objects.requireNonNull(drawZones);
            this.drawZones = drawZones;
            this.column = column;
            this.colTitle = colTitle;
        }
    }

    /**
     * Columns are streamed in on-screen order, first by scheme group, then by column within the
     * group.
     */
    private Stream<DrawColumn> allDrawColumns() {
        return panelDataList.stream().flatMap((panelData) -> panelData.columns.stream());
    }

    /**
     * Includes gap zones, whose getObject() is null; callers that want real zones filter on that.
     */
    private Stream<DrawZone> allDrawZones() {
        return allDrawColumns().flatMap((drawColumn) -> drawColumn.drawZones.stream());
    }

    /**
     * A missing occurrence is replaced by a fresh one built from the template ID; the template
     * properties are cast to PanelZonesProperties, so other property types fail here with a
     * ClassCastException.
     */
    public PanelZones(PanelTemplate t, PanelOcc occ, WellBlock block) throws SQLException, SBException {
        super(t, occ != null ? occ : new PanelOcc(t.getID()));
        this.block = block;
        this.p = (PanelZonesProperties) t.getProperties();
        init();
    }

    /**
     * Template blocks have no well and skip this; otherwise the interpretation chosen for this
     * block is loaded and this panel is registered as a weak observer so update() hears of later
     * edits.
     */
    private void init() throws SQLException, SBException {
        if (block.getWell() != null) {
            block.getWell().loadInterps();
            WellInterp interp = block.getWell().getInterp(getInterpID(block));
            block.getWell().loadInterp(interp);
            interp.addWeakObserver(this);
        }
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object obj = getObject(x, y, cp, bp, zoom);
        if (obj != null) {
            return obj.toString();
        }
        return null;
    }

    @Override
    public String toString() {
        String string = IGDInterval.getIGDName(getIGDType());
        String interpString = getInterpString();
        string += (interpString != null ? " : " + interpString : "");
        return string;
    }

    /**
     * With a well the interp comes from the well, without one straight from the database; any
     * exception is printed and null is returned so toString shows only the type name.
     */
    String getInterpString() {
        String interpString = null;
        try {
            if (block.getWell() != null) {
                interpString = "" + block.getWell().getInterp(getInterpID(block));
            } else {
                interpString = "" + getDb().getInterp(getInterpID());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return interpString;
    }

    /**
     * The search window handed to getSampleNearest shrinks as zoom grows, e.g. zoom 2 gives 1250
     * and zoom 5 gives 500 in that method's depth units.
     */
    public Sample getSample(float x, float y, float zoom, ChartProperties cp) {
        float depth = block.getDepth(y);
        try {
            return block.getWell().getSampleNearest(depth, 2500F / zoom, cp.correctDepths, cp.correctCuttings);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works from the block's own properties rather than a segment's, and returns null when the
     * cursor depth lies outside the block's measured-depth limits, so no sample beyond those
     * limits is offered.
     */
    public Sample getNearestSampleWithinBounds(float y, ChartProperties cp) {
        float depth = block.getDepth(y, block.getProp());
        float minDepth = block.getMDLimit(true);
        float maxDepth = block.getMDLimit(false);
        if (depth < minDepth || depth > maxDepth) {
            return null;
        }
        
        try {
            return block.getWell().getSampleNearestWithinRange(depth, cp.correctDepths, cp.correctCuttings, minDepth, maxDepth);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        
    }

    /**
     * Only a hit on a zone boundary yields a sample; a hit on a zone body or a comment returns
     * null, as does any exception.
     */
    public Sample getBoundarySample(float x, float y, float zoom, ChartProperties cp, BlockProperties bp) {
        try {
            Object o = getObject(x, y, cp, bp, zoom);

            if (!(o instanceof PanelZoneBoundary)) {
                return null;
            }

            return ((PanelZoneBoundary) o).getSample();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns every zone of this panel's IGD type regardless of column or scheme; setData and the
     * HTML methods use an empty result as the signal to load the interpretation.
     */
    List<IGDIntervalZone> getIGDList() throws SBException, SQLException {
        WellInterp wellInterp = block.getWell().getInterp(getInterpID(block));
        if (wellInterp == null) {
            throw new SBException("Well interp null in PanelZones");
        }

        return wellInterp.getIGDList(getIGDType());
    }

    /**
     * Scheme ID zero asks for zones from all schemes in that column.
     */
    List<IGDIntervalZone> getIGDList(int column) throws SBException, SQLException {
        return getIGDList(column, 0);
    }

    /**
     * The column's minimum and maximum hierarchy levels from the column map pick which zones
     * belong to it; biozone panels go through getBiozones with the panel's discipline, others
     * through getIGDList.
     */
    List<IGDIntervalZone> getIGDList(int column, int schID) throws SBException, SQLException {
        WellInterp wellInterp = block.getWell().getInterp(getInterpID(block));
        IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWell().getWellID(), getIGDType());
        if (wellInterp == null) {
            throw new SBException("Well interp null in PanelZones");
        }

        if (PanelType.isBiozonePanel(getPanelType())) {
            return wellInterp.getBiozones(schID, getProperties().getDisc(), colmap.getMinhier(column), colmap.getMaxhier(column));
        } else {
            return wellInterp.getIGDList(getIGDType(), schID, colmap.getMinhier(column), colmap.getMaxhier(column));
        }
    }

    // work out if the cursor is on a Unit
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        
        if (panelDataList.isEmpty()) {
            return null;
        }

        // depthBracket is the block's depth tolerance for boundary hits at this zoom;
        // smallZoneDepthBracket converts SMALL_ZONE_EXPANSION millimetres below the cursor into a
        // depth span, matching the extra height small zones get when drawn.
        float depth = block.getDepth(y, bp); // get the depth corresponding to the cursor
        float depthBracket = block.getBracket(SMALL_ZONE_EXPANSION, zoom, depth); // depth for small zones to look for boundaries nearby
        float smallZoneDepthBracket = block.getDepth(y + SMALL_ZONE_EXPANSION, bp) - depth;

        // The y tolerance scales with zoom, e.g. 2.5 mm at zoom 1 and 1.25 mm at zoom 2; small
        // zones add another fixed 2.5 mm.
        float BRACKET = SMALL_ZONE_EXPANSION / zoom;        // mm from zone boundaries for hit detection (mouse-over boundaries)
        float SMALL_BRACKET = SMALL_ZONE_EXPANSION;         // additional mm included for small zones

        // After the loop this equals the total width of every zone column, which is where the
        // comments column begins.
        float columnXMax = 0F;

        Object returnObject = null;

        // The label lets a hit in the inner zone loop leave the column loop at once.
        nextColumn:
        for (DrawColumn column : allDrawColumns().collect(Collectors.toList())) {
            List<DrawZone> list = column.drawZones;

            float xMin = columnXMax;

            columnXMax += getColumnWidth();

            // The left edge is exclusive, so an x exactly on a divider belongs to the column on
            // its left.
            if ((x > xMin) && (x <= columnXMax)) {

                // iterate over the list of draw zones in this column, to see if pointer is over a boundary between zones
                Iterator<DrawZone> it = list.iterator();

                List<DrawZone> zones = new ArrayList<>();

                while (it.hasNext()) {  // loop over each chart object

                    DrawZone zone = it.next();

                    // skip 'gaps'
                    if (zone.getObject() == null) {
                        continue;
                    }

                    zones.add(zone);
                }

                // Sorting by base depth, deepest first, means that near a shared boundary the
                // lower zone is tested first and its top boundary is reported.
                Collections.sort(zones, new Comparator<DrawZone>() {
                    @Override
                    public int compare(DrawZone z1, DrawZone z2) {
                        return Double.compare(z2.getBaseDepth(), z1.getBaseDepth());
                    }
                });

                for (DrawZone zone : zones) {

                    float bracket = BRACKET;
                    // With a non-normal orientation the top and base y positions are swapped so
                    // the range test below still runs from the smaller to the larger value.
                    float toppos = bp.getNormal() ? zone.getYTop() : zone.getYBase();
                    float basepos = bp.getNormal() ? zone.getYBase() : zone.getYTop();
                    // Uses the same size rule as drawing, so a zone drawn expanded also gets the
                    // wider hit area.
                    boolean small = getSmall(zone, cp.getFontSize(p.fontSize));

                    if (small) {
                        bracket += SMALL_BRACKET;
                    }

                    // For a segment block (bp differs from the block's properties) the cursor
                    // depth must also lie within the zone's depth range, which stops zones from
                    // other segments matching on y alone.
                    if ((y > (toppos - bracket)) && (y < (basepos + bracket)) && (bp == block.getProp() || !(depth > zone.getBaseDepth() || depth < zone.getTopDepth()))) {
                        // pointer is over this zone, check its boundaries first
                        if (zone.getObject() != null) {
                            IGDIntervalZone z = (IGDIntervalZone) zone.getObject();
                            // Depth windows around the top and base; for small zones the top
                            // window moves up and the base window down by smallZoneDepthBracket,
                            // e.g. top 1000, depthBracket 2 and small span 5 give a top window of
                            // 993 to 997.
                            float upperBoundaryTopY    = (float) (zone.getTopDepth()  - depthBracket - (small ? smallZoneDepthBracket : 0));
                            float upperBoundaryBaseY   = (float) (zone.getTopDepth()  + depthBracket - (small ? smallZoneDepthBracket : 0));
                            float lowerBoundaryTopY  = (float) (zone.getBaseDepth() - depthBracket + (small ? smallZoneDepthBracket : 0));
                            float lowerBoundaryTBaseY  = (float) (zone.getBaseDepth() + depthBracket + (small ? smallZoneDepthBracket : 0));
                            
                            // Strict comparisons: a depth exactly on a window edge is not a
                            // boundary hit and falls through to the zone body.
                            if ((upperBoundaryTopY < depth) && (upperBoundaryBaseY > depth)) {
                                returnObject = new PanelZoneBoundary(z, z.getTopSample(), BND_PREFIX + z.getTopSample().toString(bp.getUnits()) + " " + z.getTopBnd());
                                break nextColumn;
                                
                            } else if ((lowerBoundaryTopY < depth) && (lowerBoundaryTBaseY > depth)) {
                                returnObject = new PanelZoneBoundary(z, z.getBaseSample(), BND_PREFIX + z.getBaseSample().toString(bp.getUnits()) + " " + z.getBaseBnd());
                                break nextColumn;
                            }
                        }

                        // Inside the zone but near neither boundary, so the IGDIntervalZone itself
                        // is returned.
                        returnObject = zone.getObject();
                        break nextColumn;
                    }
                }
            }
        }

        // Uses the block's current interpretation comments of this IGD type and is skipped when
        // the block has no interpretation.
        if (returnObject == null && p.commentsCol.show() && x > columnXMax && block.getInterp() != null) {  // look in comments column

            for (Intcom intcom : block.getInterp().getIntcoms(getIGDType())) { // find the comment under the pointer
                // The depth test is strict at both ends and the first matching comment wins when
                // comments overlap.
                if (depth > intcom.getTopDepth() && depth < intcom.getBaseDepth()) {  // see if it's in range
                    returnObject = intcom;
                    break;
                }
            }
        }

        return returnObject;
    }

    /**
     * Foreground pass: correlation lines, sea bed, disconformities, zone outlines and text, column
     * and group dividers, then the comments column; it returns the x just past the panel, which is
     * also returned on early exits so neighbouring panels keep their places.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

        ScaleConverter sc = block.getScaleConverter();
        
        // A segment block sets its own depth range on the shared scale converter before any y is
        // computed.
        if (bp != block.getProp()) {
            sc.setSubScaleProperties(bp.getMin(), bp.getMax());
        }

        // work out if top or second segment block to get sea bed height right
        boolean firstOrOnly = bp == block.getProp() || sc.isTopDepth(bp.getMin());

        // When the chart key is visible drawing goes on even for hidden panels, because drawColumn
        // and drawDisconformities feed boundary entries to the key.
        if (!cp.keyIsVisible() && !isVisible(g, x, y, bp, cp, mode, sc)) {
            return x + getWidth(bp);
        }

        // Width of the zone columns only, without the comments column, so disconformity lines stop
        // where the comments begin.
        float totalIntervalColumnsWidth = panelDataList.stream().collect(Collectors.summingDouble((panelData) -> panelData.getWidth(bp))).floatValue();

        float xpos = x;

        try {

            // An overplot panel leaves correlation lines to the panel beneath it so they are not
            // drawn twice.
            if (!isOverplot()) {
                drawCorrelationLines(g, xpos, y, cLines, cp, mode);
            }

            float topy = y + block.getPanelHeaderHeight(cp, mode);

            if (!firstOrOnly) {
                topy += block.scaleMeasuredDepth(Math.min(bp.getMin(), bp.getMax()), sc);
            }

            drawSeaBed(g, cp, bp, block, sc, x, topy);

            // nothing more to draw if there are no zones and no disconformities
            if (panelDataList.stream().allMatch(PanelData::isEmpty)
                    && disconformities.isEmpty()) {
                return x + getWidth(bp);
            }

            // Disconformities come before the zones so zone outlines and labels are drawn over
            // them.
            if (p.disconformities) {
                drawDisconformities(g, x, totalIntervalColumnsWidth, y + block.getPanelHeaderHeight(cp, mode), bp, cp);
            }

            // draw the units
            Float lastxpos = null;
            g.setColor(cp.foreground); // set colours for drawing unit outlines

            for (PanelData pd : panelDataList) {

                if (lastxpos != null) {
                    drawColumnDivider(g, lastxpos, y, topy, firstOrOnly, cp, bp, mode);
                }

                xpos = drawPanelData(g, xpos, y, topy, cp, bp, mode, cLines, firstOrOnly, pd);

                lastxpos = xpos;
            }

            // draw the intcom column
            if (p.commentsCol.show() && hasComments()) {  // output the intcom column if property is set and intcoms exist
                // No groups drawn, so the comments column starts at the panel's left edge.
                if (lastxpos == null) {
                    lastxpos = x;
                }

                // The vertical "Comments" title and the header-height divider appear only in the
                // first segment with a header; elsewhere a line covering the block height
                // separates the columns.
                if (mode != Chart.Mode.NO_HEADER && firstOrOnly) {
                    g.drawStringVertical("Comments", lastxpos + p.commentsCol.width() / 2F, y + block.getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(), getMaxSubheaderStringHeight(cp), true, false, true);
                    drawColumnDivider(g, lastxpos, y, topy, firstOrOnly, cp, bp, mode);
                } else {
                    g.drawLine(lastxpos, topy, lastxpos, topy + bp.getHeight()); // draw boundary between column and text box
                }

                drawComments(g, lastxpos, y + getPanelHeaderHeight(cp, mode), bp, cp);
            }

        } catch (Exception e) {
            e.printStackTrace();

            handleException(g, x, y, cp, bp, e);
        }

        return x + getWidth(bp);
    }

    /**
     * An empty group draws nothing and leaves xpos unchanged; otherwise each column is drawn in
     * foreground mode and a divider is put at the left edge of every column after the first.
     */
    float drawPanelData(SBGraphics g, float xpos, float y, float topy, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines, boolean firstOrOnly, PanelData panelData) throws SBException, SQLException {

        if (panelData.isEmpty()) {
            return xpos;
        }

        Float lastxpos = null;

        for (DrawColumn column : panelData.columns) {
            // Foreground only; fills and gaps were painted earlier by drawBackground.
            float newxpos = drawColumn(g, xpos, y, topy, cp, mode, bp, column.drawZones, true, true, false);

            if (!isOverplot()) {
                g.setFont(cp.font, 0, cp.getFontSizeHeader());

                // Column titles appear only in the first segment with a header and only when not
                // blank, so the dummy disconformity column with its empty title gets none.
                if (mode != Chart.Mode.NO_HEADER && firstOrOnly && !StringUtils.isBlank(column.colTitle)) {        // column title in the header
                    g.drawStringVertical(column.colTitle, xpos + getColumnWidth()/2, y + block.getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(), getMaxSubheaderStringHeight(cp), true, false, true);
                }

                if (lastxpos != null) {
                    drawColumnDivider(g, lastxpos, y, topy, firstOrOnly, cp, bp, mode);
                }
            }
            xpos = lastxpos = newxpos;

        }

        return xpos;
    }

    /**
     * For unit-type correlations matching this panel's data type, an unconformable boundary is
     * drawn with its boundary pattern in each column that has a zone edge at that y and as a plain
     * line elsewhere, while conformable ones span the whole panel; other correlation types get
     * only short ticks at both edges.
     */
    private void drawCorrelationLines(SBGraphics g, float xpos, float y, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines, ChartProperties cp, Chart.Mode mode) {
        Set<Map.Entry<CorrelationType, HashSet<CorrelationPoint>>> entrySet = cLines.entrySet();

        for (final Iterator<Map.Entry<CorrelationType, HashSet<CorrelationPoint>>> it = entrySet.iterator(); it.hasNext();) {
            Map.Entry<CorrelationType, HashSet<CorrelationPoint>> entry = it.next();

            if (drawsLines(entry.getKey())) {
                if (entry.getValue() != null && !entry.getValue().isEmpty()) {

                    if (CorrelationType.isUnitType(entry.getKey()) && entry.getKey().getDataType() == PanelType.getDataType(getPanelType())) {

                        float ypos = y + block.getPanelHeaderHeight(cp, mode);

                        List<DrawColumn> allColumns = allDrawColumns().collect(Collectors.toList());

                        List<CorrelationPoint> toDraw = new ArrayList<>();

                        for (CorrelationPoint corrP : entry.getValue()) { // go through points

                            float x = xpos;

                            // The line style's boundary takes precedence; the point's own boundary
                            // is used only when the style has none.
                            Boundary lineBnd = corrP.line().getStyle().getBnd();

                            if (lineBnd == null) {
                                lineBnd = corrP.bnd();
                            }

                            if (lineBnd.isUnconformable()) {

                                // work out which columns have unconformity to be drawn, then which ranges to draw coloured unconformity
                                boolean drawCol[] = null;

                                // Each column is scanned for a real zone whose top or base y lies
                                // within 0.01 of the correlation point and whose boundary there is
                                // unconformable.
                                for (int column = 0; column < allColumns.size(); column++) {

                                    // The finally block moves x to the next column whether the
                                    // zone scan breaks early or runs to the end.
                                    try {
                                        for (DrawZone dZone : allColumns.get(column).drawZones) {

                                            if (dZone.getObject() != null) {

                                                if (Math.abs(dZone.getYTop() - corrP.ypos()) < 0.01) {
                                                    if (dZone.getTopBoundary().isUnconformable()) {

                                                        g.setColor(corrP.line().getColour());

                                                        DrawingUtils.drawBoundary(dZone.getTopBoundary().getBndInt(), x, x + getColumnWidth(), ypos + corrP.ypos(), g, corrP.line().getStyle().getWeight());

                                                        if (drawCol == null) {
                                                            drawCol = new boolean[allColumns.size()];
                                                        }

                                                        drawCol[column] = true;

                                                        // One match per column is enough; the column is
                                                        // flagged and the scan moves on.
                                                        break;
                                                    }
                                                } else if (Math.abs(dZone.getYBase() - corrP.ypos()) < 0.01) {
                                                    if (dZone.getBaseBoundary().isUnconformable()) {

                                                        g.setColor(corrP.line().getColour());

                                                        DrawingUtils.drawBoundary(dZone.getBaseBoundary().getBndInt(), x, x + getColumnWidth(), ypos + corrP.ypos(), g, corrP.line().getStyle().getWeight());

                                                        if (drawCol == null) {
                                                            drawCol = new boolean[allColumns.size()];
                                                        }

                                                        drawCol[column] = true;

                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    finally {
                                        x += getColumnWidth();
                                    }
                                }

                                // draw plain line over the columns where the unconformity wasn't drawn
                                if (drawCol != null) {
                                    // xStart and xEnd bracket the current run of columns with no
                                    // coloured unconformity; each completed run gets one plain
                                    // line.
                                    float xStart = xpos, xEnd = xpos + getColumnWidth();

                                    // Example with flags false, true, false and width w: column 0
                                    // draws from xpos to xpos+w, column 1 pushes xStart to
                                    // xpos+2w, column 2 draws from xpos+2w to xpos+3w.
                                    for (int i = 0; i < drawCol.length; i++) {
                                        if (!drawCol[i]) { // not drawn, draw uncoloured line in range
                                            if (i >= drawCol.length - 1 || drawCol[i + 1]) { // end of the undrawn range
                                                // The last run also covers the comments column, when
                                                // shown, so the plain line reaches the panel's right
                                                // edge.
                                                if (i == drawCol.length - 1 && hasComments() && p.commentsCol.show()) { // last column goes to end or next panel
                                                    xEnd += p.commentsCol.width();
                                                }

                                                CorrDrawUtils.drawCorrelationLine(g, corrP.line(), xStart, xEnd, ypos + corrP.ypos(), ypos + corrP.ypos(), false, null, corrP.bnd());

                                                xStart = xEnd;
                                            }

                                        } else { // skip coloured unconformity column
                                            xStart += getColumnWidth();
                                        }

                                        xEnd += getColumnWidth();
                                    }
                                } else { // not drawn in any column, draw full width later
                                    // Unconformable, but no column had a matching unconformable
                                    // zone edge, so it is drawn as a full-width line with the
                                    // others.
                                    toDraw.add(corrP);
                                }
                            } else { // conformable, draw full width later
                                toDraw.add(corrP);
                            }
                        }

                        // draw correlation lines that haven't already been drawn
                        toDraw.forEach((corrP) -> {
                            // getWidth(null) includes the comments column, so these lines run
                            // across the whole panel.
                            CorrDrawUtils.drawCorrelationLine(g, corrP.line(), xpos, xpos + getWidth(null), ypos + corrP.ypos(), ypos + corrP.ypos(), false, null, corrP.bnd());
                        });

                    } else {
                        // Ticks CORR_TICK_SIZE wide are drawn at the right edge and then at the
                        // left edge, leaving the zone columns clear.
                        getBlock().drawCorrelationLines(g, xpos + getWidth(null) - CORR_TICK_SIZE, xpos + getWidth(null), y, cp, mode, entry.getValue());
                        getBlock().drawCorrelationLines(g, xpos, xpos + CORR_TICK_SIZE, y, cp, mode, entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * Background pass run before draw: fills zone colours and hatches gaps so the foreground lines
     * are not broken up by fills painted over them; unlike draw it has no key override and skips
     * hidden panels outright.
     */
    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {

        ScaleConverter sc = block.getScaleConverter();

        boolean firstOrOnly = bp == block.getProp() || sc.isTopDepth(bp.getMin()); // first or only segment block

        if (!isVisible(g, x, y, bp, cp, mode, sc)) {
            return;
        }

        // draw in two steps, first the background zones, then the foreground
        // otherwise foreground lines look dotty when they cross zones
        // nothing to draw.  
        if (panelDataList.stream().allMatch(PanelData::isEmpty)) {
            return;
        }

        float xpos = x;

        float topy = y + block.getPanelHeaderHeight(cp, mode);

        if (!firstOrOnly) {
            topy += block.scaleMeasuredDepth(Math.min(bp.getMin(), bp.getMax()), sc);
        }

        try {
            for (PanelData pd : panelDataList) {
                for (DrawColumn column : pd.columns) {
                    // Background only: fills and gap hatching, no outlines or text.
                    xpos = drawColumn(g, xpos, y, topy, cp, mode, bp, column.drawZones, true, false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            handleException(g, x, y, cp, bp, e);
        }
    }

    /**
     * An explicit caption on the occurrence wins; otherwise the default is used, and if that
     * lookup throws an SQLException the caption falls back to "Zones".
     */
    @Override
    protected String getCaption() {
        if (getPanelOcc() != null && getPanelOcc().getCaption() != null) {
            return getPanelOcc().getCaption();
        }

        try {
            return getDefaultPanelCaption();
        } catch (SQLException sql) {
        }

        return "Zones";
    }

    /**
     * Chrono and litho panels get fixed captions; every other panel type uses the IGD name of its
     * type.
     */
    protected String getDefaultPanelCaption() throws SQLException {
        switch (getPanelType()) {
            case CHRONOZONE:
                return "Chrono\\stratigraphy";
            case LITHOZONE:
                return "Litho\\stratigraphy";
            default:
                return IGDIntervalZone.getIGDName(getIGDType());
        }
    }

    @Override
    protected String getSubCaption() {
        InterpHdr hdr = block.getVersion(getInterpID(block));
        if (hdr != null && hdr.getInterpID() > 0) {
            return hdr.toString();
        }

        return null;
    }

    /**
     *
     * @param g Graphics object
     * @param xpos x coord of top-left of drawn area
     * @param y y coord of top of chart
     * @param topy y coord of chart area (below header/subheader)
     * @param column zones of the column to draw
     * @param bp Block properties
     * @param cp Chart Properties
     * @param mode Mode to render in
     * @param showSampleGaps Show sample gaps in column
     * @return x coord of next column
     * @throws SBException
     * @throws SQLException
     */
    private float drawColumn(SBGraphics g, float xpos, float y, float topy, ChartProperties cp, Chart.Mode mode, BlockProperties bp, List<DrawZone> column, boolean showSampleGaps, boolean foreground, boolean background) throws SBException, SQLException {

        // drawColumnIntervals removes zones from the list it is given, so it works on a copy;
        // without it the first pass would empty the stored column and the second pass would draw
        // nothing.
        List<DrawZone> list = new LinkedList<>(column);

        // Zones wholly above or below a segment's depth range are dropped; a zone touching the
        // range edge exactly is dropped too, since both comparisons include equality.
        if (bp != block.getProp()) {
            // trim excess drawzones
            LinkedList<DrawZone> toKill = new LinkedList<>();

            for (DrawZone zone : list) {
                if ((float) zone.getBaseDepth() <= bp.getMin() || (float) zone.getTopDepth() >= bp.getMax()) {
                    toKill.add(zone);
                }
            }

            for (DrawZone zone : toKill) {
                list.remove(zone);
            }

        }

        // Every zone's top boundary goes to the key when boundary entries are wanted and the key
        // is visible.
        if (cp.key != null && cp.key.bndKey && cp.keyIsVisible()) {  // add boundaries to the chart key
            for (DrawZone zone : list) {
                cp.getKeyData().putBnd(zone.getTopBoundary());
            }
        }

        // Flags and sizes come from this panel's properties, while the width comes from
        // getColumnWidth() so overplot panels match the panel beneath them.
        drawColumnIntervals(g, xpos, y, topy, list, getColumnWidth(), bp, cp, p.drawBndDepths, p.vertPref, mode, foreground, background, block, p.fontSize, p.boldFont, isOverplot(), p.uppercase);

        // Colour and a thin stroke are reset after the zones so the dividers that follow are drawn
        // in the foreground colour.
        g.setColor(cp.foreground);
        xpos += getColumnWidth();
        g.setStroke(0.2F);

        return xpos;
    }

    /* Draws actual interval zones 
     * xpos, y define the uppermost drawing pos
     * blockTop is the top of the block's drawing area
     */
    static void drawColumnIntervals(SBGraphics g, float xpos, float y, float blockTop, List<DrawZone> intervalList, float columnWidth, BlockProperties bp, ChartProperties cp, boolean drawBndDepths, boolean vertPref, Chart.Mode mode, boolean foreground, boolean background, ChartBlock block, ChartProperties.FontSizeExtended fontSize, boolean boldFont, boolean overplot, boolean allCaps) {

        if (intervalList.size() == 1) {
        }

        // remove the gaps
        LinkedList<DrawZone> toKill = new LinkedList<>();

        // Top of the zone area, below the panel header, to which every zone y offset is added.
        float colTop = y + block.getPanelHeaderHeight(cp, mode);

        // Gaps are zones with no upper colour; they are hatched only in the background pass and
        // never for an overplot panel, so the panel beneath keeps its fills visible.
        for (DrawZone zone : intervalList) {
            if (zone.getUppColour() == null) {
                if (background && !overplot) {
                    // Taking min and max keeps the hatch rectangle valid when the scale is
                    // inverted and the top y exceeds the base y.
                    float topVal = Math.min(zone.getYTop(), zone.getYBase());
                    float baseVal = Math.max(zone.getYTop(), zone.getYBase());

                    topVal += colTop;
                    baseVal += colTop;

                    fillGap(g, xpos, topVal, xpos + columnWidth, baseVal, cp);
                }

                toKill.add(zone);
            }
        }

        // remove gaps from the list
        for (DrawZone zone : toKill) {
            intervalList.remove(zone);
        }

        toKill.clear();

        // first normal sized intervals without unconformity
        for (DrawZone zone : intervalList) {

            if (!getSmall(zone, cp.getFontSize(fontSize)) && !zone.getTopBoundary().isUnconformable() && !zone.getBaseBoundary().isUnconformable()) {

                drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref, foreground, background, colTop, fontSize, boldFont, allCaps);

                toKill.add(zone);
            }
        }

        for (DrawZone zone : toKill) {
            intervalList.remove(zone);
        }

        toKill.clear();

        // second normal sized intervals with unconformity
        for (DrawZone zone : intervalList) {

            if (!getSmall(zone, cp.getFontSize(fontSize)) && (zone.getTopBoundary().isUnconformable() || zone.getBaseBoundary().isUnconformable())) {

                drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref, foreground, background, colTop, fontSize, boldFont, allCaps);

                toKill.add(zone);
            }
        }

        for (DrawZone zone : toKill) {
            intervalList.remove(zone);
        }

        toKill.clear();

        // now small intervals.
        for (DrawZone zone : intervalList) {
            // Only small zones remain in the list at this point.
            drawInterval(g, xpos, y, blockTop, zone, columnWidth, bp, cp, mode, drawBndDepths, vertPref, foreground, background, colTop, fontSize, boldFont, allCaps);
        }

    }

    // Draw a single interval zone    
    private static void drawInterval(SBGraphics g, float xpos, float y, float blockTop, DrawZone zone, float columnWidth, BlockProperties bp, ChartProperties cp, Chart.Mode mode, boolean drawBndDepths, boolean vertPref, boolean foreground, boolean background, float colTop, ChartProperties.FontSizeExtended fontSize, boolean boldFont, boolean allCaps) {
        // The zone counts as small when its height is under 1.3 times the label font size; an
        // expansion of zero or less cancels that below.
        boolean small = getSmall(zone, cp.getFontSize(fontSize));
        // Small zones are drawn inset by 1.75 mm on each side where they are widened.
        float indent = 1.75F;

        float zoneYtop = Math.min(zone.getYTop(), zone.getYBase());
        float zoneYbase = Math.max(zone.getYTop(), zone.getYBase());

        // Each side is pushed out by 2.5 mm less half the height, e.g. a 1 mm zone grows 2 mm up
        // and 2 mm down to 5 mm, while a 6 mm zone gives -0.5 and is drawn at its true size.
        float zoneExpansionInstance = (SMALL_ZONE_EXPANSION - Math.abs(zoneYbase - zoneYtop) / 2);

        if (zoneExpansionInstance < 0) {
            small = false;
        }

        // topY, baseY, leftX and rightX describe the expanded inset box; trueTop and trueBase stay
        // at the zone's real y so the slanted connectors can join the two.
        float leftX = small ? xpos + indent : xpos;
        float topY = (small ? zoneYtop - zoneExpansionInstance : zoneYtop) + colTop;
        float trueTop = zone.getYTop() + colTop;
        float rightX = small ? xpos + columnWidth - indent : xpos + columnWidth;
        float baseY = (small ? zoneYbase + zoneExpansionInstance : zoneYbase) + colTop;
        float trueBase = zone.getYBase() + colTop;

        // The outline starts at the true top-left corner and runs clockwise back to it.
        GeneralPath path = SBGraphics.createGeneralPath(xpos, trueTop);

        // keep an expanded small zone within the block
        if (small) {
            // The expansion is clamped so a small zone near the top or bottom never spills outside
            // the block area.
            if (topY < blockTop) {
                topY = blockTop;
            }

            if (baseY > blockTop + bp.getHeight()) {
                baseY = blockTop + bp.getHeight();
            }
        }

        // For small zones the outline runs from the true corner on a slant to the expanded inset
        // top, giving a shape wider in the middle than at its true top and base.
        if (small) { // corner
            SBGraphics.appendLine(path, xpos, trueTop, leftX, topY);
        }

        // An unconformable top is drawn as a patterned edge, with the QUNCF boundary passed as a
        // separate flag; otherwise the top is a straight line.
        if (zone.getTopBoundary().isUnconformable()) {
            g.appendUnconf(path, leftX, rightX, topY, zone.getTopBoundary() == Boundary.QUNCF, true, true, false);
        } else {
            SBGraphics.appendLine(path, leftX, topY, rightX, topY);
        }

        if (small) {
            SBGraphics.appendLine(path, rightX, topY, xpos + columnWidth, trueTop);
        }

        SBGraphics.appendLine(path, xpos + columnWidth, trueTop, xpos + columnWidth, trueBase);

        if (small) {
            SBGraphics.appendLine(path, xpos + columnWidth, trueBase, rightX, baseY);
        }

        // The base runs right to left, keeping the path's direction consistent for the fill.
        if (zone.getBaseBoundary().isUnconformable()) {
            g.appendUnconf(path, rightX, leftX, baseY, zone.getBaseBoundary() == Boundary.QUNCF, true, true, false);
        } else {
            SBGraphics.appendLine(path, rightX, baseY, leftX, baseY);
        }

        if (small) {
            SBGraphics.appendLine(path, leftX, baseY, xpos, trueBase);
        }

        SBGraphics.appendLine(path, xpos, trueBase, xpos, trueTop);

        // Small zones are filled in the foreground pass too, because they are painted over
        // neighbours drawn in the same pass.
        if (background || small) {
            g.fillShape(path, zone.getUppColour());
        }

        // Colours are compared by reference here, so a second colour counts only when it is a
        // different Color object from the upper colour.
        boolean hasLowZone = zone.getLowColour() != null && zone.getLowColour() != zone.getUppColour();

        if (hasLowZone && (background || small)) {
            // The second colour fills a quadrilateral over the lower-right part of the zone,
            // clipped to the outline, and reaches 5% of the column width past the box, e.g. 0.5 mm
            // for a 10 mm column.
            float f = columnWidth * 0.05F;

            float[] yPoints = new float[]{topY - f, topY - f, baseY + f, baseY + f};

            float[] xPoints = new float[4];

            xPoints[0] = xpos + columnWidth - f;
            xPoints[1] = xpos + columnWidth;
            xPoints[2] = xpos + columnWidth;
            xPoints[3] = xpos + f;

            // Stroke, clip and colour are restored so the outline drawing that follows is
            // unaffected.
            BasicStroke stroke = g.getStroke();

            g.setStroke(0);
            g.setClip(path);
            g.setColor(zone.getLowColour());
            g.fillPolygon(xPoints, yPoints, 4);
            g.setClip(null);
            g.setStroke(stroke);
            g.setColor(cp.foreground);
        }

        // The background pass ends here; outlines, boundaries and text belong to the foreground
        // pass.
        if (!foreground) {
            return; // only interested in background
        }

        g.setColor(cp.foreground);
        g.setStroke(0.15F);

        // Small zones get their four slanted connectors; normal zones get their vertical sides;
        // top and base edges are drawn by drawBoundary below in both cases.
        if (small) {
            g.drawLine(xpos, trueTop, leftX, topY);
            g.drawLine(rightX, topY, xpos + columnWidth, trueTop);
            g.drawLine(xpos + columnWidth, trueBase, rightX, baseY);
            g.drawLine(leftX, baseY, xpos, trueBase);
        } else {
            g.drawLine(xpos + columnWidth, trueTop, xpos + columnWidth, trueBase);
            g.drawLine(xpos, trueBase, xpos, trueTop);
        }

        DrawingUtils.drawBoundary(zone.getTopBoundary().getBndInt(), leftX, rightX, topY, g, 0.15F);
        DrawingUtils.drawBoundary(zone.getBaseBoundary().getBndInt(), leftX, rightX, baseY, g, 0.15F);

        // Small zones get no inner padding because their expanded box is already tight.
        float padding = small ? 0 : 0.3F;

        float boxX = leftX + padding;
        float boxY = Math.min(topY, baseY) + padding;
        float boxWidth = rightX - leftX - (padding * 2);
        float boxHeight = Math.abs(baseY - topY) - (padding * 2);

        float fontSizeDepths = Math.max(cp.getFontSizeXS(), MIN_DEPTH_FONT_SIZE);

        // draw text        
        // make sure font contrast is sufficient
        if (ColourUtils.isSimilarColour(cp.foreground, zone.getUppColour())) {
            g.setColor(cp.background);
        }

        String hozName = zone.getHorzName();
        String vertName = zone.getVertName();

        // avoid null text when neither name is set
        if (hozName == null && vertName == null) {
            hozName = "";
        }

        if (allCaps) {
            if (hozName != null) {
                hozName = hozName.toUpperCase();
            }
            if (vertName != null) {
                vertName = vertName.toUpperCase();
            }
        }

        java.awt.geom.Rectangle2D.Float intervalBox
                = new java.awt.geom.Rectangle2D.Float(boxX, boxY, boxWidth, boxHeight);

        // The box is shrunk by INTERVAL_BOX_PADDING and then narrowed once more, leaving twice the
        // padding at left and right.
        intervalBox = RectUtils.makeSmallerRect(intervalBox, INTERVAL_BOX_PADDING);
        intervalBox.width -= INTERVAL_BOX_PADDING * 2;
        intervalBox.x += INTERVAL_BOX_PADDING;  // x,y already moved, adjust extra for 2x padding in center

        // Depth labels are dropped for normal zones whose box is less than two depth-font lines
        // high, e.g. under 3 mm for a 1.5 mm depth font.
        if (drawBndDepths && !small && boxHeight < fontSizeDepths * 2) {
            drawBndDepths = false;
        }

        List<java.awt.geom.Rectangle2D.Float> depthAreas = new ArrayList<>();

        if (drawBndDepths) {
            // Map box dimension first.
            depthAreas = getDepthRenderingAreas(g, zone, intervalBox, cp, fontSizeDepths);
        }

        Rectangle2D.Float drawnArea = drawMaximizedHozOrVertText(g, cp, boldFont, hozName, vertName, intervalBox, fontSize, vertPref, depthAreas);

        // After text drawn we need to check top and bottom depths again drawn area
        if (drawBndDepths) {
            TextSettings topSettings = getTopDepthSettings(zone, cp, fontSizeDepths);
            TextSettings baseSettings = getBaseDepthSettings(zone, cp, fontSizeDepths);

            // The depth labels are measured again and drawn only if neither overlaps the name as
            // drawn and both are narrower than the box; the base label is left out when it reads
            // the same as the top.
            Rectangle2D.Float topArea = g.calculateRenderArea(zone.getTopDepthString(), intervalBox, topSettings);
            Rectangle2D.Float baseArea = g.calculateRenderArea(zone.getBaseDepthString(), intervalBox, baseSettings);

            if (!topArea.intersects(drawnArea)
                    && !baseArea.intersects(drawnArea)
                    && topArea.width < intervalBox.width
                    && baseArea.width < intervalBox.width) {

                if (zone.getTopDepthString() != null) {
                    g.renderLinesWithinBox(zone.getTopDepthString(), intervalBox, topSettings);
                }

                if (zone.getBaseDepthString() != null && !zone.areDepthStringsEqual()) {
                    g.renderLinesWithinBox(zone.getBaseDepthString(), intervalBox, baseSettings);
                }
            }
        }
    }

    /**
     * With more than one scheme group and an extended caption height, the frame is split into a
     * caption band and a scheme band below it that holds each group's scheme name over that
     * group's width, with vertical separators.
     */
    @Override
    public void drawFrame(SBGraphics g, float x, float y, ChartProperties cp, ChartBlock block, BlockProperties bp, String caption, String subCaption) {

        // if just one panel for a scheme, just use the one caption
        if (panelDataList.size() <= 1 || cp.panelExtCaptionHeight <= cp.panelCaptionHeight) {
            super.drawFrame(g, x, y, cp, block, bp, caption, subCaption);
            return;
        }

        super.drawFrame(g, x, y, cp, block, bp, true, cp.panelCaptionHeight);

        // Adjust divider for width of comments 
        float widthForDivider = getWidth(bp) - (p.commentsCol.show() && hasComments() ? p.commentsCol.width() : 0);
        g.drawLine(x, y + cp.panelExtCaptionHeight, x + widthForDivider, y + cp.panelExtCaptionHeight);

        SBFont captionFont = new SBFont(cp.font, Font.BOLD, cp.getFontSizePanel());
        SBFont subCaptionFont = new SBFont(cp.font, Font.PLAIN, cp.getFontSize());

        TextLayoutPreferences captionLayout = new TextLayoutPreferences()
                .setHorizontalAlignment(HorizontalAlignment.Centre)
                .setVerticalAlignment(VerticalAlignment.Top)
                .setFont(captionFont)
                .truncateText()
                .wrapText();

        // The subcaption uses the caption layout with a smaller plain font and is hidden when it
        // would overflow.
        TextLayoutPreferences subCaptionLayout = captionLayout.copy()
                .setFont(subCaptionFont)
                .hideOnOverflow();

        Rectangle2D.Float captionBox = new Rectangle2D.Float(x, y + 0.4f, getWidth(bp), cp.panelCaptionHeight - 0.4f);

        Rectangle2D.Float drawnCaptionArea = g.drawStringWithinBox(caption, captionBox, captionLayout);

        // The subcaption goes just under the area the caption actually took, in whatever height is
        // left.
        if (subCaption != null && !subCaption.isEmpty()) {
            captionBox.y = drawnCaptionArea.y + drawnCaptionArea.height;
            captionBox.height -= drawnCaptionArea.height;
            g.drawStringWithinBox(subCaption, captionBox, subCaptionLayout);
        }

        // Scheme names are centred vertically in their band.
        captionLayout.setVerticalAlignment(VerticalAlignment.Middle);

        float xpos = x, ypos = y;
        float ytop = ypos + cp.panelCaptionHeight + 0.4F;
        float ybase = ypos + cp.panelExtCaptionHeight - 0.4F;

        for (PanelData pd : panelDataList) {
            // Each scheme name box and separator follow the group's width, the same width used
            // when drawing its columns.
            java.awt.geom.Rectangle2D.Float schemeNameBox = new java.awt.geom.Rectangle2D.Float(xpos, ytop, pd.getWidth(bp), ybase - ytop);
            g.drawStringWithinBox(pd.schemeName, schemeNameBox, captionLayout);
            xpos += pd.getWidth(bp);
            g.drawLine(xpos, ytop, xpos, ybase);
        }
    }

    /**
     * Equal top and base strings give one label centred vertically at the left; otherwise the top
     * label sits at the top left.
     */
    private static TextSettings getTopDepthSettings(DrawZone zone, ChartProperties cp, float fontSizeDepths) {
        SBFont f = new SBFont(cp.font, Font.PLAIN, fontSizeDepths);
        if (zone.areDepthStringsEqual()) {
            return new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Middle, TextDirection.Horizontal, f);
        } else {
            return new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top, TextDirection.Horizontal, f);
        }
    }

    /**
     * Pairs with the top settings: right-aligned, centred vertically when both strings match, else
     * at the bottom right.
     */
    private static TextSettings getBaseDepthSettings(DrawZone zone, ChartProperties cp, float fontSizeDepths) {
        SBFont f = new SBFont(cp.font, Font.PLAIN, fontSizeDepths);
        if (zone.areDepthStringsEqual()) {
            return new TextSettings(HorizontalAlignment.Right, VerticalAlignment.Middle, TextDirection.Horizontal, f);
        } else {
            return new TextSettings(HorizontalAlignment.Right, VerticalAlignment.Bottom, TextDirection.Horizontal, f);
        }
    }

    /**
     * Picks the largest font that fits: sizes from the chosen one down to TINY are tried, each in
     * the preferred direction and then the other, and the first that wraps with nothing left over,
     * fits the box and misses the depth label areas wins; failing that TINY is used with a
     * direction set by the box's shape, and the text is truncated.
     */
    private static Rectangle2D.Float drawMaximizedHozOrVertText(SBGraphics g, ChartProperties cp, boolean boldFont, String hozText, String vertText, Rectangle2D.Float box, ChartProperties.FontSizeExtended fontSize, boolean prefferedVerticalText, List<Rectangle2D.Float> depthAreas) {

        ITextMeasurer tm = g.getTextMeasurer();

        TextSettings settings = null;

        TextDirection preferredDirection, alternateDirection;

        if (!prefferedVerticalText) {
            preferredDirection = TextDirection.Horizontal;
            alternateDirection = TextDirection.Vertical;
        } else {
            preferredDirection = TextDirection.Vertical;
            alternateDirection = TextDirection.Horizontal;
        }

        List<Float> sizes = new ArrayList<>();

        // The cases have no breaks on purpose, so the list runs from the chosen size downward,
        // e.g. XL gives XL, PANEL, SMALL and TINY; any value not listed starts at PANEL.
        switch (fontSize) {
            case XXL:
                sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.XXL));
            case XL:
                sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.XL));
            default:
            case PANEL:
                sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.PANEL));
            case SMALL:
                sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.SMALL));
            case TINY:
                sizes.add(cp.getFontSize(ChartProperties.FontSizeExtended.TINY));
        }

        TextWrapper w = new TextWrapper(tm);
        w.setHyphenateText(false);
        w.setTruncateAtWord(true);

        boolean fit = false;

        String text = null;

        SIZE_LOOP:
        for (float s : sizes) {

            SBFont f = new SBFont(cp.font, boldFont ? Font.BOLD : Font.PLAIN, s);

            TextSettings preferredSettings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, preferredDirection, f);
            TextSettings alternateSettings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, alternateDirection, f);

            for (TextSettings testSettings : Arrays.asList(preferredSettings, alternateSettings)) {

                // The horizontal name is the default text, the vertical name stands in when it is
                // null, and a vertical direction uses the vertical name whenever there is one.
                text = hozText;
                if (hozText == null && vertText != null) {
                    text = vertText;
                }

                if (testSettings.getTextDirection() == TextDirection.Vertical && vertText != null) {
                    text = vertText;
                }

                String[] wrappedText = calcWrappedText(box, text, testSettings, w);

                if (doesTextFit(box, text, wrappedText, testSettings, tm, w)) {
                    // Fitting the box is not enough; the rendered area must also avoid every
                    // reserved depth label area.
                    fit = !doesTargetIntersectWithAny(g.calculateRenderArea(wrappedText, box, testSettings), depthAreas);
                    if (fit) {
                        settings = testSettings;
                        break SIZE_LOOP;
                    }
                }
            }
        }

        if (settings == null) {
            SBFont f = new SBFont(cp.font, boldFont ? Font.BOLD : Font.PLAIN, cp.getFontSize(ChartProperties.FontSizeExtended.TINY));

            // With nothing fitting, a box wider than tall gets horizontal text and any other gets
            // vertical text.
            if (box.width > box.height) {
                settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Horizontal, f);
            } else {
                settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Vertical, f);
            }

            text = hozText;
            if (hozText == null && vertText != null) {
                text = vertText;
            }

            if (settings.getTextDirection() == TextDirection.Vertical && vertText != null) {
                text = vertText;
            }
        }

        // truncation marker refers to the chart key entry when key text is shown
        if (cp.key != null && cp.key.text) {
            w.setTruncationMarker("...*" + cp.getKeyData().getNextTextKey());
        } else {
            w.setTruncationMarker("...");
        }

        // wrap and truncate text, display as much as possible. 
        String[] lines = w.wrapTextAndTruncate(text, new DimensionF(box.width, box.height), settings);

        // text left over after truncation goes to the chart key
        String remaining = w.getRemainingText(text, lines);

        // Text cut off by truncation goes to the chart key only when key text is on.
        if (remaining != null && !remaining.isEmpty()) {
            if (cp.key != null && cp.key.text) {
                cp.getKeyData().putText(remaining, true);
            }
        }

        // The area actually rendered is returned so drawInterval can check the depth labels
        // against it.
        return g.renderLinesWithinBox(lines, box, settings);
    }

    /**
     * The base label area is added only when its string differs from the top, matching how
     * drawInterval draws them.
     */
    private static List<Rectangle2D.Float> getDepthRenderingAreas(SBGraphics g, DrawZone zone, Rectangle2D.Float intervalBox, ChartProperties cp, float fontSizeDepths) {
        List<Rectangle2D.Float> areas = new ArrayList<>();

        areas.add(g.calculateRenderArea(zone.getTopDepthString(), intervalBox, getTopDepthSettings(zone, cp, fontSizeDepths)));

        if (!zone.areDepthStringsEqual()) {
            areas.add(g.calculateRenderArea(zone.getBaseDepthString(), intervalBox, getBaseDepthSettings(zone, cp, fontSizeDepths)));
        }
        return areas;
    }

    private static String[] calcWrappedText(Rectangle2D.Float box, String text, TextSettings settings, TextWrapper w) {
        DimensionF boxDims = new DimensionF(box.width, box.height);
        return w.wrapTextAndTruncate(text, boxDims, settings);
    }

    /**
     * Text fits when wrapping leaves nothing over and the measured size of the wrapped lines lies
     * within the box.
     */
    private static boolean doesTextFit(Rectangle2D.Float box, String text, String[] wrapped, TextSettings settings, ITextMeasurer m, TextWrapper w) {
        DimensionF boxDims = new DimensionF(box.width, box.height);
        return w.getRemainingText(text, wrapped).isEmpty() && m.calculateTextDimensions(wrapped, settings).fitsInside(boxDims);
    }

    private static boolean doesTargetIntersectWithAny(Rectangle2D.Float target, List<Rectangle2D.Float> other) {
        for (Rectangle2D.Float a : other) {
            if (target.intersects(a)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A zone is small when its height is under 1.3 times the font size, e.g. under 2.6 mm for a 2
     * mm font; the absolute value keeps inverted scales working.
     */
    static boolean getSmall(float yTop, float yBase, float fontSize) {
        return Math.abs(yBase - yTop) < fontSize * 1.3;
    }

    static boolean getSmall(DrawZone zone, float fontSize) {
        return getSmall(zone.getYTop(), zone.getYBase(), fontSize);
    }

    /**
     * Boxes thinner than 0.01 in either direction are skipped and false is returned; otherwise
     * lines are drawn HATCH_SIZE apart from one step inside the left edge until x reaches the
     * right edge.
     */
    public static boolean fillGap(SBGraphics g, float x, float y, float xRight, float yBot, ChartProperties cp) {

        if (!(yBot - y < 0.01) && !(xRight - x < 0.01)) {
            // draw vertical hatches to fill box
            g.setStroke(0.05F);
            g.setColor(cp.gapHatchColour);

            while (x < xRight) {
                x += HATCH_SIZE;
                g.drawLine(x, y, x, yBot);
            }

            return true;
        }

        return false;
    }

    /**
     * Each fault is drawn as a light boundary line over the zone columns with its label under it;
     * a segment block skips faults whose corrected depth lies outside its range.
     */
    private void drawDisconformities(SBGraphics g, float x, float width, float ypos, BlockProperties bp, ChartProperties cp) {
        if (disconformities == null || disconformities.isEmpty()) {
            return;
        }

        float rhs = x + width;
        g.setColor(ColourUtils.getLighterColour(cp.foreground, 0.65f));

        g.setFontSize(cp.getFontSizeTiny());

        float padding = 0.3F;

        for (ChartObject obj : disconformities) {

            if (bp != block.getProp() && (obj.getCorrDepth() < bp.getMin() || obj.getCorrDepth() > bp.getMax())) {
                continue;
            }
            // setData puts only Fault objects in disconformities, so this cast holds for its
            // entries.
            Fault f = (Fault) obj.getO();
            DrawingUtils.drawBoundary(f.getBnd().getBndInt(), x, rhs, ypos + obj.getyPos(), g, 0.15F);

            if (f.getLabel() != null) {
                g.drawString(f.getLabel(), x + 0.6F, ypos + obj.getyPos() + cp.getFontSizeTiny() + padding);
            }

            if (cp.key != null && cp.keyIsVisible()) {
                cp.getKeyData().putBnd(f.getBnd());
            }
        }
    }

    /**
     * A template block shows one example comment from the first to the fourth template sample, so
     * it needs at least four template samples; a real well uses the interpretation's comments of
     * this IGD type.
     */
    private void drawComments(SBGraphics g, float x, float topY, BlockProperties bp, ChartProperties cp) {

        Iterator it;

        if (block.getWell() == null) {  // template sample
            List list = new LinkedList<>();
            model3.Intcom.Builder builder
                    = new Intcom.Builder(getDb(),
                            getIGDType(),
                            block.getTemplateSamples().get(0).getDepth());

            builder.baseDepth(block.getTemplateSamples().get(3).getDepth());
            builder.comments("You can enter comments for " + IGDInterval.getIGDName(getIGDType()) + " in the Samples & Interpretations module.");
            list.add(builder);
            it = list.iterator();

        } else {
            it = block.getInterp().getIntcoms(getIGDType()).iterator();
        }

        PanelIntcomsProperties ip = new PanelIntcomsProperties(null);

        // A TINY zone font keeps tiny comment text; every other size maps to SMALL.
        switch (p.fontSize) {
            case TINY:
                ip.fontSize = ChartProperties.FontSize.TINY;
                break;
            default:
                ip.fontSize = ChartProperties.FontSize.SMALL;
        }

        ip.shrinkText = false; // don't shrink text
        ip.showDepths = p.drawBndDepths;
        // The comments column keeps its design width from the properties, the same value getWidth
        // adds.
        ip.panelWidth = p.commentsCol.width();

        PanelIntcoms.drawCommentColumn(it, g, block, cp, bp, ip, x, topY);
    }

    /**
     * Adds the comments column width when shown and non-empty to the sum of group widths; with no
     * zone data the panel is as wide as the comments column, or one column if there are none.
     */
    @Override
    public float getWidth(BlockProperties bp) {

        float width = 0;

        if (p.commentsCol.show() && hasComments()) {
            width += p.commentsCol.width();     // always use design width for this   
        }

        if (panelDataList.isEmpty() || panelDataList.stream().allMatch(PanelData::isEmpty)) { // if no one has found any data
            return width > 0 ? width : getColumnWidth();  // return width of comments or a single column
        }

        return width + panelDataList.stream().collect(Collectors.summingDouble((pd) -> pd.getWidth(bp))).floatValue();
    }

    @Override
    public boolean drawsLines(CorrelationType corrType) {
        return true;
    }

    /**
     * For outcrop sections the sign of the rounded depth is flipped, e.g. "12.5" becomes "-12.5"
     * and "-3.0" becomes "3.0", while "0", "0.0" and "0.00" stay unsigned; other section types
     * keep the rounded text as it is.
     */
    public static String roundSampleDepth(double corrDepth, SampleType type, Well well) {
        String depth = Sample.roundSampleDepth(corrDepth, type);

        if (well != null && well.getHeader().getSectionType() == SectionType.OUTCROP) {
            depth = depth.trim();

            if (depth.charAt(0) == '-') {
                depth = depth.substring(1);
            } else if (!depth.equals("0.0") && !depth.equals("0") && !depth.equals("0.00")) {
                depth = "-" + depth;
            }
        }

        return depth;
    }

    /**
     * Rebuilds panelDataList and disconformities from the interpretation: for each scheme and
     * column it turns in-range zones into DrawZones with gaps between them, keeps empty columns
     * that an overplot partner fills, then adds faults sitting on no zone boundary; sections with
     * more than two entries split the zones per section.
     */
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException {
        // A template block gets example data and skips everything below.
        if (block.getWell() == null) {
            setTemplateData(cp);
            return;
        }

        // Old state is cleared first so a failed load leaves an empty panel rather than stale
        // zones.
        disconformities.clear();

        panelDataList.clear();

        colTitles = new String[0];

        try {
            // An empty zone list triggers loading the interpretation; an SBException, such as a
            // missing interpretation, is logged and ends setData with the panel empty.
            if (getIGDList().isEmpty()) {
                block.getWell().loadInterp(block.getInterp());
            }

        } catch (SBException se) {
            Logger.getLogger(PanelZones.class.getName()).log(Level.WARNING, "Attempt to fetch interp in PanelZones.setData() for version ", se);
            return;
        }

        HashSet<Sample> disconfSamples = new HashSet<>();

        // All fault samples start out as candidates; every included zone then removes its top and
        // base samples, so only faults off zone boundaries remain.
        if (p.disconformities) {
            block.getInterp().getFaults().forEach((faultItem) -> {
                disconfSamples.add(faultItem.getSample());
            }); // add samples we need to look for
        }

        // split by scheme if need to
        IGDColMap colmap = getColMap();

        // titles of the columns output in table rows
        List<String> titles = new ArrayList<>();
        // Titles are collected for columns with zones from any scheme, in column order, for the
        // HTML export.
        for (int column = 1; column <= colmap.getSize(); column++) {
            if (!getIGDList(column).isEmpty()) {
                titles.add(colmap.getColTitle(column));
            }
        }
        colTitles = titles.toArray(new String[titles.size()]);

        List<Integer> schemeIDs = new LinkedList<>();

        // Biozone panels show the occurrence's own scheme if it has one, all schemes together
        // under the multi-scheme option, or one group per biozone scheme found in the well; other
        // panels use a single group with ID zero.
        if (PanelType.isBiozonePanel(getPanelType())) {
            if (getPanelOcc().getSchID() > 0) {  // show scheme selected on panel
                schemeIDs.add(getPanelOcc().getSchID());

            } else if (p.multiScheme) {  // all schemes together
                schemeIDs.add(0);

            } else { // show per scheme in well
                WellInterp wellInterp = block.getWell().getInterp(getInterpID(block));
                schemeIDs.addAll(wellInterp.getBiozoneSchemes(getPanelType().getDiscipine()));
            }

        } else {
            schemeIDs.add(0);
        }

        ScaleConverter sc = block.getScaleConverter();

        for (Integer schID : schemeIDs) {

            PanelData panelData = new PanelData(schID);

            for (int column = 1; column <= colmap.getSize(); column++) {

                LinkedList<DrawZone> intervalList = new LinkedList<>();

                // The properties can hide a column by its hierarchy range; a hidden column gets no
                // zones but may still be kept below if an overplot partner has zones in it.
                boolean plotColumn = p.plotColumn(colmap.getMinhier(column), colmap.getMaxhier(column));

                List<IGDIntervalZone> zonesForColumn = getIGDList(column, schID);

                if (plotColumn && !zonesForColumn.isEmpty()) {
                    ListIterator<IGDIntervalZone> it = zonesForColumn.listIterator();

                    // Zero marks that no zone has been placed yet, which the gap logic below
                    // relies on.
                    float lastBot = 0F;
                    
                    double lastBaseDepth = 0D;
                    
                    while (it.hasNext()) {
                        IGDIntervalZone zone = it.next();

                        double topSampleDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
                        double baseSampleDepth  = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);
                        
                        boolean includeUnit;
                        
                        // Top and base closer than 0.0029 count as a single sample and need only
                        // the top inside the plottable range; otherwise the whole depth span is
                        // tested.
                        if (Math.abs(baseSampleDepth - topSampleDepth) < 0.0029F) {
                            includeUnit = sc.isWithinPlottableRange(topSampleDepth); // single samples
                        } else {
                            includeUnit = sc.isWithinPlottableRange(topSampleDepth, baseSampleDepth); // multiple samples
                        }
                        
                        if (includeUnit) {

                            float yTop = block.scaleMeasuredDepth(topSampleDepth, sc);
                            float yBot = block.scaleMeasuredDepth(baseSampleDepth, sc);

                            int topBndInt = zone.getTopBndInt();

                            // A zone cut by the edge of the plotted range keeps its shape, but the
                            // cut boundary gets boundary code 3 instead of its own.
                            if (!sc.isWithinPlottableRange(topSampleDepth)) {
                                topBndInt = 3; // boundary outside the plotted range
                            }

                            int baseBndInt = zone.getBaseBndInt();

                            if (!sc.isWithinPlottableRange(baseSampleDepth)) {
                                baseBndInt = 3; // boundary outside the plotted range
                            }

                            // Without colours, or without a unit found for the upper zone, the
                            // fill is the chart background, which is not null, so real zones are
                            // never mistaken for gaps.
                            Color colour = cp.background;
                            IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());

                            if (zone.getUppZone() > 0 && p.useColours) {
                                scheme.loadUnits();
                                IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());

                                if (unit != null) {
                                    colour = unit.getColour();
                                }
                            }

                            Color colour2 = null;

                            if (zone.getLowZone() > 0 && p.useColours) {
                                scheme.loadUnits();
                                IGDUnitBase unit = scheme.findUnitBase(zone.getLowZone());

                                if (unit != null) {
                                    colour2 = unit.getColour();
                                }
                            }

                            String topLabelString, baseLabelString;

                            // Labels follow the block's working label scale: TVD and measured
                            // depth are converted to the block's units and rounded, TWT is floored
                            // to an integer (e.g. 1234.7 gives "1234"), and AGE is looked up from
                            // the interpretation.
                            switch (block.getProp().getWorkingLabelScaleType()) {
                                case TVD:
                                    topLabelString = getDepthLabelString(block.getWell().getTVDlist(false).getTVD(topSampleDepth).getTVDepth(), zone.getTopSample().getType(), block.getWell(), block.getProp().getUnits());
                                    baseLabelString = getDepthLabelString(block.getWell().getTVDlist(false).getTVD(baseSampleDepth).getTVDepth(), zone.getBaseSample().getType(), block.getWell(), block.getProp().getUnits());
                                    break;
                                case TWT:
                                    topLabelString = Integer.toString((int) Math.floor(block.getWell().getTWTlist().getTWT(topSampleDepth).getTWT()));
                                    baseLabelString = Integer.toString((int) Math.floor(block.getWell().getTWTlist().getTWT(baseSampleDepth).getTWT()));
                                    break;
                                case AGE:
                                    topLabelString = getAgeLabelString(block.getWell().getInterp(getInterpID()), topSampleDepth);
                                    baseLabelString = getAgeLabelString(block.getWell().getInterp(getInterpID()), baseSampleDepth);
                                    break;
                                default:
                                    topLabelString = getDepthLabelString(topSampleDepth, zone.getTopSample().getType(), block.getWell(), block.getProp().getUnits());
                                    baseLabelString = getDepthLabelString(baseSampleDepth, zone.getBaseSample().getType(), block.getWell(), block.getProp().getUnits());
                                    break;
                            }
                            
                            // Peeks at the next zone and drops this zone's base label when the
                            // next zone begins at the same Sample object, so a shared boundary is
                            // labelled once; previous() puts the iterator back.
                            if (it.hasNext()) { // check for adjacent zone with same bottom/top depth
                                IGDIntervalZone nextZone = it.next();
                                if (nextZone.getTopSample() == zone.getBaseSample()) {
                                    baseLabelString = null;
                                }
                                it.previous();
                            }

                            DrawZone drawZone = new DrawZone(
                                    yTop,
                                    yBot,
                                    colour,
                                    colour2,
                                    topBndInt,
                                    baseBndInt,
                                    zone.toString(p.useAbrs),
                                    zone.toVertString(p.useAbrs),
                                    topLabelString,
                                    baseLabelString,
                                    topSampleDepth,
                                    baseSampleDepth);

                            drawZone.setObject(zone);

                            intervalList.add(drawZone);

                            // Faults on these samples are boundaries of a drawn zone and are not
                            // drawn again as disconformities.
                            disconfSamples.remove(zone.getTopSample());
                            disconfSamples.remove(zone.getBaseSample());

                            // A gap goes above the zone when its top lies more than 0.1 from the
                            // last base; before the first zone the gap starts at the sea bed when
                            // that is deeper than the scale minimum, otherwise at the top of the
                            // plottable range.
                            if (Math.abs(yTop - lastBot) > 0.1) { // add a gap above this zone
                                if (lastBot == 0F) {
                                    if (block.getWell().getHeader().getSBDepth() > sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).get()) {
                                        double sbDepth = block.getWell().getHeader().getSBDepth();
                                        lastBot = block.scaleMeasuredDepth(sbDepth, sc);
                                        lastBaseDepth = sbDepth;
                                    } else {
                                        lastBot = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN);
                                        lastBaseDepth = sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).get();
                                    }
                                }

                                intervalList.add(DrawZone.sampleGap(lastBot, yTop, lastBaseDepth, topSampleDepth));
                            }

                            lastBot = yBot;
                            lastBaseDepth = baseSampleDepth;
                        }
                    }

                    // The bottom of the plottable range closes the column with a final gap; its
                    // depth falls back to zero when the converter reports no limit.
                    float baseY = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX);
                    double baseBaseDepth = sc.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(0D);
                    
                    boolean addDummy = true;
                    
                    // With no zone in range the gap covers the whole range when sections exist,
                    // otherwise the column stays empty.
                    if (lastBot == 0F) {  // no zones in range
                        if (sections != null && sections.length > 2) {
                            lastBot = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN);
                        } else {
                            addDummy = false; // no sections, do nothing
                        }
                    }

                    if (addDummy) {  // add whole range or bottom section
                        if (Math.abs(baseY - lastBot) > 0.1) {  // gap to the base of the range
                            intervalList.add(DrawZone.sampleGap(lastBot, baseY, lastBaseDepth, baseBaseDepth));
                        }

                        if (sections != null && sections.length > 2) {
                            // Gaps and zones are split at section boundaries so each section is
                            // drawn on its own.
                            intervalList = DrawZone.divideDrawZones(intervalList, sections);
                        }
                    }
                }

                boolean forceAdd = false;

                // An empty column is kept when an overplot partner of the same type shows zones
                // there, so both panels keep the same column layout; only the panel beneath gets a
                // full-height gap.
                if (intervalList.isEmpty()) { // keep the column if an overplot panel has zones in it
                    List<SBPanel> overplotPanels;

                    if (!isOverplot()) {
                        overplotPanels = getOverplotPanels(cp);
                    } else {
                        // For an overplot panel the partners are the panel beneath plus its other
                        // overplots, not counting this panel.
                        SBPanel underplotPanel = getUnderplotPanel();
                        overplotPanels = underplotPanel.getOverplotPanels(cp);
                        overplotPanels.add(underplotPanel);
                        overplotPanels.remove(this);
                    }

                    for (SBPanel over : overplotPanels) {
                        if (over instanceof PanelZones) {
                            if (((PanelZones) over).getProperties().plotColumn(colmap.getMinhier(column), colmap.getMaxhier(column))) {
                                if (!((PanelZones) over).getIGDList(column).isEmpty()) {
                                    forceAdd = true;

                                    if (!isOverplot()) {
                                        intervalList.add(DrawZone.sampleGap(block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN), block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX)));
                                    }

                                    break;
                                }
                            }
                        }
                    }
                }

                // Columns with no zones and no forced place are left out, so their neighbours
                // shift left.
                if (!intervalList.isEmpty() || forceAdd) {
                    panelData.columns.add(new DrawColumn(intervalList, column, colmap.getColTitle(column)));
                }
            }

            panelDataList.add(panelData);
        }

        // Faults left over become disconformities when their corrected depth lies in the plottable
        // range, keeping their depth for segment filtering in drawDisconformities.
        if (!disconfSamples.isEmpty()) {

            for (Fault fault : block.getInterp().getFaults()) {
                if (!disconfSamples.contains(fault.getSample())) {
                    continue;
                }

                double faultSampleDepth = block.getWell().getDepth(fault.getSample(), cp.correctDepths, cp.correctCuttings);

                if (sc.isWithinPlottableRange(faultSampleDepth)) {

                    float yVal = block.scaleMeasuredDepth(faultSampleDepth, sc);

                    ChartObject chartObject = new ChartObject<>(fault, yVal);

                    chartObject.setCorrDepth(faultSampleDepth);

                    disconformities.add(chartObject);
                }
            }

            // see if we need to add a dummy panel
            for (PanelData panelData : panelDataList) {

                if (disconformities.isEmpty()) {
                    continue;
                }

                if (panelData.isEmpty()) {
                    LinkedList<DrawZone> intervalList = new LinkedList<>();
                    intervalList.add(DrawZone.sampleGap(block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN), block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX)));
                    if (sections != null && sections.length > 2) {
                        intervalList = DrawZone.divideDrawZones(intervalList, sections);
                    }
                    panelData.columns.add(new DrawColumn(intervalList, -1, ""));
                }
            }
        }
    }

    /**
     * Depths are held in metres; they are converted to the target units and then rounded and
     * sign-adjusted by roundSampleDepth.
     */
    public static String getDepthLabelString(double depth, SampleType sampleType, Well well, char units) {
        double depthInUnits = DepthUtils.convFromM(depth, units);
        return roundSampleDepth(depthInUnits, sampleType, well);
    }

    /**
     * Builds a fixed preview: column 1 holds one zone from template sample 0 to 3, column 2 two
     * sub-zones from 0 to 2 and from 2 to 3, with gaps above sample 0 and below sample 3; at least
     * four template samples are needed.
     */
    private void setTemplateData(ChartProperties cp) {

        // make a dummy panel data with two example columns
        panelDataList.clear();

        PanelData panelData = new PanelData(0);

        LinkedList<DrawZone> col1 = new LinkedList<>();
        LinkedList<DrawZone> col2 = new LinkedList<>();

        LinkedList<Sample> templateSamples = block.getTemplateSamples();

        ScaleConverter sc = block.getScaleConverter(null);

        int[] topSamples = new int[]{0, 0, 2};
        int[] baseSamples = new int[]{3, 2, 3};

        String[] topDepthStrings = new String[3];
        String[] baseDepthStrings = new String[3];

        String[] unitNames = new String[]{p.useAbrs ? "ZON" : "Zone",
            p.useAbrs ? "SZ1" : "Sub Zone 1",
            p.useAbrs ? "SZ2" : "Sub Zone 2"
        };

        Color[] unitColours = new Color[]{p.useColours ? new Color(0, 219, 197) : cp.background,
            p.useColours ? new Color(132, 207, 150) : cp.background,
            p.useColours ? new Color(132, 207, 150) : cp.background
        };

        float yTop = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MIN);
        float yBase = block.scaleLimitOfPlottableRange(sc, IBlockProperties.ScaleLimitType.MAX);

        // The same gap objects go into both columns.
        DrawZone gap = DrawZone.sampleGap(yTop, block.scaleMeasuredDepth((float) templateSamples.get(topSamples[0]).getDepth(), sc));

        col1.add(gap);
        col2.add(gap);

        gap = DrawZone.sampleGap(block.scaleMeasuredDepth((float) templateSamples.get(baseSamples[0]).getDepth(), sc), yBase);

        col1.add(gap);
        col2.add(gap);

        for (int i = 0; i < topSamples.length; i++) {

            // Depth strings stay null unless boundary depths are shown, so the preview draws no
            // labels then.
            if (p.drawBndDepths) {
                topDepthStrings[i] = roundSampleDepth(DepthUtils.convFromM(templateSamples.get(topSamples[i]).getDepth(), block.getProp().getUnits()), templateSamples.get(topSamples[i]).getType(), block.getWell());
                baseDepthStrings[i] = roundSampleDepth(DepthUtils.convFromM(templateSamples.get(baseSamples[i]).getDepth(), block.getProp().getUnits()), templateSamples.get(baseSamples[i]).getType(), block.getWell());
            }

            List<DrawZone> list = (i == 0) ? col1 : col2;

            list.add(new DrawZone(
                    block.scaleMeasuredDepth((float) templateSamples.get(topSamples[i]).getDepth(), sc),
                    block.scaleMeasuredDepth((float) templateSamples.get(baseSamples[i]).getDepth(), sc),
                    unitColours[i],
                    null,
                    3,
                    3,
                    unitNames[i],
                    unitNames[i],
                    topDepthStrings[i],
                    baseDepthStrings[i],
                    templateSamples.get(topSamples[i]).getDepth(),
                    templateSamples.get(baseSamples[i]).getDepth()));
        }

        panelData.columns.add(new DrawColumn(col1, 1, "Column 1"));
        panelData.columns.add(new DrawColumn(col2, 2, "Column 2"));

        panelDataList.add(panelData);

        // Gives the HTML export the two example column titles.
        colTitles = allDrawColumns().map((column) -> column.colTitle).toArray(String[]::new);
    }

    /**
     * Reacts only to the interpretation this panel displays: zone, type, column map or comment
     * changes of this IGD type mark the data as changed and notify listeners; any other
     * interpretation stops being observed.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof WellInterp) {
            WellInterp wellInterp = (WellInterp) o;
            if (wellInterp.getHeader().getInterpID() == getInterpID()) {
                if ((arg instanceof IGDIntervalZone && ((IGDIntervalZone) arg).getIGDType() == getIGDType())
                        || ((arg instanceof Integer && (Integer) arg == getIGDType()))
                        || arg instanceof IGDColMap
                        || arg instanceof Intcom) {
                    setDataChanged();
                    notifyListeners();
                }
            } else {
                wellInterp.deleteWeakObserver(this);
            }
        } else {
            super.update(o, arg);
        }
    }

    @Override
    public final PanelZonesProperties getProperties() {
        return p;
    }

    /**
     * Only PanelZonesProperties are accepted; anything else throws IllegalArgumentException and
     * the current properties stay as they were.
     */
    @Override
    public void setProperties(PanelProperties p) {

        if (!(p instanceof PanelZonesProperties)) {
            throw new IllegalArgumentException("Wrong properties type for PanelZones");
        }
        this.p = (PanelZonesProperties) p;
    }

    public int getInterpID() {
        return getInterpID(block);
    }

    /**
     * Gathers the top and base samples of every in-range zone into the table's sample list; the
     * count includes attempts that Sample.insert rejects with an SBException, such as a repeated
     * sample, and errors from loading show a stack error dialog.
     */
    @Override
    public int addSamples(LinkedList<Sample> samples, ChartProperties cp) {
        int nSamples = 0;

        ScaleConverter sc = block.getScaleConverter();

        try {
            IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());

            if (getIGDList().isEmpty()) { // this will have zones from any scheme
                block.getWell().loadInterp(block.getInterp());
            }

            for (int column = 1; column <= colmap.getSize(); column++) {

                if (!getIGDList(column).isEmpty()) {

                    ListIterator<IGDIntervalZone> it = getIGDList(column).listIterator();

                    while (it.hasNext()) {
                        IGDIntervalZone zone = it.next();

                        double topSampleDepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
                        double baseSampleDepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);

                        if (sc.isWithinPlottableRange(topSampleDepth, baseSampleDepth)) {

                            try { // could be duplicates of these samples
                                nSamples++;
                                Sample.insert(samples, zone.getTopSample(), block.getProp().getUnits());
                            } catch (SBException e) {
                            }

                            // A zone whose top and base are the same sample adds it only once.
                            if (!zone.getTopSample().equals(zone.getBaseSample())) {
                                try {
                                    nSamples++;
                                    Sample.insert(samples, zone.getBaseSample(), block.getProp().getUnits());
                                } catch (SBException e) {
                                }
                            }
                        }
                    }
                }
            }

        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            StackError.showStackError("SQL Error", sql);
        }

        return nSamples;
    }

    /**
     * Builds the HTML cells of one table row: a zone starting at this row's sample gets a cell
     * spanning down to its base sample's row; a row inside a spanning zone gets no cell, since the
     * span covers it; any other row gets an empty cell.
     */
    @Override
    public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
        String rowString = "";

        Sample sample = samples.get(index);

        ScaleConverter sc = getBlock().getScaleConverter();

        try {
            IGDColMap colmap = getBlock().getWell().getInterp(getInterpID(block)).getColMap(getBlock().getWellID(), getIGDType());

            if (getIGDList().isEmpty()) {
                getBlock().getWell().loadInterp(getBlock().getInterp());
            }

            for (int column = 1; column <= colmap.getSize(); column++) {

                if (!getIGDList(column).isEmpty()) {
                    String colString = "";

                    ListIterator<IGDIntervalZone> it = getIGDList(column).listIterator();

                    boolean inZone = false;

                    while (it.hasNext() && !inZone) {
                        IGDIntervalZone zone = it.next();

                        double topSampleDepth = getBlock().getWell().getDepth(zone.getTopSample(), cp.correctDepths, cp.correctCuttings);
                        double baseSampleDepth = getBlock().getWell().getDepth(zone.getBaseSample(), cp.correctDepths, cp.correctCuttings);

                        if (sc.isWithinPlottableRange(topSampleDepth, baseSampleDepth)) {

                            if (zone.getTopSample().equals(sample)) {

                                if (colString.isEmpty()) {

                                    // White stands for no colour; the reference compare below
                                    // sends any other Color object as a bgcolor.
                                    Color colour = Color.WHITE;
                                    IGDScheme scheme = getDb().getIGDScheme(zone.getSchID());

                                    if (zone.getUppZone() > 0 && p.useColours) {
                                        scheme.loadUnits();
                                        IGDUnitBase unit = scheme.findUnitBase(zone.getUppZone());

                                        if (unit != null) {
                                            colour = unit.getColour();
                                        }
                                    }

                                    if (colour != Color.WHITE) {
                                        colString += "<td bgcolor=" + getHexColour(colour);
                                    } else {
                                        colString = colString + "<td";
                                    }

                                    if (zone.isSpotZone()) {
                                        colString += ">";
                                    } else {
                                        int rowSpan = 0;

                                        Sample nextSample = null;

                                        // Counts rows from this one up to and including the base
                                        // sample, e.g. top at index 5 and base at index 8 counts 4
                                        // and passes a span of 3.
                                        Iterator sampleIt = samples.listIterator(index);

                                        while (sampleIt.hasNext() && (nextSample == null || nextSample != zone.getBaseSample())) {
                                            nextSample = (Sample) sampleIt.next();
                                            rowSpan++;
                                        }

                                        colString = colString + " " + getHTMLRowspan(rowSpan - 1) + ">";
                                    }

                                    colString += (p.drawBndDepths ? zone.getTopSample().toString(getBlock().getProp().getUnits(), false, false) + (zone.isSpotZone() ? "" : " - " + zone.getBaseSample().toString(getBlock().getProp().getUnits(), false, false))
                                            + "<br>" : "");
                                    colString += zone.toString(p.useAbrs) + "</td>";
                                    // Keeps scanning so another zone starting at the same sample
                                    // can join this cell.
                                    continue;
                                } else {
                                    // Cuts the closing tag at the last "<" and appends a break and
                                    // the second zone, so at most two zones share one cell before
                                    // the break below ends the scan.
                                    colString = colString.substring(0, colString.lastIndexOf("<")) + "<br>";

                                    colString += (p.drawBndDepths ? zone.getTopSample().toString(getBlock().getProp().getUnits(), false, false) + (zone.isSpotZone() ? "" : " - " + zone.getBaseSample().toString(getBlock().getProp().getUnits(), false, false))
                                            + "<br>" : "");
                                    colString += zone.toString(p.useAbrs) + "</td>";
                                }
                            } else if (samples.indexOf(zone.getTopSample()) < index
                                    && samples.indexOf(zone.getBaseSample()) > index) {
                                inZone = true;
                            } else {
                                continue;
                            }

                            break;
                        }
                    }

                    // Neither a zone start nor inside a spanning zone, so the row gets an empty
                    // cell to keep columns aligned.
                    if (colString.isEmpty() && !inZone) {
                        colString += "<td></td>";
                    }

                    rowString += colString;
                }
            }

        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        } catch (SQLException sql) {
            StackError.showStackError("SQL Error", sql);
        }

        return rowString;
    }

    @Override
    protected int getColSpan() {
        return colTitles.length;
    }

    @Override
    protected String getSubCaptionString() {
        // A shared sub-caption header spans all columns when there is more than one.
        if (colTitles.length > 1) {
            return "<th colspan=\"" + colTitles.length + "\">" + getSubCaption() + "</th>";
        } else {
            return super.getSubCaptionString();
        }
    }

    @Override
    public String getSubHeaderString() {
        String hdrs = "";

        for (String colTitle : colTitles) {
            hdrs += "<td>" + colTitle + "</td>";
        }

        return hdrs;
    }

    /**
     * The scheme shared by every real zone, or zero when zones come from different schemes or
     * there are none, e.g. 5, 5, 5 gives 5 while 5, 7, 5 gives 0.
     */
    public int getSchID() {
        return allDrawZones()
                .filter((drawZone) -> drawZone.getObject() instanceof IGDIntervalZone)
                .map((drawZone) -> ((IGDIntervalZone) drawZone.getObject()).getSchID())
                .reduce((existingResult, schID) -> existingResult.intValue() != schID.intValue() ? 0 : schID.intValue())
                .orElse(0);
    }

    /**
     * With several groups the first group whose accumulated right edge passes x wins; adding a
     * float width to the int truncates at each step, e.g. two 10.5 mm groups give edges at 10 and
     * 20; otherwise, or past the last group, the shared scheme is returned.
     */
    public int getSchID(float xInPanel) {
        if (panelDataList.size() > 1) {
            int xpos = 0;
            for (PanelData pd : this.panelDataList) {
                
                xpos += pd.getWidth(getBlock().getProp());
                
                if (xInPanel < xpos) {
                    return pd.schID;
                }
            }
        }
        
        return getSchID();
    }

    /**
     * Finds the group under x with the same truncating int sums as getSchID, then the column
     * inside it, returning its column map index, or -1 past the last column or for the dummy
     * column.
     */
    public int getColumn(float xInPanel) {
        int pdLeft = 0, pdRight = 0;

        for (PanelData pd : this.panelDataList) { // to see what scheme x mouse is over
            pdRight += pd.getWidth(getBlock().getProp());
            
            if (xInPanel < pdRight) { // x mousepos in left scheme
                
                int col = 0;
                // Strict comparison, so an x exactly on a column divider belongs to the column on
                // its left.
                while (xInPanel > pdLeft + (col + 1) * getColumnWidth()) { //   figure out which column
                    col++;
                }
                
                if (col < pd.columns.size()) {
                    return pd.columns.get(col).column;
                } else {
                    return -1;
                }
            }
            pdLeft = pdRight;
        }

        return -1;
    }

    // IGD type code for the panel type
    public int getIGDType() {
        // Maps the panel type to the IGD type code used for every zone and comment query; all
        // biozone types share one code and any other panel type throws.
        switch (getPanelType()) {
            case CHRONOZONE:
                return 3;
            case LITHOZONE:
                return 2;
            case MICROZONE:
            case NANNOZONE:
            case PALYZONE:
            case MACROZONE:
                return 4;
            default:
                throw new IllegalStateException("PanelZones has no IGD type");
        }
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    /**
     * Comments count as data whenever shown; otherwise any group with columns or any disconformity
     * does, so gap-only columns count too.
     */
    @Override
    public boolean hasData(BlockProperties bp) {
        // extracted correlations and sea bed are not counted

        if (p.commentsCol.show() && hasComments()) {
            return true;
        }

        return !(panelDataList.stream().allMatch(PanelData::isEmpty) && disconformities.isEmpty());
    }

    /**
     * Unlike hasData only real zones count here, and one of them must lie inside the current
     * plottable range; gaps and disconformities are ignored.
     */
    @Override
    public boolean hasDataInInterval(BlockProperties bp) {
        // extracted correlations and sea bed are not counted

        if (p.commentsCol.show() && hasComments()) {
            return true;  // intcom will always display
        }

        ScaleConverter sc = block.getScaleConverter();

        return allDrawZones()
                .filter((drawZone) -> drawZone.getObject() != null)
                .anyMatch((d) -> sc.isWithinPlottableRange(d.getTopDepth(), d.getBaseDepth()));
    }

    /**
     * Template panels always report comments so the example comment column is drawn.
     */
    private boolean hasComments() {
        if (block.getWell() == null) {
            return true;  // template
        }

        return !block.getInterp().getIntcoms(getIGDType()).isEmpty();
    }

    /**
     * The upper bound is the shallowest zone top and the lower bound the deepest zone base over
     * all real zones; null when there are none.
     */
    @Override
    public Float getDataBound(boolean upper) {
        DoubleSummaryStatistics summaryStatistics
                = allDrawZones()
                        .filter((dz) -> dz.getObject() != null)
                        .mapToDouble((dz) -> upper ? dz.getTopDepth() : dz.getBaseDepth()).summaryStatistics();

        if (summaryStatistics.getCount() == 0) {
            return null;
        }

        return upper ? (float) summaryStatistics.getMin() : (float) summaryStatistics.getMax();
    }

    /**
     * Asks the interpretation for schemes using the code getIGDType gives the biozone panel types;
     * null when there is no block or well.
     */
    public List<IGDScheme> getSchemesInWell() throws SBException, SQLException {
        if (getBlock() == null || getBlock().getWell() == null) {
            return null;
        }

        WellInterp interp = block.getWell().getInterp(getInterpID(block));
        return interp.getIGDSchemes(4);
    }

    /**
     * Copies the zones kept by setData, not every zone of the interpretation, into the workspace
     * well under the same interpretation, and adds the comments too when the comments column is
     * shown and non-empty.
     */
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {

        WsWell wsWell = ws.getWell(block.getWell().getWellID());

        List<IGDIntervalZone> wsZones
                = allDrawZones()
                        .filter((dz) -> dz.getObject() != null)
                        .map((dz) -> (IGDIntervalZone) dz.getObject())
                        .collect(Collectors.toList());

        if (!wsZones.isEmpty()) {
            dataTypes.add(IGDInterval.igdType2dType(getIGDType()));
            wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillIntervals(wsWell, true, wsZones.toArray(new IGDIntervalZone[wsZones.size()]));
        }

        if (p.commentsCol.show() && hasComments()) {
            wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillIntcoms(wsWell, block.getInterp().getIntcoms(getIGDType()));
            dataTypes.add(18);
        }
    }

    /**
     * Same lookup used by setData and the HTML methods; it needs the block to have a well.
     */
    IGDColMap getColMap() throws SBException, SQLException {
        return block.getWell().getInterp(getInterpID(block)).getColMap(block.getWellID(), getIGDType());
    }

    /**
     * Overplot panels take the column width of the panel beneath so their columns line up with it.
     */
    private float getColumnWidth() {
        if (isOverplot()) {
            return ((PanelZonesProperties) getUnderplotPanel().getProperties()).columnWidth;
        } else {
            return p.columnWidth;
        }
    }

    /**
     * Only answers for its own IGD type with a real well: the one scheme shared by the drawn
     * zones, or else every scheme found among all zones of that type.
     */
    @Override
    public Set<Integer> getVisibleSchemes(int igdType) throws SBException, SQLException {
        if (getIGDType() == igdType && getBlock().getWell() != null) {
            HashSet<Integer> schIDs = new HashSet<>();

            if (getSchID() > 0) {
                schIDs.add(getSchID());

            } else {
                for (IGDIntervalZone zone : getIGDList()) {
                    schIDs.add(zone.getSchID());
                }
            }

            return schIDs;
        }

        return Collections.emptySet();
    }
}
