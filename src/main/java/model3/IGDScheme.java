package model3;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.scheme.UnitEWBoundary;
import java.awt.Color;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import model3.exception.SuppressedSQLException;
import util.SbugsLink;

/**
 * A stratigraphic scheme (table IGD_SCHEME): lithostratigraphic (IGD type 2), chronostratigraphic (3), biozone (4),
 * sequence (10) or magnetostratigraphic (26). Its units (IGD_DICT, or IGD_DICT_LSTRAT for type 2) and its surfaces
 * (SURFACE) are loaded when first asked for.
 */
public class IGDScheme implements SbugsLink<IGDScheme> {

    /**
     * The type codes tested in this class; other codes are listed in IGDInterval.
     */
    public static final int LITHOSTRAT = 2, MAGNETOSTRAT = 26;

    /** How the sequences of a sequence scheme are bounded: by sequence boundaries or by maximum flooding surfaces. */
    public enum SequenceType {
        DEPOSITIONAL, GENETIC
    }

    /** Orders units by hierarchy level, then by upper age. */
    public static class UnitHierComparator implements Comparator<IGDUnitBase> {
        @Override
        public int compare(IGDUnitBase a, IGDUnitBase b) {
            int c = Integer.compare(a.getHier(), b.getHier());
            // Ties in level fall back to the units' natural order.
            return c != 0 ? c : a.compareTo(b);
        }
    }

    /** Thrown where a template needs a scheme (or composite standard) that the database does not hold. */
    public static class MissingSchemeException extends RuntimeException {
        public MissingSchemeException(String message) {
            super(message);
        }
    }

    private final SBdb db;
    private final int id;
    private final String name;
    private final int igdType;
    private final String disc;
    private final SequenceType sqType;
    /**
     * Set after construction. loadUnits and getSurfaces link each unit and surface to the one with
     * the same id here, and they run once, so the link must be set before their first call.
     */
    IGDScheme link;
    private List<IGDUnitBase> units;
    private List<Surface> surfaces;

    IGDScheme(SBdb db, ResultSet rs) throws SQLException {
        this.db = db;
        id = rs.getInt("sch_id");
        name = rs.getString("name");
        igdType = rs.getInt("igd_type");
        disc = rs.getString("disc");
        String sq = rs.getString("sq_type");
        // A sq_type that is not the name of a SequenceType constant throws
        // IllegalArgumentException; null leaves the type null.
        sqType = sq == null ? null : SequenceType.valueOf(sq);
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIGDType() {
        return igdType;
    }

    /** The discipline code of a biozone scheme, null for other schemes. */
    public String getDisc() {
        return disc;
    }

    public SequenceType getSqType() {
        return sqType;
    }

    public boolean isMagneto() {
        return igdType == MAGNETOSTRAT;
    }

    public SBdb getDatabase() {
        return db;
    }

    /** The database scheme that this workspace scheme was copied from, null when none. */
    @Override
    public IGDScheme getLink() {
        return link;
    }

    /** Loads the units from the database, once. */
    public synchronized void loadUnits() throws SQLException {
        // Loaded once; later calls return the cached list even if link has changed since.
        if (units != null) {
            return;
        }
        // Built in a local list and stored only at the end, so a failed query leaves units null
        // and the next call tries again.
        List<IGDUnitBase> list = new ArrayList<>();
        try (Statement stmt = db.getDatabase().createStatement()) {
            if (igdType == LITHOSTRAT) {
                try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("IGD_DICT_LSTRAT") + " WHERE sch_id=" + id + " ORDER BY hier, unit_id"))) {
                    while (rs.next()) {
                        int lithID = rs.getInt("lith_id");
                        // wasNull must follow getInt on the same column. A null lith_id and a
                        // lith_id of 0 both mean no lithology.
                        boolean noLith = rs.wasNull();
                        // The age and x arrays keep the column order uw, ue, le, lw.
                        list.add(new LithostratUnit(this, rs.getInt("unit_id"), rs.getString("name"), rs.getString("abr"), rs.getInt("hier"), colour(rs),
                                new double[] {rs.getDouble("age_uw"), rs.getDouble("age_ue"), rs.getDouble("age_le"), rs.getDouble("age_lw")},
                                new float[] {rs.getFloat("x_uw"), rs.getFloat("x_ue"), rs.getFloat("x_le"), rs.getFloat("x_lw")},
                                Boundary.getBnd(rs.getInt("ubnd")), Boundary.getBnd(rs.getInt("lbnd")),
                                UnitEWBoundary.parse(rs.getString("ebnd")), UnitEWBoundary.parse(rs.getString("wbnd")),
                                noLith || lithID == 0 ? null : db.getLithdesc().getLithology(lithID)));
                    }
                }
            } else {
                try (ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("IGD_DICT") + " WHERE sch_id=" + id + " ORDER BY hier, uage, igd_id"))) {
                    while (rs.next()) {
                        int unitID = rs.getInt("igd_id");
                        // getObject tests for SQL NULL, so a missing age stays null instead of
                        // becoming 0.
                        Double uage = rs.getObject("uage") == null ? null : rs.getDouble("uage");
                        Double lage = rs.getObject("lage") == null ? null : rs.getDouble("lage");
                        if (igdType == MAGNETOSTRAT) {
                            list.add(new Chron(this, unitID, rs.getString("name"), rs.getString("abr"), rs.getInt("hier"), uage, lage, colour(rs)));
                        } else {
                            // u_pct and l_pct must come back as Integer, or as null for an age
                            // that is not derived; any other type throws ClassCastException.
                            list.add(new IGDUnit(this, unitID, rs.getString("name"), rs.getString("abr"), rs.getInt("hier"), uage, lage, colour(rs),
                                    rs.getString("comments"), Confidence.getConfidence(rs.getInt("u_conf")), Confidence.getConfidence(rs.getInt("l_conf")),
                                    (Integer) rs.getObject("u_pct"), (Integer) rs.getObject("l_pct")));
                        }
                    }
                }
            }
        }
        // The linked scheme loads its own units first; a unit with no match there gets a null
        // link.
        if (link != null) {
            link.loadUnits();
            for (IGDUnitBase u : list) {
                u.link = link.findUnitBase(u.getUnitID());
            }
        }
        units = list;
    }

    private static Color colour(ResultSet rs) throws SQLException {
        int rgb = rs.getInt("colour");
        // wasNull tells a missing colour (null) from black (0).
        return rs.wasNull() ? null : new Color(rgb);
    }

    private List<IGDUnitBase> units() {
        try {
            loadUnits();
        } catch (SQLException e) {
            // Lets accessors without throws SQLException report a failed load as an unchecked
            // exception.
            throw SuppressedSQLException.withoutRollback(e);
        }
        return units;
    }

    /** Every unit of the scheme. */
    public List<IGDUnitBase> getUnitBases() {
        return units();
    }

    /** The units of a chronostratigraphic, biozone or sequence scheme, loading them when needed. */
    public List<IGDUnit> getUnits() throws SQLException {
        loadUnits();
        return getUnitsX();
    }

    /** The units of a chronostratigraphic, biozone or sequence scheme (unchecked form of {@link #getUnits()}). */
    public List<IGDUnit> getUnitsX() {
        // Only IGDUnit instances are kept; every other kind of unit is left out.
        List<IGDUnit> list = new ArrayList<>();
        for (IGDUnitBase u : units()) {
            if (u instanceof IGDUnit iu) {
                list.add(iu);
            }
        }
        return list;
    }

    /** The units of a lithostratigraphic scheme. */
    public List<LithostratUnit> getLithostratUnits() throws SQLException {
        loadUnits();
        List<LithostratUnit> list = new ArrayList<>();
        // units is non-null once loadUnits returns normally.
        for (IGDUnitBase u : units) {
            if (u instanceof LithostratUnit lu) {
                list.add(lu);
            }
        }
        return list;
    }

    /** The unit of an id, null when the scheme has none. */
    public IGDUnitBase findUnitBase(int unitID) throws SQLException {
        loadUnits();
        for (IGDUnitBase u : units) {
            if (u.getUnitID() == unitID) {
                return u;
            }
        }
        return null;
    }

    /**
     * The finest unit whose age range holds an age, null when none does.
     * @param upperInclusive whether an age on a unit's upper boundary counts as inside the unit
     * @param lowerInclusive whether an age on a unit's lower boundary counts as inside the unit
     */
    public IGDUnit findUnit(double age, boolean upperInclusive, boolean lowerInclusive) throws SQLException {
        IGDUnit found = null;
        for (IGDUnit u : getUnits()) {
            // A unit replaces the current match only when it is strictly finer, so among equal
            // levels the first in load order is kept. Example: age 150 falls in a unit from 145 to
            // 201, but age 145 does so only with upperInclusive.
            if (u.hasAges()
                    && (upperInclusive ? age >= u.getUage() : age > u.getUage())
                    && (lowerInclusive ? age <= u.getLage() : age < u.getLage())
                    && (found == null || u.getHier() > found.getHier())) {
                found = u;
            }
        }
        return found;
    }

    /** The youngest upper age of the units (0 when none has ages). */
    public double getMinAge() throws SQLException {
        loadUnits();
        // The smallest upper age is the youngest.
        return units.stream().filter(IGDUnitBase::hasAges).mapToDouble(IGDUnitBase::getUage).min().orElse(0);
    }

    /** The oldest lower age of the units (0 when none has ages). */
    public double getMaxAge() throws SQLException {
        loadUnits();
        return units.stream().filter(IGDUnitBase::hasAges).mapToDouble(IGDUnitBase::getLage).max().orElse(0);
    }

    /** The surfaces of a sequence scheme in age order, loaded once. */
    public synchronized List<Surface> getSurfaces() throws SQLException {
        // Cached after the first successful load, like the units; the check and the load share the
        // same lock.
        if (surfaces == null) {
            List<Surface> list = new ArrayList<>();
            try (Statement stmt = db.getDatabase().createStatement();
                    ResultSet rs = stmt.executeQuery(db.modQuery("SELECT * FROM " + db.DBTableName("SURFACE") + " WHERE sch_id=" + id + " ORDER BY age, surface_id"))) {
                while (rs.next()) {
                    list.add(new Surface(this, rs));
                }
            }
            if (link != null) {
                for (Surface s : list) {
                    // Matched by surface id in the linked scheme, which loads its own surfaces.
                    s.link = link.getSurface(s.getSurfaceID());
                }
            }
            surfaces = list;
        }
        return surfaces;
    }

    /** The surface of an id, null when the scheme has none. */
    public Surface getSurface(int surfaceID) throws SQLException {
        for (Surface s : getSurfaces()) {
            if (s.getSurfaceID() == surfaceID) {
                return s;
            }
        }
        return null;
    }

    public Surface findSurface(int surfaceID) throws SQLException {
        return getSurface(surfaceID);
    }

    /** The surface of a type at an age (within a thousand years), null when none. */
    public Surface findSurface(Double age, Surface.SurfaceType type) throws SQLException {
        // A null age matches no surface.
        if (age == null) {
            return null;
        }
        for (Surface s : getSurfaces()) {
            // When several surfaces lie within tolerance, the first in age order wins; types are
            // compared by identity.
            if (s.getType() == type && Math.abs(s.getAge() - age) < 0.001) {
                return s;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
