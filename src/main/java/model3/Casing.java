/*
 * Holds one well's casing points in a single list, filled from the CASING table by load and
 * extended by add; getList returns that same list, not a copy.
 */
package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The casing points of a well (table CASING), in depth order.
 */
public class Casing {

    private final SBdb db;
    private final List<CasingPoint> list = new ArrayList<>();

    public Casing(SBdb db) {
        this.db = db;
    }

    /** Reads the casing points of the given well. */
    void load(int wellID) throws SQLException {
        // Rows arrive in depth order and are appended after any points already held, since load
        // never clears the list.
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT depth, diameter FROM " + db.DBTableName("CASING")
                        + " WHERE well_id=" + wellID + " ORDER BY depth"))) {
            while (rs.next()) {
                list.add(new CasingPoint(rs.getDouble("depth"), rs.getString("diameter")));
            }
        }
    }

    public List<CasingPoint> getList() {
        return list;
    }

    /**
     * Appends without sorting, so depth order holds only for points added deepest last.
     */
    public void add(CasingPoint point) {
        list.add(point);
    }
}
