/*
 * Draws a stratigraphic scheme as a chart panel. Each unit with ages becomes a coloured box in the
 * column of its hierarchy level. On an age scale the boxes are laid out along that scale,
 * vertically or horizontally through drawHorz; on other scales they span the depths where the
 * unit's boundary ages fall in the block's interpretation. On age scales the panel can also add a
 * boundary-age column with leader lines and an alphabetic key column. setColHasData fills the
 * per-column flags that plotHier, the layout loops and calcWidth read, and getWidth caches its
 * result until setProperties marks it stale.
 */
package ixtenix.panel.panelIGDScheme;

import com.stratadata.model3.scheme.Confidence;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.IBlockProperties;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.CopyToLegendTruncationHandler;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.SBPanel;

import model3.Chron;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.LithostratUnit;
import model3.WellInterp;

import ixtenix.util.colour.ColourUtils;
import util.DoubleRange;
import util.FloatRange;
import util.SB;
import util.SBException;
import util.exception.StackError;

public class PanelIGDScheme extends SBPanel {

    /**
     * Used only by calculateExpandedZoneHeight, which adds it and the horizontal padding to a text
     * line height to get the height of an expanded zone outline.
     */
    private static final float EXPANDED_ZONE_PADDING = 0.1f;
    /**
     * Serves both as the inset of the slanted corners of an expanded zone outline and as extra
     * height in calculateExpandedZoneHeight, so changing it moves both at once.
     */
    private static final float EXPANDED_ZONE_HORIZONTAL_PADDING = 1f;

    private static final int MAX_FONT_SHRINK_ITERATIONS = 4;
    /**
     * Margin kept free on each side of a zone when shouldExpandZone decides whether a name fits,
     * so a zone needs text size plus 1.0 in each direction.
     */
    private static final float TEXT_PADDING = 0.5f;
    /**
     * Subtracted from the configured font size to get the smallest size text may shrink to;
     * shouldExpandZone and drawUnitZone measure at that size, so they agree on whether a zone
     * expands.
     */
    private static final float MAX_FONT_SHRINK_AMOUNT = 1.5f;

    /**
     * Source of the scale type, scale limits, age limits, scale conversion and well interpretation
     * used by every drawing path; it is final, so a panel stays bound to one block.
     */
    private final SchemeBlock block;

    /**
     * Replaced only through setProperties, which accepts nothing but PanelIGDSchemeProperties and
     * marks the cached width stale.
     */
    private PanelIGDSchemeProperties p;

    /**
     * When true, the next getWidth call recomputes the width through calcWidth and clears the
     * flag; setProperties sets it again.
     */
    boolean refreshWidth = true;
    /**
     * Cached result of calcWidth; draw returns x plus this value, so it holds whatever getWidth or
     * setData last stored.
     */
    private float width;

    /**
     * One flag per hierarchy, indexed by hierarchy number minus one; the length must equal the
     * properties' hierWidths length or setColHasData throws. plotHier treats a null array as every
     * column having data.
     */
    private boolean[] colHasData;

    /**
     * Normal constructor for panel.
     * 
     * @param template panel template from panel
     * @param block block that this panel is to be drawn in.
     * @param occ {@link PanelOcc} which lists the additional parameters needed to
     * draw the panel if this is from a real chart. It may be null if this is
     * for a legend or similar panel not associated with a specific chart.
     */
    public PanelIGDScheme(PanelTemplate template, SchemeBlock block, PanelOcc occ) throws SQLException {
        // A fresh PanelOcc built from the template ID is passed when none is given, so the
        // superclass receives a non-null occurrence for legend panels too.
        super(template, (occ != null) ? occ : new PanelOcc(template.getID()));
        this.block = block;
        // The cast throws ClassCastException if the template carries properties of another type.
        this.p = (PanelIGDSchemeProperties)template.getProperties();
        // Must run after block and properties are assigned, because it reads the scheme's
        // hierarchy count and the block's scale type and limits.
        this.setColHasData();
    }

    /**
     * Builds properties straight from a scheme, using the block's scale minimum and maximum,
     * instead of taking them from a template; colHasData is not filled here, so plotHier counts
     * every plotted column as having data until calcWidth runs.
     */
    public PanelIGDScheme(IGDScheme scheme, SchemeBlock block) throws SQLException {
        
        // Rejects a null scheme before loadUnits or the properties constructor can use it.
        if (scheme == null) throw new IllegalArgumentException("Attempt to construct scheme panel with null scheme");
        
        this.block = block;
        // Units are loaded before the properties are built so that later drawing finds them;
        // database failures surface as SQLException from the constructor.
        scheme.loadUnits();
        p = new PanelIGDSchemeProperties(scheme, block.getProp().getMin(), block.getProp().getMax());
    }

    /**
     * Rebuilds the column flags from the current scheme and block. Throws IllegalStateException
     * when the scheme's hierarchy count no longer matches the column widths held by the
     * properties, rather than indexing arrays of different lengths.
     */
    private void setColHasData() {
        
        int maxHier = IGDIntervalZone.getNHier(p.scheme.getIGDType(), true);
        
        if (maxHier != p.hierWidths.length) throw new IllegalStateException("Scheme has changed in PanelIGDScheme");
        
        // A new array starts all false, so on an age scale a column stays empty unless some unit
        // in it is found inside the visible range.
        colHasData = new boolean[maxHier];
        
        // There is no point in delving into the data looking for what units have ages if the panel is not on an age scale
        // anyway, so just set all to true on non age scales
        if (block.getProp().getScaleType() != BlockProperties.ScaleType.AGE) {
            // Every column counts as having data on depth and other non-age scales.
            for (int i=0; i < colHasData.length; i++) {
                colHasData[i] = true;
            }
            return;
        }

        // A unit marks its column only when it overlaps the block range by more than 1e-6 on both
        // sides. For a block from 10 to 20 and a unit with upper age 20 and lower age 25, the
        // lower-age test passes but 20 is not below 19.999999, so a unit that only touches the
        // edge leaves its column unmarked.
        for (IGDUnitBase unit : p.scheme.getUnitBases()) {
            if (!unit.hasAges()) continue;

            // Hierarchies are numbered from 1, hence the minus one when indexing the array.
            if ((unit.getLage() > block.getProp().getMin() + 1e-6) && (unit.getUage() < block.getProp().getMax() - 1e-6))
                colHasData[unit.getHier() - 1] = true;
        }
    }
    
    /**
     * Falls back to a generic caption when there are no properties or no scheme; otherwise it
     * joins the IGD type name, " scheme - " and the scheme's own text.
     */
    @Override
    public String toString() {
        String strg = "Stratigraphic Scheme";
        if (p != null && p.getScheme() != null) {
            strg = IGDInterval.getIGDName(p.getScheme().getIGDType()) + " scheme";
            strg += " - " + p.getScheme().toString();
        }
        return strg;
    }

    /**
     * Hit testing for the chart delegates to getUnit, so it returns null anywhere but over a unit
     * box on an age scale.
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return getUnit(x, y, bp);
    }

    /**
     * Describes the unit under the point using the chart's age format, or the panel as a whole
     * when no unit is hit.
     */
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {

        IGDUnitBase unit = getUnit(x, y, bp);
        
        if (unit != null) {
            return unit.toString(true, cp.ageFormat);
        }
        return toString();
    }

    /**
     * Only age scales are searched; other scale types and a missing scheme give null. Units are
     * scanned in getUnitBases order and the first box containing the point wins. The x coordinate
     * is compared with column indents that start at 0, and y with bp.scaleAge values, with no
     * panel offset added.
     */
    IGDUnitBase getUnit(float x, float y, BlockProperties bp) {

        if (p.getScheme() == null) {
            return null;
        }
        
        // The scale type comes from the block's own properties while the limits come from the bp
        // argument.
        if (block.getProp().getScaleType() == BlockProperties.ScaleType.AGE) {
            for (IGDUnitBase unit : p.getScheme().getUnitBases()) {

                if (!unit.hasAges()) {
                    continue;
                }
                
                // Return quickly for units than can't be displayed.
                if ((unit.getLage() <= bp.getMin()) || (unit.getUage() >= bp.getMax()) ||
                    !plotHier(unit.getHier()-1)) continue;
                
                // Work out the indent matching the actual code used to plot the units.  
                // DO NOT change this UNLESS THE CODE HAS BEEN UPDATED FOLLOWING A MODIFICATION
                int indent = 0;
                for (int i=0; i < unit.getHier()-1; i++) {
                    if (plotHier(i)) indent += p.hierWidth(i);
                }
                
                // The column indent here sums plotted widths from hierarchy 1 upwards, which
                // matches the drawing layout when lithostratIsWest is set.
                float xLeft = indent;
                // Ages are clamped to the visible range so only the visible part of a partly shown
                // unit is hit; with a range minimum of 10 and a unit upper age of 5, the top
                // becomes scaleAge(10).
                float yTop = bp.scaleAge((float)Math.max(unit.getUage(),bp.getMin()));
                float yBot = bp.scaleAge((float)Math.min(unit.getLage(),bp.getMax()));
                
                // Only the unit's own column width counts, even when labels span empty
                // hierarchies.
                if ((x >= xLeft) && (x <= xLeft + p.hierWidth(unit.getHier()-1))) {
                    if ((y >= yTop) && (y <= yBot)) {
                        return unit;
                    }
                }
            }
        }        
        return null;
    }
    
    public IGDScheme getScheme() {
        return p.getScheme();
    }

    void removeMaScale() {
        p.setProperty(4, null);
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }
    
    /**
     * Only age scales get a background pass. With foreground false, drawUnitsAge builds its zones
     * and boundary ages but returns an empty list before rendering; any failure goes to
     * handleException instead of propagating.
     */
    @Override
    public void drawBackground(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        
        if (bp.getScaleType() == BlockProperties.ScaleType.AGE) {
            try {
                drawUnitsAge(g, x, y, bp, cp, mode, true, false, true, block, p, getWidth(bp), 
                        colHasData);
            } catch (Exception e) {
                handleException(g, x, y, cp, bp, e);
            }
        }
    }

    /**
     * Draws column dividers across the header, then the units for the mode, then the hierarchy
     * headers, and returns x plus the cached width so the caller can place the next panel.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

        g.setStroke(0.2f);
        g.setColor(cp.foreground);
        
        float total = 0;
        // The running total puts each divider on the right edge of a plotted column; for plotted
        // widths 2 and 3 starting at x, dividers fall at x + 2 and x + 5.
        for (int i = 0; i < p.nHier(); i++) {
            if (plotHier(i)) {
                total += p.hierWidth(i);
                // Block properties are passed only when empty hierarchies are not spanned;
                // otherwise null is given for them.
                drawColumnDivider(g, x + total, y, y + getPanelHeaderHeight(cp, mode), true, cp, p.spanEmptyHiers() ? null : bp, mode);
            }
        }
        // The extra divider sits at the left edge of the key column, measured back from the right
        // edge of the cached width.
        if (bp.getScaleType() == BlockProperties.ScaleType.AGE && p.includeMaScale() && p.key()) {
            float xpos = x + width - p.getKeyWidth();
            drawColumnDivider(g, xpos, y, y + getPanelHeaderHeight(cp, mode), true, cp, p.spanEmptyHiers() ? null : bp, mode);
        }

        // Sub headers are only drawn when mode is set to normal
        switch (mode) {
            // Units are drawn below the header in both NORMAL and NO_HEADER modes; drawSubheaders
            // returns early by itself in NO_HEADER.
            case NORMAL:
            case NO_HEADER:
                if (p.getScheme() != null) {
                    g.setStroke(0.1f);
                    try {
                        // Any non-age scale takes the depth path, which maps unit boundary ages to
                        // depths through the interpretation.
                        if (bp.getScaleType() != BlockProperties.ScaleType.AGE) {
                            drawUnitsDepth(g, x, y + getPanelHeaderHeight(cp, mode), cp, bp);
                        } else {
                            drawUnitsAge(g, x, y + getPanelHeaderHeight(cp, mode), bp, cp, mode, true, true, 
                                    false, block, p, getWidth(bp), colHasData);
                            drawSubheaders(g, x, y, cp, bp, mode);
                        }
                    } catch (Exception e) {
                        // After a failure, the error is handled in place and the right edge is
                        // still returned so layout continues; column headers are not drawn in that
                        // case.
                        handleException(g, x, y, cp, bp, e);
                        return x + width;
                    }
                }
                break;
            case HEADER_ONLY:
                break;
            default:
                assert (false);
        }

        // Column headers appear in NORMAL and HEADER_ONLY modes, so HEADER_ONLY shows dividers and
        // headers with no units.
        switch (mode) {
            case NORMAL:
            case HEADER_ONLY:
                drawColHeaders(g, x, y, cp, bp, mode);
                break;
            case NO_HEADER:
                break;
            default:
                assert (false);
        }

        return x + width;
    }

    /**
     * Converts the scheme's units to rendering info, collects boundary ages when the Ma scale is
     * on, lays out one band per plotted column with data, then renders units, boundary ages and
     * the key in that order. Returns what the renderer reports as drawn, or an empty list when
     * nothing is rendered.
     */
    public static List<RenderingSummary<IGDUnitBase>> drawUnitsAge(SBGraphics g, float x, float y, BlockProperties bp, ChartProperties cp, Chart.Mode mode,
            boolean vertical, boolean foreground, boolean background, SchemeBlock block, PanelIGDSchemeProperties p, 
            float panelWidth, boolean[] colHasData) throws SQLException, SBException {
             
        List<IGDUnitBase> igdUnits = p.getScheme().getUnitBases();
        // Zones are built before the foreground check, so their well lookup and scale conversion
        // run even on background-only calls.
        List<SchemeUnitRenderingInfo> zones = PanelIGDScheme.buildAgeZones2(igdUnits, block, p, x, y, vertical, bp, colHasData);
        
        // Stays null when the Ma scale is off; every later read of it is guarded by
        // includeMaScale.
        TreeSet<PanelIGDScheme.BoundaryAge> boundaryAges = null;
        if (p.includeMaScale()) {
            boundaryAges = PanelIGDScheme.getBoundaryAges(block, igdUnits);
        }
        
        // Keyed by 1-based hierarchy number, matching the hierarchy stored in each
        // SchemeUnitRenderingInfo.
        Map<Integer,FloatRange> heirBounds = new HashMap<>();
        
        if (!foreground) {
            return new ArrayList<>();   // Nothing is drawn without the foreground.
        }
        
        // A fresh renderer per call takes the chart font at the size chosen by the fontSize
        // setting and the spanEmptyHiers choice from the properties.
        SchemeUnitRenderer r = new SchemeUnitRenderer();
        r.getTextPrefs().setFont(new SBFont(cp.font, 0, cp.getFontSize(p.fontSize)));
        r.getTextPrefs().setTruncationHandler(new CopyToLegendTruncationHandler(g.getTextMeasurer(), cp));
        r.setSpanEmptyHiers(p.spanEmptyHiers);
        
        // The text direction follows vertPref alone, independent of whether the scale itself is
        // vertical.
        if (p.vertPref) {
            r.getTextPrefs().setTextDirection(TextDirection.Vertical);
        } else {
            r.getTextPrefs().setTextDirection(TextDirection.Horizontal);
        }

        List<RenderingSummary<IGDUnitBase>> renderedObjects = new ArrayList<>();
        Rectangle2D.Float chartBounds;

        // Horizontal layout: the x extent comes from the block's two age limits and the hierarchy
        // bands are stacked downwards as rows.
        if (!vertical) {  // Draw horizontal time scale
            FloatRange xRange = new FloatRange(x + PanelIGDScheme.getXPos(block.getAgeLimit(true), bp),
                    x + PanelIGDScheme.getXPos(block.getAgeLimit(false), bp));
            
            float yMin = y;
            // The rows start below the Ma strip, only when there are boundary ages, and below the
            // key strip; with y 10, Ma width 5 and key width 3 they begin at 18.
            if (p.includeMaScale() && !boundaryAges.isEmpty()) yMin += p.getMaWidth();
            if (p.key()) yMin += p.getKeyWidth();

            float yStart = yMin;
            float yHighest = yMin;
            // Each plotted column with data takes the next band; widths 4 and 6 starting at 18
            // give hierarchy bands 18 to 22 and 22 to 28.
            for (int i = 0; i < p.nHier(); i++) {
                // Don't need to draw columns with no data
                if (p.plotHier(i) && colHasData[i]) {
                    float yEnd = yStart + p.hierWidth(i);
                    heirBounds.put(i + 1, new FloatRange(yStart, yEnd));
                    yStart = yEnd;
                    yHighest = Math.max(yHighest, yEnd);
                }
            }
                                                
            // The clip and renderer bounds cover only the hierarchy rows, not the Ma and key
            // strips above them.
            chartBounds = new Rectangle2D.Float(xRange.getMin(), yMin, xRange.getSize(), yHighest-yMin);  
            // The clip is not applied when drawing to PdfBoxGraphics2D, yet it is reset to null
            // afterwards in either case.
            if (p.getHideOverflow() && !(g.getGraphics() instanceof PdfBoxGraphics2D)) {
                g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
            }
            
            if (!zones.isEmpty()) {
                renderedObjects = r.drawSchemeUnitsHeirHorizontal(g, zones, chartBounds, heirBounds);
            } else {
                renderedObjects = new ArrayList<>();
            }
            if (p.getHideOverflow()) {
                g.setClip(null);
            }
        } else {
            // Draw vertical Composite Time Scale and Zone Scheme
            FloatRange yRange;

            // Vertical layout: the y extent is the block height starting at the given y.
            yRange = new FloatRange(y, y + bp.getHeight());
            float xStart = x;
            float xHighest = x;
            // When lithostratIsWest is false the columns are laid out from the highest hierarchy
            // down, so hierarchy 1 ends up rightmost; widths 2, 3 and 4 for hierarchies 1 to 3
            // starting at 0 give hierarchy 3 at 0 to 4, 2 at 4 to 7 and 1 at 7 to 9.
            if (p.lithostratIsWest == false) {
                for (int i=p.nHier()-1; i >= 0; i--) {              
                    if (p.plotHier(i) && (colHasData == null || colHasData[i])) {
                        float xEnd = xStart + p.hierWidth(i);
                        heirBounds.put(i + 1, new FloatRange(xStart, xEnd));
                        xStart = xEnd;
                        xHighest = Math.max(xHighest, xEnd);
                    }
                }
            } else {
                // Otherwise hierarchy 1 is leftmost and deeper hierarchies follow to the right.
                for (int i = 0; i < p.nHier(); i++) {
                    // Don't need to draw columns with no data
                    if (p.plotHier(i) && (colHasData == null || colHasData[i])) {
                        float xEnd = xStart + p.hierWidth(i);
                        heirBounds.put(i + 1, new FloatRange(xStart, xEnd));
                        xStart = xEnd;
                        xHighest = Math.max(xHighest, xEnd);
                    }
                }
            }
            // The bounds width is the sum of the plotted column widths, which places the boundary
            // ages immediately right of the columns.
            chartBounds = new Rectangle2D.Float(x, yRange.getMin(), xHighest - x, yRange.getSize());
            if (p.getHideOverflow() && !(g.getGraphics() instanceof PdfBoxGraphics2D)) {
                g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
            }
            // Only the vertical renderer is given the chart background as fallback colour.
            r.setFallbackColour(cp.background);
            
            if (!zones.isEmpty()) {
                renderedObjects = r.drawSchemeUnitsHeirVertical(g, zones, chartBounds, heirBounds);
            } else {
                renderedObjects = new ArrayList<>();
            }
            if (p.getHideOverflow()) {
                g.setClip(null);
            }
        }
        
        // foreground is already known to be true here, so this depends only on the Ma scale
        // setting; the ages start at the right edge of the column bounds.
        if (foreground && p.includeMaScale()) {
            PanelIGDScheme.drawBoundaryAges(g, cp, p, boundaryAges, chartBounds.x + chartBounds.width, x, y, bp, vertical, block);
        }
      
        if (p.key()) {
            PanelIGDScheme.drawKeyColumn(g, cp, p, vertical, colHasData, bp, block, x, y, background, foreground, panelWidth);
        }
        return renderedObjects;
    }
    
    /**
     * Implement comparable interface so the boundary ages can be easily sorted prior
     * to drawing.
     */
    @SuppressWarnings("CompareToUsesNonFinalVariable")
    static class BoundaryAge implements Comparable<BoundaryAge> {
        
        final float bndAge;
        final boolean derived;
        
        BoundaryAge(float bndAge, boolean derived) {
            this.bndAge = bndAge;
            this.derived = derived;
        }
        /**
         * Ages within 1e-6 count as equal; among those, a non-derived age sorts before a derived
         * one, and two with the same flag compare as 0, so a TreeSet keeps at most one of each
         * flag for a given age.
         */
        @Override
        public int compareTo(BoundaryAge comp) {
            
            if (Math.abs(bndAge-comp.bndAge) < 1e-06) {
                // Ages are about the same.  Go for derived if possible
                if (derived != comp.derived) {
                    // Derived ages sort after non-derived ones of about the same value, which
                    // drawBoundaryAges relies on when it drops duplicates.
                    return (derived) ? 1 : -1;
                }
                return 0;
            }
            // Ages further apart than the tolerance order by plain float comparison.
            return Float.valueOf(bndAge).compareTo(comp.bndAge);
        }
    }
    
    /**
     * Sorts the zone list in place; the graphics, chart and properties parameters are not read.
     */
    private static void sortZones(List<UnitZone> zones, SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p) {
        
        // Sort the units so they are encountered in a predictable order.
        // Vertical mode should prioritise x order, then y order, then name order.
        // That way when things are drawn on top of one another the one that gets text
        // on is predictable.
        Collections.sort(zones, new Comparator< UnitZone >() {
            @Override
            public int compare(UnitZone a, UnitZone b) {
                // Name comparison is by upper-cased text, so names differing only by case tie.
                int result = Float.compare(a.rect.x, b.rect.x);
                result = (result != 0) ? result : Float.compare(a.rect.y, b.rect.y);
                result = (result != 0) ? result : a.name.toUpperCase().compareTo(b.name.toUpperCase());
                return result;
            }
        }
        );

    }

    /**
     * Returns true only when the name does not fit the zone at its smallest possible size but
     * would fit an expanded outline. With a 10 by 2 zone and text 6 wide and 2.2 high, 2 - 1 is
     * below 2.2 so it does not fit, while 6 is below 10 - 1 - 2 = 7, so the zone expands.
     * calculateExpandedZoneHeight adds 1.1 to the height it is given, so the height test holds for
     * any measured height.
     */
    private static boolean shouldExpandZone(UnitZone z, SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p) {

        // Measure the text at the smallest font size it may be shrunk to.
        float minimumPossibleFontSize = cp.getFontSize(p.fontSize) - MAX_FONT_SHRINK_AMOUNT;
        // The graphics' current font name and style are kept; only the size drops by
        // MAX_FONT_SHRINK_AMOUNT.
        SBFont f = new SBFont(g.getFont().getName(), g.getFont().getStyle(), minimumPossibleFontSize);
        TextSettings ts = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle, TextDirection.Horizontal, f);
        DimensionF textSize = g.getTextMeasurer().calculateTextDimensions(z.name, ts);

        boolean doesntFitInZone = z.rect.height - 2 * TEXT_PADDING < textSize.getHeight()
                || z.rect.width - 2 * TEXT_PADDING < textSize.getWidth();
        boolean willFitInExpandedZone = textSize.getHeight() < calculateExpandedZoneHeight(textSize.getHeight())
                && textSize.getWidth() < z.rect.width - 2 * TEXT_PADDING - 2 * EXPANDED_ZONE_HORIZONTAL_PADDING;
        return doesntFitInZone && willFitInExpandedZone;
    }
    
    /**
     * Draws one zone: the background pass fills its rectangle and any interval strip, while the
     * foreground pass draws the outline, strip border and name. It returns the larger of lastX and
     * the zone's right edge. When the name needs more room, the outline becomes an eight-point
     * shape that bulges above and below the rectangle.
     */
    private static float drawUnitZone(SBGraphics g, UnitZone z, boolean foreground, boolean background, float lastX, ChartProperties cp, PanelIGDSchemeProperties p) {

        GeneralPath path = null;        // Outline of the expanded zone

        // Bounds to draw string within.
        Rectangle2D.Float stringRect = null;
        // Corner points used to draw / fill the zone. An expanded zone needs 8 points, a normal rectangle only 4.
        Point2D.Float[] points = null;
        boolean expandZone = false;

        if (shouldExpandZone(z, g, cp, p)) {
            expandZone = true;
            float minimumPossibleFontSize = cp.getFontSize(p.fontSize) - MAX_FONT_SHRINK_AMOUNT;
            SBFont f = new SBFont(g.getFont().getName(), g.getFont().getStyle(), minimumPossibleFontSize);
            float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(f);
            float expandedHeight = calculateExpandedZoneHeight(lineHeight);
            // Half the extra height goes above and half below; for a line height of 2 and a zone
            // height of 1, the expanded height is 3.1 and each side grows by 1.05.
            float verticalPadding = (expandedHeight - z.rect.height) / 2;
            points = new Point2D.Float[8];
            // Points run clockwise from the top-left corner. The top and bottom edges are pushed
            // out by the vertical padding and inset by the horizontal padding, leaving slanted
            // joins at the four corners.
            points[0] = new Point2D.Float(z.rect.x, z.rect.y);
            points[1] = new Point2D.Float(z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y - verticalPadding);
            points[2] = new Point2D.Float(z.rect.x + z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y - verticalPadding);
            points[3] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y);
            points[4] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y + z.rect.height);
            points[5] = new Point2D.Float(z.rect.x + z.rect.width - EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y + z.rect.height + verticalPadding);
            points[6] = new Point2D.Float(z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y + z.rect.height + verticalPadding);
            points[7] = new Point2D.Float(z.rect.x, z.rect.y + z.rect.height);

            // A label area widened over empty hierarchies is used in place of the zone rectangle
            // when one was set.
            if (z.labelArea != null) {
                // Expand upwards, downwards and horizontally a bit.
                stringRect = new Rectangle2D.Float(z.labelArea.x + EXPANDED_ZONE_HORIZONTAL_PADDING, z.labelArea.y - verticalPadding,
                        z.labelArea.width - 2 * EXPANDED_ZONE_HORIZONTAL_PADDING, z.labelArea.height + 2 * verticalPadding);
            } else {
                // Expand upwards, downwards and horizontally a bit.
                stringRect = new Rectangle2D.Float(z.rect.x + EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.y - verticalPadding,
                        z.rect.width - 2 * EXPANDED_ZONE_HORIZONTAL_PADDING, z.rect.height + 2 * verticalPadding);
            }
        } else {
            // We are only going to draw a normal rectangle, so we don't need all 8 points.
            points = new Point2D.Float[4];
            points[0] = new Point2D.Float(z.rect.x, z.rect.y);
            points[1] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y);
            points[2] = new Point2D.Float(z.rect.x + z.rect.width, z.rect.y + z.rect.height);
            points[3] = new Point2D.Float(z.rect.x, z.rect.y + z.rect.height);

            if (z.labelArea != null) {
                stringRect = new Rectangle2D.Float(z.labelArea.x, z.labelArea.y, z.labelArea.width, z.labelArea.height);
            } else {
                stringRect = new Rectangle2D.Float(z.rect.x, z.rect.y, z.rect.width, z.rect.height);
            }
        }

        // The background pass fills only the plain rectangle; the expanded shape is filled in the
        // foreground pass so it covers neighbours already drawn.
        if (background) {
            g.setColor(z.background);

            g.fillRect(z.rect.x, z.rect.y, z.rect.width, z.rect.height);

            if (z.drawInterval) {       // Draw well interpretation interval on the scheme
                // The interval strip is a tenth of the column width, placed 0.15 in from the
                // zone's right edge.
                float boxWid = p.columnWidth / 10;
                g.setColor(Color.RED);
                g.fillRect(z.rect.x + z.rect.width - boxWid - 0.15f, z.rect.y, boxWid, z.rect.height);
            }
        }

        if (foreground) {
            if (expandZone) {
                // The expanded shape is filled with the zone colour before the outline so the
                // bulges hide neighbouring lines.
                path = SBGraphics.createGeneralPath(points[0].x, points[0].y);
                for (int i = 1; i < points.length; i++) {
                    SBGraphics.appendLine(path, points[i].x, points[i].y);
                }
                path.closePath();
                g.fillShape(path, z.background);
            }

            g.setColor(cp.foreground);
            g.setStroke(0.2f);
            // The outline is stroked as separate segments between consecutive points plus a
            // closing segment, for both the 4-point and 8-point cases.
            for (int i = 0; i < points.length - 1; i++) {
                g.drawLine(new Line2D.Float(points[i], points[i + 1]));
            }
            g.drawLine(new Line2D.Float(points[points.length - 1], points[0]));

            if (z.drawInterval) {       // Draw well interpretation interval on the scheme
                float boxWid = p.columnWidth / 10;
                g.setColor(cp.foreground);
                g.setStroke(0.1f);
                g.drawRect(z.rect.x + z.rect.width - boxWid - 0.15f, z.rect.y, boxWid, z.rect.height);
            }

            // The name goes into the label rectangle chosen above, with its text colour chosen
            // against the zone background.
            PanelIGDScheme.drawZoneString(g, z.name, stringRect, cp, p, z.background);
        }

        // The rectangle's right edge is used, not the label area, when reporting how far drawing
        // reached.
        lastX = Math.max(lastX, z.rect.x + z.rect.width);
        return lastX;
    }

    /**
     * Adds both padding constants to a line height: a height of 2 gives 2 + 1 + 0.1 = 3.1.
     */
    private static float calculateExpandedZoneHeight(float lineHeight) {
        return lineHeight + EXPANDED_ZONE_HORIZONTAL_PADDING + EXPANDED_ZONE_PADDING;
    }

    /**
     * Builds one UnitZone per displayable unit, with its rectangle, colour, name, interval flag
     * and, when empty hierarchies are spanned, a wider label area. The rectangle comes from
     * getVerticalAgeRect or getHorizontalAgeRect, offset by the unit's hierarchy indent.
     */
    private static List< UnitZone> buildAgeZones(List< IGDUnitBase> igdUnits, float panelWidth, SchemeBlock block, PanelIGDSchemeProperties p, float x, float y, boolean vertical, BlockProperties bp, boolean[] colHasData) throws SBException {
        
        List< IGDIntervalZone> wellList = null;
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            try {
                block.getWell().loadInterp(wellInterp);
            } catch (SQLException ex) {
                // A failed interpretation load is logged at SEVERE, and the interval list is still
                // requested from the interpretation object.
                Logger.getLogger(PanelIGDScheme.class.getName()).log(Level.SEVERE, null, ex);
            }

            wellList = wellInterp.getIGDList(p.getScheme().getIGDType(), p.getScheme().getID());
        }

        List< UnitZone> zones = new ArrayList<>();

        // A unit is kept only if it has ages, overlaps the block's age limits strictly on both
        // ends, and its hierarchy is plotted with data.
        for (IGDUnitBase unit : igdUnits) {
            if (!unit.hasAges()) {
                continue;
            }

            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {
                // For LithostratUnit the ages come from getAge indices 0 and 3 when
                // lithostratIsWest is set, or 1 and 2 otherwise; other units use their upper and
                // lower ages.
                uAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 0 : 1));
                lAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 3 : 2));
            }

            // Draw unit in scheme
            // Only units that can be displayed are added.
            if ((float) lAge > block.getAgeLimit(true) && (float) uAge < block.getAgeLimit(false) && plotHier(unit.getHier() - 1, colHasData, p)) {

                float hierIndent = getHierIndent(p, panelWidth, unit, colHasData);

                UnitZone zone = new UnitZone();
                if (vertical) {
                    zone.rect = getVerticalAgeRect(uAge, lAge, x, y, unit, hierIndent, block, bp, p, colHasData);
                } else {
                    zone.rect = getHorizontalAgeRect(uAge, lAge, x, y, unit, hierIndent, bp, p, colHasData);
                }

                // Units take their own colour unless colours are off, which makes every zone
                // white, or unless they are Chron units whose hierarchy is below getNHier(26,
                // true) while empty hierarchies are not spanned.
                zone.background = unit.getColour();

                // Chron units display a white background, apart from the lowest hierarchy.
                if (!p.colours) {
                    zone.background = Color.WHITE;
                } else if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier() < IGDIntervalZone.getNHier(26, true)) {
                    zone.background = Color.WHITE;
                }

                // With abbreviations on, Chron units below hierarchy 1 get an empty name and so no
                // label; other units use the abbreviation, falling back to the name when it is
                // null or empty.
                if (p.useAbrs()) {
                    if (unit instanceof Chron) {
                        zone.name = (unit.getHier() > 1) ? "" : unit.getName();
                    } else {
                        zone.name = ((unit.getAbr() == null || unit.getAbr().isEmpty()) ? unit.getName() : unit.getAbr());
                    }
                } else {
                    zone.name = unit.getName();
                }

                zone.drawInterval = false;

                // The interval flag is set only on vertical layouts, only when a well
                // interpretation exists and showWellIntervals is on, and when the unit ID matches
                // an interval's upper or lower zone.
                if (vertical && wellList != null) {
                    if (p.showWellIntervals) {
                        for (IGDIntervalZone intervalZone : wellList) {
                            if (intervalZone.getUppZone() == unit.getUnitID() || intervalZone.getLowZone() == unit.getUnitID()) {
                                zone.drawInterval = true;
                                break;
                            }
                        }
                    }
                }

                // The label area starts at the unit's own column width and grows across deeper
                // plotted hierarchies until one holds a unit whose age range overlaps this one.
                // With a hierarchy-1 width of 3, an empty hierarchy 2 of width 2 and an
                // overlapping unit in hierarchy 3, the label width becomes 5.
                if (p.spanEmptyHiers()) {
                    float tw = p.hierWidth(unit.getHier() - 1);

                    DoubleRange thisAgeRange = new DoubleRange(lAge, uAge);

                    // Unplotted hierarchies are passed over without adding width and without
                    // stopping the search.
                    l3:
                    for (int h = unit.getHier() + 1; h <= p.getMaxHier(); h++) {
                        if (plotHier(h - 1, colHasData, p)) {
                            for (IGDUnit comp : p.getScheme().getUnitsX()) {
                                if (!comp.hasAges() || comp.getHier() != h) {
                                    continue;
                                }
                                DoubleRange compRange = new DoubleRange(comp.getLage(), comp.getUage());
                                if (thisAgeRange.overlapsThisRange(compRange)) {
                                    break l3;
                                }
                            }
                            tw += p.hierWidth(h - 1);
                        }
                    }
                    // The span widens the label across columns, so it sets the width on vertical
                    // layouts and the height on horizontal ones.
                    zone.labelArea = new Rectangle2D.Float(zone.rect.x, zone.rect.y, (vertical) ? tw : zone.rect.width, (vertical) ? zone.rect.height : tw);
                }

                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * Produces the SchemeUnitRenderingInfo list that drawUnitsAge renders. Each unit gets a range
     * along the scale axis, clamped to the block's scale limits converted to ages, plus its
     * hierarchy, label, colour and interval flag. Units without ages, in unplotted columns or
     * outside the converter's plottable range are left out.
     */
    static private List< SchemeUnitRenderingInfo> buildAgeZones2(List< IGDUnitBase> igdUnits, SchemeBlock block, PanelIGDSchemeProperties p, float x, float y, boolean vertical, BlockProperties bp, boolean[] colHasData) throws SBException {
        
        List< IGDIntervalZone> wellIntervals = null;
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            try {
                block.getWell().loadInterp(wellInterp);
            } catch (SQLException ex) {
                Logger.getLogger(PanelIGDScheme.class.getName()).log(Level.SEVERE, null, ex);
            }

            // For scheme types 25 and 26 the interval list stays null, so no unit gets an interval
            // flag.
            switch (p.getScheme().getIGDType()) {
                case 25:  // No well intervals for these scheme types
                case 26:
                    break;
                default:
                    wellIntervals = wellInterp.getIGDList(p.getScheme().getIGDType(), p.getScheme().getID());
                    break;
            }
        }

        List< SchemeUnitRenderingInfo> unitsToRender = new ArrayList<>();
        
        // The block's converter for its well handles both the conversion of scale limits to ages
        // and the scaling of ages to positions.
        ScaleConverter scaleConverter = block.getScaleConverter(block.getWell());

        // A null conversion leaves the matching end of every unit unclamped.
        Double minScaleAge = scaleConverter.convert(block.getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MIN), block.getProp().getScaleType(), BlockProperties.ScaleType.AGE);
        Double maxScaleAge = scaleConverter.convert(block.getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MAX), block.getProp().getScaleType(), BlockProperties.ScaleType.AGE);

        for (IGDUnitBase unit : igdUnits) {

            if (!unit.hasAges() || !plotHier(unit.getHier() - 1, colHasData, p)) {
                continue;
            }

            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {
                uAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 0 : 1));
                lAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 3 : 2));
            }

            // The plottable-range test uses the unclamped ages, before they are limited to the
            // scale range.
            if (scaleConverter.isWithinPlottableRange(uAge, lAge, BlockProperties.ScaleType.AGE) == false) {
                continue;
            }
            
            // The upper age is raised to the scale minimum and the lower age lowered to the scale
            // maximum; with a minimum of 10, a unit from 8 to 15 becomes 10 to 15.
            if (minScaleAge != null)
                uAge = Math.max(uAge, minScaleAge);
            if (maxScaleAge != null)
                lAge = Math.min(lAge, maxScaleAge);

            FloatRange range;
            if (vertical) {
                // Both ends are scaled through the converter as ages and offset by y, so the range
                // runs down the panel.
                float uAgeYPos = y + block.scale(uAge, BlockProperties.ScaleType.AGE, scaleConverter);
                float lAgeYPos = y + block.scale(lAge, BlockProperties.ScaleType.AGE, scaleConverter);
                range = new FloatRange(uAgeYPos, lAgeYPos);
            } else {
                // maxW is the position of the block maximum when ages run left to right, or of the
                // minimum otherwise, which is the right end of the drawable width.
                float maxW = PanelIGDScheme.getXPos((bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin()), bp);         // RHS x position for max age
                float x1 = PanelIGDScheme.getXPos((float)uAge, bp);
                float x2 = PanelIGDScheme.getXPos((float)lAge, bp);

                // Swapping makes the range ascending whichever way ages run across the page.
                if (x1 > x2) {    // swap if x1 > x2
                    float temp = x1;
                    x1 = x2;
                    x2 = temp;
                }
                // With maxW 100, positions 120 and -5 swap to -5 and 120 and are clamped to 0 and
                // 100.
                if (x1 < 0) x1 = 0;                           // limit to 0 -> max scale
                if (x2 > maxW) x2 = maxW;

                range = new FloatRange(x + x1, x + x2);
            }
            
            // The colour rules here mirror those in buildAgeZones: white when colours are off, and
            // white for Chron units above the lowest hierarchy unless empty hierarchies are
            // spanned.
            Color background = unit.getColour();
            if (!p.colours) {
                background = Color.WHITE;
            } else if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier() < IGDIntervalZone.getNHier(26, true)) {
                background = Color.WHITE;
            }
            
            String name;
            
            if (p.useAbrs()) {
                if (unit instanceof Chron) {
                    name = (unit.getHier() > 1) ? "" : unit.getName();
                } else {
                    name = ((unit.getAbr() == null || unit.getAbr().isEmpty()) ? unit.getName() : unit.getAbr());
                }
            } else {
                name = unit.getName();
            }
            // When comments are plotted, an IGDUnit with non-empty comments gets them on a second
            // line of its label.
            if (unit instanceof IGDUnit) {
                IGDUnit igdUnit = (IGDUnit)unit;
                if (p.plotComments()) {
                    if (igdUnit.getComments() != null && !igdUnit.getComments().isEmpty()) {
                        name = name + "\n" + igdUnit.getComments();
                    }
                }
            }

            // The interval flag follows the same vertical-only, showWellIntervals rule and unit-ID
            // match as in buildAgeZones.
            boolean drawInterval = false;
            if (vertical && wellIntervals != null) {
                if (p.showWellIntervals) {
                    for (IGDIntervalZone intervalZone : wellIntervals) {
                        if (intervalZone.getUppZone() == unit.getUnitID() || intervalZone.getLowZone() == unit.getUnitID()) {
                            drawInterval = true;
                            break;
                        }
                    }
                }
            }

            // The hierarchy is passed 1-based, matching the keys of the band map built in
            // drawUnitsAge.
            SchemeUnitRenderingInfo unitInfo = new SchemeUnitRenderingInfo(range, unit. getHier(), name, background, drawInterval, unit);
            unitsToRender.add(unitInfo);
        }

        return unitsToRender;
    }

    /**
     * Draws one box per key unit, filled with its colour and labelled with its name or
     * abbreviation and its two ages. The boxes run down the key column when vertical, or along the
     * top when horizontal. The unit list from the scheme is sorted and filtered in place before
     * drawing.
     */
    private static void drawKeyColumn(SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p, boolean vertical, boolean[] colHasData,
            BlockProperties bp, SchemeBlock block, float x, float y, boolean background, boolean foreground, float panelWidth) {
        
        float maxW = 0;
        if (!vertical) {
            maxW = PanelIGDScheme.getXPos((bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin()), bp);        // RHS x position for max age                
        }
        
        if (p.key()) {
            
            List<IGDUnit> unitsX = p.getScheme().getUnitsX();
            Comparator<IGDUnit> comparator = new Comparator<IGDUnit>() {
                @Override
                public int compare(IGDUnit o1, IGDUnit o2) {
                    // Null abbreviations compare as empty strings; names are compared
                    // case-sensitively.
                    if (p.useAbrs()) {
                        return (o1.getAbr() == null ? "" : o1.getAbr()).compareTo(o2.getAbr() == null ? "" : o2.getAbr());
                    } else {
                        return o1.getName().compareTo(o2.getName());
                    }
                }
            };
            Collections.sort(unitsX, comparator);
            
            // Get rid of units that aren't plotted, have no ages or lie outside the scale
            ListIterator lit = unitsX.listIterator();
            // Units are dropped when their column is not plotted, when they have no ages, or when
            // the lower age is below the range minimum or the upper age above the maximum.
            while (lit.hasNext()) {
                IGDUnit u = (IGDUnit) lit.next();
                if (!plotHier(u.getHier() - 1, colHasData, p)) {
                    lit.remove();
                    continue;
                }
                if (u.hasAges()) {
                    if (u.getLage() < bp.getMin() || u.getUage() > bp.getMax()) {
                        lit.remove();
                    }
                } else {
                    lit.remove();
                }
            }

            float ypos = y;
            float fontSize = cp.getFontSizePanel();
            float xpos;
            float boxHeight;
            float boxWidth;
            if (vertical) {
                xpos = x + panelWidth - p.getKeyWidth();
                // Boxes are at most twice the panel font size tall and otherwise share the scaled
                // range equally; with no units left the division gives infinity, the minimum picks
                // 2 * fontSize and the loop draws nothing.
                boxHeight = Math.min(2 * fontSize, (block.scale(y + bp.getMax(), BlockProperties.ScaleType.AGE) - block.scale(y + bp.getMin(), BlockProperties.ScaleType.AGE)) / unitsX.size());
                boxWidth = p.getKeyWidth();
            } else {
                xpos = x;
                // Horizontally the same rule applies to width, sharing the drawable width maxW
                // among the units.
                boxWidth = Math.min(2 * fontSize, maxW / unitsX.size());
                boxHeight = p.getKeyWidth();
            }

            // Background and foreground passes draw the same boxes, so calling once per pass
            // layers text over fills.
            for (IGDUnit unit : unitsX) {
                if (background) {
                    g.setColor(unit.getColour());
                    g.fillRect(xpos, ypos, boxWidth, boxHeight);
                }
                if (foreground) {
                    g.setColor(cp.foreground);
                    g.drawRect(xpos, ypos, boxWidth, boxHeight);

                    // The label joins the abbreviation or name with both ages rounded to 4
                    // significant figures through SB.roundToSignificantFigures.
                    String s = (p.useAbrs()) ? unit.getAbr() : unit.getName();
                    s += " " + SB.roundToSignificantFigures(unit.getUage(), 4) + " - " + SB.roundToSignificantFigures(unit.getLage(), 4);
                    // Text switches to the background colour over fills close to the foreground,
                    // and the foreground colour is restored afterwards for the next outline.
                    if (ColourUtils.isSimilarColour(unit.getColour(), cp.foreground)) {
                        g.setColor(cp.background);
                    }
                    // The text is inset 0.5 on every side and drawString shrinks it until it fits
                    // or falls below size 1.
                    drawString(g, s, xpos + 0.5f, ypos + 0.5f, boxWidth - 1.0f, boxHeight - 1.0f, cp.font, 0, fontSize);
                    if (!g.getColor().equals(cp.foreground)) {
                        g.setColor(cp.foreground);
                    }
                }
                if (vertical) {
                    ypos += boxHeight;
                } else {
                    xpos += boxWidth;
                }
            }
        }        
    }
                    
    /**
     * Collects the upper and lower ages of each unit that fall within the block's age limits,
     * inclusive, tagging each as derived or not. The TreeSet order of BoundaryAge keeps them
     * sorted.
     */
    private static TreeSet<PanelIGDScheme.BoundaryAge> getBoundaryAges(SchemeBlock block, List<IGDUnitBase> igdUnits) {

        TreeSet<PanelIGDScheme.BoundaryAge> boundaryAges = new TreeSet<>();

        for (IGDUnitBase unit : igdUnits) {
            if (!unit.hasAges()) {
                continue;
            }

            IGDUnit u = null;
            if (unit instanceof IGDUnit) {
                u = (IGDUnit) unit;
            }

            // A derived boundary is kept only at 0 or 100 percent or with CONFIDENT confidence; a
            // derived upper age at 50 percent with PROBABLE confidence is skipped. Units that are
            // not IGDUnit contribute both ages as non-derived.
            if ((u == null || !u.isAgeDerived(true) || u.getAgePercent(true) == 0 || u.getAgePercent(true) == 100 || u.getConfidence(true) == Confidence.CONFIDENT)
                    && unit.hasAges()
                    && (unit.getUage() >= block.getAgeLimit(true)) && (unit.getUage() <= block.getAgeLimit(false))) {
                // The derived flag is set only for IGDUnit boundaries whose age is derived; it
                // later puts parentheses around the printed age.
                boundaryAges.add(new PanelIGDScheme.BoundaryAge(unit.getUage().floatValue(), (u != null && u.isAgeDerived(true))));
            }
            if ((u == null || !u.isAgeDerived(false) || u.getAgePercent(false) == 0 || u.getAgePercent(false) == 100 || u.getConfidence(false) == Confidence.CONFIDENT)
                    && unit.hasAges()
                    && (unit.getLage() >= block.getAgeLimit(true)) && (unit.getLage() <= block.getAgeLimit(false))) {
                boundaryAges.add(new PanelIGDScheme.BoundaryAge(unit.getLage().floatValue(), (u != null && u.isAgeDerived(false))));
            }
        }
        return boundaryAges;
    }

    /**
     * Thins out near-equal boundary ages, spreads their labels so they do not overlap, and draws a
     * three-segment leader from each true position to its label. Returns lastX advanced by the Ma
     * width when ages are drawn, or unchanged otherwise.
     */
    static float drawBoundaryAges(SBGraphics g, ChartProperties cp, PanelIGDSchemeProperties p, TreeSet<PanelIGDScheme.BoundaryAge> boundaryAges, 
            float lastX, float x, float y, BlockProperties bp, boolean vertical, SchemeBlock block) {

        float maxW = 0;
        if (!vertical) {
            maxW = PanelIGDScheme.getXPos((bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin()), bp);        // RHS x position for max age
        }

        g.setFont(cp.font, 0, cp.getFontSizeSmall());
        // Nothing is drawn when the Ma scale is off or no ages were collected, and lastX comes
        // back unchanged.
        if (p.includeMaScale() && !boundaryAges.isEmpty()) {
            // Remove duplicates from boundary ages
            List<PanelIGDScheme.BoundaryAge> toBeRemoved = new LinkedList<>();
            // Walking the sorted ages, each pair closer than 1e-6 loses one member: the current
            // one if it is derived, otherwise the previous one, which is removed after the loop.
            Iterator<PanelIGDScheme.BoundaryAge> bndIt = boundaryAges.iterator();
            PanelIGDScheme.BoundaryAge last = null;
            while (bndIt.hasNext()) {
                PanelIGDScheme.BoundaryAge age = bndIt.next();
                if (last != null && Math.abs(last.bndAge - age.bndAge) < 1e-6) {
                    if (age.derived) {
                        bndIt.remove();
                    } else {
                        toBeRemoved.add(last);
                    }
                    // Resetting last means a third close age starts a new pair instead of being
                    // compared with the survivor.
                    last = null;
                } else {
                    last = age;
                }
            }
            // Deferred removal avoids changing the set behind the live iterator except through its
            // own remove.
            boundaryAges.removeAll(toBeRemoved);
            bndIt = boundaryAges.iterator();    // Now displays the reduced list.
            int i = 0;
            // Positions and strings are parallel arrays in set order, which is ascending age.
            float[] agePosition = new float[boundaryAges.size()];
            String[] ageString = new String[boundaryAges.size()];
            while (bndIt.hasNext()) {
                PanelIGDScheme.BoundaryAge age = bndIt.next();
                Float yAge = age.bndAge;
                // The position is along the scale: a y offset when vertical, an x offset from
                // getXPos when horizontal.
                agePosition[i] = (vertical) ? y + bp.scaleAge(yAge) : x + PanelIGDScheme.getXPos(yAge, bp);
                // Derived ages are printed in parentheses using the chart's age format.
                ageString[i] = (age.derived ? "(" : "") + cp.ageFormat.toAgeString(yAge, 2, false) + (age.derived ? ")" : "");
                i++;
            }

            // The copy is adjusted by moveSamplePositions while the original positions keep the
            // true boundary points where leaders start.
            float[] movedPositions = new float[agePosition.length];
            System.arraycopy(agePosition, 0, movedPositions, 0, agePosition.length);
            // Vertically, labels are kept between one text height below the scaled minimum and one
            // text height above the scaled maximum; horizontally, between x and x + maxW.
            float hPosition = (vertical) ? y + block.scale(bp.getMin(), BlockProperties.ScaleType.AGE) + g.stringHeightSB() : x;        // Horizontal positions for short line guides
            float lPosition = (vertical) ? y + block.scale(bp.getMax(), BlockProperties.ScaleType.AGE) - g.stringHeightSB() : x + maxW;
            moveSamplePositions(boundaryAges.size(), movedPositions, cp.getFontSizeSmall(), hPosition, lPosition);

            float xLeft = lastX;
            // Each leader is a 0.5 tick at the true position, a slanted segment to the moved
            // position and another 0.5 tick, followed by the label.
            for (int j = 0; j < agePosition.length; j++) {                                                                  // Draw position lines
                if (vertical) {
                    // Vertical leaders step right from lastX in 0.5 steps and the label starts at
                    // 1.7, centred on the moved position by half a text height.
                    g.drawLine(xLeft, agePosition[j], xLeft + 0.5f, agePosition[j]);
                    g.drawLine(xLeft + 0.5f, agePosition[j], xLeft + 1f, movedPositions[j]);
                    g.drawLine(xLeft + 1f, movedPositions[j], xLeft + 1.5f, movedPositions[j]);
                    g.drawString(ageString[j], xLeft + 1.7f, movedPositions[j] + g.stringHeightSB() / 2);
                } else {
                    // Horizontal leaders rise from the bottom of the Ma strip, which sits below
                    // the key strip when a key is shown.
                    float maBase = y + p.getMaWidth() + (p.key() ? p.getKeyWidth() : 0);
                    g.drawLine(agePosition[j], maBase, agePosition[j], maBase - 0.5f);
                    g.drawLine(agePosition[j], maBase - 0.5f, movedPositions[j], maBase - 1f);
                    g.drawLine(movedPositions[j], maBase - 1f, movedPositions[j], maBase - 1.5f);
                    g.drawStringVertical(ageString[j], movedPositions[j] + g.stringHeightSB() / 2, maBase - 2f);
                }
            }

            // Only the width of the Ma column is added; the key column is handled by
            // drawKeyColumn.
            lastX += p.getMaWidth();
            if (!vertical && !p.key()) {
                // Without a key strip, a line is drawn along the top edge across the drawable
                // width.
                g.drawLine(x, y, x + maxW, y);     // Draw line if no key
            }
        }
        return lastX;
    }

    /**
     * Draws a zone name in the given rectangle after a 0.5 inset. It tries the whole name first,
     * then a version split at the last space, then the whole name with different drawStringBox
     * arguments. If every attempt fails and key data exists, the name goes into the key and a star
     * marker is drawn instead.
     */
    static void drawZoneString(SBGraphics g, String name, Rectangle2D.Float stringRect, ChartProperties cp, PanelIGDSchemeProperties p, Color backgroundColor) {
        // The text takes the background colour over fills close to the foreground so it stays
        // readable.
        Color textColour = cp.foreground;
        if (ColourUtils.isSimilarColour(backgroundColor, cp.foreground)) {
            textColour = cp.background;
        }
        g.setColor(textColour);
        g.setFont(cp.font, 0, cp.getFontSizePanel());
        // Empty names are skipped; otherwise text is drawn when a key is set on the chart or the
        // rectangle is visible on the graphics.
        if (!name.isEmpty() && (cp.key != null || g.isVisible(stringRect.x, stringRect.y, stringRect.width, stringRect.height))) {
            g.setFontSize(cp.getFontSize(p.fontSize));
            final float pad = 0.5f;
            final Rectangle2D.Float stringBox = new Rectangle2D.Float(stringRect.x + pad, stringRect.y + pad, stringRect.width - 2 * pad, stringRect.height - 2 * pad);
            // The font size is reset before each attempt because drawStringBox may change it.
            if (!g.drawStringBox(name, name, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 1, backgroundColor)) {
                // A split needs a space after the first character; "Upper Jurassic Shale" becomes
                // "Upper Jurassic" and "Shale" on two lines.
                if (name.indexOf(" ") > 0) {
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    int spaceIndex = name.lastIndexOf(" ");
                    String splitName = name.substring(0, spaceIndex) + "\n" + name.substring(spaceIndex + 1);       // Split into two lines at the last space
                    if (!g.drawStringBox(splitName, null, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 4, backgroundColor)) {
                        g.setFontSize(cp.getFontSize(p.fontSize));
                        if (!g.drawStringBox(name, null, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 4, backgroundColor)) {
                            // The marker is "*" followed by the key number only when the key is
                            // visible, drawn centred vertically in the box.
                            if (cp.getKeyData() != null) {
                                int textNo = cp.getKeyData().putText(name);
                                g.drawString("*" + (cp.keyIsVisible() ? textNo : ""), stringBox.x, stringBox.y + stringBox.height / 2 + g.stringHeightSB() / 2,
                                        stringBox.width, 0, true);
                            }
                        }
                    }
                } else {
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    if (!g.drawStringBox(name, null, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 4, backgroundColor)) {
                        if (cp.getKeyData() != null) {
                            int textNo = cp.getKeyData().putText(name);
                            g.drawString("*" + (cp.keyIsVisible() ? textNo : ""), stringBox.x, stringBox.y + stringBox.height / 2 + g.stringHeightSB() / 2,
                                    stringBox.width, 0, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the vertical rectangle for a unit from its clamped ages and hierarchy indent. A 0.01
     * inset on the left and a 0.02 narrower width keep a hairline between neighbouring columns.
     */
    static Rectangle2D.Float getVerticalAgeRect(double uAge, double lAge, float x, float y, IGDUnitBase unit, float hierIndent, SchemeBlock block, BlockProperties bp, PanelIGDSchemeProperties p, boolean[] colHasData) {
        Rectangle2D.Float rect = new Rectangle2D.Float();
        // The indent is measured from x, and getHierIndent accounts for lithostratIsWest.
        rect.x = x + hierIndent + 0.01f;
        rect.y = y + block.scale((float) Math.max(uAge, bp.getMin()), BlockProperties.ScaleType.AGE);
        float lowerAge = y + block.scale((float) Math.min(lAge, bp.getMax()), BlockProperties.ScaleType.AGE);
        rect.height = lowerAge - rect.y;

        // When spanning, the rectangle reaches the right end of all plotted columns; otherwise it
        // covers only the unit's own column.
        if (p.spanEmptyHiers()) {
            rect.width = p.getColumnsWidth(colHasData) - hierIndent - 0.02f;
        } else {
            rect.width = p.hierWidth(unit.getHier() - 1) - 0.02f;
        }
        return rect;
    }

    /**
     * Builds the horizontal rectangle for a unit: its x extent from the two ages, swapped into
     * order and clamped to the drawable width as in buildAgeZones2, and its y band from the
     * hierarchy indent.
     */
    static Rectangle2D.Float getHorizontalAgeRect(double uAge, double lAge, float x, float y, IGDUnitBase unit, float hierIndent, BlockProperties bp, PanelIGDSchemeProperties p, boolean[] colHasData) {
        Rectangle2D.Float rect = new Rectangle2D.Float();

        float maxW = PanelIGDScheme.getXPos((bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin()), bp);        // RHS x position for max age
        float x1 = PanelIGDScheme.getXPos((float)uAge, bp);
        float x2 = PanelIGDScheme.getXPos((float)lAge, bp);

        if (x1 > x2) { // Swap if x1 > x2
            float temp = x1;
            x1 = x2;
            x2 = temp;
        }
        if (x1 < 0) x1 = 0;                          // limit to 0 -> max scale
        if (x2 > maxW) x2 = maxW;

        rect.x = x + x1;
        rect.width = x2 - x1;

        // Bands start below the key and Ma strips, whichever are shown.
        rect.y = y + hierIndent + (p.key() ? p.getKeyWidth() : 0) + (p.includeMaScale() ? p.getMaWidth() : 0);
        
        // With spanning, the band runs to the end of all plotted columns; otherwise it is the
        // unit's own column width.
        if (p.spanEmptyHiers()) {
            rect.height = p.getColumnsWidth(colHasData) - hierIndent;
        } else {
            rect.height = p.hierWidth(unit.getHier() - 1);
        }

        return rect;
    }

    /**
     * Returns the offset of a unit's column from the panel start. With widths 2, 3 and 4 all
     * plotted and a panel width of 9, hierarchy 2 sits at 2 when lithostratIsWest is set, and at 9
     * - 3 - 2 = 4 otherwise.
     */
    static float getHierIndent(PanelIGDSchemeProperties p, float panelWidth, IGDUnitBase unit, boolean[] colHasData) {
        // In the mirrored layout the start is the panel's right edge minus the unit's own width,
        // and each shallower plotted column pushes it further left.
        float hierIndent = (p.lithostratIsWest) ? 0 : panelWidth - p.hierWidth(unit.getHier() - 1);
        // Only plotted columns with data take space, so hidden columns leave no gap.
        for (int i = 0; i < unit.getHier() - 1; i++) {
            if (plotHier(i, colHasData, p)) {
                if (p.lithostratIsWest) {
                    hierIndent += p.hierWidth(i);
                } else {
                    hierIndent -= p.hierWidth(i);
                }
            }
        }
        return hierIndent;
    }

    /**
     * Draws units directly, without the renderer. A first pass sorts the units, fills backgrounds,
     * draws well interval strips and gathers label areas and boundary ages. A second pass draws
     * names and outlines, with confidence-styled tops and bottoms, followed by the boundary ages;
     * the key is drawn last. Returns the furthest right edge reached.
     */
    static float drawUnitsAgeOld(SBGraphics g, float x, float ytop, BlockProperties bp, ChartProperties cp, Chart.Mode mode,
            boolean vertical, boolean foreground, boolean background, SchemeBlock block, PanelIGDSchemeProperties p,
            float panelWidth, boolean[] colHasData) throws SQLException, SBException {

        // The header height is added only when a mode is given, so a null mode draws from ytop.
        float y = (mode != null) ? ytop + getPanelHeaderHeight(cp, mode, block) : ytop;
        float lastX = x;
        float maxW = 0;
        if (!vertical) {
            maxW = PanelIGDScheme.getXPos((bp.getAgeLeftToRight() ? bp.getMax() : bp.getMin()), bp);        // RHS x position for max age
        }

        g.setColor(cp.foreground);
        g.setFont(cp.font, 0, cp.getFontSizePanel());

        TreeSet<PanelIGDScheme.BoundaryAge> boundaryAges = new TreeSet<>();

        // Here the interpretation is read without loading it first.
        List<IGDIntervalZone> wellList = null;
        if (block.getWell() != null) {
            WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());
            wellList = wellInterp.getIGDList(p.getScheme().getIGDType(), p.getScheme().getID());
        }

        // A unit together with the area its name is drawn in.
        class UnitForeground {
            /**
             * The unit and its label rectangle, kept so that text and outlines can be drawn after
             * every background fill.
             */
            final IGDUnitBase unit;
            final Rectangle2D.Float stringRect;

            UnitForeground(IGDUnitBase unit, Rectangle2D.Float stringRect) {
                this.unit = unit;
                this.stringRect = stringRect;
            }

            /**
             * The colour rules are the same as in buildAgeZones2, so fills and text-contrast
             * checks use one colour.
             */
            Color getUnitColour() {
                if (!p.colours) {
                    return Color.WHITE;
                }
                if (!p.spanEmptyHiers && unit instanceof Chron && ((Chron) unit).getHier() < IGDIntervalZone.getNHier(26, true)) {
                    return Color.WHITE;
                }
                return unit.getColour();
            }
        }

        List<UnitForeground> foregrounds = new LinkedList<>();
        // Sorting below changes the order of the list object returned by getUnitBases.
        List<IGDUnitBase> igdUnits = p.getScheme().getUnitBases();

        // Sort by hierarchy, then upper age, lower age and name. Missing ages count as zero.
        Collections.sort(igdUnits, new Comparator<IGDUnitBase>() {
            @Override
            public int compare(IGDUnitBase a, IGDUnitBase b) {
                int result = Integer.compare(a.getHier(), b.getHier());
                // Missing ages count as 0.0, so units without ages sort before the rest in their
                // hierarchy.
                result = (result != 0) ? result : Double.compare(Optional.ofNullable(a.getUage()).orElse(0.0),
                        Optional.ofNullable(b.getUage()).orElse(0.0));
                result = (result != 0) ? result : Double.compare(Optional.ofNullable(a.getLage()).orElse(0.0),
                        Optional.ofNullable(b.getLage()).orElse(0.0));
                result = (result != 0) ? result : a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
                return result;
            }
        });

        // Computed once for the whole pass; spanned rectangles run from their indent to this
        // total.
        float totalWidth = p.getColumnsWidth(colHasData);
        for (IGDUnitBase unit : igdUnits) {
            if (!unit.hasAges()) {
                continue;
            }

            double uAge = unit.getUage();
            double lAge = unit.getLage();
            if (unit instanceof LithostratUnit) {
                uAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 0 : 1));
                lAge = ((LithostratUnit) unit).getAge(((p.lithostratIsWest) ? 3 : 2));
            }

            // Skip zero length units and units that can't be displayed.
            if (Math.abs(uAge - lAge) < 0.001 || !((float) lAge > block.getAgeLimit(true))
                    || !((float) uAge < block.getAgeLimit(false)) || !plotHier(unit.getHier() - 1, colHasData, p)) {
                // For example, ages 10.0 and 10.0005 differ by less than 0.001, so that unit is
                // skipped.
                continue;
            }

            // The same indent helper as the zone builder keeps both layouts aligned.
            float hierIndent = getHierIndent(p, panelWidth, unit, colHasData);

            float xLeft;
            float yTop;
            float h1;
            float w1;
            if (vertical) {
                xLeft = x + hierIndent;
                yTop = y + block.scale((float) Math.max(uAge, bp.getMin()), BlockProperties.ScaleType.AGE);
                float yBot = y + block.scale((float) Math.min(lAge, bp.getMax()), BlockProperties.ScaleType.AGE);
                h1 = yBot - yTop;
                w1 = p.spanEmptyHiers() ? totalWidth - hierIndent : p.hierWidth(unit.getHier() - 1);
            } else {
                float x1 = PanelIGDScheme.getXPos((float) uAge, bp);
                float x2 = PanelIGDScheme.getXPos((float) lAge, bp);

                if (x1 > x2) {    // swap if x1 > x2
                    float temp = x1;
                    x1 = x2;
                    x2 = temp;
                }
                if (x1 < 0) x1 = 0;                           // limit to 0 -> max scale
                if (x2 > maxW) x2 = maxW;

                w1 = x2 - x1;
                xLeft = x1 + x;
                yTop = y + hierIndent + (p.key() ? p.getKeyWidth() : 0) + (p.includeMaScale() ? p.getMaWidth() : 0);
                h1 = p.spanEmptyHiers() ? totalWidth - hierIndent : p.hierWidth(unit.getHier() - 1);
            }

            // Widen the text area over following hierarchies that have no unit inside this one's age range.
            float tw = p.hierWidth(unit.getHier() - 1);
            // Unlike buildAgeZones, the search stops only at a unit lying wholly inside this
            // unit's age range, not at any overlap.
            if (p.spanEmptyHiers()) {
                hiers:
                for (int h = unit.getHier() + 1; h <= p.getMaxHier(); h++) {
                    if (plotHier(h - 1, colHasData, p)) {
                        for (IGDUnit comp : p.getScheme().getUnitsX()) {
                            // The test is containment: the deeper unit's upper age must be at
                            // least this unit's and its lower age at most this unit's.
                            if (comp.hasAges() && comp.getHier() == h && comp.getUage() >= uAge && comp.getLage() <= lAge) {
                                break hiers;
                            }
                        }
                        tw += p.hierWidth(h - 1);
                    }
                }
            }

            // The label area uses the spanned width on the axis across the columns and the unit's
            // own extent along the scale.
            UnitForeground f = new UnitForeground(unit,
                    new Rectangle2D.Float(xLeft, yTop, (vertical) ? tw : w1, (vertical) ? h1 : tw));
            foregrounds.add(f);

            // The fill uses the unit's column extent while the label and outline use the spanned
            // extent.
            if (background) {
                g.setColor(f.getUnitColour());
                g.fillRect(xLeft, yTop, w1, h1);
            }

            if (vertical && wellList != null && p.showWellIntervals) {
                for (IGDIntervalZone zone : wellList) {
                    if (zone.getUppZone() == unit.getUnitID() || zone.getLowZone() == unit.getUnitID()) {
                        // Draw well interpretation interval on the scheme
                        float xRight = xLeft + tw;
                        // The interval strip hangs off the right edge of the spanned label area, a
                        // tenth of the column width wide.
                        float boxWid = p.columnWidth / 10;
                        if (background) {
                            g.setColor(Color.RED);
                            g.fillRect(xRight - boxWid - 0.15f, yTop, boxWid, h1);
                            g.setColor(cp.foreground);
                        }
                        if (foreground) {
                            g.drawRect(xRight - boxWid - 0.15f, yTop, boxWid, h1);
                        }
                        break;
                    }
                }
            }

            IGDUnit u = null;
            if (unit instanceof IGDUnit) {
                u = (IGDUnit) unit;
            }

            // The same boundary-age rule as getBoundaryAges, applied only to units that passed the
            // display filter.
            if ((u == null || !u.isAgeDerived(true) || u.getAgePercent(true) == 0 || u.getAgePercent(true) == 100 || u.getConfidence(true) == Confidence.CONFIDENT)
                    && unit.hasAges()
                    && (unit.getUage() >= block.getAgeLimit(true)) && (unit.getUage() <= block.getAgeLimit(false))) {
                boundaryAges.add(new PanelIGDScheme.BoundaryAge(unit.getUage().floatValue(), (u != null && u.isAgeDerived(true))));
            }
            if ((u == null || !u.isAgeDerived(false) || u.getAgePercent(false) == 0 || u.getAgePercent(false) == 100 || u.getConfidence(false) == Confidence.CONFIDENT)
                    && unit.hasAges()
                    && (unit.getLage() >= block.getAgeLimit(true)) && (unit.getLage() <= block.getAgeLimit(false))) {
                boundaryAges.add(new PanelIGDScheme.BoundaryAge(unit.getLage().floatValue(), (u != null && u.isAgeDerived(false))));
            }

            // Only the unit's own column width counts towards the right edge.
            lastX = Math.max(lastX, xLeft + p.hierWidth(unit.getHier() - 1));
        }

        // The foreground pass runs after every fill so text and outlines are not covered by later
        // backgrounds.
        if (foreground) {
            g.setStroke(0.2f);
            for (UnitForeground f : foregrounds) {
                if (ColourUtils.isSimilarColour(f.getUnitColour(), cp.foreground)) {
                    g.setColor(cp.background);
                } else {
                    g.setColor(cp.foreground);
                }

                String name;
                if (p.useAbrs()) {
                    if (f.unit instanceof Chron) {
                        name = (f.unit.getHier() > 1) ? "" : f.unit.getName();
                    } else {
                        name = ((f.unit.getAbr() == null || f.unit.getAbr().isEmpty()) ? f.unit.getName() : f.unit.getAbr());
                    }
                } else {
                    name = f.unit.getName();
                }

                // The same visibility rule and fallbacks as drawZoneString, except that a name
                // with a space gets only the split attempt before falling back to the key marker.
                if (!name.isEmpty() && (cp.key != null || g.isVisible(f.stringRect.x, f.stringRect.y, f.stringRect.width, f.stringRect.height))) {
                    g.setFontSize(cp.getFontSize(p.fontSize));
                    final float pad = 0.5f;
                    final Rectangle2D.Float stringBox = new Rectangle2D.Float(f.stringRect.x + pad, f.stringRect.y + pad,
                            f.stringRect.width - 2 * pad, f.stringRect.height - 2 * pad);
                    boolean drawn = g.drawStringBox(name, name, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 1, f.getUnitColour());
                    if (!drawn) {
                        if (name.indexOf(" ") > 0) {
                            g.setFontSize(cp.getFontSize(p.fontSize));
                            int spaceIndex = name.lastIndexOf(" ");
                            String splitName = name.substring(0, spaceIndex) + "\n" + name.substring(spaceIndex + 1);       // Split into two lines at the last space
                            drawn = g.drawStringBox(splitName, null, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 4, f.getUnitColour());
                        } else {
                            drawn = g.drawStringBox(name, null, stringBox.x, stringBox.y, stringBox.width, stringBox.height, p.vertPref, true, 4, f.getUnitColour());
                        }
                        // The key marker is drawn only when every attempt failed and the chart has
                        // key data.
                        if (!drawn && cp.getKeyData() != null) {
                            int textNo = cp.getKeyData().putText(name);
                            g.drawString("*" + (cp.keyIsVisible() ? textNo : ""), stringBox.x, stringBox.y + stringBox.height / 2 + g.stringHeightSB() / 2,
                                    stringBox.width, 0, true);
                        }
                    }
                }

                // The colour is reset so outlines use the foreground even after light text.
                g.setColor(cp.foreground);

                // Units with uncertain boundaries get their top and bottom drawn according to the confidence.
                if (f.unit instanceof IGDUnit && (((IGDUnit) f.unit).getConfidence(true) != Confidence.CONFIDENT
                        || ((IGDUnit) f.unit).getConfidence(false) != Confidence.CONFIDENT)) {
                    // When either boundary is less than CONFIDENT, the top and bottom are drawn
                    // with drawBoundary's dash styles and the sides stay solid; fully confident
                    // units get a plain rectangle.
                    drawBoundary(((IGDUnit) f.unit).getConfidence(true), f.stringRect.x, f.stringRect.x + f.stringRect.width,
                            f.stringRect.y, g, 0.15f);
                    drawBoundary(((IGDUnit) f.unit).getConfidence(false), f.stringRect.x, f.stringRect.x + f.stringRect.width,
                            f.stringRect.y + f.stringRect.height, g, 0.15f);
                    g.drawLine(f.stringRect.x, f.stringRect.y, f.stringRect.x, f.stringRect.y + f.stringRect.height);
                    g.drawLine(f.stringRect.x + f.stringRect.width, f.stringRect.y,
                            f.stringRect.x + f.stringRect.width, f.stringRect.y + f.stringRect.height);
                } else {
                    g.drawRect(f.stringRect.x, f.stringRect.y, f.stringRect.width, f.stringRect.height);
                }
            }

            // Boundary ages are drawn only in the foreground pass and continue from the furthest
            // right edge.
            lastX = PanelIGDScheme.drawBoundaryAges(g, cp, p, boundaryAges, lastX, x, y, bp, vertical, block);
        }

        // Called on both passes; drawKeyColumn checks the key setting and the pass flags itself.
        PanelIGDScheme.drawKeyColumn(g, cp, p, vertical, colHasData, bp, block, x, y, background, foreground, panelWidth);

        return lastX;
    }

    /**
     * Draws units on a depth scale. It finds the depths where each unit's boundary ages occur in
     * the interpretation's LOC, records which unit lies above and below each depth, sorts those
     * points per hierarchy, and renders the spans between successive points. Returns x plus the
     * widths of the hierarchies that had a point list.
     */
    private float drawUnitsDepth(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) throws SQLException, SBException {
        
        // Without an interpretation or its LOC nothing can be mapped, and x comes back unchanged.
        if (block.getInterp() == null || block.getInterp().getLOC() == null) {
            return x;
        }

        List<SchemeUnitRenderingInfo> zones = new ArrayList<>();
        // Indexed by hierarchy minus one; only hierarchies plotted by the properties get a list,
        // without checking colHasData.
        LinkedList<DepthPoint>[] points = new LinkedList[p.getMaxHier()];
        double minAge = block.getAgeLimit(true);
        double maxAge = block.getAgeLimit(false);

        for (int i = 0; i < p.getMaxHier(); i++) {
            if (p.plotHier(i)) {
                points[i] = new LinkedList<>();
            }
        }
        
        // Hierarchies without a list are skipped before indexing, so the list fetched below is
        // never null.
        for (IGDUnit unit : p.getScheme().getUnits()) {
        
            // Return quickly for units that can't be displayed.
            if (!p.plotHier(unit.getHier() - 1) || !unit.hasAges()) continue;

            LinkedList list = points[unit.getHier() - 1];
            // A unit covering the whole age window gets a single point at the shallower of the
            // LOC's maximum depth and the scale maximum, with the unit above it, so it fills the
            // column down to there.
            if (unit.getUage() <= minAge && unit.getLage() >= maxAge) {
                list.add(new DepthPoint(Math.min(block.getInterp().getLOC().getMaxDepth(), bp.getMax()), unit, null));
                continue;
            }

            // The flag is true while the upper age is handled and false for the lower age; it
            // flips at the end of each pass and in the branch that skips a missing depth, because
            // that branch continues past the flip.
            boolean upperAge = true;
            for (double bndAge : new double[]{unit.getUage(), unit.getLage()}) {
                if (bndAge > minAge && bndAge < maxAge) {
                    Boolean ageIncreasing = null;
                    // An age may occur at several depths, for example where the age curve
                    // reverses; null means it does not occur.
                    double[] depths = block.getInterp().getLOC().getDepths(bndAge);
                    if (depths == null) {
                        upperAge = !upperAge;
                        continue;
                    }
                    for (double depth : depths) {
                        if (depth < bp.getMin() || depth > bp.getMax()) {
                            continue;
                        }
                        if (ageIncreasing==null) {      // Determine whether first depth has increasing or decreasing age.
                            ageIncreasing = block.getInterp().getLOC().isAgeIncreasing(depth);
                        } else {            // Assume the age behaviour alternates for the other depth points.
                            ageIncreasing = !ageIncreasing;
                        }

                        // Points within 1e-5 depth are merged, so the unit ending at a depth and
                        // the unit starting there share one point.
                        DepthPoint point = null;
                        for (Object o : list) {
                            final DepthPoint dp = (DepthPoint) o;
                            if (Math.abs(dp.depth - depth) < 1e-05) {
                                point = dp;
                                break;
                            }
                        }
                        if (point == null) {
                            point = new DepthPoint(depth);
                            list.add(point);
                        }
                        // With age increasing downwards, a unit starts below its upper-age point
                        // and ends above its lower-age point; a unit from 10 to 20 Ma with 10 at
                        // 1000 and 20 at 1500 sets below at 1000 and above at 1500, giving a span
                        // from 1000 to 1500.
                        if (upperAge) {
                            if (ageIncreasing) {
                                point.setBelow(unit);
                            } else {
                                point.setAbove(unit);
                            }
                        } else {
                            if (ageIncreasing) {
                                point.setAbove(unit);
                            } else {
                                point.setBelow(unit);
                            }
                        }
                    }
                }
                // Ages outside the window are skipped here but still flip the flag, so the lower
                // age is handled as a lower age.
                upperAge = !upperAge;
            }
        }

        for (int i=0; i < p.getMaxHier(); i++) {
            if (points[i] != null) {
                // Points sort by ascending depth through DepthPoint's compareTo.
                Collections.sort(points[i]);
            }
        }

        float fontSize = cp.getFontSizePanel();
        g.setFontSize(fontSize);
        g.setColor(cp.foreground);

        float xpos = x;
        for (int i = 0; i < p.getMaxHier(); i++) {
            LinkedList<DepthPoint> list = points[i];
            if (list != null) {
                if (list.isEmpty()) {
                    xpos += p.hierWidth(i);
                } else {
                    // A unit left open below the deepest point is closed at the bottom depth, so
                    // it extends to the end of the column.
                    if (list.getLast().below != null) {
                        DepthPoint depthPoint = new DepthPoint(Math.min(block.getInterp().getLOC().getMaxDepth(), bp.getMax()), list.getLast().getBelow(), null);
                        list.add(depthPoint);
                    }

                    // The first span starts at the age window's minimum when that is younger than
                    // the age at the top depth, otherwise at the top of the scale.
                    double blockMinAge = block.getInterp().getLOC().getAge(bp.getMin(), true);
                    float lastY;
                    if (minAge > blockMinAge) {
                        lastY = y + block.scale((float) minAge, BlockProperties.ScaleType.AGE);
                    } else {
                        lastY = y + block.scale(bp.getMin(), bp.getScaleType());
                    }

                    DepthPoint lastPoint = null;
                    // Each point with a unit above ends a span from the previous position down to
                    // this depth, labelled with that unit.
                    for (DepthPoint point : list) {
                        float ypos = block.scale((float) point.depth, BlockProperties.ScaleType.MD) + y;
                        if (point.getAbove() != null) {
                            String name;
                            if (p.useAbrs() && point.getAbove().getAbr() != null && !point.getAbove().getAbr().isEmpty()) {
                                name = point.getAbove().getAbr();
                            } else {
                                name = point.getAbove().getName();
                            }
                            // When the previous point's unit below differs from this point's unit
                            // above, both are named, as in "A - B".
                            if (lastPoint != null && lastPoint.getBelow() != null && lastPoint.getBelow() != point.getAbove()) {
                                String addition;
                                if (p.useAbrs() && lastPoint.getBelow().getAbr() != null && !lastPoint.getBelow().getAbr().isEmpty()) {
                                    addition = lastPoint.getBelow().getAbr();
                                } else {
                                    addition = lastPoint.getBelow().getName();
                                }
                                name = addition + " - " + name;
                            }
                            SchemeUnitRenderingInfo info = new SchemeUnitRenderingInfo(new FloatRange(lastY, ypos), i+1, name, point.getAbove().getColour(), point.getAbove());
                            zones.add(info);
                        }
                        // The start advances at every point, so a point with no unit above leaves
                        // its span blank.
                        lastY = ypos;
                        lastPoint = point;
                    }
                    xpos += p.hierWidth(i);
                }
            }
        }
        
        SchemeUnitRenderer r = new SchemeUnitRenderer();
        
        FloatRange yRange = new FloatRange(y + block.scale(bp.getMin(), bp.getScaleType()),
                                           y + block.scale(bp.getMax(), bp.getScaleType()));

        Map<Integer,FloatRange> heirBounds = new HashMap<>();
        
        float xStart = x;
        float xHighest = x;
        // On depth scales setColHasData marks every column, so this follows the plotted flags when
        // the flags are filled in.
        for (int i = 0; i < p.nHier(); i++) {
            // Don't need to draw columns with no data
            if (p.plotHier(i) && colHasData[i]) {
                float xEnd = xStart + p.hierWidth(i);
                heirBounds.put(i + 1, new FloatRange(xStart, xEnd));
                xStart = xEnd;
                xHighest = Math.max(xHighest, xEnd);
            }
        }
        
        Rectangle2D.Float chartBounds = new Rectangle2D.Float(x, yRange.getMin(), xHighest - x, yRange.getSize());
        // Unlike the age path, the clip is applied for every graphics type here.
        if (p.getHideOverflow()) {
            g.setClip(chartBounds.x, chartBounds.y, chartBounds.width, chartBounds.height);
        }

        // The renderer takes the graphics' current font name at the configured size.
        r.getTextPrefs().setFont(new SBFont(g.getFont().getName(), 0, cp.getFontSize(p.fontSize)));
        r.getTextPrefs().setTruncationHandler(new CopyToLegendTruncationHandler(g.getTextMeasurer(), cp));
        r.setFallbackColour(cp.background);
        r.setSpanEmptyHiers(p.spanEmptyHiers);

        r.drawSchemeUnitsHeirVertical(g, zones, chartBounds, heirBounds);

        if (p.getHideOverflow()) {
            g.setClip(null);
        }

        // The return value advances only over hierarchies that had a point list.
        return xpos;
    }

    /**
     * A depth in the interpretation plus the units ending above it and starting below it; natural
     * order is ascending depth and equal depths compare as 0.
     */
    class DepthPoint implements Comparable {

        double depth;
        private IGDUnit above;
        private IGDUnit below;

        DepthPoint(double depth) {
            this.depth = depth;
        }

        DepthPoint(double depth, IGDUnit above, IGDUnit below) {
            this.depth = depth;
            this.above = above;
            this.below = below;
        }

        void setAbove(IGDUnit above) throws SBException {
            this.above = above;
        }

        void setBelow(IGDUnit below) throws SBException {
            this.below = below;
        }

        IGDUnit getAbove() {
            return this.above;
        }

        IGDUnit getBelow() {
            return this.below;
        }

        @Override
        public int compareTo(Object o) {
            final DepthPoint comp = (DepthPoint) o;
            // Returns 1 when this point is deeper, so sorting puts shallow points first.
            if (comp.depth < depth) {
                return 1;
            } else if (comp.depth > depth) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Draw panel in horizontal orientation.
     */
    @Override
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp) {

        // Draws the units horizontally with no mode, so there is no header offset. SQL and other
        // scheme errors are shown through StackError and the width is still returned.
        try {
            drawUnitsAge(g, x, y, bp, cp, null, false, true, true, block, p, getWidth(bp), colHasData);
        } catch (SQLException sql) {
            StackError.showStackError("SQL Error", sql);
        } catch (SBException sbe) {
            StackError.showStackError("Error", sbe);
        }

        return getWidth(bp);
    }
    
    /**
     * Fits a string in a box, retrying 0.5 smaller until a size below 1 is reached. The result
     * reflects only the starting size: it is false when that is below 1 and true otherwise,
     * whatever the recursive calls did. Starting at 2.0, the attempts go 2.0, 1.5, 1.0, then 0.5
     * returns false while the outer call still returns true.
     */
    static boolean drawString(SBGraphics g, String string, float x, float y, float width, float height, String fontName, int fontStyle, float fontSize) {
        if (fontSize < 1.0f) {
            return false;
        }
        g.setFont(fontName, fontStyle, fontSize);
        if (!g.drawStringBox(string, x, y, width, height, false)) {
            if (!g.drawStringBox(string, x, y, width, height, true)) {
                // Each retry first tries drawStringBox with false and then with true at the same
                // size before shrinking.
                PanelIGDScheme.drawString(g, string, x, y, width, height, fontName, fontStyle, fontSize - 0.5f);
            }
        }
        return true;
    }

    @Override
    protected String getCaption() {
        // A caption set on the panel occurrence wins over the scheme's own text.
        return ((getPanelOcc() != null && getPanelOcc().getCaption() != null)  
                ? getPanelOcc().getCaption() : p.getScheme().toString());
    }

    /**
     * Draws each plotted hierarchy's name vertically, starting at the column's left edge and
     * limited to that column's width, ending one header font size above the bottom of the header.
     */
    private void drawColHeaders(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {
        float total = 0;

        float fontSize = cp.getFontSizeHeader();
        g.setFont(cp.font, 0, fontSize);

        for (int i = 0; i < p.getMaxHier(); i++) {
            if (plotHier(i)) {
                float xpos = x + total;
                // The name comes from the scheme's IGD type and the 1-based hierarchy number.
                g.drawStringVertical(IGDIntervalZone.getHierName(p.getScheme().getIGDType(), i + 1), xpos,
                        y + getPanelHeaderHeight(cp, mode) - fontSize, getMaxSubheaderStringHeight(cp), false, true, Float.valueOf(p.hierWidth(i)));
                total += p.hierWidth(i);
            }
        }
    }

    /**
     * Adds vertical headers for the Ma and key columns, placed right after the hierarchy columns
     * in that order.
     */
    private void drawSubheaders(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode) {

        if (mode == Chart.Mode.NO_HEADER) {
            return;       // No headers are displayed in this mode
        }
        
        float fontSize = cp.getFontSize();
        g.setFont(cp.font, 0, fontSize);
        if (p.includeMaScale()) {
            // The Ma header starts at the total width of the plotted columns with data.
            g.drawStringVertical("Boundary ages (Ma)", x + p.getColumnsWidth(colHasData), y + getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(), getMaxSubheaderStringHeight(cp), false, true, Float.valueOf(p.getMaWidth()));
        }
        if (p.key()) {
            g.drawStringVertical("Alphabetic Key", x + p.getColumnsWidth(colHasData) + (p.includeMaScale() ? p.getMaWidth() : 0), y + getPanelHeaderHeight(cp, mode) - cp.getFontSizeHeader(), getMaxSubheaderStringHeight(cp), false, true, Float.valueOf(p.getKeyWidth()));
        }
    }

    /**
     * The block properties are read only on a refresh; later calls return the cached value
     * whatever bp they pass.
     */
    @Override
    public float getWidth(BlockProperties bp) {
        if (refreshWidth) {
            width = calcWidth(bp);
            refreshWidth = false;
        }
        return width;
    }
    
    /**
     * Recomputes the width from the block's own properties; the chart properties and sections are
     * not read.
     */
    @Override
    public void setData(ChartProperties c, double[][] sections) {
        width = calcWidth(block.getProp());
        refreshWidth = false;
    }

    /**
     * Refreshes the column flags, then sums the widths of plotted columns with data, adding the Ma
     * and key widths only on age scales. A total below 1, for example when every column is empty,
     * is replaced by the configured column width.
     */
    float calcWidth(BlockProperties bp) {
        this.setColHasData();
        float w = p.getColumnsWidth(colHasData);
        if (bp.getScaleType()==BlockProperties.ScaleType.AGE) {
            if (p.includeMaScale()) {
                w += p.getMaWidth();
            }
            if (p.key()) {
                w += p.getKeyWidth();
            }
        }
        if (w < 1) return p.columnWidth;
        return w;
    }

    /**
     * A column is drawn when the properties plot it and it has data; a null flag array counts as
     * data.
     */
    private boolean plotHier(int i) {
        return p.plotHier(i) && (colHasData == null || colHasData[i]);
    }

    /**
     * Static form of the same test for the static drawing helpers, which receive the flags and
     * properties as arguments.
     */
    private static boolean plotHier(int i, boolean[] colHasData, PanelIGDSchemeProperties p) {
        return p.plotHier(i) && (colHasData == null || colHasData[i]);
    }

    @Override
    public PanelIGDSchemeProperties getProperties() {
        return p;
    }
    
    /**
     * Only PanelIGDSchemeProperties are accepted; anything else throws IllegalArgumentException
     * and leaves the current properties unchanged.
     */
    @Override
    public void setProperties(PanelProperties p) {
        if (p instanceof PanelIGDSchemeProperties) {
            this.p = (PanelIGDSchemeProperties)p;
        } else {
            throw new IllegalArgumentException("Wrong type of properties for PanelIGDScheme");
        }
        // The column flags are not rebuilt here; they are refreshed the next time calcWidth runs
        // through getWidth.
        this.refreshWidth = true;
    }

    /**
     * Draws one horizontal boundary line: CONFIDENT solid, PROBABLE with a 2.5 dash, POSSIBLE with
     * a 1 dash, and any other value draws nothing.
     */
    static void drawBoundary(Confidence type, float leftX, float rightX, float ypos, SBGraphics g, float stroke) {
        switch (type) {
            case CONFIDENT:
                g.setStroke(stroke);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            case PROBABLE:
                g.setDashStroke(stroke, 2.5f);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            case POSSIBLE:
                g.setDashStroke(stroke, 1f);
                g.drawLine(leftX, ypos, rightX, ypos);
                break;
            default:
                break;
        }
        // The solid stroke is restored so lines drawn afterwards are not dashed.
        g.setStroke(stroke);
    }
    
    
    /**
     * Reports this panel's scheme ID only when its IGD type matches the requested one, otherwise
     * an empty set.
     */
    @Override 
    public Set<Integer> getVisibleSchemes(int igdType) {
        
        if (this.getScheme().getIGDType()==igdType) return new HashSet<>(Arrays.asList(this.getScheme().getID()));
        
        return Collections.emptySet();
    }

    /**
     * Returns true for every correlation type.
     */
    @Override
    public boolean drawsLines(CorrelationType corrType) {
        return true;
    }

    /**
     * True when any column flag is set; on non-age scales setColHasData sets them all, and an
     * empty array gives false.
     */
    @Override
    public boolean hasData(BlockProperties bp) {
        for (boolean b : colHasData) {
            if (b) return true;
        }
        return false;
    }
}
