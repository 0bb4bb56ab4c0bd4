package ixtenix.util;

import com.stratadata.model3.scheme.Boundary;

import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import com.stratadata.util.depth.DepthUtils;

/**
 * DrawZone represents a zone on a chart where colours and shapes are drawn.  It is usually represents
 * an interval between two successive samples on a lithology matrix column, but it can also be used just to
 * draw a shape or line over an area.
 *
 */
public class DrawZone {

    private float yTop;
    private float yBase;
    private String topDepthString;
    private String baseDepthString;
    private final Color uppColour;
    private final Color lowColour;
    private final Boundary topBnd;
    private final Boundary baseBnd;
    private final String horzName;
    private final String vertName;
    private final double topDepth;
    private final double baseDepth;

    private Object o; // some arbitrary object

    /**
     * y values are chart positions, depths are depth values. Boundary codes go through
     * Boundary.getBnd; -1 is passed for no boundary.
     */
    public DrawZone(float yTop, float yBase, Color uppColour, Color lowColour, int topBnd,
                    int baseBnd, String horzName, String vertName, String topDepthString, String baseDepthString,
                    double topDepth, double baseDepth) {
        this.yTop = yTop;
        this.yBase = yBase;
        this.uppColour = uppColour;
        this.lowColour = lowColour;
        this.topBnd = Boundary.getBnd(topBnd);
        this.baseBnd = Boundary.getBnd(baseBnd);
        this.horzName = horzName;
        this.vertName = vertName;
        this.topDepthString = topDepthString;
        this.baseDepthString = baseDepthString;
        this.topDepth = topDepth;
        this.baseDepth = baseDepth;
    }

    /**
     * Copies all but the y positions; boundaries round-trip through their int codes, and the
     * attached object is shared.
     */
    public DrawZone transformed(float newYTop, float newYBase) {
        DrawZone z = new DrawZone(newYTop,
                                  newYBase,
                                  uppColour,
                                  lowColour,
                                  topBoundary().map(Boundary::getBndInt).orElse(-1),
                                  baseBoundary().map(Boundary::getBndInt).orElse(-1),
                                  horzName,
                                  vertName,
                                  topDepthString,
                                  baseDepthString,
                                  topDepth,
                                  baseDepth);
        z.o = o;
        return z;
    }

    /**
     * A gap has no colours, boundaries, names or depth strings; depths are -1 unless given.
     */
    public static DrawZone sampleGap(float yTop, float yBase) {
        return new DrawZone(yTop, yBase, null, null, -1, -1, null, null, null, null, -1, -1);
    }

    public static DrawZone sampleGap(float yTop, float yBase, double topDepth, double baseDepth) {
        return new DrawZone(yTop, yBase, null, null, -1, -1, null, null, null, null, topDepth, baseDepth);
    }

    public float getYTop() {
        return yTop;
    }

    public float getYBase() {
        return yBase;
    }

    public void setYBase(float yBase) {
        this.yBase = yBase;
    }

    public void setYTop(float yTop) {
        this.yTop = yTop;
    }

    public void setObject(Object o) {
        this.o = o;
    }

    public Object getObject() {
        return o;
    }

    public double getTopDepth() {
        return topDepth;
    }

    public double getBaseDepth() {
        return baseDepth;
    }

    /**
     * Trimmed on read, stored as given.
     */
    public String getTopDepthString() {
        if (topDepthString != null) {
            return topDepthString.trim();
        }
        return topDepthString;
    }

    public String getBaseDepthString() {
        if (baseDepthString != null) {
            return baseDepthString.trim();
        }
        return baseDepthString;
    }

    /**
     * Compares the untrimmed strings ignoring case; false if either is null.
     */
    public boolean areDepthStringsEqual() {
        if (topDepthString != null && baseDepthString != null) {
            return topDepthString.equalsIgnoreCase(baseDepthString);
        }
        return false;
    }

    public Color getUppColour() {
        return uppColour;
    }

    public Color getLowColour() {
        return lowColour;
    }

    /**
     * Get Top Boundary.
     *
     * @return
     */
    public Boundary getTopBoundary() {
        return topBnd;
    }

    /**
     * Get Top Boundary
     *
     * @return Optional<Boundary>
     */
    public Optional<Boundary> topBoundary() {
        return Optional.ofNullable(topBnd);
    }

    /**
     * Get Base Boundary
     *
     * @return
     */
    public Boundary getBaseBoundary() {
        return baseBnd;
    }

    /**
     * Get Base Boundary
     *
     * @return
     */
    public Optional<Boundary> baseBoundary() {
        return Optional.ofNullable(baseBnd);
    }

    public String getHorzName() {
        return horzName;
    }

    public String getVertName() {
        return vertName;
    }

    /**
     * Creates a new DrawZone which has new top and base boundaries
     *
     * @param orig
     */
    private DrawZone(DrawZone orig, float newYTop, float newYBase, double newTopDepth, double newBaseDepth) {
        // this preserves the boundaries & depth strings if the vert coords of the two drawzones are equivalent, but not otherwise.
        if (Math.abs(newYTop - orig.yTop) < 0.001) {
            this.topDepthString = orig.topDepthString;
            this.topBnd = orig.topBnd;
        } else {
            // A moved edge is marked Boundary.CONF and its depth string stays null; within 0.001
            // in y counts as unmoved.
            this.topBnd = Boundary.CONF;
        }
        if (Math.abs(newYBase - orig.yBase) < 0.001) {
            this.baseDepthString = orig.baseDepthString;
            this.baseBnd = orig.baseBnd;
        } else {
            this.baseBnd = Boundary.CONF;
        }
        this.yTop = newYTop;
        this.yBase = newYBase;
        this.uppColour = orig.uppColour;
        this.lowColour = orig.lowColour;
        this.horzName = orig.horzName;
        this.vertName = orig.vertName;
        this.topDepth = newTopDepth;
        this.baseDepth = newBaseDepth;
        // Colours, names and the attached object carry over; depths always take the new values.
        this.o = orig.o;
    }

    @Override
    public String toString() {
        if (o != null) {
            return o.toString();
        }
        return super.toString();
    }


    /**
     * Divides a list of unequal sized DrawZones into equal sized ones according to the array sections
     *
     * @param intervalList list of DrawZones that will be divided
     * @param sections     array of equal sized segments covering the range of depths in intervalList
     * @return a list of DrawZones of equal sized regions of the original
     */
    public static LinkedList<DrawZone> divideDrawZones(List<DrawZone> intervalList, double[][] sections) {
        // Each sections row is {y, depth}; each adjacent pair of rows bounds one section, the
        // earlier row as its top. Output is grouped by section, in intervalList order within each.
        LinkedList<DrawZone> modList = new LinkedList<>();
        int ypos, ddepth;
        ypos = 0;		// this represents the index to the y position array
        ddepth = 1;		// this represents the index to the depth array

        // Example: rows {0,100},{50,110},{100,120} split a zone at depths 105-115 into 105-110
        // ending at y 50 and 110-115 starting at y 50, the cut edges CONF.
        for (int j = 1; j < sections.length; j++) {
            // Rows with equal depth would give an empty section, so they are skipped.
            if (Math.abs(sections[j - 1][1] - sections[j][1]) < .001) {
                continue;
            }
            double sectionTopDepth = sections[j - 1][1];
            double sectionBaseDepth = sections[j][1];
            for (DrawZone dZone : intervalList) {
                // does this zone end above sectionTopDepth (or very near) or begin below sectionBaseDepth
                // or begin near the sectionBaseDepth?
                if (DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionTopDepth)
                        || DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionBaseDepth)) {
                    // Zone lies wholly outside this section.
                    continue;
                } else if (DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionTopDepth)
                        && DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionBaseDepth)) {
                    // A zone inside the section is added as the same instance, and its y edges are
                    // snapped to the section's when depths match within 0.01, which changes the
                    // input zone.
                    if (Math.abs(dZone.topDepth - sectionTopDepth) < 0.01) {
                        dZone.setYTop((float) sections[j - 1][0]);
                    }
                    if (Math.abs(dZone.baseDepth - sectionBaseDepth) < 0.01) {
                        dZone.setYBase((float) sections[j][0]);
                    }
                    modList.add(dZone);
                    continue;
                } else if (dZone.topDepth < sectionTopDepth && dZone.baseDepth > sectionBaseDepth) {
                    modList.add(new DrawZone(dZone, (float) sections[j - 1][0], (float) sections[j][0],
                            sectionTopDepth, sectionBaseDepth));
                }
                else if (DepthUtils.gtOrEqWithinTolerance(dZone.topDepth, sectionTopDepth)
                        && dZone.topDepth < sectionBaseDepth) {
                    // the zone starts in this section and continues below it
                    modList.add(new DrawZone(dZone, dZone.getYTop(),
                            (float) sections[j][0],
                            dZone.topDepth,
                            sectionBaseDepth));
                } else if (DepthUtils.ltOrEqWithinTolerance(dZone.baseDepth, sectionBaseDepth)
                        && dZone.baseDepth > sectionTopDepth) {
                    // the zone started above this section and ends in it
                    modList.add(new DrawZone(dZone, (float) sections[j - 1][0],
                            dZone.getYBase(),
                            sectionTopDepth,
                            dZone.baseDepth));
                }
            }
        } // for sections
        // A zone in no section is dropped; a zone spanning n sections yields n pieces.
        return modList;
    }
}
