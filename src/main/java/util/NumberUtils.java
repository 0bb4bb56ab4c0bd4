package util;

/** Small numeric helpers. */
public final class NumberUtils {

    private NumberUtils() {
    }

    public static boolean allEqual(float... v) {
        for (float f : v) {
            // Float.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0. No arguments
            // gives true, because v[0] is never read.
            if (Float.compare(f, v[0]) != 0) {
                return false;
            }
        }
        return true;
    }

    /** The least non-null value, or ifNone when every value is null. */
    public static Double minDouble(Double ifNone, Double... v) {
        Double r = null;
        for (Double d : v) {
            // Null values are skipped.
            if (d != null && (r == null || d < r)) {
                r = d;
            }
        }
        return r != null ? r : ifNone;
    }

    /** The greatest non-null value, or ifNone when every value is null. */
    public static Double maxDouble(Double ifNone, Double... v) {
        Double r = null;
        for (Double d : v) {
            if (d != null && (r == null || d > r)) {
                r = d;
            }
        }
        return r != null ? r : ifNone;
    }
}
