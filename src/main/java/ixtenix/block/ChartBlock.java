/*
 * Keeps an ordered list of chart panels for one block, lays them out left to right, draws them,
 * and converts values between the block's scale types (MD, TVD, TWT, age, subsidence) through its
 * BlockProperties. Panels join through addPanel, addPanelAt or replacePanel, which reject panels
 * bound to another block, register this block as their listener and raise a change notification.
 * getPanelXpos, getWidth, getPanelOrigin and getPanel apply the same skip rules: empty panels
 * without drawEmptyPanels, overplot panels, a blank panel after a plotted blank, and panels
 * narrower than 1. Correlation points are kept per correlation type: addCorrelationData fills
 * them, drawPanels reads them, and clearCorrelationData resets them to null.
 * initMemberWellObservation and clearMemberWellObservation subscribe and unsubscribe panels on the
 * well and its interps, and update() reacts to changes of the block template.
 */
package ixtenix.block;

import com.stratadata.model3.well.SectionType;
import com.stratadata.util.depth.DepthUnits;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ixtenix.core.BlockTemplate;
import ixtenix.core.CaptionTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrDrawUtils;
import ixtenix.correlation.Correlation;
import ixtenix.correlation.CorrelationLine;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartPropertyChangedNotification;
import ixtenix.listener.ChartUpdate;
import ixtenix.panel.ChartPanel;
import ixtenix.panel.PanelFactory;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import ixtenix.util.DrawZone;

import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;
import model3.InterpHdr;
import model3.SBdb;
import model3.SQPick;
import model3.TVDList;
import model3.TVDepth;
import model3.TWTDepth;
import model3.TWTList;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;
import model3.wellinterp.InterpItem;

import util.FloatRange;
import util.InvalidFieldException;
import util.SB;
import util.SBException;

/**
 * Subclasses supply the panel origin for drawing and the correlation points for a line; this class
 * holds the panel list, the layout rules, the scale conversions and the correlation cache.
 */
public abstract class ChartBlock extends ChartBlockBase implements Observer
{
    private static final Logger	LOGGER	= Logger.getLogger(ChartBlock.class.getName());
    
    /**
     * Panel order is drawing order from left to right, and an overplot panel is tied to the panel
     * just before it in this list. getPanels and members hand out copies, and the synchronized
     * methods change it.
     */
    LinkedList<SBPanel> 					panels 				= new LinkedList<>();
    protected BlockProperties				prop;
    
    /**
     * Set only through the package-private setDatumOffset and returned unchanged by
     * getDatumOffset.
     */
    private float							datumOffset;
    
    /**
     * A null value means no points for that type. The key set decides which correlation types
     * drawPanels walks, so keys stay in the map even when their points are cleared.
     */
    private final EnumMap<CorrelationType,HashSet<CorrelationPoint>>	correlationLines	= new EnumMap<>(CorrelationType.class);
    
    ChartBlock(SBdb db, BlockTemplate t)
    {
        super (t, db, false);
        // Pre-inserting these keys with null makes drawPanels visit these four types before any
        // correlation data has been added.
        correlationLines.put(CorrelationType.EVENT, null);
        correlationLines.put(CorrelationType.SURFACE, null);
        correlationLines.put(CorrelationType.CHRONO, null);
        correlationLines.put(CorrelationType.LITHO, null);
    }

    @Override
    public void terminate()
    {
        // The block is terminated first and then each panel in list order.
        super.terminate();
        for (final ChartPanel p: panels)
            p.terminate();
    }

    public void setProperties(BlockProperties prop)
    {
        // Most methods read prop without a null check, so it has to be set before the block is
        // measured, drawn or scaled.
        this.prop = prop;
    }
    @Override
    public String getProperties()
    {
        return prop.getProperties();
    }
    
    @Override
    void clearMemberWellObservation(Well well)
    {
		// The block's main interp is looked up only when it is already loaded on the well;
		// otherwise only the well observers are removed. A lookup failure is printed, and the well
		// observers are still removed.
		WellInterp origInterp = null;
		if (well.hasInterpLoaded(getInterpID()))
		{
			try
			{
				origInterp = getWell().getInterp(getInterpID());
			}
			catch (SBException ex)
			{
				ex.printStackTrace();
			}
		}
        // Each panel is removed as a weak observer of the well and of the main interp, and the
        // block itself is then removed from the well.
        for (final SBPanel p: panels)
        {
            well.deleteWeakObserver(p);
            if (origInterp != null)
                origInterp.deleteWeakObserver(p);
        }
        well.deleteWeakObserver(this);
    }
    @Override
    void initMemberWellObservation(Well well)
    {
        try
        {
			// register to both main interps for the well and any extra well interps that have been added to panels
			WellInterp newInterp = well.getInterp(getInterpID());

            // A panel observes the well when its type asks for it. An interp panel observes the
            // block's main interp when its PanelOcc has no interp ID, and otherwise its own
            // interp, which getAddInterp fetches or adds on the well.
            for (final SBPanel p: panels)
            {
				if (p.getPanelType().isWellObserver())
					well.addWeakObserver(p);
				if (p.getPanelType().isInterpPanel())
				{
					if (p.getPanelOcc().getInterpID() == null)
					{
						if (newInterp != null)
							newInterp.addWeakObserver(p);
					}
					else // independent interp in panel
					{
						WellInterp independentInterp = well.getAddInterp(getDb().getInterp(p.getPanelOcc().getInterpID()));
						if (independentInterp != null)
							independentInterp.addWeakObserver(p);
						else
							assert (false);
					}
				}
			}
		}
        catch (SBException | SQLException e)
        {
            // SBException and SQLException are rethrown unchecked, so a failed lookup stops the
            // registration partway through the panel list.
            throw new RuntimeException(e);
        }
    }

    

    @Override
    String getCaptionElement(CaptionTemplate el, ChartProperties cp)
    {
            // The UNITS caption element is the abbreviation of the block's depth units; every
            // other element is resolved by the base class.
            switch (el)
            {
                case UNITS:
                    return DepthUnits.getUnits(getProp().getUnits()).getAbr();
                default:
                    return super.getCaptionElement(el, cp);
            }
    }
    @Override
    public float getHeight()
    {
        // The height comes from prop.calcHeight(), while getTotalHeight adds the header to
        // prop.getHeight().
        return prop.calcHeight();
    }

    public SBPanel createPanel(PanelTemplate panelTemplate, PanelOcc po) throws SQLException, SBException
    {
        assert getTemplate() != null || panelTemplate.isVisible(); // without a block template only visible panel templates may be used
        // PanelFactory returns a ChartPanel, and it is cast to SBPanel because this block stores
        // only SBPanel members.
        return (SBPanel) PanelFactory.createPanel(this, panelTemplate, po);
    }

    @Override
    public List<ChartPanel> addNewMember(PanelTemplate templ, PanelOcc occ) throws SQLException, SBException
    {
        // The new panel goes through addPanels, so it is checked, registered and announced like
        // any other panel; the caller gets an unmodifiable copy of the one-element list.
        List<SBPanel> newMembers = Arrays.asList(new SBPanel[]
        {createPanel(templ, occ)});
        addPanels(newMembers);
        return List.copyOf(newMembers);
    }

    public float getPanelHeaderHeight(ChartProperties cp, Chart.Mode mode)
    {
		// NO_HEADER gives a header height of 0. Every other mode, and a null mode, uses the larger
		// of the block header height and the chart's panel header height, and these two are equal
		// unless a subclass overrides getHeaderHeight.
		if (mode != null)
		{
			switch (mode)
			{
				case NO_HEADER:
					return 0;
				default:
					break;
			}
		}
		
        return Math.max(getHeaderHeight(cp), cp.getPanelHeaderHeight());
    }
    
    @Override
    public float getTotalHeight(ChartProperties p, Chart.Mode hMode)
    {
        // Total height is the data height plus the header height for the given mode, so a
        // NO_HEADER chart uses only prop.getHeight().
        return prop.getHeight() + getPanelHeaderHeight(p, hMode);
    }
    
    /**
     * Drawing order: block background zones, panel backgrounds, correlation lines between panels,
     * then panel content and panel frames in two passes. The correlationLines parameter hides the
     * field of the same name, and the method returns the block's right edge.
     */
    float drawPanels(SBGraphics g, float x, float y, ChartProperties p, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> correlationLines, Chart.Mode vMode)
    {
        if (p.bgBlocks)
            drawBackgroundIGD(g, x, y, p, mode);
        
		List<SBPanel> pList = new LinkedList<>();
		
		// vMode picks the panels to draw. HEADER_ONLY takes the frozen leading panels, NO_HEADER
		// the panels after them, and NORMAL all of them. For example, with nVfreeze 2,
		// drawEmptyPanels off and panel 0 empty, the header count is 3, so panels 0 to 2 form the
		// header.
		switch (vMode)
		{
			case NO_HEADER:
				if (panels.size() > getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels))
				{
					for (int i = (getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels)); i < panels.size(); i++)
						pList.add(panels.get(i));
                }
				break;
			case NORMAL:
			{
				pList.addAll(panels);
				break;
			}
			case HEADER_ONLY:
				for (int i = 0; i < getnVHeaderPanels(p.getnVfreeze(), p.drawEmptyPanels) && i < panels.size(); i++)
					pList.add(panels.get(i));
				break;
        }
        
        // Positions are computed only for the selected subset, starting at x, and a value of -1
        // marks a panel that is not drawn.
        final float[] panelXPos = getPanelXpos(pList, x, p, prop);
        for (int i = 0; i < panelXPos.length; i++)
        {
            if (panelXPos[i] < 0)
                continue;
            pList.get(i).drawBackground(g, panelXPos[i], y, p, prop, mode);
        }
        
        // The right edge comes from getWidth over the whole panel list, whatever vMode selected,
        // and it ends every correlation span that reaches the last panel.
        final float maxXpos = x + getWidth(p);
        // Each span of correlation lines starts at the first visible panel after the last panel
        // that draws its own lines. It ends at the left edge of the next panel that draws lines of
        // this type, or at maxXpos at the last panel. For example, A at 0 without lines, B at 100
        // with lines, C at 150 without lines, and maxXpos 230 give spans from 0 to 100 and from
        // 150 to 230.
        for (final CorrelationType cType: correlationLines.keySet())
        {
            int start = 0;

            for (int i = 0; i < pList.size(); i++)
            {
                if (panelXPos[i] < 0)
                {
                    // Hidden panels at the start of a span move the span start past them, so a
                    // span never begins at -1.
                    if (i == start)
                        start++;
                    continue;
                }
           
                if (!pList.get(i).drawsLines(cType) && i != pList.size() - 1)
                    continue;
           
                drawCorrelationLines(g, panelXPos[start], pList.get(i).drawsLines(cType) ? panelXPos[i] : maxXpos, y, p, mode, correlationLines.get(cType));
            
                // After a span is drawn, start moves to the next visible panel after i.
                for (start = i + 1; start < panelXPos.length; start++)
                {
                   if (panelXPos[start] >= 0)
                      break;
                }
            }
       
            // This draws the span that is still open when the loop ends, for example when the last
            // panel is hidden, from the pending start to the right edge.
            if (start < panelXPos.length)
                drawCorrelationLines(g, panelXPos[start], maxXpos, y, p, mode, correlationLines.get(cType));
        }
        
        // All content is drawn in pass 0 and all frames in pass 1, so every frame is painted
        // after, and so over, the content of every panel.
        final int CONTENT = 0;
        final int FRAME = 1;
        
        for (int k = 0; k < 2; k++)
        {
        for (int i = 0; i < pList.size(); i++)
        {
            final SBPanel panel = pList.get(i);

            if (panelXPos[i] < 0)
                continue;
            switch (k)
            {
                case CONTENT:
                		panel.draw(g, panelXPos[i], y, p, prop, mode, correlationLines);
                	break;
                case FRAME:
                {
                    // Overplot panels get no frame; this continue moves on to the next panel, not
                    // out of the switch.
                    if (panel.isOverplot())
                        continue;
                    // No frame is drawn for a panel of non-zero width that sits at exactly the
                    // same x as a previous panel of non-zero width.
                    if (i > 0 && panel.getWidth(prop) > 0 && Math.abs(panelXPos[i] - panelXPos[i - 1]) == 0 && pList.get(i - 1).getWidth(prop) > 0)
                        continue;
                    
                    // NO_HEADER draws only an outline; NORMAL and HEADER_ONLY draw the frame with
                    // templated caption and sub-caption, then the sub-header.
                    switch (mode)
                    {
						case NO_HEADER:
							panel.drawOutline(g, panelXPos[i], y, p, prop, mode);
                            break;
                        case NORMAL:
						case HEADER_ONLY:
							panel.drawFrame(g, panelXPos[i], y, p, this, panel.getTemplatedCaption(p, prop), panel.getTemplatedSubCaption(p));
                            panel.drawSubHeader(g, panelXPos[i], y, p, prop);
                            break;
                    }
                    break;
                }
            }
        }
        }
        
        return maxXpos;
    }

    /**
     * @return An array of x-coordinates of panels. A skipped panel (#2: hideAdjacentBlankPanels, #3: empty panel without drawEmptyPanels,
     * #4: panel narrower than 1) is set to -1. An overplot panel has the same x-position as the nearest plotted panel to its left.
     */
    static float[] getPanelXpos(List<SBPanel> panelList, float x, ChartProperties p, BlockProperties prop)
    {
        // For example, with x = 10, A (width 100), B (overplot), C (empty, drawEmptyPanels off), D
        // (width 0.5) and E (width 60) get 10, 10, -1, -1 and 110. An empty panel is hidden before
        // the overplot test, so an empty overplot panel is hidden as well, unless it has overplot
        // panels of its own.
        final float[] panelXPos = new float[panelList.size()];
        float xpos = x;
        SBPanel lastPlottedPanel = null;
        
        for (int i = 0; i < panelList.size(); i++)
        {
            final SBPanel panel = panelList.get(i);
            final List<SBPanel> overplotPanels = panel.getOverplotPanels(p);
            
            if (!p.drawEmptyPanels && !panel.hasData(prop) && overplotPanels.isEmpty()) // #3: empty panel without drawEmptyPanels and without overplotting anything
                panelXPos[i] = -1;
            else if (panel.isOverplot() && i > 0) // overplotted panel
            {
                int prevPlottedPanel = 1; // distance back to the nearest previous panel that was plotted
                while (i - prevPlottedPanel > 0 && panelXPos[i - prevPlottedPanel] < 0) // skip hidden panels immediately to the left of this panel
                    prevPlottedPanel++;
                
                // When every panel to the left is hidden, the walk stops at index 0 and copies its
                // value, so the overplot panel may itself get -1.
                panelXPos[i] = panelXPos[i - prevPlottedPanel];
            }
            else if (p.hideAdjacentBlankPanels && panel.getPanelType() == PanelType.BLANK && lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK) // #2
                panelXPos[i] = -1;
            else
            {
		        float panelWidth = panel.getWidth(prop);
                if (panelWidth < 1) // #4 - mirrors getWidth, which skips such panels
                    panelXPos[i] = -1;
                else
            	{
            	    panelXPos[i] = xpos;
                    xpos += panelWidth;
                    lastPlottedPanel = panel;
                }
            }
        }
        return panelXPos;
    }
    
  	public void drawCorrelationLines(SBGraphics g, float x, float x2, float y, ChartProperties cp, Chart.Mode mode, HashSet<CorrelationPoint> cLines)
    {
        // Nothing is drawn without points for the type, or when the span is narrower than one
        // unit.
        if (cLines == null || Math.abs(x - x2) < 1)
            return;

        // Each point's ypos is relative to the top of the data area below the header, and both
        // ends use the same y, so every line is horizontal.
        float ypos = y + getPanelHeaderHeight(cp, mode);
        for (final CorrelationPoint point : cLines)
            CorrDrawUtils.drawCorrelationLine(g, point.line(), x, x2, ypos + point.ypos(), ypos + point.ypos(), false, cp, point.bnd());
    }
    
    public synchronized ChartPanel getPanel(float x, float y, ChartProperties cp)
    {
        // Only x is used and y is ignored; positions start at 0, so x is relative to the block's
        // left edge. Because only the right edge is tested, any x left of the first visible panel
        // returns that panel.
        final float[] panelXPos = getPanelXpos(panels, 0, cp, prop); // the panels as drawn, hidden ones at -1
        for (int i = 0; i < panels.size(); i++)
        {
            final SBPanel p = panels.get(i);
            if (panelXPos[i] >= 0 && !p.isOverplot() && x < panelXPos[i] + p.getWidth(prop))
                return p;
        }
        return null;
    }
    
    public synchronized void addPanel(SBPanel panel)
    {
        // A panel with no block yet is accepted, but a panel already bound to another block is
        // rejected. The block registers as the panel's listener and raises a property change.
        if (panel.getBlock() != null && panel.getBlock() != this)
            throw new IllegalStateException("Attempt to add panel with wrong block context to " + this);
        panels.add(panel);
        panel.registerListener(this);
        setPropertyChanged();
    }
    
    @Override
    public void addMember(ChartPanel m)
    {
        // Only SBPanel members can be stored; any other ChartPanel type is rejected.
        if (m instanceof final SBPanel panel)
        	addPanel(panel);
        else
            throw new IllegalArgumentException("Cannot add member of type '" + m.getClass() + "' to ChartBlock");
    }

    public SBPanel replacePanel(SBPanel panel, PanelTemplate template) throws SQLException, SBException
    {
        assert this instanceof WellBlock;
        // The old panel must be in this block, and the new template must have the same type. When
        // the template ID is unchanged, the same panel is returned and nothing changes.
        if (!panels.contains(panel))
            throw new IllegalStateException("Attempt to replace panel not in block");
        if (panel.getTemplate().getType() != template.getType())
            throw new IllegalArgumentException("Incompatible panel template types");
        if (panel.getTemplateID().intValue() == template.getID())
            return panel;
        
        // The new PanelOcc keeps the old interp ID, captions, caption orientation, scheme ID and
        // panel number, so only the template changes.
        final PanelOcc newPanelOcc = new PanelOcc(template.getID(), panel.getPanelOcc().getInterpID(), panel.getPanelOcc().getCaption(), panel.getPanelOcc().getSubCaption(), 
            panel.getPanelOcc().getCapOrient(), panel.getPanelOcc().getSchID());
        newPanelOcc.setPanelNo(panel.getPanelOcc().getPanelNo());
        
        final SBPanel newPanel = (SBPanel) PanelFactory.createPanel(this, template, newPanelOcc);
        newPanel.registerListener(this);
        // The new panel takes the old panel's index, and the listener moves from the old panel to
        // the new one.
        panels.set(panels.indexOf(panel), newPanel);
        panel.deleteListener(this);
        setPropertyChanged();
        return newPanel;
    }
    
    public void addPanels(Collection<SBPanel> panels)
    {
        // The parameter hides the panels field; each element goes through addPanel and its block
        // check in turn.
        for (final SBPanel p: panels)
            addPanel(p);
    }
    
    public synchronized void addPanelAt(int index, SBPanel panel)
    {
        if (panel.getBlock() != null && panel.getBlock() != this)
            throw new IllegalStateException("Attempt to add panel with wrong block context to " + this);
        // An index outside 0..size makes LinkedList.add throw before any listener is registered.
        // The change notification here carries the added panel.
        panels.add(index, panel);
        panel.registerListener(this);
        setPropertyChanged(panel);
    }
    
    public List<SBPanel> getPanels()
    {
        // A copy, so callers can iterate or change it without touching the block's list.
        return new LinkedList<>(panels);
    }
    @Override
    public Stream<ChartPanel> members()
    {
        return new LinkedList<ChartPanel>(panels).stream();
    }
    
    @Override
    public void clearMembers()
    {
        clearPanels();
    }
    
    public synchronized void clearPanels()
    {
        // Returning early on an empty list avoids a change notification when nothing is removed.
        if (panels.isEmpty())
            return;
        for (final SBPanel panel: panels)
            panel.deleteListener(this);
        panels.clear();
        setPropertyChanged();
    }
    
    @Override
    public BlockProperties getProp()
    {
        return prop;
    }
    
    public int getSize() {
        return panels.size();
    }
    
    @Override
    public boolean isEmpty() {
        return panels.isEmpty();
    }
    
    @Override
    public synchronized void removePanel(ChartPanel p)
    {
        // A non-SBPanel or a panel not in the list is ignored; a removal raises only a soft
        // change.
        if (!(p instanceof final SBPanel panel && panels.remove(panel)))
            return;
        panel.deleteListener(this);
        setSoftChanged();
    }
    /**
     * Uses the same skip rules as getPanelXpos, so the sum matches the drawn extent. A trailing
     * plotted blank panel is then taken off: A (100) followed by a blank (20) gives 100.
     */
    @Override
    public synchronized float getWidth(ChartProperties cp)
    {
        float width = 0;
        SBPanel lastPlottedPanel = null;
        
        for (final SBPanel panel: panels)
        {
            if (!(cp.drawEmptyPanels || panel.hasData(prop) || !panel.getOverplotPanels(cp).isEmpty())) // #3: empty panel without drawEmptyPanels and without overplotting anything
                continue;
            if (panel.isOverplot())
                continue;
            if (cp.hideAdjacentBlankPanels && panel.getPanelType() == PanelType.BLANK && lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK) // #2
                continue;
            
            final float panelWidth = panel.getWidth(prop);
            if (panelWidth < 1) // #4
                continue;
                
            width += panelWidth;
            lastPlottedPanel = panel;
        }
        
        if (lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK)
            width -= lastPlottedPanel.getWidth(prop);
        return width;
    }
    
    public abstract Point2D.Float getPanelOrigin(SBPanel panel, float x, float y, Chart.Mode mode, float offset, ChartProperties cp);
    public Float getPanelOrigin(SBPanel panel, ChartProperties cp, boolean excludeRowHeader)
    {
		// Returns the x offset from the block's left edge, or null when the panel is not in the
		// block.
		if (!panels.contains(panel))
			return null; 
		
		float xpos = 0;
		float lastXpos = 0;
		SBPanel lastPlottedPanel = null;
		for (int i = 0; i < panels.size(); i++)
		{
			// With excludeRowHeader, the first cp.getnVfreeze() list positions are skipped by
			// index, so a frozen target panel yields null.
			if (excludeRowHeader && i < cp.getnVfreeze())
				continue;

			final SBPanel p = panels.get(i);
			// The target is matched before the skip rules run, so a hidden target still gets the
			// current running x. An overplot target gets the x of the last plotted panel.
			if (p == panel)
				return p.isOverplot() && lastPlottedPanel != null ? lastXpos : xpos;
			if (!(cp.drawEmptyPanels || p.hasData(prop) || !p.getOverplotPanels(cp).isEmpty()) || p.isOverplot())
				continue;
			if (cp.hideAdjacentBlankPanels && p.getPanelType() == PanelType.BLANK && lastPlottedPanel != null && lastPlottedPanel.getPanelType() == PanelType.BLANK)
				continue;
			final float panelWidth = p.getWidth(prop);
			if (panelWidth < 1)
				continue;
			lastXpos = xpos;
			xpos += panelWidth;
			lastPlottedPanel = p;
		}
		return null;
    }

    @Override
    public void update(Observable o, Object arg)
    {
		// Only notifications from this block's own template are handled, and nothing happens while
		// updatingTemplate is set.
		if (o == this.getTemplate())
		{
            if (updatingTemplate)
                return;

            // a panel list update only applies if it matches this block's panels
            if (arg != null && arg instanceof List)
            {
                // A list argument has to equal this block's PanelOcc list in order and content;
                // otherwise the update belongs to another block using the same template.
                final LinkedList<PanelOcc> temp = new LinkedList<>();
                for (final SBPanel panel: panels)
                    temp.add(panel.getPanelOcc());
                if (!arg.equals(temp))
                    return;
            }
            
            updateFromTemplate(getTemplate());
			notifyListeners(); 
		}
    }
    
    @Override
    public synchronized void updateFromTemplate(BlockTemplate template)
    {
        // After the base update, alternative properties are pruned to the alternative scale types
        // that the member panels' templates still declare.
        super.updateFromTemplate(template);
        if (prop.nAltProp() > 0)
            prop.retainAltProp(members().map(m -> m.getTemplate().getAltPropType()).flatMap(Optional::stream).collect(Collectors.toSet()));
    }

    public void copyTemplate(BlockTemplate template)
	{
        // A template can be set only once, on a block that has none.
        if (getTemplate() != null)
            throw new IllegalStateException("Illegal attempt to switch block template");
        updateFromTemplate(template);
        notifyListeners();
    }

    @Override
    public float getHeaderHeight(ChartProperties cp)
    {
        // The chart's panel header height; getPanelHeaderHeight takes the larger of this and the
        // same chart value.
        return cp.getPanelHeaderHeight();
    }

    @Override
    public void prepareData(ChartUpdate update)
    {
    }
    
	@Override
    public synchronized void setData(ChartEvent e, ChartUpdate update) throws SBException, SQLException, IOException
    {
        // A PanelType argument on the event limits the refresh to panels of that type; without
        // one, every panel reloads from the update's data sections.
        PanelType type = null;
        if (e != null && e.getArg() != null && e.getArg() instanceof PanelType)
            type = (PanelType)e.getArg();
        
        for (final SBPanel p: panels)
        {
            if (type != null && p.getPanelType() != type)
                continue;
            p.setData(update.getChartProperties(), update.getDataSections());
        }
    }
    
    @Override
    public synchronized void setData(ChartProperties cp) throws SBException, SQLException, IOException
    {
        // Every panel reloads with null data sections.
        for (final SBPanel p: panels)
            p.setData(cp, null);
    }
    
    private float scaleAge(float age)
    {
        return prop.scaleAge(age);
    }
    private float scaleDepth(float depth)
    {
        return prop.scaleDepth(depth);
    }
    
    @Deprecated
    public float scale(float value, BlockProperties.ScaleType valueType)
    {
        // Builds a new ScaleConverter for the main well on each call.
        return scale(value, valueType, getScaleConverter(getWell()));
    }
    
    public float scale(double value, BlockProperties.ScaleType valueType, ScaleConverter cachedScaleConverter)
    {
        Double convertedValue;

        // A value of another type is first converted to the block's scale type; a failed
        // conversion gives 0 rather than an exception.
        if (valueType != prop.scaleType)
        {
            convertedValue = cachedScaleConverter.convert(value, valueType, prop.scaleType);
            if (convertedValue == null)
                return 0;
        }
        else
            convertedValue = value;
        

        // This switch has no default, so it covers every ScaleType constant: age values go through
        // the age scaling, and all the others through the depth scaling.
        return switch (prop.scaleType)
        {
            case AGE		-> scaleAge(convertedValue.floatValue());
            case MD, TVD, SUBSIDENCE, TWT-> scaleDepth(convertedValue.floatValue());
        };
    }

    public float[] scaleToAll(double value, BlockProperties.ScaleType valueType, ScaleConverter cachedScaleConverter)
    {
        // A single input can convert to several values; each one is scaled, so an empty conversion
        // gives an empty array.
        double[] convertedValues = cachedScaleConverter.convertToAll(value, valueType, prop.scaleType);
        float[] scaledValues = new float[convertedValues.length];
        for (int i = 0; i < scaledValues.length; i++)
        {
            scaledValues[i] = switch (prop.scaleType) {
                case AGE -> scaleAge((float) convertedValues[i]);
                case MD, TVD, SUBSIDENCE, TWT -> scaleDepth((float) convertedValues[i]);
            };
        }
        return scaledValues;
    }

    public float scaleMeasuredDepth(double valueAsMD, ScaleConverter cachedScaleConverter)
    {
        // The converter changes the measured depth to the block's scale type and trims it, and the
        // result is then scaled like any other value.
        double convertedValue = cachedScaleConverter.convertAndTrimMeasuredDepth(valueAsMD);

        return switch (prop.scaleType)
        {
            case AGE -> scaleAge((float) convertedValue);
            case MD, TVD, SUBSIDENCE, TWT -> scaleDepth((float) convertedValue);
        };
    }

    public float scaleLimitOfPlottableRange(ScaleConverter cachedScaleConverter, IBlockProperties.ScaleLimitType limitType)
    {
        // The limit is read as a measured depth and converted to the block's scale type; a missing
        // limit or a failed conversion gives 0.
        Double value = cachedScaleConverter.getScaleLimitAsMeasuredDepth(limitType).orElse(null);
        if (value == null)
            return 0;

        Double convertedValue = cachedScaleConverter.convert(value.doubleValue(), BlockProperties.ScaleType.MD);
        if (convertedValue == null)
            return 0;

		return switch (prop.scaleType)
        {
            case AGE -> scaleAge(convertedValue.floatValue());
            case MD, TVD, SUBSIDENCE, TWT -> scaleDepth(convertedValue.floatValue());
        };
    }
    
	/**
	 * @param min
	 *            - if true return minimum age, if false return maximum age
	 */
    public float getAgeLimit(boolean min)
    {
        // Index 0 holds the minimum age and index 1 the maximum, both taken from the block's own
        // min and max.
        return getAgeLimits(null, null)[min ? 0 : 1];
    }

    public float[] getAgeLimits(Float minDepth, Float maxDepth)
    {
        // In AGE the block's min and max are returned as they are. In other modes they are turned
        // into depths and passed to the interp's LOC, and without an interp or LOC the result is
        // {0, 0}.
        float minValue = prop.getMin();
        float maxValue = prop.getMax();
        float[] limits = {minValue, maxValue };
        
        switch (prop.scaleType)
        {
            case AGE:
                return limits;
            case MD:
                break;
            case TWT:
                // Given bounds replace the TWT conversion; maxDepth is then unboxed too, so it
                // must not be null when minDepth is set.
                if (minDepth != null)
                {
                    limits[0] = minDepth;
                    limits[1] = maxDepth;
                }
                else if (getTWTList() != null)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        // The minimum TWT uses the first matching depth and the maximum the last
                        // one. With no match, the maximum falls back to the base depth of the TWT
                        // list and the minimum to 0.
                        final TWTDepth[] d = getTWTList().getDepths(limits[i]);
                        if (d != null && d.length > 0)
                        {
                            int index = 0;
                            if (i == 1)
                                index = d.length - 1;
                            
                            limits[i] = (float) d[index].getDepth();
                        }
                        else if (i == 1)
                            limits[i] = (float) getTWTList().getBaseDD();
                        else
                            limits[i] = 0.0f;
                    }
                }
                break;
            default:
                // TVD and subsidence end up here. getDepth takes a flag that is true only for the
                // minimum, and a missing match falls back to base TVD for the maximum or 0 for the
                // minimum.
                if (minDepth != null)
                {
                    limits[0] = minDepth;
                    limits[1] = maxDepth;
                }
                else if (getTVDList() != null)
                {
                    for (int i = 0; i < 2; i++)
                    {
                        final TVDepth d = getTVDList().getDepth(limits[i], i == 0, null, null);
                        if (d != null)
                            limits[i] = (float) d.getDDepth();
                        else if (i == 1)
							limits[i] = (float) getTVDList().getBaseTVD();
                        else
							limits[i] = 0.0f;
                    }
                    
                }
        }
		if (getInterp() == null || getInterp().getLOC() == null)
        {
            limits[0] = 0;
            limits[1] = 0;
			return limits;
		}
		return getInterp().getLOC().getAgeLimits(limits[0], limits[1]);
	}

	public float[] getTVDLimits(Float minDepth, Float maxDepth)
	{
        float minValue = prop.getMin();
        float maxValue = prop.getMax();
        float[] limits;
        
        // Caller bounds are used only when both are given; otherwise the block's own min and max.
        if (minDepth != null && maxDepth != null)
            limits = new float[] { minDepth, maxDepth };
        else
			limits = new float[] { prop.getMin(), prop.getMax() };

		switch (prop.scaleType)
		{
			case AGE:
			case TWT:
				// Without caller bounds, AGE and TWT limits are first turned into depths, and the
				// TVD list then converts them to TVD at the end of the method.
				if (minDepth == null)
				{
					if (prop.scaleType == BlockProperties.ScaleType.AGE)
					{
						if (getInterp() == null || getInterp().getLOC() == null)
						{
							limits[0] = 0;
							limits[1] = 0;
							return limits;
						}
						limits[0] = (float) getInterp().getLOC().getDepth(minValue, null, null, true);
						limits[1] = (float) getInterp().getLOC().getDepth(maxValue, null, null, false);
						// The LOC returns -1 when an age has no depth, and the LOC depth range is
						// used in its place.
						if (limits[0] == -1)
							limits[0] = (float) getInterp().getLOC().getMinDepth();
						if (limits[1] == -1)
							limits[1] = (float) getInterp().getLOC().getMaxDepth();
					}
					else if (prop.scaleType == BlockProperties.ScaleType.TWT)
					{
						if (getTWTList() != null && getTWTList().getSize() > 0)
						{
							TWTDepth[] d;
							d = getTWTList().getDepths(minValue);
                            if (d.length > 0)
							    limits[0] = (float) d[0].getDepth();
							else
								limits[0] = (float) getTWTList().getTopDD();
								d = getTWTList().getDepths(maxValue);
                            if (d.length > 0)
								limits[1] = (float) d[0].getDepth();
							else
								limits[1] = (float) getTWTList().getBaseDD();
						}
					}
					else
						assert (false);
				}
				break;
			case MD: // both min & max provided
				break;
			case SUBSIDENCE:
				// Subsidence limits are returned as a new array with no conversion.
				return new float[] { limits[0], limits[1] };
			case TVD:
			{
				// TVD with caller bounds treats them as depths and converts both, extrapolating as
				// needed; otherwise the block's values are already TVD and are returned unchanged.
				if (minDepth != null && maxDepth != null)
				{
					if (getTVDList() != null)
					{
						// TVDList may not have min-max in order
						double tvd = getTVDList().getTVDwithExtrapolation(minDepth).getTVDepth();
						double tvd2 = getTVDList().getTVDwithExtrapolation(maxDepth).getTVDepth();
						return new float[]
						{	(float) Math.min(tvd, tvd2), (float) Math.max(tvd, tvd2)};
	                }
					return limits;
	            }
                return limits;
            }
			default:
				assert (false);
		}
		// MD, and AGE or TWT once they are depths, are converted to TVD here when a TVD list
		// exists.
		if (getTVDList() != null)
		{
			limits = getTVDList().getTVDlimits(limits[0], limits[1]);
		}
		return limits;
	}

	/**
	 * Get the limits of the deviation survey between which we have TVD.
	 *
	 * @return limits between which the TVD list has data
	 */
	public FloatRange getDeviationSurveyDDLimits()
	{
		// With several wells, the result spans the widest range over all wells that have a TVD
		// list, for example [100, 900] and [50, 700] give [50, 900]. With a single well, it uses
		// the main well's list, and null means no well has one.
		FloatRange limits = null;
		
		if (getWells().size() > 1)
		{
			for (Well w: getWells())
			{
				TVDList l = getTVDList(w);
                if (l != null)
                {
                    TVDepth[] wellLimits = l.getDeviationSurveyLimits();
					if (limits == null)
						limits = new FloatRange((float) wellLimits[0].getDDepth(), (float) wellLimits[1].getDDepth());
                    else
                    {
                        float minLimit = Math.min(limits.getMin(), (float) wellLimits[0].getDDepth());
						float maxLimit = Math.max(limits.getMax(), (float) wellLimits[1].getDDepth());
                        limits = new FloatRange(minLimit, maxLimit);
					}
				}
			}
		}
		else
			if (getTVDList() != null)
			{
                TVDepth[] wellLimits = getTVDList().getDeviationSurveyLimits();
				limits = new FloatRange((float) wellLimits[0].getDDepth(), (float) wellLimits[1].getDDepth());
			}        
		return limits;
	}
	
	/**
	 * Get the limits of the deviation survey between which we have TVD.
	 *
	 * @return limits between which the TVD list has data
	 */
	public FloatRange getDeviationSurveyTVDLimits()
	{
		// Same union as the depth version, but using TVD values; a well whose survey limit has no
		// TVD at either end is skipped.
		FloatRange limits = null;
		
		if (getWells().size() > 1)
		{
			for (Well w: getWells())
			{
				TVDList l = getTVDList(w);
                if (l != null)
                {
                    TVDepth[] wellLimits = l.getDeviationSurveyLimits();
					if (wellLimits[0].getTVDepth() == null || wellLimits[1].getTVDepth() == null)
						continue;
                    if (limits == null)
						limits = new FloatRange(wellLimits[0].getTVDepth().floatValue(), wellLimits[1].getTVDepth().floatValue());
                    else
                    {
						float minLimit = Math.min(limits.getMin(), wellLimits[0].getTVDepth().floatValue());
						float maxLimit = Math.max(limits.getMax(), wellLimits[1].getTVDepth().floatValue());
                        limits = new FloatRange(minLimit, maxLimit);
					}
				}
			}
		}
		else
			if (getTVDList() != null)
			{
                TVDepth[] wellLimits = getTVDList().getDeviationSurveyLimits();
				if (wellLimits[0].getTVDepth() != null && wellLimits[1].getTVDepth() != null)
					limits = new FloatRange(wellLimits[0].getTVDepth().floatValue(), wellLimits[1].getTVDepth().floatValue());
			}
		return limits;
	}
	/**
	 * 
	 * @param min - true if min limit required, false if max required
	 */
	public float getMDLimit(boolean min)
	{
        // MD returns the block value unchanged. Every other type turns it into a measured depth,
        // and subsidence falls to the end of the method.
        float value = min ? prop.getMin() :	prop.getMax();

		switch (prop.scaleType)
        {
			case MD:
				return value;
            case AGE:
                if (getInterp() == null || getInterp().getLOC() == null)
                    return 0;
                // The min flag chooses which depth the LOC returns; -1 means no depth, and the
                // LOC's min or max depth is used in its place.
                value = (float) getInterp().getLOC().getDepth(value, null, null, min);
				if (value == -1)
					value = min? (float)getInterp().getLOC().getMinDepth() : (float)getInterp().getLOC().getMaxDepth();
                return value;
            case TVD:
				if (getTVDList() != null)
                {
					// All measured depths matching the TVD value are sorted by depth, so the
					// minimum takes the shallowest and the maximum the deepest.
					final TVDepth[] depths = getTVDList().getDepthsWithExtrapolation(value);
					Arrays.sort(depths, new Comparator<TVDepth>()
					{
						@Override
						public int compare(TVDepth o1, TVDepth o2)
						{
							return Double.compare(o1.getDDepth(), o2.getDDepth());
						}
					});
                    if (depths != null && depths.length > 0)
                        return min ? (float) depths[0].getDDepth() : (float) depths[depths.length - 1].getDDepth();
                }
				return value;
            case TWT:
                if (getTWTList() != null)
                {
                    // TWT values outside the list's range are clamped to its top or base depth;
                    // inside, the first match serves the minimum and the last the maximum.
                    if (value < getTWTList().getTopTWT())
                        return (float) getTWTList().getTopDD();
                    if (value > getTWTList().getBaseTWT())
                        return (float) getTWTList().getBaseDD();
                    final TWTDepth[] twt = getTWTList().getDepths(value);
                    if (twt != null && twt.length > 0)
                    {
                        int index = 0;
                        if (!min)
                            index = twt.length - 1;
                        return (float) twt[index].getDepth();
                    }
                    assert(false);
                }
				return value;
            case SUBSIDENCE:
				break;
			default:
				assert (false);
		}
		
		// Subsidence gives 0 as the minimum and the span as the maximum: min 200 and max 1500 give
		// 0 and 1300.
		if (min)
            return 0;
        return (prop.getMax() - prop.getMin());
        }

    /**
     * @return - scale relative to MD
     */
	public float getScale()
	{
		// In AGE mode the scale is derived from the MD span over the block height: MD 1000 to 3000
		// over height 400 gives 2000 / 400 * 1000 = 5000.
		if (prop.scaleType == BlockProperties.ScaleType.AGE)
            return (getMDLimit(false) - getMDLimit(true)) / getHeight() * 1000;
        return prop.getScale(prop.getLongestSection());
    }

    /**
     * @return - age range per unit of block height
     */
	public float getAgeScale()
	{
		// AGE mode gives the inverse of the longest section's scale. Other modes give the age span
		// over the height: ages 10 and 30 over height 200 give 0.1.
		switch (prop.scaleType)
		{
			case AGE:
                return 1 / prop.getScale(prop.getLongestSection());
            default:
                float[] ageLimits = getAgeLimits(null, null);
                return (Math.abs(ageLimits[0] - ageLimits[1])) / getHeight();
        }
    }
    
    public TVDList getTVDList() 
    {
        return getTVDList(getWell());
    }

    public TWTList getTWTList() 
    {
        return getTWTList(getWell());
    }
    
   /**
    * True only for an SBPanel held by this block.
    */
   boolean contains(ChartPanel panel)
   {
	   if (panel instanceof final SBPanel sbPanel)
		   return panels.contains(sbPanel);
	   return false;
   }
    
   public void setSelectedPanels(ChartPanel selection)
    {
        // Only the exact selected instance is marked as selected occurrence, while every panel
        // sharing its template ID is marked as template-selected. A null selection clears both
        // flags.
        panels.forEach(p ->
        {
            p.setPanelOccSelected(selection == p);
            if (selection != null)
                p.setTemplateSelected(SB.equal(p.getTemplateID(), selection.getTemplateID()));
            else
                p.setTemplateSelected(false);
        });
    }
	@Override
	public synchronized boolean removeSelectedPanel()
	{
        if (getSelectedPanel().isEmpty())
            return false;
        
        final ChartPanel selection = getSelectedPanel().get();
        // The index is taken before removal; afterwards the panel now at that index is selected,
        // or the previous one when the last was removed. With three panels, removing index 2
        // selects index 1.
        int index = panels.indexOf(selection);
        
        removePanel(selection);
        if (!panels.isEmpty())
        {
            if (index == panels.size())
                index--;
            setSelectedPanel(panels.get(index));
		}
        return true;
    }
    @Override
    public synchronized boolean moveSelectedPanel(boolean left)
    {
        // Returns false when nothing is selected.
        return getSelectedPanel().map(p -> movePanel((SBPanel) p, left)).orElse(false);
    }
    public synchronized boolean movePanel(SBPanel selected, boolean left)
    {
        if (!panels.contains(selected))
        {
            assert(false);
            return false;
        }

        int index = panels.indexOf(selected);
        
        // A panel at the edge in the requested direction stays put and gives false.
        if (left && index == 0 || !left && index == panels.size() - 1)
            return false;
        
        // The panel is swapped with its neighbour, for example index 2 moved left ends at index 1.
        // Overplot grouping is positional, so a move can change which base an overplot panel
        // attaches to.
        panels.remove(selected);
        if (left)
            panels.add(index - 1, selected);
        else
            panels.add(index + 1, selected);
        setSoftChanged();
        return true;
    }
    
    public void setMin(float min, int section) throws InvalidFieldException
    {
        // These overloads target the block's own properties, and the ones without a section use
        // section 0.
        setMin(min, null, section);
    }

    public void setMin(float min) throws InvalidFieldException
    {
        setMin(min, null, 0);
    }
    
    public void setAltMin(float min, BlockProperties.ScaleType altType) throws InvalidFieldException
    {
        setMin(min, altType, 0);
    }
    
    private void setMin(float min, BlockProperties.ScaleType altType, int section) throws InvalidFieldException
    {
        // The change goes to the alternative properties for altType, or to the block's own
        // properties when altType is null.
        BlockProperties bp = altType == null ? prop : prop.getAltProp(altType);
        if (min > bp.getMax(section))
            throw new InvalidFieldException("Minimum can't be greater than maximum");
		// Changes of 0.01 or less are ignored without notification, so setting 100.005 over 100
		// does nothing.
		if (Math.abs(min - bp.getMin(section)) > 0.01)
        {
            bp.setMin(min, section);
            setPropertyChanged();
            notifyListeners();
        }
    }
    
    public void setMax(float max, int section) throws InvalidFieldException
    {
        setMax(max, null, section);
    }

    public void setMax(float max) throws InvalidFieldException
    {
        setMax(max, null, 0);
    }

    public void setAltMax(float max, BlockProperties.ScaleType altType) throws InvalidFieldException
    {
        setMax(max, altType, 0);
    }

    private void setMax(float max, BlockProperties.ScaleType altType, int section) throws InvalidFieldException
    {
        // Mirrors setMin: the value may not fall below the minimum, and changes of 0.01 or less
        // are ignored.
        BlockProperties bp = altType == null ? prop : prop.getAltProp(altType);
        if (max < bp.getMin(section))
            throw new InvalidFieldException("Maximum can't be less than minimum");
        if (Math.abs(max - bp.getMax(section)) > 0.01)
        {
            bp.setMax(max, section);
            setPropertyChanged();
            notifyListeners();
        }
    }

    public void setScaleLimits(Float topMD, Float baseMD) throws InvalidFieldException
    {
        // Measured depths are converted to the block's scale type; a null argument or a failed
        // conversion leaves that bound as it is.
        final ScaleConverter sc = getScaleConverter(getWell());
        if (topMD != null)
        {
            Double convertedMin = sc.convertMeasuredDepth(topMD.doubleValue());
            if (convertedMin != null)
            {
                prop.setOverallMin(convertedMin.floatValue());
                setPropertyChanged();
            }
        }
        if (baseMD != null)
        {
            Double convertedMax = sc.convertMeasuredDepth(baseMD.floatValue());
            if (convertedMax != null)
            {
                prop.setOverallMax(convertedMax.floatValue());
                setPropertyChanged();
            }
        }
        // Listeners are notified even when neither bound changed.
        notifyListeners();
    }
    
    public static float[] getDefaultDepthBounds(Well well, float scale) throws SQLException
    {
        // Both sample depths are padded by scale * 0.003 before WellBlock picks the bounds, for
        // example 3 units each way at scale 1000.
        double tDepth = WellBlock.getDefaultDepthBound(true, well.getTopSampleDepth() - scale * 0.003, well.getBaseSampleDepth() + scale * 0.003, well.getWellUnits());
        double bDepth = WellBlock.getDefaultDepthBound(false, well.getTopSampleDepth() - scale * 0.003, well.getBaseSampleDepth() + scale * 0.003, well.getWellUnits());
        
        // For a well section whose range crosses zero and reaches below 10, the top is clamped to
        // 0.
        if (well.getSectionType() == SectionType.WELL && tDepth < 0.0 && bDepth > 10.0)
            tDepth = 0.0;
        // A range that is almost nothing is widened by 5 on each side: 1200 to 1200 becomes 1195
        // to 1205.
        if (Math.abs(tDepth - bDepth) < 0.0029f)
        {
            tDepth -= 5.0;
            bDepth += 5.0;
        }
        
        return new float[]
        	{(float) tDepth, (float) bDepth};
    }
    
    public void setScale(float scale, int section)
    {
        setScale(scale, null, section);
    }
    
    public void setScale(float scale)
    {
        setScale(scale, null, 0);
    }
    
    public void setAltScale(float scale, BlockProperties.ScaleType altType)
    {
        setScale(scale, altType, 0);
    }
    
    private void setScale(float scale, BlockProperties.ScaleType altType, int section)
    {
        BlockProperties bp = altType == null ? prop : prop.getAltProp(altType);
        // Scheme blocks ignore changes under 0.001 and keep four significant figures. Other blocks
        // ignore changes under 1 and truncate toward zero, so 1234.7 becomes 1234.
        switch (getBlockType())
        {
            case SCHEME:
                if (Math.abs(scale - bp.getScale(section)) < 0.001)
                    return;
                scale = (float) SB.roundToSignificantFigures(scale, 4); // keep four significant figures
                break;
            default:
                if (Math.abs(scale - bp.getScale(section)) < 1)
                    return;
                scale = (int)scale;
                break;
        }
        // A property change is raised whenever the threshold is passed, but listeners are notified
        // only when setScale reports an actual change.
        boolean changed = bp.setScale(scale, section);
        setPropertyChanged();
        if (changed)
            notifyListeners();
    }

    public void setAltAgeLTR(boolean ageLTR, BlockProperties.ScaleType altType)
    {
        // Only the AGE alternative properties have a direction; a property change is raised only
        // when the flag actually changes, and listeners are not notified.
        assert(altType == BlockProperties.ScaleType.AGE);
        if (prop.getAltProp(altType).setAgeLeftToRight(ageLTR, getDb()))
            setPropertyChanged();
    }

    @Override
    public void setScaleType(BlockProperties.ScaleType newScaleType)
    {
        if (newScaleType == prop.scaleType)
            return;
        
        final ScaleConverter sc = getScaleConverter(getWell());
        
        //round the min/max values for conversion to reduce rounding errors introduced by conversion
        double minAsDouble = new BigDecimal(prop.getMin()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        double maxAsDouble = new BigDecimal(prop.getMax()).setScale(2, RoundingMode.HALF_UP).doubleValue();
        
        // Either conversion failing resets the range to 0 to 0 rather than keeping values of the
        // old type.
        Double convertedMin = sc.convertAndTrim(minAsDouble, prop.getScaleType(), newScaleType);
        Double convertedMax = sc.convertAndTrim(maxAsDouble, prop.getScaleType(), newScaleType);
        
        float newMin, newMax;
        if (convertedMin != null && convertedMax != null)
        {
            newMin = convertedMin.floatValue();
            newMax = convertedMax.floatValue();
        }
        else // the range cannot be converted to the new scale type
        {
            newMin = 0;
            newMax = 0;
        }
        
        // A new default scale is chosen only when the range changed: TWT uses metric defaults, AGE
        // an ideal scale (5 for a zero span), and the rest the block's units.
        if (Math.abs(newMin - prop.getMin()) > 0 || Math.abs(newMax - prop.getMax()) > 0)
        {
            final float newScale;
            
            switch (newScaleType)
            {
                case TWT:
                    newScale = (float) getDefaultScale(newMin, newMax, 'M');
                    break;
                case AGE:
					newScale = Math.abs(newMin - newMax) > 0 ? SchemeBlock.calcIdealScale(newMin, newMax) : 5f;
                    break;
                default:
                    newScale = (float) getDefaultScale(newMin, newMax, prop.units);
                    break;
            }
            
            prop.setScale(newScale);
        }
        
        prop.setMin(newMin);
        prop.setMax(newMax);

        // The notification is built before prop.scaleType is overwritten so that it holds the old
        // type.
        final ChartPropertyChangedNotification changeNotification = new ChartPropertyChangedNotification(prop.scaleType, newScaleType);
        prop.scaleType = newScaleType;
        
        setPropertyChanged(changeNotification);
        notifyListeners();
    }
    
    @Override
    public void setLabelScaleType(BlockProperties.ScaleType sc)
    {
        // Built before the setter so that it records the previous label scale type.
        final ChartPropertyChangedNotification changeNotification = new ChartPropertyChangedNotification(prop.labelScaleType, sc);
        prop.setLabelScaleType(sc);
        setPropertyChanged(changeNotification);
        notifyListeners();
    }
    
    public static double getDefaultScale(double topDepth, double baseDepth, char units)
    {
        // Any unit code other than 'F' uses the metric column. For example, a span of 250 in feet
        // gives 1200, and a negative span falls into the first band.
        double depthRange = baseDepth - topDepth;
        if (depthRange < 10)
            return units == 'F' ? 60 : 50;
        if (depthRange < 100)
            return units == 'F' ? 480 : 500;
        if (depthRange < 1000)
            return units == 'F' ? 1200 : 1000;
        if (depthRange < 3000)
            return units == 'F' ? 2400 : 2000;
        return units == 'F' ? 6000 : 5000;
    }

    public void setUnits(com.stratadata.util.depth.DepthUnits units)
    {
        // Only a different unit character marks the block changed and notifies listeners.
        if (prop.units != units.getChar())
        {
            prop.units = units.getChar();
            setPropertyChanged();
            notifyListeners();
        }
    }
    
    void setDatumOffset(float offset)
    {
        this.datumOffset = offset;
    }
    
    @Override
    public float getDatumOffset()
    {
        return datumOffset;
    }
    
    @Override
    public EnumMap<CorrelationType, HashSet<CorrelationPoint>> getCorrelationLines()
    {
        // The live map is returned, null values included; getCorrelationLines(type) is the
        // null-safe reader.
        return correlationLines;
    }
    
    @Override
    public Set<CorrelationPoint> getCorrelationLines(CorrelationType type)
    {
        // A type with no points yields an empty set instead of null.
        Set<CorrelationPoint> lineSet = correlationLines.get(type);
        if (lineSet == null)
            lineSet = Collections.emptySet();
        
        return lineSet;
    }
    
    public abstract Collection<CorrelationPoint> getYPos(CorrelationLine line, boolean correlateVisibleOnly, boolean useBlkInterp,
        ChartProperties cp, int maxUnconfidence, boolean correlateRangedIntervals) throws SBException, SQLException;
    
    @Override
    public void addCorrelationData(Correlation c, ChartProperties cp) throws SBException, SQLException
    {
        // Sets are created per type when first needed and keep accumulating until
        // clearCorrelationData; equal points collapse in the HashSet.
        HashSet<CorrelationPoint> blockSet = correlationLines.get(c.getCorrType());
        if (blockSet == null)
        {
            blockSet = new HashSet<>();
            correlationLines.put(c.getCorrType(), blockSet);
        }
        
        for (CorrelationLine l: c.getLines())
        {
            Collection<CorrelationPoint> yPos = getYPos(l, c.getVisibleOnly(), c.getUseBlockInterp(), cp, c.getMaxUnconfidence(), c.getCorrelateRangedIntervals());
            if (yPos != null)
                blockSet.addAll(yPos);
        }

        // A set still empty after adding is put back to null, so readers treat a type with no
        // points as absent.
        if (correlationLines.get(c.getCorrType()).isEmpty())
            correlationLines.put(c.getCorrType(), null);
    }
    
    public Float getYPos(CorrelationLine line)
    {
        // The search is linear and matches the line by identity; if several points share a line,
        // HashSet order decides which ypos is returned.
        final HashSet<CorrelationPoint> s = correlationLines.get(line.getCorrelationType());
        if (s != null)
        {
            for (final CorrelationPoint p : s)
            {
                if (p.line() == line )
                    return p.ypos();
            }
        }

        return null;
    }

    @Override
    public void clearCorrelationData()
    {
        // Values are set to null but keys stay, so drawPanels still visits those correlation
        // types.
        correlationLines.entrySet().forEach(entry -> entry.setValue(null));
    }

    private void drawBackgroundIGD(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode)
    {
        final List<DrawZone> intervals = getBackgroundZones();
        if (intervals == null || intervals.isEmpty())
            return;
        
        // The zones are inset by 0.1 on each side of the block width.
        x += 0.1f;
        final float totalWidth = getWidth(cp) - 0.2f;
        Iterator<DrawZone> it = intervals.iterator();
        while (it.hasNext())
        {
            final DrawZone i = it.next();
            // A zone with a lower colour is painted as a two-colour fill, and a zone without one
            // as a solid upper colour. The top uses the smaller y, so a zone given base above top
            // is still drawn.
            if (i.getLowColour() != null)
                g.paintRect(x, Math.min(i.getYTop(), i.getYBase()) + y + getPanelHeaderHeight(cp, mode), totalWidth, Math.abs(i.getYBase() - i.getYTop()), 
                    i.getUppColour(), i.getLowColour());
            else
            {
                g.setColor(i.getUppColour());
                g.fillRect(x, Math.min(i.getYTop(), i.getYBase()) + y + getPanelHeaderHeight(cp, mode), totalWidth, Math.abs(i.getYBase() - i.getYTop()));
            }
        }
        
        // Resets the drawing colour to the chart foreground for the drawing that follows.
        g.setColor(cp.foreground);
    }
    
    /**
     * Sums the raw widths of the frozen header panels, skipping empty ones when empty panels are
     * hidden; overplot and narrow-panel rules are not applied.
     */
    @Override
    public float getVheaderWidth(int nPanels, boolean drawPanelsWithNoData)
    {
        float width = 0;
        nPanels = getnVHeaderPanels(nPanels, drawPanelsWithNoData);
        for (int i = 0; i < nPanels && i < panels.size(); i++)
        {
            if (drawPanelsWithNoData || panels.get(i).hasData(prop))
                width += panels.get(i).getWidth(prop);
        }
        
        return width;
    }
    
    /**
     * With empty panels hidden, each empty panel among the leading ones adds one to the count, and
     * the loop bound grows with it. For [empty, data, empty, data] and nPanels 2, the result is 4,
     * covering two panels with data.
     */
    private int getnVHeaderPanels(int nPanels, boolean drawPanelsWithNoData)
    {
        if (drawPanelsWithNoData)
            return nPanels;
        for (int i = 0; i < nPanels && i < panels.size(); i++)
        {
            if (!panels.get(i).hasData(prop))
                nPanels++;
        }
        
        return nPanels;
    }
	public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException
	{
		// Data is copied only into a workspace that is not connected, and nothing happens when the
		// block has no well.
		if (ws.isConnected())
            throw new IllegalArgumentException("Attempt to fill chart block well data to connected workspace");
        if (getWell() == null)
            return;
		// Each well is copied into the workspace first, then each panel copies its own data and
		// adds data type codes to dataTypes.
		for (Well well : getWells())
			ws.fillWell(getDb(), well.getWellID());
	    
		for (SBPanel panel : panels)
		{
			panel.fillWorkspaceWellData(ws, dataTypes);
		}
		// correlation and background data is only copied from DB to WS when the block has a single well
		if (getWells().size() == 1)
		{
			WsWell wsWell = ws.getWell(getWellID());

			for (final HashSet<CorrelationPoint> set : correlationLines.values())
			{
				if (set == null)
					continue;
				for (final CorrelationPoint p : set)
				{
					CorrelationType type = p.line().getCorrelationType();
					InterpHdr wsHdr;
					// The interp header is added to the workspace when it is missing, so the
					// correlation objects below have an interp to go into.
					WellInterp dbInterp = getWell().getInterp(p.line().getInterpID());

					if ((wsHdr = ws.getInterp(p.line().getInterpID())) == null)
						wsHdr = ws.fillInterp(getDb().getInterp(p.line().getInterpID()));

					switch (type)
					{
						case EVENT:
							for (WellEvent event : dbInterp.getEvents())
							{
								// Only the first event matching the line's object and object type
								// by identity is copied.
								if (event.getEvent() == p.line().getObject() && event.getTypeObj() == p.line().getObjectType())
								{
									wsWell.getAddInterp(wsHdr).fillEvents(wsWell, true, event);
									dataTypes.add(16);
									break;
								}
							}
							break;
						case SURFACE:
							for (SQPick pick : dbInterp.getSQPicks())
							{
								if (pick.getSurface() == p.line().getObject())
								{
									wsWell.getAddInterp(wsHdr).fillWorkspace(wsWell, true, pick);
									dataTypes.add(14);
									break;
								}
							}
							break;
						case BIOZONE:
						case LITHO:
						case CHRONO:
							IGDScheme scheme = getDb().getIGDScheme(((IGDUnitBase) p.line().getObject()).getSchID());
							for (IGDIntervalZone zone : dbInterp.getIGDList(scheme.getIGDType()))
							{
								// A zone matches when its positive upper or lower zone ID equals
								// the unit ID of the line's object; only the first match is
								// copied.
								if (zone.getUppZone() > 0 && zone.getUppZone() == ((IGDUnitBase) p.line().getObject()).getUnitID()
										|| zone.getLowZone() > 0 && zone.getLowZone() == ((IGDUnitBase) p.line().getObject()).getUnitID())
								{
									wsWell.getAddInterp(wsHdr).fillIntervals(wsWell, true, zone);
									dataTypes.add(IGDInterval.igdType2dType(zone.getIGDType()));
									break;
								}
							}
							break;
						default:
							assert (false);
							break;
					}
				}
			}
			if (getBackgroundZones() != null)
			{
				List<IGDIntervalZone> wsZones = new ArrayList<>();
				for (DrawZone dz : getBackgroundZones())
				{
					// Only zones carrying an object are copied, and the data type code is taken
					// from the first of them.
					if (dz.getObject() != null)
						wsZones.add((IGDIntervalZone) dz.getObject());
				}
				if (!wsZones.isEmpty())
				{
					dataTypes.add(IGDInterval.igdType2dType(wsZones.get(0).getIGDType()));
					wsWell.getInterp(getInterpID()).fillIntervals(wsWell, true, wsZones.toArray(new IGDIntervalZone[wsZones.size()]));
				}
			}
		}
	}

    /**
	 * 
	 * @param base
	 * @return A list of panels that are created as overplot (drawn on top of) the base panel. Empty list if none.
	 */
	public List<SBPanel> getOverplotPanels(SBPanel base)
    {
		// Returns the run of overplot panels directly after the base, stopping at the first panel
		// that is not an overplot. The list is empty when the base is missing, last, or followed
		// by a panel that is not an overplot.
		int index = panels.indexOf(base);
		if (index < 0 || index == panels.size() - 1 || !panels.get(index + 1).isOverplot())
			return Collections.emptyList();
		
		List<SBPanel> list = new LinkedList<>();
		for (int i = panels.indexOf(base) + 1; i < panels.size(); i++)
		{
			final SBPanel onTopPanel = panels.get(i);
			if (onTopPanel.isOverplot())
				list.add(onTopPanel);
			else
				break;
		}            
		return list;
	}
}
