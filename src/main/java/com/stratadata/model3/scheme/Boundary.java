package com.stratadata.model3.scheme;

/**
 * Kinds of zone boundary, with the integer codes stored in the database and drawn by DrawingUtils.drawBoundary.
 */
public enum Boundary {
    /**
     * The bndInt codes are stored in the database, so changing one misreads existing rows.
     */
    POSS(1, "Possible"), PROB(2, "Probable"), CONF(3, "Confident"), UNCF(4, "Unconformity"),
    QUNCF(5, "Erosional unconformity"), FAULT(6, "Fault"), QFAULT(7, "Questionable fault"), RFAULT(8, "Reverse fault");

    private final int bndInt;
    private final String descr;

    Boundary(int bndInt, String descr) {
        this.bndInt = bndInt;
        this.descr = descr;
    }

    /** The boundary of a database code, null for an unknown code (e.g. -1 for none). */
    public static Boundary getBnd(int bndInt) {
        for (Boundary b : values()) {
            if (b.bndInt == bndInt) {
                return b;
            }
        }
        // Callers must handle null, which also stands for "no boundary".
        return null;
    }

    public int getBndInt() {
        return bndInt;
    }

    /**
     * Only the two unconformity kinds count. Faults do not.
     */
    public boolean isUnconformable() {
        return this == UNCF || this == QUNCF;
    }

    @Override
    public String toString() {
        return descr;
    }
}
