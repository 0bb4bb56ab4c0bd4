package model3;

import com.stratadata.model3.scheme.Boundary;

/**
 * A fault picked at a sample of a well interpretation (table FAULT): the kind of fault, its throw (m) and a label.
 */
public class Fault implements SbugsSampleObject {

    /**
     * Null when the fault is not stored.
     */
    private final Integer faultID;
    private final Sample sample;
    private final Boundary bnd;
    private final double throwLength;
    private final String label;

    /** A fault; the ids are null for a fault that is not stored (e.g. on a template); the interpretation holding it is not kept here. */
    public Fault(Integer faultID, Sample sample, Boundary bnd, double throwLength, String label, Integer interpID) {
        this.faultID = faultID;
        this.sample = sample;
        this.bnd = bnd;
        this.throwLength = throwLength;
        this.label = label;
    }

    Integer getFaultID() {
        return faultID;
    }

    @Override
    public Sample getSample() {
        return sample;
    }

    public Boundary getBnd() {
        return bnd;
    }

    public double getThrow() {
        return throwLength;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // The label follows the boundary after a space; a null label shows the boundary alone,
        // while an empty label still adds the space.
        return bnd + (label != null ? " " + label : "");
    }
}
