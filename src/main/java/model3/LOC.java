package model3;

import com.stratadata.model3.wellinterp.DepthAgeCurve;
import com.stratadata.model3.wellinterp.LOCNode;

import java.util.Collections;
import java.util.List;

/** The line of correlation of a well interpretation (table LOC_NODE): its depth-age model. */
public class LOC extends DepthAgeCurve {

    LOC(List<LOCNode> nodes) {
        super(nodes);
    }

    public DepthAgeCurve getDepthAgeCurve() {
        // The line already is the curve, so it returns itself.
        return this;
    }

    public List<LOCNode> getNodes() {
        // A read-only view over the curve's own node list; later changes to the curve show through
        // it.
        return Collections.unmodifiableList(list);
    }

    /** The age at that depth (the upper age at a hiatus), or -1 outside the line unless extrapolate. */
    public double getAge(double depth, boolean extrapolate) {
        return getAge(depth, extrapolate, true);
    }

    /** The shallowest (first) or deepest depth of that age between the depths given, or -1 if there is none. */
    public double getDepth(double age, Double minDepth, Double maxDepth, boolean first) {
        Double depth = getDepthOfAge(age, minDepth, maxDepth, first);
        return depth == null ? -1 : depth;
    }

    /** The least and greatest age between two depths (the ends extrapolated). */
    public float[] getAgeLimits(float depth1, float depth2) {
        double top = Math.min(depth1, depth2), base = Math.max(depth1, depth2);
        // Both ends are extrapolated, so a depth range that reaches past the line still gives ages
        // rather than -1.
        double min = Math.min(getAge(top, true), getAge(base, true));
        double max = Math.max(getAge(top, true), getAge(base, true));
        // Interior nodes count because ages need not change steadily between the ends, e.g. a node
        // at 12 Ma between ends at 10 and 11 Ma widens the limits to 10-12.
        for (LOCNode node : list) {
            if (node.getDepth() > top && node.getDepth() < base) {
                min = Math.min(min, node.getAge());
                max = Math.max(max, node.getAge());
            }
        }
        return new float[] {(float) min, (float) max};
    }
}
