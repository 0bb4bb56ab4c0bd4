package ixtenix.correlation;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import model3.SBdb;

import util.SB;
import util.SbugsLink;

/** Line within a correlation.
**/
public abstract class CorrelationLine implements Comparable<CorrelationLine> {
    private final CorrelationType corrType;
    private CorrLineStyle style;
    /**
     * May be null from the props constructor. getInterpID unboxes it and throws
     * NullPointerException in that case.
     */
    private Integer interpID;

    // Inner separates corr level and one-offs, Outer separates pairs
    public static final String DATUM_SEP_INNER = "-";
    public static final String DATUM_SEP_OUTER = ",";

    CorrelationLine(String props, CorrelationType corrType) {
	this.corrType = corrType;

	// A null or empty props string leaves style null, and getColour and getLabelPosition need a
	// style.
	if (props != null && !props.isEmpty()) {
	    style = new CorrLineStyle(props);
	}
    }
   
    CorrelationLine(CorrelationType corrType, CorrLineStyle style, 
		    Integer interpID) {
	this.corrType = corrType;
	this.style = style;
	this.interpID = interpID;
    }

    // Subclasses should always override this, so we can relate the
    // correlation to objects on other charts
    // e.g. Event, EventType, Comment to an appropriate well interpretation
    public Object getObject() {
	return null;
    }

    // For attached objects, provide a class that's used as a reference for renaming,
    // color, etc.
    public Object getObjectType() {
        return null;
    }

    public CorrLineStyle getStyle() {
	return style;
    }

    void setStyle(CorrLineStyle style) {
	this.style = style;
    }

    public CorrelationType getCorrelationType() {
	return corrType;
    }

    public int getInterpID() {
	return interpID;
    }

    void setInterpID(int interpID) {
	this.interpID = interpID;
    } 

    public Color getColour() {
        // An unset or white colour falls back to dark gray.
        if (style.getColour() != null && !style.getColour().equals(Color.WHITE)) {
	    return style.getColour();
        } else {
            return Color.DARK_GRAY;
        }
    }

    public CorrLineStyle.LabelPosition getLabelPosition() {
       if (style.getLabelPosition() == null) {
           return getDefaultLabelPosition();
       } else {
           return style.getLabelPosition();
       }
    }

    // Default label positions for overridden subclasses
    abstract CorrLineStyle.LabelPosition getDefaultLabelPosition();

    /**
     * Equality uses only corrType and interpID, the same fields as hashCode. Changing interpID on
     * a line held in a hash set leaves it under its old hash.
     */
    @Override
    public boolean equals(Object o) {
	if (!(o instanceof CorrelationLine))
	    return false;

	final CorrelationLine rhs = (CorrelationLine)o;
        if (!this.canEqual(o))
            return false;

        if (corrType != rhs.corrType)
            return false;

        return SB.equal(interpID, rhs.interpID);
    }

    /** Ensure equals only ever used against other CorrelationLines */
    public boolean canEqual(Object o) {
        return o instanceof CorrelationLine;
    }

    public int hashCode() {
        int hash = 3;
        hash = 29 * hash +
               (this.corrType != null ? this.corrType.hashCode() : 0);
        hash = 29 * hash +
               (this.interpID != null ? this.interpID.hashCode() : 0);
        return hash;
    }

    /** Whether the line has a valid link (if appropriate) */
    public boolean hasLink() {
	// getObject must return an SbugsLink. The base version returns null, so this throws unless a
	// subclass overrides getObject.
	return ((SbugsLink)getObject()).getLink() != null;
    }

    // Storage & naming

    /** Store the line using the given statement */
    abstract void store(int chartID, SBdb sbdb, Statement cStmt)
                                                            throws SQLException;

    /** Return representative datum string */
    abstract String getDatumString();

    /** Update the object class for attached objects */
    abstract boolean updateObjectType(Object objectType);

    abstract CorrelationLine copy();
    abstract CorrelationLine copyLink();
    abstract void writeXML(BufferedWriter out, int indent) throws IOException;
}
