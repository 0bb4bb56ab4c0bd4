package ixtenix.legacy;

/**
 * How panel templates are obtained when converting legacy charts.
 */
public enum LegacyChartPanelOption {
	/**
	 * DEFAULT_TEMPLATES also leaves scale templates unchanged in feet blocks.
	 */
	CREATE_TEMPLATES,//reuse a matching persistent panel template or create a new one
	DEFAULT_TEMPLATES,//just use the default template
	INVISIBLE_TEMPLATES;//create a new, non-visible panel template for each panel

}
