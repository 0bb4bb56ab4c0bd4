package ixtenix.legacy;

import java.util.ArrayList;
import java.util.List;

import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelType;

/**
 * Represents a panel read from a legacy chart or template in the database.
 */
public class SBChartPanel {
	final int panelNo;
	/**
	 * Split on '|'. Trailing empty fields are dropped, so indexes past the end may be absent.
	 */
	final String[] attributes;

	String title;
	PanelType panelType; //not really an SBPanelType
	int wellID; //zero when the panel has no well
	
	SBChartPanel(int panelNo, String[] attributes) {
		this.panelNo = panelNo;
		this.attributes = attributes;
		
	}
	
	int schID = -1;//biozone panels, points to a Scheme ID; -1 means no scheme
	Integer interpID;//interpretation of the well, null if none
					
	/**
	 * Null until createBlockPanelLists; a panel still null there is left out of every block.
	 */
	PanelTemplate template; //the panel template used for this panel
		
	List<String> moreAtts = new ArrayList<String>(); //trace attributes, used for wlogs exclusively
}
