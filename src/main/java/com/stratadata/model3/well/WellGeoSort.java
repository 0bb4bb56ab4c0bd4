package com.stratadata.model3.well;

/** Geographic order of wells: north to south, south to north, west to east or east to west. */
public enum WellGeoSort {
    NS,
    SN,
    WE,
    EW;

    /** The code kept in panel properties: 1 (NS) to 4 (EW). */
    public int toInt() {
        // The code follows declaration order, so reordering the constants changes stored codes.
        return ordinal() + 1;
    }
}
