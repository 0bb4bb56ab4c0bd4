/*
 * Keeps the cored intervals of a well in one list: load appends rows of the cores table ordered by
 * top depth without clearing first, add appends any interval with no order check, and getList
 * returns that same list rather than a copy.
 */
package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The cored intervals of a well (table CORES), in depth order.
 */
public class Cores {

    private final SBdb db;
    private final List<CoredInterval> list = new ArrayList<>();

    public Cores(SBdb db) {
        this.db = db;
    }

    /** Reads the cored intervals of the given well. */
    void load(Well well) throws SQLException {
        // Statement and result set are closed when the block ends, even when an SQLException is
        // thrown on to the caller.
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT corenum, top_depth, base_depth, recovered, "
                        + Audit.sqlFieldString() + " FROM " + db.DBTableName("CORES") + " WHERE well_id=" + well.getWellID()
                        + " ORDER BY top_depth"))) {
            while (rs.next()) {
                String num = rs.getString("corenum");
                // A null core number is stored as the empty string, and recovered is true only for
                // the exact text Y.
                CoredInterval core = new CoredInterval(rs.getDouble("top_depth"), rs.getDouble("base_depth"),
                        num == null ? "" : num, "Y".equals(rs.getString("recovered")), new Audit(rs));
                core.well = well;
                list.add(core);
            }
        }
    }

    public List<CoredInterval> getList() {
        return list;
    }

    public void add(CoredInterval core) {
        list.add(core);
    }
}
