/*
 * Pairs one scope with one type as a standard choice; toString shows only the scope's long
 * description.
 */
package ixtenix.correlation;

public class CorrelationStandard {
    public final CorrelationScope scope;
    public final CorrelationType type;

    /** Standard Correlation combining scope & type */
    public CorrelationStandard(CorrelationScope scope, CorrelationType type) {
	this.scope = scope;
	this.type = type;
    }

    public String toString() {
	return scope.toString();
    }
}
