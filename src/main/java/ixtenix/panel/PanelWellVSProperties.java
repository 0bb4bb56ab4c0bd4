/*
 * Holds the display settings of a VS well panel: drawing toggles, curve weight, interval
 * interpretation choices, event labels and two wireline log traces. Every property is addressed by
 * an integer index, and getProperty, setProperty, getPropertyClass, showRow and getPropertyName
 * all switch on the same PROP_ constants. The first fourteen indices are plain fields named by
 * propNames, and the last ten delegate to two LogInfo objects, five each. State is written as
 * pipe-separated text by getPropertiesString, which the parsing constructor reads back, and by
 * getPrefs, while log trace settings travel separately through getLogDefs.
 */
package ixtenix.panel;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import ixtenix.util.LogInfo;

import model3.DataType;
import model3.IGDColMap;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.LogDef;
import model3.SBdb;

import util.SBException;

public class PanelWellVSProperties extends PanelProperties {
	/**
	 * Default weight; setWeight later accepts only values strictly between 0.01 and 10.1.
	 */
	float curveWeight = 3f;
	final float curveWeightPlan = 1.5f;
	final Color plainColor = Color.DARK_GRAY;
	final Color plainColorPlan = Color.LIGHT_GRAY;
	boolean coverSurveyRange;
	boolean drawSamples = false;
	boolean drawFaults = false;
	boolean drawPlan = false;
	boolean drawGridLines = true;

	// interpretation properties
	boolean drawIGD = false;

	/**
	 * Each constant pairs a display label with an integer interval type passed to
	 * IGDIntervalZone.getDefaultHier and a DataType returned by getDataType; BIOZONE's 4 is the
	 * value a biozone scheme's getIGDType must have to be kept.
	 */
	public enum VSInterpretationType {
		CHRONO("Chronostrat.", 3, DataType.CHRONOSTRAT), LITHO("Lithostrat.",
				2,
				DataType.LITHOSTRAT), BIOZONE("Biozone", 4, DataType.BIOZONE);

		private String name;
		private int igdType;
		private DataType dataType;

		VSInterpretationType(String name, int igdType, DataType dataType) {
			this.name = name;
			this.igdType = igdType;
			this.dataType = dataType;
		}

		@Override
		public String toString() {
			return name;
		}

		public int getIGDType() {
			return igdType;
		}

		public DataType getDataType() {
			return dataType;
		}
	};

	/**
	 * Null until intervals are first switched on, when setProperty picks CHRONO.
	 */
	VSInterpretationType igdType = null;

	/**
	 * Kept only while its getIGDType is 4; setProperty and the constructor reset any other scheme
	 * to null.
	 */
	IGDScheme biozoneScheme = null;
	/**
	 * Default hierarchy column for the current interval type, recomputed by setDefaultHier; -1
	 * when none could be obtained.
	 */
	int col = -1;
	boolean drawUnitNames = false;
	boolean useAbrs = false;

	// Event
	boolean drawEvents = false;

	public enum EventLabelStyle {
		HORZ("Horizontal"), KEY("Key"), NONE("None");

		private String name;

		EventLabelStyle(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	EventLabelStyle eventLabelStyle = EventLabelStyle.KEY;
	/**
	 * Indices 0 to 13 line up with propNames, 14 to 18 belong to trace 1 and 19 to 23 to trace 2,
	 * each trace in the order definition, width, offset, shift, scale line.
	 */
	public static final int PROP_RANGE = 0;
	public static final int PROP_WEIGHT = 1;
	public static final int PROP_SAMPLES = 2;
	public static final int PROP_FAULTS = 3;
	public static final int PROP_PLAN = 4;
	public static final int PROP_GRIDLINES = 5;
	public static final int PROP_IGD = 6;
	public static final int PROP_IGD_TYPE = 7;
	public static final int PROP_SCHID = 8;
	public static final int PROP_COL = 9;
	public static final int PROP_UNITNAMES = 10;
	public static final int PROP_ABRS = 11;
	public static final int PROP_EVENTS = 12;
	public static final int PROP_EV_LABEL = 13;
	public static final int PROP_L1_DEF = 14;
	public static final int PROP_L1_WIDTH = 15;
	public static final int PROP_l1_OFFSET = 16;
	public static final int PROP_l1_SHIFT = 17;
	public static final int PROP_L1_LINE = 18;
	public static final int PROP_L2_DEF = 19;
	public static final int PROP_L2_WIDTH = 20;
	public static final int PROP_l2_OFFSET = 21;
	public static final int PROP_l2_SHIFT = 22;
	public static final int PROP_L2_LINE = 23;

	/**
	 * Fourteen names, one per index 0 to 13; its length is the boundary at which log trace rows
	 * begin.
	 */
	private static final String[] propNames = { "Restrict to survey range", "Curve weight", "Samples", "Faults", "Plan",
			"Grid lines", "Intervals", "Type", "Scheme", "Column", "Unit names", "Use abrs", "Events",
			"Event label style" };

	@Override
	public int getnProps() {
		// 14 plain rows plus 10 trace rows gives 24, indices 0 to 23.
		return propNames.length + 10; // Five for each of the two logs
	}

	@Override
	public String getPropertyName(int nProp) {
		switch (nProp) {
		default:
			if (nProp < propNames.length)
				return propNames[nProp];
			else if (nProp == PROP_L1_DEF)
				return "Trace 1";
			else if (nProp == PROP_L2_DEF)
				return "Trace 2";
			else if (nProp > getnProps())
				throw new IllegalArgumentException("No property for PanelWirelineLogs at " + nProp);
			// Trace detail rows are mapped into LogInfo.PROP_NAMES by removing the 14 plain rows
			// and then stepping back five at a time until the index fits, so trace 2 rows reuse
			// the names of trace 1 rows; the three leading spaces indent them under their trace
			// heading.
			nProp -= propNames.length;
			while (nProp > LogInfo.PROP_NAMES.length - 1)
				nProp -= 5;
			return "   " + LogInfo.PROP_NAMES[nProp];
		}
	}

	@Override
	public int[] getTitleRows() {
		return titleRows;
	}

	/**
	 * Row indices at which the headings in titleNames appear, paired by position: row 0 opens
	 * Horizontal Scale, row 2 Style, row 8 Interpretations and row 17 Wireline Logs.
	 */
	private static final int[] titleRows = { 0, 2, 8, 17 };
	private static final String[] titleNames = { "Horizontal Scale", "Style", "Interpretations", "Wireline Logs" };

	@Override
	public String getTitleName(int titleNo) {
		if (titleNo >= 0 && titleNo <= titleNames.length - 1)
			return titleNames[titleNo];
		return null;
	}

	@Override
	public int getIGDSchemeID() {
		// A biozone scheme, when set, takes precedence over the parent's scheme ID.
		if (biozoneScheme != null)
			return biozoneScheme.getID();
		else
			return super.getIGDSchemeID();
	}

	@Override
	public Object getProperty(int nProp) {
		// Booleans, floats and ints are returned boxed; trace rows read straight from the LogInfo
		// getters, and an index with no case returns null.
		switch (nProp) {
		case PROP_RANGE:
			return coverSurveyRange;
		case PROP_WEIGHT:
			return curveWeight;
		case PROP_SAMPLES:
			return drawSamples;
		case PROP_FAULTS:
			return drawFaults;
		case PROP_PLAN:
			return drawPlan;
		case PROP_GRIDLINES:
			return drawGridLines;
		case PROP_IGD:
			return drawIGD;
		case PROP_IGD_TYPE:
			return igdType;
		case PROP_SCHID:
			return biozoneScheme;
		case PROP_COL:
			return col;
		case PROP_UNITNAMES:
			return drawUnitNames;
		case PROP_ABRS:
			return useAbrs;
		case PROP_EVENTS:
			return drawEvents;
		case PROP_EV_LABEL:
			return eventLabelStyle;
		case PROP_L1_DEF:
			return logInfo1.getLogDef();
		case PROP_L1_WIDTH:
			return logInfo1.getLogColWidth();
		case PROP_l1_OFFSET:
			return logInfo1.getLogTraceOffset();
		case PROP_l1_SHIFT:
			return logInfo1.getLogShift();
		case PROP_L1_LINE:
			return logInfo1.getLogScaleLine();
		case PROP_L2_DEF:
			return logInfo2.getLogDef();
		case PROP_L2_WIDTH:
			return logInfo2.getLogColWidth();
		case PROP_l2_OFFSET:
			return logInfo2.getLogTraceOffset();
		case PROP_l2_SHIFT:
			return logInfo2.getLogShift();
		case PROP_L2_LINE:
			return logInfo2.getLogScaleLine();
		}
		return null;
	}

	@Override
	public boolean showRow(int row) {
		switch (row) {
		// Interval detail rows show only while intervals are drawn, and the scheme row
		// additionally needs the BIOZONE type.
		case PROP_IGD_TYPE:
		case PROP_COL:
		case PROP_UNITNAMES:
		case PROP_ABRS:
			return drawIGD;
		case PROP_SCHID:
			return drawIGD & igdType == VSInterpretationType.BIOZONE;
		case PROP_EV_LABEL:
			return drawEvents;
		default:
			// Trace rows other than the two definition rows show only when their trace has a
			// LogDef; subtracting 14 and testing above 5 picks the trace, so row 20 gives 6 and
			// checks trace 2 while row 18 gives 4 and checks trace 1.
			if (row > propNames.length - 1 && row != PROP_L1_DEF
					&& row != PROP_L2_DEF) {
				row -= propNames.length;
				if (row > 5)
					return logInfo2.getLogDef() != null;
				else
					return logInfo1.getLogDef() != null;
			} else
				return true;
		}
	}

	@Override
	public boolean hasShowRowDependencies(int nProp) {
		// Returns true for the range, interval, interval type, events and both trace definition
		// properties; all but the range flag are read by showRow, so changing them can alter which
		// rows are visible.
		switch (nProp) {
		case PROP_RANGE:
		case PROP_IGD:
		case PROP_IGD_TYPE:
		case PROP_EVENTS:
		case PROP_L1_DEF:
		case PROP_L2_DEF:
			return true;
		}
		return false;
	}

	@Override
	public boolean setProperty(int nProp, Object prop) {
		// Returns false without writing when old and new values are both null or both non-null and
		// equal; the XOR lets a change from null to a value, or back, go through, and the method's
		// result tells the caller whether anything changed.
		if (!((getProperty(nProp) == null) ^ (prop == null))
				&& (getProperty(nProp) == null || getProperty(nProp).equals(prop)))
			return false;
		switch (nProp) {
		case PROP_RANGE:
			coverSurveyRange = ((Boolean) prop).booleanValue();
			break;
		case PROP_WEIGHT:
			// Weight and the trace width, offset and shift setters report their own result, since
			// they may reject a value.
			return setWeight(prop);
		case PROP_SAMPLES:
			drawSamples = ((Boolean) prop).booleanValue();
			break;
		case PROP_FAULTS:
			drawFaults = ((Boolean) prop).booleanValue();
			break;
		case PROP_PLAN:
			drawPlan = ((Boolean) prop).booleanValue();
			break;
		case PROP_GRIDLINES:
			drawGridLines = ((Boolean) prop).booleanValue();
			break;
		case PROP_IGD:
			drawIGD = ((Boolean) prop).booleanValue();
			// Turning intervals on picks CHRONO if no type was chosen and then resets col to that
			// type's default hierarchy; turning them off leaves type, scheme and col as they were.
			if (drawIGD) {
				if (igdType == null) {
					igdType = VSInterpretationType.CHRONO;
				}
				setDefaultHier();
			}
			break;
		case PROP_IGD_TYPE:
			igdType = (VSInterpretationType) prop;
			// Any type other than BIOZONE drops the biozone scheme, and col is always reset to the
			// new type's default.
			if (igdType != VSInterpretationType.BIOZONE)
				biozoneScheme = null;
			setDefaultHier();
			break;
		case PROP_SCHID:
			biozoneScheme = (IGDScheme) prop;
			if (biozoneScheme != null && biozoneScheme.getIGDType() != 4)
				biozoneScheme = null;
			break;
		case PROP_COL:
			col = (Integer) prop;
			break;
		case PROP_UNITNAMES:
			drawUnitNames = ((Boolean) prop).booleanValue();
			break;
		case PROP_ABRS:
			useAbrs = ((Boolean) prop).booleanValue();
			break;
		case PROP_EVENTS:
			drawEvents = ((Boolean) prop).booleanValue();
			break;
		case PROP_EV_LABEL:
			eventLabelStyle = (EventLabelStyle) prop;
			break;
		case PROP_L1_DEF:
			logInfo1.setLogDef((LogDef) prop);
			break;
		case PROP_L1_WIDTH:
			return logInfo1.setColWidth(prop);
		case PROP_l1_OFFSET:
			return logInfo1.setTraceOffset(prop);
		case PROP_l1_SHIFT:
			return logInfo1.setShift(prop);
		case PROP_L1_LINE:
			logInfo1.setLogScaleLine((Boolean) prop);
			break;
		case PROP_L2_DEF:
			logInfo2.setLogDef((LogDef) prop);
			break;
		case PROP_L2_WIDTH:
			return logInfo2.setColWidth(prop);
		case PROP_l2_OFFSET:
			return logInfo2.setTraceOffset(prop);
		case PROP_l2_SHIFT:
			return logInfo2.setShift(prop);
		case PROP_L2_LINE:
			logInfo2.setLogScaleLine((Boolean) prop);
			break;
		}
		return true;
	}

	/**
	 * Accepts a String, parsed with Float.parseFloat, or a Float; a new weight is taken only if it
	 * differs from the current one by more than 0.001 and lies between 0.01 and 10.1, so going
	 * from 3 to 3.0005 or to 12 returns false and leaves curveWeight unchanged.
	 */
	private boolean setWeight(Object prop) {
		float f;
		if (prop instanceof String)
			f = Float.parseFloat((String) prop);
		else
			f = ((Float) prop).floatValue();
		if (Math.abs(curveWeight - f) > 0.001 && f > 0.01 && f < 10.1) {
			curveWeight = f;
			return true;
		} else
			return false;
	}

	/**
	 * Needs igdType to be non-null; an SBException from the lookup is printed and col falls back
	 * to -1.
	 */
	private void setDefaultHier() {
		try {
			col = IGDIntervalZone.getDefaultHier(igdType.getIGDType());
		} catch (SBException e) {
			e.printStackTrace();
			col = -1;
		}
	}

	@Override
	public PanelProperties copy() {
		return createCopy(this);
	}

	/**
	 * Used only by createCopy; fields keep their declared defaults until copy overwrites them.
	 */
	private PanelWellVSProperties() {
		super(PanelType.VS);
	}

	private static PanelWellVSProperties createCopy(PanelWellVSProperties rhs) {
		PanelWellVSProperties p = new PanelWellVSProperties();
		p.copy(rhs);
		return p;
	}

	@Override
	public DataType getDataType() {
		if (igdType != null) {
			return igdType.getDataType();
		}
		return null;
	}

	@Override
	public String getPropertiesString() {
		// Sixteen slots, each followed by a pipe, with slots 1 to 3 left empty; the positions
		// match the cases the parsing constructor reads, and an absent interval type is written as
		// an empty slot that the constructor maps back to null.
		String[] props = new String[16];

		props[0] = coverSurveyRange ? "1" : "0";
		props[1] = "";
		props[2] = "";
		props[3] = "";
		props[4] = curveWeight + "";
		props[5] = drawSamples ? "1" : "0";
		props[6] = drawFaults ? "1" : "0";
		props[7] = drawPlan ? "1" : "0";
		props[8] = drawGridLines ? "1" : "0";
		props[9] = drawIGD ? "1" : "0";
		props[10] = igdType != null ? igdType.name() : "";
		props[11] = col + "";
		props[12] = drawUnitNames ? "1" : "0";
		props[13] = useAbrs ? "1" : "0";
		props[14] = drawEvents ? "1" : "0";
		props[15] = eventLabelStyle.name();

		String string = "";
		for (int i = 0; i < props.length; i++)
			string += props[i] + "|";

		return string;
	}

	@Override
	public void copy(PanelProperties pp) {
		if (!(pp instanceof PanelWellVSProperties))
			throw new IllegalArgumentException("PanelWellVSProperties cannot copy " + pp);
		PanelWellVSProperties rhs = (PanelWellVSProperties) pp;
		// Replays every index in ascending order through setProperty, so side effects run in
		// sequence: setting the interval flag or type resets col, but index 9 follows and restores
		// the source's col, and weights that setWeight rejects are not copied.
		for (int i = 0; i < getnProps(); i++) {
			switch (i) {
			default:
				setProperty(i, rhs.getProperty(i));
			}
		}
	}

	@Override
	public Class<?> getPropertyClass(int nProp) {
		switch (nProp) {
		case PROP_RANGE:
		case PROP_SAMPLES:
		case PROP_FAULTS:
		case PROP_PLAN:
		case PROP_GRIDLINES:
		case PROP_IGD:
		case PROP_UNITNAMES:
		case PROP_ABRS:
		case PROP_EVENTS:
		case PROP_L1_LINE:
		case PROP_L2_LINE:
			return Boolean.class;
		case PROP_L1_DEF:
		case PROP_L2_DEF:
			return LogInfo.class;
		case PROP_WEIGHT:
		case PROP_L1_WIDTH:
		case PROP_l1_OFFSET:
		case PROP_l1_SHIFT:
		case PROP_L2_WIDTH:
		case PROP_l2_OFFSET:
		case PROP_l2_SHIFT:
			return Float.class;
		case PROP_IGD_TYPE:
			return VSInterpretationType.class;
		case PROP_COL:
			return IGDColMap.class;
		case PROP_SCHID:
			return IGDScheme.class;
		case PROP_EV_LABEL:
			return EventLabelStyle.class;
		}
		// An unknown index fails the assertion when assertions are enabled and otherwise returns
		// null.
		assert false;
		return null;
	}

	/**
	 * Settings for trace 1 (rows 14 to 18) and trace 2 (rows 19 to 23).
	 */
	LogInfo logInfo1 = new LogInfo();
	LogInfo logInfo2 = new LogInfo();

	@Override
	public HashMap<String, String> getLogDefs() {
		// Returns null when neither trace has a definition; otherwise each defined trace adds its
		// LogInfo properties string under the LogDef abbreviation, so two traces with the same
		// abbreviation leave a single entry, the second one's.
		if (logInfo1.getLogDef() == null && logInfo2.getLogDef() == null)
			return null;
		HashMap<String, String> defStrings = new HashMap<>();
		LogInfo[] logInfos = new LogInfo[] { logInfo1, logInfo2 };
		for (LogInfo info : logInfos) {
			if (info.getLogDef() != null) {
				defStrings.put(info.getLogDef().getAbr(), info.getPropertiesString());
			}
		}
		return defStrings;
	}

	@Override
	public String getPrefs() {
		// A separate layout of 21 slots in its own order; the interval type and label style are
		// written with toString, giving their display labels, a missing scheme is written as -1
		// and a missing trace definition as 0.
		String string = "";
		String[] props = new String[21];
		props[0] = igdType + "";
		props[1] = (biozoneScheme != null ? biozoneScheme.getID() : -1) + "";
		props[2] = drawSamples ? "1" : "0";
		props[3] = drawFaults ? "1" : "0";
		props[4] = drawIGD ? "1" : "0";
		props[5] = drawPlan ? "1" : "0";
		props[6] = drawUnitNames ? "1" : "0";
		props[7] = useAbrs ? "1" : "0";
		props[8] = col + "";
		props[9] = logInfo1.getLogColWidth() + "";
		props[10] = logInfo1.getLogTraceOffset() + "";
		props[11] = logInfo1.getLogScaleLine() ? "1" : "0";
		props[12] = logInfo1.getLogDef() != null ? logInfo1.getLogDef().getAbr() : "0";
		props[13] = logInfo2.getLogColWidth() + "";
		props[14] = logInfo2.getLogTraceOffset() + "";
		props[15] = logInfo2.getLogScaleLine() ? "1" : "0";
		props[16] = logInfo2.getLogDef() != null ? logInfo2.getLogDef().getAbr() : "0";
		props[17] = drawEvents ? "1" : "0";
		props[18] = eventLabelStyle + "";
		props[19] = drawGridLines ? "1" : "0";
		props[20] = curveWeight + "";

		for (int i = 0; i < props.length; i++)
			string += props[i] + "|";
		return string;
	}

	@Override
	public boolean allowNull(int row) {
		switch (row) {
		// Trace definitions may be cleared, which hides that trace's detail rows.
		case PROP_L1_DEF:
		case PROP_L2_DEF:
			return true;
		}
		return super.allowNull(row);
	}

	PanelWellVSProperties(SBdb sbdb, String prop, IGDScheme scheme, HashMap<String, String> logInfo)
			throws SQLException {
		super(PanelType.VS);
		// Each map value is expected as definition text, a caret, then width, offset, shift and
		// scale-line flag separated by pipes; entries fill logInfo1 and then logInfo2 in the
		// HashMap's iteration order, which is not fixed, and missing trailing fields keep their
		// defaults.
		if (logInfo != null) {
			LogInfo[] logArr = new LogInfo[2];
			logArr[0] = logInfo1;
			logArr[1] = logInfo2;
			int i = 0;
			for (Map.Entry<String, String> entry : logInfo.entrySet()) {
				String entries[] = entry.getValue().split("\\^");
				logArr[i].setLogDef(new LogDef(entries[0]));
				String[] logDefData = entries[1].split("\\|");
				for (int j = 0; j < logDefData.length; j++) {
					switch (j) {
					case 0:
						logArr[i].setLogColWidth(Float.parseFloat(logDefData[j]));
						break;
					case 1:
						logArr[i].setLogTraceOffset(Float.parseFloat(logDefData[j]));
						break;
					case 2:
						logArr[i].setLogShift(Float.parseFloat(logDefData[j]));
						break;
					case 3:
						// Only 1 turns the scale line on; any other integer turns it off.
						logArr[i].setLogScaleLine(Integer.parseInt(logDefData[j]) == 1 ? true : false);
						break;
					}
				}
				i++;
			}
		}
		if (prop != null) {
			// Positions follow getPropertiesString, with slots 1 to 3 ignored; numeric flags are
			// true only for 1, and a shorter string leaves the remaining fields at their defaults.
			String[] splits = prop.split("\\|");
			for (int i = 0; i < splits.length; i++) {
				switch (i) {
				case 0:
					coverSurveyRange = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 4:
					curveWeight = Float.parseFloat(splits[i]);
					break;
				case 5:
					drawSamples = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 6:
					drawFaults = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 7:
					drawPlan = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 8:
					drawGridLines = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 9:
					drawIGD = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 10:
					// An empty slot means no interval type was stored.
					igdType = splits[i].isEmpty() ? null : VSInterpretationType.valueOf(splits[i]);
					break;
				case 11:
					col = Integer.parseInt(splits[i]);
					break;
				case 12:
					drawUnitNames = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 13:
					useAbrs = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 14:
					drawEvents = Integer.parseInt(splits[i]) == 1 ? true : false;
					break;
				case 15:
					eventLabelStyle = EventLabelStyle.valueOf(splits[i]);
					break;
				}
			}
		}
		// The scheme is applied after parsing and passes the same type-4 filter that setProperty
		// uses; col keeps the parsed value, since setDefaultHier is not called here.
		biozoneScheme = scheme;
		if (biozoneScheme != null && biozoneScheme.getIGDType() != 4)
			biozoneScheme = null;
	}

	@Override
	public int hashCode() {
		// Mixes every setting, including both LogInfo objects, with the multiplier 89 starting
		// from 5.
		int hash = 5;
		hash = 89 * hash + Float.floatToIntBits(curveWeight);
		hash = 89 * hash + (coverSurveyRange ? 1 : 0);
		hash = 89 * hash + (drawSamples ? 1 : 0);
		hash = 89 * hash + (drawFaults ? 1 : 0);
		hash = 89 * hash + (drawPlan ? 1 : 0);
		hash = 89 * hash + (drawGridLines ? 1 : 0);
		hash = 89 * hash + (drawIGD ? 1 : 0);
		hash = 89 * hash + Objects.hashCode(igdType);
		hash = 89 * hash + Objects.hashCode(biozoneScheme);
		hash = 89 * hash + col;
		hash = 89 * hash + (drawUnitNames ? 1 : 0);
		hash = 89 * hash + (useAbrs ? 1 : 0);
		hash = 89 * hash + (drawEvents ? 1 : 0);
		hash = 89 * hash + Objects.hashCode(eventLabelStyle);
		hash = 89 * hash + Objects.hashCode(logInfo1);
		hash = 89 * hash + Objects.hashCode(logInfo2);
		return hash;
	}

	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		if (!(comp instanceof PanelWellVSProperties))
			return false;

		if (equals(comp))
			return true;

		PanelWellVSProperties rhs = (PanelWellVSProperties) comp;
		// Plain properties must match exactly except the curve weight, which may differ by up to
		// 0.5, so 3.0 and 3.4 are similar but 3.0 and 3.6 are not.
		for (int i = 0; i < propNames.length; i++) {
			switch (i) {
			case PROP_WEIGHT:
				if (Math.abs(curveWeight - rhs.curveWeight) > 0.5f)
					return false;
				break;
			default:
				if (!Objects.equals(getProperty(i), rhs.getProperty(i)))
					return false;
			}
		}
		// Traces that differ are still similar when both have or both lack a definition and
		// LogInfo.isSimilarTo accepts them.
		if (!Objects.equals(logInfo1, rhs.logInfo1)) {
			if (logInfo1.getLogDef() == null ^ (rhs.logInfo1.getLogDef() == null))
				return false;
			if (!logInfo1.isSimilarTo(rhs.logInfo1))
				return false;
		}
		if (!Objects.equals(logInfo2, rhs.logInfo2)) {
			if (logInfo2.getLogDef() == null ^ (rhs.logInfo2.getLogDef() == null))
				return false;
			if (!logInfo2.isSimilarTo(rhs.logInfo2))
				return false;
		}
		return true;
	}
}
