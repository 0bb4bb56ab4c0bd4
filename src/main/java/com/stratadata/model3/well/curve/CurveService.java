/*
 * Loads the log curves of one well with a single joined query the first time they are asked for
 * and keeps the list. Rows come ordered by curve id and then depth, and the collected curve is
 * closed off each time the curve id changes.
 */
package com.stratadata.model3.well.curve;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import model3.SBdb;

/** The wireline log curves of one well (tables CURVE and CURVE_VAL), loaded on first use. */
public class CurveService {
    private final SBdb sbdb;
    private final int wellID;
    private List<Curve> curves;

    public CurveService(SBdb sbdb, int wellID) {
        this.sbdb = sbdb;
        this.wellID = wellID;
    }

    /** The curves in order of id. */
    public synchronized List<Curve> getCurves() throws SQLException {
        if (curves == null) {
            List<Curve> list = new ArrayList<>();
            String sql = "SELECT c.curve_id,c.abr,v.depth,v.val FROM " + sbdb.DBTableName("CURVE") + " c LEFT JOIN "
                    + sbdb.DBTableName("CURVE_VAL") + " v ON v.curve_id=c.curve_id WHERE c.well_id=" + wellID
                    + " ORDER BY c.curve_id,v.depth";
            try (Statement stmt = sbdb.getDatabase().createStatement();
                 ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                // id and abr start empty, so the first row with a nonzero id opens a curve and
                // nothing is added for the empty start.
                int id = 0;
                String abr = null;
                List<Curve.CurveValue> trace = new ArrayList<>();
                while (rs.next()) {
                    if (rs.getInt("curve_id") != id) {
                        if (abr != null) {
                            list.add(new Curve(abr, trace));
                        }
                        id = rs.getInt("curve_id");
                        abr = rs.getString("abr");
                        // Clearing and reusing the buffer is possible because the Curve
                        // constructor copies it with List.copyOf.
                        trace.clear();
                    }
                    if (rs.getObject("depth") != null) {
                        trace.add(new Curve.CurveValue(rs.getDouble("depth"), rs.getDouble("val")));
                    }
                }
                // Adds the last curve, which no later change of id closes.
                if (abr != null) {
                    list.add(new Curve(abr, trace));
                }
            }
            curves = list;
        }
        return curves;
    }
}
