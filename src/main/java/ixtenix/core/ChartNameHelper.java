package ixtenix.core;

import model3.Well;

/**
 * Used to name charts.
 */
public class ChartNameHelper
{
	/**
	 * String used to separate the well name and the template name.
	 */
	private static final String SEPARATOR = " : ";
	
	/**
	 * Generate the default name of the chart from the well and template.
	 * @param template
	 * @param well
	 * @return
	 */
	public static String getChartName(TemplateDescr template, Well well)
	{
		String wellName = well.getWellName();
		String templateName = template.getName();
		// For example, well "A-1" and template "Logs" give "A-1 : Logs".
		return wellName + SEPARATOR + templateName;
	}
}
