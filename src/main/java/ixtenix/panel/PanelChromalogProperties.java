/*
 * Holds the settings of a chromalog panel: a column width, a directory of source files and the
 * depth units of those files. The settings round-trip through a pipe-separated string. The String
 * constructor reads the fields in the order width, directory, units, and getPrefs writes them back
 * in that same order. Indexed accessors keyed by the PROP_ constants expose the same three values
 * to a property editor, together with their names, tooltips and classes. copy and createCopy
 * duplicate the fields, and equals and isSimilarTo compare them strictly or loosely.
 */
package ixtenix.panel;

import java.io.File;
import java.util.Objects;

import model3.DataType;

import com.stratadata.util.depth.DepthUnits;

public class PanelChromalogProperties extends PanelProperties
{
    /**
     * Stored as a float, but setColWidth only ever stores whole values and getProperty hands it
     * out truncated to an int.
     */
    float        columnWidth = 40f;
    File         dir;
    DepthUnits   units = DepthUnits.M;

    private final static String[]    propNames =
    {
    "Column width",
    "Directory of files",
    "File units"
    };

    public final static int    PROP_COLWIDTH   = 0;
    public final static int    PROP_FILE   = 1;
    public final static int    PROP_UNITS   = 2;
    
    /**
     * Indexed by the same numbers as propNames and the PROP_ constants, so the three arrays and
     * constants must stay in step.
     */
    private final static String[] TOOLTIP_TEXT = new String[PanelChromalogProperties.propNames.length];
    static
    {
    	TOOLTIP_TEXT[0] = "Column width";
    	TOOLTIP_TEXT[1] = "Directory/folder containing the chromalog source file(s). File is of type .txt and name must match the well code.";
    	TOOLTIP_TEXT[2] = "ft/m units of source file";
    }

    /**
     * A null prefs leaves the defaults, and fields past the third are ignored. A bad number stops
     * parsing, so later fields keep their defaults; for example "abc|/data|F" changes nothing,
     * because the width comes first.
     */
    PanelChromalogProperties(String prefs)
    {
    	super(PanelType.CHROMALOG);
    	if(prefs == null)
    		return;
        // The pipe is escaped because split takes a regular expression. The trailing empty field
        // left by the closing pipe that getPrefs writes is dropped by split.
        String[] s = prefs.trim().split("\\|");
        for(int i=0; i<s.length; i++)
        {
        	try
        	{
        		switch(i)
        		{
        		case 0:
        			columnWidth = Float.parseFloat(s[i]);
        			break;
        		case 1:
        			dir = new File(s[i]);
        			break;
        		case 2:
        			units = DepthUnits.getUnits(s[i].charAt(0));
        			break;
        		}
        	}
            catch(NumberFormatException nfe)
            {
                System.out.println("Number format exception in PanelChromalogProperties init: " + nfe.getMessage() + " " + i + " " + prefs);
                return;
            }
    	}
    }
    
    @Override
    public String getPropertiesString() 
    {
		return getPrefs();
    }
    
    @Override
    public String getToolTipText(int nProp)
    {
    	// Indices past the last property give null instead of an array exception.
    	if(nProp >= TOOLTIP_TEXT.length)
    		return null;
    	return TOOLTIP_TEXT[nProp];
    }
    
    @Override
    public String getPrefs()
    {
        // Builds e.g. "40.0|/data|" followed by the unit abbreviation and a final pipe. A null
        // directory writes an empty field.
        String string = new String();
        String[] props = new String[3];
        props[0] = "" + columnWidth;
        props[1] = "" + (dir != null ? dir.getAbsolutePath() : "");
        props[2] = "" + units.getAbr();
        for(String prop:props)
        {
        	string = string + prop + "|";
		}
        return string;
    }
    
    @Override
	public int getnProps()
	{
		return propNames.length;
	}

    @Override
	public String getPropertyName(int nProp) 
	{
		if(nProp < propNames.length)
			return propNames[nProp];
		return null;
	}

	@Override
	public Object getProperty(int nProp) 
	{
		switch(nProp)
		{
		case PROP_COLWIDTH:
			// Returned as an int so the editor receives an Integer, matching getPropertyClass.
			return (int)columnWidth;
		case PROP_FILE:
			return dir;
		case PROP_UNITS:
			return units;
		default:
			assert false;
		}
		return null;
	}
	
	/**
	 * 
	 * @param colWidth
	 * @return Whether the call changed anything
	 */
	private boolean setColWidth(float colWidth)
	{
        // Accepts only a change of at least one whole unit to a truncated value from 5 to 249. For
        // example, with a current width of 40, 40.9 is ignored, 3 is rejected and 100.7 is stored
        // as 100.
        if(Math.abs((int)columnWidth - (int)colWidth) >= 1 && (int)colWidth > 4 && (int)colWidth < 250)
        {
            columnWidth = (int)colWidth;
            return true;
        }
        return false;
	}

	/**
	 * <p>
	 * The column width may be given as a String or a Float.
	 * </p>
	 * 
	 * @param nProp
	 * @param prop
	 */
	@Override
	public boolean setProperty(int nProp, Object prop) 
	{
		// Skips the update when the new value equals the current one. Because the width is
		// reported as an Integer, only an Integer argument can match it; a Float or String width
		// always goes on to setColWidth.
		if((getProperty(nProp) == null) ^ (prop == null) || (getProperty(nProp) != null && !getProperty(nProp).equals(prop)))
		{
			//Only store properties if they are different to the current ones
		}
		else
			return false;

		switch(nProp)
		{
		case PROP_COLWIDTH:
			if(prop instanceof String)
				setColWidth(Float.parseFloat((String) prop));
			else
				setColWidth(((Number) prop).floatValue());
			break;
		case PROP_UNITS:
			units = (DepthUnits) prop;
			break;
		case PROP_FILE:
			// The value must name an existing directory; otherwise dir keeps its old value and
			// false is returned.
			File file = (File) prop;
			if(!file.exists())
			{
				System.out.println("file does not exist");
				return false;
			}
			if(!file.isDirectory())
			{
				System.out.println("file is not a directory");
				return false;
			}
			dir = (File) prop;
			break;
		}
		return true;
	}
	
	@Override
	public Class<?> getPropertyClass(int nProp)
	{
		switch(nProp)
		{
		case PROP_COLWIDTH:
			return Integer.class;
		case PROP_UNITS:
			return DepthUnits.class;
		case PROP_FILE:
			return File.class;
		default:
			assert false;
		}
		return null;
	}
    
    /**
     * Empty version.
     */
	public PanelChromalogProperties()
	{
    	super(PanelType.CHROMALOG);
    }
    
    public static PanelChromalogProperties createCopy(PanelChromalogProperties rhs)
    {
    	// Starts from the defaults and then overwrites all three fields through
    	// copy(PanelProperties).
    	PanelChromalogProperties p = new PanelChromalogProperties();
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
    	// Both the class and the panel type must match before any field is overwritten.
    	if(!(pp instanceof PanelChromalogProperties))
    		throw new IllegalArgumentException("PanelChromalogProperties cannot copy " + pp);
    	if(pp.getPanelType() != this.getPanelType())
    		throw new IllegalArgumentException("Panel type mismatch in PanelChromalogProperties copy: " + getPanelType() + " : " + pp.getPanelType());
    	PanelChromalogProperties rhs = (PanelChromalogProperties)pp;

    	columnWidth = rhs.columnWidth;
    	dir = rhs.dir;
    	units = rhs.units;
    }
    
	@Override
	public boolean isSimilarTo(PanelProperties comp)
	{
		if(!(comp instanceof PanelChromalogProperties))
			return false;
		if(this.equals(comp))
			return true;
		PanelChromalogProperties rhs = (PanelChromalogProperties)comp;

    	// Widths count as similar within 3 (40 and 43 match, 40 and 43.5 do not), while directory
    	// and units must be equal.
    	for(int i=0; i<getnProps(); i++)
    	{
    		switch(i)
    		{
    		case PROP_COLWIDTH:
    			if(Math.abs(columnWidth - rhs.columnWidth) > 3)
    				return false;
    			break;
    		default:
    			Object iProp1 = getProperty(i);
    			Object iProp2 = rhs.getProperty(i);
				if(!Objects.equals(iProp1, iProp2))
					return false;
    		}
    	}
		return true;
	}
	
	@Override
	public DataType getDataType()
	{
		return null;
	}

	@Override
	public int hashCode() 
	{
		int hash = 5;
		// Units are left out of the hash, which is still consistent with equals, because equal
		// objects also have equal widths and paths.
		hash = 19 * hash + Float.floatToIntBits(this.columnWidth);
		hash = 19 * hash + Objects.hashCode(this.dir != null ? this.dir.getAbsolutePath() : null);
		return hash;
	}

	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj) 
		{
			return true;
		}
		if (obj == null) 
		{
			return false;
		}
		if (getClass() != obj.getClass()) 
		{
			return false;
		}
		final PanelChromalogProperties other = (PanelChromalogProperties) obj;
		// Compares exact float bits, so widths of 40.0 and 40.5 make the objects unequal even
		// though isSimilarTo treats them alike.
		if (Float.floatToIntBits(this.columnWidth) != Float.floatToIntBits(other.columnWidth)) 
		{
			return false;
		}
		if (!Objects.equals(this.dir, other.dir)) 
		{
			return false;
		}
		if (this.units != other.units) 
		{
			return false;
		}
		return true;
	}
}
