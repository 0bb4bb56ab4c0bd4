/*
 * Lists the taxon panel kinds, each with an icon loaded once from the classpath.
 */
package ixtenix.panel;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An enum for the different types of taxon panels.
 * 
 */
public enum PanelTaxonType {

    TAXON("pt_taxon.png"),
    DENDRO("pt_dendro.png"),
    SAMPLES("pt_samples.png")
	;
    
	private static final String ICON_ROOT = "/resources/panelicon/";
    
	private final ImageIcon icon;
    
	private PanelTaxonType(String resourceName) {
	    URL url = PanelTaxonType.class.getResource(ICON_ROOT + 
	            resourceName);
		// A missing resource leaves the icon null, so getIcon callers must allow for null.
		if(url != null) {
	        icon = new ImageIcon(url);
		}
		else {
	        icon = null;
		}
	}
	
	ImageIcon getIcon() {
		return icon;
	}
}
