package model3;

/**
 * A cored interval of a well: core number, top and base depth, whether core was recovered, and its audit.
 */
public class CoredInterval {

    private final double topDepth;
    private final double baseDepth;
    private final String corenum;
    private final boolean recovered;
    /**
     * Kept exactly as passed in; the constructor does no null or range checks on any field.
     */
    private final Audit audit;
    /** The well it was loaded from, null for one made up. */
    Well well;

    public CoredInterval(double topDepth, double baseDepth, String corenum, boolean recovered, Audit audit) {
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
        this.corenum = corenum;
        this.recovered = recovered;
        this.audit = audit;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    /** The core number, "" when there is none. */
    public String getCorenum() {
        return corenum;
    }

    public boolean getRecovered() {
        return recovered;
    }

    Audit getAudit() {
        return audit;
    }

    @Override
    public String toString() {
        // A recovered core shows only its number, e.g. "Core 3"; one not recovered gets " (not
        // recovered)" appended.
        return "Core " + corenum + (recovered ? "" : " (not recovered)");
    }
}
