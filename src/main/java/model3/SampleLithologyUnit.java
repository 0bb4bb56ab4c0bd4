/*
 * Pairs a lithology with its percentage share in a sample and prints it as the rounded percent and
 * the description, so 37.6 gives "38% " followed by the lithology's description.
 */
package model3;

/**
 * One lithology of a sample with its share in percent.
 */
public class SampleLithologyUnit {

    private final Lithology description;
    private final float percent;

    SampleLithologyUnit(Lithology description, float percent) {
        this.description = description;
        this.percent = percent;
    }

    public Lithology getDescription() {
        return description;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return Math.round(percent) + "% " + description.getDescr();
    }
}
