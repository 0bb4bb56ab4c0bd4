package model3;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An item of a well's interpreted lithology (table LITHINT): a lithology interval or a qualifier
 * placed at a depth. Rows without a base depth are qualifiers.
 */
public abstract class LithBase {

    /** The data model the item belongs to. */
    protected final SBdb db;
    /**
     * Zero until the item is loaded or stored; delete() removes the row with this id.
     */
    private int id;
    protected double topDepth;
    protected Lithology lithology;

    LithBase(SBdb db) {
        this.db = db;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public Lithology getLithology() {
        return lithology;
    }

    /** A copy of this item that belongs to the given data model, not yet stored. */
    abstract LithBase copyTo(SBdb target);

    /** Loads the interpreted lithology of a well in order of top depth. */
    static List<LithBase> load(SBdb db, int wellID) throws SQLException {
        List<LithBase> list = new ArrayList<>();
        Lithdesc dict = db.getLithdesc();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("LITHINT")
                        + " WHERE well_id=" + wellID + " ORDER BY top_depth, lithint_id"))) {
            while (rs.next()) {
                LithBase item;
                double top = rs.getDouble("top_depth");
                // Null when the code is not in the dictionary.
                Lithology lith = dict.getLithology(rs.getInt("lith_id"));
                // getDouble returns 0 for NULL, so the base depth's NULL is tested through
                // getObject; a NULL base marks a qualifier.
                if (rs.getObject("base_depth") == null) {
                    LithQualifier q = new LithQualifier(db);
                    q.setTopDepth(top);
                    q.setLithology(lith);
                    q.setXpos(rs.getFloat("xpos"));
                    // Keeps only the first character of the alignment, so a qualifier row needs a
                    // non-empty alignment.
                    q.setAlignment(rs.getString("alignment").charAt(0));
                    item = q;
                } else {
                    item = new LithInterval(db, top, rs.getDouble("base_depth"), lith);
                }
                item.id = rs.getInt("lithint_id");
                list.add(item);
            }
        }
        return list;
    }

    /** Stores this item as part of the given well's interpreted lithology. */
    void insert(int wellID) throws SQLException {
        // A new id is drawn on every call, so inserting one item twice stores two rows and the
        // item keeps the later id.
        id = db.nextControl("LITHINT", "lithint_id");
        try (PreparedStatement ps = db.getDatabase().prepareStatement(db.modQuery("INSERT INTO "
                + db.DBTableName("LITHINT") + " (lithint_id, well_id, top_depth, base_depth, lith_id, xpos, alignment)"
                + " VALUES (?,?,?,?,?,?,?)"))) {
            ps.setInt(1, id);
            ps.setInt(2, wellID);
            ps.setDouble(3, topDepth);
            // Only intervals store a base depth, and only qualifiers store an x position and
            // alignment; the other columns stay NULL, which is how load() tells them apart.
            ps.setObject(4, this instanceof LithInterval li ? li.getBaseDepth() : null);
            ps.setInt(5, lithology.getLithID());
            ps.setObject(6, this instanceof LithQualifier q ? q.getXpos() : null);
            ps.setString(7, this instanceof LithQualifier q ? String.valueOf(q.getAlignment()) : null);
            ps.executeUpdate();
        }
    }

    /** Removes this stored item. */
    void delete() throws SQLException {
        try (Statement stmt = db.getDatabase().createStatement()) {
            stmt.executeUpdate(db.modQuery("DELETE FROM " + db.DBTableName("LITHINT") + " WHERE lithint_id=" + id));
        }
    }

    @Override
    public String toString() {
        return lithology == null ? "" : lithology.getDescr();
    }
}
