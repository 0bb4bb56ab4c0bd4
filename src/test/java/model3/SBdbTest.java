/*
 * Runs SBdb against separately named H2 in-memory databases. The tests cover schema creation and
 * user registration on connecting, empty workspaces, control-id allocation, audit columns on
 * insert and update, and write access to a restricted chart block template. Each test uses its own
 * database name. Several SBdb instances opened on one URL act as different users of the same
 * database, which is how creator, updater and access rules are told apart.
 */
package model3;

import static ixtenix.TestData.exec;
import static ixtenix.TestData.queryInt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplateInfo;

import org.junit.jupiter.api.Test;

class SBdbTest {

    @Test
    void emptyDatabaseGetsSchemaAndUsers() throws SQLException {
        SBdb db = new SBdb("jdbc:h2:mem:schema;DB_CLOSE_DELAY=-1", "ABC");
        // Connecting to an empty database creates the tables, so CHTBLOCK exists and is empty.
        assertEquals(0, queryInt(db, "SELECT count(*) FROM CHTBLOCK"));
        assertTrue(db.getUserID() > 0);
        // Connecting registers the abbreviation as a user with a positive id.
        assertEquals("ABC", db.getUser(db.getUserID()).getAbr());
        SBdb other = new SBdb("jdbc:h2:mem:schema;DB_CLOSE_DELAY=-1", "XYZ");
        assertNotEquals(db.getUserID(), other.getUserID());
        // Reconnecting with an abbreviation already registered gives back its existing id instead
        // of adding a user.
        assertEquals(db.getUserID(), new SBdb("jdbc:h2:mem:schema;DB_CLOSE_DELAY=-1", "ABC").getUserID());

        // A workspace is not connected and starts with no users; fillUser copies one user from a
        // connected database.
        SBdb ws = SBdb.newWorkspace();
        assertFalse(ws.isConnected());
        assertEquals(0, queryInt(ws, "SELECT count(*) FROM USERDEF"));
        ws.fillUser(db, other.getUserID());
        assertEquals("XYZ", ws.getUser(other.getUserID()).getAbr());
    }

    @Test
    void nextControlGivesDistinctIncreasingIDs() throws SQLException {
        SBdb db = new SBdb("jdbc:h2:mem:ids;DB_CLOSE_DELAY=-1", "ABC");
        int first = db.nextControl("CHART", "chart_id");
        assertTrue(first >= 1);
        // A second call hands out a larger id than the first.
        assertTrue(db.nextControl("CHART", "chart_id") > first);
        exec(db, "INSERT INTO CHART (chart_id) VALUES (40)");
        try (Statement stmt = db.getDatabase().createStatement()) {
            // After chart_id 40 is inserted directly, the next id given is 41, one above it.
            assertEquals(41, db.nextControl("CHART", "chart_id", stmt));
        }
    }

    @Test
    void auditKeepsCreatorAndUpdateChangesOnlyModifiedFields() throws Exception {
        String url = "jdbc:h2:mem:audit;DB_CLOSE_DELAY=-1";
        SBdb abc = new SBdb(url, "ABC");
        SBdb xyz = new SBdb(url, "XYZ");
        Audit audit = new Audit();
        try (Statement stmt = abc.getDatabase().createStatement()) {
            // sqlInsert supplies the values for the column list from sqlFieldString and records
            // abc as the creator.
            stmt.executeUpdate("INSERT INTO CHARTCORR (corrsch_id," + Audit.sqlFieldString() + ") VALUES (1,"
                    + audit.sqlInsert(abc, stmt) + ")");
        }
        abc.commit();
        Audit stored;
        try (Statement stmt = abc.getDatabase().createStatement();
             ResultSet rs = stmt.executeQuery("SELECT " + Audit.sqlFieldString("c") + " FROM CHARTCORR c")) {
            rs.next();
            // The alias given to sqlFieldString is given to the reading constructor as well.
            stored = new Audit(rs, "c");
        }
        assertEquals(abc.getUserID(), stored.getCreator());
        assertEquals(audit.getCreated(), stored.getCreated());
        assertEquals(audit.getModified(), stored.getModified());

        // A short pause, so the update's time can be later than the creation time checked below.
        Thread.sleep(5);
        try (Statement stmt = xyz.getDatabase().createStatement()) {
            // The update made through xyz leaves the creator and creation time as abc set them.
            stmt.executeUpdate("UPDATE CHARTCORR SET " + stored.sqlUpdate(xyz, stmt, false) + " WHERE corrsch_id=1");
        }
        xyz.commit();
        try (Statement stmt = abc.getDatabase().createStatement();
             ResultSet rs = stmt.executeQuery("SELECT " + Audit.sqlFieldString() + " FROM CHARTCORR")) {
            rs.next();
            Audit updated = new Audit(rs);
            assertEquals(abc.getUserID(), updated.getCreator());
            assertEquals(audit.getCreated(), updated.getCreated());
            assertEquals(xyz.getUserID(), updated.getModifier());
            assertEquals(xyz.getUserID(), updated.getUpdater());
            // The modification time now lies after the creation time.
            assertTrue(updated.getModified().after(updated.getCreated()));
            assertEquals(stored.getModified(), updated.getModified());
        }
    }

    @Test
    void restrictedTemplateIsWritableByOwnerOnly() throws SQLException {
        String url = "jdbc:h2:mem:acl;DB_CLOSE_DELAY=-1";
        SBdb owner = new SBdb(url, "OWN");
        SBdb other = new SBdb(url, "OTH");
        exec(owner, "INSERT INTO CHTBLOCK (block_id,type,descr,acm,creator) VALUES (7,'WELL','T',1,"
                + owner.getUserID() + ")");
        // Mirrors the inserted row with block id 7; canWrite is then checked through each user's
        // own connection.
        BlockTemplateInfo template = new BlockTemplateInfo(7, 0, BlockType.WELL, "T", "", null, 1);
        try (Statement stmt = owner.getDatabase().createStatement()) {
            // The owner, stored as creator, may write.
            assertTrue(template.canWrite(owner, stmt));
        }
        try (Statement stmt = other.getDatabase().createStatement()) {
            assertFalse(template.canWrite(other, stmt));
        }
        // The refusal message names the owner by abbreviation.
        assertEquals("You may not change this template: it is restricted by its owner OWN.",
                template.getDeniedReason(other, "template", true));

        // An ACL row for the other user grants write access to the restricted template.
        exec(owner, "INSERT INTO CHTBLOCK_ACL (block_id,usr_id) VALUES (7," + other.getUserID() + ")");
        try (Statement stmt = other.getDatabase().createStatement()) {
            assertTrue(template.canWrite(other, stmt));
        }
    }
}
