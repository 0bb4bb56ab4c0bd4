package model3;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The seismic markers of a well in depth order, loaded from table MARKER when first asked for;
 * without a well (a template) it holds only the markers added to it.
 */
public class Markers {

    private final Well well;
    private List<SeismicMarker> list;

    public Markers(Well well) {
        this.well = well;
        // Without a well there is nothing to load, so the list starts empty and getList() never
        // queries the database.
        if (well == null) {
            list = new ArrayList<>();
        }
    }

    public synchronized List<SeismicMarker> getList() throws SQLException {
        // synchronized together with add(), so the table is read only once.
        if (list == null) {
            SBdb db = well.getDataModel();
            List<SeismicMarker> l = new ArrayList<>();
            try (Statement stmt = db.getDatabase().createStatement();
                    ResultSet rs = stmt.executeQuery(db.modQuery("SELECT depth, name, colour FROM " + db.DBTableName("MARKER")
                            + " WHERE well_id=" + well.getWellID() + " ORDER BY depth"))) {
                while (rs.next()) {
                    // getInt returns 0 for a NULL colour, so such a marker is black.
                    l.add(new SeismicMarker(rs.getFloat("depth"), rs.getString("name"), new Color(rs.getInt("colour"))));
                }
            }
            // Assigned only after the read completes, so a failed load leaves it null and the next
            // call tries again.
            list = l;
        }
        return list;
    }

    public synchronized void add(SeismicMarker marker) {
        if (list == null) {
            try {
                getList();
            } catch (SQLException e) {
                // add() declares no checked exception, so a failed load surfaces wrapped, and the
                // marker is not added.
                throw new IllegalStateException(e);
            }
        }
        // Appended at the end, not placed by depth.
        list.add(marker);
    }
}
