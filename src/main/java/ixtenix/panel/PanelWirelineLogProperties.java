/*
 * Holds the editable settings of a wireline log panel and exposes them to a generic property table
 * by integer index. Indices below PROP_NAMES.length map to fixed fields, and higher indices map,
 * in the defs map's iteration order, to per-trace LogDef entries keyed by trace abbreviation.
 * State is restored from a pipe-separated string plus a map of definition strings, and saved back
 * through getPropertiesString and getLogDefs. setProperty normalises values and keeps lithology
 * from being combined with a spectral fill or tadpole trace. copy, equals and isSimilarTo all walk
 * the fixed indices through getProperty and setProperty.
 */
package ixtenix.panel;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

import ixtenix.util.colour.ColourSpectrum;

import model3.LogDef;

import util.SB;

public final class PanelWirelineLogProperties extends PanelProperties
{
    private static final float SF_SAT = 1;  // Spectral fill trace saturation
    private static final float SF_BRIGHT = 1;   // Spectral fill trace brightness
    // Changable properties of Wireline Log panel
    float columnWidth = 40;
    boolean drawLithology = false;
    String spectralFillLogAbr = null;
    /**
     * Default spectrum. The constructor replaces it with the saved hue limits, and copy rebuilds
     * it from the source's hues.
     */
    ColourSpectrum spectrum = new ColourSpectrum(0, SF_SAT, SF_BRIGHT, 1);
    /**
     * May hold a comma-separated list of abbreviations, which setProperty leaves untruncated.
     */
    String azimuthAbr = null;   //  "AZIM:DIPA"; etc.

    boolean drawDepthGuides = true;
    int depthGuideInterval = 100;
    double logShift = 0;
    boolean drawVerticalGrid = false;
    /**
     * An empty string means no grid trace is chosen. setProperty stores "" when given null.
     */
    String gridAbr = "";
    boolean mirror = false;
    boolean hideEmptyTraceHeaders = false;

    /**
     * Values may be null for traces that are listed but not yet defined. Insertion order fixes
     * each trace's property index, starting at PROP_NAMES.length.
     */
    public final LinkedHashMap<String, LogDef> defs = new LinkedHashMap<>();

    /**
     * Returns the live map. The lock is released on return, so a caller that iterates must
     * synchronize on the map itself.
     */
    public LinkedHashMap<String, LogDef> getDefs()
    {
        synchronized ( defs )
        {
            return defs;
        }
    }

    // Properties of Wireline Log panel
    private static final int PROP_WIDTH = 0;
    /**
     * These indices must stay aligned with the entries of PROP_NAMES. PROP_DEFS (12) is the last
     * fixed row, so per-trace rows start at 13.
     */
    private static final int PROP_DEPTH_GUIDES = 1;
    private static final int PROP_DEPTH_GUIDE_INTERVAL = 2;
    private static final int PROP_GRID = 3;
    private static final int PROP_GRID_ABR = 4;
    private static final int PROP_SHIFT = 5;
    private static final int PROP_MIRROR = 6;
    private static final int PROP_AZIMUTH = 7;
    private static final int PROP_HIDE_HDR = 8;
    private static final int PROP_LITHOLOGY = 9;
    private static final int PROP_SFABR = 10;
    private static final int PROP_SPECTRUM = 11;
    private static final int PROP_DEFS = 12;

    private static final String[] PROP_NAMES = new String[]
    {
        "Panel width",
        "Depth guides",
        "Depth guide interval",
        "Vertical grid",
        "Vertical grid based on",
        "Vertical shift",
        "Mirror traces",
        "Tadpole azimuth trace(s)",
        "Hide headers for missing traces",
        "Lithology",
        "Spectral fill trace",
        "   Spectrum",
        "Traces"
    };

    // If ToolTips are to be displayed for a property, this string will be non-null.
    private static final String[] TOOLTIP_TEXT = new String[PROP_NAMES.length];

    /**
     * Rows left unset here stay null and show no tooltip.
     */
    static
    {
        TOOLTIP_TEXT[PROP_GRID_ABR] = "Abbreviation of trace that the vertical grid is based on";
        TOOLTIP_TEXT[PROP_SHIFT] = "ft/m to shift log up/down";
        TOOLTIP_TEXT[PROP_AZIMUTH] = "Abbreviation of traces used for tadpole (dipmeter) plot";
        TOOLTIP_TEXT[PROP_SFABR] = "Abbreviation of trace used for spectral fill e.g. GR";
        TOOLTIP_TEXT[PROP_SPECTRUM] = "Colour spectrum used by the spectral fill trace";
    }

    private static final String[] TITLE_NAMES = new String[]
    {
        "Background Fill", "Plot traces"
    };

    /**
     * Pairs with TITLE_NAMES by position. "Background Fill" starts at row 9 (PROP_LITHOLOGY) and
     * "Plot traces" at row 13, the first per-trace row.
     */
    private static final int[] TITLE_ROWS = new int[]
    {
        9, // Background fill
        13
    };

    // PanelProperties methods
    @Override
    public int[] getTitleRows()
    {
        return TITLE_ROWS;
    }

    @Override
    public String getToolTipText(int nProp)
    {
        // Per-trace rows lie past the array and have no tooltip.
        if (nProp >= TOOLTIP_TEXT.length)
        {
            return null;
        }

        return TOOLTIP_TEXT[nProp];
    }

    @Override
    public String getTitleName(int titleNo)
    {
        if (titleNo >= 0 && titleNo <= TITLE_NAMES.length - 1)
        {
            return TITLE_NAMES[titleNo];
        }

        return null;
    }

    /**
     * Keeps all field defaults. createCopy then fills it through copy.
     */
    PanelWirelineLogProperties()
    {
        super(PanelType.WLOG);
    }

    /**
     * defStrings holds the map produced by getLogDefs, and prop holds the string produced by
     * getPropertiesString.
     */
    PanelWirelineLogProperties(String prop, HashMap<String, String> defStrings)
    {
        super(PanelType.WLOG);
        if (defStrings != null)
        {
            synchronized ( defs )
            {
                Iterator<Map.Entry<String, String>> defEntries = defStrings.entrySet().iterator();
                Map.Entry<String, String> entry;
                while (defEntries.hasNext())
                {
                    entry = defEntries.next();
                    // A null or empty definition keeps the trace listed with a null LogDef.
                    defs.put(entry.getKey(), entry.getValue() == null || entry.getValue().isEmpty() ? null : new LogDef(entry.getValue()));
                }
            }
        }
        if (prop == null || prop.isEmpty())
        {
            return;
        }

        // The field order matches getPropertiesString. split drops trailing empty fields, so
        // fields missing from a short string keep their defaults.
        String[] s = prop.split("\\|");

        // The first unparsable number ends the loop. Fields read before it keep their parsed
        // values, and later ones keep their defaults.
        try
        {
            for (int i = 0; i < s.length; i++)
            {
                switch (i)
                {
                    case 0:
                        columnWidth = Float.parseFloat(s[i]);
                        break;
                    case 1:
                        drawLithology = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 2:
                        drawDepthGuides = Integer.parseInt(s[i]) == 1;
                        break;
                    case 3:
                        depthGuideInterval = Integer.parseInt(s[i]);
                        break;
                    case 4:
                        logShift = Double.parseDouble(s[i]);
                        break;
                    case 5:
                        drawVerticalGrid = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 6:
                        // Relies on field 5 having been parsed first. The grid abbreviation is
                        // restored only when the grid flag is 1.
                        if (drawVerticalGrid)
                        {
                            gridAbr = s[i];
                        }
                        break;
                    case 7:
                        // Goes through setProperty so the value is uppercased and capped at 10
                        // characters. A non-empty value also turns lithology off, overriding field
                        // 1.
                        setProperty(PROP_SFABR, s[i]);
                        break;
                    case 8:
                        // Expects exactly "left,right" hue limits. Any other count leaves the
                        // default spectrum.
                        String[] limits = s[i].split(",");
                        if (limits.length == 2)
                        {
                            float l = Float.parseFloat(limits[0]);
                            float r = Float.parseFloat(limits[1]);
                            spectrum = new ColourSpectrum(l, r, SF_SAT, SF_BRIGHT);
                        }
                        break;
                    case 9:
                        mirror = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 10:
                        // Through setProperty, a non-empty azimuth also turns lithology off.
                        setProperty(PROP_AZIMUTH, s[i]);
                        break;
                    case 11:
                        hideEmptyTraceHeaders = (Integer.parseInt(s[i]) == 1);
                        break;
                }
            }
        } catch (NumberFormatException nfe)
        {
            // The object keeps whatever fields were parsed before the failure.
            System.out.println("PanelWirelineLog properties parsing failed: " + nfe.getMessage());
        }
    }

    @Override
    public int getnProps()
    {
        // For example, 13 fixed rows plus 3 traces gives 16 rows.
        return PROP_NAMES.length + defs.size();
    }

    @Override
    public String getPropertyName(int nProp)
    {
        if (nProp < PROP_NAMES.length)
        {
            return PROP_NAMES[nProp];
        }
        // Properties in curves
        int i = 0;
        // Counts entries until the position matches. With defs GR, RHOB, NPHI, index 14 gives "
        // Properties: RHOB".
        for (Map.Entry<String, LogDef> entry : defs.entrySet())
        {
            if (i + PROP_NAMES.length == nProp)
            {
                return "   Properties: " + entry.getKey();
            }

            i++;
        }

        return null;
    }

    @Override
    public Object getProperty(int nProp)
    {
        switch (nProp)
        {
            case PROP_WIDTH:
                // Width is reported truncated to int, so 40.7 is shown as 40.
                return (int) columnWidth;
            case PROP_DEPTH_GUIDES:
                return drawDepthGuides;
            case PROP_DEPTH_GUIDE_INTERVAL:
                return depthGuideInterval;
            case PROP_GRID:
                return drawVerticalGrid;
            case PROP_GRID_ABR:
                return gridAbr;
            case PROP_SHIFT:
                return logShift;
            case PROP_MIRROR:
                return mirror;
            case PROP_AZIMUTH:
                return azimuthAbr;
            case PROP_HIDE_HDR:
                return hideEmptyTraceHeaders;
            case PROP_LITHOLOGY:
                return drawLithology;
            case PROP_SFABR:
                return spectralFillLogAbr;
            case PROP_SPECTRUM:
                return spectrum;
            case PROP_DEFS:
                // Returns a new list of trace names, not the map, or null when there are no
                // traces.
                return defs.isEmpty() ? null : new LinkedList<>(defs.keySet());
            default:
                int i = 0;
                for (Map.Entry<String, LogDef> entry : defs.entrySet())
                {
                    if (i + PROP_NAMES.length == nProp)
                    {
                        // Undefined traces yield their name instead of a LogDef.
                        if (entry.getValue() != null)
                        {
                            return entry.getValue();
                        }
                        return entry.getKey();
                    }
                    i++;
                }
        }

        // Reached for indices past the last trace.
        throw new IllegalArgumentException("No property for PanelWirelineLog found at: " + nProp);
    }

    @Override
    public boolean setProperty(int nProp, Object prop)
    {
        // Already set, no change
        if (!((getProperty(nProp) == null) ^ (prop == null))
                && (getProperty(nProp) == null || getProperty(nProp).equals(prop)))
        {
            return false;
        }

        switch (nProp)
        {
            case PROP_WIDTH:
                // The result is whatever setColumnWidth decides, not the plain true returned by
                // other rows.
                return setColumnWidth(prop);
            case PROP_DEPTH_GUIDES:
                // prop must be a non-null Boolean. allowNull reports false for all fixed rows.
                drawDepthGuides = (boolean) prop;
                break;
            case PROP_DEPTH_GUIDE_INTERVAL:
                return setDepthGuideInterval(prop);
            case PROP_GRID:
                drawVerticalGrid = (boolean) prop;
                break;
            case PROP_GRID_ABR:
                if (prop != null)
                {
                    // For example, " gr_raw_corrected" becomes "GR_RAW_COR".
                    gridAbr = prop.toString().trim().toUpperCase();
                    if (gridAbr.length() > 10)
                    {
                        gridAbr = gridAbr.substring(0, 10);
                    }
                }
                else
                {
                    gridAbr = "";
                }
                break;
            case PROP_SHIFT:
                // Accepts a Double or any value whose text parses as a double, and null becomes 0.
                // Non-numeric text throws NumberFormatException.
                logShift = prop instanceof Double ? (double) prop : prop != null ? Double.parseDouble(prop.toString()) : 0;
                break;
            case PROP_MIRROR:
                mirror = (boolean) prop;
                break;
            case PROP_AZIMUTH:
                azimuthAbr = (prop instanceof String && !((String) prop).isEmpty()) ? (String) prop : null;
                if (azimuthAbr != null)
                {
                    azimuthAbr = azimuthAbr.toUpperCase();
                    // A single abbreviation is capped at 10 characters, but a comma-separated list
                    // is kept whole.
                    if (azimuthAbr.length() > 10 && !azimuthAbr.contains(","))
                    {
                        azimuthAbr = azimuthAbr.substring(0, 10);
                    }
                    drawLithology = false;
                }
                break;
            case PROP_HIDE_HDR:
                hideEmptyTraceHeaders = (boolean) prop;
                break;
            case PROP_LITHOLOGY:
                drawLithology = (boolean) prop;
                // Lithology and a spectral fill trace exclude each other. Turning lithology on
                // clears the fill trace, and setting a fill trace turns lithology off.
                if (drawLithology)
                {
                    spectralFillLogAbr = null;
                }
                break;
            case PROP_SFABR:
                spectralFillLogAbr = (prop instanceof String && !((String) prop).isEmpty()) ? (String) prop : null;
                if (spectralFillLogAbr != null)
                {
                    spectralFillLogAbr = spectralFillLogAbr.toUpperCase();
                    if (spectralFillLogAbr.length() > 10)
                    {
                        spectralFillLogAbr = spectralFillLogAbr.substring(0, 10);
                    }
                    drawLithology = false;
                }
                break;
            case PROP_SPECTRUM:
                // Stores the given instance itself. Only copy builds a fresh spectrum.
                spectrum = ( ColourSpectrum ) prop;
                break;
            case PROP_DEFS:
                // Null or a non-collection value removes every trace.
                if (prop == null || !(prop instanceof Collection))
                {
                    defs.clear();
                    break;
                }

                LinkedHashMap<String, LogDef> newDefs = new LinkedHashMap<>();
                LinkedList<String> strings = new LinkedList<>();
                // Rebuilds the map in sorted name order. Existing LogDefs are kept for names still
                // present, new names get null, and dropped names lose their definitions. For
                // example, {RHOB, GR} with GR defined gives GR (kept), then RHOB (null).
                for (Object o : (Collection) prop)
                {
                    strings.add(o.toString());
                }
                Collections.sort(strings);
                for (String s : strings)
                {
                    newDefs.put(s, defs != null ? defs.get(s) : null);
                }

                defs.clear();
                defs.putAll(newDefs);
                break;
            default:
                int i = 0;
                String key = null;
                // Finds the trace key at this row's position, then replaces its LogDef. prop may
                // be null here, since allowNull permits it for these rows.
                for (Map.Entry<String, LogDef> entry : defs.entrySet())
                {
                    if (i + PROP_NAMES.length == nProp)
                    {
                        key = entry.getKey();
                        break;
                    }
                    i++;
                }
                if (key != null)
                {
                    synchronized ( defs )
                    {
                        defs.put(key, ( LogDef ) prop);
                    }
                    break;
                }

                throw new IllegalArgumentException("No property for PanelWirelineLog found at: " + nProp);
        }

        // true signals that a value was applied.
        return true;
    }

    /**
     * Accepts a Float or any value whose text parses, such as the Integer from getProperty. It
     * applies only widths of at least 10 that differ by 0.1 or more, so 40 to 40.05 or to 9
     * returns false. Unlike setColumnWidth(float), it has no upper bound.
     */
    private boolean setColumnWidth(Object o)
    {
        float width;
        if (o instanceof Float)
        {
            width = ( float ) o;
        }
        else
        {
            width = Float.parseFloat(o.toString());
        }

        if (width >= 10 && Math.abs(columnWidth - width) >= 0.1)
        {
            columnWidth = width;
            return true;
        }

        return false;
    }

    /**
     * Applies only intervals of at least 1 that differ from the current one. For example, 0 is
     * rejected.
     */
    private boolean setDepthGuideInterval(Object o)
    {
        int interval;
        if (o instanceof Integer)
        {
            interval = ( int ) o;
        }
        else
        {
            interval = Integer.parseInt(o.toString());
        }

        if (interval >= 1 && Math.abs(depthGuideInterval - interval) >= 1)
        {
            depthGuideInterval = interval;
            return true;
        }

        return false;
    }

    @Override
    public boolean hasShowRowDependencies(int row)
    {
        // Edits to these rows can change which rows are shown or how many exist. Grid and spectral
        // fill toggle the rows below them, and PROP_DEFS changes getnProps.
        switch (row)
        {
            case PROP_GRID:
            case PROP_AZIMUTH:
            case PROP_SFABR:
            case PROP_DEFS:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean showRow(int row)
    {
        switch (row)
        {
            case PROP_GRID_ABR:
                return drawVerticalGrid;
            case PROP_SPECTRUM:
                return spectralFillLogAbr != null;
            default:
                return true;
        }
    }

    /**
     * Builds an independent instance through copy(PanelProperties), including new LogDef objects.
     */
    private PanelWirelineLogProperties createCopy(PanelWirelineLogProperties rhs)
    {
        PanelWirelineLogProperties p = new PanelWirelineLogProperties();
        p.copy(rhs);
        return p;
    }

    @Override
    public PanelProperties copy()
    {
        return createCopy(this);
    }

    @Override
    public void copy(PanelProperties pp)
    {
        // Only another wireline log properties object can be copied.
        if (!(pp instanceof PanelWirelineLogProperties))
        {
            throw new IllegalArgumentException(PanelWirelineLogProperties.class.getSimpleName() + " cannot copy " + pp);
        }

        PanelWirelineLogProperties rhs = ( PanelWirelineLogProperties ) pp;

        // Walks the fixed rows in index order through setProperty, so normalisation applies. Width
        // passes through the int from getProperty, so 40.7 arrives as 40.
        for (int i = 0; i < PROP_NAMES.length; i++)
        {
            switch (i)
            {
                case PROP_SPECTRUM:
                    // Takes only the hue limits from the source. Saturation and brightness are
                    // reset to the class constants.
                    spectrum = new ColourSpectrum(rhs.spectrum.hueLeft(), rhs.spectrum.hueRight(), SF_SAT, SF_BRIGHT);
                    break;
                case PROP_DEFS:
                    // Copied directly rather than through setProperty, which would keep this
                    // object's LogDefs instead of the source's. Each definition is duplicated with
                    // new LogDef.
                    defs.clear();
                    if (rhs.defs.isEmpty())
                    {
                        break;
                    }

                    synchronized ( defs )
                    {
                        for (Map.Entry<String, LogDef> entry : rhs.defs.entrySet())
                        {
                            defs.put(entry.getKey(), entry.getValue() != null ? new LogDef(entry.getValue()) : null);
                        }
                    }

                    break;
                default:
                    setProperty(i, rhs.getProperty(i));
            }
        }
    }

    @Override
    public String getPropertiesString()
    {
        // Uses the constructor's field order, not the PROP_ index order. Each field is followed by
        // "|", including the last, and trace definitions are saved separately by getLogDefs.
        String[] prop =
        {
            "", "", "", "", "", "", "", "", "", "", "", ""
        };

        prop[0] = "" + columnWidth;
        prop[1] = "" + (drawLithology ? 1 : 0);
        prop[2] = "" + (drawDepthGuides ? 1 : 0);
        prop[3] = "" + depthGuideInterval;
        prop[4] = "" + logShift;
        prop[5] = "" + (drawVerticalGrid ? 1 : 0);
        // Written even when the grid is off, but the constructor reads it back only when field 5
        // is 1.
        prop[6] = "" + gridAbr;
        prop[7] = spectralFillLogAbr != null ? spectralFillLogAbr : "";
        prop[8] = spectrum.hueLeft() + "," + spectrum.hueRight();
        prop[9] = "" + (mirror ? 1 : 0);
        prop[10] = azimuthAbr != null ? azimuthAbr : "";
        prop[11] = "" + (hideEmptyTraceHeaders ? 1 : 0);

        String strg = "";
        for (String s : prop)
        {
            strg += s + "|";
        }

        return strg;
    }

    @Override
    public Class<?> getPropertyClass(int nProp)
    {
        switch (nProp)
        {
            case PROP_WIDTH:
            case PROP_DEPTH_GUIDE_INTERVAL:
                // Width is reported as Integer to match the int value from getProperty.
                return Integer.class;
            case PROP_DEPTH_GUIDES:
            case PROP_GRID:
            case PROP_MIRROR:
            case PROP_HIDE_HDR:
            case PROP_LITHOLOGY:
                return Boolean.class;
            case PROP_GRID_ABR:
            case PROP_AZIMUTH:
            case PROP_SFABR:
                return String.class;
            case PROP_SHIFT:
                return Double.class;
            case PROP_SPECTRUM:
                return ColourSpectrum.class;
            case PROP_DEFS:
                return LogDef[].class;
        }

        // Any remaining valid index is a per-trace row.
        if (nProp < getnProps())
        {
            return LogDef.class;
        }

        throw new IllegalArgumentException("No property for PanelWirelineLog found at: " + nProp);
    }

    @Override
    public boolean allowNull(int iProp)
    {
        // Only per-trace rows accept null, which clears that trace's LogDef.
        return iProp >= PROP_NAMES.length;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PanelWirelineLogProperties))
        {
            return false;
        }

        PanelWirelineLogProperties rhs = ( PanelWirelineLogProperties ) obj;

        // Fixed rows are compared through getProperty, so width is compared after int truncation.
        // Traces are compared as the whole map through SB.equal, so their LogDef values count.
        for (int i = 0; i < PROP_NAMES.length; i++)
        {
            switch (i)
            {
                case PROP_DEFS:
                    if (!SB.equal(defs, rhs.defs))
                    {
                        return false;
                    }
                    break;
                default:
                    if (!SB.equal(getProperty(i), rhs.getProperty(i)))
                    {
                        return false;
                    }
            }
        }

        return true;
    }

    @Override
    public String getPrefs()
    {
        // Stores only width, the depth-guide flag and the interval, pipe-terminated. With defaults
        // this is "40.0|1|100|", and its field order differs from getPropertiesString.
        String string = new String();
        final String[] props =
        {
            "" + columnWidth,
            "" + (drawDepthGuides ? 1 : 0),
            "" + depthGuideInterval,
        };

        for (String prop : props)
        {
            string += prop + "|";
        }

        return string;
    }

    /**
     * Clamps instead of rejecting. For example, 5 becomes 10 and 250 becomes 200.
     */
    void setColumnWidth(float w)
    {
        if (w < 10)
        {
            w = 10;
        }
        else if (w > 200)
        {
            w = 200;
        }

        columnWidth = w;
    }

    /**
     * Clamps to -200..200. For example, 350 becomes 200.
     */
    void setShift(double s)
    {
        if (s < -200)
        {
            s = -200;
        }
        else if (s > 200)
        {
            s = 200;
        }

        logShift = s;
    }

    void setGridAbr(String abr)
    {
        // Ignores abbreviations with no trace or with a null LogDef. Unlike setProperty, it does
        // not uppercase or trim.
        if (defs.get(abr) != null)
        {
            gridAbr = abr;
        }
    }

    @Override
    public HashMap<String, String> getLogDefs()
    {
        // Returns null when there are no traces. Undefined traces map to null, which the
        // constructor turns back into null LogDefs.
        if (defs.isEmpty())
        {
            return null;
        }

        HashMap<String, String> defStrings = new HashMap<>();
        for (Map.Entry<String, LogDef> entry : defs.entrySet())
        {
            defStrings.put(entry.getKey(), entry.getValue() != null ? entry.getValue().getProperties() : null);
        }

        return defStrings;
    }

    @Override
    public int hashCode()
    {
        // Combines each field with multiplier 37. doubleToLongBits is folded into an int by XOR of
        // its high and low halves.
        int hash = 3;
        hash = 37 * hash + Float.floatToIntBits(this.columnWidth);
        hash = 37 * hash + (this.drawLithology ? 1 : 0);
        hash = 37 * hash + (this.drawDepthGuides ? 1 : 0);
        hash = 37 * hash + (this.mirror ? 1 : 0);
        hash = 37 * hash + this.depthGuideInterval;
        hash = 37 * hash + (int) (Double.doubleToLongBits(this.logShift) ^ (Double.doubleToLongBits(this.logShift) >>> 32));
        hash = 37 * hash + (this.drawVerticalGrid ? 1 : 0);
        hash = 37 * hash + (this.hideEmptyTraceHeaders ? 1 : 0);
        hash = 37 * hash + Objects.hashCode(this.gridAbr);
        hash = 37 * hash + Objects.hashCode(this.spectralFillLogAbr);
        hash = 37 * hash + Objects.hashCode(this.defs);
        hash = 37 * hash + Objects.hashCode(this.spectrum);
        hash = 37 * hash + Objects.hashCode(this.azimuthAbr);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        if (!(comp instanceof PanelWirelineLogProperties))
        {
            return false;
        }
        // Equal objects are always similar.
        if (equals(comp))
        {
            return true;
        }

        PanelWirelineLogProperties rhs = ( PanelWirelineLogProperties ) comp;

        for (int i = 0; i < PROP_NAMES.length; i++)
        {
            switch (i)
            {
                case PROP_WIDTH:
                    // Widths within 3 units count as similar. For example, 40 and 43 pass, but 40
                    // and 43.5 do not.
                    if (Math.abs(columnWidth - rhs.columnWidth) > 3)
                    {
                        return false;
                    }
                    break;
                case PROP_DEFS:
                    // Matching trace names suffice, whatever their definitions or order. All other
                    // fixed rows must match exactly.
                    if (Objects.equals(defs, rhs.defs) || defs.keySet().equals(rhs.defs.keySet()))
                    {
                        break;
                    }
                    return false;
                default:
                    if (!Objects.equals(getProperty(i), rhs.getProperty(i)))
                    {
                        return false;
                    }
            }
        }

        return true;
    }
}
