package model3;

import com.stratadata.model3.scheme.Boundary;

/**
 * A surface picked at a sample of a well interpretation (table SQPICK): the surface, the kind of boundary,
 * whether it was observed or inferred and whether it is questionable, and the name of the unit inferred below it.
 */
public class SQPick implements SbugsSampleObject {

    /**
     * The boundary is kept as its stored integer. getBnd converts it on every call, and getBndInt
     * returns it unchanged.
     */
    private final Sample sample;
    private final Surface surface;
    private final int bnd;
    private final boolean observed, questionable;
    private final String infName;

    SQPick(Sample sample, Surface surface, int bnd, boolean observed, boolean questionable, String infName) {
        this.sample = sample;
        this.surface = surface;
        this.bnd = bnd;
        this.observed = observed;
        this.questionable = questionable;
        this.infName = infName;
    }

    @Override
    public Sample getSample() {
        return sample;
    }

    public Surface getSurface() {
        return surface;
    }

    public Surface.SurfaceType getSurfaceType() {
        return surface.getType();
    }

    public int getBndInt() {
        return bnd;
    }

    public Boundary getBnd() {
        return Boundary.getBnd(bnd);
    }

    public boolean isObserved() {
        return observed;
    }

    public boolean isQuestionable() {
        return questionable;
    }

    public String getInfName() {
        return infName;
    }

    /** The surface's name with its type, and a question mark when questionable. */
    public String getName() {
        // The surface adds its type code only when its name does not already start with one. For
        // example, "K10" of type SB gives "K10 SB", or "K10 SB ?" when questionable.
        return surface.toString(true) + (questionable ? " ?" : "");
    }

    @Override
    public String toString() {
        return getName();
    }
}
