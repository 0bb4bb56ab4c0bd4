package com.stratadata.model3.wellinterp;

/** A node of a line of correlation: a depth in metres tied to an age in Ma, with its node type. */
public class LOCNode {
    private final double depth;
    private final double age;
    /**
     * Copied unchanged onto points that between() makes after this node.
     */
    private final int type;

    public LOCNode(double depth, double age, int type) {
        this.depth = depth;
        this.age = age;
        this.type = type;
    }

    public double getDepth() {
        return depth;
    }

    public double getAge() {
        return age;
    }

    public int getType() {
        return type;
    }
}
