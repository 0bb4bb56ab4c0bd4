package util;

import java.util.Locale;

/** How ages (held in Ma) are shown: in millions or in thousands of years. */
public enum AgeFormat {
    MA("Ma", 1),
    KA("ka", 1000);

    private final String descr;
    private final double multiplyer;

    AgeFormat(String descr, double multiplyer) {
        this.descr = descr;
        this.multiplyer = multiplyer;
    }

    public String getDescr() {
        return descr;
    }

    /** Factor from an age in Ma to this format. */
    public double getMultiplyer() {
        return multiplyer;
    }

    /**
     * Shows the units.
     */
    public String toAgeString(double ageMa, int decimals) {
        return toAgeString(ageMa, decimals, true);
    }

    public String toAgeString(double ageMa, int decimals, boolean withUnits) {
        // Locale.ROOT always gives '.' as the decimal point. For example 2.5 Ma as KA with 0
        // decimals gives "2500 ka".
        String s = String.format(Locale.ROOT, "%." + decimals + "f", ageMa * multiplyer);
        return withUnits ? s + " " + descr : s;
    }
}
