package com.stratadata.util.depth;

/**
 * Depth conversions between metres (as depths are held) and display units ('M' or 'F'), and depth comparisons
 * that allow for rounding. Outcrop sections (well type 'O') hold heights as negative depths, so they are shown
 * with the sign turned.
 */
public final class DepthUtils {
    /**
     * Feet to metres: 100 m shows as about 328.08 ft.
     */
    private static final double FEET_TO_M = 0.3048;
    /** Depths closer than this (in metres) count as equal. */
    private static final double TOLERANCE = 0.001;

    private DepthUtils() {
    }

    public static double convFromM(double d, char units) {
        // Any units character but F or f leaves the metres unchanged.
        return Character.toUpperCase(units) == 'F' ? d / FEET_TO_M : d;
    }

    public static float convFromM(float d, char units) {
        return (float) convFromM((double) d, units);
    }

    public static double convFromM(double d, char units, char wellType) {
        // Outcrop heights are held negative, so the sign is turned for display: -12 m held shows
        // as 12.
        return wellType == 'O' ? -convFromM(d, units) : convFromM(d, units);
    }

    public static float convFromM(float d, char units, char wellType) {
        return (float) convFromM((double) d, units, wellType);
    }

    public static double convFromM(double d, DepthUnits units) {
        return convFromM(d, units.getChar());
    }

    public static double convToM(double d, char units) {
        return Character.toUpperCase(units) == 'F' ? d * FEET_TO_M : d;
    }

    public static float convToM(float d, char units) {
        return (float) convToM((double) d, units);
    }

    public static boolean ltOrEqWithinTolerance(double a, double b) {
        // True also when a is up to 0.001 m above b, e.g. 100.0005 against 100.
        return a <= b + TOLERANCE;
    }

    public static boolean gtOrEqWithinTolerance(double a, double b) {
        // True also when a is up to 0.001 m below b.
        return a >= b - TOLERANCE;
    }
}
