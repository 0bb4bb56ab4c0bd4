package model3;

import com.stratadata.model3.user.Userdef;
import com.stratadata.util.DateUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Comparator;
import java.util.Date;
import java.util.StringJoiner;

import model3.exception.SuppressedSQLException;

import org.jdom2.Element;

/**
 * The audit columns of a stored template (created/creator, modified/modifier, updated/updater): read from
 * a result set or from XML, written as SQL fragments and as XML. The values themselves are a
 * {@link com.stratadata.model3.audit.Audit}, replaced whole when the record is written.
 */
public class Audit implements Comparable<Audit> {
    /**
     * This is the order in which sqlInsert writes its values and writeXML writes its children, so
     * keep them aligned.
     */
    private static final String[] FIELDS = {"created", "creator", "modified", "modifier", "updated", "updater"};
    /**
     * Millisecond precision matches now(), so the literal carries the whole value of now().
     */
    private static final DateTimeFormatter SQL_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    private static final DateTimeFormatter SHOWN_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /**
     * Never changed in place: every change replaces the whole value. A copy made with Audit(Audit)
     * holds the same value until either audit is rewritten.
     */
    private com.stratadata.model3.audit.Audit value;

    /** An audit of a record not stored yet: the insert fills it. */
    public Audit() {
        // All times are null and all users 0, so sqlInsert fills every column with now and the
        // database's user.
        this(new com.stratadata.model3.audit.Audit(null, 0, null, 0, null, 0));
    }

    private Audit(com.stratadata.model3.audit.Audit value) {
        this.value = value;
    }

    public Audit(Audit a) {
        this(a.value);
    }

    public Audit(ResultSet rs) throws SQLException {
        this(rs, "");
    }

    /** Reads the columns selected with {@link #sqlFieldString(String)} under that alias ("" for none). */
    public Audit(ResultSet rs, String alias) throws SQLException {
        // With alias "s", the columns read are s_created, s_creator and so on.
        String p = alias.isEmpty() ? "" : alias + "_";
        // A NULL user column reads as 0 through getInt, which this class treats as no user set.
        this.value = new com.stratadata.model3.audit.Audit(time(rs, p + "created"), rs.getInt(p + "creator"),
                time(rs, p + "modified"), rs.getInt(p + "modifier"), time(rs, p + "updated"), rs.getInt(p + "updater"));
    }

    /**
     * The audit, for database db, of a record copied from workspace ws: times are kept, users are found in db by
     * abbreviation (db's own user when absent), and the update columns are left for the insert into db.
     */
    public Audit(SBdb db, SBdb ws, Audit a) throws SQLException {
        // Updated and updater are cleared, so sqlInsert sets them to now and db's user.
        this(new com.stratadata.model3.audit.Audit(a.value.getCreated(), dbUser(db, ws, a.value.getCreatorID()),
                a.value.getModified(), dbUser(db, ws, a.value.getModifierID()), null, 0));
    }

    /** Reads the element written by {@link #writeXML}; users that ws does not know become ws's own user. */
    public Audit(SBdb ws, Element xml) throws SQLException {
        this(new com.stratadata.model3.audit.Audit(xmlTime(xml, "Created"), xmlUser(ws, xml, "CreatorID"),
                xmlTime(xml, "Modified"), xmlUser(ws, xml, "ModifierID"),
                xmlTime(xml, "Updated"), xmlUser(ws, xml, "UpdaterID")));
    }

    private static LocalDateTime time(ResultSet rs, String column) throws SQLException {
        Timestamp t = rs.getTimestamp(column);
        return t == null ? null : t.toLocalDateTime();
    }

    private static int dbUser(SBdb db, SBdb ws, int wsUserID) throws SQLException {
        Userdef u = ws.getUser(wsUserID);
        int id = u == null ? 0 : db.getUserID(u.getAbr());
        // Falls back to db's own user when ws does not know the id, or when db gives no id above 0
        // for that abbreviation.
        return id > 0 ? id : db.getUserID();
    }

    private static LocalDateTime xmlTime(Element xml, String name) {
        String s = xml.getChildTextTrim(name);
        // A missing element gives null. writeTime writes LocalDateTime.toString(), the ISO form
        // parsed here; other text throws DateTimeParseException.
        return s == null ? null : LocalDateTime.parse(s);
    }

    private static int xmlUser(SBdb ws, Element xml, String name) throws SQLException {
        String s = xml.getChildTextTrim(name);
        // A missing element means no user (0). Non-numeric text throws NumberFormatException.
        if (s == null) {
            return 0;
        }
        int id = Integer.parseInt(s);
        return ws.getUser(id) != null ? id : ws.getUserID();
    }

    /** The audit columns, for a column list. */
    public static String sqlFieldString() {
        return String.join(",", FIELDS);
    }

    /** The audit columns of table alias a, each labelled a_column (what {@link #Audit(ResultSet, String)} reads). */
    public static String sqlFieldString(String alias) {
        StringJoiner j = new StringJoiner(",");
        for (String f : FIELDS) {
            j.add(alias + "." + f + " AS " + alias + "_" + f);
        }
        return j.toString();
    }

    /** The audit columns of table alias a without labels, e.g. for GROUP BY. */
    public static String sqlFieldStringNoAlias(String alias) {
        StringJoiner j = new StringJoiner(",");
        for (String f : FIELDS) {
            j.add(alias + "." + f);
        }
        return j.toString();
    }

    /**
     * The values for the columns of {@link #sqlFieldString()} in a new record: the times and users already set are
     * kept, the others become now and the database's user. This audit takes those values.
     */
    public String sqlInsert(SBdb sbdb, Statement stmt) {
        // One time serves every column filled here, so a new record's created, modified and
        // updated are equal.
        LocalDateTime now = now();
        int user = sbdb.getUserID();
        com.stratadata.model3.audit.Audit v = value;
        // Replaced before the SQL is returned, so this audit holds the filled values whether or
        // not the statement runs.
        value = new com.stratadata.model3.audit.Audit(
                v.getCreated() != null ? v.getCreated() : now, v.getCreatorID() > 0 ? v.getCreatorID() : user,
                v.getModified() != null ? v.getModified() : now, v.getModifierID() > 0 ? v.getModifierID() : user,
                v.getUpdated() != null ? v.getUpdated() : now, v.getUpdaterID() > 0 ? v.getUpdaterID() : user);
        // For user 7 with nothing set this gives TIMESTAMP '…',7,TIMESTAMP '…',7,TIMESTAMP '…',7.
        return sqlTime(value.getCreated()) + "," + value.getCreatorID() + "," + sqlTime(value.getModified()) + ","
                + value.getModifierID() + "," + sqlTime(value.getUpdated()) + "," + value.getUpdaterID();
    }

    /**
     * The change of a stored record by the database's user now: its SET fragment for the record's UPDATE, applied to
     * this audit by {@link AuditUpdate#doUpdate()} once the database has taken it. With updateOnly the record counts
     * as updated but not modified (modified/modifier stay).
     */
    public AuditUpdate createUpdate(SBdb sbdb, Statement stmt, boolean updateOnly) {
        // Nothing changes here. The caller applies doUpdate only after the database has accepted
        // getSql().
        return new AuditUpdate(now(), sbdb.getUserID(), updateOnly);
    }

    /** The SET fragment of {@link #createUpdate}, applied to this audit at once. */
    public String sqlUpdate(SBdb sbdb, Statement stmt, boolean updateOnly) {
        AuditUpdate u = createUpdate(sbdb, stmt, updateOnly);
        // Applied before the caller runs the statement. Use createUpdate to apply the change only
        // after the statement succeeds.
        u.doUpdate();
        return u.getSql();
    }

    private static LocalDateTime now() {
        // Truncated to milliseconds, the precision SQL_TIME writes.
        return LocalDateTime.now().truncatedTo(ChronoUnit.MILLIS);
    }

    private static String sqlTime(LocalDateTime t) {
        // Null becomes the SQL NULL keyword, not a quoted literal.
        return t == null ? "NULL" : "TIMESTAMP '" + t.format(SQL_TIME) + "'";
    }

    public Date getCreated() {
        return DateUtils.asDate(value.getCreated());
    }

    public int getCreator() {
        return value.getCreatorID();
    }

    public Date getModified() {
        return DateUtils.asDate(value.getModified());
    }

    public int getModifier() {
        return value.getModifierID();
    }

    public Date getUpdated() {
        return DateUtils.asDate(value.getUpdated());
    }

    public int getUpdater() {
        return value.getUpdaterID();
    }

    /** Orders by the time of the last modification, unmodified first. */
    @Override
    public int compareTo(Audit o) {
        // Null modification times sort first. Nothing else is compared, so different records with
        // equal times compare as 0.
        return Comparator.nullsFirst(Comparator.<LocalDateTime>naturalOrder())
                .compare(value.getModified(), o.value.getModified());
    }

    /** E.g. "Modified 2024-05-02 10:15 by ABC, created 2024-05-01 09:00 by XYZ". */
    public String toString(SBdb sbdb, boolean includeCreated) {
        try {
            String s = "Modified " + describe(sbdb, value.getModified(), value.getModifierID());
            return includeCreated ? s + ", created " + describe(sbdb, value.getCreated(), value.getCreatorID()) : s;
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    private static String describe(SBdb sbdb, LocalDateTime time, int userID) throws SQLException {
        Userdef u = sbdb.getUser(userID);
        // An unset time or an unknown user shows as "-".
        return (time == null ? "-" : time.format(SHOWN_TIME)) + " by " + (u == null ? "-" : u.getAbr());
    }

    /** Writes the Audit element; with singleUserID above 0 every user is written as that user. */
    public void writeXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
        // Children are indented three spaces deeper than the Audit element.
        String ind = " ".repeat(indent);
        String ind2 = " ".repeat(indent + 3);
        out.write(ind + "<Audit>\n");
        writeTime(out, ind2, "Created", value.getCreated());
        writeUser(out, ind2, "CreatorID", value.getCreatorID(), singleUserID);
        writeTime(out, ind2, "Modified", value.getModified());
        writeUser(out, ind2, "ModifierID", value.getModifierID(), singleUserID);
        writeTime(out, ind2, "Updated", value.getUpdated());
        writeUser(out, ind2, "UpdaterID", value.getUpdaterID(), singleUserID);
        out.write(ind + "</Audit>\n");
    }

    private static void writeTime(BufferedWriter out, String ind, String name, LocalDateTime t) throws IOException {
        // Null times are left out, and xmlTime reads them back as null.
        if (t != null) {
            out.write(ind + "<" + name + ">" + t + "</" + name + ">\n");
        }
    }

    private static void writeUser(BufferedWriter out, String ind, String name, int id, int singleUserID)
            throws IOException {
        // Users of 0 or below are left out and read back as 0. singleUserID replaces only users
        // that are set.
        if (id > 0) {
            out.write(ind + "<" + name + ">" + (singleUserID > 0 ? singleUserID : id) + "</" + name + ">\n");
        }
    }

    /** A change of the audit columns: SQL first, then the change of this audit. */
    public class AuditUpdate {
        private final com.stratadata.model3.audit.Audit changed;
        private final String sql;

        private AuditUpdate(LocalDateTime now, int user, boolean updateOnly) {
            com.stratadata.model3.audit.Audit v = value;
            // Created and creator are always kept. With updateOnly, modified and modifier are kept
            // too.
            changed = new com.stratadata.model3.audit.Audit(v.getCreated(), v.getCreatorID(),
                    updateOnly ? v.getModified() : now, updateOnly ? v.getModifierID() : user, now, user);
            // For updateOnly false and user 7: modified=TIMESTAMP '…',modifier=7,updated=TIMESTAMP
            // '…',updater=7.
            sql = (updateOnly ? "" : "modified=" + sqlTime(now) + ",modifier=" + user + ",")
                    + "updated=" + sqlTime(now) + ",updater=" + user;
        }

        public String getSql() {
            return sql;
        }

        public void doUpdate() {
            // Overwrites the enclosing audit's value, including any change made to it since this
            // update was built.
            value = changed;
        }
    }
}
