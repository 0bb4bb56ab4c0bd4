package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * The time-depth table of a well (table TIMEDEPTH) in order of measured depth, converting measured depth to two-way
 * time and back; beyond the first and last pairs it continues their slope.
 */
public class TWTList extends DepthTable<TWTDepth> {

    static TWTList load(Well well) throws SQLException {
        TWTList list = new TWTList();
        SBdb db = well.getDataModel();
        String sql = "SELECT md,twt FROM " + db.DBTableName("TIMEDEPTH") + " WHERE well_id=" + well.getWellID()
                + " ORDER BY md";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                // The ORDER BY is needed because search and extrapolation take the pairs to be in
                // depth order.
                list.list.add(new TWTDepth(rs.getDouble("md"), rs.getObject("twt", Double.class)));
            }
        }
        return list;
    }

    @Override
    protected TWTDepth between(TWTDepth a, TWTDepth b, double t) {
        // Depth is linear: 1000 to 1200 at t = 0.5 gives 1100.
        return new TWTDepth(a.getDepth() + (b.getDepth() - a.getDepth()) * t, between(a.getTWT(), b.getTWT(), t));
    }

    public int getSize() {
        return list.size();
    }

    public double getTopDD() {
        return list.get(0).getDepth();
    }

    public double getBaseDD() {
        return list.getLast().getDepth();
    }

    public double getTopTWT() {
        // Throws when the table is empty or the end pair has no time, as the Double is unboxed.
        return list.get(0).getTWT();
    }

    public double getBaseTWT() {
        return list.getLast().getTWT();
    }

    /** The two-way time at that measured depth (extrapolated beyond the table); null when there are no pairs. */
    public TWTDepth getTWT(double md) {
        // With extrapolation, a result is missing only when there are no pairs.
        List<TWTDepth> found = find(list, TWTDepth::getDepth, md, true);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The points of the table at that two-way time, in order of depth; empty when outside the table. */
    public TWTDepth[] getDepths(double twt) {
        // Gives more than one point where time is not monotonic with depth.
        return find(list, TWTDepth::twt, twt, false).toArray(new TWTDepth[0]);
    }

    /** The points at that two-way time, extrapolated beyond the table. */
    public TWTDepth[] getDepthsWithExtrapolation(double twt) {
        return find(list, TWTDepth::twt, twt, true).toArray(new TWTDepth[0]);
    }
}
