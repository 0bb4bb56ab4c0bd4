/*
 * Holds the display settings of an environment panel and exposes them as a fixed table of twelve
 * indexed, named properties that a generic editor can read, write, and show or hide by row.
 * Settings can be restored from a pipe-separated string in the field order that
 * getPropertiesString writes. setProperty is the main write path, and copy replays properties
 * through it. Some setters change other flags as well: stacking columns forces intervals and all
 * classes on, and turns bathymetry, analyses and qualifiers off. hashCode, isSimilarTo and
 * equalsLegacyPanelProperties all walk the same indices.
 */
package ixtenix.panel;

import com.stratadata.model3.user.Userdef;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import model3.EnvScheme;

import ixtenix.util.colour.ColourUtils;

public class PanelEnvProperties extends PanelProperties {

	// fields
	float columnWidth = 8;
	boolean drawIntervals = true;
	boolean drawAllClasses = true;
	boolean drawIPSBathy = false;
	boolean drawAnalyses = false;
	float analyWidth = 1.5f;
	Color analyColour = Color.BLUE;
	/**
	 * A null list means no analyst filter (see useAnalyst). setProperty keeps this list sorted and
	 * replaces an empty list with null.
	 */
	private List<String> analysts = null;
	boolean stackColumns = false;
	boolean drawQualifiers = true;
	ColumnWidth commentsCol = new ColumnWidth(DEFAULT_COMMENT_WIDTH, false);
	EnvScheme scheme;
	private static float DEFAULT_COMMENT_WIDTH = 30.0f;

	// static final indices
	private static final int PROP_SCH = 0;
    /**
     * Each index is the position of its name in PROP_NAMES. getProperty, setProperty,
     * getPropertyClass, showRow, copy and isSimilarTo all switch on these values, so a new
     * property needs a name at the matching position.
     */
    private static final int PROP_COLWIDTH = 1;
    private static final int PROP_INTERVALS = 2;
    private static final int PROP_ALLCLASSES = 3;
    private static final int PROP_ANALYSES = 4;
    private static final int PROP_ANALYWEIGHT = 5;
    private static final int PROP_ANALYCOLOUR = 6;
    private static final int PROP_ANALYSTS = 7;
    private static final int PROP_IPS = 8;
    private static final int PROP_STACK = 9;
    private static final int PROP_QUAL = 10;
    private static final int PROP_COMMENTS = 11;
    /**
     * Its length of twelve is what getnProps reports, and it bounds every index loop below.
     */
    private static final String[] PROP_NAMES = { "Scheme", "Column width", "Intervals",
        "All classes", "Analyses", "Analysis weight", "Analysis colour", "Analyses by", "Palaeobathymetry from IPS",
        "Single column only",
        "Draw qualifiers", "Comments" };

	/**
	 * The analysts collection is copied as given and is not sorted here. Null prefs leaves every
	 * field at its default. Fields are read by position, so a short string leaves later fields at
	 * their defaults and extra fields are ignored. A non-numeric field throws
	 * NumberFormatException. For example, "10.0|1|0" sets column width 10, intervals on and all
	 * classes off.
	 */
	PanelEnvProperties(String prefs, EnvScheme scheme, Collection<String> analysts) {
		super(PanelType.ENV);
	this.scheme = scheme;
		if (analysts != null) {
			this.analysts = new LinkedList(analysts);
		}
		if (prefs == null) {
			return;
		}
		// Field order in the string matches getPropertiesString()
		String[] s = prefs.split("\\|");
		for (int i = 0; i < s.length; i++) {
			switch (i) {
				case 0:
					this.columnWidth = Float.parseFloat(s[i]);
					break;
				case 1:
					this.drawIntervals = Integer.parseInt(s[i]) == 1;
					break;
				case 2:
					this.drawAllClasses = Integer.parseInt(s[i]) == 1;
					break;
				case 3:
					this.drawAnalyses = Integer.parseInt(s[i]) == 1;
					break;
				case 4:
					this.analyWidth = Float.parseFloat(s[i]);
					break;
				case 5:
					// Only a value containing a comma is parsed as a colour; anything else keeps
					// the blue default.
					if (s[i].contains(",")) {
						this.analyColour = ColourUtils.getColour(s[i]);
					}
					break;
				case 6:
					this.drawIPSBathy = Integer.parseInt(s[i]) == 1;
					break;
				case 7:
					this.stackColumns = Integer.parseInt(s[i]) == 1;
					break;
				case 8:
					this.drawQualifiers = Integer.parseInt(s[i]) == 1;
					break;
				case 9:
					// A stored comments width brings the comments column back with showing
					// enabled.
					commentsCol = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COMMENT_WIDTH, true);
					break;
				default:                                            
			}
		}
	}

	/**
	 * Writes nine fields, each followed by "|", in this order: column width, analysis width, then
	 * the all-classes, analyses and intervals flags as 1/0, then colour, IPS, stack and
	 * qualifiers. The comments width is not written.
	 */
	@Override
    public String getPrefs(){
	 String string = new String();
	 String[] props = new String[9];
	 props[0] = ""+this.columnWidth;
	 props[1] = ""+this.analyWidth;
	 props[2] = ""+(drawAllClasses? 1 : 0);
	 props[3] = ""+(drawAnalyses? 1 : 0);
	 props[4] = ""+(drawIntervals? 1 : 0);
	 props[5] = "" + ColourUtils.DBColourString(analyColour,true,false);
	 props[6] = "" + (drawIPSBathy? 1 : 0);
	 props[7] = "" + (stackColumns? 1 : 0);
	 props[8] = "" + (drawQualifiers? 1 : 0);
	 for (String prop: props) string += prop +"|";
	 return string;
        }

    @Override
    public int getnProps() {
        return PROP_NAMES.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return PROP_NAMES[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_SCH: return scheme;
            // Column width is reported as an int with the fraction truncated, so 8.7 is reported
            // as 8.
            case PROP_COLWIDTH: return (int)columnWidth;
            case PROP_INTERVALS: return drawIntervals;
            case PROP_ALLCLASSES: return drawAllClasses;
            case PROP_ANALYSES: return drawAnalyses;
            case PROP_ANALYWEIGHT: return analyWidth;
            case PROP_ANALYCOLOUR: return analyColour;
            case PROP_ANALYSTS: return analysts;
            case PROP_IPS: return drawIPSBathy;
            case PROP_STACK: return stackColumns;
            case PROP_QUAL: return drawQualifiers;
            case PROP_COMMENTS: return commentsCol;
            // The assert only fires when assertions are enabled; otherwise an unknown index
            // returns null.
            default: assert(false);return null;
        }
    }

    /**
     * Returns false without changing anything when the new value equals the current one, where two
     * nulls count as equal. The two width setters can also reject a value.
     */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Return if the property isn't changing
        if ((getProperty(nProp) == null) == (prop == null)
                && (getProperty(nProp) == null || getProperty(nProp).equals(prop))) return false;
        
        // Delegate
        switch (nProp) {
            case PROP_SCH: scheme = (EnvScheme)prop; break;
            case PROP_COLWIDTH: return setColumnWidth(prop);
            case PROP_INTERVALS: drawIntervals = (Boolean)prop; break;
            // All classes cannot be switched off while IPS bathymetry is drawn.
            case PROP_ALLCLASSES: drawAllClasses = (Boolean)prop; if (drawIPSBathy) drawAllClasses = true; break;
            case PROP_ANALYSES: drawAnalyses = (Boolean)prop; break;
            case PROP_ANALYWEIGHT: return setAnalyWidth(prop);
            case PROP_ANALYCOLOUR: analyColour = (Color)prop; break;
            // A value that is not a Collection clears the filter. An empty collection also ends up
            // as null, which means all analysts.
            case PROP_ANALYSTS: 
                if (prop instanceof Collection<?>) {
                    analysts = new LinkedList((Collection<String>) prop);
                    Collections.sort(analysts);
                    if (analysts.isEmpty()) analysts = null;
                } else {
                    analysts = null;
                }
                break;
            case PROP_IPS: drawIPSBathy = (Boolean)prop; if (drawIPSBathy) drawAllClasses = true; break;
            case PROP_STACK: 
                this.stackColumns = (Boolean)prop;
                // Turning stacking off leaves the flags exactly as stacking set them; only turning
                // it on forces them.
                if (this.stackColumns) {
                    this.drawIPSBathy = false;
                    this.drawIntervals = true;
                    this.drawAllClasses = true;
                    this.drawAnalyses = false;
                    this.drawQualifiers = false;
                }
                break;
            case PROP_QUAL: drawQualifiers = (Boolean) prop; break;
            case PROP_COMMENTS: 
                // A null value hides the existing comments column rather than replacing it.
                if(prop == null) { commentsCol.showColumn(false); break; }
                commentsCol = (ColumnWidth)prop; break;
            default: 
        }
        
        return true;
    }
        
    /**
     * Accepts a Float, or any object whose toString parses as a float. Widths below 3, or within
     * 0.1 of the current width, are rejected. With a current width of 8: 8.05 returns false, 2
     * returns false, and 12 is stored.
     */
    private boolean setColumnWidth(Object prop) {
        float w = 0;
        if (prop instanceof Float) w = (Float)prop;
        else w = Float.parseFloat(prop.toString());
        if (w >= 3 && Math.abs(columnWidth - w) >= 0.1) {
            columnWidth = w;
            return true;
        }
        return false;
    }
        
    /**
     * Uses the same rule as setColumnWidth but with a minimum of 0.1. With a current width of 1.5,
     * a value of 1.55 is rejected and 3 is stored.
     */
    private boolean setAnalyWidth(Object prop) {
        float w = 0;
        if (prop instanceof Float) w = (Float)prop;
        else w = Float.parseFloat(prop.toString());
        if (w >= 0.1 && Math.abs(analyWidth - w) >= 0.1) {
            analyWidth = w;
            return true;
        }
        return false;
    }

    @Override
    public boolean showRow(int row) {
        switch (row) {
            case PROP_ANALYWEIGHT:
            case PROP_ANALYCOLOUR:
            case PROP_ANALYSTS: return drawAnalyses;
            case PROP_QUAL: return !this.stackColumns;
            default: return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int row) {
        switch(row) {
            case PROP_ANALYSES: return true;
            case PROP_QUAL: return true;
            default: return false;
        }
    }
        
	

// constructor for clone
	PanelEnvProperties() {
		super(PanelType.ENV);
	}
        
        /**
         * Starts from field defaults and then replays the source's properties through copy.
         */
        public static PanelEnvProperties createCopy(PanelEnvProperties prop) {
            PanelEnvProperties p = new PanelEnvProperties();
            p.copy(prop);
            return p;
        }
        
        @Override
	public PanelProperties copy() {
            return PanelEnvProperties.createCopy(this);
        }

	@Override
 public String getPropertiesString() {
	 String string = new String();
	 String[] props = new String[10];
	 props[0] = ""+this.columnWidth;
	 props[1] = ""+(drawIntervals? 1 : 0);
	 props[2] = ""+(drawAllClasses? 1 : 0);
	 props[3] = ""+(drawAnalyses? 1 : 0);
	 props[4] = ""+this.analyWidth;
	 props[5] = "" + ColourUtils.DBColourString(analyColour,true,false);
	 props[6] = "" + (drawIPSBathy? 1 : 0);
	 props[7] = "" + (stackColumns? 1 : 0);
	 props[8] = "" + (drawQualifiers? 1 : 0);
	 props[9] = ""+this.commentsCol.width();
	 for (String prop: props) string += prop +"|";
	 return string;
        }

	@Override
 public int getEnvSchID() {
            // Uses the superclass value when no scheme is set.
            if (this.scheme != null) return this.scheme.getID();
            return super.getEnvSchID();
        }
        
/**
 * Get the list of analysts. Returns 'all' (null) if the list is empty or analyses are not drawn.
 */
        @Override
	public List<String> getAnalystList() {
		// This getter also has a side effect. It clears the stored list when that list is empty or
		// analyses are off, so analysts stays null (all) if analyses are turned on again later.
		if ((analysts != null && analysts.isEmpty()) || !drawAnalyses) analysts = null;
		return analysts;
	}

 	boolean useAnalyst(String analyst) {
		// A null list accepts every analyst.
		return analysts == null || analysts.contains(analyst);
	}
        
        @Override
	public void copy(PanelProperties pp) {
            if (!(pp instanceof PanelEnvProperties)) 
                throw new IllegalArgumentException("PanelEnvProperties cannot copy " + pp);
            PanelEnvProperties rhs = (PanelEnvProperties) pp;
            for (int i = 0; i < getnProps(); i++) switch(i) {
                case PROP_ANALYSTS: this.analysts = rhs.analysts != null?new LinkedList(rhs.analysts):null; break;
                default: setProperty(i, rhs.getProperty(i));
            }
        }
        
    @Override
    public Class<?> getPropertyClass(int nProp) {
        switch (nProp) {
            case PROP_SCH: return EnvScheme.class;
            // The column width is edited as an integer, which matches the truncated value
            // getProperty returns.
            case PROP_COLWIDTH: return Integer.class;
            case PROP_INTERVALS: 
            case PROP_ALLCLASSES: 
            case PROP_ANALYSES: 
            case PROP_IPS: 
            case PROP_STACK: 
            case PROP_QUAL: return Boolean.class; 
            case PROP_ANALYWEIGHT: return Float.class;
            case PROP_ANALYCOLOUR: return Color.class;
            case PROP_ANALYSTS: return Userdef[].class;
            case PROP_COMMENTS: return PanelProperties.ColumnWidth.class;
            default: assert(false);return null;
        }
    }   
    @Override
    public boolean allowNull(int nProp) {
        // The scheme may be null, meaning no scheme is chosen.
        if (nProp == PROP_SCH) return true;
        return super.allowNull(nProp);
    }
    
    @Override
    public boolean equalsLegacyPanelProperties(PanelProperties legacyProperties) {
        // Compares getProperty values with Objects.equals, so column widths are compared after
        // truncation to int. For example, 8.2 and 8.9 count as equal.
        if (!(legacyProperties instanceof PanelEnvProperties)) return false;
        PanelEnvProperties rhs = (PanelEnvProperties) legacyProperties;
        for (int i = 0; i < getnProps(); i++) {
            // Don't compare the analysis colour
            if (i == PROP_ANALYCOLOUR) continue;
            Object iProp1 = getProperty(i);
            Object iProp2 = rhs.getProperty(i);
            if (!Objects.equals(iProp1, iProp2)) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines every field, including colour and the comments column, with the usual
        // multiply-by-73 chaining.
        int hash = 7;
        hash = 73 * hash + Float.floatToIntBits(this.columnWidth);
        hash = 73 * hash + (drawIntervals ? 1 : 0);
        hash = 73 * hash + (drawAllClasses ? 1 : 0);
        hash = 73 * hash + (drawAnalyses ? 1 : 0);
        hash = 73 * hash + Float.floatToIntBits(this.analyWidth);
        hash = 73 * hash + Objects.hashCode(this.analyColour);
        hash = 73 * hash + Objects.hashCode(this.analysts);
        hash = 73 * hash + Objects.hashCode(this.scheme);
        hash = 73 * hash + (this.drawIPSBathy ? 1 : 0);
        hash = 73 * hash + (this.stackColumns ? 1 : 0);
        hash = 73 * hash + (this.drawQualifiers ? 1 : 0);
        hash = 73 * hash + Objects.hashCode(this.commentsCol);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties object) {
        if (!(object instanceof PanelEnvProperties)) return false;
        if (this.equals(object)) return true;
        PanelEnvProperties rhs = (PanelEnvProperties) object;
        for (int i = 0; i < getnProps(); i++) {
            switch(i) {
                case PROP_COLWIDTH: if (Math.abs(this.columnWidth - rhs.columnWidth) > 3) return false; break;
                case PROP_ANALYWEIGHT: if (Math.abs(this.analyWidth - rhs.analyWidth) > 1) return false; break;
                case PROP_ANALYCOLOUR: continue;
                case PROP_COMMENTS: if (!this.commentsCol.isSimilarTo(rhs.commentsCol)) return false; break;
                default:
                    Object iProp1 = getProperty(i);
                    Object iProp2 = rhs.getProperty(i);
                    if (!Objects.equals(iProp1, iProp2)) return false;
            }
        }
        return true;
    }
}
