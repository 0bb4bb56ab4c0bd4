package com.stratadata.model3.well;

/**
 * A station of a core shift: the core depth and the shift to add to it to match the logs.
 */
public class CoreShiftDepth {

    private final double depth;
    private final float shift;

    /**
     * Log depth is core depth plus shift: 1500.0 with 1.5 matches 1501.5 on the logs.
     */
    public CoreShiftDepth(double depth, float shift) {
        this.depth = depth;
        this.shift = shift;
    }

    public double getDepth() {
        return depth;
    }

    public float getShift() {
        return shift;
    }
}
