/*
 * Holds the display settings of a zone-interval panel and exposes them as one indexed property
 * list: indexes 0 to 10 are the fixed settings named in propNames, and each index from 11 on is
 * one hierarchy-level checkbox in plotCols. getProperty, setProperty, getPropertyName and
 * getPropertyClass all use that numbering, so reordering the PROP_ constants or propNames shifts
 * every row. Settings round-trip through a pipe-separated string built by getPrefs and read back
 * by the string constructor in the same field order. The number of hierarchy levels comes from
 * IGDIntervalZone for the panel type, which the super constructor sets before setColumns runs.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;

import java.util.Arrays;
import java.util.Objects;

import ixtenix.core.ChartProperties;

import model3.DataType;
import model3.IGDIntervalZone;

public class PanelZonesProperties extends PanelProperties  {

    /**
     * One flag per hierarchy level, indexed from zero, sized by setColumns; a true entry means
     * that level's column is plotted.
     */
    boolean[] plotCols;
    float columnWidth = 40;
    boolean drawBndDepths = true;
    boolean useAbrs = false;
    boolean useColours = true;
    boolean vertPref = false;
    boolean multiScheme = false;
    ChartProperties.FontSizeExtended fontSize = ChartProperties.FontSizeExtended.PANEL;
    boolean boldFont = false;
    /**
     * Starts at the default width; copy replaces it with a new ColumnWidth built from the source
     * rather than sharing the source's instance.
     */
    ColumnWidth commentsCol = new ColumnWidth(DEFAULT_COMMENT_WIDTH,false);
    boolean disconformities;
    boolean uppercase = false;

    public static float DEFAULT_COMMENT_WIDTH = 30;

    /**
     * Row labels for the fixed properties; their order must match the PROP_ constants, and its
     * length (11) is where hierarchy rows begin.
     */
    private static final String[] propNames = {"Column width","Show depths","Use abbrs.","Use colours","Vertical text",
        "Multi scheme","Font size","Bold font","Uppercase","Comments","Disconformities"};

    public static final int PROP_COLWIDTH = 0;
    public static final int PROP_DEPTH = 1;
    public static final int PROP_ABRS = 2;
    public static final int PROP_COLOURS = 3;
    public static final int PROP_VERTPREF = 4;
    public static final int PROP_MULTISCHEME = 5;
    public static final int PROP_FONTSIZE = 6;
    public static final int PROP_BOLD = 7;
    public static final int PROP_ALL_CAPS = 8;
    public static final int PROP_COMMENTS = 9;
    public static final int PROP_FAULTS = 10;
    /**
     * Equals propNames.length, so it is the property index of the first hierarchy checkbox.
     */
    public static final int PROP_HIER_MIN = 11;

    /**
     * Matches the slot getPrefs uses for the uppercase flag (props[11]).
     */
    public static final int PROPS_ALL_CAPS_STRING_INDEX = 11;

    /**
     * Row 11 is the first hierarchy checkbox, so the "Mapped Columns" title sits above the list of
     * hierarchy levels.
     */
    private static final int[] titleRows = {11};

    private static final String[] titleNames = {"Mapped Columns"};

    public static final String FOR_EACH = "<All available schemes in separate columns>";
    public static final String FOR_EACH_SHORT = "<Column per scheme>";
    public static final String FOR_EACH_MULTI = "<All available schemes in one columm>";
    public static final String FOR_EACH_MULTI_SHORT = "<All Schemes>";

    private void setColumns() {
        // The true argument and the type code from getIGDtype are passed straight through; the
        // result fixes how many hierarchy rows this panel has.
        int nHier = IGDIntervalZone.getNHier(getIGDtype(), true);
        plotCols = new boolean[nHier];
        for(int i = 0 ; i < plotCols.length ; i ++)
            plotCols[i] = true;
    }

    @Override
    public void copy(PanelProperties pp) {
        if(! (pp instanceof PanelZonesProperties)) {
            throw new IllegalArgumentException("PanelZonesProperties cannot copy " + pp);
        }
        if(pp.getPanelType() != getPanelType()) {
            throw new IllegalArgumentException("Panel type mismatch in PanelZonesProperties copy: "
                    + getPanelType() + " : " + pp.getPanelType());
        }
        PanelZonesProperties rhs = (PanelZonesProperties) pp;
        // Copies into an array of this panel's own length, truncating a longer source or padding a
        // shorter one with false.
        plotCols = Arrays.copyOf(rhs.plotCols, plotCols.length);
        columnWidth = rhs.columnWidth;
        drawBndDepths = rhs.drawBndDepths;
        useAbrs = rhs.useAbrs;
        useColours = rhs.useColours;
        vertPref = rhs.vertPref;
        multiScheme = rhs.multiScheme;
        fontSize = rhs.fontSize;
        commentsCol = new ColumnWidth(rhs.commentsCol);
        disconformities = rhs.disconformities;
        boldFont = rhs.boldFont;
        uppercase = rhs.uppercase;
    }

    public PanelZonesProperties(PanelType type) {
        super(type);
        setColumns();
    }

    public static PanelZonesProperties createCopy(PanelZonesProperties rhs) {
        PanelZonesProperties p = new PanelZonesProperties(rhs.getPanelType());
        p.copy(rhs);
        return p;
    }

    /**
     * The field order here differs from the PROP_ indexes (comments width at slot 7, hierarchy
     * flags at slot 9) and must stay in step with the cases of the string constructor.
     */
    @Override
    public String getPrefs() {
        String string = new String();
        String[] props = new String[12];
        props[0] = "" + columnWidth;
        props[1] = "" + (drawBndDepths ? 1 : 0);
        props[2] = "" + (useAbrs ? 1 : 0);
        props[3] = "" + (useColours ? 1 : 0);
        props[4] = "" + (vertPref ? 1 : 0);
        props[5] = "" + (multiScheme ? 1 : 0);
        props[6] = "" + fontSize.name();
        props[7] = "" + commentsCol.width();
        props[8] = "" + (disconformities ? 1 : 0);
        // Arrays.toString gives e.g. "[true, false, true]"; stripping the brackets leaves "true,
        // false, true", which the constructor splits on commas and trims.
        String colString = Arrays.toString(plotCols);
        props[9] = colString.substring(1,colString.length() - 1);
        props[10] = "" + (boldFont ? 1 : 0);
        props[11] = "" + (uppercase ? 1 : 0);
        // Each value is followed by "|", so the string ends with a separator; String.split drops
        // that trailing empty piece when it is read back.
        for(String prop : props)
            string += prop + "|";
        return string;
    }

    /**
     * Starts from the defaults, then overwrites them field by field from a string made by
     * getPrefs; a null string keeps every default, and a shorter string leaves the later fields at
     * their defaults.
     */
    PanelZonesProperties(String prefs,PanelType type) {
        this(type);
        if(prefs==null)
            return;
        // The separator is escaped because split takes a regular expression and a bare "|" would
        // match between every character.
        String[] s = prefs.trim().split("\\|");
        for(int i = 0 ; i < s.length ; i++) {
            try{
                switch(i) {
                    case 0:
                         columnWidth = Float.parseFloat(s[i]);
                        break;
                    case 1:
                        drawBndDepths = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 2:
                        useAbrs = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 3:
                        useColours = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 4:
                        vertPref = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 5:
                        multiScheme = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 6:
                        try{
                            // A font name not found in the enum falls back to SMALL instead of
                            // aborting the parse.
                            fontSize = ChartProperties.FontSizeExtended.valueOf(s[i]);
                        } catch(IllegalArgumentException e) {
                            fontSize = ChartProperties.FontSizeExtended.SMALL;
                        }
                        break;
                    case 7:
                        // The comments column read from preferences is always built with its third
                        // argument true, whatever state it had when saved.
                        commentsCol = new ColumnWidth(Float.parseFloat(s[i]), DEFAULT_COMMENT_WIDTH, true);
                        break;
                    case 8:
                        disconformities = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 9:
                        String[] split2 = s[i].split(",");
                        // Check number of plotted columns the same. If there's a discrepancy the columns keep their default of true.
                        if(split2.length == plotCols.length) {
                            for(int j = 0 ; j < split2.length ; j++)
                                plotCols[j] = Boolean.valueOf(split2[j].trim());
                        } else if(split2.length == 4 && plotCols.length == 8) {
                            // Settings with only 4 columns for a panel with 8 hiers: map them onto the 8 columns
                            int plotColIndex = 0;
                            for(int j = 0 ; j < split2.length ; j++) {
                                // Translate between the stored column number and the array index
                                switch(j+1) {
                                    case 1:
                                        plotColIndex = 2;
                                        break;
                                    case 3:
                                        plotColIndex = 5;
                                        break;
                                    case 4:
                                        plotColIndex = 8;
                                        break;
                                    default:
                                        plotColIndex = 4;
                                }
                                plotColIndex--;
                                plotCols[plotColIndex] = Boolean.valueOf(split2[j].trim());
                            }
                        }
                        break;
                    case 10:
                        boldFont = (Integer.parseInt(s[i]) == 1);
                        break;
                    case 11:
                        uppercase = (Integer.parseInt(s[i]) == 1);
                        break;
                    }
            } catch (NumberFormatException nfe) {
                    System.out.println("Number format exception in PanelZonesProperties init: " + nfe.getMessage() + " " + i + " " + prefs);
                    return;
            }
        }
    }

    @Override
    public int getnProps() {
        return propNames.length + plotCols.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        // Indexes past the fixed names are hierarchy rows; the label is indented and the hierarchy
        // is numbered from 1, so index 11 asks for hierarchy 1.
        if(nProp < propNames.length)
            return propNames[nProp];
        else
            return "    " + IGDIntervalZone.getHierName(getIGDtype(), (nProp-propNames.length)+1);
    }

    @Override
    public int[] getTitleRows() {
        return titleRows;
    }

    @Override
    public String getTitleName(int titleNo) {
        if(titleNo>=0 && titleNo<=titleNames.length-1)
            return titleNames[titleNo];
        return null;
    }

    /**
     * Maps the panel type to the type code IGDIntervalZone expects; any panel type not listed
     * throws, so the constructor fails for non-zone panels.
     */
    private int getIGDtype() {
        switch(getPanelType()) {
            case CHRONOZONE:
                return 3;
            case LITHOZONE:
                return 2;
            case MICROZONE:
            case NANNOZONE:
            case PALYZONE:
            case MACROZONE:
                return 4;
            default:
                throw new IllegalStateException("Incorrect panel type for PanelZones: " + getPanelType());
                }
    }

    @Override
    public Object getProperty(int nProp) {
        switch(nProp) {
            case PROP_COLWIDTH:
                // Reported as an int, so setProperty's change check and the table compare whole
                // pixels only.
                return (int) columnWidth;
            case PROP_DEPTH:
                return drawBndDepths;
            case PROP_ABRS:
                return useAbrs;
            case PROP_COLOURS:
                return useColours;
            case PROP_VERTPREF:
                return vertPref;
            case PROP_MULTISCHEME:
                return multiScheme;
            case PROP_FONTSIZE:
                return fontSize;
            case PROP_BOLD:
                return boldFont;
            case PROP_ALL_CAPS:
                return uppercase;
            case PROP_COMMENTS:
                return commentsCol;
            case PROP_FAULTS:
                return disconformities;
        }
        // Any index past the fixed properties selects a hierarchy flag: index 11 maps to
        // plotCols[0].
        nProp -= propNames.length;
        return plotCols[nProp];
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // Writes only when the new value differs from the current one, where exactly one of them
        // being null also counts as a difference; returns true in that case and false when nothing
        // differs.
        if((getProperty(nProp) == null ^ prop == null)
            || (getProperty(nProp) != null && !getProperty(nProp).equals(prop))) {
            switch(nProp) {
                case PROP_COLWIDTH:
                    // The width may arrive as text from an editor or as any Number; both are
                    // reduced to a float and passed through setColWidth's range check.
                    if(prop instanceof String) {
                        setColWidth(Float.parseFloat((String)prop));
                    }else {
                        setColWidth(((Number) prop).floatValue());
                    }
                    break;
                case PROP_DEPTH:
                    drawBndDepths = (Boolean) prop;
                    break;
                case PROP_ABRS:
                    useAbrs = (Boolean) prop;
                    break;
                case PROP_COLOURS:
                    useColours = (Boolean) prop;
                    break;
                case PROP_VERTPREF:
                    vertPref = (Boolean) prop;
                    break;
                case PROP_MULTISCHEME:
                    multiScheme = (Boolean) prop;
                    break;
                case PROP_FONTSIZE:
                    fontSize =(ChartProperties.FontSizeExtended) prop;
                    break;
                case PROP_BOLD:
                    boldFont = (Boolean) prop;
                    break;
                case PROP_ALL_CAPS:
                    uppercase = (Boolean) prop;
                    break;
                case PROP_COMMENTS:
                    // A null value hides the comments column but keeps its current width object.
                    if(prop == null) {
                        commentsCol.showColumn(false);
                    } else {
                        commentsCol = (ColumnWidth) prop;
                    }
                    break;
                case PROP_FAULTS:
                    disconformities = (Boolean) prop;
                    break;
                default:
                    nProp -= propNames.length;
                    plotCols[nProp] = (Boolean) prop;
                    break;
                }
            return true;
            }
        return false;
    }

    /**
     * Truncates both widths to whole pixels and accepts the new one only if it differs by at least
     * one pixel and lies from 5 to 249; e.g. from 40, a value of 40.7 is refused (both truncate to
     * 40) and 260 is refused as too wide.
     */
    private boolean setColWidth(float colWidth) {
        //col width only has to change by one pixel.
        if(Math.abs((int) columnWidth - (int) colWidth) >= 1
                && (int) colWidth > 4
                && (int) colWidth < 250) {
            columnWidth = (int) colWidth;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public PanelProperties copy() {
        return PanelZonesProperties.createCopy(this);
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {

        switch(nProp) {
            case PROP_COLWIDTH:
                return Integer.class;
            case PROP_COLOURS:
                return Boolean.class;
            case PROP_BOLD:
                return Boolean.class;
            case PROP_DEPTH:
                return Boolean.class;
            case PROP_MULTISCHEME:
                return Boolean.class;
            case PROP_FAULTS:
                return Boolean.class;
            case PROP_VERTPREF:
                return Boolean.class;
            case PROP_ABRS:
                return Boolean.class;
            case PROP_ALL_CAPS:
                return Boolean.class;
            case PROP_FONTSIZE:
                return ChartProperties.FontSizeExtended.class;
            case PROP_COMMENTS:
                return ColumnWidth.class;
        }
        // Every index past the fixed properties is a hierarchy checkbox, hence Boolean.
        if(nProp > propNames.length - 1)
            return Boolean.class;
        assert(false);
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Combines the width bits, each boolean flag, the font size and the hierarchy flags with a
        // multiplier of 19; the comments column is not included.
        hash = 19 * hash + Float.floatToIntBits(this.columnWidth);
        hash = 19 * hash + (this.drawBndDepths ? 1 : 0);
        hash = 19 * hash + (this.useAbrs ? 1 : 0);
        hash = 19 * hash + (this.useColours ? 1 : 0);
        hash = 19 * hash + (this.vertPref ? 1 : 0);
        hash = 19 * hash + (this.boldFont ? 1 : 0);

        hash = 19 * hash + (this.multiScheme ? 1 : 0);
        hash = 19 * hash + (this.disconformities ? 1 : 0);

        hash = 19 * hash + (this.uppercase ? 1 : 0);

        hash = 19 * hash + this.fontSize.hashCode();
        hash = 19 * hash + Arrays.hashCode(this.plotCols);

        return hash;
    }

    /**
     * Looser than equals: widths within 3 units match (40 and 43 do, 40 and 44 do not), bold is
     * ignored, the comments column uses its own similarity test, and every other row, including
     * each hierarchy flag, must be equal.
     */
    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if(!(comp instanceof  PanelZonesProperties))
            return false;
        if(equals(comp))
            return true;

        PanelZonesProperties rhs = (PanelZonesProperties) comp;

        for(int i = 0 ; i < getnProps() ; i++) {
            switch(i) {
                case PROP_COLWIDTH:
                    if(Math.abs(columnWidth - rhs.columnWidth)>3)
                        return false;
                    break;
                case PROP_BOLD: // Bold font is not compared
                    break;
                case PROP_COMMENTS:
                    if(! this.commentsCol.isSimilarTo(rhs.commentsCol)) {
                        return false;
                    }
                    break;
                default:
                    Object iProp1 = getProperty(i);
                    Object iProp2 = rhs.getProperty(i);
                    if(!Objects.equals(iProp1,iProp2))
                        return false;
            }
        }

        return true;
    }

    @Override
    public DataType getDataType() {
        switch(getPanelType()) {
        case CHRONOZONE:
            return DataType.CHRONOSTRAT;
        case LITHOZONE:
            return DataType.LITHOSTRAT;
         case MICROZONE:
         case NANNOZONE:
         case PALYZONE:
         case MACROZONE:
             return DataType.BIOZONE;
         default:
             return null;
         }
    }

    @Override
    public boolean showRow(int row) {
        // The multi-scheme row is only offered on biozone panel types; every other row follows the
        // base class.
        if(row==PROP_MULTISCHEME)
            return PanelType.isBiozonePanel(getPanelType());
        return super.showRow(row);
    }

    public Discipline getDisc() {
        return getPanelType().getDiscipine();
    }

    /**
     * Work out if any of the columns shown require display i.e. if user has them switched on
     * and if the group is within the plottable range.
     */
    boolean plotColumn(int minHier, int maxHier) {
        // Converts the 1-based hierarchy bounds to array indexes; e.g. minHier 2 and maxHier 4
        // test indexes 1 to 3, and the result is true if any of those flags is set.
        minHier--;
        maxHier--;
        for(int i = 0 ; i < plotCols.length ; i++) {
            if(plotCols[i] && !(i < minHier || i > maxHier))
                    return true;
        }
        return false;
    }

    /**
     * Chooses the label for the "all schemes" option: one column holding every scheme when
     * multiScheme is set, otherwise one column per scheme, each in a long and a short form.
     */
    public String getForEachString(boolean shortString) {
        if(multiScheme) {
            return shortString ? FOR_EACH_MULTI_SHORT : FOR_EACH_MULTI ;
        } else {
            return shortString ? FOR_EACH_SHORT :  FOR_EACH;
        }
    }

    public boolean isMultiScheme() {
        return multiScheme;
    }
}
