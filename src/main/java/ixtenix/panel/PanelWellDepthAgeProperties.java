/*
 * Holds the display settings of a well depth/age panel and exposes them as numbered property slots
 * whose visible rows differ between the DEPTHAGE and SUBSIDENCE panel types. Each setting lives in
 * a field, and getProperty, setProperty, getPropertyClass, getPropertyName and showRow all
 * dispatch on the PROP_ indices, so those constants and propNames must stay aligned. Settings are
 * saved as a pipe-separated string by getPropertiesString and parsed back by the main constructor,
 * using positions that differ from the PROP_ indices. Copies are built by the private constructor
 * followed by copy(PanelProperties), which replays every slot through setProperty.
 */
package ixtenix.panel;

import com.stratadata.model3.well.WellGeoSort;

import java.sql.SQLException;
import java.util.Objects;

import ixtenix.block.SchemeBlock;
import ixtenix.core.BlockTemplate;

import model3.CompositeStandard;
import model3.EnvScheme;
import model3.IGDScheme;
import model3.SBdb;

/**
 * Collection of properties associated with a PanelWellDepthAge
 */
public class PanelWellDepthAgeProperties extends PanelProperties {

    //Functional
    private CompositeStandard cmpStd = null;
    /**
     * Interpretation scheme exposed as PROP_SCH; it may be null (see allowNull), and then
     * getIGDSchemeID falls back to the superclass value.
     */
    private IGDScheme scheme;
    /**
     * Environment scheme exposed as PROP_ENVSCH and shown only on SUBSIDENCE panels; when it is
     * null, getEnvSchID gives 0.
     */
    private EnvScheme envScheme;

    /**
     * Default ordering, kept when the saved string has no position 23 or holds a code the parser
     * does not recognise.
     */
    WellGeoSort wellSort = WellGeoSort.NS;

    boolean restrictAgeRangeToCurve = false;    // Restrict the Y-Axis range to that of the curve
    /**
     * Only offered in the editor while restrictAgeRangeToCurve is true; saved at string position
     * 20 as a plain float.
     */
    float extraAge = 10f;

    // The Line of Correlation
    boolean drawLOCs = true;

    // LOC alternatives
    boolean drawLOCAlternatives = false;

    // Draw accumulation rates
    boolean drawRates = false;

    // Draw Sample ages
    boolean drawSampleAges = true;

    // Draw event occurrences
    boolean drawEvents = true;

    // Draw event occurrences in the Well
    boolean drawOccs = true;

    // Show Rw/Cv events with ages
    boolean includeCvRw = false;

    // Draw category colours
    boolean useCatColours = true;

    // Draw event comments
    boolean drawEventComments = true;

    //Draw event abbreviations
    boolean drawEventAbbreviations = true;

    // Draw error bars
    boolean drawDepthErrorBars = true, drawAgeErrorBars = true;

    // Draw Event Qualifiers and Conf
    boolean drawEventQualifiers = true;
    /**
     * Exposed as PROP_EVCONF, the "Confidence" row, and saved at string position 21.
     */
    boolean useEvConf = true;

    // Event symbol size
    float symbolSize = 1.3f;

    // Draw zones on the chart
    boolean drawZones = true;

    // Shade alternate zones
    boolean drawShading = true;

    // Draw the lines between event occurrences and their timescale
    boolean drawEventLines = true;

    // Draw sequence picks
    boolean drawSQPicks = false;

    // Scheme block
    // The scheme block template
    BlockTemplate sBlockTempl;

    //
    //Panel drawing
    //
    // Well height is defined relative to environment curve height
    public static final float ENV_WELL_HEIGHT = 10f;

    //
    // Visual
    //
    // Property indices
    public static final int
            PROP_SBLOCK_TEMPL = 0,
            PROP_RESTRICT_AGE = 1,
            PROP_EXTRA_AGE = 2,
            PROP_LOC = 3,
            PROP_LOCALTS = 4,
            PROP_RATES = 5,
            PROP_SAMP_AGES = 6,
            PROP_CMPSTD = 7,
            PROP_EVENTS = 8,
            PROP_OCCS = 9,
            PROP_CVRW = 10,
            PROP_CATCOL = 11,
            PROP_ERRORBAR = 12,
            PROP_AGERRORBAR = 13,
            PROP_EVQUAL = 14,
            PROP_EVCOMM = 15,
            PROP_EVCONF = 16,
            PROP_EVLINES = 17,
            PROP_EVSIZE = 18,
            PROP_ABBRS = 19,
            PROP_SCH = 20,
            PROP_ZONES = 21,
            PROP_SHADING = 22,
            PROP_PICKS = 23,
            PROP_ENVSCH = 24,
            PROP_WELL_SORT = 25;

    //Property rows that should make titles
    private static final int[] titleRows = {PROP_LOC, PROP_CMPSTD, PROP_SCH};

    // Names of the properties
    private final static String[] propNames = {"Scheme block (header)", "Restrict age range to curve", "Extra age",
            "Depth/Age curves", "Alternative curves", "Accumulation rates", "Sample ages",
            "Composite Standard", "Events", "Occurrences", "Rw/Cv occurrences", "Category colours",
            "Depth Error bars", "Age Error bars", "Qualifiers", "Event comments", "Confidence", "Guide lines", "Symbol size",
            "Use abbrs.", "Scheme", "Interval outlines", "Interval shading",
            "Sequence picks", "Environment scheme", "Well sorting"};

    //Names of sections
    private final static String[] titleNames = {"Depth/Age Curves", "Events", "Interpretations"};

    /**
     * Inclusive bounds for symbolSize enforced by setProperty: a value such as 6.0 or 0.4 is
     * refused and the old size kept.
     */
    private final static Float EVSIZE_MIN=0.5f, EVSIZE_MAX=5.0f;


    //Bare constructor used when copying
    private PanelWellDepthAgeProperties(PanelType panelType) {
        // Leaves every field at its declared default and every reference null; createCopy then
        // fills it through copy(PanelProperties).
        super(panelType);
    }

    /**
     * A null or empty prop string leaves every setting at its default. Only the block's template
     * is kept, so a null block leaves sBlockTempl null.
     */
    PanelWellDepthAgeProperties(SBdb sbdb, PanelType panelType, SchemeBlock block, CompositeStandard cmpStd, IGDScheme scheme, EnvScheme envScheme, String prop) throws SQLException {
        super(panelType);
        this.cmpStd = cmpStd;
        // The composite standard's events are loaded before any saved settings are read; a null
        // cmpStd skips this step.
        if (cmpStd != null)
            cmpStd.loadEvents();    //Make sure there are some events
        this.scheme = scheme;
        this.envScheme=envScheme;
        if(block!=null)
            this.sBlockTempl=block.getTemplate();

        if ((prop != null) && !prop.isEmpty()) {
            // split drops trailing empty fields, so the final pipe written by getPropertiesString
            // adds no entry, while the empty fields 0, 1, 3 and 4 are kept and ignored by the
            // switch below. A shorter string leaves the unread settings at their defaults, and a
            // non-numeric field throws NumberFormatException.
            String[] s = prop.split("\\|");
            // Positions follow the layout written by getPropertiesString()
            for (int i = 0; i < s.length; i++) {
                // String positions are not the PROP_ indices: position 2 is
                // restrictAgeRangeToCurve while PROP_RESTRICT_AGE is 1. Booleans are true only for
                // the exact value 1, so "0" and "2" both give false.
                switch (i) {
                    case 2 -> restrictAgeRangeToCurve = (Integer.parseInt(s[i]) == 1);
                    case 5 -> drawLOCs = Integer.parseInt(s[i]) == 1;
                    case 6 -> drawLOCAlternatives = Integer.parseInt(s[i]) == 1;
                    case 7 -> drawRates = Integer.parseInt(s[i]) == 1;
                    case 8 -> drawSampleAges = Integer.parseInt(s[i]) == 1;
                    case 9 -> drawEvents = Integer.parseInt(s[i]) == 1;
                    case 10 -> drawOccs = Integer.parseInt(s[i]) == 1;
                    case 11 -> includeCvRw = Integer.parseInt(s[i]) == 1;
                    case 12 -> useCatColours = (Integer.parseInt(s[i]) == 1);
                    case 13 -> drawDepthErrorBars = Integer.parseInt(s[i]) == 1;
                    case 14 -> drawEventQualifiers = Integer.parseInt(s[i]) == 1;
                    case 15 -> drawEventLines = Integer.parseInt(s[i]) == 1;
                    case 16 -> drawZones = Integer.parseInt(s[i]) == 1;
                    case 17 -> drawShading = Integer.parseInt(s[i]) == 1;
                    case 18 -> drawSQPicks = Integer.parseInt(s[i]) == 1;
                    case 19 -> drawEventComments = Integer.parseInt(s[i]) == 1;
                    case 20 -> extraAge = Float.parseFloat(s[i]);
                    case 21 -> useEvConf = Integer.parseInt(s[i]) == 1;
                    case 22 -> symbolSize = Float.parseFloat(s[i]);
                    case 23 -> {
                        int ws = Integer.parseInt(s[i]);
                        // Both the codes 1 to 4 and the values 0, 180, 270 and 90 map onto the
                        // four orderings; any other number leaves wellSort unchanged.
                        switch (ws) {
                            case 1,0 -> wellSort=WellGeoSort.NS;
                            case 2,180 -> wellSort=WellGeoSort.SN;
                            case 3,270 -> wellSort=WellGeoSort.WE;
                            case 4,90 -> wellSort=WellGeoSort.EW;
                            default ->{}
                        }
                    }
                    case 24 -> drawEventAbbreviations = Integer.parseInt(s[i]) == 1;
                    case 25 -> drawAgeErrorBars = Integer.parseInt(s[i]) == 1;
                }
            }
        }
    }

    /**
     * Decides which editor rows are visible: extra age only while the age range is restricted, the
     * listed curve and event rows only on DEPTHAGE panels, environment scheme and well sorting
     * only on SUBSIDENCE panels, and every other row always.
     */
    @Override
    public boolean showRow(int row) {
        switch (row) {
            case PROP_EXTRA_AGE -> {
                return restrictAgeRangeToCurve;
            }
            case PROP_LOCALTS, PROP_RATES, PROP_SAMP_AGES, PROP_OCCS, PROP_CVRW, PROP_CATCOL, PROP_ERRORBAR, PROP_EVQUAL, PROP_EVCOMM, PROP_EVCONF, PROP_EVLINES, PROP_ZONES, PROP_PICKS -> {
                return getPanelType() == PanelType.DEPTHAGE;
            }
            case PROP_ENVSCH, PROP_WELL_SORT -> {
                return getPanelType() == PanelType.SUBSIDENCE;
            }
        }
        return true;
    }

    public CompositeStandard getCmpStd() {
        return cmpStd;
    }

    @Override
    public String getPrefs() {
        // Preferences are not supported here; every caller gets UnsupportedOperationException.
        throw new UnsupportedOperationException("Unsupported");
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    @Override
    public int getnProps() {
        // The count comes from propNames, so copy and isSimilarTo loop over exactly its 26
        // entries; a new PROP_ constant needs a name at the same index.
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        // Indexes propNames directly, so an index outside 0 to 25 throws
        // ArrayIndexOutOfBoundsException.
        return propNames[nProp];
    }

    @Override
    public int[] getTitleRows() {
        // Rows PROP_LOC, PROP_CMPSTD and PROP_SCH are listed here, and titleNames holds three
        // section names in the same order.
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        // Any index outside titleNames, such as 3 or -1, gives null instead of an exception.
        if (titleNo >= 0 && titleNo <= titleNames.length - 1) {
            return titleNames[titleNo];
        } else {
            return null;
        }
    }

    /**
     * Returns each slot's current value with primitives boxed, so flags come back as Boolean and
     * sizes as Float. setProperty calls this to detect unchanged values, and isSimilarTo calls it
     * to compare slots. Unknown indices throw IllegalArgumentException.
     */
    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_SCH:
                return scheme;
            case PROP_CMPSTD:
                return cmpStd;
            case PROP_RESTRICT_AGE:
                return restrictAgeRangeToCurve;
            case PROP_EXTRA_AGE:
                return extraAge;
            case PROP_LOC:
                return drawLOCs;
            case PROP_LOCALTS:
                return drawLOCAlternatives;
            case PROP_RATES:
                return drawRates;
            case PROP_SAMP_AGES:
                return drawSampleAges;
            case PROP_EVENTS:
                return drawEvents;
            case PROP_OCCS:
                return drawOccs;
            case PROP_CVRW:
                return includeCvRw;
            case PROP_CATCOL:
                return useCatColours;
            case PROP_ERRORBAR:
                return drawDepthErrorBars;
            case PROP_EVQUAL:
                return drawEventQualifiers;
            case PROP_EVCOMM:
                return drawEventComments;
            case PROP_EVCONF:
                return useEvConf;
            case PROP_ZONES:
                return drawZones;
            case PROP_EVLINES:
                return drawEventLines;
            case PROP_SHADING:
                return drawShading;
            case PROP_PICKS:
                return drawSQPicks;
            case PROP_SBLOCK_TEMPL:
                return sBlockTempl;
            case PROP_ENVSCH:
                return getEnvScheme();
            case PROP_WELL_SORT:
                return wellSort;
            case PROP_EVSIZE:
                return symbolSize;
            case PROP_ABBRS:
                return drawEventAbbreviations;
            case PROP_AGERRORBAR:
                return drawAgeErrorBars;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    EnvScheme getEnvScheme() {
        return envScheme;
    }

    /**
     * Returns true only when a value was stored. Except for the block template, which is always
     * assigned, an unchanged value returns false early. For example, setting PROP_LOC to
     * Boolean.TRUE while drawLOCs is already true returns false. An unknown index throws from
     * getProperty.
     */
    @Override
    public boolean setProperty(int nProp, Object prop) {
        // The XOR is true when exactly one side is null, so its negation holds only when both are
        // null or both are present; the second test then treats both-null or equal values as
        // unchanged.
        if (nProp != PROP_SBLOCK_TEMPL && !(getProperty(nProp) == null ^ prop == null) && (getProperty(nProp) == null || getProperty(nProp).equals(prop))) {
            return false;
        }

        switch (nProp) {
            case PROP_SBLOCK_TEMPL -> sBlockTempl = (BlockTemplate) prop;
            case PROP_SCH -> scheme = (IGDScheme) prop;
            case PROP_CMPSTD -> cmpStd = (CompositeStandard) prop;
            // Flag slots unbox the cast value, so passing null here throws at runtime; only the
            // three slots named in allowNull accept null.
            case PROP_RESTRICT_AGE -> restrictAgeRangeToCurve = (Boolean) prop;
            // A Float is taken as is, and any other object's text is parsed, so the String "12.5"
            // gives 12.5; null becomes 0. A String never equals the stored Float, so such input
            // always reaches this parse.
            case PROP_EXTRA_AGE -> extraAge = (prop instanceof Float) ? ((Float) prop).floatValue() : ((prop != null) ? Float.parseFloat(prop.toString()) : 0f);
            case PROP_LOC -> drawLOCs = (Boolean) prop;
            case PROP_LOCALTS -> drawLOCAlternatives = (Boolean) prop;
            case PROP_RATES -> drawRates = (Boolean) prop;
            case PROP_SAMP_AGES -> drawSampleAges = (Boolean) prop;
            case PROP_EVENTS -> drawEvents = (Boolean) prop;
            case PROP_OCCS -> drawOccs = (Boolean) prop;
            case PROP_CVRW -> includeCvRw = (Boolean) prop;
            case PROP_CATCOL -> useCatColours = (Boolean) prop;
            case PROP_ERRORBAR -> drawDepthErrorBars = (Boolean) prop;
            case PROP_EVQUAL -> drawEventQualifiers = (Boolean) prop;
            case PROP_EVCOMM -> drawEventComments = (Boolean) prop;
            case PROP_EVCONF -> useEvConf = (Boolean) prop;
            case PROP_ZONES -> drawZones = (Boolean) prop;
            case PROP_EVLINES -> drawEventLines = (Boolean) prop;
            case PROP_EVSIZE -> {
                // Parsed the same way as extra age; null becomes 0, which then fails the lower
                // bound and returns false.
                float newSize = (prop instanceof Float) ? ((Float) prop).floatValue() : ((prop != null) ? Float.parseFloat(prop.toString()) : 0f);
                if (newSize < EVSIZE_MIN || newSize > EVSIZE_MAX) {
                    return false;
                }
                this.symbolSize = newSize;
            }
            case PROP_SHADING -> drawShading = (Boolean) prop;
            case PROP_PICKS -> drawSQPicks = (Boolean) prop;
            case PROP_ENVSCH -> envScheme = (EnvScheme) prop;
            case PROP_WELL_SORT -> wellSort = (WellGeoSort) prop;
            case PROP_ABBRS -> drawEventAbbreviations = (Boolean) prop;
            case PROP_AGERRORBAR -> drawAgeErrorBars = (Boolean) prop;
        }
        return true;
    }

    @Override
    public PanelProperties copy() {
        // Gives a separate properties object of the same panel type; schemes, the standard and the
        // template are shared references, because setProperty assigns them directly.
        return createCopy(this);
    }

    @Override
    public String getPropertiesString() {
        String string = new String();
        // One entry per saved position 0 to 25; positions 0, 1, 3 and 4 are written empty so the
        // numbering read by the constructor is kept.
        String[] props = new String[26];
        props[0] = "";
        props[1] = "";
        props[2] = "" + ((restrictAgeRangeToCurve == true) ? 1 : 0);
        props[3] = "";
        props[4] = "";
        props[5] = "" + ((drawLOCs == true) ? 1 : 0);
        props[6] = "" + ((drawLOCAlternatives == true) ? 1 : 0);
        props[7] = "" + ((drawRates == true) ? 1 : 0);
        props[8] = "" + ((drawSampleAges == true) ? 1 : 0);
        props[9] = "" + ((drawEvents == true) ? 1 : 0);
        props[10] = "" + ((drawOccs == true) ? 1 : 0);
        props[11] = "" + ((includeCvRw == true) ? 1 : 0);
        props[12] = "" + ((useCatColours == true) ? 1 : 0);
        props[13] = "" + ((drawDepthErrorBars == true) ? 1 : 0);
        props[14] = "" + ((drawEventQualifiers == true) ? 1 : 0);
        props[15] = "" + ((drawEventLines == true) ? 1 : 0);
        props[16] = "" + ((drawZones == true) ? 1 : 0);
        props[17] = "" + ((drawShading == true) ? 1 : 0);
        props[18] = "" + ((drawSQPicks == true) ? 1 : 0);
        props[19] = "" + ((drawEventComments == true) ? 1 : 0);
        props[20] = "" + extraAge;
        props[21] = "" + ((useEvConf == true) ? 1 : 0);
        props[22] = "" + symbolSize;
        // Written as wellSort.toInt(), which the constructor reads back through its numeric switch
        // at position 23.
        props[23] = "" + wellSort.toInt();
        props[24] = "" + ((drawEventAbbreviations == true) ? 1 : 0);
        props[25] = "" + ((drawAgeErrorBars == true) ? 1 : 0);

        // Every entry, the last included, is followed by a pipe; with default settings the string
        // begins "||0|||1|0|0|1|" and ends "1|".
        for (String prop : props) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * Replays every slot of another object of this class through setProperty, so slots that
     * already match are skipped and a symbol size outside the bounds is not taken over. Any other
     * PanelProperties type is rejected with IllegalArgumentException.
     */
    @Override
    public void copy(PanelProperties pp) {
        if (pp instanceof PanelWellDepthAgeProperties rhs) {
            for (int i = 0; i < this.getnProps(); i++) {
                switch (i) {
                    default -> setProperty(i, rhs.getProperty(i));
                }
            }
        } else {
            throw new IllegalArgumentException("PanelWellDepthAgeProperties cannot copy " + pp);
        }

    }

    private static PanelWellDepthAgeProperties createCopy(PanelWellDepthAgeProperties rhs) {
        // The bare constructor keeps the panel type, and copy then overwrites each slot from rhs.
        PanelWellDepthAgeProperties p = new PanelWellDepthAgeProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        // Tells the editor which value type each slot holds; the two float slots report
        // Float.class, matching the boxing in getProperty, and unknown indices throw.
        switch (nProp) {
            case PROP_SBLOCK_TEMPL -> {
                return SchemeBlock.class;
            }
            case PROP_SCH -> {
                return IGDScheme[].class;
            }
            case PROP_CMPSTD -> {
                return CompositeStandard.class;
            }
            case PROP_LOC, PROP_LOCALTS, PROP_RESTRICT_AGE, PROP_RATES, PROP_SAMP_AGES, PROP_EVENTS, PROP_OCCS, PROP_CVRW, PROP_CATCOL, PROP_ERRORBAR, PROP_EVQUAL, PROP_EVCOMM, PROP_EVCONF, PROP_ABBRS, PROP_ZONES, PROP_PICKS, PROP_SHADING, PROP_EVLINES, PROP_AGERRORBAR -> {
                return Boolean.class;
            }
            case PROP_EXTRA_AGE, PROP_EVSIZE -> {
                return Float.class;
            }
            case PROP_ENVSCH -> {
                return EnvScheme.class;
            }
            case PROP_WELL_SORT -> {
                return WellGeoSort.class;
            }
            default -> throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    /**
     * Uses the composite standard's own ID when one is set, otherwise the superclass value.
     */
    @Override
    public int getCmpStdID() {
        if (cmpStd != null) {
            return cmpStd.getStdID();
        }
        return super.getCmpStdID();
    }

    @Override
    public int getIGDSchemeID() {
        if (scheme != null) {
            return scheme.getID();
        }
        return super.getIGDSchemeID();
    }

    /**
     * Returns 0 rather than a superclass value when no environment scheme is set.
     */
    @Override
    public int getEnvSchID() {
        if (envScheme != null) {
            return envScheme.getID();
        }

        return 0;
    }

    //Scheme block
    @Override
    public int getBlockMbrTemplateID() {
        // 0 stands for no scheme block template.
        if (sBlockTempl != null) {
            return sBlockTempl.getID();
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see ixtenix.panel.PanelProperties#hashCode()
     */
    @Override
    public int hashCode() {
        // Combines fields with the multiplier 47: flags add 1 or 0, floats add their IEEE bit
        // patterns, and the block template and environment scheme add their IDs instead of object
        // hashes. wellSort does not enter the hash.
        int hash = 7;
        hash = 47 * hash + (this.cmpStd != null ? this.cmpStd.hashCode() : 0);
        hash = 47 * hash + (this.scheme != null ? this.scheme.hashCode() : 0);
        hash = 47 * hash + (this.drawLOCs ? 1 : 0);
        hash = 47 * hash + (this.drawSampleAges == true ? 1 : 0);
        hash = 47 * hash + (this.drawRates ? 1 : 0);
        hash = 47 * hash + (this.drawLOCAlternatives == true ? 1 : 0);
        hash = 47 * hash + (this.drawEvents ? 1 : 0);
        hash = 47 * hash + (this.drawOccs ? 1 : 0);
        hash = 47 * hash + (this.includeCvRw == true ? 1 : 0);
        hash = 47 * hash + (this.useCatColours == true ? 1 : 0);
        hash = 47 * hash + (this.drawDepthErrorBars == true ? 1 : 0);
        hash = 47 * hash + (this.drawEventQualifiers == true ? 1 : 0);
        hash = 47 * hash + (this.drawEventComments == true ? 1 : 0);
        hash = 47 * hash + (this.drawZones == true ? 1 : 0);
        hash = 47 * hash + (this.drawShading == true ? 1 : 0);
        hash = 47 * hash + (this.drawEventLines == true ? 1 : 0);
        hash = 47 * hash + (this.drawSQPicks == true ? 1 : 0);
        hash = 47 * hash + ((sBlockTempl != null) ? this.sBlockTempl.getID() : 0);
        hash = 47 * hash + ((envScheme != null) ? this.envScheme.getID() : 0);
        hash = 47 * hash + (this.restrictAgeRangeToCurve == true ? 1 : 0);
        hash = 47 * hash + Float.floatToIntBits(this.extraAge);
        hash = 47 * hash + (this.useEvConf == true ? 1 : 0);
        hash = 47 * hash + Float.floatToIntBits(this.symbolSize);
        hash = 47 * hash + (this.drawEventAbbreviations ? 1 : 0);
        hash = 47 * hash + (this.drawAgeErrorBars ? 1 : 0);
        return hash;
    }

    /*
     * (non-Javadoc)
     * @see ixtenix.panel.PanelProperties#isSimilarTo(ixtenix.panel.PanelProperties)
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // Looser than equality: two objects of this class are similar when every slot matches,
        // except that extra ages may differ by up to 5 and symbol sizes by up to 1.0. An object of
        // any other class is never similar.
        if (!(comp instanceof PanelWellDepthAgeProperties)) {
            return false;
        }
        // Equal objects need no slot-by-slot check.
        if (this.equals(comp)) {
            return true;
        }
        PanelWellDepthAgeProperties rhs = (PanelWellDepthAgeProperties) comp;

        /*
         This bit allows for differences on specified properties
         */
        for (int i = 0; i < this.getnProps(); i++) {
            switch (i) {
                //For extra age, if within 5, they're similar enough
                case PROP_EXTRA_AGE -> {
                    // For example, 10 against 14 passes and 10 against 15.5 fails.
                    if (Math.abs(this.extraAge - rhs.extraAge) > 5f) {
                        return false;
                    }
                }
                //For symbol size, if within 1.0, they're the same
                case PROP_EVSIZE -> {
                    // For example, 1.0 against 2.0 passes at exactly 1.0 apart, and 1.0 against
                    // 2.5 fails.
                    if (Math.abs(this.symbolSize - rhs.symbolSize) > 1.0f) {
                        return false;
                    }
                }
                //For all other attributes, unless explicitly specified above they must match exactly
                default -> {
                    // Objects.equals treats two nulls as equal, so two panels without a composite
                    // standard still match on that slot.
                    if (!Objects.equals(this.getProperty(i), rhs.getProperty(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see ixtenix.panel.PanelProperties#allowNull(int)
     */
    @Override
    public boolean allowNull(int nProp) {
        // Only the composite standard, scheme and environment scheme slots may be cleared to null;
        // every other slot needs a value.
        return switch (nProp) {
            case PROP_CMPSTD, PROP_SCH, PROP_ENVSCH -> true;
            default -> false;
        };
    }

    /*
     * (non-Javadoc)
     * @see ixtenix.panel.PanelProperties#hasShowRowDependencies(int)
     */
    @Override
    public boolean hasShowRowDependencies(int row) {
        // Only the restrict-age row changes another row's visibility, the extra age row in
        // showRow, so it is the only row that reports dependencies.
        return row == PROP_RESTRICT_AGE;
    }
}
