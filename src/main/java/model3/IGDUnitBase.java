package model3;

import java.awt.Color;
import util.AgeFormat;
import util.SbugsLink;

/**
 * The common part of the units of a scheme: ids, name and abbreviation, hierarchy level, ages and colour.
 */
public abstract class IGDUnitBase implements IGDUnitClass, SbugsLink<IGDUnitBase>, Comparable<IGDUnitBase> {

    private final IGDScheme scheme;
    private final int unitID;
    private final String name, abr;
    private final int hier;
    private final Double uage, lage;
    private final Color colour;
    /**
     * Left without a modifier so code in this package can set it after construction; null until
     * then.
     */
    IGDUnitBase link;

    IGDUnitBase(IGDScheme scheme, int unitID, String name, String abr, int hier, Double uage, Double lage, Color colour) {
        this.scheme = scheme;
        this.unitID = unitID;
        this.name = name;
        this.abr = abr;
        this.hier = hier;
        this.uage = uage;
        this.lage = lage;
        this.colour = colour;
    }

    public int getSchID() {
        return scheme.getID();
    }

    public int getUnitID() {
        return unitID;
    }

    public String getName() {
        return name;
    }

    public String getAbr() {
        return abr;
    }

    public int getHier() {
        return hier;
    }

    @Override
    public Double getUage() {
        return uage;
    }

    /** The age of the unit's lower boundary (Ma), null when the unit has no ages. */
    public Double getLage() {
        return lage;
    }

    public boolean hasAges() {
        return uage != null && lage != null;
    }

    public Color getColour() {
        return colour;
    }

    /** The database unit that this workspace unit was copied from, null when none. */
    @Override
    public IGDUnitBase getLink() {
        return link;
    }

    /** Orders by scheme, then upper age (units without ages last), then hierarchy level, then id. */
    @Override
    public int compareTo(IGDUnitBase o) {
        int c = Integer.compare(getSchID(), o.getSchID());
        if (c == 0) {
            // Units without an upper age sort after those with one; two units without one tie here
            // and fall through to the hierarchy level.
            c = uage == null ? (o.uage == null ? 0 : 1) : o.uage == null ? -1 : Double.compare(uage, o.uage);
        }
        if (c == 0) {
            c = Integer.compare(hier, o.hier);
        }
        // The id breaks every remaining tie, so two units of one scheme compare equal only when
        // their ids match.
        return c != 0 ? c : Integer.compare(unitID, o.unitID);
    }

    /** The name, with the abbreviation and the age range when asked for. */
    public String toString(boolean withAges, AgeFormat format) {
        StringBuilder s = new StringBuilder(name);
        // The abbreviation is left out when empty or the same as the name, so a unit never prints
        // as "Chalk (Chalk)".
        if (abr != null && !abr.isEmpty() && !abr.equals(name)) {
            s.append(" (").append(abr).append(')');
        }
        // Ages show only when both are present; a unit with one age prints its name alone.
        if (withAges && hasAges()) {
            s.append(' ').append(format.toAgeString(uage, 2)).append(" - ").append(format.toAgeString(lage, 2, true));
        }
        return s.toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
