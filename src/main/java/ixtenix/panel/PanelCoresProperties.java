package ixtenix.panel;

import java.util.Objects;

/**
 * Properties to control PanelCores display
 * @see PanelProperties
 * @see ixtenix.panel.PanelCores
 */
class PanelCoresProperties extends PanelProperties {
    float width = 20f;
    boolean depths = true;
    boolean alwaysShowShifts = false;
    ColumnWidth coreShiftColumn
            = new PanelProperties.ColumnWidth(DEFAULT_COL_WIDTH,false);

    private final static float DEFAULT_COL_WIDTH  = 20f;
    private final static int PROP_WIDTH  = 0,
            PROP_SHiFT    = 1 ,
            PROP_DEPTHS   = 2 ,
            PROP_ALWAYS_SHIFT    = 3 ;
    /**
     * Order must match the PROP_ index constants, which also index TOOLTIPS and the prefs string.
     */
    private final static String[] PROP_NAMES = {"Panel width","Core shift",
    "Show depths","Always show shifts"};
    /**
     * Entries with no tip stay null, so getToolTipText returns null for width and depths.
     */
    private final static String[] TOOLTIPS = new String[PROP_NAMES.length];
    static {
        TOOLTIPS[PROP_SHiFT] = "Display elastic core shift column";
        TOOLTIPS[PROP_ALWAYS_SHIFT] = "Display shifted core positions even "
                + "if the chart does not use corrected depths";
    }

    /**
     * Constructor from props like those returned by getPrefs()
     * @param props splittable String
     * @see PanelCoresProperties#getPrefs()
     */
    PanelCoresProperties(String props){
        super(PanelType.CORES);
        if (props == null) return;
        // Fields are read in PROP_ index order. Missing fields keep their defaults, and fields
        // past the last index are ignored.
        String[] ap = props.split("\\|");

        for (int np=0; np < ap.length; np++){
            try {
                switch(np){
                    case PROP_WIDTH:
                        width = Float.parseFloat(ap[np]);
                        break;
                    case PROP_SHiFT :
                        coreShiftColumn = new PanelProperties.ColumnWidth(
                                Float.parseFloat(ap[np]), DEFAULT_COL_WIDTH, true);
                        break;
                    case PROP_DEPTHS:
                        depths = Integer.parseInt(ap[np]) == 1;
                        break;
                    case PROP_ALWAYS_SHIFT:
                        alwaysShowShifts = Integer.parseInt(ap[np]) == 1;
                }
            } catch (NumberFormatException ex) {
                System.out.println("Number format exception in " +
                        "PanelCoresProperties init: " + ex.getMessage()
                        + " " + np + " " + props);
                // Stops at the first unparsable field. Fields already read keep their parsed
                // values; the rest keep their defaults.
                return;
            }
        }
    }

    @Override
    public String getPrefs(){
        String s = "";
        String [] ss = new String[PROP_NAMES.length];
        ss[PROP_WIDTH ] = width + "";
        ss[PROP_SHiFT ] = coreShiftColumn.width() + "";
        ss[PROP_DEPTHS] = (depths ? 1 : 0) + "";
        ss[PROP_ALWAYS_SHIFT] = (alwaysShowShifts ? 1 : 0) + "";
        // Each field is followed by "|", e.g. "20.0|20.0|1|0|". String.split drops the trailing
        // empty string, so the constructor reads this back.
        for (String s2 : ss) s += s2 + "|";
        return s;
    }

    /**
     * Common PanelProperties interface functions
     * @return getPrefs
     * @see PanelProperties#getPropertiesString() #getPropertiesString()
     */
    @Override
    public String getPropertiesString(){ return getPrefs(); }

    @Override
    public int getnProps() { return PROP_NAMES.length; }

    @Override
    public String getPropertyName(int nProp) { return PROP_NAMES[nProp]; }

    /**
     * Get a brief description for the JTable property tool tip
     * @param nProp the property number (from TOOLTIPS array)
     * @return the tip or null
     */
    @Override
    public String getToolTipText(int nProp){ return TOOLTIPS[nProp];}

    /**
     * Get a property for the PropertyTable
     * @param nProp property value to return
     * @return the property (Integer|ColumnWidth|Boolean)
     */
    @Override
    public Object getProperty(int nProp) {
        switch(nProp){
            case PROP_WIDTH  :
                // Width is shown as an int, matching Integer in getPropertyClass, while the field
                // itself stays a float.
                return (int) width;
            case PROP_SHiFT   :
                return coreShiftColumn;
            case PROP_DEPTHS :
                return depths;
            case PROP_ALWAYS_SHIFT :
                return alwaysShowShifts;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    /**
     * Callback for a change in a property, result of a PropertyTable edit
     * @param nProp the property number
     * @param prop the PropertyTable property Object (class is specific to nProp)
     * @return true if the property was changed
     */
    @Override
    public boolean setProperty(int nProp, Object prop){
        // Reference comparison: only the very object returned by getProperty, such as the current
        // ColumnWidth instance, counts as no change. Everything else goes through the checks
        // below.
        if (prop == getProperty(nProp))
            return false; //no change

        switch(nProp){
            case PROP_WIDTH  :
                if (prop instanceof Float)
                    return setPanelWidth((Float)prop );
                else return setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_SHiFT :
                ColumnWidth w = (ColumnWidth)prop;
                // The shift column accepts a width of exactly 0 or one from 5 to 50. Anything else
                // is refused and the column stays unchanged.
                if (w.width()==0 || (w.width()>=5 && w.width()<=50))
                    coreShiftColumn = w;
                else return false;
                break;
            case PROP_DEPTHS :
                depths = (Boolean)prop;
                break;
            case PROP_ALWAYS_SHIFT :
                alwaysShowShifts = (Boolean)prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
        return true;
    }

    /** Constrained set of panel width property above. */
    private boolean setPanelWidth(float panelWidth){
        // Accepts widths of at least 5 whose integer part differs from the current one. From 20.0,
        // the value 20.7 is rejected (both truncate to 20), while 19.9 is accepted (19 vs 20).
        if (panelWidth>=5 && Math.abs((int)width - (int)(panelWidth)) >= 1)
        {   width = panelWidth;
            return true;
        }
        else return false;
    }

    /**
     * Optional method to return the actual class of a property so that a
     * property can be reset for display after an edit.  If the real class is
     * Integer, but Float is displayed for editing, then the property should be
     * redisplayed as a Float, even though it is set back as an Integer.
     * @param nProp property index
     * @return property class or null
     */
    @Override
    public Class<?> getPropertyClass(int nProp){
        switch(nProp){
            case PROP_WIDTH  :
                return Integer.class;
            case PROP_SHiFT   :
                return ColumnWidth.class;
            case PROP_DEPTHS:
            case PROP_ALWAYS_SHIFT:
                return Boolean.class;
            default:
                return null;
        }
    }

    /**
     * Make a copy
     * @return a new PanelCoresProperties with
     * properties copied from this one
     */
    @Override
    public PanelProperties copy(){
        return createCopy(this);
    }

    @Override
    public void copy (PanelProperties pp){
        if (pp instanceof PanelCoresProperties){
            PanelCoresProperties rhs = (PanelCoresProperties) pp;
            // Copying goes through setProperty, so the same constraints apply. Width arrives as
            // the truncated Integer from getProperty, so any fraction is lost.
            for (int i=0; i < getnProps(); i++)
                setProperty(i,rhs.getProperty(i));
        }
        else throw new IllegalArgumentException(
                "PanelCoresProperties cannot copy " + pp);
    }

    public static PanelCoresProperties createCopy(PanelCoresProperties rhs){
        // A null props string gives all defaults before the values are copied in.
        PanelCoresProperties p = new PanelCoresProperties(null);
        p.copy(rhs);
        return p;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 67 * hash + Float.floatToIntBits(this.width);
        hash = 67 * hash + (this.depths ? 1 : 0);
        hash = 67 * hash + Objects.hashCode(this.coreShiftColumn);
        hash = 67 * hash + Objects.hashCode(this.alwaysShowShifts);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp){
        if (!(comp instanceof PanelCoresProperties)) return false;
        if (equals(comp)) return true;
        PanelCoresProperties rhs = (PanelCoresProperties)comp;
        for (int i=0; i < getnProps(); i++){
            switch(i){
                case PROP_WIDTH   :
                    // Widths up to 3 apart still count as similar. The shift column defers to
                    // ColumnWidth.isSimilarTo, and the boolean properties must match exactly.
                    if (Math.abs(width-rhs.width)>3) return false;
                    break;
                case PROP_SHiFT   :
                    if (!coreShiftColumn.isSimilarTo(rhs.coreShiftColumn))
                        return false;
                    break;
                default:
                    if (!Objects.equals(getProperty(i),rhs.getProperty(i)))
                        return false;
            }
        }
        return true;
    }

}
