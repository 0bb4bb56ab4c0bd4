package model3;

import com.stratadata.model3.user.Userdef;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A stored object whose writing may be restricted. Its access mode (the {@code acm} column) is 0 when anyone may
 * write it; otherwise only the users listed for it in the table's {@code <table>_ACL} companion may, and, where the
 * subclass allows it, its owner (the creator of its row). Workspace copies and unsaved objects are always writable.
 */
public abstract class SBRestrictable extends util.SBObservable {
    private final String table;
    private final String idField;
    private final boolean checkProject;
    private final boolean ownerMayWrite;
    private int acm;

    /**
     * @param checkProject writing also needs write access to the object's project, when it has one
     */
    protected SBRestrictable(String table, String idField, boolean checkProject) {
        this(table, idField, checkProject, false);
    }

    /**
     * @param ownerMayWrite the creator of the row may write it however it is restricted
     */
    protected SBRestrictable(String table, String idField, boolean checkProject, boolean ownerMayWrite) {
        this.table = table;
        this.idField = idField;
        this.checkProject = checkProject;
        this.ownerMayWrite = ownerMayWrite;
    }

    /** The id of the object's row, below 1 when not stored. */
    protected abstract int getID();

    public abstract int getProjID();

    public void setAcm(int acm) {
        this.acm = acm;
    }

    public boolean canWrite(SBdb sbdb, Statement stmt) throws SQLException {
        return denial(sbdb, stmt, false) == null;
    }

    /** Why the database's user may not change this object, e.g. "You may not change this template: ..." */
    public String getDeniedReason(SBdb sbdb, String what, boolean nameOwner) throws SQLException {
        return getDeniedReason(sbdb, "change", what, nameOwner);
    }

    /** Why the user may not do the action to this object; null when allowed. */
    public String getDeniedReason(SBdb sbdb, String action, String what, boolean nameOwner) throws SQLException {
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            String denial = denial(sbdb, stmt, nameOwner);
            return denial == null ? null : "You may not " + action + " this " + what + ": " + denial + ".";
        }
    }

    /** The reason the user may not write, or null when allowed. */
    private String denial(SBdb sbdb, Statement stmt, boolean nameOwner) throws SQLException {
        // Workspace objects and unsaved rows (id below 1) skip every check, so they are always
        // writable.
        if (!sbdb.isConnected() || getID() < 1) {
            return null;
        }
        // The project is checked first. A restricted project denies writing even when the object
        // itself is unrestricted or lists the user. A project id of 0 or below means no project.
        if (checkProject && getProjID() > 0 && !sbdb.canWriteProject(getProjID(), stmt)) {
            return "you may not write to its project";
        }
        // An unrestricted object, or a user listed in the ACL, passes without the owner lookup.
        if (acm == 0 || isGranted(sbdb, stmt, table, idField, getID())) {
            return null;
        }
        int owner;
        String sql = "SELECT creator FROM " + sbdb.DBTableName(table) + " WHERE " + idField + "=" + getID();
        try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            // A row with no match gives owner 0.
            owner = rs.next() ? rs.getInt("creator") : 0;
        }
        if (ownerMayWrite && owner == sbdb.getUserID()) {
            return null;
        }
        // The owner is named only when asked for and when USERDEF has that user. Otherwise the
        // reason has no name.
        Userdef u = nameOwner ? sbdb.getUser(owner) : null;
        return "it is restricted" + (u != null ? " by its owner " + u.getAbr() : "");
    }

    /** True when the table's ACL lists the database's user for that row. */
    static boolean isGranted(SBdb sbdb, Statement stmt, String table, String idField, int id) throws SQLException {
        String sql = "SELECT count(*) AS n FROM " + sbdb.DBTableName(table + "_ACL") + " WHERE " + idField + "=" + id
                + " AND usr_id=" + sbdb.getUserID();
        try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            // count(*) always returns exactly one row, so the result of next() need not be
            // checked.
            rs.next();
            return rs.getInt("n") > 0;
        }
    }
}
