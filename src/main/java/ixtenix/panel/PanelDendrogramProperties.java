/*
 * Holds the settings for a dendrogram clustering panel. It loads them from a pipe-separated string
 * in the constructor and writes them back with getPropertiesString. It also exposes them as an
 * indexed property list: names, current values, value classes, row visibility and title rows.
 * getProperty and setProperty translate between that list and the fields, and setProperty
 * delegates range checks to small private setters. equals requires exact matches, while
 * isSimilarTo tolerates small numeric differences.
 */
package ixtenix.panel;

import java.awt.Color;
import java.util.Objects;
import java.util.Set;

import javax.swing.JSlider;

import ixtenix.core.CaptionTemplate;
import ixtenix.util.colour.ColourSpectrum;

import model3.TxGroup;

import org.apache.commons.lang3.StringUtils;

import ixtenix.util.colour.ColourUtils;

public class PanelDendrogramProperties extends PanelTaxonPropertiesBase
{
    /**
     * When true, showRow shows the shading rows; when false, it shows the cluster-colour rows
     * instead.
     */
    boolean constrained = true;
    boolean clusterWellList = false;
    
    boolean convertToProportions = true; // always true in IxteNix
    /**
     * Kept above 10 by setPanelWidth when changed through setProperty; decode assigns it
     * unchecked.
     */
    float panelWidth = 70;
    boolean drawShading = true;
    /**
     * Kept within 0 to 1 by setShadingCutoff when set through setProperty.
     */
    float shadingCutoff = 0.5f;
    boolean writeResults = false;

    /**
     * Kept within 0 to 1 by setUnconstrainedColourSaturation; stored as field 16.
     */
    float unconstrainedColourSaturation = 0.8f;
    /**
     * Saturation and brightness used for every spectrum built here, including one rebuilt in
     * decode, so only the two hue limits are persisted.
     */
    private static final float SF_SAT = 1.0f;
    private static final float SF_BRIGHT = 1.0f;
    
    Color shadingColour = new Color(220, 220, 220);

    boolean inheritFilterColours = false;

    boolean excludeBarren = false;

    /**
     * Kept within 3 to 200 by setMaxClusterColours.
     */
    int maxClusterColours = 10;
    /**
     * Stored as "hueLeft,hueRight" in field 12 and rebuilt from those two numbers in decode.
     */
    ColourSpectrum spectrum = new ColourSpectrum(0, 1, SF_SAT, SF_BRIGHT);

    /**
     * Kept within 2 to 100 by setClusterSymbolHeight.
     */
    int clusterSymbolHeight = 5;

    /**
     * Null means no sub header; it is written as an empty field and then skipped on decode.
     */
    String subHeader = null;

    /**
     * inputData and transformation appear in neither the stored string nor the property rows; only
     * the copy constructor, equals and hashCode use them.
     */
    enum InputData {COUNT, PERCENTAGE};
    InputData inputData = InputData.COUNT;

    enum Transformation {NONE, SQRT, STDISEVARS, NRMLISESAMPS};
    Transformation transformation = Transformation.SQRT;

    /**
     * Row indices into propNames and the property list. They differ from the field positions in
     * the stored string; for example, PROP_TR is row 0 but field 20.
     */
    private static final int PROP_TR = 0;
    private static final int PROP_RW = 1;
    private static final int PROP_CV = 2;
    private static final int PROP_CN = 3;
    private static final int PROP_Q = 4;
    private static final int PROP_EXCL_GRP = 5;
    private static final int PROP_SUBTYPES = 6;
    private static final int PROP_MIN_COUNT = 7;
    private static final int PROP_SPLITS = 8;
    private static final int PROP_NORMAL = 9;
    private static final int PROP_NORMAL_WEIGHT = 10;
    private static final int PROP_SUB_HEADER = 11;
    private static final int PROP_EXCLUDE_BARREN = 12;
    private static final int PROP_PANELWIDTH = 13;
    private static final int PROP_CONSTRAINED = 14;
    private static final int PROP_SHADING = 15;
    private static final int PROP_SHADINGCUTOFF = 16;
    private static final int PROP_SHADING_COLOUR = 17;
    private static final int PROP_INHERIT_COLOURS = 18;
    private static final int PROP_MAX_CLUSTER_COLOURS = 19;
    private static final int PROP_SPECTRUM = 20;
    private static final int PROP_CLUSTER_COLOUR_SATURATION = 21;
    private static final int PROP_CLUSTER_SYMBOL_HEIGHT = 22;
    private static final int PROP_WELLIST = 23;
    private static final int PROP_WRITERESULTS = 24;

    /**
     * Order must match the PROP_ constants; its length (25) is the row count from getnProps and
     * sizes TOOLTIP_TEXT.
     */
    private static final String[] propNames = {"Transported",
            "Reworked",
            "Caved",
            "Contamination",
            "Questionable",
            "Exclude group",
            "Include sub-types",
            "Minimum count",
            "Split factors",
            "Normalise weights",
            "Normal weight (g)",
            "Sub header",
            "Exclude barren samples",
            "Panel width",
            "Depth constrained",
            "Shading",
            "Shading cutoff",
            "Default shading colour",
            "Inherit colours",
            "Max no. cluster colours",
            "Spectrum",
            "Colour density",
            "Cluster block thickness",
            "All sections in project",
            "Write results table"};
   /**
    * Paired by position with titleNames, so titleNames[k] labels the title placed at row
    * titleRows[k].
    */
   private static final int[] titleRows = {PROP_TR, 10};
   private static final String[] titleNames = {"Data", "Clustering column"};

    /**
     * Indexed by PROP_ constant; entries not set in the static block below stay null.
     */
    private static final String[] TOOLTIP_TEXT = new String[propNames.length];

    static
    {
        TOOLTIP_TEXT[PROP_EXCLUDE_BARREN] = "Exclude barren samples so they are ignored, rather than counted as samples with zero counts";
        TOOLTIP_TEXT[PROP_SHADING] = "Shade the portion of dendrogram below the shading cutoff level";
        TOOLTIP_TEXT[PROP_CONSTRAINED] = "Perform clustering by clustering samples which are next to each other: otherwise cluster similar samples at any depth";
        TOOLTIP_TEXT[PROP_MAX_CLUSTER_COLOURS] = "For unconstrained clusters, the maximum number of distinct colour classes to use";
        TOOLTIP_TEXT[PROP_SPECTRUM] = "Colour spectrum used by the unconstrained clusters";
        TOOLTIP_TEXT[PROP_WELLIST] = "For PROJECT well blocks only - Clusters apply to all depths for all wells in project";
        TOOLTIP_TEXT[PROP_WRITERESULTS] = "Output appears on console window";
    }
    
    /**
     * Constructor
     *
     * @param props
     */
    PanelDendrogramProperties(String props)
    {
        // A null string leaves every field at its declared default.
        if (props != null)
        {
            decode(props);
        }
    }

    /**
     * Private Constructor for copying
     *
     * @param rhs
     */
    private PanelDendrogramProperties(PanelDendrogramProperties rhs)
    {
        // The base class copies its own filter and weighting fields; only this class's fields are
        // assigned below.
        super(rhs);

        inputData = rhs.inputData;
        transformation = rhs.transformation;
        constrained = rhs.constrained;
        convertToProportions = rhs.convertToProportions;
        panelWidth = rhs.panelWidth;
        drawShading = rhs.drawShading;
        shadingColour = rhs.shadingColour;
        shadingCutoff = rhs.shadingCutoff;
        inheritFilterColours = rhs.inheritFilterColours;
        subHeader = rhs.subHeader;
        excludeBarren = rhs.excludeBarren;
        constrained = rhs.constrained;
        maxClusterColours = rhs.maxClusterColours;
        // The spectrum and colour objects are shared by reference between the copy and the
        // original.
        spectrum = rhs.spectrum;
        clusterSymbolHeight = rhs.clusterSymbolHeight;
        clusterWellList = rhs.clusterWellList;
        unconstrainedColourSaturation = rhs.unconstrainedColourSaturation;
        writeResults = rhs.writeResults;
    }

    @Override
    public PanelTaxonPropertiesBase createCopy()
    {
        // Uses the private copy constructor, so all fields listed there carry over.
        return new PanelDendrogramProperties(this);
    }

    @Override
    public String getPrefs()
    {
        throw new UnsupportedOperationException("Call to redundant getPrefs in PanelDendrogramPropereties");
    }

    /**
     * Decode panel parameters from string.
     * Case labels are field positions in the stored string, not property indices.
     *
     * @param props
     */
    private void decode(String props)
    {
        // String.split drops trailing empty strings. When subHeader is null, the final empty field
        // disappears, case 23 never runs, and subHeader keeps its default.
        String[] splits = props.split("\\|");
        for (int i = 0; i < splits.length; i++)
        {
            // Fields absent from a shorter string keep their defaults, fields beyond 23 are
            // ignored, and field 3 has no case.
            switch (i)
            {
                case 0:
                    // Three-state decoding: "1" gives null (no filter), "2" gives true, and any
                    // other integer gives false. A non-integer throws NumberFormatException.
                    int rwInt = Integer.parseInt(splits[i]);
                    includeRw = rwInt == 1 ? null : (rwInt == 2);
                    break;
                case 1:
                    int cvInt = Integer.parseInt(splits[i]);
                    includeCv = cvInt == 1 ? null : (cvInt == 2);
                    break;
                case 2:
                    int qInt = Integer.parseInt(splits[i]);
                    includeQ = qInt == 1 ? null : (qInt == 2);
                    break;
                // No case exists for field 3, which getPropertiesString always writes empty.
                case 4:
                    panelWidth = Float.parseFloat(splits[i]);
                    break;
                case 5:
                    drawShading = Integer.parseInt(splits[i]) == 1;
                    break;
                case 6:
                    shadingCutoff = Float.parseFloat(splits[i]);
                    break;
                case 7:
                    inheritFilterColours = Integer.parseInt(splits[i]) == 1;
                    break;
                case 8:
                    // Minimum count, stored as field 8.
                    thresholdCount = Integer.parseInt(splits[i]);
                    break;
                case 9:
                    excludeBarren = Integer.parseInt(splits[i]) == 1;
                    break;
                case 10:
                    constrained = Integer.parseInt(splits[i]) == 1;
                    break;
                case 11:
                    maxClusterColours = Integer.parseInt(splits[i]);
                    break;
                case 12:
                    // The spectrum is replaced only when the field holds exactly two
                    // comma-separated numbers, such as "0.2,0.8"; otherwise the default spectrum
                    // stays.
                    String[] limits = splits[i].split(",");
                    if (limits.length == 2)
                    {
                        float l = Float.parseFloat(limits[0]);
                        float r = Float.parseFloat(limits[1]);
                        spectrum = new ColourSpectrum(l, r, SF_SAT, SF_BRIGHT);
                    }
                    break;
                case 13:
                    clusterSymbolHeight = Integer.parseInt(splits[i]);
                    break;
                case 14:
                    clusterWellList = Integer.parseInt(splits[i]) == 1;
                    break;
                case 15:
                    // Reads the text written by ColourUtils.getColourString in
                    // getPropertiesString.
                    shadingColour = ColourUtils.getColour(splits[i]);
                    break;
                case 16:
                    unconstrainedColourSaturation = Float.parseFloat(splits[i]);
                    break;
                case 17:
                    useSplits = Integer.parseInt(splits[i]) == 1;
                    break;
                case 18:
                    normaliseWeight = Integer.parseInt(splits[i]) == 1;
                    break;
                case 19:
                    normalWeight = Float.parseFloat(splits[i]);
                    break;
                case 20:
                    int trInt = Integer.parseInt(splits[i]);
                    includeTr = trInt == 1 ? null : (trInt == 2);
                    break;
                case 21:
                    writeResults = Integer.parseInt(splits[i]) == 1;
                    break;
                case 22:
                    // If field 22 is not an integer, it is taken as sub header text and includeCn
                    // is left unchanged.
                    try
                    {
                        int cnInt = Integer.parseInt(splits[i]);
                        includeCn = cnInt == 1 ? null : (cnInt == 2);
                    }
                    catch (NumberFormatException ne)
                    {
                        subHeader = CaptionTemplate.getDisplayString(splits[i]);
                    }
                    break;
                case 23:
                    // Converts the stored form produced by CaptionTemplate.getDbString back to
                    // display text.
                    subHeader = CaptionTemplate.getDisplayString(splits[i]);
                    break;
            }
        }
    }

    public String getSubHeader()
    {
        return subHeader;
    }

    /**
     * @return the hashCode
     */
    @Override
    public int hashCode()
    {
        // Mixes only fields that equals also compares, using multiplier 41, so equal objects
        // produce equal hashes.
        int hash = 5;
        hash = 41 * hash + super.hashCode();
        hash = 41 * hash + (this.constrained ? 1 : 0);
        hash = 41 * hash + (this.convertToProportions ? 1 : 0);
        hash = 41 * hash + Float.floatToIntBits(this.panelWidth);
        hash = 41 * hash + (this.drawShading ? 1 : 0);
        hash = 41 * hash + Float.floatToIntBits(this.shadingCutoff);
        hash = 41 * hash + (this.inputData != null ? this.inputData.hashCode() : 0);
        hash = 41 * hash + (this.transformation != null ? this.transformation.hashCode() : 0);
        hash = 41 * hash + (this.inheritFilterColours ? 1 : 0);
        hash = 41 * hash + (this.excludeBarren ? 1 : 0);
        hash = 41 * hash + (this.clusterWellList ? 1 : 0);
        hash = 41 * hash + Objects.hashCode(this.spectrum);
        hash = 41 * hash + (this.shadingColour != null ? this.shadingColour.hashCode() : 0);
        hash = 41 * hash + Float.floatToIntBits(this.unconstrainedColourSaturation);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Rejects null as well as other types.
        if (!(obj instanceof PanelDendrogramProperties))
        {
            return false;
        }
        PanelDendrogramProperties rhs = (PanelDendrogramProperties) obj;
        if (!super.equals(rhs))
        {
            return false;
        }
        final PanelDendrogramProperties other = (PanelDendrogramProperties) obj;
        if (this.constrained != other.constrained)
        {
            return false;
        }
        if (this.convertToProportions != other.convertToProportions)
        {
            return false;
        }
        // Comparing bit patterns makes NaN equal to NaN but treats 0.0 and -0.0 as different,
        // matching hashCode.
        if (Float.floatToIntBits(this.panelWidth) != Float.floatToIntBits(other.panelWidth))
        {
            return false;
        }
        if (this.drawShading != other.drawShading)
        {
            return false;
        }
        if (!shadingColour.equals(rhs.shadingColour))
        {
            return false;
        }
        if (Float.floatToIntBits(this.shadingCutoff) != Float.floatToIntBits(other.shadingCutoff))
        {
            return false;
        }
        if (this.inputData != other.inputData)
        {
            return false;
        }
        if (this.transformation != other.transformation)
        {
            return false;
        }
        if (this.inheritFilterColours != other.inheritFilterColours)
        {
            return false;
        }
        if (this.excludeBarren != other.excludeBarren)
        {
            return false;
        }
        if (this.maxClusterColours != other.maxClusterColours)
        {
            return false;
        }
        if (!this.spectrum.equals(other.spectrum))
        {
            return false;
        }
        if (this.clusterSymbolHeight != other.clusterSymbolHeight)
        {
            return false;
        }
        if (this.clusterWellList != other.clusterWellList)
        {
            return false;
        }
        if (this.writeResults != other.writeResults)
        {
            return false;
        }
        if (Float.floatToIntBits(this.unconstrainedColourSaturation) != Float.floatToIntBits(other.unconstrainedColourSaturation))
        {
            return false;
        }
        // Null-safe string comparison: two null sub headers are equal.
        if (!StringUtils.equals(subHeader, other.subHeader))
        {
            return false;
        }
        return true;
    }

    @Override
    public String getPropertiesString()
    {
        // Builds 24 fields, each followed by "|" including the last, in the positions decode
        // expects.
        String[] data = new String[24];
        // Inverse of the decode mapping: null becomes 1, true becomes 2, false becomes 0. For
        // example, includeRw == true is written as "2".
        data[0] = "" + (includeRw == null ? 1 : includeRw ? 2 : 0);
        data[1] = "" + (includeCv == null ? 1 : includeCv ? 2 : 0);
        data[2] = "" + (includeQ == null ? 1 : includeQ ? 2 : 0);
        // Written empty so that every later field keeps its position.
        data[3] = "";
        data[4] = "" + panelWidth;
        data[5] = "" + (drawShading ? 1 : 0);
        data[6] = "" + shadingCutoff;
        data[7] = "" + (inheritFilterColours ? 1 : 0);
        data[8] = "" + thresholdCount;
        data[9] = "" + (excludeBarren ? 1 : 0);
        data[10] = "" + (constrained ? 1 : 0);
        data[11] = "" + maxClusterColours;
        data[12] = spectrum.hueLeft() + "," + spectrum.hueRight();
        data[13] = "" + clusterSymbolHeight;
        data[14] = "" + (clusterWellList ? 1 : 0);
        data[15] = ColourUtils.getColourString(shadingColour);
        data[16] = "" + unconstrainedColourSaturation;
        data[17] = "" + (useSplits ? 1 : 0);
        data[18] = "" + (normaliseWeight ? 1 : 0);
        data[19] = "" + normalWeight;
        data[20] = "" + (includeTr == null ? 1 : includeTr ? 2 : 0);
        data[21] = "" + (writeResults ? 1 : 0);
        data[22] = "" + (includeCn == null ? 1 : includeCn ? 2 : 0);
        // Pipe characters are removed from the sub header so its text cannot split into extra
        // fields on decode.
        data[23] = subHeader == null ? "" : CaptionTemplate.getDbString(subHeader.replace("|", ""));

        // Simple concatenation leaves a trailing "|", which decode's split discards.
        String props = "";
        for (String string : data)
        {
            props += string + "|";
        }
        return props;
    }

    @Override
    public int getnProps()
    {
        return propNames.length;
    }

    @Override
    public String getPropertyName(int nProp)
    {
        // No bounds check; an index outside 0 to 24 throws ArrayIndexOutOfBoundsException.
        return propNames[nProp];
    }

    @Override
    public Object getProperty(int nProp)
    {
        switch (nProp)
        {
            case PROP_TR:
                // Occurrence filters map null to null (no filter), true to INCLUDE and false to
                // EXCLUDE.
                return includeTr == null ? null : (includeTr ? PanelTaxonProperties.OccFilter.INCLUDE : PanelTaxonProperties.OccFilter.EXCLUDE);
            case PROP_RW:
                return includeRw == null ? null : (includeRw ? PanelTaxonProperties.OccFilter.INCLUDE : PanelTaxonProperties.OccFilter.EXCLUDE);
            case PROP_CV:
                return includeCv == null ? null : (includeCv ? PanelTaxonProperties.OccFilter.INCLUDE : PanelTaxonProperties.OccFilter.EXCLUDE);
            case PROP_CN:
                return includeCn == null ? null : (includeCn ? PanelTaxonProperties.OccFilter.INCLUDE : PanelTaxonProperties.OccFilter.EXCLUDE);
            case PROP_Q:
                return includeQ == null ? null : (includeQ ? PanelTaxonProperties.OccFilter.INCLUDE : PanelTaxonProperties.OccFilter.EXCLUDE);

            case PROP_EXCL_GRP:
                return exclGroup;
            case PROP_SUBTYPES:
                return subTypes;
            case PROP_MIN_COUNT:
                return thresholdCount;
            case PROP_SPLITS:
                return useSplits;
            case PROP_NORMAL:
                return normaliseWeight;
            case PROP_NORMAL_WEIGHT:
                return normalWeight;
            case PROP_SUB_HEADER:
                return subHeader;

            case PROP_EXCLUDE_BARREN:
                return excludeBarren;

            case PROP_PANELWIDTH:
                return panelWidth;

            case PROP_CONSTRAINED:
                return constrained;

            case PROP_INHERIT_COLOURS:
                return inheritFilterColours;
            case PROP_SHADING:
                return drawShading;
            case PROP_SHADING_COLOUR:
                return shadingColour;
            case PROP_SHADINGCUTOFF:
                return shadingCutoff;
            case PROP_MAX_CLUSTER_COLOURS:
                return maxClusterColours;
            case PROP_SPECTRUM:
                return spectrum;
            case PROP_CLUSTER_COLOUR_SATURATION:
                return unconstrainedColourSaturation;
            case PROP_CLUSTER_SYMBOL_HEIGHT:
                return clusterSymbolHeight;
            case PROP_WELLIST:
                return clusterWellList;
            case PROP_WRITERESULTS:
                return writeResults;
        }
        // Indices not handled above return null.
        return null;
    }

    @Override
    public boolean setProperty(int nProp, Object prop)
    {
        // The ^ binds tighter than ||. The update proceeds when exactly one of the current and new
        // values is null, or when both are non-null and unequal. For example, setting panel width
        // 70f over 70f returns false and changes nothing.
        if ((getProperty(nProp) == null) ^ (prop == null) || (getProperty(nProp) != null && !getProperty(nProp).equals(prop)))
        {
            switch (nProp)
            {
                case PROP_TR:
                    // A null filter clears the field back to null, meaning no filter; otherwise
                    // isQualified supplies the boolean.
                    PanelTaxonProperties.OccFilter f = (PanelTaxonProperties.OccFilter) prop;
                    includeTr = (f != null ? f.isQualified() : null);
                    break;
                case PROP_RW:
                    f = (PanelTaxonProperties.OccFilter) prop;
                    includeRw = (f != null ? f.isQualified() : null);
                    break;
                case PROP_CV:
                    f = (PanelTaxonProperties.OccFilter) prop;
                    includeCv = (f != null ? f.isQualified() : null);
                    break;
                case PROP_CN:
                    f = (PanelTaxonProperties.OccFilter) prop;
                    includeCn = (f != null ? f.isQualified() : null);
                    break;
                case PROP_Q:
                    f = (PanelTaxonProperties.OccFilter) prop;
                    includeQ = (f != null ? f.isQualified() : null);
                    break;
                case PROP_EXCL_GRP:
                    exclGroup = (TxGroup) prop;
                    break;
                case PROP_SUBTYPES:
                    subTypes = (Set) prop;
                    break;
                case PROP_MIN_COUNT:
                    // Non-Integer values are parsed from their text; a null becomes "", which
                    // Integer.parseInt rejects with NumberFormatException.
                    thresholdCount = prop instanceof Integer ? (Integer) prop : Integer.parseInt(prop != null ? prop.toString() : "");
                    break;
                case PROP_SPLITS:
                    useSplits = (Boolean) prop;
                    break;
                case PROP_NORMAL:
                    normaliseWeight = (Boolean) prop;
                    break;
                case PROP_NORMAL_WEIGHT:
                    // Accepts a Float directly, or otherwise parses the value's text.
                    float f2 = prop instanceof Float ? (Float) prop : Float.parseFloat(prop.toString());
                    // Rejects weights below 0.1 and changes under 0.1. For example, a current
                    // weight of 10 with a new value of 10.05 returns false.
                    if (f2 < 0.1 || (Math.abs(f2 - normalWeight) < 0.1))
                    {
                        return false;
                    }
                    normalWeight = f2;
                    break;
                case PROP_SUB_HEADER:
                    subHeader = (String) prop;
                    break;
                case PROP_EXCLUDE_BARREN:
                    excludeBarren = (Boolean) prop;
                    break;
                case PROP_PANELWIDTH:
                    // The setter's result is returned directly, so a rejected width reports no
                    // change.
                    if (prop instanceof Float)
                    {
                        return setPanelWidth((Float) prop);
                    }
                    else
                    {
                        return setPanelWidth(Float.parseFloat(prop.toString()));
                    }
                case PROP_CONSTRAINED:
                    constrained = (Boolean) prop;
                    break;
                case PROP_SHADING:
                    drawShading = (Boolean) prop;
                    break;
                case PROP_SHADINGCUTOFF:
                    // Delegates the 0 to 1 range check to setShadingCutoff and returns its result.
                    return setShadingCutoff(prop instanceof Float ? ((Float) prop).floatValue() : Float.parseFloat(prop.toString()));
                case PROP_SHADING_COLOUR:
                    shadingColour = (Color) prop;
                    break;
                case PROP_INHERIT_COLOURS:
                    inheritFilterColours = (Boolean) prop;
                    break;
                case PROP_MAX_CLUSTER_COLOURS:
                    // Parsing toString lets both Integer and String values reach the 3 to 200
                    // check.
                    return setMaxClusterColours(Integer.parseInt(prop.toString()));
                case PROP_SPECTRUM:
                    spectrum = (ColourSpectrum) prop;
                    break;
                case PROP_CLUSTER_COLOUR_SATURATION:
                    // Delegates the 0 to 1 range check and returns its result.
                    return setUnconstrainedColourSaturation(prop instanceof Float ? ((Float) prop).floatValue() : Float.parseFloat(prop.toString()));
                case PROP_CLUSTER_SYMBOL_HEIGHT:
                    // Delegates the 2 to 100 range check and returns its result.
                    return setClusterSymbolHeight(Integer.parseInt(prop.toString()));
                case PROP_WELLIST:
                    clusterWellList = (Boolean) prop;
                    break;
                case PROP_WRITERESULTS:
                    writeResults = (Boolean) prop;
                    break;
            }
            // True tells the caller the value changed.
            return true;
        }
        return false;
    }

    @Override
    public boolean showRow(int row)
    {
        // Decides row visibility. The normal weight row depends on normaliseWeight, shading rows
        // appear only when constrained, and cluster colour rows only when unconstrained.
        switch (row)
        {
            case PROP_NORMAL_WEIGHT:
                return normaliseWeight;
            case PROP_SHADING:
            case PROP_SHADINGCUTOFF:
            case PROP_SHADING_COLOUR:
            case PROP_INHERIT_COLOURS:
                return constrained;
            case PROP_MAX_CLUSTER_COLOURS:
            case PROP_SPECTRUM:
            case PROP_CLUSTER_COLOUR_SATURATION:
            case PROP_CLUSTER_SYMBOL_HEIGHT:
            case PROP_WELLIST:
                return !constrained;
        }
        return true;
    }

    private boolean setPanelWidth(float panelWidth)
    {
        // The !(x > 10) form also rejects NaN. Whole-number parts differing by 1 or less count as
        // no change. For example, at 70, a new value of 71.5 is rejected (|70 - 71| = 1), while 72
        // is accepted.
        if (!(panelWidth > 10) || Math.abs((int) this.panelWidth - (int) panelWidth) <= 1)
        {
            return false;
        }
        this.panelWidth = panelWidth;
        return true;
    }

    private boolean setMaxClusterColours(int max)
    {
        // Bounds are inclusive, so 3 and 200 are accepted.
        if (max < 3 || max > 200)
        {
            return false;
        }
        maxClusterColours = max;
        return true;
    }

    private boolean setClusterSymbolHeight(int h)
    {
        if (h < 2 || h > 100)
        {
            return false;
        }
        clusterSymbolHeight = h;
        return true;
    }

    private boolean setShadingCutoff(float cutoff)
    {
        // Bounds are inclusive, so 0 and 1 are accepted.
        if (cutoff < 0 || cutoff > 1)
        {
            return false;
        }
        shadingCutoff = cutoff;
        return true;
    }

    private boolean setUnconstrainedColourSaturation(float sat)
    {
        if (sat < 0 || sat > 1)
        {
            return false;
        }
        unconstrainedColourSaturation = sat;
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp)
    {
        // Reports the value class of each row; every index not listed yields null.
        switch (nProp)
        {
            case PROP_TR:
            case PROP_RW:
            case PROP_CV:
            case PROP_CN:
            case PROP_Q:
                return PanelTaxonProperties.OccFilter.class;

            case PROP_EXCL_GRP:
                return TxGroup.class;
            case PROP_SUBTYPES:
                return Integer[].class;
            case PROP_MIN_COUNT:
            case PROP_MAX_CLUSTER_COLOURS:
                return Integer.class;
            case PROP_SPLITS:
            case PROP_NORMAL:
            case PROP_EXCLUDE_BARREN:
            case PROP_CONSTRAINED:
            case PROP_SHADING:
            case PROP_INHERIT_COLOURS:
            case PROP_WELLIST:
            case PROP_WRITERESULTS:
                return Boolean.class;
            case PROP_NORMAL_WEIGHT:
            case PROP_PANELWIDTH:
                return Float.class;
            case PROP_SUB_HEADER:
                return CaptionTemplate.class;
            case PROP_SHADINGCUTOFF:
            case PROP_CLUSTER_COLOUR_SATURATION:
                // The two 0 to 1 values report JSlider.class rather than Float.class.
                return JSlider.class;
            case PROP_SHADING_COLOUR:
                return Color.class;
            case PROP_SPECTRUM:
                return ColourSpectrum.class;

        }
        return null;
    }

   @Override
    public int[] getTitleRows() 
    {
        // Returns the static array itself, which every instance shares.
        return titleRows;
    }

    @Override
     public String getTitleName(int titleNo)            
     {
         // Returns null for any title number outside titleNames.
         if (titleNo >= 0 && titleNo <= titleNames.length - 1)
         {
            return titleNames[titleNo];
         }
         return null;
     }

    @Override
    public PanelProperties copy()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void copy(PanelProperties pp)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp)
    {
        // Exact equality short-circuits to true; otherwise each row is compared with the
        // tolerances in the switch below.
        if (!(comp instanceof PanelDendrogramProperties))
        {
            return false;
        }
        if (equals(comp))
        {
            return true;
        }
        PanelDendrogramProperties rhs = (PanelDendrogramProperties) comp;
        for (int i = 0; i < getnProps(); i++)
        {
            switch(i)
            {
                case PROP_PANELWIDTH :
                    // Widths within 3 count as similar; for example, 70 and 73 pass but 70 and 74
                    // do not.
                    if (Math.abs(panelWidth - rhs.panelWidth)> 3 )
                    {
                        return false;
                    }
                    break;
                 // When both constrained flags match, control falls through into default, which
                 // compares them again through getProperty.
                 case PROP_CONSTRAINED :
                    if (constrained != rhs.constrained)
                    {
                        return false;
                    }
                // Every other row, including filters, colours and the spectrum, must be equal via
                // Objects.equals on getProperty.
                default:
                    if (!Objects.equals(getProperty(i), rhs.getProperty(i)))
                {
                    return false;
                }
                    break;
                // Cases written after default are still matched by value, so this tolerance
                // applies.
                case PROP_SHADINGCUTOFF :
                    // Cutoffs within 0.2 count as similar; for example, 0.5 and 0.65 pass but 0.5
                    // and 0.75 do not.
                    if (Math.abs(shadingCutoff - rhs.shadingCutoff) > 0.2)
                    {
                        return false;
                    }
                    break;
                case PROP_CLUSTER_COLOUR_SATURATION :
                    // Same 0.2 tolerance as the shading cutoff, applied to the unconstrained
                    // colour saturation.
                    if (Math.abs(unconstrainedColourSaturation - rhs.unconstrainedColourSaturation) > 0.2)
                    {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }
}
