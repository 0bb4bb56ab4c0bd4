package model3;

import java.sql.ResultSet;
import java.sql.SQLException;
import util.SbugsLink;

/**
 * A sequence-stratigraphic surface of a sequence scheme (table SURFACE): name, age, type and magnitude.
 */
public class Surface implements SbugsLink<Surface>, Comparable<Surface> {

    /** Kinds of surface: sequence boundary, maximum flooding surface, transgressive surface, correlative conformity. */
    public enum SurfaceType {
        SB, MFS, TS, CC;

        /** The type whose code starts a surface name (e.g. "MFS 3", "SB2"), or the given default. */
        public static SurfaceType parseType(String name, SurfaceType dflt) {
            // A null name counts as empty and so gets the default. Case and surrounding spaces are
            // ignored, so " mfs3" gives MFS.
            String n = name == null ? "" : name.trim().toUpperCase();
            for (SurfaceType t : values()) {
                // No code is a prefix of another, so the order of checking does not change the
                // result. Any name beginning with a code matches, e.g. "SBX" gives SB.
                if (n.startsWith(t.name())) {
                    return t;
                }
            }
            return dflt;
        }

        public static boolean isSBorCC(SurfaceType type) {
            return type == SB || type == CC;
        }
    }

    private final IGDScheme scheme;
    private final int surfaceID;
    private final String name;
    private final double age;
    private final SurfaceType type;
    private final int magnitude;
    /**
     * Not final and package-private: it is set after construction, not by the constructor.
     */
    Surface link;

    Surface(IGDScheme scheme, ResultSet rs) throws SQLException {
        this.scheme = scheme;
        surfaceID = rs.getInt("surface_id");
        name = rs.getString("name");
        age = rs.getDouble("age");
        // valueOf throws IllegalArgumentException for a type text other than the four codes.
        type = SurfaceType.valueOf(rs.getString("type"));
        magnitude = rs.getInt("magnitude");
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    public int getSchID() {
        return scheme.getID();
    }

    public int getSurfaceID() {
        return surfaceID;
    }

    public double getAge() {
        return age;
    }

    public SurfaceType getType() {
        return type;
    }

    public String getTypeString() {
        return type.name();
    }

    /** Magnitude (order) of the surface, drawn as the depth of its systems-tract polygon. */
    public int getMagnitude() {
        return magnitude;
    }

    /** The database surface that this workspace surface was copied from, null when none. */
    @Override
    public Surface getLink() {
        return link;
    }

    /** Orders by age, then id. */
    @Override
    public int compareTo(Surface o) {
        // Two surfaces compare as 0 only with equal age and id, even when they are different
        // objects.
        int c = Double.compare(age, o.age);
        return c != 0 ? c : Integer.compare(surfaceID, o.surfaceID);
    }

    /** The name, followed by the type code when asked for and the name does not already start with it. */
    public String toString(boolean withType) {
        // The name wins over the stored type. "MFS 3" stays as it is even when the type is TS.
        return withType && SurfaceType.parseType(name, null) == null ? name + " " + type.name() : name;
    }

    @Override
    public String toString() {
        return name;
    }
}
