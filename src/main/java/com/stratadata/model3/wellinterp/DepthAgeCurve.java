package com.stratadata.model3.wellinterp;

import java.util.List;

import model3.DepthTable;

/**
 * A depth-age model: nodes in order of depth, joined by straight lines. Depth gives one age (two at a hiatus,
 * where two nodes share a depth); an age can lie at several depths where the ages run back on themselves.
 */
public class DepthAgeCurve extends DepthTable<LOCNode> {

    public DepthAgeCurve(List<LOCNode> nodes) {
        // getMinDepth and getMaxDepth read the first and last node, so the nodes must come
        // shallowest first; an empty list makes both throw.
        list.addAll(nodes);
    }

    @Override
    protected LOCNode between(LOCNode a, LOCNode b, double t) {
        // The point a fraction t of the way from a to b; it takes a's type. E.g. a (100 m, 10 Ma),
        // b (200 m, 20 Ma) and t 0.25 give (125 m, 12.5 Ma).
        return new LOCNode(a.getDepth() + (b.getDepth() - a.getDepth()) * t, a.getAge() + (b.getAge() - a.getAge()) * t,
                a.getType());
    }

    public double getMinDepth() {
        return list.get(0).getDepth();
    }

    public double getMaxDepth() {
        return list.getLast().getDepth();
    }

    public double getMinAge() {
        // Ages need not rise with depth, so the extremes come from every node, not the end nodes;
        // an empty curve throws.
        return list.stream().mapToDouble(LOCNode::getAge).min().orElseThrow();
    }

    public double getMaxAge() {
        return list.stream().mapToDouble(LOCNode::getAge).max().orElseThrow();
    }

    /**
     * The age at that depth, or -1 outside the curve unless extrapolate, which continues the first and last segments.
     * At a hiatus, upper gives the age above it (the younger side in normal order), otherwise the age below.
     */
    public double getAge(double depth, boolean extrapolate, boolean upper) {
        List<LOCNode> found = find(list, LOCNode::getDepth, depth, extrapolate);
        // Where two nodes share the depth, upper takes the first found and otherwise the last.
        return found.isEmpty() ? -1 : found.get(upper ? 0 : found.size() - 1).getAge();
    }

    /** Every depth at which the curve has that age, shallowest first; an age missing at a hiatus lies at its depth. */
    public double[] getDepths(double age) {
        return find(list, LOCNode::getAge, age, false).stream().mapToDouble(LOCNode::getDepth).toArray();
    }

    /**
     * The shallowest (first) or deepest depth of that age between minDepth and maxDepth where given; null if none.
     */
    public Double getDepthOfAge(double age, Double minDepth, Double maxDepth, boolean first) {
        double[] depths = java.util.Arrays.stream(getDepths(age))
                .filter(d -> (minDepth == null || d >= minDepth) && (maxDepth == null || d <= maxDepth)).toArray();
        return depths.length == 0 ? null : depths[first ? 0 : depths.length - 1];
    }

    /** Whether age grows downwards at that depth (in the first segment holding it); null outside the curve. */
    public Boolean isAgeIncreasing(double depth) {
        for (int i = 0; i + 1 < list.size(); i++) {
            LOCNode a = list.get(i), b = list.get(i + 1);
            // Segments of no thickness (a hiatus) are skipped. E.g. nodes at 100 m, 10 Ma and 200
            // m, 8 Ma give false between them.
            if (b.getDepth() > a.getDepth() && depth >= a.getDepth() && depth <= b.getDepth()) {
                return b.getAge() >= a.getAge();
            }
        }
        return null;
    }
}
