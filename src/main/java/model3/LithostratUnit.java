/*
 * Models a lithostratigraphic unit as a four-cornered polygon. Its corner ages and cross-column
 * positions are held in parallel arrays indexed by corner, and the age range it inherits is
 * derived from those corners.
 */
package model3;

import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.scheme.UnitEWBoundary;
import java.awt.Color;
import java.awt.geom.Line2D;

/**
 * A lithostratigraphic unit: a polygon of four corners (ages and positions across the column),
 * with the kinds of its four edges and its lithology.
 */
public class LithostratUnit extends IGDUnitBase implements LithostratUnitClass {

    private final double[] ages;
    private final float[] xs;
    private final Boundary uBnd, lBnd;
    private final UnitEWBoundary eBnd, wBnd;
    private final Lithology lithology;

    LithostratUnit(IGDScheme scheme, int unitID, String name, String abr, int hier, Color colour, double[] ages, float[] xs,
            Boundary uBnd, Boundary lBnd, UnitEWBoundary eBnd, UnitEWBoundary wBnd, Lithology lithology) {
        // The upper age is the younger of the two upper corners and the lower age the older of the
        // two lower corners, e.g. ages {10, 12, 20, 18} give 10 and 20.
        super(scheme, unitID, name, abr, hier, Math.min(ages[0], ages[1]), Math.max(ages[2], ages[3]), colour);
        this.ages = ages;
        this.xs = xs;
        this.uBnd = uBnd;
        this.lBnd = lBnd;
        this.eBnd = eBnd;
        this.wBnd = wBnd;
        this.lithology = lithology;
    }

    @Override
    public double getAge(int corner) {
        return ages[corner];
    }

    @Override
    public float getX(int corner) {
        return xs[corner];
    }

    @Override
    public Boundary getUBnd() {
        return uBnd;
    }

    @Override
    public Boundary getLBnd() {
        return lBnd;
    }

    @Override
    public UnitEWBoundary getEBnd() {
        return eBnd;
    }

    @Override
    public UnitEWBoundary getWBnd() {
        return wBnd;
    }

    @Override
    public Lithology getLithology() {
        return lithology;
    }

    @Override
    public Line2D getLine(boolean upper) {
        // Both edges run west to east: the upper from corner 0 to 1 and the lower from corner 3 to
        // 2, with x as the first coordinate and age as the second.
        return upper ? new Line2D.Double(xs[0], ages[0], xs[1], ages[1]) : new Line2D.Double(xs[3], ages[3], xs[2], ages[2]);
    }
}
