/*
 * Holds the settings of a scale panel as twelve indexed rows for a generic property editor: width,
 * primary and alternative scale types, datum and several show flags. The same indexes fix the
 * field order of the pipe-separated string that getPrefs writes and the String constructor parses,
 * so both must change together. Writes go through setProperty, which reports whether anything
 * changed and routes width through the size and step rule of setPanelWidth; copy replays every row
 * through it. isSimilarTo falls back to a row-by-row comparison that tolerates small width
 * differences, and two static helpers translate between this ScaleType and
 * BlockProperties.ScaleType.
 */
package ixtenix.panel;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;

/**
 * DOES NOT ALLOW <code>var</code>.
 */
public class PanelScaleProperties extends PanelProperties
{
    /**
     * Row labels indexed by the PROP_ constants; the length of this array sets getnProps and the
     * size of the array in getPrefs. The empty label sits at PROP_ALT, a row that showRow hides
     * unless PROP_PLOT_ALT is on.
     */
    private static final String[] propNames = new String[] { "Panel width", "Primary scale", "Alternative scale", "",
                                                             "Show TD", "Show sea bed", "Alternative units", "Show RT", "Show sea level", "Panel datum", "Show datum", "Show scale tick marks" };

    /**
     * These indexes are shared by propNames, getProperty, setProperty and the field positions in
     * the stored string, so reordering them changes the stored format.
     */
    public static final int PROP_WIDTH = 0;
    public static final int PROP_PRIMARY = 1;
    public static final int PROP_PLOT_ALT = 2;
    public static final int PROP_ALT = 3;
    public static final int PROP_TD = 4;
    public static final int PROP_SEABED = 5;
    public static final int PROP_UNITS = 6;
    public static final int PROP_RT = 7;
    public static final int PROP_SL = 8;
    public static final int PROP_DATUM = 9;
    public static final int PROP_SHOW_DATUM = 10;
    public static final int PROP_SHOW_TICKS = 11;

    /**
     * Stored as a float but exposed to the editor as a truncated int. The default of 12 satisfies
     * the rule in setPanelWidth that a width must exceed 4.
     */
    float width = 12;
    ScaleType primaryType = ScaleType._MD;
    /**
     * A null value is written as an empty field by getPrefs and read back as null by the
     * constructor.
     */
    ScaleType alternativeType = null;
    boolean alternative;

    boolean TD = false;
    boolean seaBed = false;
    boolean showRotartyTableDepth = false;
    boolean showSeaLevelDepth = false;
    boolean showDatum = false;
    boolean showTicks = true;
    boolean alternativeUnits = false;

    private static final Logger LOGGER = Logger.getLogger(PanelScaleProperties.class.getName());

    /**
     * toString returns the display label, while getPrefs stores name(), such as 'WELL', so the
     * valueOf call in the constructor can read it back.
     */
    public enum DatumType
    {
        WELL("Well"), 
        CHART("Chart");

        final String name;

        private DatumType(String name)
        {
            this.name = name;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Enumeration for scale types.
     */
    public enum ScaleType
    {
        _MD("Measured depth", "Depth"), 
        _AGE("Age", null), 
        _TVD("True vertical depth", "TVD"), 
        _TWT("Two-way time", "TWT");

        final String name, abr;

        private ScaleType(String name, String abr)
        {
            this.name = name;
            this.abr = abr;
        }

        @Override
        public String toString()
        {
            return name;
        }

        /**
         * Uses the short form only when it is asked for and one exists; _AGE has none, so
         * toString(true) still gives 'Age'.
         */
        public String toString(boolean useAbr)
        {
            return useAbr && abr != null ? abr : name;
        }

    }

    public DatumType datum = DatumType.WELL;

    /**
     * Creates a new ScalePanelProperties for selected ScaleProperties.
     * 
     * @param rhs Selected instance.
     */
    private static PanelScaleProperties createCopy(PanelScaleProperties rhs)
    {
        // Passing null skips parsing, so the copy starts from the field defaults before copy
        // overwrites them.
        PanelScaleProperties p = new PanelScaleProperties(null);
        p.copy(rhs);

        return p;
    }

    @Override
    public void copy(PanelProperties pp)
    {
        // A wrong subtype or null throws here, whereas the samples panel ignores it.
        if(!(pp instanceof PanelScaleProperties))
        {
            throw new IllegalArgumentException("PanelScaleProperties cannot copy " + pp);
        }

        final PanelScaleProperties rhs = (PanelScaleProperties) pp;

        // Width travels as the truncated int from getProperty. Example: a rhs width of 13.6
        // reaches setPanelWidth as 13.0, and a rhs width of 12.5 leaves a fresh copy at its
        // default 12.0 because the integer parts match.
        for(int i = 0; i < getnProps(); ++i)
        {
            setProperty(i, rhs.getProperty(i));
        }
    }

    @Override
    public PanelScaleProperties copy()
    {
        return createCopy(this);
    }

    @Override
    public String getPropertiesString()
    {
        return getPrefs();
    }

    @Override
    public String getPrefs()
    {
        // Each field goes into the slot of its PROP_ index. The defaults give
        // '12.0|_MD|0||0|0|0|0|0|WELL|0|1|': width prints as a float, enums as their constant
        // names, and a null scale type as an empty field.
        String string = "";
        final String[] props = new String[propNames.length];

        props[PROP_WIDTH] = "" + width;
        props[PROP_PRIMARY] = primaryType != null ? primaryType.name() : "";
        props[PROP_PLOT_ALT] = "" + (alternative ? 1 : 0);
        props[PROP_ALT] = alternativeType != null ? alternativeType.name() : "";
        props[PROP_TD] = "" + (TD ? 1 : 0);
        props[PROP_SEABED] = "" + (seaBed ? 1 : 0);
        props[PROP_UNITS] = "" + (alternativeUnits ? 1 : 0);
        props[PROP_RT] = "" + (showRotartyTableDepth ? 1 : 0);
        props[PROP_SL] = "" + (showSeaLevelDepth ? 1 : 0);
        props[PROP_DATUM] = "" + datum.name();
        props[PROP_SHOW_DATUM] = "" + (showDatum ? 1 : 0);
        props[PROP_SHOW_TICKS] = "" + (showTicks ? 1 : 0);

        for(String prop : props)
        {
            string += prop + "|";
        }

        return string;
    }

    public PanelScaleProperties(String props)
    {
        super(PanelType.SCALE);

        // Parsing is positional, so a shorter string leaves the later fields at their defaults,
        // and extra fields are ignored.
        if(props == null || props.isEmpty())
        {
            return;
        }

        final String[] split = props.split("\\|");
        for(int i = 0; i < split.length; ++i)
        {
            switch(i)
            {
            case PROP_WIDTH:
                // Assigned directly, so the rule in setPanelWidth that a width must exceed 4 is
                // not applied to parsed widths.
                width = Float.parseFloat(split[i]);
                break;
            case PROP_PRIMARY:
                try
                {
                    // An empty field means no primary type; an unknown name is logged and replaced
                    // by _MD.
                    primaryType = split[i].isEmpty() ? null : ScaleType.valueOf(split[i]);
                }
                catch(IllegalArgumentException ex)
                {
                    LOGGER.log(Level.WARNING, "Can't parse TWT scale type, exception: " + ex.getMessage(), ex);
                    primaryType = ScaleType._MD;
                }
                break;
            case PROP_PLOT_ALT:
                // Any integer other than 1 reads as false; a non-integer throws
                // NumberFormatException out of the constructor.
                alternative = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_ALT:
                // Unlike the primary type, an unknown name here is not caught, so the
                // IllegalArgumentException from valueOf leaves the constructor.
                alternativeType = split[i].isEmpty() ? null : ScaleType.valueOf(split[i]);
                break;
            case PROP_TD:
                TD = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_SEABED:
                seaBed = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_UNITS:
                alternativeUnits = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_RT:
                showRotartyTableDepth = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_SL:
                showSeaLevelDepth = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_DATUM:
                try
                {
                    // Any failure, including an empty field, is logged and falls back to WELL.
                    datum = DatumType.valueOf(split[i]);
                }
                catch(Exception ex)
                {
                    LOGGER.log(Level.WARNING, "Can't parse DatumType value " + split[i] + ", exception: " + ex.getMessage(), ex);
                    datum = DatumType.WELL;
                }
                break;
            case PROP_SHOW_DATUM:
                showDatum = Integer.parseInt(split[i]) == 1;
                break;
            case PROP_SHOW_TICKS:
                showTicks = Integer.parseInt(split[i]) == 1;
                break;
            }
        }
    }

    public void setWidth(float panelWidth)
    {
        // Public entry point that discards whether the width was accepted.
        setPanelWidth(panelWidth);
    }

    @Override
    public int getnProps()
    {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp)
    {
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp)
    {
        switch(nProp)
        {
        case PROP_WIDTH:
            // Truncates toward zero, so 12.9 shows as 12; this matches the Integer that
            // getPropertyClass declares for this row.
            return (int) width;
        case PROP_PRIMARY:
            return primaryType;
        case PROP_PLOT_ALT:
            return alternative;
        case PROP_ALT:
            return alternativeType;
        case PROP_TD:
            return TD;
        case PROP_SEABED:
            return seaBed;
        case PROP_UNITS:
            return alternativeUnits;
        case PROP_RT:
            return showRotartyTableDepth;
        case PROP_SL:
            return showSeaLevelDepth;
        case PROP_DATUM:
            return datum;
        case PROP_SHOW_DATUM:
            return showDatum;
        case PROP_SHOW_TICKS:
            return showTicks;
        default:
            throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop)
    {
        // Compares references. Enum constants and autoboxed Booleans are canonical instances, so
        // an unchanged value of either kind skips the write; width gets its own check in
        // setPanelWidth.
        if(prop != getProperty(nProp))
        {
            switch(nProp)
            {
            case PROP_WIDTH:
                // A Float passes straight through; anything else, such as an Integer, is parsed
                // from its text, so 20 becomes 20.0f. This case returns the result of
                // setPanelWidth, so a rejected width reports no change.
                if(prop instanceof Float)
                {
                    return setPanelWidth((Float) prop);
                }
                return setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_PRIMARY:
                // Casts without checking, so a value of the wrong type throws ClassCastException;
                // null is accepted and clears the type.
                primaryType = (ScaleType) prop;
                break;
            case PROP_PLOT_ALT:
                alternative = (Boolean) prop;
                break;
            case PROP_ALT:
                alternativeType = (ScaleType) prop;
                break;
            case PROP_TD:
                TD = (Boolean) prop;
                break;
            case PROP_SEABED:
                seaBed = (Boolean) prop;
                break;
            case PROP_UNITS:
                alternativeUnits = (Boolean) prop;
                break;
            case PROP_RT:
                showRotartyTableDepth = (Boolean) prop;
                break;
            case PROP_SL:
                showSeaLevelDepth = (Boolean) prop;
                break;
            case PROP_DATUM:
                datum = (DatumType) prop;
                break;
            case PROP_SHOW_DATUM:
                showDatum = (Boolean) prop;
                break;
            case PROP_SHOW_TICKS:
                showTicks = (Boolean) prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
            }

            return true;
        }
        return false;
    }

    /**
     * Changes panel width.
     * 
     * @param panelWidth New panel width.
     * 
     * @return <code>true</code> if panel has effectively changed.
     */
    private boolean setPanelWidth(float panelWidth)
    {
        // Accepts only widths above 4 whose integer part differs from the current one. Example:
        // from 12.0, a width of 12.7 is rejected because both integer parts are 12, 13.2 is stored
        // as 13.2, and 4 is rejected.
        if(panelWidth > 4 && Math.abs((int) width - (int) panelWidth) >= 1)
        {
            width = panelWidth;
            return true;
        }
        return false;
    }

    @Override
    public boolean showRow(int row)
    {
        // PROP_ALT is shown only while the alternative scale is plotted; every other row is always
        // shown.
        switch(row)
        {
        case PROP_ALT:
            return alternative;
        default:
            return true;
        }
    }

    @Override
    public boolean hasShowRowDependencies(int row)
    {
        // Toggling PROP_PLOT_ALT is the only change that alters which rows are visible.
        return row == PROP_PLOT_ALT;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        // Uses the exact float bits, so widths of 12.0 and 12.5 hash differently even though
        // isSimilarTo treats them as alike.
        hash = 89 * hash + Float.floatToIntBits(this.width);
        hash = 89 * hash + Objects.hashCode(this.primaryType);
        hash = 89 * hash + Objects.hashCode(this.alternativeType);
        hash = 89 * hash + (this.alternative ? 1 : 0);
        hash = 89 * hash + (this.TD ? 1 : 0);
        hash = 89 * hash + (this.seaBed ? 1 : 0);
        hash = 89 * hash + (this.alternativeUnits ? 1 : 0);
        hash = 89 * hash + (this.showRotartyTableDepth ? 1 : 0);
        hash = 89 * hash + (this.showSeaLevelDepth ? 1 : 0);
        hash = 89 * hash + Objects.hashCode(this.datum);
        hash = 89 * hash + (this.showDatum ? 1 : 0);
        hash = 89 * hash + (this.showTicks ? 1 : 0);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        if(!(comp instanceof PanelScaleProperties))
        {
            return false;
        }

        // Exact equality returns early; otherwise the rows are compared one by one.
        if(this.equals(comp))
        {
            return true;
        }

        final PanelScaleProperties rhs = (PanelScaleProperties) comp;
        for(int i = 0; i < getnProps(); ++i)
        {
            final Object iProp1 = getProperty(i);
            final Object iProp2 = rhs.getProperty(i);

            // Width compares the raw float fields rather than the truncated values from
            // getProperty, and a difference of exactly 3 still matches: 12 and 15 match, but 12
            // and 15.5 do not.
            switch(i)
            {
            case PROP_WIDTH:
                // compare with granularity of 3
                if(Math.abs(width - rhs.width) > 3)
                {
                    return false;
                }

                break;
            default:
                // Objects.equals treats two null scale types as equal.
                if(!Objects.equals(iProp1, iProp2))
                {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp)
    {
        // Matches what getProperty returns for each row: Integer for width, ScaleType for both
        // scale rows, DatumType for the datum and Boolean for all the flags.
        switch(nProp)
        {
        case PROP_WIDTH:
            return Integer.class;
        case PROP_PRIMARY:
        case PROP_ALT:
            return ScaleType.class;
        case PROP_DATUM:
            return DatumType.class;
        default:
            return Boolean.class;
        }
    }

    static ScaleType getScaleType(BlockProperties.ScaleType bpScaleType)
    {
        // SUBSIDENCE has no panel type of its own and folds into _TVD, so converting back yields
        // TVD. A constant not listed here reaches the assert, which fails only when assertions are
        // enabled; otherwise _MD is returned. A null argument throws NullPointerException from the
        // switch.
        switch(bpScaleType)
        {
        case MD:
            return ScaleType._MD;
        case AGE:
            return ScaleType._AGE;
        case TVD:
        case SUBSIDENCE:
            return ScaleType._TVD;
        case TWT:
            return ScaleType._TWT;
        }

        assert false;
        return ScaleType._MD;
    }

    static BlockProperties.ScaleType getScaleType(ScaleType panelScaleType)
    {
        // Every ScaleType constant is listed, so the assert below is reached only by a null
        // argument, which throws NullPointerException from the switch first.
        switch(panelScaleType)
        {
        case _MD:
            return BlockProperties.ScaleType.MD;
        case _AGE:
            return BlockProperties.ScaleType.AGE;
        case _TVD:
            return BlockProperties.ScaleType.TVD;
        case _TWT:
            return BlockProperties.ScaleType.TWT;
        }

        assert false;
        return BlockProperties.ScaleType.MD;
    }
}
