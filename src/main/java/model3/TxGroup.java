package model3;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A user-defined group of taxa (table TXGROUP, members in TXGROUP_MBR) with its colour; global (project 0) or
 * owned by a project. Observable by the charts that show it; ordered by name.
 */
public class TxGroup extends util.SBObservable implements Comparable<TxGroup> {
    private final SBdb sbdb;
    private final Integer id;
    private final String name;
    private final String descr;
    private final Color colour;
    private final int projID;
    private Set<Integer> members;
    /** Per synonymy scheme (table SYNONYM): each junior synonym's senior, and the seniors of the members. */
    private final Map<Integer, Map<Integer, Integer>> synonymy = new HashMap<>();
    private final Map<Integer, Set<Integer>> seniorMembers = new HashMap<>();

    TxGroup(SBdb sbdb, ResultSet rs) throws SQLException {
        this.sbdb = sbdb;
        id = rs.getInt("grp_id");
        name = rs.getString("name");
        descr = rs.getString("descr");
        // The column holds a packed RGB value; the single-int Color constructor ignores the top
        // byte and makes the colour opaque.
        colour = new Color(rs.getInt("colour"));
        projID = rs.getInt("proj_id");
    }

    public Integer getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescr() {
        return descr;
    }

    public Color getColour() {
        return colour;
    }

    public int getProjID() {
        return projID;
    }

    /** The group with the same id in the database this workspace was filled from; null when there is none. */
    public TxGroup getLink() throws SQLException {
        SBdb db = sbdb.getLinkedDb();
        return db != null ? db.getTxGroup(id) : null;
    }

    /**
     * Whether the taxon belongs to the group; with a synonymy scheme (synSchID > 0) also when it is a synonym of a
     * member in that scheme.
     */
    public synchronized boolean isMember(int specID, int synSchID) throws SQLException {
        // Members are read on the first call only and kept for the object's life, so rows added to
        // TXGROUP_MBR later are not seen.
        if (members == null) {
            members = new HashSet<>();
            String sql = "SELECT spec_id FROM " + sbdb.DBTableName("TXGROUP_MBR") + " WHERE grp_id=" + id;
            try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                while (rs.next()) {
                    members.add(rs.getInt("spec_id"));
                }
            }
        }
        // A direct member is accepted at once. Without a scheme, direct membership is the whole
        // answer.
        if (members.contains(specID) || synSchID <= 0) {
            return members.contains(specID);
        }
        // Each scheme's synonyms, and the seniors of the members under it, are read once and kept.
        Map<Integer, Integer> seniors = synonymy.get(synSchID);
        if (seniors == null) {
            seniors = new HashMap<>();
            String sql = "SELECT spec_id,senior_id FROM " + sbdb.DBTableName("SYNONYM") + " WHERE syn_sch_id=" + synSchID;
            try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                while (rs.next()) {
                    seniors.put(rs.getInt("spec_id"), rs.getInt("senior_id"));
                }
            }
            Set<Integer> memberSeniors = new HashSet<>();
            for (int m : members) {
                // A member with no entry in the scheme stands as its own senior.
                memberSeniors.add(seniors.getOrDefault(m, m));
            }
            synonymy.put(synSchID, seniors);
            seniorMembers.put(synSchID, memberSeniors);
        }
        // Compares seniors, so a taxon matches when it shares a senior with any member. With
        // members {8} and synonyms 7→5 and 8→5, taxon 7 matches. Only one step is followed, never
        // a senior's own senior.
        return seniorMembers.get(synSchID).contains(seniors.getOrDefault(specID, specID));
    }

    @Override
    public int compareTo(TxGroup o) {
        // Case is ignored, so two groups with the same name compare as equal.
        return name.compareToIgnoreCase(o.name);
    }

    @Override
    public String toString() {
        return name;
    }
}
