package model3;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.UnitEWBoundary;
import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * A lithostratigraphic unit drawn as a four-cornered polygon in an age column.
 * Corners: 0 upper west, 1 upper east, 2 lower east, 3 lower west.
 */
public interface LithostratUnitClass {

    /** Age (Ma) of a corner. */
    double getAge(int corner);

    /** Position of a corner across the column, from 0 (west) to 1 (east). */
    float getX(int corner);

    /**
     * This and the remaining getters share their signatures with IGDUnitBase, so a unit subclass
     * inherits them from there.
     */
    int getHier();

    Boundary getUBnd();

    Boundary getLBnd();

    UnitEWBoundary getEBnd();

    UnitEWBoundary getWBnd();

    Lithology getLithology();

    Color getColour();

    /** The upper (west to east) or lower boundary in (x, age) coordinates. */
    Line2D getLine(boolean upper);

    String getAbr();

    String getName();
}
