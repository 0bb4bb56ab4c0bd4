package com.stratadata.model3.image;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import model3.SBdb;
import model3.exception.SuppressedSQLException;

/**
 * Finds image records of a data model by image id or by image set (e.g. the type images of a taxon).
 */
public class ImageRecordService {

    private final SBdb db;

    public ImageRecordService(SBdb db) {
        this.db = db;
    }

    /** The record with the given image id, null when there is none. */
    public ImageRecord getImageRecord(int imageID) throws SQLException {
        // If several rows share the id, the one read first is returned.
        List<ImageRecord> list = query("image_id=" + imageID);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The records of an image set, in id order. */
    public List<ImageRecord> getImageRecords(int imageSetID) {
        // Unlike getImageRecord, SQL errors come out unchecked here.
        try {
            return query("imgset_id=" + imageSetID);
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    /**
     * The where text goes into the SQL as it stands. Callers here build it from a column name and
     * an int.
     */
    private List<ImageRecord> query(String where) throws SQLException {
        List<ImageRecord> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT image_id, pic_path FROM "
                        + db.DBTableName("IMAGE_RECORD") + " WHERE " + where + " ORDER BY image_id"))) {
            while (rs.next()) {
                list.add(new ImageRecord(rs.getInt("image_id"), rs.getString("pic_path")));
            }
        }
        // An empty list when nothing matches, never null.
        return list;
    }
}
