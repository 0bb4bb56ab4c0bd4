/*
 * Keeps the set of correlation lines drawn for one correlation on a chart, as a chart node. It is
 * built in one of two ways. From a CorrelationTemplate plus a CorrTemplateOcc it has scope SINGLE,
 * takes its lines from the template and refreshes them through the template listener callback.
 * From a CorrStdOcc it has no template and selects what it shows by data types, scheme and
 * hierarchy level. Each setter acts only when the value differs, then marks the node with
 * setPropertyChanged, or with setSoftChanged for label, colour and weight styling. One or two
 * datum lines are chosen from the line set and stored as a comma-joined datum string. terminate
 * removes the listener registered by the constructor.
 */
package ixtenix.correlation;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartNode;
import ixtenix.listener.ChartUpdate;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.SBdb;
import model3.WellEvent;

import util.SBException;

/** A live correlation line set for a given chart.
 *  Can be based on a Template or some standard formula
 **/
public class Correlation extends ChartNode
			 implements CorrelationTemplate.Listener {
    
    // Standard variables
    private final CorrelationTemplate template;
    private final CorrelationScope scope;
    private final CorrelationType type;
    private int interpID;
    private CorrLineStyle defaultStyle;
    private boolean visibleOnly;
    private boolean useBlockInterp;

    // Standard ZoneType correlation values
    private EnumSet dataTypes;
    /**
     * Primary datum line, taken from lines; datum2 is only filled in while a primary exists.
     */
    private CorrelationLine datum1;
    private CorrelationLine datum2;
    /**
     * Hierarchy level for unit correlations; setHier accepts only positive values.
     */
    private int hier;
    private IGDScheme scheme;
    /**
     * Defaults to 100; the boolean setter maps true to 100 and false to 0.
     */
    private int maxUnconfidence = 100;
    private boolean correlateRangedIntervals = true;
    
    // Set of implemented lines for rendering
    private Set<CorrelationLine> lines;

    // Whether the correlation is selected for editing
    private boolean isSelected = false;

    private static final float SELECT_WEIGHT = 0.3f;
    
    private Correlation(CorrelationTemplate template, CorrelationType type,
			CorrelationScope scope) {
	this.template = template;
	this.type = type;
	this.scope = scope;

	// Templated correlations must be SINGLE scope with the template's type, checked only when
	// assertions are enabled, and they register for template updates.
	if (template != null) {
	    assert type == template.getType() && 
		   scope == CorrelationScope.SINGLE;

	    template.addListener(this);
	} else {
           assert scope != CorrelationScope.SINGLE;
        } 
    }

    public void terminate() {
        if (this.template != null) {
            this.template.deleteListener(this);
        }
    }

    public static Correlation createCorrelation(CorrelationTemplate template,
						CorrTemplateOcc corrOcc) {
	Correlation correlation = new Correlation(template, template.getType(),
						  CorrelationScope.SINGLE);
	// The occurrence settings are copied before the lines are fetched, so the template builds them
	// with this correlation's default style and interpretation.
	correlation.interpID = corrOcc.interpID;
	correlation.defaultStyle = new CorrLineStyle(corrOcc.style);
	correlation.visibleOnly = corrOcc.visible;
	correlation.useBlockInterp = corrOcc.useBlockInterp;
	correlation.maxUnconfidence = corrOcc.maxUnconfidence;
        correlation.correlateRangedIntervals = corrOcc.correlateRangedIntervals;
	
	// First get all lines
	correlation.lines = template.getImplementedLines(correlation.defaultStyle,
							 corrOcc.interpID);

	// Must follow the line fetch, because setDatum resolves datum names by searching lines.
	correlation.setDatum(corrOcc.datumString);
	return correlation;
    }

    /** Specific occurrence-based correlation */
    public static Correlation createCorrelation(CorrStdOcc corrOcc, SBdb sbdb)
                                                  throws SQLException {
	Correlation correlation = new Correlation(null, corrOcc.type,
						  corrOcc.scope);
	correlation.interpID = corrOcc.interpID;
	correlation.defaultStyle = new CorrLineStyle(corrOcc.style);
	correlation.visibleOnly = corrOcc.visible;
	correlation.useBlockInterp = corrOcc.useBlockInterp;
	correlation.maxUnconfidence = corrOcc.maxUnconfidence;
        correlation.correlateRangedIntervals = corrOcc.correlateRangedIntervals;

	// Unit correlations need a hierarchy level and a scheme
	if (CorrelationType.isUnitType(corrOcc.type)) {
	    // Unit types require a positive hierarchy and scheme ID, but this is only asserted; the
	    // values are copied regardless.
	    assert corrOcc.hier > 0 && corrOcc.schID > 0;
	}

	correlation.hier = corrOcc.hier;
	// A non-positive scheme ID leaves scheme null, so getSchID reports 0.
	if (corrOcc.schID > 0) {
	    correlation.scheme = sbdb.getIGDScheme(corrOcc.schID);
	}

	// The occurrence's set is assigned directly rather than copied.
	correlation.dataTypes = corrOcc.dataTypes;

	return correlation;
    }

    // Implements CorrelationTemplate.Listener interface
    public void onCorrelationTemplateUpdated() {
	// For templated correlations ONLY
	this.lines = this.template.getImplementedLines(this.defaultStyle,
							this.interpID);

	// Rebuild the datums list based on their name (there should be only one!)
	if (this.datum1 != null) {
	    // The old datum objects belong to the previous line set, so each is re-resolved by its
	    // datum string in the new lines and stays null if no line matches.
	    String dString = this.datum1.getDatumString();
	    this.datum1 = null;			// Clear in case not found
	    for (CorrelationLine l : lines) {
		if (l.getDatumString().equals(dString)) {
		    this.datum1 = l;
		    break;		// Should only be one
		}
	    }
	}

	if (datum2 != null) {
	    String dString = datum2.getDatumString();
	    this.datum2 = null;			// Clear in case not found
	    for (CorrelationLine l : lines) {
		if (l.getDatumString().equals(dString)) {
		    this.datum2 = l;
		    break;		// Should only be one
		}	
	    }
	}

	// The change is flagged before listeners are notified, so listeners see the property change.
	setPropertyChanged();
	notifyListeners();
    }

    public int getTemplateID() {
	// Standard correlations have no template and report ID 0.
	return this.template != null ? this.template.getID() : 0;
    }

    public int getInterpID() {
	return interpID;
    }

    public int getSchID() {
	return this.scheme != null ? this.scheme.getID() : 0;
    }

    public int getHier() {
        return hier;
    }

    public String getDefaultStyle() {
        String s = defaultStyle.getProperties();
        return s;
    }

    public CorrLineStyle getDefaultLineStyle() {
        return defaultStyle;
    }

    public boolean getVisibleOnly() {
	return visibleOnly;
    }

    public boolean getUseBlockInterp() {
	return useBlockInterp;
    }

    public int getMaxUnconfidence() {
	return maxUnconfidence;
    }

    public boolean getCorrelateRangedIntervals() {
        return correlateRangedIntervals;
    }
 
    public CorrelationType getCorrType() {
	assert template == null || type == template.getType();
	return type;
    }

    public CorrelationScope getScope() {
	assert template == null || scope == CorrelationScope.SINGLE;
	return scope;
    }

    /**
     * Lookup is by the set's contains, so a null set answers false for every object.
     */
    public boolean includesType(Object o) {
	return this.dataTypes == null ? false : this.dataTypes.contains(o);
    }
    
    public boolean hasDatum() {
	return this.datum1 != null;
    }

    public void clearDatum() {
	datum2 = null;
	datum1 = null;
    }

    /**
     * The array needs at least one element; datum[1] is read only when datum[0] is non-null, so
     * [null, x] clears both datums.
     */
    public void setDatum(CorrelationLine[] datum) {
	datum1 = datum[0];
	datum2 = datum1 != null ? datum[1] : null;
    }

    public EnumSet getDataTypes() {
	// A copy is returned so callers cannot alter the internal set.
	return dataTypes != null ? EnumSet.copyOf(dataTypes) : null;
    }

    public void setDataTypes(Collection c) {
        if (this.template != null) {
            throw new IllegalStateException("Attempt to set data types on "
                                          + "templated correlation");
        }

        // A collection equal to the current set causes no change and no notification; a null
        // current set never compares equal.
        if (c.equals(this.dataTypes)) {
            return;
        } else {
            // EnumSet.copyOf rejects an empty collection that is not itself an EnumSet, so an
            // empty input clears the existing set in place, or leaves it null, instead of copying.
            if (c.isEmpty()) {
                if (dataTypes != null) {
                    dataTypes.clear();
                }
            } else {
                this.dataTypes = EnumSet.copyOf(c);
            }

            setPropertyChanged();
        }
    }

    public void setHier(int hier) {
        if (this.template != null) {
            throw new IllegalStateException("Attempt to set hier on "
                                          + "templated correlation");
        }

        // Hierarchy applies only to unit types; other types fail the assertion and are otherwise
        // ignored.
        if (!CorrelationType.isUnitType(type)) {
            assert false;
            return;
        }

        // Zero or negative levels are ignored, as is a repeat of the current level.
        if (this.hier != hier && hier > 0) {
            this.hier = hier;
            setPropertyChanged();
        }
    }

    public void setSchID(IGDScheme scheme) {
        if (this.template != null) {
            throw new IllegalStateException("Attempt to set hier on "
                                          + "templated correlation");
        }
        
        if (!CorrelationType.isUnitType(this.type) || scheme == null) {
            assert false;
            return;
        }

        // The scheme's IGD type must match the one derived from this correlation type's data type,
        // otherwise an IllegalArgumentException is thrown.
        if (scheme.getIGDType() != DataType.getIGDType(this.type.getDataType())) {
            throw new IllegalArgumentException("Wrong scheme type for "
                                             + "correlation");
        }
               
        // Schemes are compared by identity, so a different object with the same ID still counts as
        // a change.
        if (this.scheme != scheme) {
            this.scheme = scheme;
            setPropertyChanged();
        }
    }

    /** Return the set of Implemented lines */
    public Set<CorrelationLine> getLines() {
	return lines;
    }

    public CorrelationLine getDatumPrimary() {
	return datum1;
    }

    public CorrelationLine getDatumSecondary() {
	return datum2;
    }

    public String toString() {
	// If templated simply return the name
	if (template != null) {
	    return this.template.getName();
	} else {
	    return toDisplayString(this.type, this.scope, this.dataTypes, 
				   this.scheme, this.hier);
	}
    }
    
    /** Provide a short description of the correlation */
    public static String toDisplayString(CorrelationType type,
                                         CorrelationScope scope,
                                         EnumSet dataTypes,
                                         IGDScheme scheme,
                                         int hier) {
        // The types are joined with ", ", and event types are named through WellEvent.getType.
        String typeString = "";
	
	if (dataTypes != null) {
	    for (Object o : dataTypes) {
		if (!typeString.isEmpty()) {
		    typeString += ", ";
		}
		
		if (o instanceof EventType) {
		    typeString += WellEvent.getType((EventType)o);
		} else {
		    typeString += o.toString();
		}
	    }
	}

	if (CorrelationType.isUnitType(type)) {
	    // Unit types append the hierarchy level name in parentheses.
	    typeString += " (" + IGDIntervalZone.getHierName(DataType.getIGDType(type.getDataType()), hier) + ")";
	}

	String schString = scheme != null ? " [" + scheme.getName() + "]" : "";

	// ALL puts the scope first, as in "all <types> <type> [scheme]". The occurrence scopes put it
	// after the type, as in "<types> <type> in two or more wells [scheme]".
	switch (scope) {	    
	    case ALL :
		return scope.toShortString() + " " + typeString + " " + 
		       type.toShortString() + schString;
	    default	 :
		// Occurrence-based
		return typeString + " " + type.toShortString() + " " + 
		       scope.toShortString() + schString;
	}
    }

    /**
     * Gives a display form built from the lines' toString; getDatumString gives the stored form.
     */
    public String toDatumString() {
	if (datum1 == null) {
	    return "";
	}

	String s = datum1.toString();
	if (this.datum2 != null) {
	    s += ", " + datum2.toString();
	}

	return s;
    }
    // Updating functions

    public void setInterpID(int interpID) {
	if (interpID != this.interpID) {
	    this.interpID = interpID;

	    // Update lines based on new interp ID
	    for (CorrelationLine l : lines) {
		// Each line is changed in place before the set is rebuilt.
		l.setInterpID(interpID);
	    }

	    // Notify listeners & redraw
	    lines = new HashSet<CorrelationLine>(lines);
	    setPropertyChanged();
	}
    }

    public void setVisibleOnly(boolean visibleOnly) {
	if (this.visibleOnly != visibleOnly) {
	    this.visibleOnly = visibleOnly;
	    setPropertyChanged();
	}
    }

    public void setUseBlockInterp(boolean useBlockInterp) {
	if (this.useBlockInterp != useBlockInterp) {
	    this.useBlockInterp = useBlockInterp;
	    setPropertyChanged();
	}
    }

    public void setMaxUnconfidence(Confidence conf) {
	if (maxUnconfidence != conf.getDBint()) {
	    // Stores the confidence's database integer, the same value written in the prop string.
	    maxUnconfidence = conf.getDBint();
	    setPropertyChanged();
	}
    }
    
    public void setMaxUnconfidence(boolean conf) {
	final int unconf = conf ? 100 : 0;
	if (maxUnconfidence != unconf) {
	    maxUnconfidence = unconf;
	    setPropertyChanged();
	}
    }

    public void setCorrelateRangedIntervals(boolean b) {
	if (this.correlateRangedIntervals != b) {
	    this.correlateRangedIntervals = b;
	    setPropertyChanged();
	}
    }

    public void setDefaultLineColour(Color colour) {
	// A colour change only needs a soft change, not a full redraw.
	if (defaultStyle.setColour(colour)) {
	    // Avoid redraw
	    setSoftChanged();
	}
    }
 
    public void setDefaultLineStyle(Boundary bnd) {
	// Unlike the other style setters, a boundary change is treated as a property change.
	if (defaultStyle.setBnd(bnd)) {
	    setPropertyChanged();
	}
    }

    public void setDefaultLineWeight(float weight) {
	if (defaultStyle.setWeight(weight)) {
	    setSoftChanged();
	}
    }

    public void setDefaultLineLabel(boolean label) {
	if (defaultStyle.setLabel(label)) {
	    setSoftChanged();
	}
    }

    public void setDefaultLineLabelAbr(boolean labelAbr) {
	if (defaultStyle.setLabelAbr(labelAbr)) {
	    setSoftChanged();
	}
    }

    public void setDefaultLineLabelPosition(CorrLineStyle.LabelPosition labelPos) {
	if (defaultStyle.setPosition(labelPos)) {
	    setSoftChanged();
	}
    }

    public void setDefaultLineLabelFontSize(ChartProperties.FontSize fontSize) {
	if (defaultStyle.setFontSize(fontSize)) {
	    setSoftChanged();
	}
    }

    public void setDefaultLineLabelAlignment(HorizontalAlignment alignment) {
	if (defaultStyle.setAlignment(alignment)) {
	    setSoftChanged();
	}
    }

    public void setLines(Set<CorrelationLine> lines) {
	// The line set is replaced without any change notification.
	this.lines = lines;
    }

    private void setDatum(String datumString) {
	if (datumString == null || datumString.isEmpty())
	    return;

	// Splitting on "," puts the first name into datum1 and the second into datum2; any further
	// names are ignored.
	String[] s = datumString.split(",");
	for (int i = 0; i < s.length; i++) {
	    // A secondary datum needs a primary one
	    if (i > 0 && datum1 == null) {
		return;
	    }

	    CorrelationLine datum = null;

	    // Find the matching line in the full set
            for (CorrelationLine l : lines) {
		// Matching is by each line's own datum string, the same form getDatumString writes back.
		if (l.getDatumString().equals(s[i])) {
		    datum = l;
		    break;				// Should only be one
		}
	    }
	    
	    if (datum != null) {
		switch (i) {
		    case 0  : datum1 = datum;
			      break;
		    case 1  : datum2 = datum;
		}
	    }
	}
    }

    /**
     * This is the inverse of setDatum: it returns null with no primary, otherwise the primary name
     * with ",B" appended when a secondary exists.
     */
    public String getDatumString() {
        if (datum1 == null) {
            return null;
        } else {
            assert lines.contains(datum1);

            String s = datum1.getDatumString();
            if (datum2 != null) {
                assert lines.contains(datum2);
                s += ("," + datum2.getDatumString());
            }

            return s;
        }
    }

    public void setSelected(boolean selected) {
	// Only the flag changes; no change notification is sent.
	if (selected == isSelected) {
	    return;
	}

	isSelected = selected;
    }

    public float getDefaultLineWeight() {
	return defaultStyle.getWeight();
    }

    public boolean isSelected() {
	return isSelected;
    }
    
    // ---------------------------------------------------------------------------
    // Unused ChartNode methods
    
    public void prepareData(ChartUpdate update) {
	
    }

    /**
     * Has an empty body, so chart events do not alter the correlation.
     */
    public void setData(ChartEvent e, ChartUpdate update)
            throws SBException, SQLException, IOException {
	// Overridden as not used
    }
}
