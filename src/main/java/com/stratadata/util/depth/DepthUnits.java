package com.stratadata.util.depth;

/** Depth units: metres or feet. Stored by name ("M", "F"). */
public enum DepthUnits {
    M('M', "m"),
    F('F', "ft");

    private final char c;
    private final String abr;

    DepthUnits(char c, String abr) {
        this.c = c;
        this.abr = abr;
    }

    /** The units for 'F'/'f' (feet); anything else is metres. Reads back getChar() and getAbr(). */
    public static DepthUnits getUnits(char c) {
        // Any character but F or f gives metres, so an unknown code never fails.
        return Character.toUpperCase(c) == 'F' ? F : M;
    }

    /** The other units. */
    public static DepthUnits getAltUnits(DepthUnits u) {
        // Anything that isn't M, null included, gives M.
        return u == M ? F : M;
    }

    public char getChar() {
        return c;
    }

    /** The short label, "m" or "ft". */
    public String getAbr() {
        return abr;
    }
}
