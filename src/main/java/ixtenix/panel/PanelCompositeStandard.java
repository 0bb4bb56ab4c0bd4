/*
 * Plots the events of a composite standard as a panel inside a scheme block, either down a scaled
 * axis through draw or across it through drawHorz. getEvents pulls the standard's events and drops
 * those rejected by the panel properties p, optionally keeping only events that also occur in the
 * block's wells. getChartObjects turns each kept event into one chart object per scaled position,
 * and addEvents merges same-type neighbours into list objects. When separate is set, addEvents
 * puts base events into a second list. draw calls setData before drawing, and getObject reads the
 * inherited chartObjects, movedPositions and symbolSizes arrays, which must be indexed in step.
 */
package ixtenix.panel;

import com.stratadata.model3.event.EventType;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.data.ScaleConverter;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.SBdb;
import model3.Sample;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;

import util.SB;
import util.SBException;

public class PanelCompositeStandard extends PanelEventsBase
{
	/**
	 * Supplies the scale converter, the wells and the interpretation ID used for positioning and
	 * filtering.
	 */
	private final SchemeBlock block;
	private CompositeStandard cmpStd;

	public PanelCompositeStandard(CompositeStandard c, SBdb sbdb, SchemeBlock block, String props) throws SQLException, SBException
	{
		super(null, null);
		cmpStd = c;
		this.block = block;
		p = new PanelEventsProperties(props, sbdb, c, PanelType.CMPSTD);
		// Loads the standard's events up front so that later calls to getEvents can read them.
		if(cmpStd != null)
			cmpStd.loadEvents();
	}

	public PanelCompositeStandard(PanelTemplate template, PanelOcc occ, SchemeBlock block)
	{
		// Creates an occurrence from the template's ID when none is given. The template's
		// properties must be PanelEventsProperties, or the cast fails.
		super(template, (occ != null ? occ:new PanelOcc(template.getID())));
		this.block = block;
		this.p = (PanelEventsProperties)template.getProperties();
	}

	public CompositeStandard getStd()
	{
		return p.getCmpStd();
	}
	
	// Find out what CompositeStandardEvent is at this position (for popup menu)
	@Override
	public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		if(movedPositions == null)
			return null;
		// For example, at zoom 2 a point up to 1.25 units above an event still counts as a hit.
		float BRACKET = ((float)2.5/zoom); // Tolerance above the event that still counts as a hit
		// In separate mode, the right half of the panel reads the second list, which holds the
		// base events.
		boolean list2 = separate && x > getWidth(bp)/2f;

		int i=0;
		Iterator<ChartObject> it = list2?chartObjects2.iterator():chartObjects.iterator();
		while(it.hasNext())
		{
			ChartObject chartObject = it.next();
			float yPos = list2?movedPositions2[i]:movedPositions[i];
			float symbolSize = list2?symbolSizes2[i]:symbolSizes[i];

			if(y > yPos-BRACKET && y < yPos+symbolSize)
			{
				List list = (List)chartObject.getO();
				if(list.size() == 1)
					return list.get(0);

				// If multiple events, determine if hovering over individual row or over name bracket
				float rowHeight = symbolSize/list.size();
				for(int j=0; j<list.size(); j++)
				{
					if(y > yPos+j*rowHeight &&  y < yPos+(1f+j)*rowHeight)
						return list.get(j);
				}
				// Not over any single row: fall back to the last event
				return list.get(list.size()-1);
			}
			i++;
		}
		return null;
	}

	@Override
	public String toString()
	{
		if(p == null)
			return "Composite Standard";
		else
			return "Composite Standard" + (p != null && p.getCmpStd() != null ? " - " + p.getCmpStd().getName() : "");
	}

	@Override
	public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom)
	{
		Object event = getObject(x, y, cp, bp, zoom);
		// The cast holds because addEvents builds the list objects only from
		// CompositeStandardEvents.
		if(event != null)
			return ((CompositeStandardEvent)event).toString(true, true, true, false, false); 
		return null;
	}

	@Override
	public synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode actionMode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines)
	{
		float fontSize = cp.getFontSize(p.fontSize);
		g.setFont(cp.font, Font.PLAIN, fontSize);
		g.setStroke(0.1f); // For drawing line at end of this object
		try
		{
			setData(cp, bp, null, g);
			List<ChartObject> compositeList = new LinkedList<>();
			compositeList.addAll(chartObjects);
			if(chartObjects2 != null)
				compositeList.addAll(chartObjects2);
			Iterator<ChartObject> it = compositeList.iterator();
			// i1 and i2 count the first and second lists separately, so in separate mode each base
			// event uses its own index into the second list's positions.
			int i1 = 0, i2 = 0;
			while(it.hasNext())
			{
				ChartObject chartObject = it.next();
				List<CompositeStandardEvent> events = (List<CompositeStandardEvent>)chartObject.getO();
				EventType type = events.get(0).getType();
				drawEvents(g, cp, actionMode, x, y, separate && type==EventType.BASE?i2:i1, chartObject, bp.getUnits(), cLines.get(CorrelationType.EVENT));			
				if(separate && type==EventType.BASE)
					i2++;
				else
					i1++;
			}
		}
		catch(Exception e)
		{
			// A failure is drawn by handleException, and the method still returns the full panel
			// width.
			handleException(g, x, y, cp, bp, e);
		}
		g.setColor(Color.BLACK);
		return x + p.panelWidth();
	}
	
	@Override
	 protected String getCaption()
	{
		// A caption set on the occurrence wins over the standard's name.
		if(getPanelOcc() != null && getPanelOcc().getCaption() != null)
			return getPanelOcc().getCaption();
		else if(p.getCmpStd() != null)
			return p.getCmpStd().getName();
		else
			return "<No Composite Standard>";
	}
	
	@Override
	public float drawHorz(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp)
	{
		// Without a standard the horizontal panel takes no height.
		if(p.getCmpStd() == null)
			return 0;
		
		float fontSize = cp.getFontSize(p.fontSize);
		float ageIndent = 4;
		// The event labels start past the age labels, at a distance that scales with the font
		// size.
		float eventIndent = 5.25f*fontSize;
		g.setColor(cp.foreground);
		g.setFont(cp.font, Font.PLAIN, fontSize);
		g.setStroke(0.1f); // For drawing line at end of this object

		float yBase = y+p.panelWidth(); // Border at bottom of PanelCompositeStandard
		// First pass: draws a tick for each event whose age is within the block's range and
		// collects its label position, shifted by the event's type.
		Iterator it = getEvents(bp.getAgeLeftToRight()).iterator();

		List<Float> positions = new LinkedList<>();
		while(it.hasNext())
		{
			CompositeStandardEvent event = (CompositeStandardEvent)it.next();
			float age = p.getCmpStd().getAge(event.getCSU());

			if(age >= bp.getMin() && age <= bp.getMax())  // Only allow events within the defined age limits to be plotted!!!
			{
				float xPos = getXPos(age, bp) + x;
				g.drawLine(xPos, yBase, xPos, yBase-1);
				float offset = getEvTypeOffset(event.getType(), fontSize);
				positions.add(xPos+offset);
			}
		}

		float[] movedPositionsStd = new float[positions.size()];
		if(positions.isEmpty() == false)
		{
			for(int i=0; i<positions.size(); i++)
				movedPositionsStd[i] = positions.get(i);

			float hPosition, lPosition;
			// The order of the two bounds follows the plotting direction, so moveSamplePositions
			// receives them as they appear on screen.
			if(bp.getAgeLeftToRight())
			{
				hPosition = getXPos(bp.getMin(), bp) + x;
				lPosition = getXPos(bp.getMax(), bp) + x;
			}
			else
			{
				hPosition = getXPos(bp.getMax(), bp) + x;
				lPosition = getXPos(bp.getMin(), bp) + x;
			}

			moveSamplePositions(movedPositionsStd.length, movedPositionsStd, fontSize, hPosition, lPosition); 
			//Moves the sample positions so that no two samples are too close for the label to be displayed
		}
		// Second pass: it repeats the same filter and age test, so i follows the same events as
		// movedPositionsStd.
		it = getEvents(bp.getAgeLeftToRight()).iterator();
		int i=0;
		Color colour = cp.foreground;
		while(it.hasNext())
		{
			CompositeStandardEvent event = (CompositeStandardEvent)it.next();
			float age = p.getCmpStd().getAge(event.getCSU());

			if(age >= bp.getMin() && age <= bp.getMax())
			{
				float xPos = getXPos(age, bp) + x;
				g.setColor(getEventColor(event, cp));
				// Removing the type offset again gives the point where the leader line from the
				// tick ends.
				float movedPosition = movedPositionsStd[i]-getEvTypeOffset(event.getType(), fontSize);
				g.drawLine(xPos, yBase-1, movedPosition, yBase-2);
				float xP[] = new float[3];
				float yP[] = new float[3];
				xP[0] = movedPosition;
				yP[1] = yP[2] = yBase-2-1;
				yP[0] = yBase-2;
				// For 'L' and 'F' the marker is a right triangle leaning one way or the other,
				// with the lean flipped by the age direction. Any other type gets a symmetric
				// triangle 1.2 wide.
				if(event.getEvType() == 'L')
				{
					xP[1] = movedPosition+(bp.getAgeLeftToRight()?-0.6f:0.6f);
					xP[2] = movedPosition;
				}
				else if(event.getEvType() == 'F')
				{
					xP[1] = movedPosition+(bp.getAgeLeftToRight()?0.6f:-0.6f);
					xP[2] = movedPosition;
				}
				else
				{
					xP[1] = movedPosition-0.6f;
					xP[2] = movedPosition+0.6f;
				}
				// The leader line uses the event colour, but the triangle is filled with the
				// foreground colour captured before the loop.
				g.fillPolygon(xP, yP, 3, colour);
				String eventName = p.showType?event.toStringName():event.getName();

				//Display age
				if(p.showDepths)
				{
					String text = "" + SB.round(age, 2);
					g.drawStringVertical(text, movedPositionsStd[i], yBase-ageIndent, yBase-y-ageIndent, false, false, true);
				}
				g.drawStringVertical(eventName, movedPositionsStd[i], yBase-eventIndent, yBase-y-eventIndent, false, false, true);
				i++;
			}
		}
		// Returns the height used, measured from y down to the bottom border.
		return yBase-y;
	}

	@Override
	public int addSamples(LinkedList<Sample> samples, ChartProperties cp)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public String getRowString(LinkedList<Sample> samples, int index, ChartProperties cp) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	List<ChartObject> getChartObjects(ChartProperties cp)
	{
		List<ChartObject> eventList = new LinkedList<>();
		// Events come in ascending age order, and events outside the plottable range are skipped.
		// scaleToAll can return several positions, and each one gets its own chart object.
		ScaleConverter scaleConverter = block.getScaleConverter(block.getWell());
		for(CompositeStandardEvent event:getEvents(true))
		{
			double age = p.getCmpStd().getAge(event.getCSU());
			if(scaleConverter.isWithinPlottableRange(age, BlockProperties.ScaleType.AGE))
			{
				float[] positions = block.scaleToAll(age, BlockProperties.ScaleType.AGE, scaleConverter);
				for(float yPos:positions)
				{
					ChartObject co = new ChartObject(event, yPos);
					// The plot name is the age scaled by the chart's age-format multiplier.
					co.setPlotName(""+age*cp.ageFormat.getMultiplyer());
					eventList.add(co);
				}
			}
		}
		return eventList;
	}

	/**
	 * 
	 * @param cp
	 * @param compositeList Chart objects of single events, in plotting order
	 */
	@Override
	void addEvents(ChartProperties cp, List<ChartObject> compositeList) throws SQLException
	{
		//Combine consecutive events of the same type at (almost) the same position into one chart object
		//If separate is set, base events go into the second list
		List<ChartObject> compositeList2 = new LinkedList<>();

		Iterator<ChartObject> itt = compositeList.iterator();
		LinkedList<ChartObject> list = null;
		// Turns a run of single-event chart objects into one object holding their events in
		// natural order. That object sits at the last member's position and takes its plot name.
		class ChartObjectCompounder
		{
			ChartObject createChartObject(LinkedList<ChartObject> list)
			{
				//Sort the events into their natural order
				LinkedList<CompositeStandardEvent> events = new LinkedList<>();
				for(ChartObject coEvent:list)
					events.add((CompositeStandardEvent)coEvent.getO());
				Collections.sort(events);
				ChartObject listObject = new ChartObject(events, list.getLast().getyPos());
				listObject.setPlotName(list.getLast().getPlotName());
				return listObject;
			}
		}
		ChartObjectCompounder compounder = new ChartObjectCompounder();
		while(itt.hasNext())
		{
			ChartObject chartObject = itt.next();
			CompositeStandardEvent event = (CompositeStandardEvent)chartObject.getO();
			if(list == null)
			{
				list = new LinkedList<>();
				list.add(chartObject);
				continue;
			}
			CompositeStandardEvent lastEvent = (CompositeStandardEvent)list.getLast().getO();
			float lastYpos = list.getLast().getyPos();
			// The tolerance is measured from the last member, so a group can drift: events at
			// 10.0, 10.08 and 10.16 all merge.
			if(event.getType() == lastEvent.getType() && Math.abs(chartObject.getyPos()-lastYpos) < 0.1)
			{
				//Same type at the same position: combine them in a list
				list.add(chartObject);
				continue;
			}
			compositeList2.add(compounder.createChartObject(list));
			list = new LinkedList<>();
			list.add(chartObject);
		}
		// Flushes the final group, which the loop never closes itself.
		if(list != null && list.isEmpty() == false)
			compositeList2.add(compounder.createChartObject(list));

		for(ChartObject co:compositeList2)
		{
			if(separate)
			{
				// Every event in a group shares one type, so the first event decides which list
				// the group goes to.
				EventType type = ((CompositeStandardEvent)((List)co.getO()).get(0)).getType();
				if(type == EventType.BASE)
					chartObjects2.add(co);
				else
					chartObjects.add(co);
			}
			else
				chartObjects.add(co);
		}
	}

	@Override
	float gethPosition(ChartProperties cp, BlockProperties bp) throws SBException
	{
		// The start position is the scaled block minimum plus half the font size.
		return block.scale(bp.getMin(), bp.getScaleType()) + cp.getFontSize(p.fontSize)/2;
	}

	private List<CompositeStandardEvent> getEvents(boolean ageLeftToRight)
	{
		// Without a standard an empty list is returned, so both drawing passes draw nothing.
		if(p.getCmpStd() == null)
			return new ArrayList<>();
		List<CompositeStandardEvent> events = p.getCmpStd().getEventsByCSU(ageLeftToRight, true);
		Iterator<CompositeStandardEvent> it = events.iterator();
		while(it.hasNext())
		{
			CompositeStandardEvent event = it.next();
			if(!p.plotEventDisc(event.getDisc()))
			{
				it.remove();
				continue;
			}
			if(!p.plotEventCategory(event.getEvent().getCatMnem()))
			{
				it.remove();
				continue;
			}
			if(!p.plotEventType(event.getEvType()))
			{
				it.remove();
				continue;
			}
			//Not plotting if uncertainties outside min and max uncertainty
			if(event.getConfidence().getDBint() > p.maxUnconfidence)
			{
				it.remove();
				continue;
			}
			if(event.getConfidence().getDBint() < p.minUnconfidence)
			{
				it.remove();
				continue;
			}
		}

		//Show only Composite events found within wells
		if(p.filter() && block.getWell() != null)
		{
			it = events.iterator();
			try
			{
				LinkedList<WellInterp> interps = new LinkedList<>();
				if(block.getWells() != null)
					for(Well well:block.getWells())
						interps.add(well.getInterp(block.getInterpID()));
				while(it.hasNext())
				{
					CompositeStandardEvent e = it.next();
					boolean found = false;
					// An event is kept if any well's interpretation holds an event with the same
					// ID and type. If an SBException occurs, the list is returned as filtered up
					// to that point.
					for(WellInterp interp:interps)
						for(WellEvent w:interp.getEvents())
							if(w.getSbEvent().getEvID() == e.getEvID() && w.getTypeObj() == e.getType())
							{
								found = true;
								break;
							}
					if(found == false)
						it.remove();
				}
			}
			catch(SBException sbe){sbe.printStackTrace();}
		}
		return events;
	}

	public CompositeStandard getCmpStd()
	{
		return p.getCmpStd();
	}

	@Override
	public SchemeBlock getBlock() 
	{
		return block;
	}
}
