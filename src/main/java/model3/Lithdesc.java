package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lithology dictionary of a data model (tables LITHDESC and LITHPAT), read whole on first use.
 */
public class Lithdesc {

    /** How a qualifier is placed over the lithology column. */
    public enum LithType { QUALIFIER, ACCESSORY, STRINGER }

    private final SBdb db;
    /**
     * Null until the first lookup, then filled whole by load().
     */
    private Map<Integer, Lithology> liths;

    Lithdesc(SBdb db) {
        this.db = db;
    }

    /** The placement of a qualifier of the given component type ('Q', 'A' or 'Y', 'S'). */
    public static LithType getLithType(char cmp) {
        return switch (cmp) {
            case 'Q' -> LithType.QUALIFIER;
            // 'Y' is placed like 'A'. 'L', a plain lithology, is not a qualifier and throws.
            case 'A', 'Y' -> LithType.ACCESSORY;
            case 'S' -> LithType.STRINGER;
            default -> throw new IllegalArgumentException("Not a qualifier type: " + cmp);
        };
    }

    /** The dictionary entry with the given code, or null if there is none. */
    public Lithology getLithology(int lithID) throws SQLException {
        if (liths == null) {
            load();
        }
        return liths.get(lithID);
    }

    /** Adds the entry to this dictionary (and its tables) unless its code is there already. */
    void add(Lithology lith) throws SQLException {
        // The lookup also loads the dictionary, so the map exists by the put below.
        if (getLithology(lith.getLithID()) == null) {
            // The rows are written before the map changes; if the insert throws, the entry is not
            // added.
            lith.insert(db);
            liths.put(lith.getLithID(), lith);
        }
    }

    private void load() throws SQLException {
        Map<Integer, List<Lithology.Step>> steps = new HashMap<>();
        Map<Integer, Lithology> map = new HashMap<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("LITHPAT")
                    + " ORDER BY lith_id, line_no"))) {
                while (rs.next()) {
                    steps.computeIfAbsent(rs.getInt("lith_id"), k -> new ArrayList<>()).add(new Lithology.Step(rs));
                }
            }
            try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("LITHDESC")))) {
                while (rs.next()) {
                    int id = rs.getInt("lith_id");
                    // An entry with no LITHPAT rows gets an empty pattern.
                    map.put(id, new Lithology(rs, steps.getOrDefault(id, List.of())));
                }
            }
        }
        // Assigned only after both reads succeed, so a failed load leaves the dictionary unloaded
        // and the next lookup tries again.
        liths = map;
    }
}
