/*
 * Lists which wells a correlation covers. toString gives the long description and toShortString
 * the phrase that Correlation.toDisplayString places around the type.
 */
package ixtenix.correlation;

public enum CorrelationScope {
    SINGLE("Single", "single"),
    ALL("all", "all"),
    OCCTWO("occurring in two or more wells", "in two or more wells"),
    OCCALL("occurring in all wells", "in all wells");
        
    private final String descr;
    private final String shortDescr;

    private CorrelationScope(String descr, String shortDescr) {
        this.descr = descr;
	this.shortDescr = shortDescr;
    }

    public String toString() {
        return descr;
    }

    public String toShortString() {
	return shortDescr;
    }
}
