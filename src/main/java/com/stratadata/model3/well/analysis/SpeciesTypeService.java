/*
 * Reads single SPECTYPE rows by id and finds or creates a species type by its description; SQL
 * errors reach the caller as checked exceptions.
 */
package com.stratadata.model3.well.analysis;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Optional;

import model3.ConnectionProvider;

/** The species types of one data model (table SPECTYPE). */
public class SpeciesTypeService {
    private final ConnectionProvider db;

    public SpeciesTypeService(ConnectionProvider db) {
        this.db = db;
    }

    public Optional<SpeciesType> getSpeciesType(Integer specTypeID) throws SQLException {
        String sql = "SELECT descr FROM " + db.DBTableName("SPECTYPE") + " WHERE spec_type_id=" + specTypeID;
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            // Only descr is selected; the id in the result is the one that was asked for.
            return rs.next() ? Optional.of(new SpeciesType(specTypeID, rs.getString("descr"))) : Optional.empty();
        }
    }

    /** The species type with that description, stored (in the caller's transaction) when new. */
    public synchronized SpeciesType getAddSpeciesType(String description) throws SQLException {
        // The lookup, the id allocation and the insert all run under the instance lock, so two
        // calls on this service with the same new description cannot both insert it.
        String sql = "SELECT spec_type_id FROM " + db.DBTableName("SPECTYPE") + " WHERE descr=?";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, description);
            try (ResultSet rs = pStmt.executeQuery()) {
                if (rs.next()) {
                    return new SpeciesType(rs.getInt("spec_type_id"), description);
                }
            }
        }
        // Reached only when no row has that description; the new row takes the id returned by
        // nextControl for SPECTYPE.spec_type_id, and nothing here commits.
        int id = db.nextControl("SPECTYPE", "spec_type_id");
        sql = "INSERT INTO " + db.DBTableName("SPECTYPE") + " (spec_type_id,descr) VALUES (?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setInt(1, id);
            pStmt.setString(2, description);
            pStmt.executeUpdate();
        }
        return new SpeciesType(id, description);
    }
}
