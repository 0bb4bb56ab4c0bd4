/*
 * Holds the display settings of a samples panel, which are five boolean drawing flags and the set
 * of sample types to include, and exposes them to a generic property editor as indexed Boolean
 * rows. Rows 0 to 4 map to the flags, and each later row maps to one SampleType by its position in
 * SampleType.values(), offset by PROP_TYPE_MIN. The state round-trips through a pipe-separated
 * string of 0/1 digits: getPrefs writes it, the String constructor reads it through decode, and
 * encode stores it in an SBdb. Copies are made by replaying every indexed row through setProperty.
 */
package ixtenix.panel;

import com.stratadata.model3.well.sample.SampleType;

import java.util.EnumSet;
import java.util.Objects;

import model3.Lastval;
import model3.SBdb;

/**
 * DOES NOT ALLOW <code>var</code>.
 * Samples panel properties.
 */
public class PanelSamplesProperties extends PanelProperties
{
    static public final String PREF_STRING = "SAMPPPREF", PREF_STRING_TAXON = "TAXSAMPREF";
    /**
     * Labels for the flag rows only; its length equals PROP_TYPE_MIN, so getPropertyName reads it
     * only for indexes below the first sample-type row.
     */
    private static final String[] PROP_NAMES = { "Display symbols", "Show depths", "Show labels", "Show unshifted depths", "Show depth range" };

    public static final int PROP_SYMBOLS = 0;
    public static final int PROP_DEPTHS = PROP_SYMBOLS + 1;
    public static final int PROP_LABELS = PROP_DEPTHS + 1;
    public static final int PROP_UNSHIFTED = PROP_LABELS + 1;
    public static final int PROP_RANGE = PROP_UNSHIFTED + 1;
    /**
     * First index of sample type propertie in the samples panel.
     */
    public static final int PROP_TYPE_MIN = PROP_RANGE + 1;
    /**
     * Property index of Core in the panel.
     */
    public static final int PROP_TYPE_CO = PROP_TYPE_MIN;
    /**
     * Property index of Cuttings in the panel.
     */
    public static final int PROP_TYPE_CU = PROP_TYPE_CO + 1;
    /**
     * Property index of Log in the panel.
     */
    public static final int PROP_TYPE_LOG = PROP_TYPE_CU + 1;
    /**
     * Property index of Other Core in the panel.
     */
    public static final int PROP_TYPE_OC = PROP_TYPE_LOG + 1;
    /**
     * Property index of Side Core in the panel.
     */
    public static final int PROP_TYPE_SC = PROP_TYPE_OC + 1;
    /**
     * Property index of Spot Sample in the panel.
     */
    public static final int PROP_TYPE_SP = PROP_TYPE_SC + 1;

    /**
     * These defaults apply to the no-argument constructor and to a String constructor given null;
     * decode overwrites only the flags whose fields are present in its input.
     */
    boolean drawSymbols = false;
    private boolean drawLabels = false;
    private boolean drawUnshifted = false;
    boolean drawRange = true;
    private boolean drawDepths = true;

    /**
     * Starts with every listed type except LOG. decode clears it before reading, so a type whose
     * field is absent from the string ends up excluded rather than kept at its default.
     */
    private final EnumSet<SampleType> types = EnumSet.of(SampleType.CO, SampleType.CU, SampleType.SC, SampleType.SP, SampleType.OC);

    /**
     * Constructs a new PanelSamplesProperties.
     */
    public PanelSamplesProperties()
    {
        super(PanelType.SAMPLES);
    }

    /**
     * Constructs a new PanelSamplesProperties.
     * 
     * @param props Pipe separated property string.
     */
    public PanelSamplesProperties(String props)
    {
        super(PanelType.SAMPLES);

        // A null string keeps all defaults. Any non-null string goes through decode, where a
        // non-integer field throws NumberFormatException; this includes the single empty field
        // produced by an empty string.
        if(props != null)
        {
            decode(props);
        }
    }

    /**
     * Construct a new PanelSamplesProperties from selected one.
     * 
     * @param rhs Selected one.
     */
    public PanelSamplesProperties(PanelSamplesProperties rhs)
    {
        // Fields are copied directly rather than through setProperty, so there is no change
        // detection and no per-row dispatch.
        drawSymbols = rhs.drawSymbols;
        drawLabels = rhs.drawLabels;
        drawUnshifted = rhs.drawUnshifted;
        drawRange = rhs.drawRange;
        drawDepths = rhs.drawDepths;

        // Clearing first drops the default types, so the result holds exactly the set of rhs.
        types.clear();
        types.addAll(rhs.types);
    }

    public static PanelSamplesProperties createCopy(PanelSamplesProperties rhs)
    {
        // Starts from the field defaults; copy then overwrites each indexed row through
        // setProperty.
        PanelSamplesProperties p = new PanelSamplesProperties();
        p.copy(rhs);

        return p;
    }

    /**
     * Encode current sample panels to selected SBdb.
     * 
     * @param sbdb Database to add sample properties to.
     * @param key  Index of sample properties.
     */
    public void encode(SBdb sbdb, String key)
    {
        final String string = getPrefs();
        try
        {
            // Passes the getPrefs string and key to Lastval.putString, then commits; any exception
            // is printed and swallowed, so the caller cannot tell whether the write succeeded.
            Lastval.putString(sbdb, key, string);
            sbdb.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Defines if provided sample type is used.
     * 
     * @param type Type to evaluate.
     * @return <code>true</code> if type is used.
     */
    public boolean useType(SampleType type)
    {
        return types.contains(type);
    }

    /**
     * Set this samples panel properties to decoded properties.
     * 
     * @param props Pipe separated property string.
     */
    private void decode(String props)
    {
        // The regex escapes the pipe. String.split drops trailing empty strings, so the trailing
        // separator that getPrefs writes does not create an extra field.
        final String[] s = props.split("\\|");

        //Clean samples types list to set actual values
        types.clear();
        boolean parsedSP = false;
        // Fields are positional: an index past 10 is ignored and any integer other than 1 reads as
        // false. Example: '1|0|0|0|1' turns symbols and range on and leaves types empty, because
        // there are no type fields.
        for(int i = 0; i < s.length; ++i)
        {
            switch(i)
            {
            case 0:
                drawSymbols = Integer.parseInt(s[i]) == 1;
                break;
            case 1:
                drawDepths = Integer.parseInt(s[i]) == 1;
                break;
            case 2:
                drawLabels = Integer.parseInt(s[i]) == 1;
                break;
            case 3:
                drawUnshifted = Integer.parseInt(s[i]) == 1;
                break;
            case 4:
                drawRange = Integer.parseInt(s[i]) == 1;
                break;
            case 5:
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.CO);
                }
                break;
            case 6:
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.CU);
                }
                break;
            case 7:
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.LOG);
                }
                break;
            case 8:
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.OC);
                }
                break;
            case 9:
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.SC);
                }
                break;
            case 10:
                // Records that the string is long enough to carry its own SP column.
                parsedSP = true;
                if(Integer.parseInt(s[i]) == 1)
                {
                    types.add(SampleType.SP);
                }
                break;
            }
        }

        // A string with only ten fields has no SP column, and in that case SP follows CU. Example:
        // '0|1|0|0|1|1|1|0|1|1' includes CU, so SP is added too.
        if(!parsedSP && types.contains(SampleType.CU))
        {
            types.add(SampleType.SP);
        }
    }

    @Override
    public String getPrefs()
    {
        String string = new String();

        // The field order must match the case numbers in decode: five flags, then CO, CU, LOG, OC,
        // SC and SP. The defaults encode as '0|1|0|0|1|1|1|0|1|1|1|', with a trailing pipe.
        final String[] props = {
            "" + (drawSymbols ? 1 : 0), 
            "" + (drawDepths ? 1 : 0), 
            "" + (drawLabels ? 1 : 0), 
            "" + (drawUnshifted ? 1 : 0), 
            "" + (drawRange ? 1 : 0), 
            "" + (types.contains(SampleType.CO) ? 1 : 0), 
            "" + (types.contains(SampleType.CU) ? 1 : 0), 
            "" + (types.contains(SampleType.LOG) ? 1 : 0), 
            "" + (types.contains(SampleType.OC) ? 1 : 0), 
            "" + (types.contains(SampleType.SC) ? 1 : 0), 
            "" + (types.contains(SampleType.SP) ? 1 : 0)
        };

        for(String prop : props)
        {
            string += prop + "|";
        }

        return string;
    }

    @Override
    public int getnProps()
    {
        // Rows after the flags follow the enum order of SampleType.values(), while getPrefs and
        // decode use their own fixed order, so the two orders are independent.
        return PROP_NAMES.length + SampleType.values().length;
    }

    @Override
    public String getPropertyName(int nProp)
    {
        if(nProp >= PROP_TYPE_MIN)
        {
            // Example: row PROP_TYPE_MIN gives 'Include ' followed by the abbreviation of
            // SampleType.values()[0].
            return "Include " + SampleType.values()[nProp - PROP_TYPE_MIN].getAbr();
        }
        return PROP_NAMES[nProp];
    }

    @Override
    public Object getProperty(int nProp)
    {
        if(nProp >= PROP_TYPE_MIN)
        {
            // Autoboxed to Boolean, which is the type that getPropertyClass declares for every
            // row.
            return types.contains(SampleType.values()[nProp - PROP_TYPE_MIN]);
        }

        switch(nProp)
        {
        case PROP_SYMBOLS:
            return drawSymbols;
        case PROP_DEPTHS:
            return drawDepths;
        case PROP_LABELS:
            return drawLabels;
        case PROP_UNSHIFTED:
            return drawUnshifted;
        case PROP_RANGE:
            return drawRange;
        default:
            // Only negative indexes reach this point; an index at or beyond getnProps fails
            // earlier, when it indexes SampleType.values().
            throw new IllegalArgumentException("Unknown property: " + nProp);
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop)
    {
        // prop is dereferenced here and cast to Boolean when it differs, so it must be a non-null
        // Boolean. An equal value returns false and writes nothing.
        if(!prop.equals(getProperty(nProp)))
        {
            if(nProp >= PROP_TYPE_MIN)
            {
                final SampleType type = SampleType.values()[nProp - PROP_TYPE_MIN];
                if((Boolean) prop)
                {
                    types.add(type);
                }
                else
                {
                    types.remove(type);
                }
            }
            else
            {
                switch(nProp)
                {
                case PROP_SYMBOLS:
                    drawSymbols = (Boolean) prop;
                    break;
                case PROP_DEPTHS:
                    drawDepths = (Boolean) prop;
                    break;
                case PROP_LABELS:
                    drawLabels = (Boolean) prop;
                    break;
                case PROP_UNSHIFTED:
                    drawUnshifted = (Boolean) prop;
                    break;
                case PROP_RANGE:
                    drawRange = (Boolean) prop;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown property: " + nProp);
                }
            }

            return true;
        }
        return false;
    }

    @Override
    public PanelProperties copy()
    {
        return createCopy(this);
    }

    @Override
    public String getPropertiesString()
    {
        return getPrefs();
    }

    @Override
    public void copy(PanelProperties pp)
    {
        // Any other PanelProperties subtype, or null, is ignored without notice.
        if(!(pp instanceof PanelSamplesProperties))
        {
            return;
        }

        final PanelSamplesProperties rhs = (PanelSamplesProperties) pp;

        // Replays every row, so both the flags and the type set come from rhs; rows where rhs
        // already matches are skipped inside setProperty.
        for(int i = 0; i < getnProps(); ++i)
        {
            setProperty(i, rhs.getProperty(i));
        }
    }

    @Override
    public int hashCode()
    {
        // Mixes the same fields that copy transfers: the five flags and the type set.
        int hash = 7;
        hash = 29 * hash + (this.drawSymbols ? 1 : 0);
        hash = 29 * hash + (this.drawLabels ? 1 : 0);
        hash = 29 * hash + (this.drawUnshifted ? 1 : 0);
        hash = 29 * hash + (this.drawRange ? 1 : 0);
        hash = 29 * hash + (this.drawDepths ? 1 : 0);
        hash = 29 * hash + Objects.hashCode(this.types);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        // Similarity here means plain equals, with no tolerance on any field.
        return equals(comp);
    }

    public boolean drawSymbols()
    {
        return drawSymbols;
    }

    public boolean drawLabels()
    {
        return drawLabels;
    }

    public boolean drawUnshifted()
    {
        return drawUnshifted;
    }

    public boolean drawRange()
    {
        return drawRange;
    }

    public boolean isDrawDepths()
    {
        return drawDepths;
    }

    /**
     * Performs the same membership test as useType.
     */
    public boolean draw(SampleType type)
    {
        return types.contains(type);
    }

    @Override
    public Class<?> getPropertyClass(int nProp)
    {
        // Every row, whether a flag or a sample type, edits a Boolean.
        return Boolean.class;
    }

    @Override
    public String getToolTipText(int nProp)
    {
        // Flag rows have no tooltip and return null. Type rows return 'Show ' followed by the long
        // name of the type and then 's'.
        if(nProp >= PROP_TYPE_MIN)
        {
            return "Show " + SampleType.values()[nProp - PROP_TYPE_MIN].getLongName() + "s";
        }

        return null;
    }
}
