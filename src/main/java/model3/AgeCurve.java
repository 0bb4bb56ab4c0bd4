package model3;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A curve of values against age (tables AGECURVE and AGECURVE_VAL), such as an isotope or sea-level curve, with
 * the colour and line width it is drawn in.
 */
public class AgeCurve extends util.SBObservable {
    private final int curveID;
    private final String title;
    private final String units;
    private final Color colour;
    private final float lineWidth;
    private final List<AgeCurveValue> trace = new ArrayList<>();

    /** A point of the curve: an age in Ma and the value there. */
    public static class AgeCurveValue {
        private final double age;
        private final double value;

        AgeCurveValue(double age, double value) {
            this.age = age;
            this.value = value;
        }

        public double getAge() {
            return age;
        }

        public double getValue() {
            return value;
        }
    }

    private AgeCurve(int curveID, String title, String units, Color colour, float lineWidth) {
        this.curveID = curveID;
        this.title = title;
        this.units = units;
        this.colour = colour;
        this.lineWidth = lineWidth;
    }

    /** The curve with that id, null when there is none. */
    static AgeCurve load(SBdb db, int curveID) throws SQLException {
        AgeCurve curve;
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT title,units,colour,line_width FROM "
                    + db.DBTableName("AGECURVE") + " WHERE curve_id=" + curveID))) {
                // With no curve row, the values are never queried.
                if (!rs.next()) {
                    return null;
                }
                curve = new AgeCurve(curveID, rs.getString("title"), rs.getString("units"),
                        new Color(rs.getInt("colour")), rs.getFloat("line_width"));
            }
            // Both queries share one statement; the first result set is closed before this one
            // runs.
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT age,val FROM " + db.DBTableName("AGECURVE_VAL")
                    + " WHERE curve_id=" + curveID + " ORDER BY age"))) {
                while (rs.next()) {
                    curve.trace.add(new AgeCurveValue(rs.getDouble("age"), rs.getDouble("val")));
                }
            }
        }
        return curve;
    }

    public int getCurveID() {
        return curveID;
    }

    public String getTitle() {
        return title;
    }

    public String getUnits() {
        return units;
    }

    public Color getColour() {
        return colour;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** The points in order of age. */
    public List<AgeCurveValue> getTrace() {
        // A read-only view; the trace is filled only in load.
        return Collections.unmodifiableList(trace);
    }

    /**
     * The value at that age, interpolated between points; the value of the first or last point beyond the curve
     * (NaN when it has none).
     */
    public double getValue(double age) {
        return DepthTable.valueAt(trace, AgeCurveValue::getAge, AgeCurveValue::getValue, age);
    }

    /** The least value between the ages given (any age where null); null when no point lies there. */
    public Double getMin(Double minAge, Double maxAge) {
        // A null bound leaves that side open; both bounds are inclusive.
        return trace.stream().filter(v -> inRange(v, minAge, maxAge)).map(v -> v.value).min(Double::compare).orElse(null);
    }

    /**
     * The greatest value between the ages, with the same rules as getMin.
     */
    public Double getMax(Double minAge, Double maxAge) {
        return trace.stream().filter(v -> inRange(v, minAge, maxAge)).map(v -> v.value).max(Double::compare).orElse(null);
    }

    private static boolean inRange(AgeCurveValue v, Double minAge, Double maxAge) {
        return (minAge == null || v.age >= minAge) && (maxAge == null || v.age <= maxAge);
    }

    @Override
    public String toString() {
        return title;
    }
}
