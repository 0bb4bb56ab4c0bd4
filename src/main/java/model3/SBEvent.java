package model3;

import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.event.EventType;
import java.sql.ResultSet;
import java.sql.SQLException;
import model3.exception.SuppressedSQLException;
import util.SbugsLink;

/**
 * An event of the event dictionary (table SBEVENT), usually a taxon's first or last appearance:
 * name, abbreviation, the prefixes written before its top and base in a scheme, its taxon and category.
 */
public class SBEvent implements SbugsLink<SBEvent>, Comparable<SBEvent> {

    private final SBdb db;
    final int evID;
    final String name, abr, topPrefix, basePrefix, catMnem, disc;
    final Integer specID;
    SBEvent link;
    private Taxon taxon;

    SBEvent(SBdb db, ResultSet rs) throws SQLException {
        this.db = db;
        evID = rs.getInt("ev_id");
        name = rs.getString("name");
        abr = rs.getString("abr");
        topPrefix = rs.getString("top_prefix");
        basePrefix = rs.getString("base_prefix");
        // getObject keeps a NULL spec_id as null, where getInt would give 0. A null specID marks
        // an event with no taxon.
        specID = (Integer) rs.getObject("spec_id");
        catMnem = rs.getString("cat_mnem");
        disc = rs.getString("disc");
    }

    public int getEvID() {
        return evID;
    }

    public String getName() {
        return name;
    }

    public String getCatMnem() {
        return catMnem;
    }

    SBdb getDb() {
        return db;
    }

    /** The discipline code of the event's taxon. */
    String getDiscCode() {
        return disc;
    }

    /** The event's taxon, null when it is not a taxon event. */
    public synchronized Taxon getTaxon() {
        // A found taxon is cached. If there is no specID, or the lookup finds nothing, null is
        // returned, and a later call looks again.
        if (taxon == null && specID != null) {
            try {
                taxon = db.getTaxon(specID);
            } catch (SQLException e) {
                // The checked SQLException is rethrown unchecked through
                // SuppressedSQLException.withoutRollback, so callers of getTaxon declare nothing.
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        return taxon;
    }

    /**
     * The prefix written before the event for a type: in a scheme the stored top or base prefix (e.g. LAD, FAD),
     * in a well the type itself (Top, Base). Null when there is none, or "" when asked for.
     */
    public String getPrefix(EventType type, EventContext context, boolean blankIfNone) {
        // In a well, WellEvent.getType gives the prefix for any type. In a scheme, only TOP and
        // BASE have stored prefixes, and other types give none.
        String p = context == EventContext.WELL ? WellEvent.getType(type)
                : type == EventType.TOP ? topPrefix : type == EventType.BASE ? basePrefix : null;
        // A null prefix and an empty one are treated alike: both give "" when blankIfNone is set,
        // and null otherwise.
        return p == null || p.isEmpty() ? (blankIfNone ? "" : null) : p;
    }

    /** The database event that this workspace event was copied from, null when none. */
    @Override
    public SBEvent getLink() {
        return link;
    }

    /** Orders by name, then id. */
    @Override
    public int compareTo(SBEvent o) {
        // Names compare without regard to case. The id breaks ties, so two events with the same
        // name still order distinctly.
        int c = String.CASE_INSENSITIVE_ORDER.compare(name, o.name);
        return c != 0 ? c : Integer.compare(evID, o.evID);
    }

    /** The event as written for one type: its scheme prefix, name or abbreviation, and id. */
    public String toString(EventType type, boolean withPrefix, boolean useAbr, boolean withID) {
        String p = withPrefix ? getPrefix(type, EventContext.SCHEME, false) : null;
        return toString(p, useAbr, withID, false);
    }

    /** The event with both its scheme prefixes (top/base), name or abbreviation, id and category. */
    public String toString(boolean withPrefix, boolean useAbr, boolean withID, boolean withCategory) {
        String p = null;
        if (withPrefix) {
            String t = getPrefix(EventType.TOP, EventContext.SCHEME, false), b = getPrefix(EventType.BASE, EventContext.SCHEME, false);
            // With only one prefix stored, that prefix is used alone. With both, they are joined,
            // e.g. top LAD and base FAD give "LAD/FAD".
            p = t == null ? b : b == null ? t : t + "/" + b;
        }
        return toString(p, useAbr, withID, withCategory);
    }

    private String toString(String prefix, boolean useAbr, boolean withID, boolean withCategory) {
        StringBuilder s = new StringBuilder();
        if (prefix != null) {
            s.append(prefix).append(' ');
        }
        // The abbreviation is used only when asked for and non-empty; otherwise the name is used.
        s.append(useAbr && abr != null && !abr.isEmpty() ? abr : name);
        if (withCategory && catMnem != null) {
            s.append(" [").append(catMnem).append(']');
        }
        // Parts come in the order prefix, name, category, id, e.g. "LAD name [cat] (42)".
        if (withID) {
            s.append(" (").append(evID).append(')');
        }
        return s.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
