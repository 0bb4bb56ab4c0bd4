/*
 * Looks genera up by id, one query per id, and remembers each answer in a map, so each id is read
 * from GENUS at most once per service; a null id returns empty without a query.
 */
package com.stratadata.model3.taxon;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import model3.ConnectionProvider;
import model3.exception.SuppressedSQLException;

/** The genera of one data model (table GENUS), read when first asked for and kept by id. */
public class GenusService {
    private final ConnectionProvider db;
    private final Map<Integer, Genus> genera = new HashMap<>();

    public GenusService(ConnectionProvider db) {
        this.db = db;
    }

    public synchronized Optional<Genus> findGenus(Integer genID) {
        if (genID == null) {
            return Optional.empty();
        }
        // Uses containsKey rather than a null check because an id with no row is stored as null,
        // so a missing genus is remembered too and not queried again.
        if (!genera.containsKey(genID)) {
            String sql = "SELECT genus,author,colour FROM " + db.DBTableName("GENUS") + " WHERE gen_id=" + genID;
            try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                genera.put(genID, rs.next() ? new Genus(genID, rs.getString("genus"), rs.getString("author"), new Color(rs.getInt("colour"))) : null);
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }
        return Optional.ofNullable(genera.get(genID));
    }
}
