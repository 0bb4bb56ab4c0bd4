package model3;

/**
 * A casing shoe: its depth and the casing diameter as written (e.g. "9 5/8").
 */
public class CasingPoint {

    private final double depth;
    /**
     * Kept as text, so a fraction like "9 5/8" is never parsed.
     */
    private final String diameter;

    public CasingPoint(double depth, String diameter) {
        this.depth = depth;
        this.diameter = diameter;
    }

    public double getDepth() {
        return depth;
    }

    public String getDiameter() {
        return diameter;
    }
}
