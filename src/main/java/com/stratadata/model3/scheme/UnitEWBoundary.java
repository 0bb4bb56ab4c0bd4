package com.stratadata.model3.scheme;

/**
 * Shape of the east or west edge of a lithostratigraphic unit: a straight edge or a wave of some amplitude (in tenths of the column).
 */
public enum UnitEWBoundary {
    /**
     * Amplitudes are in tenths, so WEDGE is half the column.
     */
    NORMAL(0), INTERFINGER(2), WEDGE(5);

    private final int amplitude;

    UnitEWBoundary(int amplitude) {
        this.amplitude = amplitude;
    }

    public int getAmplitude() {
        return amplitude;
    }

    /** The boundary stored under a name, NORMAL when none. */
    public static UnitEWBoundary parse(String name) {
        // Spaces are trimmed and case is ignored. An unknown or empty name throws.
        return name == null ? NORMAL : valueOf(name.trim().toUpperCase());
    }
}
