/*
 * Names each legacy kind's main table, panel table and ID column, and the converter builds its SQL
 * from these names.
 */
package ixtenix.legacy;

public enum LegacyChartType {
	CHART("SBCHARTS", "SBCHPANL", "chart_id"),
	TEMPLATE("SBTEMPLT", "SBPANELS", "temp_id");

	final String tableName;
	final String mbrTableName;//table holding the panels
	final String idName;
	
	private LegacyChartType(String tableName, String mbrTableName, String idName) {
		this.tableName = tableName;
		this.mbrTableName = mbrTableName;
		this.idName = idName;
	}

}
