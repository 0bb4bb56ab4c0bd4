/*
 * Lays out and paints one filled, outlined and labelled shape per scheme unit, where each unit
 * takes a band from its hierarchy level and a span from its chart range, in either of two
 * orientations. Each public draw method builds a SchemeUnitRenderingInstructions record per unit
 * and can widen a unit across higher-numbered levels that are free. It then pushes label boxes
 * that are too small, or that collide with earlier ones, further along the chart axis and picks a
 * text direction for each box. Last it paints the units in an order that lets later shapes cover
 * the text bulges of earlier ones. The text preferences, base colour and minimum text size are
 * instance state that each call resets or restores, so calls on one instance must not overlap.
 */
package ixtenix.panel.panelIGDScheme;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.VerticalAlignment;
import ixtenix.util.DrawingUtils;

import model3.IGDUnit;
import model3.IGDUnitBase;
import model3.LithostratUnit;

import org.apache.commons.lang3.StringUtils;

import ixtenix.util.colour.ColourUtils;
import util.FloatRange;
import util.RectUtils;

public class SchemeUnitRenderer {

    /**
     * Subtracted from each unit's width and height so that neighbours sharing an edge leave a
     * small gap and are not reported as overlapping by intersects after float rounding.
     */
    private static float DELTA = 0.001f;
    private Logger log = java.util.logging.Logger.getLogger(SchemeUnitRenderer.class.getName());
    /**
     * Shared layout settings for every label: wrapped, truncated, not resized, centred both ways
     * and horizontal by default. The draw code changes direction and font for one unit at a time
     * and restores them afterwards.
     */
    private TextLayoutPreferences textPrefs = new TextLayoutPreferences()
            .setFont(new SBFont("Arial", 0, 0.4f))
            .truncateText()
            .dontResizeText()
            .wrapText()
            .setHorizontalAlignment(HorizontalAlignment.Centre)
            .setVerticalAlignment(VerticalAlignment.Middle)
            .setTextDirection(TextDirection.Horizontal);

    /**
     * Both are recomputed from the current graphics' line height at the start of each draw call;
     * minTextHeight is the smallest size, measured across the text lines, that a label box may
     * have.
     */
    private float textPaddingAboveBelow = 0f;
    private float minTextHeight = 0f;

    /**
     * Captured from the graphics at the start of each draw call; it is used for outlines and
     * restored after each label is drawn.
     */
    private Color baseColor = Color.BLACK;
    /**
     * When true, a unit is stretched across the higher-numbered levels that no other unit
     * occupies.
     */
    private boolean spanEmptyHiers = true;
    /**
     * Label colour used instead of the base colour when the unit's background is too close to the
     * base colour.
     */
    private Color fallbackColour = Color.white;

    public void setFallbackColour(Color value) {
        fallbackColour = value;
    }

    public void setSpanEmptyHiers(boolean value) {
        spanEmptyHiers = value;
    }

    /**
     * Returns the live preferences object, so changes made by the caller affect every later draw.
     */
    public TextLayoutPreferences getTextPrefs() {
        return textPrefs;
    }

    /**
     * Draws units with levels laid out side by side along x and chart ranges along y, and returns
     * one summary per unit holding its unit area (without any text bulge) and the chart origin.
     * Every unit's level must have an entry in hierBoundaries; when spanning is on, an empty map
     * makes Collections.max throw NoSuchElementException.
     */
    public List<RenderingSummary<IGDUnitBase>> drawSchemeUnitsHeirVertical(SBGraphics g,
                                                                           List<SchemeUnitRenderingInfo> units, java.awt.geom.Rectangle2D.Float chartArea,
                                                                           Map<Integer, FloatRange> hierBoundaries) {
        // These per-call values must be set before layout, because the shifting and drawing steps
        // below read them.
        baseColor = g.getColor();
        minTextHeight = calculateMinTextHeight(g);
        ITextMeasurer measurer = g.getTextMeasurer();

        //<editor-fold defaultstate="collapsed" desc="calc effective rectangles to draw units in">
        List<SchemeUnitRenderingInstructions> unitSummaryList = new ArrayList<>();
        // Sorts the caller's list in place by level, then by range midpoint, then by name, which
        // fixes the order in which units claim free levels below.
        sortRenderingInfoByHierThenByChartRange(units);
        for (SchemeUnitRenderingInfo u : units) {
            float x = hierBoundaries.get(u.getHeir()).getMin();
            float width = hierBoundaries.get(u.getHeir()).getSize();
            float unitY = u.getChartRange().getMin();
            float unitHeight = u.getChartRange().getSize();
            // The unit's column is its level's x extent, and its rows are its chart range, both
            // trimmed by DELTA.
            java.awt.geom.Rectangle2D.Float unitArea = new java.awt.geom.Rectangle2D.Float(x, unitY, width - DELTA, unitHeight - DELTA);
            SchemeUnitRenderingInstructions summary = new SchemeUnitRenderingInstructions();
            summary.u = u;
            summary.unitArea = unitArea;
            // The label box starts 10% of the column width narrower than the unit; it is replaced
            // by a full copy of the unit area later if it never needs shifting.
            summary.textArea = makeRectThinner(unitArea, width * 0.1f);
            summary.direction = textPrefs.getTextDirection();
            unitSummaryList.add(summary);
        }
        // Each unit tries every higher level present in the map in turn, growing its right edge to
        // that level's maximum x. It stops at the first level where the grown rect would overlap
        // another unit, so an earlier unit that has already grown can block a later one.
        if (spanEmptyHiers) {
            Integer maxHeir = Collections.max(hierBoundaries.keySet());
            //if a unit spanes empty heirs the extend it so that it does span those heirs.
            for (SchemeUnitRenderingInstructions s : unitSummaryList) {
                for (int h = s.u.getHeir() + 1; h <= maxHeir; h++) {
                    if (hierBoundaries.containsKey(h)) {
                        float xMin = s.unitArea.x;
                        // Example: a unit in level 1 spanning x 0 to 10, with level 2 spanning 10
                        // to 20, grows to width 20. If its left text margin is 1, the right margin
                        // becomes 10% of level 2's size (1), so the text width is 20 - 1 - 1 = 18.
                        float xMax = hierBoundaries.get(h).getMax();
                        float newUnitWidth = xMax - xMin;
                        java.awt.geom.Rectangle2D.Float newUnitArea = new java.awt.geom.Rectangle2D.Float(xMin, s.unitArea.y, newUnitWidth, s.unitArea.height);

                        float rhsBorder = hierBoundaries.get(h).getSize() * 0.1f;
                        float lhsBorder = s.textArea.x - s.unitArea.x;
                        float newTextWidth = newUnitWidth - lhsBorder - rhsBorder;
                        java.awt.geom.Rectangle2D.Float newTextArea = new java.awt.geom.Rectangle2D.Float(s.textArea.x, s.textArea.y, newTextWidth, s.textArea.height);

                        // Only the null test matters here; the rect that is found is not used.
                        if (findOverlappingUnitArea(newUnitArea, unitSummaryList, s.u) == null) {
                            s.unitArea = newUnitArea;
                            s.textArea = newTextArea;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Orders the labels by vertical centre, then by x, then by name, so each label is
        // positioned after every label above it and is pushed downward past them.
        Collections.sort(unitSummaryList, new Comparator<SchemeUnitRenderingInstructions>() {
            public int compare(SchemeUnitRenderingInstructions a, SchemeUnitRenderingInstructions b) {
                int result = Float.compare(a.textArea.y + (a.textArea.height * 0.5f), b.textArea.y + (b.textArea.height * 0.5f));
                result = result != 0 ? result : Float.compare(a.textArea.x, b.textArea.x);
                result = result != 0 ? result : a.u.getName().toUpperCase().compareTo(b.u.getName().toUpperCase());
                return result;
            }
        });

        // Collects, for each unit already placed, its unit area stretched down to the bottom of
        // its label, which later labels must avoid.
        List<java.awt.geom.Rectangle2D.Float> positionedElements = new ArrayList<>();
        for (SchemeUnitRenderingInstructions s : unitSummaryList) {
            java.awt.geom.Rectangle2D.Float areaUsed = shiftTextAreaRectVertically(s, positionedElements, chartArea);
            positionedElements.add(areaUsed);
        }

        //need to update the direction now they the the positions have all be moved.
        for (SchemeUnitRenderingInstructions s : unitSummaryList) {
            // Direction is chosen only after all shifting, because shifting and clipping change
            // each label box's width and height.
            s.direction = calculateTextDirection(s.textArea, s.u.getName(), measurer);
        }

        // Draws from the largest y to the smallest, so a unit whose label bulges down past its own
        // bottom is painted after the unit below it and covers it.
        Collections.sort(unitSummaryList, new Comparator<SchemeUnitRenderingInstructions>() {
            public int compare(SchemeUnitRenderingInstructions a, SchemeUnitRenderingInstructions b) {
                int result = Float.compare(b.textArea.y, a.textArea.y);
                result = result != 0 ? result : Float.compare(b.textArea.x, a.textArea.x);
                result = result != 0 ? result : a.u.getName().toUpperCase().compareTo(b.u.getName().toUpperCase());
                return result;
            }
        });
        //</editor-fold>

        List<RenderingSummary<IGDUnitBase>> renderedObjects = new ArrayList<>();
        for (SchemeUnitRenderingInstructions info : unitSummaryList) {
            drawVerticallyShiftedUnit(g, info);
            // The summary records the unit area, not the label box, so a bulging label is not part
            // of the reported area.
            renderedObjects.add(new RenderingSummary<>(info.u.getUnit(), info.unitArea, new java.awt.geom.Point2D.Float(chartArea.x, chartArea.y)));
        }
        return renderedObjects;
    }

    /**
     * Draws the same layout turned by a quarter turn: levels are rows along y, and chart ranges
     * run along x. Spanning grows units downward and labels are pushed to the right. It has the
     * same preconditions on hierBoundaries.
     */
    public List<RenderingSummary<IGDUnitBase>> drawSchemeUnitsHeirHorizontal(SBGraphics g,
                                                                             List<SchemeUnitRenderingInfo> units, java.awt.geom.Rectangle2D.Float chartArea,
                                                                             Map<Integer, FloatRange> hierBoundaries) {
        baseColor = g.getColor();
        minTextHeight = calculateMinTextHeight(g);
        ITextMeasurer measurer = g.getTextMeasurer();

        //<editor-fold defaultstate="collapsed" desc="calc effective rectangles to draw units in">
        List<SchemeUnitRenderingInstructions> unitSummaryList = new ArrayList<>();
        //sort hiers by Heir and then chart position
        sortRenderingInfoByHierThenByChartRange(units);
        for (SchemeUnitRenderingInfo u : units) {
            float y = hierBoundaries.get(u.getHeir()).getMin();
            float height = hierBoundaries.get(u.getHeir()).getSize();
            float zoneX = u.getChartRange().getMin();
            float zoneWidth = u.getChartRange().getSize();
            // The unit's row is its level's y extent and its columns are its chart range, trimmed
            // by DELTA.
            java.awt.geom.Rectangle2D.Float unitArea = new java.awt.geom.Rectangle2D.Float(zoneX, y, zoneWidth - DELTA, height - DELTA);
            SchemeUnitRenderingInstructions summary = new SchemeUnitRenderingInstructions();
            summary.u = u;
            summary.unitArea = unitArea;
            summary.direction = textPrefs.getTextDirection();
            // The label box is shortened by 10% of the row height from the top.
            summary.textArea = makeRectShorter(unitArea);
            unitSummaryList.add(summary);
        }

        if (spanEmptyHiers) {
            Integer maxHeir = Collections.max(hierBoundaries.keySet());
            //if a unit spanes empty heirs the extend it so that it does span those heirs.
            for (SchemeUnitRenderingInstructions s : unitSummaryList) {
                // As in the vertical case, but the bottom edge grows to each higher level's
                // maximum y, and the text keeps its top margin while taking 10% of the reached
                // level's size as its bottom margin.
                for (int h = s.u.getHeir() + 1; h <= maxHeir; h++) {
                    if (hierBoundaries.containsKey(h)) {
                        float yMin = s.unitArea.y;
                        float yMax = hierBoundaries.get(h).getMax();
                        float newUnitHeight = yMax - yMin;
                        java.awt.geom.Rectangle2D.Float newUnitArea = new java.awt.geom.Rectangle2D.Float(s.unitArea.x, yMin, s.unitArea.width, newUnitHeight);

                        float bottomBorder = hierBoundaries.get(h).getSize() * 0.1f;
                        float topBorder = s.textArea.y - s.unitArea.y;
                        float newTextHeight = newUnitHeight - topBorder - bottomBorder;
                        java.awt.geom.Rectangle2D.Float newTextArea = new java.awt.geom.Rectangle2D.Float(s.textArea.x, s.textArea.y, s.textArea.width, newTextHeight);

                        if (findOverlappingUnitArea(newUnitArea, unitSummaryList, s.u) == null) {
                            s.unitArea = newUnitArea;
                            s.textArea = newTextArea;
                        } else {
                            break;
                        }
                    }
                }
            }
        }

        // Orders by the unit's horizontal centre, then y, then name, so labels are placed left to
        // right and each one is pushed right past those before it.
        Collections.sort(unitSummaryList, new Comparator<SchemeUnitRenderingInstructions>() {
            public int compare(SchemeUnitRenderingInstructions a, SchemeUnitRenderingInstructions b) {
                int result = Float.compare(a.unitArea.x + (a.unitArea.width * 0.5f), b.unitArea.x + (b.unitArea.width * 0.5f));
                result = result != 0 ? result : Float.compare(a.unitArea.y, b.unitArea.y);
                result = result != 0 ? result : a.u.getName().toUpperCase().compareTo(b.u.getName().toUpperCase());
                return result;
            }
        });

        // Unit areas stretched right to the end of their labels, which later labels must avoid.
        List<java.awt.geom.Rectangle2D.Float> usedAreas = new ArrayList<>();
        for (SchemeUnitRenderingInstructions s : unitSummaryList) {
            //re-position the text area rectangle...
            java.awt.geom.Rectangle2D.Float usedArea = shiftTextAreaRectHorizontally(s, usedAreas, chartArea);
            usedAreas.add(usedArea);
        }

        // Direction is recomputed from the final, shifted label boxes.
        for (SchemeUnitRenderingInstructions s : unitSummaryList) {
            s.direction = calculateTextDirection(s.textArea, s.u.getName(), measurer);
        }

        // Draws from right to left, so a label that bulges right is painted after, and over, the
        // unit to its right.
        Collections.sort(unitSummaryList, new Comparator<SchemeUnitRenderingInstructions>() {
            public int compare(SchemeUnitRenderingInstructions a, SchemeUnitRenderingInstructions b) {
                int result = Float.compare(b.textArea.x, a.textArea.x);
                result = result != 0 ? result : Float.compare(b.textArea.y, a.textArea.y);
                result = result != 0 ? result : a.u.getName().toUpperCase().compareTo(b.u.getName().toUpperCase());
                return result;
            }
        });
        //</editor-fold>

        List<RenderingSummary<IGDUnitBase>> renderedObjects = new ArrayList<>();
        for (SchemeUnitRenderingInstructions info : unitSummaryList) {
            // A unit that is not visible is not painted but still gets a summary.
            drawHorizontallyShiftedUnit(g, info);
            renderedObjects.add(new RenderingSummary<>(info.u.getUnit(), info.unitArea, new java.awt.geom.Point2D.Float(chartArea.x, chartArea.y)));
        }
        return renderedObjects;
    }

    /**
     * Sort keys: level, then range midpoint, then name compared in upper case; a null name or
     * chart range fails here.
     */
    private void sortRenderingInfoByHierThenByChartRange(List<SchemeUnitRenderingInfo> infoList) {
        Collections.sort(infoList, new Comparator<SchemeUnitRenderingInfo>() {
            public int compare(SchemeUnitRenderingInfo a, SchemeUnitRenderingInfo b) {
                int result = Integer.compare(a.getHeir(), b.getHeir());
                result = result != 0 ? result : Float.compare(a.getChartRange().getMidpoint(), b.getChartRange().getMidpoint());
                result = result != 0 ? result : a.getName().toUpperCase().compareTo(b.getName().toUpperCase());
                return result;
            }
        });
    }

    /**
     * Example: a line height of 10 gives a padding of 0.5 above and below, so the minimum text
     * size is 11. This also stores the padding in textPaddingAboveBelow as a side effect.
     */
    private float calculateMinTextHeight(SBGraphics g) {
        float lineHeight = g.getTextMeasurer().calculateHorizontalLineHeight(textPrefs.getFont());
        this.textPaddingAboveBelow = lineHeight * .05f;
        return lineHeight + (2 * textPaddingAboveBelow);
    }

    /**
     * Makes the label box at least minTextHeight wide, centred on its old position, and clamps it
     * to the chart's left and top edges. It then steps it right past any earlier used area it
     * hits, clipping it back into the unit each time. If it never moved, it becomes a copy of the
     * whole unit area. Returns the unit area stretched right to the label's end. Example: unit x 0
     * to 5, minimum 2, an earlier area ending at 3; the label moves to 3.01, clips to width 1.99,
     * then grows to 2, ending at 5.01.
     */
    private java.awt.geom.Rectangle2D.Float shiftTextAreaRectHorizontally(SchemeUnitRenderingInstructions s,
                                                                          List<java.awt.geom.Rectangle2D.Float> drawnAreas, java.awt.geom.Rectangle2D.Float chartArea) {
        boolean shifted = false;
        //expand the text rect to the minimum height if it's too small.
        if (s.textArea.width < this.minTextHeight) {
            float extraWidth = this.minTextHeight - s.textArea.width;
            s.textArea.width = this.minTextHeight;
            s.textArea.x -= extraWidth * 0.5f;
            shifted = true;
        }
        //make sure the text box stays within the chart canvas
        if (s.textArea.x < chartArea.x) {
            s.textArea.x = chartArea.x;
        }
        if (s.textArea.y < chartArea.y) {
            s.textArea.y = chartArea.y;
        }

        // The loop cap stops after 1000 steps, so a label that still overlaps is left where it is.
        boolean done = false;
        int count = 0;
        while (!done) {
            java.awt.geom.Rectangle2D.Float overlappingArea = findOverlappingTextRect(s.textArea, drawnAreas);
            if (overlappingArea == null) {
                done = true;
            } else {
                shifted = true;
                //move the text area horizontally to the right (the next step should shrink the width as well
                s.textArea.x = overlappingArea.x + overlappingArea.width + 0.01f;

                //shrink the text area so that it is completely within the unit rectangle...
                if (s.textArea.width > this.minTextHeight) {
                    // Rectangle2D.Float.createIntersection returns a Rectangle2D.Float, so the
                    // cast holds.
                    java.awt.geom.Rectangle2D.Float intersection = (java.awt.geom.Rectangle2D.Float) s.unitArea.createIntersection(s.textArea);
                    //if the intersection is empty then just fall back to the minimum width
                    if (!intersection.isEmpty()) {
                        //if the intersection is less than the minimum text height then increase it to the minimum height
                        if (intersection.width < this.minTextHeight) {
                            intersection.width = this.minTextHeight;
                        }
                        //set the text rectangle to the intersection
                        s.textArea = intersection;
                    } else {
                        s.textArea.width = this.minTextHeight;
                    }
                }
            }

            if (++count > 1000) {
                break;
            }
        }

        if (!shifted) {
            // An untouched label uses the full unit area, dropping the margins set during layout.
            s.textArea = RectUtils.copyRect(s.unitArea);
        }

        //return an expanded rectangle for the area this unit uses
        return new java.awt.geom.Rectangle2D.Float(s.unitArea.x, s.unitArea.y, (s.textArea.x + s.textArea.width) - s.unitArea.x, s.unitArea.height);
    }

    /**
     * The vertical counterpart: the label grows to minTextHeight tall, centred, and only when the
     * unit has a non-empty name, so an unnamed thin unit keeps its own height. It is then stepped
     * down past earlier used areas and clipped into the unit. Returns the unit area stretched down
     * to the label's bottom.
     */
    private java.awt.geom.Rectangle2D.Float shiftTextAreaRectVertically(SchemeUnitRenderingInstructions s,
                                                                        List<java.awt.geom.Rectangle2D.Float> areasUsed, java.awt.geom.Rectangle2D.Float chartArea) {
        boolean shifted = false;
        //expand the text rect to the minimum height if it's too small.
        if (!StringUtils.isEmpty(s.u.getName()) && s.textArea.height < this.minTextHeight) {
            float extraHeight = this.minTextHeight - s.textArea.height;
            s.textArea.height = this.minTextHeight;
            // Centring the growth can lift the label above the unit's top, which the drawing code
            // detects to choose the eight-point outline.
            s.textArea.y -= extraHeight * 0.5f;
            shifted = true;
        }
        //make sure the text box stays within the chart canvas
        if (s.textArea.x < chartArea.x) {
            s.textArea.x = chartArea.x;
        }
        if (s.textArea.y < chartArea.y) {
            s.textArea.y = chartArea.y;
        }

        boolean done = false;
        int count = 0;
        while (!done) {
            java.awt.geom.Rectangle2D.Float overlappingArea = findOverlappingTextRect(s.textArea, areasUsed);
            if (overlappingArea == null) {
                done = true;
            } else {
                shifted = true;
                //move the text area vertically below the overlapping area (the next step should shrink the height as well)
                s.textArea.y = overlappingArea.y + overlappingArea.height + 0.01f;

                //shrink the text area so that it is completely within the unit rectangle...
                if (s.textArea.height > this.minTextHeight) {
                    java.awt.geom.Rectangle2D.Float intersection = (java.awt.geom.Rectangle2D.Float) s.unitArea.createIntersection(s.textArea);
                    //if the intersection is empty then just fall back to the minimum height
                    if (!intersection.isEmpty()) {
                        //if the intersection is less than the minimum text height then increase it to the minimum height
                        if (intersection.height < this.minTextHeight) {
                            intersection.height = this.minTextHeight;
                        }
                        //set the text rectangle to the intersection
                        s.textArea = intersection;
                    } else {
                        s.textArea.height = this.minTextHeight;
                    }
                }
            }

            // Caps the search at 1000 steps, as in the horizontal version.
            if (++count > 1000) {
                break;
            }
        }

        if (!shifted) {
            s.textArea = RectUtils.copyRect(s.unitArea);
        }

        //return an expanded rectangle for the area this unit uses
        return new java.awt.geom.Rectangle2D.Float(s.unitArea.x, s.unitArea.y, s.unitArea.width, (s.textArea.y + s.textArea.height) - s.unitArea.y);
    }

    /**
     * Returns the first used area, in list order, whose interior overlaps the target, or null.
     * Rects that only touch at an edge do not count.
     */
    private java.awt.geom.Rectangle2D.Float findOverlappingTextRect(java.awt.geom.Rectangle2D.Float target, List<java.awt.geom.Rectangle2D.Float> areasDrawn) {
        for (java.awt.geom.Rectangle2D.Float area : areasDrawn) {
            if (target.intersects(area) || area.intersects(target)) {
                return area;
            }
        }
        return null;
    }

    /**
     * Like findOverlappingTextRect but over label boxes, skipping every unit whose name equals
     * currentUnitName ignoring case; a null currentUnitName checks all of them.
     */
    private java.awt.geom.Rectangle2D.Float findOverlappingTextOrZoneRect(java.awt.geom.Rectangle2D.Float target,
                                                                          List<SchemeUnitRenderingInstructions> summaryList, String currentUnitName) {
        for (SchemeUnitRenderingInstructions info : summaryList) {
            if (currentUnitName == null || !info.u.getName().toUpperCase().equals(currentUnitName.toUpperCase())) {
                if (target.intersects(info.textArea) || info.textArea.intersects(target)) {
                    return info.textArea;
                }
            }
        }
        return null;
    }

    /**
     * Tests the target against other units' areas, skipping the given unit by identity, but
     * returns the matching unit's label box.
     */
    private java.awt.geom.Rectangle2D.Float findOverlappingUnitArea(java.awt.geom.Rectangle2D.Float target,
                                                                    List<SchemeUnitRenderingInstructions> summaryList, SchemeUnitRenderingInfo currentUnit) {
        for (SchemeUnitRenderingInstructions info : summaryList) {
            if (currentUnit == null || !(currentUnit == info.u)) {
                if (target.intersects(info.unitArea) || info.unitArea.intersects(target)) {
                    return info.textArea;
                }
            }
        }
        return null;
    }

    /**
     * Builds the clockwise outline of a unit and its label box. Eight points are used when the
     * label sticks out above the unit, so the outline bulges both above and below. Otherwise six
     * points are used, with a bulge only below. Each bnd entry applies to the edge from that point
     * to the next, and unset entries stay 0, which is a plain line.
     */
    private void drawVerticallyShiftedUnit(SBGraphics g, SchemeUnitRenderingInstructions i) {
        Point2D.Float[] points;
        int[] bnd;

        if (i.textArea.y < i.unitArea.y) {
            points = new Point2D.Float[8];
            bnd = new int[8];
            points[0] = new Point2D.Float(i.unitArea.x, i.unitArea.y);
            points[1] = new Point2D.Float(i.textArea.x, i.textArea.y);
            // Edges 1 to 2 and 5 to 6 are the label's top and bottom, so the boundary codes follow
            // the bulge.
            bnd[1] = getUnitBnd(i, true);
            points[2] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y);
            points[3] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y);
            points[4] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y + i.unitArea.height);
            points[5] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y + i.textArea.height);
            bnd[5] = getUnitBnd(i, false);
            points[6] = new Point2D.Float(i.textArea.x, i.textArea.y + i.textArea.height);
            points[7] = new Point2D.Float(i.unitArea.x, i.unitArea.y + i.unitArea.height);
        } else {
            points = new Point2D.Float[6];
            bnd = new int[6];
            points[0] = new Point2D.Float(i.unitArea.x, i.unitArea.y);
            bnd[0] = getUnitBnd(i, true);
            points[1] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y);
            points[2] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y + i.unitArea.height);
            points[3] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y + i.textArea.height);
            bnd[3] = getUnitBnd(i, false);
            points[4] = new Point2D.Float(i.textArea.x, i.textArea.y + i.textArea.height);
            points[5] = new Point2D.Float(i.unitArea.x, i.unitArea.y + i.unitArea.height);
        }

        drawAndFillSchemeUnit(g, i, points, bnd);
    }

    /**
     * Maps the upper or lower boundary confidence to a code: 1 for POSSIBLE or POSS, 2 for
     * PROBABLE or PROB, 4 for UNCF, and 3 for any other value. Any other unit type gets 0, so its
     * edges are plain lines.
     */
    int getUnitBnd(SchemeUnitRenderingInstructions i, boolean upper) {
        if(i.u.getUnit() instanceof IGDUnit) {
            switch (((IGDUnit)i.u.getUnit()).getConfidence(upper)) {
                case POSSIBLE : return 1;
                case PROBABLE : return 2;
                default: return 3;
            }
        } else if(i.u.getUnit() instanceof LithostratUnit) {
            switch (upper ? ((LithostratUnit)i.u.getUnit()).getUBnd() : ((LithostratUnit)i.u.getUnit()).getLBnd()) {
                case POSS : return 1;
                case PROB : return 2;
                case UNCF : return 4;
                default: return 3;
            }
        }
        return 0;
    }

    /**
     * Horizontal counterpart: eight points when the label starts left of the unit, otherwise six,
     * with the outline bulging right to take in the label.
     */
    private void drawHorizontallyShiftedUnit(SBGraphics g, SchemeUnitRenderingInstructions i) {
        // The visibility box uses the smaller origin and the larger size of the two rects, not
        // their exact union.
        if (!g.isVisible(Math.min(i.unitArea.x, i.textArea.x), Math.min(i.unitArea.y, i.textArea.y),
                Math.max(i.unitArea.width, i.textArea.width), Math.max(i.unitArea.height, i.textArea.height))) {
            return;
        }
        Point2D.Float[] points;
        int[] bnd;
        if (i.textArea.x < i.unitArea.x) {
            points = new Point2D.Float[8];
            bnd = new int[8];

            points[0] = new Point2D.Float(i.unitArea.x, i.unitArea.y);
            points[1] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y);
            bnd[1] = getUnitBnd(i, true);
            points[2] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y);
            points[3] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y + i.textArea.height);
            points[4] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y + i.unitArea.height);
            points[5] = new Point2D.Float(i.unitArea.x, i.unitArea.y + i.unitArea.height);
            bnd[5] = getUnitBnd(i, false);
            points[6] = new Point2D.Float(i.textArea.x, i.textArea.y + i.textArea.height);
            points[7] = new Point2D.Float(i.textArea.x, i.textArea.y);
        } else {
            points = new Point2D.Float[6];
            bnd = new int[6];

            points[0] = new Point2D.Float(i.unitArea.x, i.unitArea.y);
            bnd[0] = getUnitBnd(i, true);
            points[1] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y);
            points[2] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y);
            points[3] = new Point2D.Float(i.textArea.x + i.textArea.width, i.textArea.y + i.textArea.height);
            points[4] = new Point2D.Float(i.unitArea.x + i.unitArea.width, i.unitArea.y + i.unitArea.height);
            bnd[4] = getUnitBnd(i, false);
            points[5] = new Point2D.Float(i.unitArea.x, i.unitArea.y + i.unitArea.height);
        }

        drawAndFillSchemeUnit(g, i, points, bnd);
    }

    /**
     * Fills and outlines the shape, then draws the name inside the label box. The shared
     * preferences are changed only for this one unit and are restored at once, along with the
     * graphics colour, so the next unit starts from the defaults.
     */
    private void drawAndFillSchemeUnit(SBGraphics g, SchemeUnitRenderingInstructions i, Point2D.Float[] points, int[] bnd) {
        // draw polygon around the text area
        Color background = i.u.getBackground();
        Color outlineColor = baseColor;
        drawAndFillShape(g, points, bnd, background, outlineColor);

        // A background close to the outline colour would hide the text, so the fallback colour is
        // used for it instead.
        if (ColourUtils.isSimilarColour(background, baseColor)) {
            // make sure the text is writen in a different colour from the background
            g.setColor(fallbackColour);
        }
        TextDirection originalTextDirection = textPrefs.getTextDirection();
        SBFont originalFont = textPrefs.getFont();
        textPrefs.setTextDirection(i.direction);
        // Units flagged by getDrawInterval have their name underlined.
        if (i.u.getDrawInterval()) {
            textPrefs.setFont(ixtenix.graphics.text.SBFont.setUnderline(originalFont, true));
        }
        g.drawStringWithinBox(i.u.getName(), i.textArea, textPrefs);
        textPrefs.setTextDirection(originalTextDirection);
        textPrefs.setFont(originalFont);
        g.setColor(baseColor);
    }

    /**
     * Copies the rect, passes 10% of its height to shrinkRectFromTop, then reduces the height by
     * that same amount again.
     */
    private java.awt.geom.Rectangle2D.Float makeRectShorter(java.awt.geom.Rectangle2D.Float rect) {
        java.awt.geom.Rectangle2D.Float shifted = RectUtils.copyRect(rect);
        float nsShrinkage = shifted.height * 0.1f;
        RectUtils.shrinkRectFromTop(shifted, nsShrinkage);
        shifted.height -= nsShrinkage;
        return shifted;
    }

    /**
     * Same pattern along x: shrinkRectFromLeft is given the amount, then the width is reduced by
     * it again.
     */
    private java.awt.geom.Rectangle2D.Float makeRectThinner(java.awt.geom.Rectangle2D.Float rect, float shrinkAmmount) {
        java.awt.geom.Rectangle2D.Float shifted = RectUtils.copyRect(rect);
        RectUtils.shrinkRectFromLeft(shifted, shrinkAmmount);
        shifted.width -= shrinkAmmount;
        return shifted;
    }

    /**
     * The fill path uses appendUnconf for codes 4 and 5 and straight lines for the rest, then is
     * closed and filled. The outline is drawn edge by edge: positive codes go through
     * DrawingUtils.drawBoundary, after which the stroke is reset to 0.15, and zero codes are plain
     * lines. The closing edge, from the last point back to the first, is always a plain line.
     */
    private void drawAndFillShape(SBGraphics g, Point2D.Float[] points, int[] bnd, Color fillColour, Color outlineColour) {
        java.awt.geom.GeneralPath path = SBGraphics.createGeneralPath(points[0].x, points[0].y);
        for (int i = 0; i < points.length; i++) {
            if (bnd[i] == 4 || bnd[i] == 5) {
                g.appendUnconf(path, points[i].x, points[i + 1].x, points[i].y, bnd[i] == 5, true, true, false);
            } else {
                SBGraphics.appendLine(path, points[i].x, points[i].y);
            }
        }
        path.closePath();
        g.fillShape(path, fillColour);

        g.setColor(outlineColour);
        for (int i = 0; i < points.length - 1; i++) {
            if (bnd[i] > 0) {
                DrawingUtils.drawBoundary(bnd[i], points[i].x, points[i + 1].x, points[i + 1].y, g, 0.15f);
                g.setStroke(0.15f);
            } else {
                g.drawLine(new java.awt.geom.Line2D.Float(points[i], points[i + 1]));
            }
        }
        g.drawLine(new Line2D.Float(points[points.length - 1], points[0]));
    }

    /**
     * Is passed the label box. If the text does not fit along the default direction, it tries the
     * other direction. Example: horizontal default, text width 30 in a box 10 wide, vertical
     * height 25 in a box 40 tall, so Vertical is returned. If neither fits, the box's longer side
     * wins. Text that fits keeps the default.
     */
    private TextDirection calculateTextDirection(java.awt.geom.Rectangle2D.Float unitArea,
                                                 String name, ITextMeasurer tm) {
        if (textPrefs.getTextDirection() == TextDirection.Horizontal) {
            float width = tm.calculateTextWidth(name, textPrefs.buildSettings());
            if (width > unitArea.width) {
                //if flipping the text direction will allow it to be rendered in a shaper then flip it!...
                TextSettings settings = new TextSettings(textPrefs.getHorizontalAllignment(),
                        textPrefs.getVerticalAllignment(), TextDirection.Vertical, textPrefs.getFont());
                float height = tm.calculateTextHeight(name, settings);
                if (height < unitArea.height) {
                    return TextDirection.Vertical;
                } else {
                    if (unitArea.width > unitArea.height) {
                        return TextDirection.Horizontal;
                    } else {
                        return TextDirection.Vertical;
                    }
                }
            }
        } else {
            float height = tm.calculateTextHeight(name, textPrefs.buildSettings());
            if (height > unitArea.height) {
                //if flipping the text direction will allow it to be rendered in a shaper then flip it!...
                TextSettings settings = new TextSettings(textPrefs.getHorizontalAllignment(),
                        textPrefs.getVerticalAllignment(), TextDirection.Horizontal, textPrefs.getFont());
                float width = tm.calculateTextWidth(name, settings);
                if (width < unitArea.width) {
                    return TextDirection.Horizontal;
                } else {
                    if (unitArea.width > unitArea.height) {
                        return TextDirection.Horizontal;
                    } else {
                        return TextDirection.Vertical;
                    }
                }
            }
        }
        return textPrefs.getTextDirection();
    }

    /**
     * Mutable per-unit layout record. The draw methods overwrite unitArea and textArea in place
     * while spanning and shifting, and direction once positions are final.
     */
    private class SchemeUnitRenderingInstructions {

        java.awt.geom.Rectangle2D.Float textArea;
        java.awt.geom.Rectangle2D.Float unitArea;
        SchemeUnitRenderingInfo u;
        ixtenix.graphics.text.TextDirection direction;
    }
}
