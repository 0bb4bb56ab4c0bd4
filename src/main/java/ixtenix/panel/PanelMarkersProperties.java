/*
 * Holds the two settings of a markers panel, a float width and a flag for showing depths, and
 * converts them to and from a pipe-separated string such as "30.0|1|". The generic index-based
 * accessors are the single path through which setProperty, copy and isSimilarTo read and write
 * values. As a result, the width is exposed as a whole number even though it is stored as a float.
 */
package ixtenix.panel;

import java.util.Objects;

class PanelMarkersProperties extends PanelProperties {
	float  width   = 30f;
	boolean depths = true;
	
	private static final int PROP_WIDTH = 0;
	private static final int PROP_DEPTHS = 1;
	private static final String[] propNames = {"Panel width", "Show depths"};

	/**
	 * A null string keeps the defaults. Otherwise fields are read in index order, so "45.5|0"
	 * gives width 45.5 and depths false. The first unparsable field stops parsing, and every later
	 * field keeps its default.
	 */
	PanelMarkersProperties(String props) {
		super(PanelType.MARKERS);
		if(props == null) {
			return;
		}
		String[] split = props.split("\\|");
		for(int i = 0;i < split.length;i++) {
			try {
				switch(i) {
					case PROP_WIDTH:
						width = Float.parseFloat(split[i]);
						break;
					case PROP_DEPTHS:
						depths = Integer.parseInt (split[i]) == 1;
						break;
				}
			}
			catch(NumberFormatException ex) {
				System.out.println("Number format exception in PanelMarkersProperties init: " + ex.getMessage() + " " + i + " " + props);
				return;
			}
		}
	}

    @Override
	public String getPrefs() {
		String string = "";
		// Writes the width first and then depths as 1 or 0, each followed by a pipe, which matches
		// the order the constructor reads them.
		for(String prop : new String[]{width + "", (depths ? 1 : 0) + ""}) {
			string += prop + "|";
		} 
		return string;
	}
    
    /**
     * @return a string representation of all the properties in this object.
     */
    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

	@Override
	public int getnProps() {
		return propNames.length;
	}

	@Override
	public String getPropertyName(int nProp) {
		return propNames[nProp];
	}

	@Override
	public Object getProperty(int nProp) {
		switch(nProp) {
			case PROP_WIDTH:
				return (int) width;
			case PROP_DEPTHS:
				return depths;
			default:
				throw new IllegalArgumentException("No property at: " + nProp);
		}
	}

	@Override
	public boolean setProperty(int nProp, Object prop) {
		if(prop == getProperty(nProp)) {
			return false;
		}
		switch(nProp) {
			case PROP_WIDTH:
				if(prop instanceof Float) {
					return setPanelWidth((Float)prop);
				} else {
					// Non-Float values, such as the Integer that getProperty returns, are parsed
					// from their text form.
					return setPanelWidth(Float.parseFloat(prop.toString()));
				}
			case PROP_DEPTHS:
				depths = ((Boolean)prop);
				break;
			default:
				throw new IllegalArgumentException("No property at: " + nProp);
		}
		return true;
	}

	private boolean setPanelWidth(float panelWidth) {
		// Rejects widths below 5 and NaN. It also rejects any change that leaves the integer part
		// the same: from 30.2, the value 30.9 is refused but 31.0 is accepted.
		if(!(panelWidth >= 5) || Math.abs((int)width - (int)panelWidth) < 1) {
			return false;
		}
		width = panelWidth;
		return true;
	}

	@Override
	public Class<?> getPropertyClass(int nProp) {
		switch(nProp) {
			case PROP_WIDTH:
				return Integer.class;
			case PROP_DEPTHS:
				return Boolean.class;
		}
		return null;
	}
	
	@Override
	public PanelProperties copy() {
		return createCopy(this);
	}
	
	@Override
	public void copy(PanelProperties pp) {
		if(!(pp instanceof PanelMarkersProperties)) {
			throw new IllegalArgumentException("PanelMarkersProperties cannot copy " + pp);
		}
		PanelMarkersProperties rhs = (PanelMarkersProperties) pp;
		// Copies through the index accessors. The width therefore arrives as the truncated int
		// from getProperty and must pass the same checks as any other setProperty call.
		for(int i = 0;i < getnProps();i++) {
			this.setProperty(i, rhs.getProperty(i));
		}
	}
	
	public static PanelMarkersProperties createCopy(PanelMarkersProperties rhs) {
		PanelMarkersProperties p = new PanelMarkersProperties(null);
		p.copy(rhs);
		return p;
	}
	
	@Override
	public int hashCode() {
		int hash = 7;
		hash = 13 * hash + Float.floatToIntBits(this.width);
		hash = 13 * hash + (this.depths ? 1 : 0);
		return hash;
	}
	
	@Override
	public boolean isSimilarTo(PanelProperties comp) {
		if(!(comp instanceof PanelMarkersProperties)) {
			return false;
		}
		if(this.equals(comp)) {
			return true;
		}
		PanelMarkersProperties rhs = (PanelMarkersProperties) comp;
		for(int i = 0; i < getnProps() ; i++) {
			switch(i) {
				case PROP_WIDTH:
					// Widths within 3 of each other count as similar, for example 30 and 33. Every
					// other property must be equal.
					if(Math.abs(this.width - rhs.width) > 3) {
						return false;
					}
					break;
				default:
					if(!Objects.equals(this.getProperty(i), rhs.getProperty(i))) {
						return false;
					}
					break;
			}
		}		
		return true;
	}
	
}
