/*
 * Draws grouped events as labelled symbols beside a panel, each with an arrow or tick at its event
 * position and a stem leading to its text. setData must run first: it asks a subclass for the
 * chart objects, sizes the depth tick columns, and decides whether BASE events can take their own
 * right-hand column. It then lets addEvents fill chartObjects and chartObjects2 and shifts label
 * positions so they do not overlap. drawEvents later reads those shared arrays by index, so the
 * index it is given must match the list the object came from. The type, ID, string, depth and
 * colour helpers handle composite standard events, well events, event pairs and template events.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartObject;

import model3.CompositeStandardEvent;
import model3.Sample;
import model3.WellEvent;

import util.SB;
import util.SBException;
import util.exception.StackError;

/**
 * Subclasses supply the event source (getChartObjects), how events are split between the two lists
 * (addEvents) and the top limit for label placement (gethPosition).
 */
abstract public class PanelEventsBase extends SBPanelHTML {

	/**
	 * Read throughout for width, font size, column mode, depth display and colour options.
	 */
	PanelEventsProperties p;

	static final float indent = 1;
	static final float arrowHeight = .6f;
	/**
	 * Widest depth string on each side, set by calcTickIndent; 0 when depths are hidden, so the
	 * event text then starts straight after the stem.
	 */
	float leftTickIndent = indent;
	float rightTickIndent = indent;
	/**
	 * True when the widest left and right strings plus all indents fit within the panel width.
	 */
	boolean separate = false;
	/**
	 * Label tops parallel to chartObjects (and movedPositions2 to chartObjects2), relative to the
	 * panel top before the header height is added.
	 */
	float[] movedPositions;
	float[] movedPositions2 = null;
	/**
	 * Each entry is the number of events in the group times the font size.
	 */
	float[] symbolSizes;
	float[] symbolSizes2;
	List<ChartObject> chartObjects;
	List<ChartObject> chartObjects2;

	PanelEventsBase(PanelTemplate panelTemplate, PanelOcc panelOcc) {
		super(panelTemplate, panelOcc);
	}

	/**
	 * Draw an event from a positioned ChartObject
	 * 
	 * @throws SBException
	 * @throws SQLException
	 */
	void drawEvents(SBGraphics g, ChartProperties cp, Chart.Mode mode, float x, float y, int i, ChartObject chartObject, char units, HashSet<CorrelationPoint> cLines)
			throws SQLException, SBException {
		// Each chart object holds a group of events drawn as one symbol; an empty group draws
		// nothing.
		@SuppressWarnings("unchecked")
		List<Object> events = (List<Object>) chartObject.getO();
		if (events.isEmpty())
			return;
		// The first event's type decides the shape, side and stem direction for the whole group.
		EventType type = getEventType(events.get(0));
		EventLine[] correlated = null; //eLines for events where there is a correlation
		// correlated runs parallel to events. An event matches a line on equal event ID and either
		// equal type or being an EventPair, because an EventPair always reports SINGLE.
		if (cLines != null && !cLines.isEmpty()) { //see if there are any for this line
			correlated = new EventLine[events.size()];
			boolean hasCorrelation = false;
			for (int j = 0; j < events.size(); j++)
				for (CorrelationPoint point : cLines) {
					EventLine eLine = (EventLine) point.line();
					if (eLine.getEventID() == getEventID(events.get(j)) && (eLine.getEventType() == type || events.get(j) instanceof PanelEvents.EventPair)) {
						hasCorrelation = true;
						correlated[j] = eLine; //correlated event lines
					}
				}
			// Reset to null so the later colour and bold logic treats the group as uncorrelated.
			if (!hasCorrelation) //If there are no correlations for the panel
				correlated = null;
		}
		float yPos = chartObject.getyPos() + y + getPanelHeaderHeight(cp, mode);
		Color colour = cp.foreground;
		// Only a single-event group takes the correlation colour for its arrow and lines.
		if (correlated != null && correlated.length == 1)
			colour = correlated[0].getStyle().getColour();
		g.setColor(colour);
		// In two-column mode, BASE groups sit on the right edge and all other types on the left.
		boolean left = p.singleColumn() || type != EventType.BASE; //whether the symbol goes to the left or right
		// BASE groups index movedPositions2 whenever a second list exists, so i must then be an
		// index into chartObjects2.
		boolean list2 = type == EventType.BASE && movedPositions2 != null;
		float xPos = left ? x : x + getWidth(null);
		//Draw line and arrow for event
		float[] xP = new float[3];
		float[] yP = new float[3];
		xP[0] = xPos;
		// The arrowhead spans two indents inward from the edge, e.g. left with x = 10 gives xP =
		// {10, 12, 12}.
		xP[2] = xP[1] = xPos = left ? xPos + 2 * indent : xPos - 2 * indent;
		yP[0] = yPos;
		// BASE arrows point up and TOP arrows point down by arrowHeight. Unlisted types fall
		// through to the SINGLE branch when assertions are disabled.
		switch (type) {
		case BASE:
			yP[1] = yPos - arrowHeight;
			yP[2] = yPos;
			break;
		case TOP:
			yP[1] = yPos + arrowHeight;
			yP[2] = yPos;
			break;
		default:
			assert (false);
		case SINGLE:
			g.drawLine(xP[0], yPos, xP[1], yPos); //just draw line for single events
			yP = null;
			break;
		}
		if (yP != null) //single events don't have arrowhead
			g.fillPolygon(xP, yP, 3, g.getColor());
		float tipX = xP[2];//Draw end-line
		// Extends a further indent inward at the event depth, ending at the diagonal's start.
		xPos = left ? xPos + indent : xPos - indent;
		g.drawLine(tipX, yPos, xPos, yPos);
		// Converted to drawing space in the same way as yPos: panel offset y plus the header
		// height.
		float movedPos = (list2 ? movedPositions2[i] : movedPositions[i]) + y + getPanelHeaderHeight(cp, mode);
		float fontSize = cp.getFontSize(p.fontSize);
		// For example, 3 events at font size 10 give 20 plus one string height.
		float symbolSize = (events.size() - 1) * fontSize + g.stringHeightSB();
		float l1, l2;
		// For BASE, l1 is the bottom of the text block so the stem rises from the event. TOP and
		// SINGLE stems start at the label top.
		switch (type) { //Draw stem
		case BASE:
			l1 = movedPos + symbolSize;
			l2 = l1 - symbolSize;
			break;
		case TOP:
		case SINGLE:
			l1 = movedPos;
			l2 = movedPos + symbolSize;
			break;
		default:
			assert (false);
			l1 = 0;
			l2 = 0;
		}
		tipX = xPos; //filling in tipX as end of EndLine
		xPos = left ? xPos + 1.5f * indent : xPos - 1.5f * indent; //Draw EndLine
		// The diagonal links the event depth to the stem: its bottom for BASE, its top for TOP,
		// and its middle for SINGLE.
		g.drawLine(tipX, yPos, xPos, type == EventType.SINGLE ? movedPos + symbolSize / 2 : l1);
		g.drawLine(xPos, l1, xPos, l2); //Draw middle line of symbol
		if (p.showDepths()) { //Draw tick line and text if need be
			float depthPos = movedPos;
			switch (type) {
			case BASE:
				depthPos = movedPos + symbolSize;
				break;
			case TOP:
			case SINGLE:
				depthPos = movedPos + g.stringHeightSB();
				break;
			default:
				assert (false);
			}
			String depthString = getDepthString(events.get(0), cp);
			// The depth text is bold when any event in the group is correlated.
			g.setFont(g.getFont().deriveFont(correlated != null ? Font.BOLD : 0));
			if (left) {
				// After the depth string, xPos skips the widest depth width on that side so all
				// event texts in a column line up.
				g.drawString(depthString, xPos += indent / 2, depthPos, x + p.panelWidth() - xPos, 1, true);
				xPos += leftTickIndent;
			} else {
				g.drawString(depthString, xPos -= indent / 2, depthPos, xPos - x, 2, true);
				xPos -= rightTickIndent;
			}
		}

		xPos = left ? xPos + 1 : xPos - 1; //Now draw the actually event string
		float yPosText = movedPos + g.stringHeightSB();
		for (int j = 0; j < events.size(); j++) {
			Object event = events.get(j);
			if (correlated != null && correlated[j] != null) {
				g.setColor(this.getEventColor(event, cp, correlated[j].getStyle().getColour()));
				g.setFont(g.getFont().deriveFont(Font.BOLD));
			} else {
				g.setColor(this.getEventColor(event, cp));
				g.setFont(g.getFont().deriveFont(0));
			}
			// When the text does not fit the available width, it is stored in the chart key and
			// replaced by "*" plus the key number, or by a bare "*" when the key is hidden.
			if (!g.drawString(getEventString(event, cp), xPos, yPosText, left ? x + p.panelWidth() - xPos : xPos - x, left ? 1 : 2, false)) {
				int key = cp.getKeyData().putText(getEventString(event, cp));
				g.drawString("*" + (cp.keyIsVisible() ? key : ""), xPos, yPosText);
			}
			yPosText += fontSize;
		}
	}

	/**
	 * Get the offset of the top of an event string relative to the middle of the stem
	 */
	float getEvTypeOffset(EventType type, float fontSize) {
		// Fixed fractions of the font size; font size 10 gives 0.5 for BASE, 7 for TOP and 3 for
		// anything else.
		final float offset;
		switch (type) {
		case BASE:
			offset = fontSize * .05f;
			break;
		case TOP:
			offset = fontSize * 0.7f;
			break;
		default: //SINGLE
			offset = fontSize * 0.3f;
			break;
		}
		return offset;
	}

	/**
	 * Get the offset of the top of an event string relative to the middle of the stem
	 */
	float getEvTypeOffset(ChartObject co, float fontSize, SBGraphics g) {
		// BASE returns the full block height so the text ends at the event. SINGLE returns half of
		// count times font size, centring the text.
		@SuppressWarnings("unchecked")
		List<Object> list = (List<Object>) co.getO();
		EventType type = getEventType(list);
		switch (type) {
		case BASE:
			return (list.size() - 1) * fontSize + g.stringHeightSB();
		case TOP:
			return 0;
		case SINGLE:
			return list.size() * fontSize / 2f;
		default:
			throw new IllegalArgumentException("Unrecognised event type");
		}

	}

	@Override
	public float getWidth(BlockProperties bp) {
		return p.panelWidth();
	}

	@Override
	public PanelEventsProperties getProperties() {
		return p;
	}

	@Override
	protected Class<? extends PanelProperties> getPropertiesClass() {
		return PanelEventsProperties.class;
	}

	/**
	 * Get the list of events suitably filtered
	 * 
	 * @throws SBException
	 * @throws SQLException
	 */
	abstract List<ChartObject> getChartObjects(ChartProperties cp) throws SBException, SQLException;

	/**
	 * Set the chart objects within chartObjects (single list) or chartObjects and chartObjects2 (separate)
	 */
	abstract void addEvents(ChartProperties cp, List<ChartObject> eventList) throws SBException, SQLException;

	/** Override to specifying where the event list should start
	 * @throws SBException */
	abstract float gethPosition(ChartProperties cp, BlockProperties bp) throws SBException;

	/**
	 * Set the properties and make the sample list from the sample provider Note that it might extend beyond the Properties range - i.e. if a template is being displayed
	 */
	void setData(ChartProperties cp, BlockProperties bp, double[][] sections, SBGraphics g) throws SBException, SQLException {
		// Both lists are cleared before rebuilding, so a failure part way leaves them null rather
		// than stale.
		chartObjects2 = null;
		chartObjects = null;
		List<ChartObject> compositeList = getChartObjects(cp);
		// The left indent is always computed; the right one is needed only when there are two
		// columns.
		calcTickIndent(true, cp, g, compositeList);
		if (!getProperties().singleColumn())
			calcTickIndent(false, cp, g, compositeList);
		float fontSize = cp.getFontSize(p.fontSize);

		separate = false;
		// Finds the widest BASE string (right) and the widest other string (left), stopping early
		// once they already overflow the width.
		if (!p.singleColumn()) {
			float maxLeft = 0, maxRight = 0;
			for (ChartObject event : compositeList) {
				String strg = getEventString(event.getO(), cp);
				EventType type = getEventType(event.getO());
				float width = SBGraphics.stringWidth(strg, fontSize);
				if (type == EventType.BASE) {//right
					if (width > maxRight)
						maxRight = width;
				} else {//left
					if (width > maxLeft)
						maxLeft = width;
				}
				if (maxLeft + maxRight > p.panelWidth())
					break;
			}
			// With width 100, strings 30 and 35, and tick indents 10 and 10, extra is 35; 100 is
			// not below 100, so separate stays false.
			float extra = leftTickIndent + rightTickIndent + indent * 5 + indent * 5 + indent * 5;
			if (maxRight + maxLeft + extra < p.panelWidth())
				separate = true;
		}

		chartObjects = new LinkedList<>();
		chartObjects2 = new LinkedList<>();
		// addEvents fills chartObjects and chartObjects2, so the arrays below are sized after this
		// call.
		addEvents(cp, compositeList);
		movedPositions = new float[chartObjects.size()];
		symbolSizes = new float[chartObjects.size()];
		symbolSizes2 = null;

		// Captures fontSize and g. When g is null, string height is approximated as 0.8 times the
		// font size.
		class SymbolOffsetter { //Inner class to store fontSize and g

			float getOffset(ChartObject co) {
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) co.getO();
				EventType type = getEventType(list);
				switch (type) {
				case BASE:
					return (list.size() - 1) * fontSize + (g != null ? g.stringHeightSB() : fontSize * .8f);
				case TOP:
					return 0;
				case SINGLE:
					return ((list.size() - 1) * fontSize + (g != null ? g.stringHeightSB() : fontSize * .8f)) / 2f;
				default:
					throw new IllegalArgumentException("Unrecognised event type");
				}
			}

		}

		SymbolOffsetter offsetter = new SymbolOffsetter();
		for (int i = 0; i < chartObjects.size(); ++i) {
			// Moves each label so BASE text ends at the event, TOP text starts there and SINGLE
			// text is centred. For example, a BASE pair at font size 10 with no g gives offset 18,
			// so yPos 100 becomes 82.
			movedPositions[i] = chartObjects.get(i).getyPos() - offsetter.getOffset(chartObjects.get(i));
			symbolSizes[i] = ((List<?>) chartObjects.get(i).getO()).size() * fontSize;
		}
		if (chartObjects2.size() > 0) {
			// Only the second list is sorted here; its positions are computed after sorting so the
			// indexes stay aligned.
			Collections.sort(chartObjects2);
			movedPositions2 = new float[chartObjects2.size()];
			symbolSizes2 = new float[chartObjects2.size()];
			for (int i = 0; i < chartObjects2.size(); ++i) {
				movedPositions2[i] = chartObjects2.get(i).getyPos() - offsetter.getOffset(chartObjects2.get(i));
				symbolSizes2[i] = ((List<?>) chartObjects2.get(i).getO()).size() * fontSize;
			}
		} else
			movedPositions2 = null;

		if (sections != null) {
			//At this point we have a list of events with initial pixel-positions and need to move these in order to prevent overlaps
			//Everything to this point is relative to the top of the panel
			//We need to then move parts of this list into groups within each section and try to fit them all in equally
			int i = 0, k = 1;
			int pos = 0;
			for (int it = 0; it < 2; it++) {
				List<ChartObject> list;
				float positions[];
				if (it == 0) {
					list = chartObjects;
					positions = movedPositions;
				} else if (chartObjects2 == null || chartObjects2.isEmpty())
					break;
				else {
					list = chartObjects2;
					positions = movedPositions2;
				}
				pos = 0;
				for (i = 0; i < sections.length - 1; i++) {
					// Walks forward from pos while depths stay within the next boundary depth, so
					// list order must follow depth for groups to be contiguous.
					for (k = pos; k < list.size(); k++) {
						if (list.get(k).getDepth() > sections[i + 1][1])
							break;
					}
					if (k - pos > 0) {
						float[] section = Arrays.copyOfRange(positions, pos, k);
						double pos1 = sections[i][0];
						double pos2 = sections[i + 1][0];
						// The usable range is inset by 1.8 font sizes from each end; positions 100
						// and 200 at font size 10 give 118 and 182.
						float lPosition2 = (float) Math.min(pos1, pos2) + fontSize * 2 - 0.2f * fontSize;
						float lPosition = (float) Math.max(pos1, pos2) - fontSize * 2 + 0.2f * fontSize;
						moveSamplePositions(k - pos, section, fontSize, lPosition2, lPosition);
						// Copies the spread positions back into the shared array at the same
						// offsets.
						System.arraycopy(section, 0, positions, pos, k - pos);
					}
					pos = k;

				}
			}
		} else if (symbolSizes != null && symbolSizes.length > 0) { //Completely rearrange to stay on panel
			float hPosition = gethPosition(cp, bp);
			float lastSymbolSize = symbolSizes[symbolSizes.length - 1];
			float lPosition = getBlock().scale(bp.getMax(), bp.getScaleType()) - lastSymbolSize;
			if (movedPositions.length > 0)
				moveSamplePositions(movedPositions.length, movedPositions, symbolSizes, hPosition, lPosition);
			//And now for the second row if need be
			if (movedPositions2 != null) {
				float lastSymbolSize2 = symbolSizes2[symbolSizes2.length - 1];
				lPosition = getBlock().scale(bp.getMax(), bp.getScaleType()) - lastSymbolSize2;
				moveSamplePositions(movedPositions2.length, movedPositions2, symbolSizes2, hPosition, lPosition);
			}
		}

	}

	//Set left and right tick indents 
	private void calcTickIndent(boolean left, ChartProperties cp, SBGraphics g, List<ChartObject> l) throws SQLException {
		// With depths hidden, the indent for that side is zeroed and no strings are measured.
		if (!p.showDepths()) {
			if (left)
				leftTickIndent = 0;
			else
				rightTickIndent = 0;
			return;

		}
		float maxWidth = 0;
		try {
			for (ChartObject co : l) {
				// In two-column mode the left pass skips BASE events and the right pass keeps only
				// BASE events; single-column mode measures everything.
				if (!p.singleColumn() && (!left || getEventType(co.getO()) == EventType.BASE) && (left || getEventType(co.getO()) != EventType.BASE))
					continue;
				String strg = getDepthString(co.getO(), cp);
				float width;
				// Without a graphics context the width is estimated from the configured font size.
				if (g == null)
					width = SBGraphics.stringWidth(strg, cp.getFontSize(p.fontSize));
				else
					width = g.stringWidth(strg);
				if (maxWidth < width)
					maxWidth = width;
			}
			if (left)
				leftTickIndent = maxWidth;
			else
				rightTickIndent = maxWidth;
		} catch (SBException e) {
			// On error the indent keeps its previous value after the stack error is shown.
			StackError.showStackError("Error getting events: ", e);
		}
	}

	@Override
	public boolean drawsLines(CorrelationType corrType) {
		// Only event correlations are drawn by this panel.
		switch (corrType) {
		case EVENT:
			return true;
		default:
			return false;
		}
	}

	static EventType getEventType(Object o) {
		// A list is typed by its first element. An empty list reaches the final throw because it
		// matches none of the handled classes.
		if (o instanceof List && !((List<?>) o).isEmpty())
			o = ((List<?>) o).get(0);
		if (o instanceof CompositeStandardEvent)
			return ((CompositeStandardEvent) o).getType();
		else if (o instanceof WellEvent)
			return ((WellEvent) o).getTypeObj();
		else if (o instanceof PanelEvents.EventPair)
			return EventType.SINGLE;
		else if (o instanceof TemplateEvent)
			return ((TemplateEvent) o).type;
		else
			throw new IllegalArgumentException("Unrecognised object: " + o);
	}

	/**
	 * EventPair returns the ID of e1; TemplateEvent always returns 0, so it matches only lines
	 * with event ID 0.
	 */
	static int getEventID(Object o) {
		if (o instanceof List && !((List<?>) o).isEmpty())
			o = ((List<?>) o).get(0);
		if (o instanceof CompositeStandardEvent)
			return ((CompositeStandardEvent) o).getEvID();
		else if (o instanceof WellEvent)
			return ((WellEvent) o).getEvent().getEvID();
		else if (o instanceof PanelEvents.EventPair) {
			WellEvent event = ((PanelEvents.EventPair) o).e1;
			return event.getEvent().getEvID();
		} else if (o instanceof TemplateEvent)
			return 0;
		else
			throw new IllegalArgumentException("Unrecognised object: " + o);
	}

	/** To be overridden when this class is used for the DepthList (if there are Sections) */
	protected String getDepthString(Object o, ChartProperties cp) throws SBException {
		// Only composite standard events are handled here, shown as their composite standard age;
		// subclasses must override for other kinds.
		if (o instanceof WellEvent)
			throw new SBException("Attempt to getDepthString for WellEvent in PanelEventsBase");
		else if (o instanceof TemplateEvent)
			throw new SBException("Attempt to getDepthString for TemplateEvent in PanelEventsBase");
		else if (o instanceof CompositeStandardEvent) {
			CompositeStandardEvent event = (CompositeStandardEvent) o;
			float age = p.getCmpStd().getAge(event.getCSU());
			return "" + SB.getAgeFloat(age, cp.ageFormat);
		} else
			throw new IllegalArgumentException("Unrecognised object: " + o);
	}

	/**
	 * Builds "(A - B) " from formatted composite standard ages, or "(A) " or "(B) " when only one
	 * is found. It returns "" when no standard is set, age display is off, or neither event is in
	 * the standard.
	 */
	String getCmpStdAgeString(ChartProperties cp, WellEvent event1, WellEvent event2) {
		if (p.getCmpStd() == null || !p.showCmpStdAge)
			return "";
		String str = "";
		CompositeStandardEvent cmpStdEv = p.getCmpStd().getEvent(event1.getEvent().getEvID(), event1.getTypeObj());
		if (cmpStdEv != null) {
			float age = p.getCmpStd().getAge(cmpStdEv.getCSU());
			str = "(" + SB.getAgeFloat(age, cp.ageFormat);
		}
		if (event2 != null) {
			cmpStdEv = p.getCmpStd().getEvent(event2.getEvent().getEvID(), event2.getTypeObj());
			if (cmpStdEv != null) {
				float age = p.getCmpStd().getAge(cmpStdEv.getCSU());
				String s = "" + SB.getAgeFloat(age, cp.ageFormat);
				if (str.isEmpty())
					str = "(";
				else
					str += " - ";
				str += s;
			}
		}
		if (!str.isEmpty())
			str += ") ";

		return str;
	}

	/**
	 * Get the string for the event, with type as character if EVENT_TYPE set
	 * @throws SBException 
	 */
	public String getEventString(Object o, ChartProperties cp) throws SBException {
		if (o instanceof WellEvent) {
			WellEvent event = (WellEvent) o;
			return getCmpStdAgeString(cp, event, null) + event.toString(p.showType(), true, false, getBlock().getProp().getUnits(), false, p.abrs, p.eventNames);
		} else if (o instanceof PanelEvents.EventPair) {
			// The pair's ages come in e2 then e1 order, followed by e1's text without the type
			// letter.
			WellEvent event1 = ((PanelEvents.EventPair) o).e1;
			return getCmpStdAgeString(cp, ((PanelEvents.EventPair) o).e2, event1) + event1.toString(false, true, false, getBlock().getProp().getUnits(), false, p.abrs, p.eventNames);
		} else if (o instanceof CompositeStandardEvent) {
			CompositeStandardEvent cse = (CompositeStandardEvent) o;
			return cse.toString(p.showType(), false, false, p.abrs, p.eventNames);
		} else if (o instanceof TemplateEvent) {
			TemplateEvent te = (TemplateEvent) o;
			if (p.showType()) {
				// With types shown, the type letter's name is placed before the stored text.
				return WellEvent.getType(te.type.getChar()) + " " + te.eventString;
			}
			return te.eventString;
		} else
			throw new IllegalArgumentException("Unrecognised object: " + o);
	}

	Color getEventColor(Object o, ChartProperties cp) {
		return this.getEventColor(o, cp, null);
	}

	/**
	 * Colour precedence is the correlation colour, then the discipline colour when colours are
	 * enabled, then the foreground. Confidence shading is applied on top for well events and
	 * composite events.
	 */
	Color getEventColor(Object o, ChartProperties cp, Color corrColour) {
		if (o instanceof PanelEvents.EventPair)
			o = ((PanelEvents.EventPair) o).e1;
		if (o instanceof WellEvent) {
			WellEvent event = (WellEvent) o;
			Color c = corrColour != null ? corrColour : p.useColours() ? p.getColor(event.getDiscIDTaxon()) : cp.foreground;
			c = p.confidence ? getConfidenceColor(event.getConfidence(), c) : c;
			return c;
		} else if (o instanceof CompositeStandardEvent) {
			CompositeStandardEvent cse = (CompositeStandardEvent) o;
			Color c = corrColour != null ? corrColour : p.useColours() ? p.getColor(cse.getDisc()) : cp.foreground;
			c = p.confidence ? getConfidenceColor(cse.getConfidence(), c) : c;
			return c;
		} else if (o instanceof TemplateEvent)
			return p.useColours() ? p.getColor(((TemplateEvent) o).disc) : cp.foreground;
		else
			throw new IllegalArgumentException("Unrecognised object: " + o);
	}

	/**
	 * A plain value holder; its type, text and discipline drive drawing, and its ID is always 0.
	 */
	static class TemplateEvent {
		EventType type;
		String eventString;
		Sample sample;
		Discipline disc;

		TemplateEvent(EventType type, String eventString, Sample sample, Discipline disc) {
			this.type = type;
			this.eventString = eventString;
			this.sample = sample;
			this.disc = disc;
		}
	}
}
