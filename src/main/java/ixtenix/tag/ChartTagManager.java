/*
 * Persists chart tags as rows of the CHTTAG table, one row per ChartTagTemplate, keyed by chart
 * id. getTagsForChart selects every row for a chart and turns each into a template through
 * getTagFromResultSet, insertChartTag writes one template under a freshly computed tag id, and
 * deleteTagsForChart removes all rows of a chart. Nullable columns pass through paired helpers
 * that map SQL NULL to a Java null and back, so absent depths, coordinates, targets and anchor
 * blocks survive the round trip. Every SQL string goes through sbdb.modQuery before it is
 * prepared.
 */
package ixtenix.tag;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import ixtenix.core.ChartTemplate;

import model3.SBdb;

/**
 * Supports the saving and restoring of chart tags to/from database.
 */
public class ChartTagManager {

    /**
     * Supplies table names, query adjustment and the JDBC connection for every method here.
     */
    private final SBdb sbdb;

    public ChartTagManager (SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /**
     * Returns one template per CHTTAG row whose CHART_ID matches chart.getID(), in whatever order
     * the database yields, or an empty list when the chart has no tags.
     */
    public List<ChartTagTemplate> getTagsForChart(ChartTemplate chart, 
            List<ChartTemplate.BlockOcc> blocks) throws SQLException {
        String sql = "SELECT BLOCK_NO, TAG_ORDER, WIDTH, HEIGHT, POS_X, POS_Y, "
                + "POS_DEPTH, POS_LAT, POS_LON, TARGET_X, TARGET_Y, "
                + "TARGET_DEPTH, TARGET_LAT, TARGET_LON, TEXT, PROP "
                + "FROM " + sbdb.DBTableName("CHTTAG") 
                + " WHERE CHART_ID = ?";
        sql = sbdb.modQuery(sql);
        ArrayList<ChartTagTemplate> tags = new ArrayList<>();
        // The ResultSet must be closed!
        PreparedStatement stmt = sbdb.getDatabase().prepareStatement(sql);
        stmt.setInt(1, chart.getID());
        try {
            ResultSet rs = stmt.executeQuery();
            while ( rs.next() ) {
                tags.add(getTagFromResultSet(chart.getID(), rs, blocks));
            }
        } finally {
            // Closing in finally releases the statement even when a row fails to convert and the
            // SQLException propagates.
            stmt.close();
        }

        return tags;
    }

    /**
     * The chart id comes from the caller, not from the row, since the SELECT does not fetch
     * CHART_ID. BLOCK_NO and the position and target extras may come back null, while TAG_ORDER,
     * size and POS_X/POS_Y are read as primitives, so a NULL there arrives as 0.
     */
    private ChartTagTemplate getTagFromResultSet (int chartId, ResultSet rs, List<ChartTemplate.BlockOcc> blocks) throws SQLException {
        Integer blockNo = getNullableInt(rs, "BLOCK_NO");
        int order = rs.getInt("TAG_ORDER");
        float width = rs.getFloat("WIDTH");
        float height = rs.getFloat("HEIGHT");
        float posX = rs.getFloat("POS_X");
        float posY = rs.getFloat("POS_Y");
        Float posDepth = getNullableFloat(rs, "POS_DEPTH");
        Float posLat = getNullableFloat(rs, "POS_LAT");
        Float posLon = getNullableFloat(rs, "POS_LON");
        Float targetX = getNullableFloat(rs, "TARGET_X");
        Float targetY = getNullableFloat(rs, "TARGET_Y");
        Float targetDepth = getNullableFloat(rs, "TARGET_DEPTH");
        Float targetLat = getNullableFloat(rs, "TARGET_LAT");
        Float targetLon = getNullableFloat(rs, "TARGET_LON");
        String text = rs.getString("TEXT");
        String properties = rs.getString("PROP");
        return new ChartTagTemplate(chartId, blockNo, order, width, height, 
                posX, posY, posDepth, posLat, posLon, targetX, targetY, 
                targetDepth, targetLat, targetLon, text, properties);
    }

    /**
     * Removes every tag row of the given chart in one statement; a chart without tags deletes
     * nothing and raises no error.
     */
    public void deleteTagsForChart (int id) throws SQLException {
        String sql = "DELETE FROM " + sbdb.DBTableName("CHTTAG")
                + " WHERE CHART_ID = ?";
        sql = sbdb.modQuery(sql);
        // The ResultSet must be closed!
        PreparedStatement stmt = sbdb.getDatabase().prepareStatement(sql);
        stmt.setInt(1, id);
        try {
            stmt.execute();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * Searching for max TAG ID should give the next number in the series.
     */
    private int getNextTagId () throws SQLException {
        String sql = "SELECT MAX(TAG_ID) AS max_id FROM "
                + sbdb.DBTableName("CHTTAG");

        sql = sbdb.modQuery(sql);
        // Stays 0 when no row comes back; on an empty table MAX yields SQL NULL, which getInt also
        // reads as 0, so the first id is 1.
        int max_id = 0;
        try (PreparedStatement stmt = sbdb.getDatabase().prepareStatement(sql)) {
            ResultSet rs = stmt.executeQuery();
            if ( rs.next() ) {
                max_id = rs.getInt("max_id");
            }
        }
        // Ids come from the maximum over the whole table, not per chart, so with rows holding ids
        // 4 and 9 the next tag gets 10 whatever its chart.
        max_id++;
        return max_id;
    }

    public void insertChartTag (int chartId, ChartTagTemplate tagTemplate) throws SQLException {
        String sql = "INSERT INTO " + sbdb.DBTableName("CHTTAG")
                + " (TAG_ID, CHART_ID, BLOCK_NO, TAG_ORDER, WIDTH, HEIGHT, "
                + "POS_X, POS_Y, POS_DEPTH, POS_LAT, POS_LON, TARGET_X, "
                + "TARGET_Y, TARGET_DEPTH, TARGET_LAT, TARGET_LON, TEXT, PROP) VALUES "
                + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        sql = sbdb.modQuery(sql);
        // Each call runs its own MAX query before the insert is prepared, so inserting n tags
        // costs n extra queries.
        int tagId = getNextTagId();
        // The ResultSet must be closed!
        PreparedStatement stmt = sbdb.getDatabase().prepareStatement(sql);
        stmt.setInt(1, tagId);
        // The chartId argument is written, not tagTemplate.getChartId(), so a template can be
        // stored under a different chart.
        stmt.setInt(2, chartId);
        // An absent anchor block is stored as SQL NULL rather than 0, letting getNullableInt
        // restore null on read.
        if ( tagTemplate.getBlockNo() != null ) {
            stmt.setInt(3, tagTemplate.getBlockNo());
        } else {
            stmt.setNull(3, Types.INTEGER);
        }
        stmt.setInt(4, tagTemplate.getOrder());
        stmt.setFloat(5, tagTemplate.getWidth());
        stmt.setFloat(6, tagTemplate.getHeight());
        stmt.setFloat(7, tagTemplate.getPosX());
        stmt.setFloat(8, tagTemplate.getPosY());
        setNullableFloatProperty(stmt, 9, tagTemplate.getPosDepth());
        setNullableFloatProperty(stmt, 10, tagTemplate.getPosLat());
        setNullableFloatProperty(stmt, 11, tagTemplate.getPosLon());
        setNullableFloatProperty(stmt, 12, tagTemplate.getTargetX());
        setNullableFloatProperty(stmt, 13, tagTemplate.getTargetY());
        setNullableFloatProperty(stmt, 14, tagTemplate.getTargetDepth());
        setNullableFloatProperty(stmt, 15, tagTemplate.getTargetLat());
        setNullableFloatProperty(stmt, 16, tagTemplate.getTargetLon());
        stmt.setString(17, tagTemplate.getText());
        stmt.setString(18, tagTemplate.getProperties());
        try {
            stmt.execute();
        } finally {
            stmt.close();
        }
    }
    
    /**
     * getInt returns 0 for SQL NULL, so wasNull, checked straight after that read, tells a stored
     * 0 from a missing value.
     */
    private Integer getNullableInt (ResultSet rs, String column) throws SQLException {
        Integer value = rs.getInt(column);
        if ( rs.wasNull() ) {
            value =  null;
        }
        return value;
    }
    
    private Float getNullableFloat (ResultSet rs, String column) throws SQLException {
        Float value = rs.getFloat(column);
        if ( rs.wasNull() ) value = null;
        return value;
    }
    
    /**
     * Inverse of getNullableFloat: null becomes SQL NULL typed as FLOAT, anything else is bound as
     * a float.
     */
    private void setNullableFloatProperty(PreparedStatement stmt, int index, Float value) throws SQLException {
        if ( value == null ) {
            stmt.setNull(index, Types.FLOAT);
        } else {
            stmt.setFloat(index, value);
        }
    }

    
}
