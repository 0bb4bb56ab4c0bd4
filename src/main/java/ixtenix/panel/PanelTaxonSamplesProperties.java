/*
 * Holds the display options of the taxon samples column: four own flags (analyst column, analyst
 * colours, barren marks, analysis labels) and a nested PanelSamplesProperties for the sample text.
 * All properties share one flat index. Indices 0 to 3 are the own flags, and each higher index is
 * passed to the nested object less N_EXTRA, a mapping used the same way by getPropertyName,
 * getProperty, setProperty and getPropertyClass. getPropertiesString writes a '|'-separated string
 * of 1/0 flags that the String constructor reads back through decode.
 */
package ixtenix.panel;

import com.stratadata.model3.well.sample.SampleType;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * Inheritor of {@code PanelTaxonPropertiesBase} dealing with properties for objects 
 * of {@code PanelTaxonSamples}
 * 
 */
public class PanelTaxonSamplesProperties extends PanelTaxonPropertiesBase {

	/**
	 * Properties for the inner class for plotting the individual samples
	 */
	PanelSamplesProperties panelSamplesProperties;
	
    /**
     * Whether to plot the column for the Analyst.
     */
    boolean analystPanel = true;
    
    /**
     * Whether to plot the Analyst name in colour.
     */
    boolean analystColours = true;

	/**
     * Whether to plot the samples which are barren.
     */
    boolean plotBarren = true;
    
    /**
     * Whether to plot any analysis labels assiciated with the samples.
     */
    boolean analysisLabels = false;
    
    /**
     * Count of own properties ahead of the nested ones; also the index of the first nested row,
     * which getTitleRows marks as a title.
     */
    private static final int N_EXTRA = 4;
    private static final int PROP_ANALY = 0;
    private static final int PROP_ANALY_COLOUR = 1;
    private static final int PROP_BARREN = 2;
    private static final int PROP_ANALYSIS_LABELS = 3;
    // The other properties in PanelSamplesProperties are shifted by N_EXTRA
    
	private static final String[] propNames =
			new String[]{"Analyst column", "Analyst colours", "Mark barren", "Analysis labels"};
    
    /**
     * The nested object is created before decode writes into it; a null string keeps all defaults.
     */
    PanelTaxonSamplesProperties(String props) {
        // Creates a PanelSampleProperties for the defaults
    	panelSamplesProperties = new PanelSamplesProperties();
    	if(props != null) {
    		decode(props);
        } 
    }
    
    /**
     * Decodes {@code string} as a string for a new or old chart.
     * @param string The string to be decoded.
     */
    private void decode(String string) {
        // Stored order differs from index order. Positions 0 to 2 are analyst, barren and colours,
        // 3 to 7 go to nested properties 2, 1, 4, 3 and 0, and 8 is analysis labels. Only 1 counts
        // as true. A shorter string leaves later fields at their defaults, extra fields are
        // ignored, and a non-number throws NumberFormatException. The order must stay in step with
        // getPropertiesString.
        String[] s = string.split("\\|");  
        for(int i = 0; i < s.length; i++) {
            switch(i) {
                case 0:
                    analystPanel = Integer.parseInt(s[i])==1;
                    break;
                case 1:
                    plotBarren = Integer.parseInt(s[i])==1;
                    break;
                case 2:
                    analystColours = Integer.parseInt(s[i])==1;
                    break;
                case 3:
                    panelSamplesProperties.setProperty(2, Integer.parseInt(s[i])==1);
                    break;
                case 4:
                    panelSamplesProperties.setProperty(1, Integer.parseInt(s[i])==1);
                    break;
                case 5:
                    panelSamplesProperties.setProperty(4, Integer.parseInt(s[i])==1);
                    break;
                case 6:
                    panelSamplesProperties.setProperty(3, Integer.parseInt(s[i])==1);
                    break;
                case 7:
                    panelSamplesProperties.setProperty(0, Integer.parseInt(s[i])==1);
                    break;
                case 8:
                    analysisLabels = Integer.parseInt(s[i])==1;
                    break;
            }
        }
    }

    private PanelTaxonSamplesProperties(PanelTaxonSamplesProperties rhs) {
    	analystPanel = rhs.analystPanel;
    	analystColours = rhs.analystColours;
    	plotBarren = rhs.plotBarren;
    	analysisLabels = rhs.analysisLabels;
    	// A new nested object is built from rhs's, so the copy does not hold rhs's nested
    	// instance.
    	panelSamplesProperties = new PanelSamplesProperties(rhs.panelSamplesProperties);
    }

    @Override
    public PanelTaxonPropertiesBase createCopy() {
    	return new PanelTaxonSamplesProperties(this);
    }

	@Override
	public int getnProps() {
		// Four own names plus the nested count, less one per SampleType value, e.g. 4 + 10 − 3 =
		// 11 for ten nested properties and three sample types.
		return propNames.length + panelSamplesProperties.getnProps() - SampleType.values().length;
	}

	@Override
	public String getPropertyName(int nProp) {
		switch(nProp) {
		case PROP_ANALY:
		case PROP_ANALY_COLOUR:
		case PROP_BARREN:
		case PROP_ANALYSIS_LABELS:
			return propNames[nProp];
		default:
			// Higher indices shift down by N_EXTRA, so index 4 is nested property 0.
			return panelSamplesProperties.getPropertyName(nProp - N_EXTRA);
		}
	}

	@Override
	public Object getProperty(int nProp) {
		switch(nProp) {
		case PROP_ANALY:
			return analystPanel;
		case PROP_ANALY_COLOUR:
			return analystColours;
		case PROP_BARREN:
			return plotBarren;
		case PROP_ANALYSIS_LABELS:
			return analysisLabels;
		default:
			return panelSamplesProperties.getProperty(nProp - N_EXTRA);
		}
	}

    @Override
	public boolean setProperty(int nProp, Object prop) {
        // Returns false without change when the new value equals the current one or both are null;
        // a switch between null and non-null goes on to the assignment.
        if(!((getProperty(nProp) == null) ^ (prop==null))) {
            if ((getProperty(nProp) == null ||
                    getProperty(nProp).equals(prop))){
                return false;
            }
        }
        switch(nProp) {
            case PROP_ANALY:
            	analystPanel = (Boolean)prop;
            	break;
            case PROP_ANALY_COLOUR:
                analystColours = (Boolean)prop;
                break;
            case PROP_BARREN:
                plotBarren = (Boolean)prop;
                break;
            case PROP_ANALYSIS_LABELS:
                analysisLabels = (Boolean)prop;
                break;
            default:
            	// Nested changes report the nested object's own result.
            	return panelSamplesProperties.setProperty(nProp - N_EXTRA, prop);
        }
        return true;
	}

	@Override
	public Class<?> getPropertyClass(int nProp) {
		switch(nProp) {
		case PROP_ANALY:
		case PROP_ANALY_COLOUR:
		case PROP_BARREN:
		case PROP_ANALYSIS_LABELS:
			return Boolean.class;
		default:
			return panelSamplesProperties.getPropertyClass(nProp - N_EXTRA);
		}		
	}

    @Override
    public int hashCode() {
        int hash = 5;
        // Uses the same five fields as equals, so equal objects hash alike.
        hash = 59 * hash + (this.panelSamplesProperties != null ? this.panelSamplesProperties.hashCode() : 0);
        hash = 59 * hash + (this.analystPanel ? 1 : 0);
        hash = 59 * hash + (this.analystColours ? 1 : 0);
        hash = 59 * hash + (this.plotBarren ? 1 : 0);
        hash = 59 * hash + (this.analysisLabels ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final PanelTaxonSamplesProperties other = (PanelTaxonSamplesProperties) obj;
        if (!Objects.equals(this.panelSamplesProperties, other.panelSamplesProperties)) {
            return false;
        }
        if (this.plotBarren != other.plotBarren) {
            return false;
        }
        if (this.analystColours != other.analystColours) {
            return false;
        }
        if (this.analysisLabels != other.analysisLabels) {
            return false;
        }
        return this.analystPanel == other.analystPanel;
    }

    private static final int[] TITLE_ROWS = {N_EXTRA};    
    
    private static final String[] TITLE_NAMES = {"Sampling panel"};    
    /**
     * Returns an {@code array} of {@code int} identifying any rows in a 
     * {@code PanelPropertiesTableModel} 
     * @return an {@code array} of {@code int}
     */
    @Override
    public int[] getTitleRows() { 
        // Row 4, the first nested property, carries the single title "Sampling panel".
        return TITLE_ROWS;
    }

    /**
     * Given titleNo (The order at which the title came up in {@code getTitleRows})
     * return the title.
     * @param titleNo
     * @return the title.
     */
    @Override
    public String getTitleName(int titleNo) {
        // Title numbers outside the array give null rather than throwing.
        if(titleNo < 0 || titleNo > TITLE_NAMES.length - 1) {
            return null;
        }
        return TITLE_NAMES[titleNo];
    }
    
    /**
     * Returns a string for use in storing properties in preference of this panel
     * @return string
     */
    @Override
    public String getPropertiesString() {
    	// Nine 1/0 fields in the order decode reads them, e.g. analyst on, barren on and colours
    	// off start "1|1|0".
    	String[] data = new String[]{"" + ((analystPanel)?1:0), 
                "" + ((plotBarren)?1:0), "" + ((analystColours)?1:0),
                "" + ((panelSamplesProperties.drawLabels())?1:0), "" + ((panelSamplesProperties.isDrawDepths())?1:0),
                "" + ((panelSamplesProperties.drawRange())?1:0), "" + ((panelSamplesProperties.drawUnshifted())?1:0),
                "" + ((panelSamplesProperties.drawSymbols())?1:0), "" + ((analysisLabels)?1:0)};
    	return StringUtils.join(data, "|");
    }
    
    @Override
    public String getPrefs() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public PanelProperties copy() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void copy(PanelProperties pp) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isSimilarTo(PanelProperties comp) {
        // Similarity is full equality, so any differing flag or nested value makes two property
        // sets dissimilar.
        return this.equals(comp);
    }

}
