package model3.project;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model3.SBdb;
import model3.Well;

/**
 * The well lists of one database (WELLIST, WELLIST_MBR), each loaded once so that its listeners hear of changes.
 * A project's wells are the members of its well lists; its default well list has the project's id.
 */
public class WellListService {
    private final SBdb sbdb;
    /**
     * One WellList object per id, so listeners registered on it hear of every change made through
     * this service.
     */
    private final Map<Integer, WellList> lists = new HashMap<>();

    public WellListService(SBdb sbdb) {
        this.sbdb = sbdb;
    }

    /** The well list, or null when there is none with that id. */
    public synchronized WellList getWellList(int wellListID) throws SQLException {
        WellList list = lists.get(wellListID);
        if (list == null) {
            String sql = "SELECT name FROM " + sbdb.DBTableName("WELLIST") + " WHERE wellist_id=" + wellListID;
            try (Statement stmt = sbdb.getDatabase().createStatement();
                 ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                if (!rs.next()) {
                    // A missing id is not cached, so a list made later is found on the next call.
                    return null;
                }
                list = new WellList(wellListID, rs.getString("name"));
            }
            lists.put(wellListID, list);
        }
        return list;
    }

    public boolean isWellProjectMember(int projID, int wellID) throws SQLException {
        String sql = "SELECT count(*) AS n FROM " + sbdb.DBTableName("WELLIST_MBR") + " m, " + sbdb.DBTableName("WELLIST")
                + " w WHERE m.wellist_id=w.wellist_id AND w.proj_id=" + projID + " AND m.well_id=" + wellID;
        try (Statement stmt = sbdb.getDatabase().createStatement();
             ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            // count(*) always returns exactly one row, so next() is not checked.
            rs.next();
            return rs.getInt("n") > 0;
        }
    }

    /** The project's default well list (id = project id), made, named after the project, when missing. */
    public synchronized WellList getDefaultWellList(int projID) throws SQLException {
        // getWellList takes the same lock, so the look-up and the creation below happen under one
        // lock.
        WellList list = getWellList(projID);
        if (list != null) {
            return list;
        }
        // Used when the project has no row or no name, e.g. "Project 12".
        String name = "Project " + projID;
        try (Statement stmt = sbdb.getDatabase().createStatement();
             ResultSet rs = stmt.executeQuery(sbdb.modQuery(
                     "SELECT name FROM " + sbdb.DBTableName("PROJECT") + " WHERE proj_id=" + projID))) {
            if (rs.next() && rs.getString("name") != null) {
                name = rs.getString("name");
            }
        }
        // The list id is the project id, which is how getWellList(projID) finds the default list.
        String sql = "INSERT INTO " + sbdb.DBTableName("WELLIST") + " (wellist_id,name,proj_id) VALUES ("
                + projID + ",?," + projID + ")";
        try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
            pStmt.setString(1, name);
            pStmt.executeUpdate();
        }
        // Read back so the new list is cached like any other.
        return getWellList(projID);
    }

    /** The ids of the list's wells, in id order. */
    public List<Integer> getWellIDs(int wellListID) throws SQLException {
        List<Integer> ids = new ArrayList<>();
        String sql = "SELECT well_id FROM " + sbdb.DBTableName("WELLIST_MBR") + " WHERE wellist_id=" + wellListID
                + " ORDER BY well_id";
        try (Statement stmt = sbdb.getDatabase().createStatement();
             ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                ids.add(rs.getInt("well_id"));
            }
        }
        return ids;
    }

    /** Adds the well to the project's default well list, unless it is there already, and tells its listeners. */
    public void addWell(Well well, int projID) throws SQLException {
        WellList list = getDefaultWellList(projID);
        // A well already in the list is not inserted twice, and listeners are not told.
        if (getWellIDs(list.getID()).contains(well.getWellID())) {
            return;
        }
        String sql = "INSERT INTO " + sbdb.DBTableName("WELLIST_MBR") + " (wellist_id,well_id) VALUES ("
                + list.getID() + "," + well.getWellID() + ")";
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            stmt.executeUpdate(sbdb.modQuery(sql));
        }
        // Listeners are told only after the row is inserted.
        list.fireWellAdded(well);
    }
}
