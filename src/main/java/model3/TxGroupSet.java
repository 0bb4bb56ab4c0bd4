package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import util.SBException;

/**
 * A named set of taxon groups (table GROUPSET, members in GROUPSET_MBR); global (project 0) or owned by a project.
 * Observable by the charts that show it.
 */
public class TxGroupSet extends util.SBObservable {
    private final SBdb sbdb;
    private final int id;
    private final String name;
    private final int projID;
    private final List<Integer> groupIDs = new ArrayList<>();

    /** Reads the set's row and its member group ids. */
    TxGroupSet(SBdb sbdb, ResultSet rs) throws SQLException {
        this.sbdb = sbdb;
        id = rs.getInt("grpset_id");
        name = rs.getString("name");
        projID = rs.getInt("proj_id");
        // The member ids are read once, at construction, in ascending id order; getGroups returns
        // the groups in that order.
        String sql = "SELECT grp_id FROM " + sbdb.DBTableName("GROUPSET_MBR") + " WHERE grpset_id=" + id + " ORDER BY grp_id";
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet mbr = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (mbr.next()) {
                groupIDs.add(mbr.getInt("grp_id"));
            }
        }
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getProjID() {
        return projID;
    }

    /** The set with the same id in the database this workspace was filled from; null when there is none. */
    public TxGroupSet getLink() throws SQLException {
        SBdb db = sbdb.getLinkedDb();
        return db != null ? db.getTxGroupSet(id) : null;
    }

    public List<TxGroup> getGroups() throws SQLException {
        List<TxGroup> groups = new ArrayList<>();
        for (int grpID : groupIDs) {
            // Each call fetches the groups through the data model again, so the result reflects
            // whatever that lookup returns at the time.
            groups.add(sbdb.getTxGroup(grpID));
        }
        return groups;
    }

    public boolean isGroupMember(Integer grpID) {
        // The parameter is boxed, so List.contains compares by equals and not by identity.
        return groupIDs.contains(grpID);
    }

    /** Whether the taxon belongs to any group of the set (see {@link TxGroup#isMember}); a set without groups can't tell. */
    public boolean isMember(int specID, int synSchID) throws SQLException, SBException {
        // A set with no groups throws instead of returning false, so callers can tell an empty set
        // from a taxon that is not a member.
        if (getGroups().isEmpty()) {
            throw new SBException("Group set " + name + " has no groups");
        }
        // The first group that has the taxon ends the search.
        for (TxGroup group : getGroups()) {
            if (group.isMember(specID, synSchID)) {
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
