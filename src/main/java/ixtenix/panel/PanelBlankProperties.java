/*
 * Keeps the width and border setting of a blank spacer panel and converts them between a
 * pipe-delimited string and an indexed property table. The string form "width|border|" is written
 * by getPrefs, reused by getPropertiesString, and read back by the constructor. setProperty, copy
 * and isSimilarTo work over the same two indices as getProperty.
 */
package ixtenix.panel;

import java.util.Objects;

class PanelBlankProperties extends PanelProperties
{
    /**
     * These indices serve both the property table and the field positions in the string.
     */
    private static final int PROP_WIDTH             = 0;
    private static final int PROP_BORDER            = 1;
    private static final String[] PROP_NAMES = new String[]
    {
        "Width",
        "Border"
    };
    float width = 10;
    boolean border = false;
    PanelBlankProperties( String props )
    {
        super( PanelType.BLANK );
        // A null or empty string keeps width 10 and no border; fields after index 1 are ignored.
        if( props == null || props.isEmpty() ) return;
        String[] split = props.split( "\\|" );
        for( int i = 0 ; i < split.length ; i++ )
        {
            switch( i )
            {
                case PROP_WIDTH:
                    // Parsed directly, so unlike setProperty, any float is kept, including values
                    // below 1.
                    width = Float.parseFloat( split[i] );
                    break;
                case PROP_BORDER:
                    border = Integer.parseInt( split[i] ) == 1;
                    break;
            }
        }
    }
    @Override
    public String getPropertiesString()
    {
        return this.getPrefs();
    }
    @Override
    public String getPrefs()
    {
        String string = "";
        String[] props = new String[PROP_NAMES.length];
        props[PROP_WIDTH] = ""+width;
        props[PROP_BORDER] = ""+(border?1:0);
        for( String prop : props )
            string += prop+"|";
        return string;
    }
    @Override
    public int getnProps()
    {
        return PROP_NAMES.length;
    }
    @Override
    public String getPropertyName( int nProp )
    {
        return PROP_NAMES[nProp];
    }
    @Override
    public Object getProperty( int nProp )
    {
        switch( nProp )
        {
            case PROP_WIDTH:
                // Width is exposed truncated to an int.
                return (int) width;
            case PROP_BORDER:
                return border;
        }
        // Unknown indices yield null rather than an exception.
        return null;
    }
    @Override
    public boolean setProperty( int nProp, Object prop )
    {
        // Compares by reference, not value; an unchanged whole-number width is still rejected by
        // setPanelWidth.
        if( prop != getProperty(nProp) )
            switch( nProp )
            {
                case PROP_WIDTH:
                    // Accepts any value whose text parses as a float.
                    return setPanelWidth( Float.parseFloat( prop.toString() ) );
                case PROP_BORDER:
                    border = (Boolean)prop;
                    return true;
            }
        return false;
    }
    /**
     * Accepts widths of at least 1 whose whole part differs from the current one. From 10, 10.7 is
     * rejected and 11 is accepted.
     */
    private boolean setPanelWidth( float panelWidth )
    {
        if( panelWidth >= 1 && Math.abs((int)width - (int)panelWidth) >= 1 )
        {
            width = panelWidth;
            return true;
        }
        return false;
    }
    @Override
    public Class<?> getPropertyClass( int nProp )
    {
        switch( nProp )
        {
            case PROP_WIDTH:
                return Integer.class;
        }
        // Every index other than width reports Boolean.
        return Boolean.class;
    }
    private static PanelBlankProperties createCopy( PanelBlankProperties rhs )
    {
        // Starts from defaults and then copies each property across.
        PanelBlankProperties p = new PanelBlankProperties( null );
        p.copy( rhs );
        return p;
    }
    @Override
    public PanelProperties copy()
    {   return createCopy( this );
    }
    @Override
    public void copy( PanelProperties pp )
    {
        if( !(pp instanceof PanelBlankProperties) )
            throw new IllegalArgumentException( "PanelBlankProperties cannot copy "+pp );
        PanelBlankProperties rhs = (PanelBlankProperties)pp;
        // Each property passes through setProperty, so the width is copied only when it is at
        // least 1 and its whole part differs.
        for( int i = 0 ; i < getnProps() ; i++ )
        {
            this.setProperty( i, rhs.getProperty( i ) );
        }
    }
    @Override
    public int hashCode()
    {
        // Combines width bits and the border flag with the multiplier 53.
        int hash = 5;
        hash = 53 * hash + Float.floatToIntBits( this.width );
        hash = 53 * hash + (this.border?1:0);
        return hash;
    }
    @Override
    public boolean isSimilarTo( PanelProperties comp )
    {
        if( !(comp instanceof PanelBlankProperties) ) return false;
        if( equals(comp) ) return true;
        PanelBlankProperties rhs = (PanelBlankProperties)comp;
        for( int i = 0 ; i < getnProps() ; i++ )
        {
            switch( i )
            {
                case PROP_WIDTH:
                    if( Math.abs( this.width - rhs.width ) > 3 )
                        return false;
                    break;
                default:
                    if( !Objects.equals( getProperty( i ), rhs.getProperty( i ) ) )
                        return false;
            }
        }
        return true;
    }
}
