package util;

/** A range of double values (e.g. an age range); the two ends may be given in either order. */
public class DoubleRange {
    private final double min;
    private final double max;

    public DoubleRange(double a, double b) {
        // Sorted here, so (10, 0) and (0, 10) make the same range.
        this.min = Math.min(a, b);
        this.max = Math.max(a, b);
    }

    /** True if the ranges share more than an end point (units that only touch do not overlap). */
    public boolean overlapsThisRange(DoubleRange r) {
        // Strict, so [0,10] and [10,20] do not overlap.
        return min < r.max && r.min < max;
    }
}
