package ixtenix.block;

import com.stratadata.model3.scheme.Boundary;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;

import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.correlation.IGDUnitLine;
import ixtenix.correlation.SurfaceLine;
import ixtenix.graphics.SBGraphics;
import ixtenix.panel.PanelCompositeStandard;
import ixtenix.panel.PanelLithostratScheme;
import ixtenix.panel.PanelRange;
import ixtenix.panel.PanelSequences;
import ixtenix.panel.PanelSurfaces;
import ixtenix.panel.SBPanel;
import ixtenix.panel.panelIGDScheme.PanelIGDScheme;
import ixtenix.util.DrawZone;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.SBEvent;
import model3.SBdb;
import model3.Surface;

import ixtenix.util.colour.ColourUtils;
import util.InvalidFieldException;
import util.SBException;

/**
 * Block laid out by age. Panels sit side by side in panel order, and each panel's origin is the
 * sum of the widths before it.
 */
public class SchemeBlock extends ChartBlock {
	
    /** Allowed vertical scales for charts. */
    public static float[] scales = {0.5f, 1.0f, 5.0f, 20f, 50f, 100f};
    
    /**
     * Minimum age limit to pass to setAgeLimit. 
     * Ages below this minimum are not permitted.
     */
    public static final float AGE_SCALE_MIN = 0.1f;
    /**
     * Maximum age limit to pass to setAgeLimit. 
     * Ages above this maximum are not permitted.
     */
    public static final float AGE_SCALE_MAX = 1000f;
    
    /** Creates a new instance of SchemeBlock */
    public SchemeBlock(SBdb sbdb) {
        // No template; the properties default to an age scale.
        super(sbdb, null);
        prop = new BlockProperties(BlockProperties.ScaleType.AGE);
    }
    
    /**
     * Creates a scheme template block with the given properties
     * @param sbdb Database interface.
     * @param template Template to be used to create the block.
     * @param bp Block properties. If <TT>null</TT> creates default properties.
     */
    public SchemeBlock(SBdb sbdb, BlockTemplate template, BlockProperties bp) {
        super(sbdb, template);
        if (bp != null)
            prop = bp;
        else
            prop = new BlockProperties(BlockProperties.ScaleType.AGE);
        
    }    
    
    /**
     * Detects and sets default template properties from panels already added to this block.
     * Sets the age range of the template to the combined age range of the schemes and
     * composite standards, and picks a vertical scale for it.
     */
    public void setTemplateProperties() throws SQLException
    {

        // Both stay null until some panel supplies ages, so the first panel with ages sets them
        // outright.
        Double min = null, max = null; // maximum and minimum ages of data
        
        for (SBPanel p : getPanels())
        {
            double smin, smax;
            
            CompositeStandard std = null;
            IGDScheme scheme = null;
            // Sequence and IGD scheme panels both hold their scheme as property 0.
            if (p instanceof PanelSequences)
                scheme = (IGDScheme)p.getProperties().getProperty(0);
            else if (p instanceof PanelIGDScheme)
                scheme = (IGDScheme)p.getProperties().getProperty(0);
            else if (p instanceof PanelLithostratScheme)
                scheme = ((PanelLithostratScheme)p).getScheme();
            else if (p instanceof PanelCompositeStandard)
                std = ((PanelCompositeStandard)p).getCmpStd();
            else if (p instanceof PanelRange)
                std = ((PanelRange)p).getComposite();
            if (scheme != null)
            {
                smin = scheme.getMinAge();
                smax = scheme.getMaxAge();
            }
            else if (std != null)
            {
                smin = std.getMinAge();
                smax = std.getMaxAge();
            }
            else continue; // panel does not define min and max
            
            // Widen the range so it covers every scheme and composite standard.
            if (min == null || min > smin)
                min = smin;
            if (max == null || max < smax)
                max = smax;
        }
        // With no panel giving ages the range is 0 to 0. calcIdealScale then returns the largest
        // scale.
        prop.setMin(min != null ? min.floatValue() : 0f);
        prop.setMax(max != null ? max.floatValue() : 0f);
        prop.setScale(calcIdealScale(prop.getMin(), prop.getMax()));
    }
    
    /** 
     * Constructor using existing block properties.
     * @param bp Block properties to use.
     * @throws IllegalArgumentException Thrown if null properties are supplied.
     */
    public SchemeBlock(BlockProperties bp) {
        // Built without a database or template, so only the supplied properties define the block.
        super(null, null);
        if (bp == null)
            throw new IllegalArgumentException("Attempt to create scheme block with" +
                    " null properties");
        prop = bp;
    }
    
    /**
     * Gets a scheme stored in the block.
     * This only returns for PanelIGDScheme type, not PanelSequences.
     * @return Scheme or null if none exists in block.
     */
    public IGDScheme getScheme()
    {
        IGDScheme s = null;
        for (SBPanel p : getPanels())
        {
            // Exact class comparison excludes subclasses. Only the first matching panel's scheme
            // is returned.
            if (p.getClass().equals(PanelIGDScheme.class))
            {
                PanelIGDScheme psc = (PanelIGDScheme)p;
                s = psc.getScheme();
                break;
            }
        }
        return s;
    }
    
    
    /**
     * Get Composite Standard stored in the block. 
     * @return A single composite standard stored in the block or null if none exists.
     */
    public CompositeStandard getCompositeStandard()
    {
        CompositeStandard cs = null;
        for (SBPanel p : getPanels())
        {
            // Exact class comparison, so only the first plain PanelCompositeStandard counts.
            if (p.getClass().equals(PanelCompositeStandard.class))
            {
                PanelCompositeStandard psc = (PanelCompositeStandard)p;
                cs = psc.getStd();
                break;
            }
        }
        return cs;
    }
    
    /**
     * Returns the panel found at the given horizontal position (size is calculated with no zooming).
     * @param y The horizontal position to search for.
     * @return Panel at the given horizontal position, otherwise null.
     */
    public SBPanel getPanelHorz(float y)
    {
        // Widths are truncated to int as they accumulate. Because of &&, a width is added only
        // while y is past the running total. A position exactly on a boundary belongs to the left
        // panel, and y <= 0 returns null.
        int totalWidth = 0;
        for (SBPanel p: getPanels())
        {
            if ((y > totalWidth) && (y <= (totalWidth += (int)p.getWidth(prop))))
                return p;
        }
        return null;
    }
    
    
    @Override
    public Point2D.Float getPanelOrigin(SBPanel p, float x, float y, Chart.Mode mode, float xPosInPanel, ChartProperties cp)
    {   
        float xPos = 0;
        for (SBPanel panel : getPanels())
        {
            if (panel == p) // found it
                return new Point2D.Float(xPos, y);
            // Skipping empty panels here must match getTooltip, getObject and the drawing layout.
            // The target panel still gets an origin even when it is empty, because it is matched
            // before the skip.
            if (!cp.drawEmptyPanels && !panel.hasData(prop)) // skip this empty panel
                continue;
            xPos += panel.getWidth(prop); // add width to xPosition
        }
        return null;
    }
    
    public Point2D.Float getPanelOrigin(SBPanel p)
    {   
        // Unlike the overload taking chart properties, empty panels are never skipped and y is
        // always 0.
        float xPos = 0, y = 0;
        for (SBPanel panel : getPanels())
        {
            if (panel == p) // found it
                return new Point2D.Float(xPos, y);
            xPos += panel.getWidth(prop); // add width to xPosition
        }
        return null;
    }    
    
    
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, float zoom)
    {
        String obj = null;
        // The panel-local x is x minus the panel's origin. An x beyond the last panel leaves the
        // result null.
        float xPos = 0;
        for (SBPanel panel : getPanels())
        {
            if (!cp.drawEmptyPanels && !panel.hasData(prop)) // skip this empty panel
                continue;
            float right = xPos + panel.getWidth(prop);
            if (x < right) {
                obj = panel.getTooltip(x - xPos, y, cp, prop, zoom);
                break;
            }
            else
                xPos = right;
        }
        return obj;
    }
    
    @Override
    public Object getObject(float x, float y, ChartProperties cp, float zoom)
    {
        Object obj = null;
        float xPos = 0;
        for (SBPanel panel : getPanels())
        {
            if (!cp.drawEmptyPanels && !panel.hasData(prop)) // skip this empty panel
                continue;
            float right = xPos + panel.getWidth(prop);
            if (x < right) {
                obj = panel.getObject(x - xPos, y, cp, prop, zoom);
                break;
            }
            else
                xPos = right;
        }
        return obj;
    }    
    
    
    
    /**
     * Draw the block vertically.
     * Draws the panels of the block.
     * @param g Graphics to use for drawing.
     * @param x X position to start drawing at.
     * @param y Y position.
     */
    @Override
    synchronized float draw(SBGraphics g, float x, final float y,
    	ChartProperties p, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines, Chart.Mode vMode)
    {
        // draw the panels
        float xpos = drawPanels(g, x, y, p, mode, cLines, vMode);
		
		
        return xpos;
    }
    
    /**
     * Draw block horizontally.
     * Will draw panels only.
     * @return The given x position.
     * @see ChartBlock#draw
     */
    public float drawHorz(SBGraphics g, float x, float y, ChartProperties p)
    {
        // Panels are stacked downwards, each returning the height it used. x is returned
        // unchanged.
        Iterator it = panels.iterator();
        float yPos = y;
        while (it.hasNext())
        {
            SBPanel panel = (SBPanel)it.next();
            yPos += panel.drawHorz(g, x, yPos, p, prop);
        }
        return x;
    }
    
    /** Populates a scale combo box with available scales. */
    public static void fillScaleCombo(DefaultComboBoxModel model)
    {
        // The combo lists scales in array order.
        model.removeAllElements();
        for (int i=0; i < scales.length; i++)
            model.addElement(Float.valueOf(scales[i]));
    }
    
    /**
     * <p>Calculates ideal scale between given minimum and maximum.
     * 500 pixels is considered to be ideal for the age range.
     * Returns the smallest available scale above the ideal one, or the largest
     * available scale if none is above it.</p>
     *
     */
    public static float calcIdealScale(double minAge, double maxAge)
    {
    	// Example: ages 10 to 110 give ideal 5; scales 100, 50 and 20 lie above it, so 20 is
    	// returned. A zero range gives Infinity, which selects the largest scale, 100.
    	double ideal = ((double)500) / (maxAge - minAge), closest = scales[scales.length - 1];
	
	// Walks down from the largest scale and stops at the first not above the ideal, so scales must
	// stay in ascending order. A negative range runs to the end and returns 0.5.
	for (int i=scales.length; i>0 && ideal < scales[i-1]; i--) {
		closest = scales[i-1];
	}
	
        return (float) closest;
    	
    }
    
    /**
     * Sets the ideal scale based on the current age limits, so that 500 pixels mark out the age range.
     */
    public void setIdealScale()
    {
        // Float division by a zero range gives Infinity rather than throwing, so equal limits
        // select the largest scale.
        float ideal = 500f / (prop.getMax() - prop.getMin()), closest = scales[scales.length - 1];
        
        for (int i=scales.length; i>0 && ideal < scales[i-1]; i--) {
            closest = scales[i-1];
        }
        prop.setScale(closest);
    }
    
    /** Converts an age to a vertical drawing position. */
    public float scaleAge(float value)
    {
        // This is checked only when assertions are enabled.
        assert prop.scaleType == BlockProperties.ScaleType.AGE;
        return scale(value, BlockProperties.ScaleType.AGE);
    }
    
    @Override
    public BlockType getBlockType() {
        return BlockType.SCHEME;
    }

    /** Set the minimum age scale.
     * Detects and ignores very small age changes.
     * @inheritDoc */
    @Override
    public void setMin(float min, int mdUnit) throws InvalidFieldException
    {
        // Negative ages are raised to 0 before the comparison. Changes under 1e-6 return without
        // calling the base setter.
        if (min < 0) min = 0;
        if (Math.abs(min - prop.getMin()) < 1e-6) {
            return;
        }

        super.setMin(min, mdUnit);
    }
    
    /** Set the minimum age scale.
     * Detects and ignores very small age changes.
     * @inheritDoc */
    @Override
    public void setMin(float min) throws InvalidFieldException {
        // Same clamping and tolerance as the overload with a unit.
        if (min < 0) min = 0;
        if (Math.abs(min - prop.getMin()) < 1e-6) {
            return;
        }
        super.setMin(min);
    }    
    
    
    /**
     * Gets a collection of all composite standards in this block.
     * @return An empty collection if no composite standards found.
     */
    public Collection<CompositeStandard> getCompositeStandards()
    {
        // A set, so a standard shown in several panels is returned once.
        Set<CompositeStandard> set = new HashSet<CompositeStandard>();
        for (SBPanel p : getPanels())
        {
            if (p instanceof PanelCompositeStandard)
                set.add(((PanelCompositeStandard)p).getStd());
            else if (p instanceof PanelRange)
                set.add(((PanelRange)p).getComposite());
        }
        return set;
    }
    
    /**
     * Returns a collection of all sequence schemes in this block.
     * @return Collection of sequence schemes, may be empty.
     */
    public Collection<IGDScheme> getSequenceSchemes()
    {
        Set<IGDScheme> list = new HashSet<IGDScheme>();
        for (SBPanel p : getPanels())
        {
            // only accept surface panels, not PanelIGDScheme surfaces

            if (p.getClass().equals(PanelSurfaces.class))
            {
                PanelSurfaces psc = (PanelSurfaces)p;
                list.add(psc.getScheme());
            }
        }
        return list;
    }
    
    /** Returns a collection of all IGD schemes of the given type in this block. */
    private Collection<IGDScheme> getIGDSchemes(int igdType)
    {
        Set<IGDScheme> schemes = new HashSet<IGDScheme>();
        for (SBPanel p : getPanels())
        {
            // Scheme panels count only when their IGD type matches.
            if (p instanceof PanelIGDScheme)
            {
                PanelIGDScheme pi = (PanelIGDScheme)p;
                if (pi.getScheme().getIGDType() == igdType)
                    schemes.add(pi.getScheme());
            }
            else if (p instanceof PanelLithostratScheme && igdType == 2)
            {
                schemes.add(((PanelLithostratScheme)p).getScheme());
            }
        }
        return schemes;        
    }
    
    /**
     * Gets a set of y positions at which the given correlation line should be drawn.
     * For a scheme block, this enquires on the composite standards and schemes in order to find y positions for the line.
     * @param line Correlation line to find lines for.
     * @param cp Chart properties to use.
     * @return Collection of correlation points within the age limits, or null if none found.
     */
    @Override
     public Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean visibleOnly,
        boolean useBlockInterp, ChartProperties cp, int maxUnconfidence, boolean correlateRangedIntervals)
        throws SQLException
    {
        // Pairs an age with the boundary its correlation point will carry.
        class AgeBndPair 
        {
            final double age;
            final Boundary bnd;
            AgeBndPair(double age, Boundary bnd) {
                this.age = age;
                this.bnd = bnd;
            }
        }
        ArrayList<AgeBndPair> ages = new ArrayList<AgeBndPair>();
        // A line style without a boundary makes every point CONF; a style with one leaves the
        // point boundary null.
        Boundary bnd = line.getStyle().getBnd();
        switch (line.getCorrelationType())
        {
            case EVENT:
                EventLine eLine = (EventLine)line;
                for (CompositeStandard cs : getCompositeStandards())
                {
                    for (CompositeStandardEvent cse : cs.getEvents(true))
                    {
                        // Both event ID and event type must match. Events whose confidence value
                        // exceeds maxUnconfidence are dropped.
                        if (cse.getEvID() == ((SBEvent)eLine.getObject()).getEvID() && 
                            cse.getType() == eLine.getEventType() && cse.getConfidence().getDBint() <= maxUnconfidence)
                        {
                            ages.add(new AgeBndPair(cs.getAge(cse.getCSU()), bnd == null ? Boundary.CONF : null));
                        }
                    }
                }
                break;
                
            case SURFACE:
                for (IGDScheme scheme : getSequenceSchemes())
                {
                    for (Surface s : scheme.getSurfaces())
                    {
                        if (s.getSurfaceID() == ((Surface)line.getObject()).getSurfaceID())
                        {
                            ages.add(new AgeBndPair(s.getAge(), bnd == null ? Boundary.CONF : null));
                        }
                    }
                }
                break;
                
            case CHRONO:
            case LITHO:
            case BIOZONE:
                // Maps the correlation's data type to the IGD type used to pick scheme panels.
                int igdType = DataType.getIGDType(line.getCorrelationType().getDataType());
                IGDUnitBase unit = (IGDUnitBase)line.getObject();
                for (IGDScheme scheme : getIGDSchemes(igdType))
                {
                    // Only the scheme that owns the unit can place it.
                    if (scheme.getID() == unit.getSchID()) {
                        if (unit.hasAges()) {
                            // A TOP line uses the unit's upper age and a BASE line its lower age.
                            // Units without ages add nothing.
                            if (line.getObjectType() == IGDIntervalZone.BoundaryType.TOP) {
                                ages.add(new AgeBndPair(unit.getUage().doubleValue(),
                                    bnd == null ? Boundary.CONF : null));
                            }
                            else if (line.getObjectType() == IGDIntervalZone.BoundaryType.BASE) {
                                ages.add(new AgeBndPair(unit.getLage().doubleValue(),
                                    bnd == null ? Boundary.CONF : null));
                            }
                        }
                    }
                }
                break;
                
            // Unknown types trip the assertion when assertions are on; otherwise null is returned.
            default:
                assert false;
                return null;
        }
        
        // Callers receive null, not an empty collection, when nothing matches.
        if (ages.isEmpty())
            return null; // nothing found
        
        // ok, convert ages to drawing y positions
        ArrayList<CorrelationPoint> ypos = new ArrayList<CorrelationPoint>();
        for (AgeBndPair p : ages)
        {
            // getAgeLimit(true) is the minimum and false the maximum. Both bounds are inclusive,
            // and if every age falls outside them the result is null.
            if (p.age < getAgeLimit(true)  || p.age > getAgeLimit(false))
                continue;
            ypos.add(new CorrelationPoint(line, scaleAge((float)p.age),
                p.bnd));
        }
            
        return ypos.isEmpty() ? null : ypos;
    }

    /**
     * Get correlation lines for this block from a correlation
     * Vertical position is not set by method.
     * @param c Correlation to get correlation lines from.
     * @param cp Chart properties
     * @return Set of correlation lines, empty if no lines found that are in the correlation.
     */
    @Override
    public Set<CorrelationLine> getCorrelationLines(Correlation c, ChartProperties cp) throws SQLException, SBException {
        // Lines are kept only for ages inside these inclusive limits.
        final float minAge = getAgeLimit(true), maxAge = getAgeLimit(false);   
    	
        HashSet<CorrelationLine> lines = new HashSet<CorrelationLine>();
        switch (c.getCorrType())
        {
            case EVENT:
                for (CompositeStandard cs : getCompositeStandards())
                {
                    for (CompositeStandardEvent cse : cs.getEvents(true)) {
                        // Event types not included in the correlation are skipped.
                        if (!c.includesType(cse.getType())) continue;
                        double age = cs.getAge(cse.getCSU());
                        if (age < minAge || age > maxAge) continue;
                        lines.add(new EventLine(cse.getEvent(), cse.getType(),
                            c.getDefaultLineStyle(), Integer.valueOf(c.getInterpID())));
                    }
                }
                break;
                
            case SURFACE:
                for (IGDScheme scheme : getSequenceSchemes())
                {
                    for (Surface s : scheme.getSurfaces())
                    {
                        double age = s.getAge();
                        if (age < minAge || age > maxAge) continue;
                        lines.add(new SurfaceLine(s, c.getDefaultLineStyle(), c.getInterpID()));
                    }
                }
                break;
                
            case CHRONO:
            case LITHO:
            case BIOZONE:
                int igdType = DataType.getIGDType(c.getCorrType().getDataType());
                for (IGDScheme scheme : getIGDSchemes(igdType))
                {
                    // only correlate same scheme
                    if (scheme.getID() != c.getSchID())
                    {
                    	continue;
                    }
                                            
                    for (IGDUnit u : scheme.getUnits()) {
                                                
                        // Only units at the correlation's hierarchy level produce lines.
                        if (u.getHier() != c.getHier())
                            continue;
    
                        if (c.includesType(IGDIntervalZone.BoundaryType.TOP)) {
                            // Ages are read only for units that report having them.
                            if (u.hasAges()) {
                                double topAge = u.getUage();
                                if (topAge >= minAge && topAge <= maxAge) {
                                    lines.add(new IGDUnitLine(c.getCorrType(), u, IGDIntervalZone.BoundaryType.TOP,
                                        c.getDefaultLineStyle(), c.getInterpID()));
                                }
                            }
                        }
                        if (c.includesType(IGDIntervalZone.BoundaryType.BASE)) {
                            if (u.hasAges()) {
                                double baseAge = u.getLage();
                                if (baseAge >= minAge && baseAge <= maxAge) {
                                    lines.add(new IGDUnitLine(c.getCorrType(), u, IGDIntervalZone.BoundaryType.BASE,
                                         c.getDefaultLineStyle(), c.getInterpID()));
                                }
                            }
                        }
                                            
                   }
                }
                break;

            default:
                assert false;
                return null;
        }
        
        return lines;
    }

    @Override
    public List<DrawZone> getBackgroundZones() {
        // With no background, the shared immutable empty list is returned; otherwise the block's
        // own list is returned.
        if (backgroundUnits == null) return Collections.EMPTY_LIST;
        return backgroundUnits;
    }

    @Override
    public void setData(ChartProperties cp) throws SQLException, SBException, IOException {
        super.setData(cp);

        // check for background unit scheme
        if (cp.bgSchID <= 0) {
            // A background scheme ID of zero or less means no background.
            backgroundUnits = null;
            return;
        }

        IGDScheme scheme = getDb().getIGDScheme(cp.bgSchID);
        // An unknown scheme also leaves the block without background units.
        if (scheme != null) {
            // Units must be loaded before they are listed below.
            scheme.loadUnits();
            final float minAge = getAgeLimit(true), maxAge = getAgeLimit(false);
            // set up background units
            backgroundUnits = new LinkedList<DrawZone>();
            // IGD type 2 schemes hold lithostratigraphic units
            Iterable<? extends IGDUnitBase> units = scheme.getIGDType() == 2
                ? scheme.getLithostratUnits()
                : scheme.getUnitsX();
            for (IGDUnitBase unit : units) {
                // Keeps units at or above the background hierarchy depth whose age span overlaps
                // the block's limits.
                if (unit.getHier() <= cp.bgHier
                    && unit.hasAges() && unit.getLage() >= minAge && unit.getUage() <= maxAge)
                {
                    // Clip to the block limits. Example: a unit from 5 to 20 with limits 10 to 100
                    // is drawn from 10 to 20.
                    double uAge = Math.max(unit.getUage(), minAge);
                    double lAge = Math.min(unit.getLage(), maxAge);
                    float yTop = scaleAge((float)uAge);
                    float yBase = scaleAge((float)lAge);

                    // Zones under one pixel tall are skipped.
                    if (Math.abs(yTop - yBase) < 1) continue; // too thin to draw

                    DrawZone zone = new DrawZone(yTop, yBase,
                        ColourUtils.getLighterColour(unit.getColour(), cp.bgDensity),
                        null, -1, -1, null, null, null, null, 0, 0);
                    zone.setObject(unit);
                    backgroundUnits.add(zone);
                }
            }

            // Collections.sort is stable, so units of equal hierarchy keep their scheme order.
            // Zones not holding an IGDUnit compare equal and stay in place.
            Collections.sort(backgroundUnits, new Comparator<DrawZone>() {
                @Override
                public int compare(DrawZone o1, DrawZone o2) {
                    if (o1.getObject() != null && o1.getObject() instanceof IGDUnit
                        && o2.getObject() != null && o2.getObject() instanceof IGDUnit)
                    {
                        IGDUnit z1 = (IGDUnit)o1.getObject();
                        IGDUnit z2 = (IGDUnit)o2.getObject();
                        if (z1.getHier() > z2.getHier()) return 1;
                        if (z1.getHier() < z2.getHier()) return -1;
                    }
                    return 0;
                }
            });
        }
        else backgroundUnits = null;
    }

    private LinkedList<DrawZone> backgroundUnits;

    /**
     * Gets a set of SBEvents used in this scheme template.
     * @return A list of unique SBEvents or empty set if none found.
     */
    public HashSet<SBEvent> getCompositeStandardEvents() 
    {
        HashSet<SBEvent> events = new HashSet<SBEvent>();
        for (SBPanel p : getPanels()) {
           // Only composite standard panels are read here. Range panels, which
           // getCompositeStandards includes, are not.
           if (p instanceof PanelCompositeStandard) {
                PanelCompositeStandard pcs = (PanelCompositeStandard)p;
                CompositeStandard cmpStd = pcs.getStd();
                for (CompositeStandardEvent cse : cmpStd.getEvents(true))
                    events.add(cse.getEvent());
           }
        }

        return events;
    }


    @Override
    public void setProperties(BlockProperties bp)
    {
        this.prop = bp;
    }

    @Override
    public String getDefaultCaption(ChartProperties p)
    {
        // Without a template the caption is empty.
        if (getTemplate() != null)
            return getTemplate().getName();
        else
            return "";
    }

}
