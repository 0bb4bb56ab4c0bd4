package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * A core photograph of a well (table CORE_IMAGE): the stored image it shows and the depths it covers.
 */
public class CoreImage {

    /** The well it was loaded from. */
    final Well well;
    private final int imageID;
    private final double topDepth;
    private final double baseDepth;

    CoreImage(Well well, int imageID, double topDepth, double baseDepth) {
        this.well = well;
        this.imageID = imageID;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
    }

    /** Reads the core photographs of the given well in order of top depth. */
    static List<CoreImage> load(Well well) throws SQLException {
        // Reads from the well's own data model.
        SBdb db = well.getDataModel();
        List<CoreImage> list = new ArrayList<>();
        // Depths are taken as stored; nothing checks that top lies above base.
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT image_id, top_depth, base_depth FROM "
                        + db.DBTableName("CORE_IMAGE") + " WHERE well_id=" + well.getWellID() + " ORDER BY top_depth"))) {
            while (rs.next()) {
                list.add(new CoreImage(well, rs.getInt("image_id"), rs.getDouble("top_depth"), rs.getDouble("base_depth")));
            }
        }
        // A new list on every call, empty when the well has no photographs.
        return list;
    }

    /** The id of its record in the image store. */
    public int getImageID() {
        return imageID;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }
}
