package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The deviation survey of a well (table DEVSURVEY; the planned survey when plan): stations in order of measured
 * depth, converting measured depth to true vertical depth, vertical section and offsets and back.
 */
public class TVDList extends DepthTable<TVDepth> {
    private final Well well;
    private final boolean plan;

    /** An empty survey; well is null for the made-up surveys of chart templates. */
    public TVDList(Well well, boolean plan) {
        this.well = well;
        this.plan = plan;
    }

    static TVDList load(Well well, boolean plan) throws SQLException {
        TVDList list = new TVDList(well, plan);
        SBdb db = well.getDataModel();
        String sql = "SELECT md,tvd,incl,azimuth,vs,north,east FROM " + db.DBTableName("DEVSURVEY")
                + " WHERE well_id=" + well.getWellID() + " AND plan=" + list.plan + " ORDER BY md";
        try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
            while (rs.next()) {
                // getDouble gives 0 for a NULL md. The other columns keep NULL as null.
                list.add(new TVDepth(rs.getDouble("md"), rs.getObject("tvd", Double.class),
                        rs.getObject("incl", Float.class), rs.getObject("azimuth", Float.class),
                        rs.getObject("vs", Double.class), rs.getObject("north", Double.class),
                        rs.getObject("east", Double.class)));
            }
        }
        return list;
    }

    @Override
    protected TVDepth between(TVDepth a, TVDepth b, double t) {
        return TVDepth.between(a, b, t);
    }

    /** Adds a station below the others. */
    public void add(TVDepth depth) {
        list.add(depth);
    }

    public List<TVDepth> getList() {
        // A read-only view. The iterators below come from it, so they cannot change the survey.
        return Collections.unmodifiableList(list);
    }

    public int getSize() {
        return list.size();
    }

    public TVDepth get(int i) {
        return list.get(i);
    }

    public Iterator<TVDepth> getIterator() {
        return getList().iterator();
    }

    public ListIterator<TVDepth> getListIterator() {
        return getList().listIterator();
    }

    /** True when the true vertical depths are below sea level rather than below the well's depth datum. */
    public boolean isIsTVDSS() {
        // Template surveys, which have no well, are never below sea level.
        return well != null && well.getHeader().tvdss;
    }

    /**
     * These four need at least one station, and the TVD getters need a true vertical depth on the
     * end station; otherwise they throw.
     */
    public double getTopDD() {
        return list.get(0).getDDepth();
    }

    public double getBaseDD() {
        return list.getLast().getDDepth();
    }

    public double getTopTVD() {
        return list.get(0).getTVDepth();
    }

    public double getBaseTVD() {
        return list.getLast().getTVDepth();
    }

    /** The first and the last station. */
    public TVDepth[] getDeviationSurveyLimits() {
        return new TVDepth[] {list.get(0), list.getLast()};
    }

    /** The smallest vertical section of the stations, 0 when none has one. */
    public double getMinVS() {
        // A missing vertical section reads as NaN and is left out here.
        return list.stream().mapToDouble(TVDepth::vs).filter(v -> !Double.isNaN(v)).min().orElse(0);
    }

    public double getMaxVS() {
        return list.stream().mapToDouble(TVDepth::vs).filter(v -> !Double.isNaN(v)).max().orElse(0);
    }

    /**
     * The point at that measured depth, interpolated between stations. Outside the survey only its measured depth
     * is known: the other values are null.
     */
    public TVDepth getTVD(double md) {
        List<TVDepth> found = find(list, TVDepth::getDDepth, md, false);
        // A point outside the survey keeps the asked-for measured depth, so callers can still
        // place it.
        return found.isEmpty() ? new TVDepth(md, null, null, null, null, null, null) : found.get(0);
    }

    /**
     * The point at that measured depth, continued beyond the survey along its first or last segment (vertically
     * when there are fewer than two stations, and true vertical depth equals measured depth without any).
     */
    public TVDepth getTVDwithExtrapolation(double md) {
        // stations() always gives at least two points, so there is a segment to extend and a
        // result.
        return find(stations(), TVDepth::getDDepth, md, true).get(0);
    }

    /** The points at that true vertical depth (more than one where the well turns up), the ends extrapolated. */
    public TVDepth[] getDepthsWithExtrapolation(double tvd) {
        return find(stations(), TVDepth::tvd, tvd, true).toArray(new TVDepth[0]);
    }

    /** The shallowest (first) or deepest point at that true vertical depth, the ends extrapolated; null if none. */
    public TVDepth getDepthWithExtrapolation(double tvd, boolean first) {
        TVDepth[] found = getDepthsWithExtrapolation(tvd);
        return found.length == 0 ? null : found[first ? 0 : found.length - 1];
    }

    /**
     * The shallowest (first) or deepest point of the survey at that true vertical depth, between the measured
     * depths minDD and maxDD where given; null if there is none.
     */
    public TVDepth getDepth(double tvd, boolean first, Double minDD, Double maxDD) {
        List<TVDepth> found = find(list, TVDepth::tvd, tvd, false);
        // && binds tighter than ||, so this removes points above minDD or below maxDD. Both bounds
        // are inclusive.
        found.removeIf(d -> minDD != null && d.getDDepth() < minDD || maxDD != null && d.getDDepth() > maxDD);
        return found.isEmpty() ? null : found.get(first ? 0 : found.size() - 1);
    }

    /** The first point of the survey at that vertical section, null if it never gets there. */
    public TVDepth getTVDepth(double vs) {
        List<TVDepth> found = find(list, TVDepth::vs, vs, false);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The least and greatest true vertical depth between two measured depths (the ends extrapolated). */
    public float[] getTVDlimits(float md1, float md2) {
        double top = Math.min(md1, md2), base = Math.max(md1, md2);
        // The ends alone are not enough when the well turns up. For example, md 1000 at TVD 900, a
        // station at 1500 at TVD 1300 and md 2000 at TVD 1200 give a maximum of 1300, not 1200.
        double min = Math.min(getTVDwithExtrapolation(top).tvd(), getTVDwithExtrapolation(base).tvd());
        double max = Math.max(getTVDwithExtrapolation(top).tvd(), getTVDwithExtrapolation(base).tvd());
        for (TVDepth d : list) {
            // Strict bounds, because the ends were counted above.
            if (d.getDDepth() > top && d.getDDepth() < base && d.getTVDepth() != null) {
                min = Math.min(min, d.getTVDepth());
                max = Math.max(max, d.getTVDepth());
            }
        }
        // Narrowed to float for the caller.
        return new float[] {(float) min, (float) max};
    }

    /** The stations, or a vertical segment from the only station (from the surface when there is none). */
    private List<TVDepth> stations() {
        if (list.size() >= 2) {
            return list;
        }
        // The list itself is never changed. The added point is 1 m deeper in both measured and
        // true vertical depth, so the continuation is vertical. It keeps the vertical section and
        // offsets, so those stay constant.
        TVDepth d = list.isEmpty() ? new TVDepth(0, 0.0, null, null, null, null, null) : list.get(0);
        return List.of(d, new TVDepth(d.getDDepth() + 1, d.getTVDepth() + 1, null, null, d.getVS(), d.getNorth(),
                d.getEast()));
    }
}
