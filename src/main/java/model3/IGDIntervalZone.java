package model3;

import com.stratadata.model3.scheme.Boundary;
import java.awt.Color;
import util.SBException;

/**
 * A zone picked in a well interpretation (table IGD_INTERVAL): the units of a scheme at its top and base
 * (upper and lower zone; the same unit for a simple zone), the samples and the kinds of its top and base boundaries.
 * The static members name the hierarchy levels of each interval type.
 */
public class IGDIntervalZone {

    /** Which boundary of a unit. */
    public enum BoundaryType {
        TOP, BASE
    }

    /**
     * Rows do not follow type-code order; hierNames maps each type to its row. Within a row, index
     * h - 1 names level h, coarsest first.
     */
    private static final String[][] HIER_NAMES = {
        {"Supergroup", "Group", "Subgroup", "Formation", "Member", "Submember", "Unit", "Bed"}, // 2 lithostratigraphy
        {"Erathem", "System", "Series", "Stage", "Substage"},       // 3 chronostratigraphy
        {"Superzone", "Zone", "Subzone"},                           // 4 biozones
        {"Megasequence", "Supersequence", "Sequence"},              // 10 sequences
        {"Superchron", "Chron", "Subchron"},                        // 26 magnetostratigraphy
    };

    private static String[] hierNames(int igdType) {
        return switch (igdType) {
            case 2 -> HIER_NAMES[0];
            case 3 -> HIER_NAMES[1];
            case 4 -> HIER_NAMES[2];
            case 10 -> HIER_NAMES[3];
            case 26 -> HIER_NAMES[4];
            // An unknown type has a single level, "Unit".
            default -> new String[] {"Unit"};
        };
    }

    /** Number of hierarchy levels of a type, with or without its finest (sub-) level. */
    public static int getNHier(int igdType, boolean withSub) {
        int n = hierNames(igdType).length;
        // The finest level is dropped unless asked for, except in a one-level type, which keeps
        // its only level. Example: type 4 gives 3 levels with sub-levels and 2 without.
        return withSub || n == 1 ? n : n - 1;
    }

    /** Name of a hierarchy level (1 = coarsest). */
    public static String getHierName(int igdType, int hier) {
        return getDefaultHierName(igdType, hier, true);
    }

    public static String getDefaultHierName(int igdType, int hier, boolean withSub) {
        String[] names = hierNames(igdType);
        // A level out of range gets a generic name, e.g. "Level 9", which getHierNumber reads
        // back.
        return hier >= 1 && hier <= getNHier(igdType, withSub) ? names[hier - 1] : "Level " + hier;
    }

    /** The hierarchy level of a name given by {@link #getDefaultHierName}, 0 when unknown. */
    public static int getHierNumber(int igdType, String name, boolean withSub) {
        for (int h = 1; h <= getNHier(igdType, withSub); h++) {
            if (getDefaultHierName(igdType, h, withSub).equalsIgnoreCase(name.trim())) {
                return h;
            }
        }
        // Reverses the "Level n" form. A name like "Level x" throws NumberFormatException, and a
        // null name throws NullPointerException earlier, at trim.
        return name.trim().startsWith("Level ") ? Integer.parseInt(name.trim().substring(6)) : 0;
    }

    /** The hierarchy level shown by default: formations, stages, zones, sequences, chrons. */
    public static int getDefaultHier(int igdType) throws SBException {
        return switch (igdType) {
            // These are levels as named by getHierName: 2 is Zone or Chron, 4 is Formation or
            // Stage, and 3 is Sequence.
            case 4, 26 -> 2;
            case 2, 3 -> 4;
            case 10 -> 3;
            default -> throw new SBException("No default hierarchy level for interval type " + igdType);
        };
    }

    public static String getIGDName(int igdType) {
        return IGDInterval.getIGDName(igdType);
    }

    /** Whether a boundary code is an unconformity. */
    public static boolean isUnconformableBnd(int bnd) {
        // A code with no Boundary counts as conformable.
        Boundary b = Boundary.getBnd(bnd);
        return b != null && b.isUnconformable();
    }

    final int zoneID;
    private final IGDScheme scheme;
    private final Sample topSample, baseSample;
    private final int topBnd, baseBnd, uppZone, lowZone;
    private final IGDUnitBase uppUnit, lowUnit;

    IGDIntervalZone(int zoneID, IGDScheme scheme, Sample topSample, Sample baseSample, int topBnd, int baseBnd, int uppZone, int lowZone)
            throws java.sql.SQLException {
        this.zoneID = zoneID;
        this.scheme = scheme;
        this.topSample = topSample;
        this.baseSample = baseSample;
        this.topBnd = topBnd;
        this.baseBnd = baseBnd;
        this.uppZone = uppZone;
        this.lowZone = lowZone;
        // A unit id of 0 or below means no unit. The lookup loads the scheme's units on first use,
        // which is why it can throw SQLException; an id the scheme lacks also leaves null.
        uppUnit = uppZone > 0 ? scheme.findUnitBase(uppZone) : null;
        lowUnit = lowZone > 0 ? scheme.findUnitBase(lowZone) : null;
    }

    public IGDScheme getScheme() {
        return scheme;
    }

    public int getSchID() {
        return scheme.getID();
    }

    public int getIGDType() {
        return scheme.getIGDType();
    }

    /** Id of the unit at the top of the zone, 0 when none. */
    public int getUppZone() {
        return uppZone;
    }

    /** Id of the unit at the base of the zone, 0 when none. */
    public int getLowZone() {
        return lowZone;
    }

    /** Hierarchy level of the zone's (upper) unit, 0 when it has none. */
    public int getHier() {
        // Falls back to the lower unit when the zone has no upper one.
        IGDUnitBase u = uppUnit != null ? uppUnit : lowUnit;
        return u == null ? 0 : u.getHier();
    }

    public Sample getTopSample() {
        return topSample;
    }

    public Sample getBaseSample() {
        return baseSample;
    }

    public int getTopID() {
        return topSample.getSampID();
    }

    public int getBaseID() {
        return baseSample.getSampID();
    }

    public Boundary getTopBnd() {
        return Boundary.getBnd(topBnd);
    }

    public Boundary getBaseBnd() {
        return Boundary.getBnd(baseBnd);
    }

    public int getTopBndInt() {
        return topBnd;
    }

    public int getBaseBndInt() {
        return baseBnd;
    }

    /** A zone picked at a single sample. */
    public boolean isSpotZone() {
        // Compares identity, not equals: only the same Sample object at top and base makes a spot
        // zone.
        return topSample == baseSample;
    }

    /** Colour of the upper or lower unit, null when it has none. */
    public Color getUnitColour(boolean upper) {
        IGDUnitBase u = upper ? uppUnit : lowUnit;
        return u == null ? null : u.getColour();
    }

    private static String name(IGDUnitBase u, boolean useAbr) {
        // Falls back to the full name when the abbreviation is null or empty.
        return useAbr && u.getAbr() != null && !u.getAbr().isEmpty() ? u.getAbr() : u.getName();
    }

    private String toString(boolean useAbr, String sep) {
        // With no units the result is an empty string, not null.
        if (uppUnit == null && lowUnit == null) {
            return "";
        }
        // A missing unit, or the same unit at both ends, prints one name; "A - B" appears only for
        // two different units.
        if (uppUnit == null || lowUnit == null || uppUnit == lowUnit) {
            return name(uppUnit != null ? uppUnit : lowUnit, useAbr);
        }
        return name(uppUnit, useAbr) + sep + name(lowUnit, useAbr);
    }

    /** The unit names (or abbreviations) on one line: "upper - lower" for a zone spanning two units. */
    public String toString(boolean useAbr) {
        return toString(useAbr, " - ");
    }

    /** The unit names for vertical text, upper and lower unit on separate lines. */
    public String toVertString(boolean useAbr) {
        return toString(useAbr, "\n");
    }

    @Override
    public String toString() {
        return toString(false);
    }
}
