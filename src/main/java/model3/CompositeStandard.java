package model3;

import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import model3.exception.SuppressedSQLException;
import util.SbugsLink;

/**
 * A composite standard (table CMPSTD): events placed in composite standard units (CMPSTD_EVENT), calibrated to age
 * by tie points (CMPSTD_AGE) between which ages are interpolated linearly; without tie points a CSU value is an age.
 */
public class CompositeStandard extends util.SBObservable implements SbugsLink<CompositeStandard> {

    private final SBdb db;
    private final int stdID;
    private final String name;
    /**
     * The database standard a workspace copy came from, set within the package and returned by
     * getLink.
     */
    CompositeStandard link;
    private List<CompositeStandardEvent> events;
    /**
     * Tie points are sorted by CSU, so floorKey and higherKey find the neighbours used for
     * interpolation.
     */
    private final TreeMap<Double, Double> ages = new TreeMap<>();

    CompositeStandard(SBdb db, int stdID, String name) {
        this.db = db;
        this.stdID = stdID;
        this.name = name;
    }

    public int getStdID() {
        return stdID;
    }

    public Integer getID() {
        return stdID;
    }

    public String getName() {
        return name;
    }

    /** The database composite standard that this workspace one was copied from, null when none. */
    @Override
    public CompositeStandard getLink() {
        return link;
    }

    /** Loads the events and the age calibration, once. */
    public synchronized void loadEvents() throws SQLException {
        // Events are set only after both queries and the event lookups succeed, so a failure
        // leaves them null for a retry. Ages put on a retry overwrite the same keys.
        if (events != null) {
            return;
        }
        // Rows are gathered first; events are looked up only after the result sets are closed.
        record Row(int evID, EventType type, double csu, Confidence conf, String disc) {}
        List<Row> rows = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("CMPSTD_EVENT") + " WHERE std_id=" + stdID))) {
                while (rs.next()) {
                    // EventType.valueOf throws IllegalArgumentException for an ev_type it does not
                    // name.
                    rows.add(new Row(rs.getInt("ev_id"), EventType.valueOf(rs.getString("ev_type")), rs.getDouble("csu"),
                            Confidence.getConfidence(rs.getInt("conf")), rs.getString("disc")));
                }
            }
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT csu, age FROM " + db.DBTableName("CMPSTD_AGE") + " WHERE std_id=" + stdID))) {
                while (rs.next()) {
                    ages.put(rs.getDouble("csu"), rs.getDouble("age"));
                }
            }
        }
        List<CompositeStandardEvent> list = new ArrayList<>();
        for (Row r : rows) {
            list.add(new CompositeStandardEvent(db.getSBEvent(r.evID()), r.type(), r.csu(), r.conf(), r.disc()));
        }
        // Ordered by CSU, then event id, then type.
        Collections.sort(list);
        events = list;
    }

    /** The events in CSU order, loading them first when asked to. */
    public List<CompositeStandardEvent> getEvents(boolean load) {
        if (load) {
            try {
                loadEvents();
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        // Without loading, a standard not yet loaded gives an empty list.
        return events == null ? List.of() : Collections.unmodifiableList(events);
    }

    /** A new list of the events, in ascending or descending CSU order. */
    public List<CompositeStandardEvent> getEventsByCSU(boolean ascending, boolean load) {
        List<CompositeStandardEvent> list = new ArrayList<>(getEvents(load));
        if (!ascending) {
            Collections.reverse(list);
        }
        return list;
    }

    /** The event of an id and type, null when the standard has none. */
    public CompositeStandardEvent getEvent(int evID, EventType type) {
        for (CompositeStandardEvent e : getEvents(true)) {
            if (e.getEvID() == evID && e.getType() == type) {
                return e;
            }
        }
        return null;
    }

    /** The age (Ma) of a CSU value, interpolated (or extrapolated) between the nearest tie points. */
    public float getAge(double csu) {
        // Loads the tie points, which loadEvents reads along with the events.
        getEvents(true);
        if (ages.size() < 2) {
            // With no tie point the CSU value is the age. With one, CSU is shifted by a constant:
            // tie 10 -> 50 makes CSU 12 age 52.
            return (float) (ages.isEmpty() ? csu : csu - ages.firstKey() + ages.firstEntry().getValue());
        }
        Double lo = ages.floorKey(csu), hi = ages.higherKey(csu);
        // Below the first tie point the first two are used, and above the last the last two, so
        // the line is extrapolated.
        if (lo == null) {
            lo = ages.firstKey();
            hi = ages.higherKey(lo);
        } else if (hi == null) {
            hi = ages.lastKey();
            lo = ages.lowerKey(hi);
        }
        double a1 = ages.get(lo), a2 = ages.get(hi);
        // Ties 10 -> 50 and 20 -> 60 give CSU 15 the age 50 + 5 * 10 / 10 = 55.
        return (float) (a1 + (csu - lo) * (a2 - a1) / (hi - lo));
    }

    /** The age of a CSU value, null for null. */
    public Double getAge(Double csu) {
        return csu == null ? null : (double) getAge(csu.doubleValue());
    }

    public double getMinAge() throws SQLException {
        loadEvents();
        // Uses the first and last events by CSU; min and max allow age to fall as CSU rises. No
        // events gives 0.
        return events.isEmpty() ? 0 : Math.min(getAge(events.getFirst().getCSU()), getAge(events.getLast().getCSU()));
    }

    public double getMaxAge() throws SQLException {
        loadEvents();
        return events.isEmpty() ? 0 : Math.max(getAge(events.getFirst().getCSU()), getAge(events.getLast().getCSU()));
    }

    /**
     * Whether the standard holds an event of a taxon. Synonymy schemes are not held in this model,
     * so a taxon matches its own species id only, whatever the synonymy scheme.
     */
    public boolean hasTaxon(int specID, int synSchID) throws SQLException {
        loadEvents();
        for (CompositeStandardEvent e : events) {
            Taxon t = e.getEvent().getTaxon();
            // Events without a taxon are skipped.
            if (t != null && t.getSpecID() == specID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the standard holds an event.
     * @param maxUnconfidence the least confidence that counts, null for any
     * @param matchType whether the event type must match too
     */
    public boolean hasEvent(CompositeStandardEvent.Builder ev, Confidence maxUnconfidence, boolean matchType) throws SQLException {
        loadEvents();
        for (CompositeStandardEvent e : events) {
            // An event passes when its confidence's DB value is at most that of maxUnconfidence.
            if (e.getEvID() == ev.event.getEvID() && (!matchType || e.getType() == ev.type)
                    && (maxUnconfidence == null || e.getConfidence().getDBint() <= maxUnconfidence.getDBint())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
