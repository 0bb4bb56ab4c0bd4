package com.stratadata.model3.taxon;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import model3.ConnectionProvider;

/** The type images of taxa (table TYPEIMAGE): the image set that shows a taxon's type specimen. */
public class TaxonImageService {
    private final ConnectionProvider db;

    public TaxonImageService(ConnectionProvider db) {
        this.db = db;
    }

    public boolean hasTypeImage(int specID) throws SQLException {
        // Set ids are taken to be positive. Both 0 and a NULL column (read as 0) mean none.
        return getTypeImageSetID(specID) > 0;
    }

    /** The id of the taxon's type image set, 0 when it has none. */
    public int getTypeImageSetID(int specID) throws SQLException {
        String sql = "SELECT imageset_id FROM " + db.DBTableName("TYPEIMAGE") + " WHERE spec_id=" + specID;
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            // Only the first row counts if several match.
            return rs.next() ? rs.getInt("imageset_id") : 0;
        }
    }
}
