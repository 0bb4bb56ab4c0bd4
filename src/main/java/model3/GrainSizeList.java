/*
 * Holds a well's grain size profile: load clears the list and refills it from stored rows ordered
 * by depth, add appends without sorting, and iteration walks the list in stored order.
 */
package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The grain size profile of a well (table GRAIN_SIZE), in depth order.
 */
public class GrainSizeList implements Iterable<GrainSizeDepth> {

    private final List<GrainSizeDepth> list;

    public GrainSizeList() {
        list = new ArrayList<>();
    }

    /**
     * The copy has its own list but shares the GrainSizeDepth objects, which cannot change.
     */
    public GrainSizeList(GrainSizeList other) {
        list = new ArrayList<>(other.list);
    }

    public void add(GrainSizeDepth gsd) {
        list.add(gsd);
    }

    /** Replaces the contents with the stored profile of the given well. */
    public void load(SBdb db, int wellID) throws SQLException {
        // Because clearing comes first, a failing query leaves the list empty or partly filled.
        list.clear();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT depth, grain_size FROM "
                        + db.DBTableName("GRAIN_SIZE") + " WHERE well_id=" + wellID + " ORDER BY depth"))) {
            while (rs.next()) {
                list.add(new GrainSizeDepth(rs.getDouble("depth"), rs.getDouble("grain_size")));
            }
        }
    }

    @Override
    public Iterator<GrainSizeDepth> iterator() {
        return list.iterator();
    }
}
