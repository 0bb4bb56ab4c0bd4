package ixtenix.panel;

import com.stratadata.model3.scheme.Boundary;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;
import ixtenix.util.DrawingUtils;

import model3.IGDIntervalZone;
import model3.SBdb;
import model3.SQPick;
import model3.Sample;
import model3.Surface;
import model3.Surface.SurfaceType;

import ixtenix.util.colour.ColourUtils;
import util.SB;
import util.SBException;

/**
 * Class that represents a PanelVisual that contains a Sequence. 
 */
public abstract class PanelSequences extends SBPanelHTML
{
    PanelSequencesProperties p;

    List<ChartObject> chartObjects = new LinkedList<>();
    private static final float LSTW = 0.7f; //LST width is this fraction of column width

    PanelSequences(PanelTemplate p, PanelOcc panelOcc)
    {
	super(p, panelOcc);
    }

    public PanelSequencesProperties getProperties()
    {
        return p;
    }
    
    /**
     * Only PanelSequencesProperties are accepted. Any other type, including null, throws and
     * leaves p unchanged.
     */
    public void setProperties(PanelProperties props)
    {
        if (props instanceof PanelSequencesProperties)
        {
            p = (PanelSequencesProperties)props;
        }
        else
        {
            throw new IllegalArgumentException("Wrong type of properties for PanelSequences");
        }
    }
    
    /**
     * Draw the boundaries. 
     * @param g
     * @param x
     * @param y
     * @param cp
     * @param mode
     * @param chartObjects
     */
    void drawBoundaries(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode, 
	    List<ChartObject> chartObjects, BlockProperties bp) throws SBException, SQLException
    {
	float height = bp.getHeight();
        float lastY = y + getPanelHeaderHeight(cp, mode); //y of the previous boundary, starting at the top of the block
        float blockEndY = y + getPanelHeaderHeight(cp, mode) + height; //block end, so we can calc the space below the last boundary
	for(int i = 0; i < chartObjects.size(); i ++)
	{
	    Surface.SurfaceType type;
	    int bnd;
	    String name;
            String labelString;
	    //Needs to work with Pick and Surface, but also with PseudoPick
	    if (chartObjects.get(i).getO() instanceof SQPick)
	    {
		SQPick pick = (SQPick)chartObjects.get(i).getO();
		type = pick.getSurfaceType();
		bnd = pick.getBndInt();

                name = pick.getName();
		if (pick.isQuestionable())
		{
		    name = "?" + name;
		}

                // A correlated depth, when set, replaces the pick's own sample depth for the
                // label.
                double corrSampleDepth = (chartObjects.get(i).getCorrDepth() != null)?
                 chartObjects.get(i).getCorrDepth().doubleValue(): pick.getSample().getDepth();
                BlockProperties.ScaleType labelScaleType = bp.getWorkingLabelScaleType();
		switch (labelScaleType)
                {
                    case TVD:
                        labelString = PanelZones.getDepthLabelString(getBlock().getWell().getTVDlist(false).getTVD(corrSampleDepth).getTVDepth(),
                                    pick.getSample().getType(), getBlock().getWell(), getBlock().getProp().getUnits());
                        break;
		    case TWT:
			// Floored, so 1234.9 ms is shown as 1234.
			labelString = Integer.toString((int)Math.floor(getBlock().getWell().getTWTlist().getTWT(corrSampleDepth).getTWT())); //TWT always report to whole ms
			break;
                    case AGE:
                        labelString = PanelZones.getAgeLabelString(getBlock().getWell().getInterp(getInterpID(getBlock())), corrSampleDepth);
                        break;
                    default : //for DEPTH (measured depth)
                        labelString = PanelZones.getDepthLabelString(corrSampleDepth, pick.getSample().getType(), getBlock().getWell(), bp.getUnits());
                        break;
                }
	    }
	    else if (chartObjects.get(i).getO() instanceof Surface)
	    {
		Surface surface = (Surface)chartObjects.get(i).getO();
		type = surface.getType();
		bnd = 3;
		name = surface.toString(true);
		labelString = SB.floatString(surface.getAge(),2);
	    }
            else if (chartObjects.get(i).getO() instanceof PanelSQPicks.PseudoPick)
	    {
		PanelSQPicks.PseudoPick pp = (PanelSQPicks.PseudoPick)chartObjects.get(i).getO();
		type = pp.type;
		bnd = pp.bnd;
		name = pp.surfaceName;
		labelString = Sample.roundSampleDepth(pp.getSample());
	    }
	    else
	    {
		throw new SBException("Unexpected ChartObject type in PanelSequences");
	    }
	    
	    float yPick = chartObjects.get(i).getyPos() + y + getPanelHeaderHeight(cp, mode);

	    // Types not listed here keep whatever colour g already holds.
	    switch (type)
	    {
	    case MFS:
		g.setColor(getHstColour());
		break;
	    case SB:
	    case CC:
		g.setColor(getLstColour());
		break;
	    case TS:
		g.setColor(getTstColour());
		break;
	    }

	    // Unconformable boundaries other than MFS are drawn in two calls that meet at the LST
	    // edge. With column width 10, these are x to x+7 and x+7 to x+10.
	    if (IGDIntervalZone.isUnconformableBnd(bnd) && type != SurfaceType.MFS)
	    {
                //draw in 2 parts, split at the LST width
                DrawingUtils.drawUnconfBoundary(bnd, x, x+p.getColumnWidth()*LSTW, yPick, g, 0.3f, true, false, true);
                DrawingUtils.drawUnconfBoundary(bnd, x+p.getColumnWidth()*LSTW, x+p.getColumnWidth(), yPick, g, 0.3f, false, true, false);
	    }
	    else
	    {
		DrawingUtils.drawBoundary(bnd, x, x+p.getColumnWidth(), yPick, g, 0.3f);
	    }

            float heightBelow = 0;
            // The gap below runs to the next object. For the last object it runs to the block end.
            if (i+1 < chartObjects.size())
            {
                ChartObject next = chartObjects.get(i+1);
                float yNext = next.getyPos() + y + getPanelHeaderHeight(cp, mode);
                heightBelow = Math.abs(yNext - yPick);
            }
            else
            {
                heightBelow = Math.abs(blockEndY - yPick);
            }
            float heightAbove = Math.abs(yPick - lastY);

            //only label boundaries below the top
            if (yPick > y + getPanelHeaderHeight(cp, mode))
            {
                drawBoundaryLabel(g, cp, yPick, heightAbove, heightBelow, chartObjects.get(i), name, x, labelString);
            }
            
            lastY = yPick;
            // Boundaries are added to the key only when the key exists, asks for boundaries and is
            // visible.
            if (cp.key != null && cp.key.bndKey && cp.keyIsVisible())
            {
                cp.getKeyData().putBnd(Boundary.getBnd(bnd));
            }
	}
    }

    /**
     * draw the label for a boundary and possibly the depth string
     * @param g
     * @param cp
     * @param yPick - position
     * @param heightAbove - space above boundary label
     * @param heightBelow - space below boundary label
     * @param chartObject - boundary
     * @param name - boundary name
     * @param x - position to left of column
     * @param depthString - depth or time label (if no room, they can all be put in a key anyway)
     */
    private void drawBoundaryLabel(SBGraphics g, ChartProperties cp, float yPick, 
            float heightAbove, float heightBelow, ChartObject chartObject, String name, float x, String depthString)
    {
        g.setColor(cp.foreground);

	float padding = 0.3f;
        // The name goes above the line only when the gap above is taller than the font size.
        // Otherwise the name and depth go into the key and a "*" marker is drawn below the line.
        if (heightAbove > cp.getFontSize())
        {
            // draw above boundary if it fits
            g.setFont(cp.font, (chartObject.getO() instanceof Surface)?Font.BOLD:Font.PLAIN, cp.getFontSize());
            g.drawString(name, x + p.getColumnWidth() - g.stringWidth(name)-padding, yPick - 0.90000004f);
            //draw depth label if there is space below boundary
            if (p.isDrawDepths()
                    && !(chartObject.getO() instanceof Surface && ((Surface)chartObject.getO()).getType() == SurfaceType.TS)
                    && shouldDrawZoneDepthLabel(cp, heightBelow))
            {
                float depthLabelSize = getZoneDepthLabelSize(cp, heightBelow);
                g.setFont(cp.font, Font.PLAIN, depthLabelSize);
                g.drawString(depthString, x + padding, yPick + depthLabelSize + padding);
            }
        }
        else
        {
            // The entry is always added to the key data. Its number is shown only when the key is
            // visible.
            int key = cp.getKeyData().putText(name + " " + depthString);
            g.drawString("*" + ((cp.keyIsVisible())?key:""),
 		    x + p.getColumnWidth() - g.stringWidth("*" + key),
 		    //always place below boundary
 		    yPick + cp.getFontSizeSmall() + padding);
        }
    }

    /**
     * Some sequences would like no depth labels even when boundaries are far enough apart
     * @param cp
     * @return 
     */
    protected boolean shouldDrawZoneDepthLabel(ChartProperties cp, float zoneHeight)
    {
        // The gap must exceed twice the extra-small font size, e.g. more than 12 for a size of 6.
        return zoneHeight > cp.getFontSizeXS()*2f;
    }
    
    /**
     * Return font size (defined in cp) of depth values drawn between
     * upper & lower boundaries
     * @param cp
     * @param zoneHeight
     * @return 
     */
    protected float getZoneDepthLabelSize(ChartProperties cp, float zoneHeight)
    {
        return cp.getFontSizeXS();
    }

    Color getTractType(ChartObject o1, ChartObject o2) throws SBException, SQLException
    {
	// Either end missing means no tract.
	if (o1 == null || o2 == null)
	{
	    return null;
	}
	SurfaceType s1type;
	SurfaceType s2type;

	// o2 is cast to the same kind as o1, so both must hold the same kind of object.
	if (o1.getO() instanceof SQPick)
	{
	    s1type = ((SQPick)o1.getO()).getSurface().getType();
	    s2type = ((SQPick)o2.getO()).getSurface().getType();
	}
	else if (o1.getO() instanceof Surface)
	{
	    s1type = ((Surface)o1.getO()).getType();
	    s2type = ((Surface)o2.getO()).getType();
	}
	else
	{
	    throw new SBException("Unexpected item in bagging area");
	}

	return getTractType(s1type, s2type);
    }
    
    /**
     * Determine tract colour from 2 surface types, or null if there is no tract
     * @param s1type
     * @param s2type
     * @return
     */
    Color getTractType(SurfaceType s1type, SurfaceType s2type) throws SBException, SQLException
    {
	Color colour = null;

	// Order matters: each test assumes the earlier ones failed. Result by lower (s1) and upper
	// (s2) type: MFS/MFS gives HST, SB-or-CC/SB-or-CC gives LST, SB-or-CC/TS gives TST,
	// SB-or-CC/MFS gives HST, MFS/TS gives TST, TS/SB-or-CC gives LST, MFS/SB-or-CC gives TST. Any
	// other pair gives null.
	if (s1type == SurfaceType.MFS && s2type == SurfaceType.MFS)
	{
	    return getHstColour();
	}
	else if (Surface.SurfaceType.isSBorCC(s1type) && Surface.SurfaceType.isSBorCC(s2type))
	{
	    return getLstColour();
	}
	else if (Surface.SurfaceType.isSBorCC(s1type) && s2type == SurfaceType.TS)
	{
	    return getTstColour();
	}
	else if (s2type == SurfaceType.MFS && !Surface.SurfaceType.isSBorCC(s1type) ||
		s2type == SurfaceType.TS && s1type != SurfaceType.MFS || 
		Surface.SurfaceType.isSBorCC(s2type) && Surface.SurfaceType.isSBorCC(s1type))
	{
	    //no tract type apparent
	    return null;
	}
	else if (s2type == SurfaceType.MFS)
	{
	    colour = getHstColour();
	}
	else if (s2type == SurfaceType.TS)
	{
	    colour = getTstColour();
	}
	else if (s1type == SurfaceType.TS)
	{
	    colour = getLstColour();
	}
	else if (s1type == SurfaceType.MFS)
	{
	    colour = getTstColour();
	}

	return colour;
    }
    
    /**
     * Draw boundary style polygon bounded by 2 boundaries
     * @param g
     * @param x
     * @param lastY
     * @param thisY
     * @param lastType
     * @param thisType
     * @param lastMag
     * @param thisMag
     * @param lastBnd
     * @param thisBnd
     * @param tractColour
     * @param reachedEnd
     */
    void drawPolygon(SBGraphics g, float x, float lastY, float thisY, SurfaceType lastType, SurfaceType thisType,
	    int lastMag, int thisMag, int lastBnd, int thisBnd, Color tractColour, boolean reachedEnd, boolean lastPickInAnotherSubBlock)
    {
        GeneralPath path = SBGraphics.createGeneralPath(x+p.getColumnWidth(), lastY); //upper right
        SBGraphics.appendLine(path, x+p.getColumnWidth(), thisY);//lower right

        // MFS corners are pulled left of the LST edge by their magnitude as a percentage of that
        // edge. With column width 10 and magnitude 50, the edge sits at 7 and the corner at 7 -
        // 0.5*7 = 3.5. Magnitude 100 reaches x.
        float thisX = (thisType == SurfaceType.MFS && !reachedEnd)?
            x+p.getColumnWidth()*LSTW-(float)thisMag/100f*p.getColumnWidth()*LSTW :
            x+p.getColumnWidth()*LSTW;
        // At the end of the block the lower edge is a plain line, even for an unconformable
        // boundary.
        if (!reachedEnd && IGDIntervalZone.isUnconformableBnd(thisBnd))
        {
            g.appendUnconf(path, x+p.getColumnWidth(), thisX, thisY, thisBnd==5, true, (thisType==SurfaceType.MFS), false);
        }
        else
        {
            //lower left (or middle for notable)
            SBGraphics.appendLine(path, thisX, thisY);
        }

        // Same inset as the lower corner, except when the previous pick lies in another sub-block,
        // where the corner stays on the LST edge.
        float lastX = (lastType == SurfaceType.MFS && !lastPickInAnotherSubBlock)?
            x+p.getColumnWidth()*LSTW-(float)lastMag/100f*p.getColumnWidth()*LSTW :
            x+p.getColumnWidth()*LSTW;
        //line to upper left
        SBGraphics.appendLine(path, lastX, lastY);
        if (IGDIntervalZone.isUnconformableBnd(lastBnd))
        {
            g.appendUnconf(path, lastX, x+p.getColumnWidth(), lastY, lastBnd==5, (lastType==SurfaceType.MFS), true, false);
        }
        else
        {
            //middle for notable
            SBGraphics.appendLine(path, lastX, lastY);
        }
  
        //draw polygon
        Color shade = new Color(tractColour.getRed(), 
            tractColour.getGreen(), tractColour.getBlue(), 85);
        // The tract colour is given alpha 85 of 255 before removeAlpha is applied, and that result
        // is the fill.
        shade = ColourUtils.removeAlpha(shade);
        
        g.fillShape(path, shade);
    }

    abstract SBdb getDataModel();
    
    public Color getHstColour() throws SQLException
    {
        return getDataModel().getHstColour();
    }
    
    public Color getTstColour() throws SQLException
    {
        return getDataModel().getTstColour();
    }
    
    public Color getLstColour() throws SQLException
    {
        return getDataModel().getLstColour();
    }
    /**
     * Surface sequence will only draw lines for SURFACE mode
     * @param corrType
     * @return
     */
    public boolean drawsLines(CorrelationType corrType)
    {
        // Only SURFACE correlation draws lines.
        return corrType == CorrelationType.SURFACE;
    }
}
