/*
 * Pairs one depth with its grain size in millimetres, both fixed at construction, as one point of
 * a grain size profile.
 */
package model3;

/**
 * A grain size (mm) at a depth.
 */
public class GrainSizeDepth {

    private final double depth;
    private final double grainSize;

    public GrainSizeDepth(double depth, double grainSize) {
        this.depth = depth;
        this.grainSize = grainSize;
    }

    public double getDepth() {
        return depth;
    }

    public double getGrainSize() {
        return grainSize;
    }
}
