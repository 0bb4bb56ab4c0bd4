/*
 * Holds the casing panel's settings (panel width, depth labels on or off, plotting into the header
 * allowed or not) and converts them to and from a pipe-separated string. The index constants tie
 * each setting to its position in that string, to its name in PROP_NAMES and to the generic
 * getProperty and setProperty accessors, which copy and isSimilarTo also go through.
 */
package ixtenix.panel;

import java.util.Objects;

class PanelCasingProperties extends PanelProperties {

    /**
     * These defaults stay in place for any field the input string leaves out or fails to parse.
     */
    float width = 20;
    boolean depths = true;
    boolean plotIntoHeader = false;
    
    private static final int PROP_WIDTH = 0;
    private static final int PROP_DEPTHS = 1;
    private static final int PROP_PLOT_INTO_HEADER = 2;
    
    private static final String[] PROP_NAMES =
    {"Panel width", "Show depths", "Allow plot into header"};

    /**
     * A null string keeps all defaults. Fields are read by position, e.g. "12.5|0|1|" gives width
     * 12.5, depths false and plotIntoHeader true; extra fields are ignored, and parsing stops at
     * the first bad number, leaving it and later fields at their defaults.
     */
    PanelCasingProperties(String props) {
        super(PanelType.CASING);
        if (props == null)
            return;
        String[] split = props.split("\\|");
        for (int i = 0; i < split.length; i++) {
            try {
                switch (i) {
                    case PROP_WIDTH:
                        width = Float.parseFloat(split[i]);
                        break;
                    case PROP_DEPTHS:
                        depths = Integer.parseInt(split[i])==1;
                        break;
                    case PROP_PLOT_INTO_HEADER:
                        plotIntoHeader = Integer.parseInt(split[i])==1;
                        break;
                }
            } catch (NumberFormatException ex) {
                System.out.println("Number format exception in PanelCasingProperties init: " + ex.getMessage() + " " + i + " " + props);
                return;
            }
        }
    }
    
    @Override
    public String getPrefs() {
        String string = "";
        // Writes the fields in the order the constructor reads them, each followed by a pipe, with
        // booleans as 1 or 0; the defaults give "20.0|1|0|".
        for (String prop : new String[] { ""+width, ""+(depths ? 1 : 0), ""+(plotIntoHeader ? 1 : 0)}) 
            string += prop + "|";            
        return string;
    }

    @Override
    public String getPropertiesString() {
        return getPrefs();
    }

    @Override
    public int getnProps() {
        return PROP_NAMES.length;
    }

    @Override
    public String getPropertyName(int nProp) {
        return PROP_NAMES[nProp];
    }

    @Override
    public Object getProperty(int nProp) {
        switch (nProp) {
            case PROP_WIDTH:
                // Width is returned as an int, dropping any fraction, to match the Integer class
                // from getPropertyClass.
                return (int)width;
            case PROP_DEPTHS:
                return depths;
            case PROP_PLOT_INTO_HEADER:
                return plotIntoHeader;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
    }

    @Override
    public boolean setProperty(int nProp, Object prop) {
        // An argument that is the same object as the current boxed value counts as no change and
        // returns false.
        if (prop == getProperty(nProp))
            return false;
        switch (nProp) {
            case PROP_WIDTH:
                // Non-Float widths, such as the Integer that getProperty returns, are parsed from
                // their text.
                if (prop instanceof Float)
                    return setPanelWidth((Float)prop);
                else
                    return setPanelWidth(Float.parseFloat(prop.toString()));
            case PROP_DEPTHS:
                depths = (Boolean) prop;
                break;
            case PROP_PLOT_INTO_HEADER:
                plotIntoHeader = (Boolean) prop;
                break;
            default:
                throw new IllegalArgumentException("No property at: " + nProp);
        }
        return true;        
    }
    
    private boolean setPanelWidth(float panelWidth) {
        // Rejects widths below 5 and NaN, whose comparison fails, and also a width whose integer
        // part equals the current one, e.g. 20.7 when width is 20.0; false means nothing changed.
        if (!(panelWidth >= 5) || Math.abs((int)width - (int)panelWidth) < 1)
            return false;
        width = panelWidth;
        return true;
    }

    @Override
    public Class<?> getPropertyClass(int nProp) {
        // Any index other than the three settings gives null.
        switch (nProp) {
            case PROP_WIDTH:
                return Integer.class;
            case PROP_DEPTHS:
            case PROP_PLOT_INTO_HEADER:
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
        // Copies through setProperty, so the width arrives as getProperty's truncated int and is
        // subject to setPanelWidth's limits.
        if (!(pp instanceof PanelCasingProperties rhs))
            throw new IllegalArgumentException("PanelCasingProperties cannot copy " + pp);
        for (int i = 0; i < getnProps(); i++)
            setProperty(i, rhs.getProperty(i));
    }

    public static PanelCasingProperties createCopy(PanelCasingProperties rhs) {
        // Starts from the defaults of a null string and then copies rhs's settings over them.
        PanelCasingProperties p = new PanelCasingProperties(null);
        p.copy(rhs);
        return p;
    }
    
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 13 * hash + Float.floatToIntBits(width);
        hash = 13 * hash + (depths ? 1 : 0);
        hash = 13 * hash + (plotIntoHeader ? 1 : 0);
        return hash;
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        if (!(comp instanceof PanelCasingProperties))
            return false;
        if (equals(comp))
            return true;
        PanelCasingProperties rhs = (PanelCasingProperties) comp;
        // Widths within 3 of each other count as similar, e.g. 20 and 23 but not 20 and 23.5;
        // every other setting must be equal.
        for (int i = 0; i < getnProps(); i++) {
            switch (i) {
                case PROP_WIDTH:
                    if (Math.abs(width - rhs.width) > 3)
                        return false;
                    break;
                default:
                    if (!Objects.equals(getProperty(i), rhs.getProperty(i)))
                        return false;
                    break;
            }
        }
        return true;
    }

}
