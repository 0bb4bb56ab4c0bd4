/*
 * Holds and serialises the settings for a panel that draws a lithostratigraphic scheme column with
 * optional west and east label columns. The constructor reads them from a pipe-separated prefs
 * string, and getPrefs writes them back in the same field order, nesting each label's own settings
 * as one comma-separated field. An editor reaches them through numbered rows, and getPropertyName,
 * getProperty, setProperty, getPropertyClass and showRow share one row layout. Labels are separate
 * PanelIGDSchemeProperties objects that toggle rows create or drop; they receive the scheme and
 * the label colour setting whenever those change.
 */
package ixtenix.panel;

import java.sql.SQLException;
import java.util.Objects;

import ixtenix.panel.panelIGDScheme.PanelIGDSchemeProperties;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;

/** Properties for a panel to draw a lithostratigraphic scheme. */
public class PanelLithostratSchemeProperties extends PanelProperties {
    
    /**
     * Names for rows 0 to 8, in the same order as the PROP_ constants below; getPropertyName takes
     * the later rows from hierarchy names.
     */
    private static final String[] propNames = {"Scheme", "Width", "Use abbrs.", "Key", "Lithology",
        "Colour", "Label Colours", "West label", "East label"};
    /**
     * Header names shown on the west and east label toggle rows.
     */
    private static final String propNames2[] = {"West", "East"};
    
    public static final int PROP_SCH = 0;
    public static final int PROP_WIDTH = 1;
    public static final int PROP_ABR = 2;
    public static final int PROP_KEY = 3;
    public static final int PROP_LITH = 4;
    public static final int PROP_COLOUR = 5;
    public static final int PROP_LABEL_COLOURS = 6;
    public static final int PROP_W_LABEL = 7;
    public static final int PROP_E_LABEL = 8;
    
    /**
     * Rows from here hold one plot toggle per hierarchy level. With N levels, the west label
     * toggle is row 9+N and its width rows are 10+N to 9+2N. The east toggle is row 10+2N, and its
     * width rows follow it.
     */
    public static final int PROP_COLWIDTH_MIN= 9;
    public static final int PROP_W_LABEL_COL_MIN = 9 + IGDIntervalZone.getNHier(2, true);
    public static final int PROP_E_LABEL_COL_MIN = PROP_W_LABEL_COL_MIN+IGDIntervalZone.getNHier(2, true) + 1;
    /**
     * The single title 'Label Columns' is placed at the west label toggle row.
     */
    private static final int[] titleRows = { PROP_W_LABEL_COL_MIN };
    private static final String[] titleNames = { "Label Columns" };
    private static final float DEFAULT_KEY_WIDTH = 30f;
    
    IGDScheme scheme;
    float columnWidth = 100f;
    boolean useAbrs = false;
    boolean lithology = true;
    boolean colours = true;
    boolean labelColours = false;
    ColumnWidth keyWidth = new ColumnWidth(DEFAULT_KEY_WIDTH, false);
    /**
     * One plot flag per hierarchy level, zero-based; the constructor always makes it eight long,
     * while plotHier takes a one-based level.
     */
    boolean[] plotCols;
    /**
     * Null while that label column is not shown; setProperty on the toggle rows creates or drops
     * it.
     */
    PanelIGDSchemeProperties labelWest;
    PanelIGDSchemeProperties labelEast;
    /**
     * Texts for the west and east labels, stored in prefs fields 5 and 6.
     */
    String W = "W";
    String E = "E";
    
    /** Empty constructor used when creating copies */
    protected PanelLithostratSchemeProperties() {
        super(PanelType.LITHOSCHEME);
    }
    
    /** Create panel properties
     * @param scheme scheme to use to draw the column
     * @param prefs preferences string, or null for defaults
     * @throws SQLException if database access fails
     */
    public PanelLithostratSchemeProperties(IGDScheme scheme, String prefs) throws SQLException {
        super(PanelType.LITHOSCHEME);
        
        if(scheme!=null) {
            // The assert runs only with assertions enabled; setProperty enforces the same type-2
            // rule with an exception.
            assert(scheme.getIGDType()==2);
            this.scheme = scheme;
            scheme.loadUnits();
        }
        // Every hierarchy level is plotted unless the prefs say otherwise.
        plotCols = new boolean[8];
        for(int i=0; i<plotCols.length; i++) {
            plotCols[i] = true;
        }
        // With no prefs, only the west label is created with default settings, and only when a
        // scheme was given.
        if(prefs==null || prefs.isEmpty()) {
            if(scheme!=null) {
                initLabel(true, null);
            }
        } else {
            // Fields by index: 0 abbreviations, 1 column width, 2 key width, 3 lithology, 4
            // colours, 5 and 6 label texts, 7 and 8 nested label prefs, 9 label colours, 10 and 11
            // reserved, 12 onward plot flags. split drops trailing empty fields, so missing fields
            // keep their defaults; a non-numeric value in a numeric field throws
            // NumberFormatException.
            String[] props = prefs.split("\\|");
            for(int i=0; i<props.length; i++) {
                switch(i) {
                case 0: 
                    useAbrs = Integer.parseInt(props[i])==1;
                    break;
                case 1:
                    columnWidth = Float.parseFloat(props[i]);
                    break;
                case 2:
                    keyWidth = new ColumnWidth(Float.parseFloat(props[i]), DEFAULT_KEY_WIDTH, true);
                    break;
                case 3: 
                    lithology = Integer.parseInt(props[i])==1;
                    break;
                case 4: 
                    colours = Integer.parseInt(props[i])==1;
                    break;
                case 5: 
                    W = props[i];
                    break;
                case 6: 
                    E = props[i];
                    break;
                // An empty nested field leaves that label null, so it is not shown.
                case 7:
                    if(!props[i].isEmpty()) {
                        initLabel(true, props[i]);
                    }
                    break;
                case 8:
                    if(!props[i].isEmpty()) {
                        initLabel(false, props[i]);
                    }
                    break;
                // Label colours reach the labels built from fields 7 and 8, because those fields
                // come earlier in the string.
                case 9:
                    if(!props[i].isEmpty()) {
                        labelColours = Integer.parseInt(props[i])==1;
                        if(labelEast!=null) labelEast.colours = labelColours;
                        if(labelWest!=null) labelWest.colours = labelColours;
                    }
                    break;
                case 10: case 11:
                    // Reserved for titles
                    break;
                // A string with fewer than 16 fields uses the shorter layout, where field 12 is
                // level 2, 13 is level 4, 14 is level 5 and 15 is level 8. Levels it does not name
                // stay plotted.
                default:
                    int plotHier;
                    if(props.length<16) {
                        // Old format
                        switch (i-11) {
                        case 1:
                            plotHier=2;
                            break;
                        case 3:
                            plotHier=5;
                            break;
                        case 4:
                            plotHier=8;
                            break;
                        default:
                            plotHier=4;
                        }
                        plotHier--; // Convert to zero-based index
                    } else {
                        // Longer strings hold one flag per level from field 12, so field 12 is
                        // level 1 at index 0.
                        plotHier = i-12;
                    }
                    plotCols[plotHier] = Integer.parseInt(props[i])==1;
                    break;
                }
            }
        }
    } 
    
    /** Create properties for labels
     * @param west true to create the west label, false for the east one
     * @param str comma separated properties, or null for default
     * @throws SQLException if database access fails
     */
    private void initLabel(boolean west, String str) throws SQLException {
        if(str!=null) {
            str = str.replace(',', '|'); // label properties are stored comma separated
        }
        PanelIGDSchemeProperties label = new PanelIGDSchemeProperties(scheme, 0, 0, str!=null?str:null);
        label.spanEmptyHiers = false;
        label.colours = labelColours;
        // Properties 4 and 5 of the label are set to width 10 with the flag off even when str
        // supplied other values.
        label.setProperty(4, new ColumnWidth(10, false));
        label.setProperty(5, new ColumnWidth(10, false));
        // Only a default label gets its per-level rows, numbered from PROP_COLWIDTH_MIN+1 in the
        // label's own rows, set to width 10 with the flag on.
        if(str == null) {
            for(int i=PROP_COLWIDTH_MIN+1; i<PROP_COLWIDTH_MIN+1 + IGDIntervalZone.getNHier(2, true); i++) {
                label.setProperty(i, new ColumnWidth(10, true));
            }
        }
        // The side flag and the field are set together; setProperty, getPrefs and copy reach each
        // label only through labelWest and labelEast.
        if(west) {
            label.lithostratIsWest = true;
            labelWest = label;
        } else {
            label.lithostratIsWest = false;
            labelEast = label;
        }
    }
    
    /**
     * Total panel width is the column plus any label widths, e.g. 100 with a 30-wide west label
     * and no east label gives 130.
     */
    float calcWidth() {
        return columnWidth + (labelWest!=null?labelWest.getWidth():0) + (labelEast!=null?labelEast.getWidth():0);
    }
    
    /** Create a (deep) copy of a lithographic scheme
     * @param rhs scheme to copy
     * @return deep copy of rhs
     */
    public static PanelLithostratSchemeProperties createCopy(PanelLithostratSchemeProperties rhs) {
        // The protected constructor skips scheme loading and label creation; copy then fills the
        // settings from rhs.
        PanelLithostratSchemeProperties p = new PanelLithostratSchemeProperties();
        p.copy(rhs);
        return p;
    }
    
    public boolean key() {
        return keyWidth.show();
    }
    
    public float getKeyWidth() {
        return keyWidth.width();
    }
    
    /**
     * Takes a one-based level: plotHier(1) reads plotCols[0], and 0 or anything above eight throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean plotHier(int hier) {
        return plotCols[hier-1];
    }
    
    public int nHier() {
        return plotCols.length;
    }
    
    public IGDScheme getScheme() {
        return scheme;
    }
    
    @Override
    public int getIGDSchemeID() {
        // Returns 0 when no scheme is set.
        if(scheme!=null) {
            return scheme.getID();
        } else {
            return 0;
        }
    }
    
    /** Get prefs string */
    @Override
    public String getPrefs() {
        String string = new String();
        // The array is longer than the twenty fields used; reserved and unfilled slots stay null
        // and are written as empty fields.
        String[] props = new String[PROP_E_LABEL_COL_MIN + plotCols.length + 3];
        int propNo = 0;
        props[propNo++] = ""+(useAbrs?1:0);
        props[propNo++] = ""+columnWidth;
        props[propNo++] = ""+keyWidth.width();
        props[propNo++] = ""+(lithology?1:0);
        props[propNo++] = ""+(colours?1:0);
        props[propNo++] = W;
        props[propNo++] = E;
        // Label settings are written with commas so each fits in one pipe-separated field;
        // initLabel turns the commas back into pipes.
        props[propNo++] = labelWest!=null?labelWest.getPrefs(','):"";
        props[propNo++] = labelEast!=null?labelEast.getPrefs(','):"";
        props[propNo++] = ""+(labelColours?1:0);
        // Slots 10 and 11 stay empty so the plot flags start at field 12, and with 20 fields the
        // constructor reads them in the longer layout.
        propNo++; // Reserve for titles
        propNo++; // Reserve for titles
        for(boolean plot: plotCols) {
            props[propNo++] = ""+(plot?1:0);
        }
        // Every field, the last included, is followed by a pipe, e.g. a string beginning
        // '0|100.0|30.0|1|1|W|E|'.
        for(String prop: props) {
            string+= (prop!=null?prop:"")+"|";
        }
        return string;
    }
    
    public int getMaxHier() {
        return plotCols.length;
    }

    @Override
    public int getnProps() {
        // Nine fixed rows, one plot row per level, two label toggle rows and two width rows per
        // level (one set per label): 9+8+2+16 = 35 with eight levels.
        return propNames.length + plotCols.length + propNames2.length + plotCols.length*2;
    }
    
    /** Get nProp'th property name */
    @Override
    public String getPropertyName(int nProp) {
        if(nProp<propNames.length) {
            return propNames[nProp];
        } else {
            // Past the fixed rows the index is rebased to the first plot row; with N levels,
            // rebased values 0 to N-1 name levels 1 to N.
            nProp-=  PROP_COLWIDTH_MIN;
            int nHier = IGDIntervalZone.getNHier(2, true);
            if(nProp<nHier) {
                return IGDIntervalZone.getHierName(2, nProp+1);
            } else {
                // The index is rebased again to the west toggle; values above N belong to the east
                // block, which is shifted by N+1 so its toggle is also 0. A toggle row gets 'West'
                // or 'East', and width row k gets level k's name indented.
                nProp-=nHier;
                boolean west = true;
                if(nProp>nHier) {
                    nProp-=nHier+1;
                    west = false;
                }
                if(nProp==0) {
                    return propNames2[west?0:1];
                } else {
                    return "   "+IGDIntervalZone.getHierName(2, nProp);
                }
            }
        }
    }
    
    @Override
    public int[] getTitleRows() {
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        // Any title number outside titleNames gives null.
        if(titleNo>=0 && titleNo<=titleNames.length-1) {
            return titleNames[titleNo];
        }
        return null;
    }

    /** Return the nProp'th property value, using PROP_ values */
    @Override
    public Object getProperty(int nProp) {
        switch(nProp) {
        case PROP_SCH:
            return scheme;
        case PROP_WIDTH:
            // The width is truncated to an int for the editor, e.g. 100.7 shows as 100.
            return (int)columnWidth;
        case PROP_ABR:
            return useAbrs;
        case PROP_KEY:
            return keyWidth;
        case PROP_LITH:
            return lithology;
        case PROP_COLOUR:
            return colours;
        case PROP_LABEL_COLOURS:
            return labelColours;
        case PROP_W_LABEL:
            return W;
        case PROP_E_LABEL:
            return E;
        default:
            // The toggle rows are tested first because they lie between the plot rows and the
            // width rows; they report whether the label exists.
            if(nProp==PROP_W_LABEL_COL_MIN) {
                return labelWest!=null;
            } else if(nProp==PROP_E_LABEL_COL_MIN) {
                return labelEast!=null;
            } else if(nProp>=PROP_COLWIDTH_MIN && nProp<PROP_COLWIDTH_MIN+plotCols.length) {
                return plotCols[nProp-PROP_COLWIDTH_MIN];
            } else if(nProp>PROP_W_LABEL_COL_MIN && nProp<PROP_E_LABEL_COL_MIN) {
                // Width row PROP_W_LABEL_COL_MIN+1 maps to hierWidths[0]; without a label, Boolean
                // false is returned instead of a width.
                return labelWest!=null?labelWest.hierWidths[nProp-PROP_W_LABEL_COL_MIN-1]:Boolean.valueOf(false);
            } else if(nProp>PROP_E_LABEL_COL_MIN) {
                return labelEast!=null?labelEast.hierWidths[nProp-PROP_E_LABEL_COL_MIN-1]:Boolean.valueOf(false);
            } else {
                assert false;
                return true;
            }
        }
    }

    /** Set the nProp property to a new value, return true if property set or false if no change */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // A change is detected when exactly one side is null or the values differ by equals;
        // otherwise nothing is set and false is returned. For the width row, the Integer from
        // getProperty is what gets compared with prop.
        if((getProperty(nProp)==null ^ prop==null) || 
                (getProperty(nProp)!=null && !getProperty(nProp).equals(prop))) {
            switch(nProp) {
            case PROP_SCH:
                // A null or non-type-2 scheme is rejected. A valid scheme is also given to both
                // labels, so every column draws from it.
                IGDScheme sch = (IGDScheme)prop;
                if(sch==null) {
                    throw new IllegalArgumentException("Attempt to set null scheme for PanelLithostratSchemeProperties");
                }
                if(sch.getIGDType()!=2) {
                    throw new IllegalArgumentException("Attempt to set wrong scheme type for PanelLithostratSchemeProperties");
                }
                scheme = sch;
                if(labelWest!=null) { 
                    labelWest.scheme = sch;
                }
                if(labelEast!=null) {
                    labelEast.scheme = sch;
                }
                break;
            case PROP_WIDTH:
                // The result comes from setPanelWidth, which can still refuse the value.
                return setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_ABR:
                useAbrs = (Boolean)prop;
                break;
            case PROP_KEY:
                keyWidth = (ColumnWidth)prop;
                break;
            case PROP_LITH:
                lithology = (Boolean)prop;
                break;
            case PROP_COLOUR:
                colours = (Boolean)prop;
                break;
            case PROP_LABEL_COLOURS:
                // Existing labels take the new colour setting; labels made later copy it in
                // initLabel.
                labelColours = (Boolean)prop;
                if(labelWest!=null) labelWest.colours = labelColours;
                if(labelEast!=null) labelEast.colours = labelColours;
                break;
            case PROP_W_LABEL:
                // A null text is stored as an empty string; any other text is trimmed.
                if(prop==null) {
                    W = "";
                } else {
                    W = ((String)prop).trim();
                }
                break;
            case PROP_E_LABEL:
                if(prop==null) {
                    E = "";
                } else {
                    E = ((String)prop).trim();
                }
                break;
            default:
                // Turning a toggle on builds a default label only when none exists, keeping an
                // existing one; a SQLException is printed and true is still returned. Turning it
                // off drops the label, so its widths are lost and a later toggle on starts from
                // defaults.
                if(nProp==PROP_W_LABEL_COL_MIN || nProp==PROP_E_LABEL_COL_MIN) {
                    boolean show = (Boolean)prop;
                    boolean isWest = nProp==PROP_W_LABEL_COL_MIN;
                    if(show) {
                        if((isWest?labelWest:labelEast)==null) {
                            try {
                                initLabel(isWest, null);
                            } catch(SQLException sql) {
                                sql.printStackTrace();
                            }
                        }
                    } else {
                    	if(isWest) {
                    		labelWest = null;
                    	} else {
                    		labelEast = null;
                    	}
                    }
                } else if(nProp>=PROP_COLWIDTH_MIN && nProp<PROP_COLWIDTH_MIN+plotCols.length) {
                    plotCols[nProp-PROP_COLWIDTH_MIN] = (Boolean)prop;
                } else if(nProp>PROP_W_LABEL_COL_MIN && nProp<PROP_E_LABEL_COL_MIN) {
                    if(labelWest!=null) {
                        labelWest.hierWidths[nProp-PROP_W_LABEL_COL_MIN-1] = (ColumnWidth)prop;
                    }
                } else if(nProp>PROP_E_LABEL_COL_MIN) {
                    if(labelEast!=null) {
                        labelEast.hierWidths[nProp-PROP_E_LABEL_COL_MIN-1] = (ColumnWidth)prop;
                    }
                } else {
                    assert false;
                }
                break;
            }
            return true;
        } else {
            return false;
        }	
    }
    
    private boolean setPanelWidth(float panelWidth) {
        // Widths are compared as truncated ints, so moving from 100.0 to 100.7 counts as no change
        // and returns false; negative widths are refused. A change stores the full float.
        if(panelWidth>=0 && Math.abs((int)columnWidth-(int)panelWidth)>0) {
            columnWidth = panelWidth;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean showRow(int row) {
    	// Width rows are shown only while their label exists; toggle rows and all other rows are
    	// always shown.
    	if(row>PROP_W_LABEL_COL_MIN && row<PROP_E_LABEL_COL_MIN) {
    		return labelWest!=null;
    	} else if(row>PROP_E_LABEL_COL_MIN) {
    		return labelEast!=null;
    	} else
    		return true;
    }
    
	@Override
	public boolean hasShowRowDependencies(int nProp) {
		// Only the two label toggle rows change what showRow returns for other rows.
		return nProp==PROP_E_LABEL_COL_MIN || nProp==PROP_W_LABEL_COL_MIN;
    }
	
    
    /** Create a deep copy of these properties. */
    @Override
    public PanelProperties copy() {
    	return createCopy(this);
    }
    
    @Override
    public String getPropertiesString() {
        return getPrefs();
    }
    
    @Override
    public void copy(PanelProperties pp) {
        // Only another PanelLithostratSchemeProperties can be copied; anything else throws
        // IllegalArgumentException.
        if(!(pp instanceof PanelLithostratSchemeProperties rhs)) {
            throw new IllegalArgumentException("PanelLithostratSchemeProperties cannot copy "+pp);
        }
        // Plot flags and labels are copied before the property loop, so setting the scheme and
        // label colours in the loop reaches the copied labels rather than those of rhs.
        plotCols = new boolean[rhs.plotCols.length];
        System.arraycopy(rhs.plotCols, 0, plotCols, 0, plotCols.length);
        labelWest = rhs.labelWest!=null?PanelIGDSchemeProperties.createCopy(rhs.labelWest):null;
        labelEast = rhs.labelEast!=null?PanelIGDSchemeProperties.createCopy(rhs.labelEast):null;
        // Rows 0 to 8 go through setProperty, and a ColumnWidth is rebuilt so each object holds
        // its own instance. The width passes through the truncated int from getProperty, so the
        // copy's column width is a whole number.
        for(int i=0; i<PROP_COLWIDTH_MIN; i++) {
            Object property = rhs.getProperty(i);
            if(property instanceof PanelProperties.ColumnWidth) {
                property = new PanelProperties.ColumnWidth((PanelProperties.ColumnWidth)property);
            }
            switch(i) {
            default:
                setProperty(i, property);
                break;
            }
        }
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        // Rows 7 and 8 take text. Past the fixed rows, label width rows take ColumnWidth, while
        // plot rows and label toggle rows take Boolean.
        switch(nProp) {
        case 0:
            return IGDScheme.class;
        case 1:
            return Integer.class;
        case 2: 
            return Boolean.class;
        case 3:
            return ColumnWidth.class;
        case 4:
            return Boolean.class;
        case 5:
            return Boolean.class;
        case 6:
            return Boolean.class;
        case 7: case 8:
            return String.class;
        default:
            if(nProp>PROP_W_LABEL_COL_MIN && nProp<PROP_E_LABEL_COL_MIN) {
                return ColumnWidth.class;
            } else if(nProp>PROP_E_LABEL_COL_MIN) {
                return ColumnWidth.class;
            } else {
                return Boolean.class;
            }
        }
    }

    
    @Override
    public DataType getDataType() {
        return DataType.LITHOSTRAT;
    }

    
    @Override
	public boolean isSimilarTo(PanelProperties comp) {
		// Only the same class can be similar, and equal objects are similar at once.
		if(!(comp instanceof PanelLithostratSchemeProperties)) {
			return false;
        }
		if(this.equals(comp)) {
			return true;
        }
		PanelLithostratSchemeProperties rhs = (PanelLithostratSchemeProperties)comp;
		if(rhs.getnProps()!=getnProps()) {
			return false;
		}
		// Each row is compared through getProperty, with ColumnWidth values compared by their own
		// isSimilarTo. An absent label gives Boolean false on its width rows, which Objects.equals
		// then compares with the other side's value.
		for(int i=0; i<getnProps(); i++) {
			final Object iProp1 = getProperty(i);
			final Object iProp2 = rhs.getProperty(i);
			if(iProp1 instanceof ColumnWidth && iProp2 instanceof ColumnWidth) {
				if(!((ColumnWidth)iProp1).isSimilarTo((ColumnWidth)iProp2)) {
					return false;
                }
			} else {
				if(!Objects.equals(iProp1, iProp2)) {
					return false;
                }
			}
		}
		return true;
    }
    
}
