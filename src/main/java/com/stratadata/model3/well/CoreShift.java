package com.stratadata.model3.well;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import model3.DepthTable;
import model3.SBdb;

/**
 * The core-to-log depth shift of a well (table CORE_SHIFT): stations in depth order, the shift between
 * them interpolated linearly and held constant beyond the first and last.
 */
public class CoreShift {

    private final List<CoreShiftDepth> list = new ArrayList<>();

    /** Reads the core shift stations of the given well. */
    public static CoreShift load(SBdb db, int wellID) throws SQLException {
        CoreShift cs = new CoreShift();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT depth, shift FROM " + db.DBTableName("CORE_SHIFT")
                        + " WHERE well_id=" + wellID + " ORDER BY depth"))) {
            while (rs.next()) {
                // The shift is kept as a float, while depth keeps double precision.
                cs.add(new CoreShiftDepth(rs.getDouble("depth"), rs.getFloat("shift")));
            }
        }
        return cs;
    }

    /**
     * This does not sort, so stations must be added in increasing depth.
     */
    public void add(CoreShiftDepth csd) {
        list.add(csd);
    }

    public int size() {
        return list.size();
    }

    public CoreShiftDepth get(int i) {
        return list.get(i);
    }

    public double getMinShift() {
        // Both extremes are 0 when there are no stations.
        return list.stream().mapToDouble(CoreShiftDepth::getShift).min().orElse(0);
    }

    public double getMaxShift() {
        return list.stream().mapToDouble(CoreShiftDepth::getShift).max().orElse(0);
    }

    /** The shift at the given core depth, 0 when there are no stations. */
    public double getShift(double depth) {
        // With no stations there is no shift, so core and log depths agree.
        return list.isEmpty() ? 0 : DepthTable.valueAt(list, CoreShiftDepth::getDepth, CoreShiftDepth::getShift, depth);
    }
}
