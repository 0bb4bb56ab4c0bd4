package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Preferences of the database's user (table LASTVAL): the last value stored under each key.
 */
public final class Lastval {

    private Lastval() {
    }

    /** The value stored under the key, "" when there is none. */
    public static String getString(SBdb sbdb, String key) throws SQLException {
        String sql = "SELECT lv_value FROM " + sbdb.DBTableName("LASTVAL") + " WHERE usr_id=? AND lv_key=?";
        try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
            pStmt.setInt(1, sbdb.getUserID());
            pStmt.setString(2, key);
            try (ResultSet rs = pStmt.executeQuery()) {
                // A missing row and a NULL value both come back as "".
                String value = rs.next() ? rs.getString("lv_value") : null;
                return value == null ? "" : value;
            }
        }
    }

    /** Stores the value under the key, replacing the one before; the caller commits. */
    public static void putString(SBdb sbdb, String key, String value) throws SQLException {
        String update = "UPDATE " + sbdb.DBTableName("LASTVAL") + " SET lv_value=? WHERE usr_id=? AND lv_key=?";
        String insert = "INSERT INTO " + sbdb.DBTableName("LASTVAL") + " (lv_value,usr_id,lv_key) VALUES (?,?,?)";
        // The update runs first and the insert only when no row matched, so this method leaves at
        // most one row per user and key. Both statements bind value, user and key in that order,
        // hence the insert's column order.
        for (String sql : new String[] {update, insert}) {
            try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
                pStmt.setString(1, value);
                pStmt.setInt(2, sbdb.getUserID());
                pStmt.setString(3, key);
                // Stops at the first statement that changes a row.
                if (pStmt.executeUpdate() > 0) {
                    return;
                }
            }
        }
    }
}
