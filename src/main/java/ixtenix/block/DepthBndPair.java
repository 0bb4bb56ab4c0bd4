package ixtenix.block;

import com.stratadata.model3.scheme.Boundary;

/** A depth together with its boundary type, as used by well blocks. */
class DepthBndPair
{
    final double depth;
    final Boundary bnd;
    final boolean isObserved;
    boolean scaleMinPreferred = true;

    /**
     * The well block argument is not stored; scaleMinPreferred keeps its default of true.
     */
    DepthBndPair(final WellBlock wellBlock, double depth, Boundary bnd, boolean isObserved) {
        this.depth = depth;
        this.bnd = bnd;
        this.isObserved = isObserved;
    }
}
