/*
 * Holds a lithology between fixed top and base depths; the stored base depth is what separates it
 * from a qualifier.
 */
package model3;

/**
 * A lithology over a depth interval of a well.
 */
public class LithInterval extends LithBase {

    private final double baseDepth;

    public LithInterval(SBdb db, double topDepth, double baseDepth, Lithology lithology) {
        super(db);
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.lithology = lithology;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    @Override
    LithBase copyTo(SBdb target) {
        // The copy keeps the same depths and the same lithology object, but belongs to the target
        // data model.
        return new LithInterval(target, topDepth, baseDepth, lithology);
    }
}
