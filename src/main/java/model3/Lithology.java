package model3;

import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * One entry of the lithology dictionary: its code, abbreviation, description, component type
 * ('L' lithology, 'Q' qualifier, 'A'/'Y' accessory, 'S' stringer) and the pattern that
 * {@code ixtenix.core.LithologyPattern} tiles: a cell of the given width and height holding
 * drawing steps ("L" line, "C" circle, "MV"/"LT" move and line to, "B"/"RE" box, "E"/"EL" ellipse,
 * "CP"/"CB" pen and brush colour).
 */
public class Lithology implements Comparable<Lithology> {

    private final int lithID;
    private final String abr;
    private final String descr;
    private final char cmp;
    private final Color backColour;
    private final float width;
    private final float height;
    private final int style;
    private final String[] oType;
    /**
     * Parallel arrays with one slot per drawing step, in line-number order.
     */
    private final float[] x1, y1, x2, y2, lineWidth;
    private final Color[] penColour;

    /** One drawing step of a pattern cell (a row of LITHPAT). */
    record Step(String oType, float x1, float y1, float x2, float y2, Color colour, float lineWidth) {
        Step(ResultSet rs) throws SQLException {
            // The colour goes through rgb(), so a NULL colour becomes null instead of black.
            this(rs.getString("otype"), rs.getFloat("x1"), rs.getFloat("y1"), rs.getFloat("x2"), rs.getFloat("y2"),
                    rgb(rs, "colour"), rs.getFloat("line_width"));
        }
    }

    /** Reads a dictionary row (table LITHDESC) with its pattern steps in drawing order. */
    Lithology(ResultSet rs, List<Step> steps) throws SQLException {
        lithID = rs.getInt("lith_id");
        abr = rs.getString("abr");
        descr = rs.getString("descr");
        // The cmp column must be non-empty; only its first character is kept.
        cmp = rs.getString("cmp").charAt(0);
        backColour = rgb(rs, "back_colour");
        width = rs.getFloat("width");
        height = rs.getFloat("height");
        style = rs.getInt("style");
        // All step arrays get the same length n, which getNLines() returns; with no steps they are
        // all empty.
        int n = steps.size();
        oType = new String[n];
        x1 = new float[n];
        y1 = new float[n];
        x2 = new float[n];
        y2 = new float[n];
        lineWidth = new float[n];
        penColour = new Color[n];
        for (int k = 0; k < n; k++) {
            Step st = steps.get(k);
            oType[k] = st.oType();
            x1[k] = st.x1();
            y1[k] = st.y1();
            x2[k] = st.x2();
            y2[k] = st.y2();
            penColour[k] = st.colour();
            lineWidth[k] = st.lineWidth();
        }
    }

    /** A colour stored as its RGB integer, or null. */
    private static Color rgb(ResultSet rs, String column) throws SQLException {
        int rgb = rs.getInt(column);
        // wasNull() must come right after getInt(), which returns 0 for NULL; without this check a
        // NULL would read as black.
        return rs.wasNull() ? null : new Color(rgb);
    }

    /** Writes this entry and its pattern into the dictionary tables of the given data model. */
    void insert(SBdb db) throws SQLException {
        try (var ps = db.getDatabase().prepareStatement(db.modQuery("INSERT INTO " + db.DBTableName("LITHDESC")
                + " (lith_id, abr, descr, cmp, back_colour, width, height, style) VALUES (?,?,?,?,?,?,?,?)"))) {
            ps.setInt(1, lithID);
            ps.setString(2, abr);
            ps.setString(3, descr);
            ps.setString(4, String.valueOf(cmp));
            // getRGB() includes alpha, so it is masked to the low 24 bits, e.g. opaque red is
            // stored as 16711680; reading it back with new Color(int) gives an opaque colour.
            ps.setObject(5, backColour == null ? null : backColour.getRGB() & 0xFFFFFF);
            ps.setFloat(6, width);
            ps.setFloat(7, height);
            ps.setInt(8, style);
            ps.executeUpdate();
        }
        try (var ps = db.getDatabase().prepareStatement(db.modQuery("INSERT INTO " + db.DBTableName("LITHPAT")
                + " (lith_id, line_no, otype, x1, y1, x2, y2, colour, line_width) VALUES (?,?,?,?,?,?,?,?,?)"))) {
            for (int k = 0; k < oType.length; k++) {
                ps.setInt(1, lithID);
                // Line numbers start at 0 for each entry and follow array order, the order load()
                // sorts by when it reads them back.
                ps.setInt(2, k);
                ps.setString(3, oType[k]);
                ps.setFloat(4, x1[k]);
                ps.setFloat(5, y1[k]);
                ps.setFloat(6, x2[k]);
                ps.setFloat(7, y2[k]);
                ps.setObject(8, penColour[k] == null ? null : penColour[k].getRGB() & 0xFFFFFF);
                ps.setFloat(9, lineWidth[k]);
                ps.executeUpdate();
            }
        }
    }

    public int getLithID() {
        return lithID;
    }

    public String getAbr() {
        return abr;
    }

    public String getDescr() {
        return descr;
    }

    /** The component type: 'L' lithology, 'Q' qualifier, 'A' or 'Y' accessory, 'S' stringer. */
    public char getCmp() {
        return cmp;
    }

    /** True for qualifiers, accessories and stringers, which are placed over a lithology. */
    public boolean isQual() {
        // Every code other than 'L' counts, including codes not listed above.
        return cmp != 'L';
    }

    public Color getBackColour() {
        return backColour;
    }

    /** The width of one pattern cell (mm). */
    public float getWidth() {
        return width;
    }

    /** The height of one pattern cell (mm). */
    public float getHeight() {
        return height;
    }

    public int getStyle() {
        return style;
    }

    public int getNLines() {
        return oType.length;
    }

    /**
     * The arrays themselves are returned, so a caller's changes show to every user of this entry.
     */
    public String[] getOType() {
        return oType;
    }

    public float[] getX1() {
        return x1;
    }

    public float[] getY1() {
        return y1;
    }

    public float[] getX2() {
        return x2;
    }

    public float[] getY2() {
        return y2;
    }

    public Color[] getPenColour() {
        return penColour;
    }

    public float[] getLineWidth() {
        return lineWidth;
    }

    @Override
    public int compareTo(Lithology o) {
        return Integer.compare(lithID, o.lithID);
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the code, matching compareTo.
        return o instanceof Lithology l && l.lithID == lithID;
    }

    @Override
    public int hashCode() {
        return lithID;
    }

    @Override
    public String toString() {
        return descr;
    }
}
