package model3;

import java.util.Set;

/**
 * A chart of the legacy chart tables (SBCHARTS with its panels in SBCHPANL, templates in SBTEMPLT/SBPANELS), whose
 * panels are '|'-separated attribute lists starting with the panel type.
 */
public final class SBChart {

    private SBChart() {
    }

    /** A panel of a legacy chart. */
    public static final class Panel {
        /** The attribute that holds the well id in a panel showing a well's data. */
        private static final int WELL_ATT_NO = 1;
        /** Pseudo-panels holding chart settings, with no well: block captions, header and key. */
        private static final Set<Integer> CHART_SETTING_TYPES = Set.of(11, 12, 13);

        private Panel() {
        }

        /** The index of the well id among the attributes of a panel of that type, -1 when the type has no well. */
        public static int getWellAttNo(int panelType) {
            // Types 11, 12 and 13 hold chart settings and have no well, so they give -1. Every
            // other type, listed or not, gives attribute 1.
            return CHART_SETTING_TYPES.contains(panelType) ? -1 : WELL_ATT_NO;
        }
    }
}
