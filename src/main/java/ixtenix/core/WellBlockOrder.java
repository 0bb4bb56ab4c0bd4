package ixtenix.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ixtenix.block.ChartBlockBase;

import model3.Well;

/**
 * Order that wells are placed on a chart.
 *
 * @see #ALPHA
 * @see #NS
 * @see #SN
 * @see #WE
 * @see #EW
 */
public enum WellBlockOrder {
    ALPHA ("Alphabetical"),       // order by well
    NS    ("North - South"),
    SN    ("South - North"),
    WE    ("West - East"),
    EW    ("East - West");

    final String descr;

    WellBlockOrder(String descr) {
        this.descr = descr;
    }

    /**
     * Sort the list of blocks such that in the specified order.
     *
     * @param bList List of blocks concerned. Doesn't get copied so this is changed to keep things simple
     * @param order the thing to sort on
     */
    public static void sortList(List<ChartBlockBase> bList, WellBlockOrder order) {
        // Sorts the caller's list in place. Collections.sort is stable, so blocks comparing equal
        // keep their existing order.
        Collections.sort(bList, new Comparator<ChartBlockBase>() {
            public int compare(ChartBlockBase o1, ChartBlockBase o2) {
                // A block counts as having a well only when it has exactly one. Blocks with no
                // wells or several wells get null.
                Well well1 = o1.getWells().size() == 1 ? o1.getWell() : null;
                Well well2 = o2.getWells().size() == 1 ? o2.getWell() : null;
                if (well1 != null && well2 != null) {
                    // ALPHA has no case here and goes straight to comparing the wells.
                    switch (order) {
                        // North first means larger latitude first, e.g. 10.5 before -3.2, so the
                        // comparison is reversed.
                        case NS:
                            if (well1.getHeader().getLat_dec() != null && well2.getHeader().getLat_dec() != null)
                                return well2.getHeader().getLat_dec().compareTo(well1.getHeader().getLat_dec());
                            // When only one well has a latitude, that well sorts first and the
                            // other goes after it.
                            if (well1.getHeader().getLat_dec() != null || well2.getHeader().getLat_dec() != null)
                                return well1.getHeader().getLat_dec() == null ? 1 : -1;
                            // When neither well has a latitude, the comparison falls through to
                            // the wells themselves.
                            break;
                        case SN:
                            if (well1.getHeader().getLat_dec() != null && well2.getHeader().getLat_dec() != null)
                                return well1.getHeader().getLat_dec().compareTo(well2.getHeader().getLat_dec());
                            if (well1.getHeader().getLat_dec() != null || well2.getHeader().getLat_dec() != null)
                                return well1.getHeader().getLat_dec() == null ? 1 : -1;
                            break;
                        // Smaller longitude first. A missing longitude sorts after a known one.
                        case WE:
                            if (well1.getHeader().getLong_dec() != null && well2.getHeader().getLong_dec() != null)
                                return well1.getHeader().getLong_dec().compareTo(well2.getHeader().getLong_dec());
                            if (well1.getHeader().getLong_dec() != null || well2.getHeader().getLong_dec() != null)
                                return well1.getHeader().getLong_dec() == null ? 1 : -1;
                            break;
                        // East first means larger longitude first, so the comparison is reversed.
                        case EW:
                            if (well1.getHeader().getLong_dec() != null && well2.getHeader().getLong_dec() != null)
                                return well2.getHeader().getLong_dec().compareTo(well1.getHeader().getLong_dec());
                            if (well1.getHeader().getLong_dec() != null || well2.getHeader().getLong_dec() != null)
                                return well1.getHeader().getLong_dec() == null ? 1 : -1;
                            break;
                    }
                    // Fall back to comparing the wells themselves when necessary
                    return well1.compareTo(well2);
                }

                // Both blocks lack a single well: treat as equal
                if (well1 == null && well2 == null)
                    return 0;

                // Only one is null: blocks without a single well sort first
                return well1 == null ? -1 : 1;
            }
        });
    }

    public String toString() {
        return descr;
    }
}
