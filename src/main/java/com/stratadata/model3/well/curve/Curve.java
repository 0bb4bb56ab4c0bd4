package com.stratadata.model3.well.curve;

import java.util.List;

/** A wireline log curve of a well: the log's abbreviation and its values in order of depth. */
public class Curve {
    private final String abr;
    private final List<CurveValue> trace;

    /** A value of the curve at a measured depth in metres. */
    public record CurveValue(double depth, double value) {
    }

    public Curve(String abr, List<CurveValue> trace) {
        this.abr = abr;
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // reach the curve. A null element throws.
        this.trace = List.copyOf(trace);
    }

    public String getAbr() {
        return abr;
    }

    public List<CurveValue> getTrace() {
        return trace;
    }
}
