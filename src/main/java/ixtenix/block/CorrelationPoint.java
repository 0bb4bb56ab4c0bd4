/*
 * Immutable record of a correlation point's line, drawn y position, boundary, optional measured
 * depth and observed flag.
 */
package ixtenix.block;

import com.stratadata.model3.scheme.Boundary;

import ixtenix.correlation.CorrelationLine;

public record CorrelationPoint(CorrelationLine line, float ypos, Boundary bnd, Double measuredDepth, boolean isObserved) {
    /**
     * Defaults to no measured depth, observed.
     */
    public CorrelationPoint(CorrelationLine line, float ypos, Boundary bnd) {
        this(line,ypos,bnd,null,true);
    }
    public CorrelationPoint(CorrelationPoint point, float ypos) {
        this(point.line,ypos,point.bnd,point.measuredDepth,point.isObserved);
    }
}
