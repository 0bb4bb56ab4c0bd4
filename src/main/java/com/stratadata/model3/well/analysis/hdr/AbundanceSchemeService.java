/*
 * Reads all abundance schemes with their entries in one joined query on first use, then answers
 * from a map keyed by scheme id. The map keeps the query's order, by name and then id, so
 * getAllAbundanceSchemes lists schemes by name.
 */
package com.stratadata.model3.well.analysis.hdr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import model3.ConnectionProvider;
import model3.exception.SuppressedSQLException;

/** The abundance schemes of one data model (tables ABNSCHEME, ABNSCHEME_ENTRY), read once. */
public class AbundanceSchemeService {
    private final ConnectionProvider db;
    private Map<Integer, AbundanceScheme> schemes;

    public AbundanceSchemeService(ConnectionProvider db) {
        this.db = db;
    }

    private synchronized Map<Integer, AbundanceScheme> schemes() {
        if (schemes == null) {
            Map<Integer, AbundanceScheme> map = new LinkedHashMap<>();
            String sql = "SELECT s.abnsch_id,s.name,e.abr,e.entry_name,e.output_val FROM " + db.DBTableName("ABNSCHEME") + " s LEFT JOIN "
                    + db.DBTableName("ABNSCHEME_ENTRY") + " e ON e.abnsch_id=s.abnsch_id ORDER BY s.name,s.abnsch_id,e.output_val";
            // Each scheme is built around its entry list from this map, so entries added later in
            // the loop land in that scheme's own list.
            Map<Integer, List<AbundanceScheme.AbundanceSchemeEntry>> entries = new LinkedHashMap<>();
            try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    int id = rs.getInt("abnsch_id");
                    if (!map.containsKey(id)) {
                        entries.put(id, new ArrayList<>());
                        map.put(id, new AbundanceScheme(id, rs.getString("name"), entries.get(id)));
                    }
                    // The LEFT JOIN gives one row with null entry columns for a scheme without
                    // entries; that row creates the scheme with an empty list and adds nothing to
                    // it.
                    if (rs.getString("abr") != null) {
                        entries.get(id).add(new AbundanceScheme.AbundanceSchemeEntry(rs.getString("abr"), rs.getString("entry_name"), rs.getInt("output_val")));
                    }
                }
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
            schemes = map;
        }
        return schemes;
    }

    public List<AbundanceScheme> getAllAbundanceSchemes() {
        // Returns a fresh list, so callers may change it without touching the cached map.
        return new ArrayList<>(schemes().values());
    }

    public Optional<AbundanceScheme> findAbundanceScheme(int abnSchID) {
        return Optional.ofNullable(schemes().get(abnSchID));
    }
}
