/*
 * Immutable search result describing one legacy chart or template: its database ID, name, type and
 * well name.
 */
package ixtenix.legacy;

/**
 * Represents either a SBChart or SBTemplate
 * 
 */
public class LegacyChart {
	final int ID;
	public final String name;
	public final String wellName;
	public final LegacyChartType type;
	
	LegacyChart(int ID, String name, LegacyChartType type, String wellName) {
		this.ID = ID;
		this.name = name;
		this.type = type;
		this.wellName = wellName;
	}	
}
