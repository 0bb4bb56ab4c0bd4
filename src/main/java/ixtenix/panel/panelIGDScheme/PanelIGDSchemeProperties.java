/*
 * Holds the display settings of a panel that draws one interval-zone scheme as a row of hierarchy
 * columns, with an optional age-scale column and key column beside them. An instance is built
 * either from a scheme and an age range, where calcWidth hides each column that has no dated unit
 * inside the range, or from a saved string in the layout that getPrefs writes. A property editor
 * reaches every setting through one integer index: indices below PROP_COLWIDTH_MIN are the named
 * settings, and each index from there on addresses one entry of hierWidths. The panel type follows
 * from the scheme's type code, and a replacement scheme must carry the same code.
 */
package ixtenix.panel.panelIGDScheme;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import ixtenix.core.ChartProperties;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelType;

import model3.DataType;
import model3.IGDIntervalZone;
import model3.IGDScheme;
import model3.IGDUnitBase;

public class PanelIGDSchemeProperties extends PanelProperties {

	/**
	 * Labels for the named settings, indexed by the PROP_ constants below; the array length equals
	 * PROP_COLWIDTH_MIN, and getPropertyName swaps two labels for magnetostratigraphic schemes.
	 */
	private static final String propNames[] = { "Scheme"/*0*/, "Use abbrs."/*1*/, "Append comments"/*2*/, "Span empty columns"/*3*/,
                                                "Scale column"/*4*/, "Key"/*5*/, "Font size"/*6*/, "Vertical text"/*7*/,
                                                "Show well intervals"/*8*/, "Hide overflow"/*9*/ };

	public static final int PROP_SCH = 0;
	public static final int PROP_ABR = 1;
        public static final int PROP_COMMENTS = 2;
	public static final int PROP_SPAN = 3;
	public static final int PROP_AGESCALE = 4;
	public static final int PROP_KEY = 5;
        public static final int PROP_FONTSIZE = 6;
        public static final int PROP_VERTTEXT = 7;
	public static final int PROP_SHOW_WELL = 8;
        public static final int PROP_HIDE_OVERFLOW = 9;
        /**
         * First column-width index: index k maps to hierWidths[k - PROP_COLWIDTH_MIN], so 12
         * addresses the third hierarchy column.
         */
        public static final int PROP_COLWIDTH_MIN = 10;
        
        private static final float DEFAULT_MA_WIDTH = 10;
        private static final float DEFAULT_KEY_WIDTH = 30;
        private static final float DEFAULT_COLUMN_WIDTH = 20;

        /**
         * Indices that getTitleRows reports, paired by position with titleNames, so the
         * column-width rows sit under the one heading.
         */
        private static final int[] titleRows = { PROP_COLWIDTH_MIN };
        private static final String[] titleNames = 
        {
            "Columns"
        };
    
	/**
	 * Starting width for every hierarchy column in initHierWidths, and the fallback getWidth
	 * returns when the summed width is below 1.
	 */
	public float columnWidth = DEFAULT_COLUMN_WIDTH;

	public IGDScheme scheme;

	private boolean useAbrs = false;
        private boolean plotComments = false;

	/**
	 * Raw setting: spanEmptyHiers() reports false for magnetostratigraphic schemes whatever this
	 * holds, while getProperty and getPrefs use the field itself.
	 */
	public boolean spanEmptyHiers = true;

	/**
	 * Age-scale and key columns; includeMaScale and key read their show flags, and getWidth adds
	 * each width only when that flag is set.
	 */
	private ColumnWidth maWidth = new ColumnWidth( DEFAULT_MA_WIDTH, true );
	private ColumnWidth keyWidth = new ColumnWidth( DEFAULT_KEY_WIDTH, false );
	/**
	 * One entry per hierarchy level of the scheme type, at index level minus one; initHierWidths
	 * fixes the length and calcWidth throws if the type's level count disagrees.
	 */
	public ColumnWidth hierWidths[];

	public boolean colours = true;
	boolean vertPref = false;
	boolean showWellIntervals = true;

        ChartProperties.FontSize fontSize = ChartProperties.FontSize.PANEL;
        
        public boolean lithostratIsWest = true;

        private boolean hideOverflow = true;

	/**
	 * Used only by createCopy: scheme stays null and hierWidths unset until copy fills them.
	 */
	private PanelIGDSchemeProperties( PanelType type )
	{
            super( type );
	}

	public PanelIGDSchemeProperties( IGDScheme _scheme, float min_age, float max_age )
	{
            // An unknown type code makes getPanelType throw IllegalStateException before any field
            // is set.
            super( getPanelType( _scheme ) );
            
            // Magnetostratigraphic schemes span empty columns and biozone and chronostratigraphic
            // ones do not; lithostratigraphic and sequence schemes keep the field default of true.
            switch( getPanelType( _scheme ) )
            {
                case MAGNETOSCHEME:
                    spanEmptyHiers = true;
                    break;
                case BIOSCHEME:
                case CHRONOSCHEME:
                    spanEmptyHiers = false;
                    break;
            }
            
            scheme = _scheme;

            // hierWidths must exist before calcWidth, which only hides entries, and initHierWidths
            // reads the scheme's type, so the assignment above has to come first.
            initHierWidths();
            
            calcWidth( min_age, max_age, _scheme );
	}

	/**
	 * @param props - string holding unit panel properties
	 * @throws SQLException
	 */

	public PanelIGDSchemeProperties( IGDScheme _scheme, float min_age, float max_age, String props ) throws SQLException
	{
            super( getPanelType( _scheme ) );
            
            // NOTE: min and max age not used yet...
            scheme = _scheme;
            // Loading the units is what can throw SQLException; unlike the age-range constructor,
            // no column is hidden by age here.
            scheme.loadUnits();
            initHierWidths();

            // Null or empty input keeps every default, including the columns built by
            // initHierWidths.
            if (props == null || props.isEmpty()) {
                return;
            }

            // Becomes true as soon as a legacy-format width is read, because field 4 comes first
            // and its case sets the flag.
            boolean clearUnusedV3Widths = false;
            // The part before '^' holds the main settings and the part after it the extra ones;
            // String.split drops the trailing empty field left by the final '|' that getPrefs
            // writes. For example 0|1|10.0|30.0|20.0|20.0|^0|PANEL|1|1|0| gives abbreviations off,
            // span on, 10.0 and 30.0 for the age scale and key, and two column widths of 20.0,
            // followed by the extra settings.
            String[] pSplit = props.split("\\^");
            String s[] = pSplit[0].split("\\|");

            // Fields are read by position, so a missing field leaves its default, and a field that
            // does not parse makes Integer.parseInt or Float.parseFloat throw
            // NumberFormatException out of the constructor.
            for( int i = 0; i < s.length; i++ )
            {

                switch( i )
                {
                    case 0: useAbrs = Integer.parseInt( s[i] ) == 1; break;
                    case 1: spanEmptyHiers = Integer.parseInt( s[i] ) == 1; break;
                    case 2: maWidth = new ColumnWidth(
                            Float.parseFloat(s[i]), DEFAULT_MA_WIDTH, true );
                            break;
                    case 3: keyWidth = new ColumnWidth(
                            Float.parseFloat(s[i]), DEFAULT_KEY_WIDTH, true );
                            break;
                    default:
                        try {
                            int plotColIndex = 0;
                            // The remap applies only to lithostratigraphic schemes (type 2) whose
                            // string has at most 8 fields, i.e. at most four saved widths. Traced
                            // through the switch and the decrement below, field 4 goes to
                            // hierWidths[1], field 5 to [3], field 6 to [4] and field 7 to [7].
                            if (s.length <= 8 && scheme.getIGDType() == 2) {
                                //Short legacy format: remap the saved widths onto the current columns
                                switch (i-3) {
                                    case 1:
                                        plotColIndex=2;
                                        clearUnusedV3Widths = true;
                                        break;
                                    case 2: plotColIndex=4;
                                        break;
                                    case 3:
                                        plotColIndex=5;
                                        clearUnusedV3Widths = true;
                                        break;
                                    case 4:
                                        plotColIndex=8;
                                        clearUnusedV3Widths = true;
                                        break;
                                    default:
                                        plotColIndex=4;
                                        break;
                                }
                                plotColIndex--;
                            } else {
                                // In the current format field i holds column i - 4, so field 4 is
                                // the first hierarchy column.
                                plotColIndex = i - 4;
                            }

                            hierWidths[plotColIndex] = new ColumnWidth(
                                    Float.parseFloat(s[i]), DEFAULT_COLUMN_WIDTH, true);
                        } catch (ArrayIndexOutOfBoundsException ex) {
                            //Widths for columns that no longer exist are ignored
                        }
                        break;
                }
            }

            // Indices 0, 2, 5 and 6 are the ones the legacy mapping never fills; this runs after
            // the loop, so it overrides their initial widths.
            if (clearUnusedV3Widths) {
                //Hide the columns not stored in the legacy format
                hierWidths[0] = new ColumnWidth(0, DEFAULT_COLUMN_WIDTH, false);
                hierWidths[2] = new ColumnWidth(0, DEFAULT_COLUMN_WIDTH, false);
                hierWidths[5] = new ColumnWidth(0, DEFAULT_COLUMN_WIDTH, false);
                hierWidths[6] = new ColumnWidth(0, DEFAULT_COLUMN_WIDTH, false);
            }

            // The extra settings are optional, and with fewer than five fields the rest keep their
            // defaults. FontSize.valueOf throws IllegalArgumentException for a name that is not a
            // constant of that enum.
            if (pSplit.length > 1) {
                s = pSplit[1].split("\\|");
                //Extra properties
                for (int i = 0; i < s.length; i++) {
                    switch (i) {
                        case 0:
                            vertPref = Integer.parseInt(s[i]) == 1;
                            break;
                        case 1:
                            fontSize = ChartProperties.FontSize.valueOf(s[i]);
                            break;
                        case 2:
                            showWellIntervals = Integer.parseInt(s[i]) == 1;
                            break;
                        case 3:
                            hideOverflow = Integer.parseInt(s[i]) == 1;
                            break;
                        case 4:
                            plotComments = Integer.parseInt(s[i]) == 1;
                            break;
                    }
                }
            }
	}

        /**
         * Replaces hierWidths with a fresh array sized by the level count for the scheme's type,
         * each entry built from columnWidth; any earlier widths are lost.
         */
        private void initHierWidths() {
            int nHier = IGDIntervalZone.getNHier(scheme.getIGDType(), true);
            hierWidths = new ColumnWidth[nHier];

            for( int i = 0; i < hierWidths.length; i++ ) {
                hierWidths[i] = new ColumnWidth( columnWidth, true );
            }
        }

	/**
	 * Builds an empty instance of the same panel type and fills it through copy. The scheme
	 * reference is shared but its units are reloaded via setProperty, so a load failure surfaces
	 * as a RuntimeException.
	 */
	public static PanelIGDSchemeProperties createCopy( PanelIGDSchemeProperties rhs )
	{
            PanelIGDSchemeProperties p = new PanelIGDSchemeProperties(rhs.getPanelType());
            p.copy(rhs);
            return p;
	}

	public boolean includeMaScale()
	{
            return maWidth.show();
    }
        
        public boolean plotComments() {
            return plotComments;
        }

	public float getMaWidth() { return maWidth.width(); }

	public boolean key()
	{
            return keyWidth.show();
        }

	public float getKeyWidth() { return keyWidth.width(); }

	/**
	 * Column indices are zero-based: level n of the scheme is index n - 1.
	 */
	public boolean plotHier( int i ) { return hierWidths[i].show(); }
	public float hierWidth( int i ) { return hierWidths[i].width(); }

	public int nHier() { return hierWidths.length; }

	public IGDScheme getScheme() { return scheme; }

	public boolean spanEmptyHiers() {
            if (scheme.isMagneto()) {
                //Magnetostratigraphic schemes never span empty columns
                return false;
            }
            return spanEmptyHiers; }
	public boolean useAbrs() { return useAbrs; }
        
            @Override
	public int getIGDSchemeID()
	{
            // 0 stands for no scheme being set.
            return (scheme != null) ? scheme.getID() : 0;
	}

            @Override
	public String getPrefs()
	{
            return getPrefs('|');
	}

            /**
            * Returns a delimited string representation of the properties.
            *
            * @param delim the delimiter
            * @return the representation
            */
	public String getPrefs(char delim)
	{
            // The string constructor reads this layout back: abbreviation flag, span flag,
            // age-scale width, key width and one width per column, then '^' followed by the
            // vertical-text flag, font-size name, well flag, overflow flag and comments flag. Only
            // each ColumnWidth's width is written, not its show flag. Each field is followed by
            // delim, including the last of each part, and '^' does not change with delim, so only
            // '|' output can be parsed back.
            String string = new String();

            String[] props = new String[4 + hierWidths.length];

            int propNo = 0;

            props[propNo++] = "" + (useAbrs ? 1 : 0);
            props[propNo++] = "" + (spanEmptyHiers ? 1 : 0);
            props[propNo++] = "" + maWidth.width();
            props[propNo++] = "" + keyWidth.width();

            for( ColumnWidth hierWidth : hierWidths )
            {
                props[propNo++] = "" + hierWidth.width();
            }

            for( String prop : props )
            {
                string += prop + delim;
            }

            string += "^"; //Extra properties
            props = new String[5];
            props[0] = "" +( vertPref?1:0);
            props[1] = "" +fontSize.name();
            props[2] = "" + (showWellIntervals?1:0);
            props[3] = "" +( hideOverflow?1:0);
            props[4] = "" +( plotComments?1:0);

            for( String prop : props ) {
                string += prop + delim;
            }

            return string;
	}

	/**
	 * Hides each column that has no dated unit overlapping the age range: a unit counts when
	 * getLage() is above min_age and getUage() is below max_age, both strict. With range 100 to
	 * 200, a unit with getUage 150 and getLage 250 counts, but one whose getLage is exactly 100
	 * does not. This method only ever hides columns and never shows one.
	 */
	private void calcWidth( float min_age, float max_age, IGDScheme s )
	{
            int maxHier = IGDIntervalZone.getNHier(s.getIGDType(), true);

            if( maxHier != hierWidths.length )
                throw new IllegalStateException( "Scheme has changed in PanelIGDScheme" );

            Iterator it = s.getUnitBases().iterator();

            boolean[] hasUnits = new boolean[ maxHier ];

            for( int i = 0; i < maxHier; i++ )
                hasUnits[i] = false;

            while( it.hasNext() )
            {
                IGDUnitBase unit = (IGDUnitBase)it.next();

                if( unit.hasAges() && unit.getLage() > min_age && unit.getUage() < max_age )
                {
                    // getHier() is taken as a 1-based level, so a level outside 1..maxHier throws
                    // ArrayIndexOutOfBoundsException.
                    hasUnits[unit.getHier()-1] = true;
                }
            }

            for( int i = 0; i < maxHier; i++ )
            {
                if( !hasUnits[i] )
                    hierWidths[i].showColumn( false );
            }
        }

	/**
	 * Adds width() of every column without checking its show flag.
	 */
	public float getColumnsWidth()
	{
            float total = 0;

            for( ColumnWidth hierWidth : hierWidths )
            {
                total += hierWidth.width();
            }

            return total;
	}

	/**
	 * Column i counts only where hasData[i] is true, and null counts all columns; a non-null array
	 * must be at least as long as hierWidths.
	 */
	public float getColumnsWidth( boolean hasData[] )
	{
            float total = 0;

            for( int i = 0; i < hierWidths.length; i++ )
            {
                total += (hasData==null||hasData[i] ? hierWidths[i].width() : 0);
            }

            return total;
	}

	/**
	 * Falls back to columnWidth when the total is below 1, so a panel whose parts add up to 0
	 * still gets a width of 20 by default.
	 */
	public float getWidth()
	{
            float w = getColumnsWidth() + (includeMaScale() ? getMaWidth() : 0) + (key() ? getKeyWidth() : 0);

            if( w < 1 )
                return columnWidth;
            else
                return w;
	}

	public int getMaxHier()
	{
            return hierWidths.length;
	}

        /**
         * Inverse of getPanelType, using the same type codes.
         */
        private int getIGDType() {
            switch (getPanelType()) {
                case BIOSCHEME:
                    return 4;
                case CHRONOSCHEME:
                    return 3;
                case MAGNETOSCHEME:
                    return 26;
                case LITHOSCHEME:
                    return 2;
                case SEQUENCE:
                    return 10;
                default:
                    throw new IllegalStateException("Illegal panel type: " + getPanelType());
            }
        }

        private static PanelType getPanelType(IGDScheme scheme) {
            switch (scheme.getIGDType()) {
                case 4:
                    return PanelType.BIOSCHEME;
                case 3:
                    return PanelType.CHRONOSCHEME;
                case 2:
                    return PanelType.LITHOSCHEME;
                case 26:
                    return PanelType.MAGNETOSCHEME;
                case 10:
                    return PanelType.SEQUENCE;
                default:
                    throw new IllegalStateException("Illegal scheme type: " + scheme.getIGDType());
            }
        }

            @Override
	public int getnProps() { return PanelIGDSchemeProperties.propNames.length + hierWidths.length; }

    @Override
    public String getPropertyName(int nProp)
    {
        // For non-magnetostratigraphic schemes, case 1 falls through to case 3, whose check also
        // fails, so both indices return the propNames label. For a magnetostratigraphic scheme,
        // index 1 reads Hide labels and index 3 reads Show chron polarity.
        if (nProp < PROP_COLWIDTH_MIN) {
            switch (nProp) {
                case 1:
                    if (scheme.isMagneto()) {
                        return "Hide labels";
                    }
                case 3:
                    if (scheme.isMagneto()) {
                        return "Show chron polarity";
                    }
            }
            return propNames[nProp];
        }
        nProp = nProp - PROP_COLWIDTH_MIN;
        // Column index 0 asks for level 1, since hierarchy levels are numbered from 1.
        return IGDIntervalZone.getHierName( this.getIGDType(), nProp + 1);
    }

    @Override
    public String getToolTipText(int nProp)
    {
            String s;

            switch( nProp ) {
                case PROP_ABR: s = "Use abbreviations for unit names"; break;
                case PROP_VERTTEXT: s = "Prefer vertical unit names, where they fit"; break;
                case PROP_SHOW_WELL: s = "Highlight units which are picked in the block's well(s), if set"; break;
                case PROP_HIDE_OVERFLOW: s = "Clip drawing and text which overflows the panel boundary"; break;
                case PROP_COMMENTS: s = "Add the unit comment to the unit name, if it exists"; break;
                // Settings without a tooltip, including every column row, get null.
                default: s = null;
            }

            return s;
    }

            @Override
	public Object getProperty( int nProp )
	{
            switch( nProp ) {
                case PROP_SCH: return scheme;
                case PROP_ABR: return useAbrs;
                case PROP_COMMENTS: return plotComments;
                case PROP_SPAN: return spanEmptyHiers;
                case PROP_AGESCALE: return maWidth;
                case PROP_KEY: return keyWidth;
                case PROP_FONTSIZE: return fontSize;
                case PROP_VERTTEXT: return vertPref;
                case PROP_SHOW_WELL: return showWellIntervals;
                case PROP_HIDE_OVERFLOW: return hideOverflow;
                // Any other index must be a column row; with assertions off, an index outside that
                // range fails on the array access.
                default: assert nProp >= PROP_COLWIDTH_MIN && nProp < PROP_COLWIDTH_MIN +hierWidths.length;
                    return hierWidths[nProp - PanelIGDSchemeProperties.PROP_COLWIDTH_MIN];
            }
	}

    @Override
    public boolean setProperty(int nProp, Object prop)
    {
            // Returns false without changing anything when the old and new values are both null or
            // are equal; a mismatch in nullness always proceeds. For example, setting PROP_ABR to
            // true while useAbrs is already true returns false.
            if (!((getProperty(nProp) == null) ^ (prop == null))
                    && (getProperty(nProp) == null 
                        || getProperty(nProp).equals(prop))) {
                return false;
            }

            switch (nProp) {
                // The new scheme must have the same type code, so hierWidths keeps the right
                // length and is not rebuilt. Units load before the assignment, so a load failure
                // leaves the old scheme in place.
                case PROP_SCH: {
                    IGDScheme sch = (IGDScheme) prop;

                    if (sch == null) {
                        throw new IllegalArgumentException("Attempt to set null scheme for PanelIGDSchemeProperties");
                    }
                    if (sch.getIGDType() != this.getIGDType()) {
                        throw new IllegalArgumentException("Attempt to set wrong scheme type for PanelIGDSchemeProperties");
                    }
                    try {
                        sch.loadUnits();
                    } catch (java.sql.SQLException e) {
                        throw new RuntimeException("Error loading scheme units", e);
                    }
                    this.scheme = sch;
                    break;
                }
                case PROP_ABR:
                    useAbrs = ((Boolean) prop);
                    break;
                case PROP_COMMENTS:
                    plotComments = (Boolean)prop;
                    break;
                case PROP_SPAN:
                    spanEmptyHiers = ((Boolean) prop);
                    break;
                case PROP_AGESCALE:
                    // Null hides the existing age-scale column instead of replacing it.
                    if (prop == null) {
                        maWidth.showColumn(false);
                    } else {
                        maWidth = (PanelProperties.ColumnWidth) prop;
                    }
                    break;
                case PROP_KEY:
                    keyWidth = ((PanelProperties.ColumnWidth) prop);
                    break;
                case PROP_FONTSIZE:
                    fontSize = ((ChartProperties.FontSize) prop);
                    break;
                case PROP_VERTTEXT:
                    vertPref = ((Boolean) prop);
                    break;
                case PROP_SHOW_WELL:
                    showWellIntervals = ((Boolean) prop);
                    break;
                case PROP_HIDE_OVERFLOW:
                    hideOverflow = ((Boolean) prop);
                    break;
                default:
                    assert nProp >= PROP_COLWIDTH_MIN && nProp < PROP_COLWIDTH_MIN + hierWidths.length;
                    setHierWidth( nProp - PanelIGDSchemeProperties.PROP_COLWIDTH_MIN, (ColumnWidth) prop );
            }

            return true;
	}

	/**
	 * Stores the given object without copying it.
	 */
	void setHierWidth( int column, ColumnWidth colWidth )
	{
            hierWidths[column] = colWidth;
	}

            @Override
	public PanelProperties copy()
	{
            return createCopy( this );
	}

    @Override
    public String getPropertiesString()
    {
        return getPrefs();
    }


    /**
     *
     * @param row
     * @return True if row should be displayed.
     */
            @Override
    public boolean showRow(int row) {
        switch (row) {
            case 5:
                //No key for magnetodb
                return !scheme.isMagneto();
            default:
                return true;
        }
    }

        @Override
    public void copy(PanelProperties pp) {
        if (!(pp instanceof PanelIGDSchemeProperties rhs)) {
            throw new IllegalArgumentException("PanelBiocomsProperties cannot copy " + pp);
        }

        Object property;
        for( int i = 0; i < PROP_COLWIDTH_MIN; i++ ) {
            property = rhs.getProperty(i);
            if (property instanceof ColumnWidth) {
                property = new ColumnWidth( (ColumnWidth)property );
            }

            switch (i) {
                default:
                    //No deep copying needed
                    setProperty(i, property);
            }
        }

        hierWidths = new ColumnWidth[ rhs.hierWidths.length ];

        for( int j = 0; j < hierWidths.length; j++ ) {
            hierWidths[j] = new ColumnWidth( rhs.hierWidths[j] );
        }

        this.colours = rhs.colours;
        this.lithostratIsWest = rhs.lithostratIsWest;
    }

        @Override
    public Class<?> getPropertyClass(int pid) {
        switch (pid) {
            case PROP_SCH:
                return IGDScheme.class;
            case PROP_ABR:
            case PROP_COMMENTS:
            case PROP_SPAN:
            case PROP_VERTTEXT:
            case PROP_SHOW_WELL:
            case PROP_HIDE_OVERFLOW:
                return Boolean.class;
            case PROP_FONTSIZE:
                return ChartProperties.FontSize.class;
            case PROP_AGESCALE:
            default:
                return ColumnWidth.class;
        }
    }


        @Override
    public DataType getDataType() {
        switch (getPanelType()) {
            case BIOSCHEME:
                return DataType.BIOZONE;
            case CHRONOSCHEME:
                return DataType.CHRONOSTRAT;
            case MAGNETOSCHEME:
                return DataType.MAGNETOSTRAT;
            case LITHOSCHEME:
                return DataType.LITHOSTRAT;
            case SEQUENCE:
                return DataType.SEQUENCE;
            default:
                throw new IllegalStateException("Unexpected panel type in PanelIGDScheme");
        }
    }

        @Override
    public int hashCode() {
        int hash = 7;
        hash = 79 * hash + Float.floatToIntBits(this.columnWidth);
        hash = 79 * hash + Objects.hashCode(this.scheme);
        hash = 79 * hash + (this.useAbrs ? 1 : 0);
        hash = 79 * hash + (this.spanEmptyHiers ? 1 : 0);
        hash = 79 * hash + Objects.hashCode(this.maWidth);
        hash = 79 * hash + Objects.hashCode(this.keyWidth);
        hash = 79 * hash + Arrays.deepHashCode(this.hierWidths);
        hash = 79 * hash + (this.colours ? 1 : 0);
        hash = 79 * hash + (this.lithostratIsWest ? 1 : 0);
        hash = 79 * hash + (this.vertPref ? 1 : 0);
        hash = 79 * hash + this.fontSize.hashCode();
        hash = 79 * hash + (this.showWellIntervals ? 1 : 0);
        hash = 79 * hash + Objects.hashCode(this.columnWidth);
        return hash;
    }

        @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelIGDSchemeProperties)) {
            return false;
        }
        if (this.equals(comp)) {
            return true;
        }
        PanelIGDSchemeProperties rhs = (PanelIGDSchemeProperties) comp;
        Object iProp1, iProp2;
        for( int i = 0; i < this.getnProps(); i++) {
            iProp1 = this.getProperty(i);
            iProp2 = rhs.getProperty(i);
            if (iProp1 instanceof PanelProperties.ColumnWidth) {
                if (!((PanelProperties.ColumnWidth)iProp1).isSimilarTo((PanelProperties.ColumnWidth)iProp2)) {
                    return false;
                }
            } else {
                if (!Objects.equals(iProp1, iProp2)) {
                    return false;
                }
            }
        }
        return true;
    }
    
        @Override
    public int[] getTitleRows()
    {
        return titleRows;    	
    }
    
        @Override
    public String getTitleName( int titleNo )
    {
        // Null for any index outside titleNames.
        if( titleNo < 0
                || titleNo > titleNames.length - 1 )
        {
            return null;
        }
        else
        {
            return titleNames[ titleNo ];
        }
    }

    public boolean getHideOverflow() {
        return hideOverflow;
    }

    public boolean getShowWellIntervals() {
        return showWellIntervals;
    }

    public ChartProperties.FontSize getFontSize() {
        return fontSize;
    }

    public boolean getVertPref() {
        return vertPref;
    }
}
