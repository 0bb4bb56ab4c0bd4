package model3;

/** A time-depth pair: measured depth in metres and two-way time in milliseconds. */
public class TWTDepth {
    private final double depth;
    private final Double twt;

    public TWTDepth(double depth, Double twt) {
        this.depth = depth;
        this.twt = twt;
    }

    public double getDepth() {
        return depth;
    }

    public Double getTWT() {
        return twt;
    }

    /**
     * A missing time reads as NaN so it can serve as a numeric search key.
     */
    double twt() {
        return twt == null ? Double.NaN : twt;
    }
}
