package util;

/** A range of float values; the two ends may be given in either order. */
public class FloatRange {
    private final float min;
    private final float max;

    public FloatRange(float a, float b) {
        // Sorted here, so min <= max whichever end comes first.
        this.min = Math.min(a, b);
        this.max = Math.max(a, b);
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getSize() {
        return max - min;
    }

    public float getMidpoint() {
        // For example [2,6] gives 4.
        return (min + max) / 2f;
    }

    public boolean isInRange(float v) {
        // Both ends count as in range.
        return v >= min && v <= max;
    }

    /** True if the ranges share more than an end point. */
    public boolean overlapsThisRange(FloatRange r) {
        // [0,10] and [10,20] do not overlap.
        return min < r.max && r.min < max;
    }

    /** The part that both ranges share. */
    public FloatRange getOverlappingRange(FloatRange r) {
        // Call only for overlapping ranges. For [0,1] and [3,4] the ends swap and this gives
        // [1,3].
        return new FloatRange(Math.max(min, r.min), Math.min(max, r.max));
    }

    /** A copy moved by d. */
    public FloatRange shiftRange(float d) {
        return new FloatRange(min + d, max + d);
    }
}
