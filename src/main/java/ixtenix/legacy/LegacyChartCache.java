package ixtenix.legacy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import model3.SBdb;

import util.SB;
import util.SBException;

/**
 * Caches the legacy charts and templates found by searches, per chart type and ID.
 */
public class LegacyChartCache {


	/**
	 * Split by type so a chart and a template with the same ID never share an entry.
	 */
	private final EnumMap<LegacyChartType, HashMap<Integer, LegacyChart>> legacyCharts = new EnumMap<>(LegacyChartType.class);

	/**
	 * Every type gets a map here, so the lookups in searchLegacyCharts never find a missing map.
	 */
	public LegacyChartCache() {
		//one cache per legacy chart type
		for (LegacyChartType legChtType : LegacyChartType.values()) {
			legacyCharts.put(legChtType, new HashMap<Integer, LegacyChart>());
		}
	}


		/**
		 * @param sbdb a Connected SBChart Engine sbdb object
		 * @param chart_name A name or partial name of a chart - matching is case-insensitive
		 * @param well_name A partial name of a well - case-insensitive, only applied to charts
		 * @param type limit to SBCHART or SBTEMPLT - null will return both
		 * @return the matching legacy charts
		 * @throws SQLException
		 * @throws SBException 
		 */
		public List<LegacyChart> searchLegacyCharts(SBdb sbdb, String chart_name, String well_name,  LegacyChartType type) throws SQLException, SBException {

			// Results come in enum order (charts before templates), each type ordered by ID.
			List<LegacyChart> legCharts = new LinkedList<LegacyChart>();
			try (Statement stmt = sbdb.getDatabase().createStatement();) {
				String sql;
				for (LegacyChartType legChtType : LegacyChartType.values()) {
					if (type == null || type == legChtType) {

						sql = "SELECT " + legChtType.idName + ",name";
						if (legChtType == LegacyChartType.CHART) {
							sql += ",well_id";
						}
						sql += " FROM " + sbdb.DBTableName(legChtType.tableName);
						// A null or empty name adds no filter, so every row of the type is
						// returned. No wildcards are added, so any partial matching comes from
						// wildcards in the argument.
						if ((chart_name !=null && !chart_name.isEmpty()) ) {
							sql += " WHERE ucase(name) like " + SB.DBString(chart_name.toUpperCase());
						}
						// The well filter applies only to charts. It joins with AND when a name
						// clause is already present.
						if ((legChtType == LegacyChartType.CHART) && (well_name != null && !well_name.isEmpty())) {
							sql += ((chart_name != null && !chart_name.isEmpty()) ? " AND" : " WHERE")
									+ " well_id IN(SELECT well_id FROM " + sbdb.DBTableName("WELLS") + " WHERE ucase(well_name) like " + SB.DBString(well_name.trim().toUpperCase()) + ")" ;
						}
						sql += " ORDER BY " + legChtType.idName;
						// Running the next query on the same Statement closes this ResultSet, as
						// JDBC requires.
						ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
						while (rs.next()) {
							int ID = rs.getInt(legChtType.idName);
							// A cached entry is returned as first built, so later changes to its
							// name or well are not picked up.
							if (legacyCharts.get(legChtType).get(ID) != null) {
								legCharts.add(legacyCharts.get(legChtType).get(ID));
							} else {
								String chartName = rs.getString("name");
								String wellName = "none";
								if (legChtType == LegacyChartType.CHART) {
									int wellID = rs.getInt("well_id");
									// A well_id of zero or less is labelled multi-well. Templates
									// always keep "none".
									if (wellID > 0) {
										wellName = sbdb.getWell(wellID).getWellName();
									} else {
										wellName = "multi-well";
									}
								}
								LegacyChart legChart = new LegacyChart(ID, chartName, legChtType, wellName);
								legacyCharts.get(legChtType).put(ID, legChart);
								legCharts.add(legChart);
							}
						}
					}
				}
			}
			return legCharts;
			
		}

}
