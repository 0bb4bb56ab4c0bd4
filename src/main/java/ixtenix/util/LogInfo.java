package ixtenix.util;

import model3.LogDef;

/**
 * Class to hold information about the plotting of a given log.
 * Uses the typed LogDef class for the underlying log definition.
 */
public class LogInfo 
{public static final int NFIELDS = 5;
 /**
  * Holds NFIELDS labels, one for each editable property.
  */
 public static final String [] PROP_NAMES = {"Trace","Width","Offset","Shift","Line at scale centre"};
 LogDef logDef;  // Original LogDef data
 double logShift = 0;  // Log shift, in log data units
 float  logColWidth = 40;  // Log column width to fill in chart pixels
 float  logTraceOffset = 40;  // Offset between log traces in chart pixels
 boolean logScaleLine = true;  // Show scale line at middle of scale?
 
public LogInfo () {}  // Default constructor

LogInfo (LogInfo rhs)  // Copy constructor
 {logShift = rhs.logShift; logColWidth = rhs.logColWidth;
  logTraceOffset = rhs.logTraceOffset;
  logScaleLine = rhs.logScaleLine;
  // The copy gets a new LogDef built from rhs's, not a shared reference.
  if (rhs.logDef != null) logDef = new LogDef(rhs.logDef);  
 }
/**
 * Get string with properties for a log.
 * The return string has the LogDef properties followed by the plotting properties:
 *       LogDef properties ^ colWidth|traceOffset|logShift|scaleLine|
 * where '^' separates the list parts and '|' separates the properties in the list part.
 * @return  The string (as above).
 */
public String getPropertiesString ()
 {String s = logDef.getProperties() + "^";
  // Field order is width, offset, shift, scale line (1 or 0), each followed by '|'. Defaults give
  // "...^40.0|40.0|0.0|1|". logDef must be set.
  String [] prop = new String[4];
  prop[0] = ""+logColWidth; prop[1] = ""+logTraceOffset; 
  prop[2] = ""+logShift; prop[3] = ""+(logScaleLine?1:0);
  for (String strg : prop) s += strg + "|";
  return s;
 }
/**
 * See if two LogInfo's are 'similar'.
 * Two logs are similar if not the same abbreviation and the rest of the fields are the same within a
 * reasonable margin of error.
 * @param rhs  LogInfo to compare to.
 * @return  Similar?
 */
public boolean isSimilarTo (LogInfo rhs)
{ if (logDef.getAbr().equals(rhs.logDef.getAbr())) return false;  // Same name?
  if (logScaleLine != rhs.logScaleLine) return false;
  // Tolerances are 1 log unit for shift and 5 pixels for offset and width.
  if (Math.abs(logShift-rhs.logShift) > 1) return false;
  if (Math.abs(logTraceOffset-rhs.logTraceOffset) > 5) return false;
  if (Math.abs(logColWidth-rhs.logColWidth) > 5) return false;
  return true;
}

/**
 * Set the column width. 
 * @param o  The column width.
 * @return  OK? (width within range and new width)?
 */
public boolean setColWidth (Object o)
{ float width = getFloat(o);
  // Accepts widths from 10 up to but not including 1000, and only changes of at least 0.1.
  // Otherwise the field is left as it was.
  if (width >= 10f  &&  width < 1000f  &&  Math.abs(logColWidth-width) >= 0.1)
    { logColWidth = width; return true; }
  return false;    
}
/**
 * Set the trace offset. 
 * @param o  The trace offset.
 * @return  OK? (offset within range and new offset)?
 */
public boolean setTraceOffset (Object o)
{ float width = getFloat(o);
  // The offset must lie strictly between -1000 and 1000.
  if (width > -1000f  &&  width < 1000f &&  Math.abs(logTraceOffset-width) >= 0.1)
    { logTraceOffset = width; return true; }
  return false;    
}
/**
 * Set the scale shift.
 * @param o  The shift.
 * @return  OK? (new shift)?
 */
public boolean setShift (Object o)
{ float width = getFloat(o);
  // The shift has no range limit; only changes of at least 0.1 are stored.
  if (Math.abs(logShift-width) >= 0.1)
    { logShift = width; return true; }
  return false;    
}
/**
 * Get a floating point value from a String or Float Object
 * @param o  The object.
 * @return  The floating point value represented.
 */
private float getFloat (Object o)
{ if (o instanceof Float) return (Float) o;
  // Other objects are parsed from their text; unparsable text throws NumberFormatException and
  // null throws NullPointerException.
  return Float.parseFloat(o.toString());
}  
public LogDef getLogDef() {
    return logDef;
}

public double getLogShift() {
    return logShift;
}

public float getLogColWidth() {
    return logColWidth;
}

public float getLogTraceOffset() {
    return logTraceOffset;
}

public boolean getLogScaleLine() {
    return logScaleLine;
}

public void setLogDef(LogDef logDef) {
    this.logDef = logDef;
}

public void setLogShift(double logShift) {
    this.logShift = logShift;
}

/**
 * Plain setters skip the range and change checks of setColWidth and the others.
 */
public void setLogColWidth(float logColWidth) {
    this.logColWidth = logColWidth;
}

public void setLogTraceOffset(float logTraceOffset) {
    this.logTraceOffset = logTraceOffset;
}

public void setLogScaleLine(boolean logScaleLine) {
    this.logScaleLine = logScaleLine;
}
 
}  // End class LogInfo
