package model3;

import java.awt.Color;

/**
 * A magnetostratigraphic chron: a unit of a magnetostratigraphic scheme (IGD type 26).
 */
public class Chron extends IGDUnitBase {

    /**
     * Adds nothing to IGDUnitBase; only the type marks the unit as a chron.
     */
    Chron(IGDScheme scheme, int unitID, String name, String abr, int hier, Double uage, Double lage, Color colour) {
        super(scheme, unitID, name, abr, hier, uage, lage, colour);
    }
}
