/*
 * Keeps the CATEGORY rows of one data model in a map from mnemonic to Category, filled by one
 * query on first use and then served from memory. Every lookup goes through categories(), so the
 * first lookup or insert triggers the read; addCategory writes the row first and only then puts it
 * in the map, so the map holds only categories that were stored.
 */
package com.stratadata.model3.taxon;

import com.stratadata.model3.Discipline;

import java.awt.Color;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import model3.ConnectionProvider;
import model3.exception.SuppressedSQLException;

/** The taxon categories of one data model (table CATEGORY), read once and kept by mnemonic. */
public class CategoryService {
    private final ConnectionProvider db;
    private Map<String, Category> categories;

    public CategoryService(ConnectionProvider db) {
        this.db = db;
    }

    /**
     * Loads lazily under the instance lock; the map is built in a local variable and assigned only
     * after the whole read succeeds, so a failed query leaves the field null and the next call
     * reads again.
     */
    private synchronized Map<String, Category> categories() {
        if (categories == null) {
            Map<String, Category> map = new HashMap<>();
            String sql = "SELECT cat_mnem,disc,name,colour FROM " + db.DBTableName("CATEGORY");
            try (Statement stmt = db.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(db.modQuery(sql))) {
                while (rs.next()) {
                    map.put(rs.getString("cat_mnem"), new Category(rs.getString("cat_mnem"), Discipline.getDisc(rs.getString("disc")),
                            rs.getString("name"), new Color(rs.getInt("colour"))));
                }
            } catch (SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
            categories = map;
        }
        return categories;
    }

    public Optional<Category> findCategory(String mnemonic) {
        return Optional.ofNullable(categories().get(mnemonic));
    }

    /** The category with that mnemonic or else the one with the longest mnemonic that starts it. */
    public Optional<Category> findCategoryOrSuperCategory(String mnemonic) {
        // Shortens the mnemonic one character at a time: for "PLA" it tries "PLA", then "PL", then
        // "P"; an empty mnemonic skips the loop and gives an empty result.
        for (int n = mnemonic.length(); n > 0; n--) {
            Category c = categories().get(mnemonic.substring(0, n));
            if (c != null) {
                return Optional.of(c);
            }
        }
        return Optional.empty();
    }

    /** Stores a new category in the caller's transaction. */
    public synchronized Category addCategory(String mnemonic, Discipline disc, String name, Color colour) {
        String sql = "INSERT INTO " + db.DBTableName("CATEGORY") + " (cat_mnem,disc,name,colour) VALUES (?,?,?,?)";
        try (PreparedStatement pStmt = db.getDatabase().prepareStatement(db.modQuery(sql))) {
            pStmt.setString(1, mnemonic);
            pStmt.setString(2, disc != null ? String.valueOf(disc.getChar()) : null);
            pStmt.setString(3, name);
            // Masks off the alpha byte so only the 24-bit RGB value is stored, matching how
            // categories() rebuilds the colour with new Color(int).
            pStmt.setInt(4, colour.getRGB() & 0xFFFFFF);
            pStmt.executeUpdate();
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        Category c = new Category(mnemonic, disc, name, colour);
        categories().put(mnemonic, c);
        return c;
    }
}
