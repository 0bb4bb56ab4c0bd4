/*
 * Holds the display settings of a biocoms panel: width, sample and analyst labels, analyst and
 * discipline filters, per-discipline colours, font size and occurrence comments. It moves them
 * between three forms: a pipe-delimited string, an indexed property table and typed getters. The
 * string constructor reads the field layout that getPropertiesString writes, while getProperty,
 * setProperty and getPropertyClass use the PROP_ indices that also index propNames. A null analyst
 * list or discipline set means no filter, and useAnalyst and useDisc accept everything in that
 * case. copy and createCopy duplicate state property by property, and isSimilarTo compares two
 * instances loosely.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.user.Userdef;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import ixtenix.core.ChartProperties;

import ixtenix.util.colour.ColourUtils;

class PanelBiocomsProperties extends PanelProperties
{
    /**
     * Display names in PROP_ index order; getnProps returns this array's length, so the loops in
     * copy and isSimilarTo visit exactly these indices.
     */
    private static final String[] propNames = new String[]
    {
        "Panel width",
        "Show sample",
        "Show analyst",
        "Analyst colours",
        "Analysts",
        "Disciplines",
        "Use colours",
        Discipline.MICRO.getAbr(false)+" colour", Discipline.NANNO.getAbr(false)+" colour", Discipline.PALY.getAbr(false)+" colour", Discipline.MACRO.getAbr(false)+" colour",
        "Alternate colours",
        "Font size",
        "Occurrence comments"
    };
    /**
     * The PROP_ constants index propNames and the getProperty/setProperty switches; they are not
     * the field positions in the saved string.
     */
    public static final int PROP_WIDTH = 0;
    public static final int PROP_DRAW_SAMPLES = 1;
    public static final int PROP_DRAW_ANALYSTS = 2;
    public static final int PROP_ANALY_COLOUR = 3;
    public static final int PROP_ANALYSTS = 4;
    public static final int PROP_DISCS = 5;
    public static final int PROP_COLOURS = 6;
    public static final int PROP_COL_M = 7;
    public static final int PROP_COL_N = 8;
    public static final int PROP_COL_P = 9;
    public static final int PROP_COL_A = 10;
    public static final int PROP_ALTCOLOURS = 11;
    public static final int PROP_FONTSIZE = 12;
    public static final int PROP_OCC_COMMENTS = 13;
    
    /**
     * Default 70; setPanelWidth replaces it only with values above 10.
     */
    float panelWidth = 70;
    boolean drawSamples = true;
    boolean drawAnalyst = true;
    private boolean useAnalystColours;
    /**
     * Abbreviations of the analysts to show; null means no analyst filter, and the code stores
     * empty lists as null.
     */
    private List<String> analysts;
    /**
     * Disciplines to show; null means all disciplines, and setProperty stores null for an empty
     * set or for one as large as Discipline.values().
     */
    private Set<Discipline> discs;
    private boolean useAltColour;
    private ChartProperties.FontSize fontSize;
    /**
     * A single grey shared by every instance through getAltColour.
     */
    private static final Color altColour = new Color( 110, 110, 110 );
    boolean useColours;
    /**
     * One colour per Discipline; both constructors fill every value, which hashCode relies on when
     * it hashes each entry.
     */
    EnumMap<Discipline,Color> colours;
    boolean occComments;
        
    
    /**
     * Defaults: no analyst or discipline filter, analyst and alternate colours on, small font,
     * discipline colours off, and each discipline starting with its own Discipline colour.
     */
    PanelBiocomsProperties()
    {
        super( PanelType.BIOCOMS );
        analysts = null;
        useAnalystColours = true;
        useAltColour = true;
        fontSize = ChartProperties.FontSize.SMALL;
        useColours = false;
        colours = new EnumMap( Discipline.class );
        for( Discipline disc : Discipline.values() )
            colours.put( disc, disc.getColour() );
        occComments = false;
    }
    
    /**
     * Starts from defaults and then overwrites them through copy(PanelProperties).
     */
    public static PanelBiocomsProperties createCopy( PanelBiocomsProperties rhs )
    {
        PanelBiocomsProperties p = new PanelBiocomsProperties();
        p.copy( rhs );
        return p;
    }
    
    /**
     * Parses a pipe-delimited settings string on top of the defaults; a null or empty analysts
     * collection means no analyst filter, and a null prop keeps every default.
     */
    PanelBiocomsProperties( String prop, Collection<String> analysts )
    {
        super( PanelType.BIOCOMS );
        useAnalystColours = true;
        useAltColour = true;
        fontSize = ChartProperties.FontSize.SMALL;
        useColours = false;
        colours = new EnumMap( Discipline.class );
        for( Discipline disc : Discipline.values() )
            colours.put( disc, disc.getColour() );
        occComments = false;
        
        if( analysts != null && !analysts.isEmpty() ) this.analysts = new LinkedList( analysts );
        else this.analysts = null;
        
        if( prop == null ) return;
        // String.split drops trailing empty fields, so the final | written by getPropertiesString
        // adds no element, and a short string leaves the later settings at their defaults.
        String[] s = prop.split( "\\|" );
        // Field positions follow the layout written by getPropertiesString, not the PROP_ indices
        for( int i = 0 ; i < s.length ; i++ )
        {
            switch( i )
            {
                case 0:
                    // Goes through setPanelWidth, so a stored width of 10 or less, or one whose
                    // whole part is within 1 of the default 70, leaves the width at 70.
                    setPanelWidth( Float.parseFloat( s[i] ) );
                    break;
                case 1:
                    drawSamples = Integer.parseInt( s[i] ) == 1;
                    break;
                case 2:
                    drawAnalyst = Integer.parseInt( s[i] ) == 1;
                    break;
                case 3:
                    useAnalystColours = Integer.parseInt( s[i] ) == 1;
                    break;
                case 4:
                    useAltColour = Integer.parseInt( s[i] ) == 1;
                    break;
                case 5:
                    try
                    {
                        fontSize = ChartProperties.FontSize.valueOf( s[i] );
                    }
                    catch( IllegalArgumentException e ){ e.printStackTrace(); fontSize = ChartProperties.FontSize.SMALL; }
                    break;
                case 6:
                    // An empty field means no discipline filter, so discs stays null.
                    if( !s[i].isEmpty() )
                    {
                        // Disciplines are stored as comma-separated single characters, as
                        // getPropertiesString writes them.
                        String[] discStrings = s[i].split( "\\," );
                        discs = new HashSet();
                       for( String ds : discStrings )
                            discs.add( Discipline.getDisc( ds ) );
                    }
                    break;
                case 7:
                    useColours = Integer.parseInt( s[i] ) == 1;
                    break;
                case 12:
                    occComments = Integer.parseInt( s[i] ) == 1;
                    break;
                // Every field from index 8 onward, apart from 12, is a colour entry: its first
                // character selects the discipline and the remainder is the colour text. Entries
                // whose character matches no discipline are ignored.
                default:
                    Discipline disc = Discipline.getDisc( s[i].charAt( 0 ) );
                    if( disc != null )
                        colours.put( disc, ColourUtils.getColour( s[i].substring( 1 ) ) );
                    break;
            }
        }
    }
    
    /**
     * A null discs means no filter, so every discipline passes.
     */
    public boolean useDisc( Discipline discID )
    {
        if( getDiscs() == null ) return true;
        return getDiscs().contains( discID );
    }
    
    /**
     * A null analyst list means no filter, so every analyst passes.
     */
    public boolean useAnalyst( String analyst )
    {
        if( getAnalysts() == null ) return true;
        return getAnalysts().contains( analyst );
    }
    
    
    public int getnProps()
    {
        return propNames.length;
    }
    
    public String getPropertyName( int nProp )
    {
        return propNames[nProp];
    }
    
    /**
     * Width is returned truncated to an int, so the table shows whole units; the four colour
     * indices map to disciplines through getColDisc.
     */
    public Object getProperty( int nProp )
    {
        switch( nProp )
        {
            case PROP_WIDTH:
                return (int)getPanelWidth();
            case PROP_DRAW_SAMPLES:
                return drawSamples();
            case PROP_DRAW_ANALYSTS:
                return drawAnalyst();
            case PROP_ANALY_COLOUR:
                return useAnalystColours();
            case PROP_ANALYSTS:
                return getAnalysts();
            case PROP_DISCS:
                return getDiscs();
            case PROP_ALTCOLOURS:
                return useAltColour();
            case PROP_FONTSIZE:
                return getFontSize();
            case PROP_COLOURS:
                return useColours;
            case PROP_COL_M: case PROP_COL_N: case PROP_COL_P: case PROP_COL_A:
                return colours.get( getColDisc( nProp ) );
            case PROP_OCC_COMMENTS:
                return occComments;
        }
        // Reached only for indices outside 0 to 13.
        throw new IllegalArgumentException(new StringBuilder().append( "No property at: " ).append( nProp ).toString() );
    }
    
    public Class<?> getPropertyClass( int nProp )
    {
        switch( nProp )
        {
            case PROP_WIDTH:
                return Integer.class;
            case PROP_DRAW_SAMPLES: case PROP_DRAW_ANALYSTS: case PROP_ANALY_COLOUR: case PROP_ALTCOLOURS: case PROP_COLOURS: case PROP_OCC_COMMENTS:
                return Boolean.class;
            case PROP_ANALYSTS:
                return Userdef[].class;
            case PROP_DISCS:
                return Discipline[].class;
            case PROP_FONTSIZE:
                return ChartProperties.FontSize.class;
            case PROP_COL_M: case PROP_COL_N: case PROP_COL_P: case PROP_COL_A:
                return Color.class;
            default:
                throw new IllegalArgumentException(new StringBuilder().append( "No property at: " ).append( nProp ).toString() );
        }
    }
    
    /**
     * Returns true only when the stored setting actually changes.
     */
    public boolean setProperty( int nProp, Object prop )
    {
        // The XOR is true when exactly one of the old and new values is null. Otherwise both are
        // null or both are set, and the call returns false when both are null or the two are
        // equal.
        if( !(getProperty(nProp)==null^ prop==null) )
        {
            if( getProperty(nProp)==null || getProperty(nProp).equals(prop)) return false;
        }
        switch( nProp )
        {
            case PROP_WIDTH:
                // Width accepts a Float or anything whose text parses as a float. For example, an
                // Integer 72 from the table becomes 72.0 and is applied if it passes
                // setPanelWidth.
                if( prop instanceof Float ) return setPanelWidth( (Float)prop );
                else return setPanelWidth( Float.parseFloat( prop.toString() ) );
            case PROP_DRAW_SAMPLES:
                drawSamples = (Boolean)prop;
                return true;
            case PROP_DRAW_ANALYSTS:
                drawAnalyst = (Boolean)prop;
                return true;
            case PROP_ANALY_COLOUR:
                useAnalystColours = (Boolean)prop;
                return true;
            case PROP_ANALYSTS:
                // Anything that is not a Collection clears the analyst filter.
                if( !( prop instanceof Collection ) )
                {
                    analysts = null;
                    return true;
                }
                analysts = new LinkedList();
                // Only Userdef elements count; each adds its abbreviation, and the list is then
                // sorted so its order does not depend on the input.
                for( Object o : (Collection)prop )
                {
                    if( o instanceof Userdef )
                        analysts.add( ((Userdef)o).getAbr() );
                }
                Collections.sort( analysts );
                // An empty result is stored as null, meaning all analysts.
                if( analysts.isEmpty() ) analysts = null;
                return true;
            case PROP_DISCS:
                if( prop instanceof Set )
                {
                    discs = new HashSet((Set)prop);
                    // Selecting no discipline and selecting every discipline both mean no filter,
                    // and both are stored as null.
                    if( discs.isEmpty() || discs.size()==Discipline.values().length ) discs = null;
                }
                else discs = null;
                return true;
            case PROP_ALTCOLOURS:
                useAltColour = (Boolean)prop;
                return true;
            case PROP_FONTSIZE:
                fontSize = (ChartProperties.FontSize)prop;
                return true;
            case PROP_COLOURS:
                useColours = (Boolean)prop;
                return true;
            case PROP_COL_M: case PROP_COL_N: case PROP_COL_P: case PROP_COL_A:
                colours.put( getColDisc( nProp ), (Color)prop );
                return true;
            case PROP_OCC_COMMENTS:
                occComments = (Boolean)prop;
                return true;
        }
        throw new IllegalArgumentException(new StringBuilder().append( "No property at: " ).append( nProp ).toString() );
    }
    
    /**
     * Combines every setting with the multiplier 67, including the colour of each discipline in
     * Discipline.values() order.
     */
    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 67 * hash + Float.floatToIntBits( this.panelWidth );
        hash = 67 * hash + (this.drawSamples?1:0);
        hash = 67 * hash + (this.drawAnalyst?1:0);
        hash = 67 * hash + (this.useAnalystColours?1:0);
        hash = 67 * hash + (this.analysts != null ? this.analysts.hashCode() : 0);
        hash = 67 * hash + (this.discs != null ? this.discs.hashCode() : 0);
        hash = 67 * hash + (this.useAltColour? 1:0);
        hash = 67 * hash + (this.fontSize != null ? this.fontSize.hashCode() : 0);
        hash = 67 * hash + (this.useColours?1:0);
        hash = 67 * hash + (this.occComments?1:0);
        for( Discipline disc : Discipline.values() )
            hash = 67 * hash + colours.get( disc ).hashCode();
        return hash;
    }

    /**
     * Two panels count as similar when every property except the four colours matches and their
     * widths differ by at most 3. For example, widths 70 and 73 are similar, but 70 and 74 are
     * not.
     */
    @Override
	public boolean isSimilarTo( PanelProperties comp )
    {
        if( !(comp instanceof PanelBiocomsProperties) ) return false;
        if( equals(comp) ) return true;
        PanelBiocomsProperties rhs = (PanelBiocomsProperties)comp;
        
        for( int i = 0 ; i < getnProps() ; i++ )
        {
            Object iProp1 = getProperty( i );
            Object iProp2 = rhs.getProperty( i );
            
            switch( i )
            {
                case PROP_WIDTH:
                    if( Math.abs( this.panelWidth - rhs.panelWidth ) > 3 )
                        return false;
                    break;
                case PROP_COL_M: case PROP_COL_N: case PROP_COL_P: case PROP_COL_A:
                    break;
                default:
                    if( !Objects.equals( iProp1, iProp2 ) )
                        return false;
            }
        }
        return true;
    }
    
    @Override
	public PanelProperties copy()
    {
        return PanelBiocomsProperties.createCopy(this);
    }

    /**
     * Writes 13 pipe-terminated fields in the order the string constructor reads them: width, four
     * flags, font name, comma-separated discipline characters, the colour switch, one
     * character-plus-colour field per discipline from index 8, and then the comments flag at 12.
     */
    @Override
    public String getPropertiesString()
    {
        String[] props = new String[13];
        props[0] = ""+getPanelWidth();
        props[1] = ""+((drawSamples()?1:0));
        props[2] = ""+(drawAnalyst()?1:0);
        props[3] = ""+(useAnalystColours()?1:0);
        props[4] = ""+(useAltColour()?1:0);
        props[5] = ""+getFontSize().name();
        String disc = "";
        // A null filter writes an empty field, which the parser reads back as no filter.
        if( getDiscs() != null )
            for( Discipline d : getDiscs() )
            {
                if( !disc.isEmpty() ) disc += ",";
                disc += d.getChar();
            }
        props[6] = disc;
        props[7] = ""+(useColours?1:0);
        int i = 8;
        // Colours are written in Discipline.values() order starting at field 8.
        for( Discipline d : Discipline.values() )
            props[ i++ ] = d.getChar()+ColourUtils.DBColourString( colours.get( d ), false, false );
        props[12] = ""+(occComments?1:0);
        String string = "";
        for( String prop : props )
            string += prop+"|";
        return string;
    }
    
    @Override
    public void copy( PanelProperties pp )
    {
        // Only biocoms properties can be copied; any other type is rejected.
        if( !(pp instanceof PanelBiocomsProperties) )
            throw new IllegalArgumentException( "PanelBiocomsProperties cannot copy "+pp );
        PanelBiocomsProperties rhs = (PanelBiocomsProperties)pp;
        for( int i = 0 ; i < getnProps() ; i++ )
        {
            switch( i )
            {
                // Copied directly because setProperty keeps only Userdef elements, while
                // getAnalysts holds strings.
                case PROP_ANALYSTS:
                    analysts = rhs.getAnalysts()!=null ? new LinkedList(rhs.getAnalysts()) : null;
                    break;
                case PROP_DISCS:
                    // Copied directly rather than through setProperty, which would turn a full set
                    // into null.
                    discs = rhs.getDiscs()!=null ? new HashSet(rhs.getDiscs()) : null;
                    break;
                case PROP_COL_M: case PROP_COL_N: case PROP_COL_P: case PROP_COL_A:
                    colours.put( getColDisc( i ), rhs.colours.get( getColDisc( i ) ) );
                    break;
                default:
                    // The remaining settings pass through setProperty, so the width is subject to
                    // setPanelWidth's limits.
                    this.setProperty( i, rhs.getProperty( i ) );
            }
        }
    }
    
    /**
     * Maps the four colour indices to their disciplines; any other index trips the assertion when
     * assertions are enabled and otherwise yields MACRO.
     */
    private Discipline getColDisc( int prop )
    {
        switch( prop )
        {
            case PROP_COL_M:
                return Discipline.MICRO;
            case PROP_COL_N:
                return Discipline.NANNO;
            case PROP_COL_P:
                return Discipline.PALY;
            case PROP_COL_A:
                return Discipline.MACRO;
        }
        assert false;
        return Discipline.MACRO;
    }
    
    /**
     * Stores an empty list as null before returning it, so callers see null for no filter.
     */
    public List<String> getAnalystList()
    {
        if( analysts != null && analysts.isEmpty() )
        {
            analysts = null;
        }
        return analysts;
    }

    public float getPanelWidth()
    {
        return panelWidth;
    }

    /**
     * Accepts only widths above 10 whose whole part differs from the current one by more than 1.
     * From 70, 71.9 is rejected (71 − 70 = 1) and 72 is accepted; the return value reports whether
     * the width changed.
     */
    private boolean setPanelWidth( float panelWidth )
    {
        if( panelWidth > 10 && Math.abs((int)this.panelWidth - (int)panelWidth) > 1 )
        {
            this.panelWidth = panelWidth;
            return true;
        }
        return false;
    }

    public static Color getAltColour()
    {
        return altColour;
    }

    public boolean drawSamples()
    {
        return drawSamples;
    }

    public boolean drawAnalyst()
    {
        return drawAnalyst;
    }

    public boolean useAnalystColours()
    {
        return useAnalystColours;
    }

    public List<String> getAnalysts()
    {
        return analysts;
    }

    public Set<Discipline> getDiscs()
    {
        return discs;
    }

    public boolean useAltColour()
    {
        return useAltColour;
    }

    public ChartProperties.FontSize getFontSize()
    {
        return fontSize;
    }

    /**
     * Writes the width, flag and font fields in the same order as the start of
     * getPropertiesString, without filters or colours.
     */
    @Override
    public String getPrefs()
    {
        String string = new String();
        String[] props = new String[11];
        props[0] = ""+getPanelWidth();
        props[1] = ""+((drawSamples()?1:0));
        props[2] = ""+(drawAnalyst()?1:0);
        props[3] = ""+(useAnalystColours()?1:0);
        props[4] = ""+(useAltColour()?1:0);
        props[5] = ""+getFontSize().name();
        for( String prop : props )
            string += prop+"|";
        return string;
    }
}
