/*
 * Draws a stratigraphic range chart for one composite standard. createEventList turns the
 * standard's top, base and single events into an ordered list of column objects. Along the way it
 * can filter them by the block's age window, merge them per taxon and per taxon group, attach type
 * images and group colours, and sort them. draw then lays the columns out left to right, and
 * getWidth, getObject, getTooltip, getEventPosition and fillWorkspaceWellData walk the same list
 * in the same order, so their x offsets agree with what was drawn. The panel observes the
 * standard, the group set and its groups, so their changes either rebuild the list or refresh it
 * in place.
 */
package ixtenix.panel;

import com.stratadata.model3.event.EventContext;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Confidence;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.regex.Pattern;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.SchemeBlock;
import ixtenix.core.Chart.Mode;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartImage;

import model3.CompositeStandard;
import model3.CompositeStandardEvent;
import model3.IGDScheme;
import model3.IGDUnit;
import model3.LOC;
import model3.SBEvent;
import model3.SBdb;
import model3.Taxon;
import model3.TxGroup;
import model3.TxGroupSet;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

import ixtenix.util.colour.ColourUtils;
import util.NumberUtils;
import util.SB;
import util.SBException;

/**
 * Registered only through weak observers, on the composite standard, on the group set and on each
 * group of that set; update decides per notification whether to rebuild, refresh or unregister.
 */
public class PanelRange extends SBPanel implements Observer {

    // Property Types
    private static final float BRACKET = 1.0f;
    /**
     * Stroke width for plain event columns and for the min/max ticks of an abundance overlay, and
     * the cap on the cap-and-tail stroke in drawEvent.
     */
    private static final float BASIC_STROKE = 1.0f;
    // ChartBlock
    private final SchemeBlock block;
    // Properties
    private PanelRangeProperties p;
    // Alternative abundance scheme (to apply shorthand abundance codes to events)
    private AbundanceScheme abnScheme;
    // Events
    private final List<Range> events = new LinkedList<>(); //how to organise?

    public PanelRange(SchemeBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        // A null occurrence is replaced by a new PanelOcc built from the template's ID.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        p = (PanelRangeProperties) template.getProperties();
        // Must run after p is assigned, because it registers on p.std and p.set.
        initObservers();
    }

    /**
     * Adds weak observers on the standard, the set and each group of the set. If listing the
     * groups throws an SQLException, it is printed and no group is observed.
     */
    private void initObservers() {
        if (p.std != null) {
            p.std.addWeakObserver(this);
        }
        if (p.set != null) {
            p.set.addWeakObserver(this);
            try {
                for (TxGroup group : p.set.getGroups()) {
                    group.addWeakObserver(this);
                }
            } catch (SQLException sql) {
                sql.printStackTrace();
            }
        }
    }

    /**
     * Returns the panel's right edge, x + getWidth(bp), or 0 when there is no composite. Range
     * bars are drawn after the well overlay, so they paint on top of it.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp,
            BlockProperties bp, Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {

        // Null composite
        if (p.std == null) {
            return 0;
        }

        // Group outline
        switch (mode) {
            // Only the body modes NORMAL and NO_HEADER draw the well overlay. Any exception from
            // it goes to handleException instead of stopping the rest of the panel.
            case NORMAL:
            case NO_HEADER:
                if (p.showGroupOutlines) {
                    if (p.groupGroups) {
                    }
                }

                // Well project/well list
                if (p.plotProject) {
                    try {
                        drawProject(g, x, y, bp, cp, mode);
                    } catch (Exception sql) {
                        handleException(g, x, y, cp, bp, sql);
                    }
                }
                break;
            default:
          //Nothing to draw        
        }

        // Draw ranges
        float imageYpos = y + cp.panelCaptionHeight;
        // When any column carries a group colour, a colour-box row of height evWidth sits under
        // the caption. Images then start one evWidth lower so they don't cover the boxes.
        if (p.set != null) {
            for (Range range : events) {
                if (range.hasGroupMembership()) {
                    imageYpos += p.evWidth;
                    break;
                }
            }
        }
        // Images are twice evWidth wide and are placed across the panel's full width. The tracker
        // is null when images are off. Only columns with an image call it, and images are created
        // only when showImages is set.
        ImageTracker imageTracker = p.showImages
                ? new ImageTracker(p.evWidth * 2, x, x + getWidth(bp), imageYpos, getWidth(bp))
                : null;
        // Running left edge of the current column; it advances by each column's width after that
        // column is drawn.
        float xpos = x;
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());

        for (Range range : events) {

            //Group colour
            if (range instanceof GroupRange && p.showGroupOutlines) {

                GroupRange gRange = (GroupRange) range;
                // If the group colour equals the background, the outline falls back to the
                // foreground colour so it stays visible.
                if (!gRange.group.getColour().equals(cp.background)) {
                    g.setColor(gRange.group.getColour());
                } else {
                    g.setColor(cp.foreground);
                }
                g.setStroke(0.5f);
                float width = gRange.getWidth() - 0.5f;
                // Top of the outline is the group's earliest age, clamped to the window top.
                // Example: window 10 to 20 with an earliest group age of 5 gives 10, so the
                // outline starts at the top of the plotted body.
                float yPos = y + block.scaleAge(p.std.getAge(gRange.getMinAge()) < bp.getMin() ? bp.getMin() : p.std.getAge(gRange.getMinAge())) + getPanelHeaderHeight(cp, mode);
                // The bottom is clamped to the window base in the same way, and the height is
                // bottom minus top.
                float height = (y + block.scaleAge(p.std.getAge(gRange.getMaxAge()) > bp.getMax() ? bp.getMax() : p.std.getAge(gRange.getMaxAge())) + getPanelHeaderHeight(cp, mode)) - yPos;
                g.drawRect(xpos + 0.25f, yPos, width, height);
            }

            // Each column draws its own events, colour box, image and boundary from its left edge.
            range.drawEvents(g, xpos, y, bp, cp, mode, imageTracker);

            if (range instanceof GroupRange) {

                // The group name goes over the colour boxes the members filled. It uses the
                // background colour for contrast, or the foreground when the group colour
                // resembles the background.
                GroupRange gRange = (GroupRange) range;
                // Contrast group colour
                if (ColourUtils.isSimilarColour(gRange.group.getColour(), cp.background)) {
                    g.setColor(cp.foreground);
                } else {
                    g.setColor(cp.background);
                }

                switch (mode) {
                    case NORMAL:
                    case HEADER_ONLY:
                        g.setStroke(0.2f);
                        // Box height is evWidth capped at 7.5, and the name baseline is 2 units
                        // above the box bottom. NO_HEADER mode skips the label because the switch
                        // has no other case.
                        float boxHeight = Math.min(p.evWidth, 7.5f);
                        float yPos = y + cp.panelCaptionHeight + boxHeight - 2.0f;
                        g.drawString(gRange.getName(), xpos, yPos, gRange.getWidth(), 0, true);
                        g.setColor(cp.foreground);
                        g.drawRect(xpos, y + cp.panelCaptionHeight, gRange.getWidth(), boxHeight);
                }
            }
            xpos += range.getWidth();
            
        }

        // Set true abundance scheme in keydata, if applicable
        if (abnScheme != null && cp.getKeyData() != null) {
            // Lets the chart key show the abundance scheme matched to this composite.
            cp.getKeyData().putAbnScheme(abnScheme, null);
        }
        
        return x + getWidth(bp); 
        }

    @Override
    protected String getCaption() {
        return "Stratigraphic Range Chart";
    }

    @Override
    protected String getSubCaption() {
        // No sub-caption without a composite. The group-set and well-list parts are added only
        // when those are set, and the well list only when plotProject is on.
        if (p.std == null) {
            return null;
        }
        return "Composite: " + p.std.getName()
                + (p.set != null ? ", Group Set: " + p.set.getName() : "")
                + (p.plotProject && block.getWellList() != null ? ", Project/well list: " + block.getWellList().getName() : "");
    }

    /**
     * Draws one column of width evWidth. In header modes it draws the vertical title; in body
     * modes it draws a bar from the top event (minAge) down to the base event (maxAge), plus a
     * tick for a single event. stroke is the bar width. tails adds a cap and a short tail at each
     * end when the bar is thinner than the cap.
     */
    private float drawEvent(SBGraphics g, float xpos, float y, EventRange eventRange, ChartProperties cp, BlockProperties bp, Mode mode, float stroke, String title, boolean tails) {

        //Event title
        g.setColor(cp.foreground);
        // Column centre. Example: evWidth 6 gives c = xpos + 3, barWidth 2, and a cap stroke of
        // min(1, 2/3) ≈ 0.67.
        float c = xpos + p.evWidth / 2.0f;
        float imagePos = 0.0f;
        switch (mode) {
            case NORMAL:
            case HEADER_ONLY:
                // The title is written upward, ending 2 units above the body top, within the
                // sub-header height minus one and a half font sizes.
                g.drawStringVertical(title, c, y + getPanelHeaderHeight(cp, mode) - 2,
                        cp.panelSubHeaderHeight - cp.getFontSize() * 1.5f, true, false, true);
        }

        //Draw the diagrams
        switch (mode) {
            case NORMAL:
            case NO_HEADER:
                float barWidth = p.evWidth / 3.0f;
                Float minPos = null, maxPos = null;
                g.setStroke(Math.min(BASIC_STROKE, barWidth / 3.0f));

                // Draw top and base
                if (eventRange.minAge != null) {
                    // A top inside the window is scaled to y. A top above the window (a smaller
                    // age than the minimum) pins the bar start to the body top. A top below the
                    // window leaves minPos null, so no bar is drawn.
                    if (p.std.getAge(eventRange.minAge.getCSU()) >= bp.getMin() && p.std.getAge(eventRange.minAge.getCSU()) <= bp.getMax()) {
                        minPos = block.scaleAge(p.std.getAge(eventRange.minAge.getCSU())) + y + getPanelHeaderHeight(cp, mode);
                        //Tails if range doesn't fill barWidth
                        if (tails && stroke < barWidth) {
                            // The cap is a horizontal line barWidth wide, and the tail goes down
                            // into the range from the top. It is skipped when the bar is already
                            // at least barWidth thick.
                            g.drawLine(
                                    c - barWidth / 2.0f, minPos,
                                    c + barWidth / 2.0f, minPos);
                            //Draw tail
                            g.drawLine(
                                    c, minPos,
                                    c, minPos + barWidth / 2.0f);
                        }
                    } else if (p.std.getAge(eventRange.minAge.getCSU()) < bp.getMin()) {
                        // The range started before the window, so the bar starts at the top of the
                        // body.
                        minPos = y + getPanelHeaderHeight(cp, mode);
                    }
                }
                if (eventRange.maxAge != null) {
                    if (p.std.getAge(eventRange.maxAge.getCSU()) >= bp.getMin() && p.std.getAge(eventRange.maxAge.getCSU()) <= bp.getMax()) {
                        maxPos = block.scaleAge(p.std.getAge(eventRange.maxAge.getCSU())) + y + getPanelHeaderHeight(cp, mode);
                        //Tails if range doesn't fill barWidth
                        if (tails && stroke < barWidth) {
                            // The base cap mirrors the top cap, and its tail points up into the
                            // range.
                            g.drawLine(
                                    c - barWidth / 2.0f, maxPos,
                                    c + barWidth / 2.0f, maxPos);
                            //Draw tail
                            g.drawLine(
                                    c, maxPos,
                                    c, maxPos - barWidth / 2.0f);
                        }
                    } else if (p.std.getAge(eventRange.maxAge.getCSU()) > bp.getMax()) {
                        // The range ends after the window, so the bar stops at the scaled window
                        // maximum, the body bottom.
                        maxPos = block.scaleAge(bp.getMax()) + y + getPanelHeaderHeight(cp, mode);
                    }
                }
                // minPos and maxPos are set only when minAge and maxAge exist, so both events are
                // non-null inside this block. A zero-length bar is skipped.
                if (minPos != null && maxPos != null && Math.abs(minPos - maxPos)> 0) {
                    setStroke(g, eventRange.minAge.getConfidence(), stroke);
                    // With equal confidences, one line is drawn in that confidence's stroke.
                    if (eventRange.minAge.getConfidence() == eventRange.maxAge.getConfidence()) {
                        setStroke(g, eventRange.minAge.getConfidence(), stroke);
                        g.drawLine(c, minPos, c, maxPos);
                    } else if (eventRange.minAge.getConfidence() != Confidence.CONFIDENT && eventRange.maxAge.getConfidence() != Confidence.CONFIDENT) {
                        // Both ends uncertain but different: the top half uses the top's dash and
                        // the bottom half uses the base's. Example: minPos 100 and maxPos 140 give
                        // halfway 20, so the segments are 100–120 and 120–140.
                        float halfway = (maxPos - minPos) * 0.5f;
                        g.drawLine(c, minPos, c, minPos + halfway);
                        setStroke(g, eventRange.maxAge.getConfidence(), stroke);
                        g.drawLine(c, minPos + halfway, c, maxPos);
                    } else {
                        // One end is CONFIDENT. The line is drawn twice over its full length, each
                        // time fading from solid at its own end to alpha 50 past the middle.
                        // Example: length 40 gives halfway 18, so the top fade ends at 122 and the
                        // base fade starts at 118.
                        Color alpha = new Color(cp.foreground.getRed(), cp.foreground.getGreen(), cp.foreground.getBlue(), 50);
                        float halfway = (maxPos - minPos) * 0.45f;
                        g.setGradientPaint(cp.foreground, c, minPos, alpha, c, maxPos - halfway);
                        g.drawLine(c, minPos, c, maxPos);
                        setStroke(g, eventRange.maxAge.getConfidence(), stroke);
                        g.setGradientPaint(alpha, c, minPos + halfway, cp.foreground, c, maxPos);
                        g.drawLine(c, minPos, c, maxPos);
                    }
                }
                if (eventRange.singleAge != null) {
                    // The single event is a horizontal tick barWidth wide, drawn in the confidence
                    // stroke from getConfidenceStroke. Its position is not checked against the
                    // window.
                    g.setStroke(getConfidenceStroke(eventRange.singleAge.getConfidence(), stroke));
                    Float singlePos = block.scaleAge(p.std.getAge(eventRange.singleAge.getCSU())) + y + getPanelHeaderHeight(cp, mode);
                    g.drawLine(
                            c - barWidth / 2.0f, singlePos,
                            c + barWidth / 2.0f, singlePos);
                }
                break;
        }
        return imagePos;
    }

    /**
     * For each block well whose interpretation loads and has a LOC, every well event with a column
     * in this chart is converted from depth to age. Events inside the window get a marker at that
     * column: a red cross offset left for TOP, a blue circle offset right for BASE, and a
     * dark-grey dash for SINGLE. Colours are adjusted by confidence.
     */
    private void drawProject(SBGraphics g, float x, float y, BlockProperties bp,
            ChartProperties cp, Mode mode) throws SQLException, SBException {

        // Null wells
        if (getBlock().getWells().isEmpty()) {
            return;
        }
        switch (mode) {
            case NORMAL:
            case NO_HEADER:
                Iterator wellIt = getBlock().getWells().iterator();
                g.setStroke(0.3f);
                float symbolWidth = 0.75f;
                while (wellIt.hasNext()) {
                    Well well = (Well) wellIt.next();
                    WellInterp interp;
                    try {
                        // A well whose interpretation can't be fetched or loaded (SBException) is
                        // skipped, as is one without a LOC.
                        interp = well.getInterp(block.getInterpID());
                        well.loadInterp(interp);
                    } catch (SBException sbe) {
                        continue;
                    }
                    LOC loc = interp.getLOC();
                    if (loc == null) continue;
                    for (WellEvent evt : interp.getEvents()) {
                        // getEventPosition is relative to the panel's left edge and returns -1 for
                        // events with no column, so those are skipped before x is added.
                        float xpos = getEventPosition(evt.getEvent());
                        if (xpos < 0) {
                            continue;
                        }
                        xpos += x;
                        // The sample depth is corrected according to the chart's depth and
                        // cuttings settings before the LOC converts it to an age.
                        double age = loc.getAge(well.getDepth(evt.getSample(), cp.correctDepths, cp.correctCuttings), false);
                        if (age >= bp.getMin() && age <= bp.getMax()) {
                            float ypos = block.scaleAge((float) age) + y + getPanelHeaderHeight(cp, mode);
                            switch (evt.getTypeObj()) {
                                case TOP:
                                    g.setColor(getConfidenceColor(evt.getConfidence(), Color.RED));
                                    // With symbolWidth 0.75, the TOP cross is centred 1.125 left
                                    // of the column centre with arms 0.75 long. The BASE circle is
                                    // offset 1.125 to the right and is 1.5 across.
                                    xpos -= symbolWidth * 1.5f;
                                    g.drawLine(xpos - symbolWidth, ypos, xpos + symbolWidth, ypos);
                                    g.drawLine(xpos, ypos - symbolWidth, xpos, ypos + symbolWidth);
                                    break;
                                case BASE:
                                    g.setColor(getConfidenceColor(evt.getConfidence(), Color.BLUE));
                                    xpos += symbolWidth * 1.5f;
                                    g.drawEllipse(xpos, ypos - symbolWidth, symbolWidth * 2, symbolWidth * 2);
                                    break;
                                case SINGLE:
                                    g.setColor(getConfidenceColor(evt.getConfidence(), Color.DARK_GRAY));
                                    g.drawLine(xpos - symbolWidth, ypos, xpos + symbolWidth, ypos);
                                    break;
                            }
                        }
                    }
                }
        }
    }

    public double getAge(float ypos) {
        // Turns a y position into an age using the block's properties. getObject and
        // getWellEventString use it for hit testing.
        return block.getProp().getAge(ypos);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        //TODO: Deal with empty ranges
        if (events.isEmpty()) {
            // An empty panel still reports one event width, so it keeps a visible, clickable area.
            return p.evWidth;
        }

        float width = 0f;
        for (Range range : events) {
            width += range.getWidth();
        }
        return width;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        if (events.isEmpty()) {
            return null;
        }

        // getAge ignores bp and always uses the block's own properties, so the two must be the
        // same object.
        assert (bp == block.getProp());
        double age = getAge(y);
        // Age span of one screen unit at this zoom, used as the hit tolerance. Example: zoom 2
        // measures the age change over half a unit of y.
        double bracket = getAge(y + 1f / zoom) - age;
        float xpos = 0;
        for (Range range : events) {
            // x is relative to the panel's left edge. The column whose span contains it gets x
            // relative to its own left edge. Past the last column the result is null.
            if (x < xpos + range.getWidth()) {
                return range.getObject(x - xpos, age, bracket);
            }
            xpos += range.getWidth();
        }

        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        // Object
        Object o = getObject(x, y, cp, bp, zoom);
        // getObject returns one of three things. It returns a CompositeStandardEvent when the
        // pointer is within bracket of a top, base or single event. It returns an EventRange when
        // the pointer is elsewhere on a column. It returns a ready tooltip String from an
        // abundance overlay column.
        if (o != null) {
            SBEvent e = null;
            String strg = "";
            if (o instanceof EventRange) {
                EventRange er = (EventRange) o;
                // The name with top/base CSU values and unit names is shown only when the
                // pointer's age is beyond the window minimum. Otherwise only the event name is
                // shown.
                if (getAge(y) > bp.getMin()) {
                    e = er.event;
                    strg += er.event.getName() + " (";
                    if (er.minAge != null && er.maxAge != null) {
                        strg += er.minAge.getCSU() + " - " + er.maxAge.getCSU();
                    } else if (er.minAge != null) {
                        strg += CompositeStandardEvent.getEvTypeString(EventType.TOP) + " " + er.minAge.getCSU();
                    } else if (er.maxAge != null) {
                        strg += CompositeStandardEvent.getEvTypeString(EventType.BASE) + " " + er.maxAge.getCSU();
                    } else if (er.singleAge != null) {
                        strg += "Single " + er.singleAge.getCSU();
                    }
                    strg += " Ma)";

                    try {
                        // csu1 is the top's CSU, or failing that the single event's, and csu2 is
                        // the base's. -1 marks a missing end, which getUnitAges skips because it
                        // only looks up positive values.
                        strg += "<br>" + getUnitAges(cp, er.minAge != null ? er.minAge.getCSU() : er.singleAge != null ? er.singleAge.getCSU() : -1, er.maxAge != null ? er.maxAge.getCSU() : -1, false);
                    } catch (SQLException sqle) {
                        strg += sqle.toString();
                    }
                } else {
                    strg += er.event.getName();
                }
            } else if (o instanceof CompositeStandardEvent) {
                CompositeStandardEvent cse = (CompositeStandardEvent) o;
                e = cse.getEvent();
                strg += "<strong>";
                strg += cse.toStringName();
                try {
                    strg += " (" + p.std.getAge(cse.getCSU()) + " Ma";
                    // Confidence is added only when it is not CONFIDENT. The unit lookup's top
                    // flag is true when the event type character is 'F'.
                    if (cse.getConfidence() != Confidence.CONFIDENT) {
                        strg += " " + String.valueOf(cse.getConfidence());
                    }
                    strg += ")</strong><br>" + getUnitAges(cp, -1, cse.getCSU(), cse.getEvType() == 'F');
                } catch (SQLException sqle) {
                    strg += sqle.toString();
                }

            } else if (o instanceof String) {
                return o.toString();
            }

            // Project
            if (e != null && p.plotProject && block.getWellList() != null) {
                // Well occurrences are appended only for a hit on an event, and only when the
                // project overlay is on with a well list. An SQLException is printed and the
                // tooltip keeps what it has.
                try {
                    String wellString = getWellEventString(y, e, cp, bp, zoom);
                    if (!wellString.isEmpty()) {
                        if (!strg.isEmpty()) {
                            strg += "<br>";
                        }
                        strg += wellString;
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }

            // An empty string when nothing was built; otherwise the text is wrapped in html tags
            // so the tooltip renders the br and strong tags.
            return (strg.isEmpty() ? "" : "<html>" + strg + "</html>");
        }
        return "Stratigraphic Range Chart";
    }

    //TODO Add form removed string of any occurences of this event, e.g. chronostrat, R, F etc
    private String getWellEventString(float y, SBEvent e, ChartProperties cp, BlockProperties bp, float zoom) throws SQLException {
        // Lists each block well whose interpretation has an occurrence of the same event ID near
        // the pointer's age, one line per occurrence. Every occurrence is checked, because one
        // well can hold several occurrences of the same event.
        double age = getAge(y);
        double bracket = getAge(y + 1f / zoom) - age;
        String string = "";
        for (Iterator<Well> it = getBlock().getWells().iterator(); it.hasNext();) {
            Well well = it.next();
            WellInterp interp;
            try {
                interp = well.getInterp(block.getInterpID());
            } catch (SBException sbe) {
                continue;
            }
            if (interp.getLOC() == null) {
                continue;
            }
            for (WellEvent event : interp.getEvents()) {
                if (event.getEvent().getEvID() == e.getEvID()) {
                    double evAge = interp.getLOC().getAge(well.getDepth(event.getSample(), cp.correctDepths, cp.correctCuttings), false);
                    // Accepts non-negative ages strictly within bracket of the pointer age.
                    // Example: age 12.0 with bracket 0.05 accepts 11.96 but not 12.05.
                    if (evAge >= 0 && evAge < (age + bracket) && evAge > (age - bracket)) {
                        if (!string.isEmpty()) {
                            string += "<br>";
                        }
                        string += well.getWellName() + " - " + WellEvent.getType(event.getCharType())
                                + " (" + String.valueOf(event.getSample()) + ")";
                    }
                    //Don't break in case of multi-events
                }
            }
        }
        return string;
    }

    /**
     * Uses the chart's background scheme, only when bgSchID is positive. Each positive CSU is
     * looked up: csu1 with the last findUnit flag false, csu2 with it true. The result is " U1 -
     * U2", " U1" or "U2", with the leading space only when csu1's unit is found.
     */
    private String getUnitAges(ChartProperties cp, double csu1, double csu2, boolean top) throws SQLException {
        String strg = "";
        if (cp.bgSchID > 0) {
            IGDScheme scheme = getDb().getIGDScheme(cp.bgSchID);
            if (csu1 > 0) {
                IGDUnit unit = scheme.findUnit(csu1, top, false);
                if (unit != null) {
                    strg += " " + unit.getName();
                }
            }
            if (csu2 > 0) {
                IGDUnit unit = scheme.findUnit(csu2, top, true);
                if (unit != null) {
                    if (!strg.isEmpty()) {
                        strg += " - ";
                    }
                    strg += unit.getName();
                }
            }
        }
        return strg;
    }

    private void refreshEvents() {
        // Check for added or removed events
        int nEvents = 0;
        for (Range r : events) {
            nEvents += r.getnEvents();
        }

        // A different total means events were added or removed, so the list is rebuilt. When
        // filtering or set exclusivity dropped events, the totals always differ, so every refresh
        // then rebuilds.
        if (nEvents != p.std.getEvents(true).size()) {
            createEventList();
            return;
        }

        // Refresh existing events
        for (Range r : events) {
            // Same count: each column re-reads its events from the standard in place, keeping the
            // current layout.
            r.refreshEvents();
        }
    }

    /**
     * Returns the x of the event's column centre relative to the panel's left edge, or -1. A
     * column reports a position greater than 0 only when it holds the event, because every centre
     * is at least evWidth/2.
     */
    private float getEventPosition(SBEvent evt) {
        float xpos = 0f;
        for (Range range : events) {
            float rangePos = range.getXpos(evt);
            if (rangePos > 0) {
                return xpos + rangePos;
            }
            xpos += range.getWidth();
        }
        return -1;
    }

    @Override
    public void setData(ChartProperties cp, double[][] sections) {
        // The chart properties and sections are not used; the column list is rebuilt from the
        // composite alone.
        createEventList();
    }

    private void createEventList() {
        // Clearing first means a missing composite leaves an empty panel with no abundance scheme.
        events.clear();

        // Get abundance scheme
        abnScheme = null;
        if (p.std == null) {
            return;
        }
        // The abundance scheme is matched by name to the composite. A RuntimeException from the
        // lookup is printed and the scheme stays null.
        if (p.abundance) {//todo do not use runtime exception
            try {
                for (AbundanceScheme scheme : getBlock().getDb().getAbundanceSchemeService().getAllAbundanceSchemes()) {
                    if (scheme.getName().equalsIgnoreCase(p.std.getName())) {
                        abnScheme = scheme;
                        break;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // Create event ranges
        List<EventRange> ranges = new LinkedList<>();
        for (CompositeStandardEvent event : p.std.getEvents(true)) {
            // With an exclusive group set, only events whose taxon belongs to the set are kept,
            // and events with no taxon are dropped. If the membership check throws, the event is
            // kept.
            if (p.set != null && p.setExclusive) {
                try {
                    if (event.getEvent().getTaxon() == null || !p.set.isMember(event.getEvent().getTaxon().getSpecID(), 0)) {
                        continue;
                    }
                } catch (SQLException | SBException ex) {
                    ex.printStackTrace();
                }

            }

            // A TOP and a BASE with the same event ID are merged into one EventRange, the top
            // becoming minAge and the base maxAge. Each SINGLE gets its own range.
            switch (event.getType()) {
                case TOP:
                case BASE:
                    EventRange eventRange = null;
                    for (EventRange r : ranges) {
                        if (r.event.getEvID() == event.getEvID()) {
                            eventRange = r;
                            break;
                        }
                    }
                    if (eventRange == null) {
                        eventRange = new EventRange(event.getEvent());
                        ranges.add(eventRange);
                    }
                    if (event.getType() == EventType.TOP) {
                        eventRange.minAge = event;
                    } else {
                        eventRange.maxAge = event;
                    }
                    break;
                case SINGLE:
                    ranges.add(new EventRange(event.getEvent(), event));
                    break;
                default:
                    assert false;
            }
        }

        //Filter
        if (p.eventSelection != PanelRangeProperties.EventSelection.ALL) {
            //Remove events that don't match criteria
            BlockProperties bp = block.getProp();
            // A range is kept if any of its single, top or base ages falls inside the window
            // widened by 0.00001 at each end. In CROSS mode, a range whose top is before the
            // window and whose base is after it is also kept. Example: window 10–20 with top 5 and
            // base 25 survives only in CROSS mode.
            ListIterator<EventRange> it = ranges.listIterator();
            while (it.hasNext()) {
                EventRange er = it.next();
                if ((er.singleAge != null
                        && p.std.getAge(er.singleAge.getCSU()) >= bp.getMin() - 0.00001f
                        && p.std.getAge(er.singleAge.getCSU()) <= bp.getMax() + 0.00001f)
                        || (er.minAge != null
                        && p.std.getAge(er.minAge.getCSU()) >= bp.getMin() - 0.00001f
                        && p.std.getAge(er.minAge.getCSU()) <= bp.getMax() + 0.00001f)
                        || (er.maxAge != null
                        && p.std.getAge(er.maxAge.getCSU()) >= bp.getMin() - 0.00001f
                        && p.std.getAge(er.maxAge.getCSU()) <= bp.getMax() + 0.00001f)
                        || (p.eventSelection == PanelRangeProperties.EventSelection.CROSS
                        && er.minAge != null && er.maxAge != null
                        && p.std.getAge(er.minAge.getCSU()) < bp.getMin()
                        && p.std.getAge(er.maxAge.getCSU()) > bp.getMax())) {
                    continue;
                }
                it.remove();
            }
        }

        // Create taxon range..
        List<BasicRange> bRanges = new LinkedList<>();
        // Every range with a taxon is moved into one TaxonRange per taxon, keyed by Taxon in a
        // HashMap. The first range seen for a taxon creates the TaxonRange, and later ones are
        // appended to it.
        if (p.groupTaxa) {
            ListIterator<EventRange> it = ranges.listIterator();
            HashMap<Taxon, BasicRange> tRanges = new HashMap<>();
            while (it.hasNext()) {
                //Get taxon ranges
                EventRange eRange = it.next();
                Taxon taxon = eRange.event.getTaxon();
                if (taxon != null) {
                    if (tRanges.get(taxon) != null) {
                        BasicRange br = tRanges.get(taxon);
                        if (br instanceof EventRange) {
                            assert false; //logic required to add new ranges here
                            TaxonRange tRange = new TaxonRange(taxon, (EventRange) br, eRange);
                            tRanges.put(taxon, tRange);
                        } else {
                            ((TaxonRange) br).events.add(eRange);
                        }
                    } else {
                        tRanges.put(taxon, new TaxonRange(taxon, eRange));
                    }
                    it.remove();
                }
            }
            //Add taxon ranges to ranges
            bRanges.addAll(ranges);
            // Ranges without a taxon come first here, but the final order is set by the sort at
            // the end.
            bRanges.addAll(tRanges.values());
        } else {
            bRanges.addAll(ranges);
        }

        // Images and group data
        if (p.showImages) {
            // Image creation runs only when images are shown. A failure is printed and that column
            // is drawn without an image.
            for (BasicRange bRange : bRanges) {
                try {
                    bRange.createImage();
                } catch (SQLException | SBException | IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Find colours for each group
        if (p.set != null) {
            // A column's colour is that of the first group in the set containing its taxon,
            // checked with the chart's synonym scheme ID. Columns without a taxon or without a
            // matching group keep a null colour, which hasGroupMembership reports as false.
            for (BasicRange bRange : bRanges) {
                Taxon taxon = bRange.getTaxon();
                if (taxon == null) {
                    continue;
                }
                try {
                    for (TxGroup group : p.set.getGroups()) {
                        if (group.isMember(taxon.getSpecID(), getProperties().getSynSchID())) {
                            bRange.groupColour = group.getColour();
                            break;
                        }
                        //May be in more than one group.. how will we deal with that? And sort?
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
        }

        // Group group data      
        if (p.groupGroups && p.set != null) {

            //Group groups
            HashMap<Integer, GroupRange> gRanges = new HashMap<>();
            // Each column with a taxon moves into the GroupRange of the first group containing it.
            // Membership here is checked with 0, not the synonym scheme ID used for colours.
            // Columns not moved stay in bRanges.
            ListIterator<BasicRange> basicIt = bRanges.listIterator();
            while (basicIt.hasNext()) {
                BasicRange bRange = basicIt.next();
                if (bRange.getTaxon() == null) {
                    continue;
                }
                try {
                    for (TxGroup group : p.set.getGroups()) {
                        if (group.isMember(bRange.getTaxon().getSpecID(), 0)) {
                            if (gRanges.get(group.getID()) == null) {
                                gRanges.put(group.getID(), new GroupRange(group, bRange));
                            } else {
                                gRanges.get(group.getID()).ranges.add(bRange); //How to show?
                            }
                            basicIt.remove();
                            break;
                        }
                    }
                } catch (SQLException sql) {
                    sql.printStackTrace();
                }
            }
            events.addAll(gRanges.values());
            // With an exclusive set, columns outside every group are left out; otherwise they are
            // added after the group columns.
            if (!p.setExclusive) {
                //Add back full range
                events.addAll(bRanges);
            }

        } else {
            events.addAll(bRanges);
        }


        // Members are sorted first, so each group's and taxon's internal order is settled before
        // the top-level sort by compareTo.
        for (Range range : events) {
            range.sort();
        }
        Collections.sort(events);

    }

    // Observer

    @Override
    public void update(Observable obs, Object arg) {
        // Notifications from a standard, set or group that is no longer the current one come from
        // registrations made before setProperties. Those observers are removed here. A change to
        // the current standard is refreshed in place.
        if (obs instanceof CompositeStandard) {
            if (obs == p.std) {
                refreshEvents();
            } else {
                ((CompositeStandard) obs).deleteWeakObserver(this);
            }
        } else if (obs instanceof TxGroup) {
            TxGroup group = (TxGroup) obs;
            // A group still in the current set rebuilds the list and tells listeners the panel
            // changed. A group no longer in it is unregistered.
            if (p.set != null && p.set.isGroupMember(group.getID())) {
                createEventList();
                setSoftChanged();
                notifyListeners();
            } else {
                group.deleteWeakObserver(this);
            }
        } else if (obs instanceof TxGroupSet) {
            if (obs == p.set) {
                createEventList();
                if (p.groupGroups) {
                    //create group groups
                }
            } else {
                ((TxGroupSet) obs).deleteWeakObserver(this);
            }
        } else {
            super.update(obs, arg);
        }
    }

    public CompositeStandard getComposite() {
        return p.std;
    }

    /**
     * @return the block
     */
    @Override
    public ChartBlock getBlock() {
        return block;
    }

    @Override
    public void setProperties(PanelProperties properties) {
        // Anything other than PanelRangeProperties is rejected. The new standard, set and groups
        // are observed, but the column list is not rebuilt until setData or an update runs.
        if (!(properties instanceof PanelRangeProperties)) {
            throw new IllegalArgumentException("Cannot set PanelRangeProperties to " + properties);
        }
        this.p = (PanelRangeProperties) properties;
        initObservers();
    }

    /**
     * @return the properties
     */
    @Override
    public PanelRangeProperties getProperties() {
        return p;
    }

    @Override
    public String toString() {
        return getCaption();
    }

    private void setStroke(SBGraphics g, Confidence conf, float stroke) {
        // CONFIDENT draws solid, PROBABLE draws a 2.5 dash and POSSIBLE a 1.0 dash. Any other
        // value leaves the current stroke unchanged.
        switch (conf) {
            case CONFIDENT: {
                g.setStroke(stroke);
                break;
            }
            case PROBABLE: {
                g.setDashStroke(stroke, 2.5f);
                break;
            }
            case POSSIBLE: {
                g.setDashStroke(stroke, 1.0f);
            }
        }
    }

    /**
     * Places type images above their columns in two rows, filling each row left to right. lastX1
     * and lastX2 hold the right edge used so far on row one and row two. draw makes a new tracker
     * each time, so both start at 0.
     */
    private static class ImageTracker {

        private static final float IMAGE_MARGIN = 0.75f;
        //Properties
        float imgWidth;
        /**
         * panelRHS is panelLHS plus the panel width, as passed by draw.
         */
        final float panelLHS;
        final float panelRHS;
        final float topRowY;
        final float panelWidth;
        //State
        private float lastX1;
        /**
         * Right edge already used on the second row, which sits imgWidth + 1.5 below topRowY.
         */
        private float lastX2;
        private Range lastCaller;

        ImageTracker(float imgWidth, float x, float x2, float topRowY, float panelWidth) {
            this.imgWidth = imgWidth;
            this.panelLHS = x;
            this.panelRHS = x2;
            this.topRowY = topRowY;
            this.panelWidth = panelWidth;
        }

        /**
         * Returns the top-left {x, y} for an image meant to be centred on xpos. It falls back to
         * pinning the image to an edge or dropping it to the second row.
         */
        float[] getImgPos(float xpos, Range caller) {

            assert caller != lastCaller;

            //NB: Todo - if the image is out of place try flipping it
            float imgX;
            float imgY;

            // An image that would stick out on the left is pinned to the left margin of row one,
            // and row one is then marked used up to panelLHS + imgWidth.
            if (xpos - imgWidth / 2f < panelLHS) {
                // Force use first line if at left AND
                // Force position to left
                imgX = panelLHS + ImageTracker.IMAGE_MARGIN;
                imgY = topRowY + ImageTracker.IMAGE_MARGIN;
                lastX1 = panelLHS + imgWidth;
            } else if (xpos + imgWidth / 2f > panelRHS) {
                // If there's room on X1, use it
                imgX = panelLHS + panelWidth - imgWidth;
                // An image that would stick out on the right is right-aligned. It goes on row one
                // if that is free up to imgX, otherwise on row two. Neither lastX1 nor lastX2 is
                // advanced in this case.
                if (imgX >= lastX1) {
                    imgY = topRowY + ImageTracker.IMAGE_MARGIN;
                } // If there's room on X2, use it
                else if (imgX >= lastX2) {
                    imgY = topRowY + imgWidth + 1.5f;
                } // Force position to right, use whichever row has more space and shrink the image to fit
                else {
                    System.out.println("No room to plot last range chart image ... reducing");
                    // When neither row has room, the row with the smaller used edge is chosen and
                    // imgWidth is reduced to what remains. The reduced width stays in the field
                    // for all later calls.
                    if (lastX1 < lastX2) {
                        imgY = topRowY + ImageTracker.IMAGE_MARGIN;
                        imgWidth = panelWidth - lastX1;
                    } else {
                        imgY = topRowY + imgWidth + 1.5f;
                        imgWidth = panelWidth - lastX2;
                    }
                    if (imgWidth < 3f) {
                        System.out.println("No room to plot last range chart image!");
                    }
                }
            } // Plot on first line if room
            else if (xpos - imgWidth / 2f >= lastX1) {
                // Room on row one: the image is centred on xpos, shifted by the margin, and row
                // one is marked used up to its right edge.
                imgX = xpos - imgWidth / 2f + ImageTracker.IMAGE_MARGIN;
                imgY = topRowY + ImageTracker.IMAGE_MARGIN;
                lastX1 = xpos + imgWidth / 2f;
            } // Use whichever line has more space
            else {
                // Otherwise the row with less used is chosen, and the image is pushed right past
                // that row's used edge. Example: imgWidth 12, lastX1 40, lastX2 30, xpos 45. 39 <
                // 40 rules out row one, so imgX = max(30, 39) + 0.75 = 39.75 on row two and lastX2
                // becomes 51.
                if (lastX1 < lastX2) {
                    imgX = Math.max(lastX1, xpos - imgWidth / 2f) + ImageTracker.IMAGE_MARGIN;
                    imgY = topRowY + ImageTracker.IMAGE_MARGIN;
                    lastX1 = imgX + imgWidth - ImageTracker.IMAGE_MARGIN;
                } else {
                    imgX = Math.max(lastX2, xpos - imgWidth / 2f) + ImageTracker.IMAGE_MARGIN;
                    imgY = topRowY + imgWidth + 1.5f;
                    lastX2 = imgX + imgWidth - ImageTracker.IMAGE_MARGIN;
                }
            }

            return new float[]{imgX, imgY};
        }
    }

    /**
     * One chart column, or a group of columns, that knows its width, draws itself, answers hit
     * tests and reports its age span for sorting. compareTo and drawBoundary read the outer
     * panel's properties.
     */
    private abstract class Range implements Comparable<Range> {

        abstract String getName();

        @Override
        public int compareTo(Range rhs) {
            // ALPHA compares names only. Any other value that reaches the default after the assert
            // runs the age comparison, which then uses the BASE formulas because p.sort is not
            // TOP.
            switch (p.sort) {
                case ALPHA:
                    break;
                default:
                    assert false; //all enums here?
                case TOP:
                case BASE:
                    // Ages are clamped to the block's age limits, so ranges that start before the
                    // window tie and fall through to the second key. Example, TOP with limit 10:
                    // min ages 5 and 8 both become 10; min age 12 sorts after them.
                    double thisAge = p.sort == PanelRangeProperties.RangeSort.TOP ? Math.max(block.getAgeLimit(true), getMinAge())
                            : Math.min(block.getAgeLimit(false), getMaxAge());
                    double rhsAge = p.sort == PanelRangeProperties.RangeSort.TOP ? Math.max(block.getAgeLimit(true), rhs.getMinAge())
                            : Math.min(block.getAgeLimit(false), rhs.getMaxAge());
                    if (thisAge < rhsAge) {
                        return -1;
                    }
                    if (thisAge > rhsAge) {
                        return 1;
                    }
                    //Else, order by lowest second age
                    thisAge = p.sort == PanelRangeProperties.RangeSort.TOP ? Math.min(block.getAgeLimit(false), getMaxAge())
                            : Math.max(block.getAgeLimit(true), getMinAge());
                    rhsAge = p.sort == PanelRangeProperties.RangeSort.TOP ? Math.min(block.getAgeLimit(false), rhs.getMaxAge())
                            : Math.max(block.getAgeLimit(true), rhs.getMinAge());
                    if (thisAge < rhsAge) {
                        return -1;
                    }
                    if (thisAge > rhsAge) {
                        return 1;
                    }
                    break;
            }
            return getName().compareToIgnoreCase(rhs.getName());
        }

        abstract double getMinAge();

        abstract double getMaxAge();

        abstract void sort();

        abstract float getWidth();

        abstract void drawEvents(SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Mode mode, ImageTracker imageTracker);

        abstract boolean hasGroupMembership();

        abstract Object getObject(float x, double age, double bracket);

        abstract float getXpos(SBEvent event);

        abstract int getnEvents();

        abstract void refreshEvents();

        /**
         * Draws a thin light-grey divider at xpos down to the window bottom. Without a group set,
         * there is no colour-box row, so the line starts two small-font heights higher, reaching
         * up between the titles.
         */
        void drawBoundary(SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Mode mode) {
            // Group boundary
            g.setStroke(0.1f);
            g.setColor(Color.LIGHT_GRAY);
            float ypos;
            if (p.set != null) {
                ypos = y + getPanelHeaderHeight(cp, mode);
            } else {
                ypos = y + getPanelHeaderHeight(cp, mode) - cp.getFontSizeSmall() * 2;

            }

            g.drawLine(xpos, ypos, xpos, block.scaleAge(bp.getMax()) + y + getPanelHeaderHeight(cp, mode));
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * A column for a single event or for a taxon, which may carry a type image and a group colour
     * from createEventList.
     */
    private abstract class BasicRange extends Range {

        //Image & group properties
        ChartImage image;
        /**
         * Colour of the first set group containing this column's taxon, or null. Non-null marks
         * group membership and makes drawGroupColour draw a box.
         */
        Color groupColour;

        abstract Taxon getTaxon();

        @Override
        boolean hasGroupMembership() {
            return groupColour != null;
        }

        /**
         * Resets the image, then builds one only when the taxon has a type image set. The image
         * column is 2·evWidth − 1.5 wide, so 10.5 for evWidth 6, leaving margin inside the
         * tracker's 12-unit slot.
         */
        void createImage() throws SBException, SQLException, IOException {
            this.image = null;
            if (getTaxon() != null
                    && getBlock().getDb().getTaxonImageService().hasTypeImage(getTaxon().getSpecID())) {
                int typeImageSetID = getBlock().getDb().getTaxonImageService().getTypeImageSetID(getTaxon().getSpecID());
                float imgCol = p.evWidth * 2 - 1.5f;
                image = new ChartImage(typeImageSetID, 0, imgCol, getBlock().getDb().getImageRecordService(), getBlock().getDb().getImageLoader());
            }
        }

        /**
         * Draws the image at the tracker's position with an optional border. It then draws the
         * leader lines from the image's bottom edge down toward the titles, and a dot where they
         * start, at the column centre xpos.
         */
        void drawImage(SBGraphics g, float xpos, float y, ChartProperties cp, Mode mode, float imgX, float imgY) {
            if (image == null) {
                return;
            }
            g.setStroke(0.1f);
            g.setColor(cp.foreground);
            g.drawImage(image.getImage(), imgX, imgY, image.getWidth(), image.getHeight());
            if (p.imageBorder) {
                g.drawRect(imgX, imgY, image.getWidth(), image.getHeight());
            }
            g.setColor(cp.foreground);
            drawImageLines(g, xpos, imgY + image.getHeight(), y, cp, mode);
            g.fillEllipse(xpos - BasicRange.DOTWID / 2f, imgY + image.getHeight() - BasicRange.DOTWID / 2f, BasicRange.DOTWID, BasicRange.DOTWID, cp.foreground);
        }

        abstract void drawImageLines(SBGraphics g, float xpos, float imgBase, float y, ChartProperties cp, Mode mode);

        /**
         * In header modes, fills a box under the caption across this column's width. With group
         * grouping, the box is filled with the colour so the GroupRange can write the name over
         * it; otherwise the fillRect overload taking the colour is used.
         */
        void drawGroupColour(SBGraphics g, float xpos, float y, ChartProperties cp, Mode mode) {
            if (groupColour == null) {
                return;
            }
            g.setColor(cp.foreground);
            switch (mode) {
                case NORMAL:
                case HEADER_ONLY:
                    g.setStroke(0.1f);
                    float yPos = y + cp.panelCaptionHeight;
                    float boxHeight = Math.min(p.evWidth, 7.5f);
                    if (p.groupGroups) {
                        g.setColor(groupColour);
                        g.fillRect(xpos, yPos, getWidth(), boxHeight);
                        g.setColor(cp.foreground);
                    } else {
                        g.fillRect(xpos, yPos, getWidth(), boxHeight, groupColour);
                    }
            }
        }

        private static final float DOTWID = 0.75f;

        /**
         * The event text includes its prefix when the event has a scheme-context prefix for either
         * TOP or BASE.
         */
        String getEventString(SBEvent event) {
            boolean usePrefix = false;
            if (event.getPrefix(EventType.TOP, EventContext.SCHEME, false) != null) {
                usePrefix = true;
            }
            if (event.getPrefix(EventType.BASE, EventContext.SCHEME, false) != null) {
                usePrefix = true;
            }
            return event.toString(usePrefix, false, false, false);
        }
    }

    /**
     * One event's column: either a merged top/base pair (minAge/maxAge) or a single event
     * (singleAge). createEventList builds each one with at least one of the three set, and
     * refreshEvents replaces all three from the standard.
     */
    public class EventRange extends BasicRange {

        //Properties
        public final SBEvent event;
        //Age
        public CompositeStandardEvent minAge;
        /**
         * Base event; drawEvent draws the bar down to it.
         */
        public CompositeStandardEvent maxAge;
        public CompositeStandardEvent singleAge;
        
        EventRange(SBEvent event) {
            super();
            this.event = event;
        }

        EventRange(SBEvent event, CompositeStandardEvent singleAge) {
            super();
            this.event = event;
            this.singleAge = singleAge;
        }

        @Override
        String getName() {
            return event.getName();
        }

        @Override
        Taxon getTaxon() {
            return event.getTaxon();
        }

        @Override
        void sort() {
            //Do nothing for single objects
        }

        /**
         * Picks the event that represents this range. ALPHA takes the single, else the top, else
         * the base. BASE prefers the base. Any other value prefers the top. Single events win for
         * every non-ALPHA value too.
         */
        private CompositeStandardEvent getSort() {
            switch (p.sort) {
                case ALPHA:
                    return singleAge != null ? singleAge : (minAge != null ? minAge : maxAge);
            }
            if (singleAge != null) {
                return singleAge;
            }
            switch (p.sort) {
                case BASE:
                    return maxAge != null ? maxAge : minAge;
                default:
                    return minAge != null ? minAge : maxAge;
            }
        }

        @Override
        double getMinAge() {
            // CSU of the single event, else the top, else the base. getMaxAge mirrors it,
            // preferring the base, so both fall back to whichever end exists.
            return (singleAge != null ? singleAge : minAge != null ? minAge : maxAge).getCSU();
        }

        @Override
        double getMaxAge() {
            return (singleAge != null ? singleAge : maxAge != null ? maxAge : minAge).getCSU();
        }

        @Override
        float getWidth() {
            return p.evWidth;
        }

        @Override
        void drawEvents(SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Mode mode, ImageTracker imageTracker) {

            // Uses the basic stroke with caps and tails, then the colour box, the image if any,
            // and the divider at the right edge.
            PanelRange.this.drawEvent(g, xpos, y, this, cp, bp, mode, BASIC_STROKE, 
                    getEventString(event), true);

            drawGroupColour(g, xpos, y, cp, mode);

            // Draw image
            if (image != null) {
                // Image position
                float[] pos = imageTracker.getImgPos(xpos + getWidth() / 2f, this);
                // Draw components
                drawImage(g, xpos + getWidth() / 2f, y, cp, mode, pos[0], pos[1]);
            }
            drawBoundary(g, xpos + getWidth(), y, bp, cp, mode);
        }

        @Override
        void drawImageLines(SBGraphics g, float xpos, float imgBase, float y, ChartProperties cp, Mode mode) {
            String eventName = getEventString(event);
            float eventNameWidth = g.stringWidth(eventName);
            // The leader runs from the image bottom down to 4 units above this column's vertical
            // title, whose length is its rendered string width.
            g.drawLine(xpos, imgBase, xpos, y + getPanelHeaderHeight(cp, mode) - eventNameWidth - 4);
        }

        @Override
        Object getObject(float xpos, double age, double bracket) {
            // A pointer within bracket of the top's age returns the top. Example: top at 12.0 with
            // bracket 0.05 matches a pointer at 12.03.
            if (minAge != null && p.std.getAge(minAge.getCSU()) - bracket < age && p.std.getAge(minAge.getCSU()) + bracket > age) {
                // When both top and base CSU are below 0.0001, the base is returned instead of the
                // top.
                if (maxAge != null && maxAge.getCSU() < 0.0001 && minAge.getCSU() < 0.0001) {
                    return maxAge;
                }
                return minAge;
            }
            if (maxAge != null && p.std.getAge(maxAge.getCSU()) - bracket < age && p.std.getAge(maxAge.getCSU()) + bracket > age) {
                return maxAge;
            }
            if (singleAge != null && p.std.getAge(singleAge.getCSU()) - bracket < age && p.std.getAge(singleAge.getCSU()) + bracket > age) {
                return singleAge;
            }
            // The pointer is on the column but near no event, so the range itself is returned and
            // getTooltip shows its full span.
            return this;
        }

        @Override
        float getXpos(SBEvent event) {
            // Matches by identity of the SBEvent object. The centre of this single-width column is
            // evWidth/2.
            if (event == this.event) {
                return p.evWidth / 2f;
            }
            return -1f;
        }

        @Override
        int getnEvents() {
            int nEvents = 0;
            nEvents += minAge != null ? 1 : 0;
            nEvents += maxAge != null ? 1 : 0;
            nEvents += singleAge != null ? 1 : 0;
            return nEvents;
        }

        @Override
        void refreshEvents() {
            // Re-reads all three events by event ID from the standard. A range that the standard
            // no longer holds ends up with all three null, which the check below reports.
            minAge = p.std.getEvent(event.getEvID(), EventType.TOP);
            maxAge = p.std.getEvent(event.getEvID(), EventType.BASE);
            singleAge = p.std.getEvent(event.getEvID(), EventType.SINGLE);

            if (minAge == null && maxAge == null && singleAge == null) {
                System.out.println("All null for: " + event);
                assert false;
            }

        }
    }

    /**
     * A taxon's event ranges side by side in one column each. With an abundance scheme and
     * overlay, ranges carrying an abundance code are stacked in one shared first column, with
     * thicker strokes for higher codes.
     */
    private class TaxonRange extends BasicRange {

        //Properties
        private final Taxon taxon;
        /**
         * Member ranges in column order, sorted by sort() before drawing; abnIndex matches this
         * order by position.
         */
        private final List<EventRange> events = new LinkedList<>();
        //Abundance overlay
        private int[] abnIndex;
        /**
         * Coded ranges mapped to their abundance index, in events order. When non-null, getWidth,
         * drawEvents and getObject use the overlay layout with otherList as the remaining columns.
         */
        private LinkedHashMap<EventRange, Integer> abnMap;
        private List<EventRange> otherList;

        TaxonRange(Taxon taxon, EventRange... ranges) {
            super();
            this.taxon = taxon;
            events.addAll(Arrays.asList(ranges));

        }

        /**
         * Rebuilds abnIndex, with one entry per member: -1 means no code, 0 means the event is
         * named just after the taxon, and a higher value is a matched scheme entry. The overlay
         * map is rebuilt when the overlay is on. Only ranges with both a top and a base get a
         * code.
         */
        private void initAbundance() {
            // Array to hold associated abundance data;
            abnIndex = new int[events.size()];
            // Every member starts uncoded, so a missing scheme or a one-ended range keeps -1.
            for (int i = 0; i < abnIndex.length; i++) {
                abnIndex[i] = -1;
            }

            //init abundance
            if (abnScheme != null) {

                EventRange[] erArr = events.toArray(new EventRange[events.size()]);

                for (int i = 0; i < erArr.length; i++) {
                    EventRange eRange = erArr[i];
                    // Only use abundance if there's an upper and lower limit
                    if (eRange.minAge == null || eRange.maxAge == null) {
                        continue;
                    }

                    String eventName = eRange.event.getName();
                    String taxonString = eRange.event.getTaxon().toString(false, false, false);
                    String taxonGenAbrString = eRange.event.getTaxon().toGenString(true, false);

                    // An event named exactly after the taxon, in full or with the genus
                    // abbreviated, counts as index 0.
                    if (eventName.equalsIgnoreCase(taxonString) || eventName.equalsIgnoreCase(taxonGenAbrString)) {
                        abnIndex[i] = 0;
                        continue;
                    }

                    // Remove the taxon name from the string
                    if (eventName.contains(taxonString)) {
                        // The taxon name is removed first, so text inside the name can't be taken
                        // for an abundance code.
                        eventName = eventName.replace(taxonString, "");
                    } else if (eventName.contains(taxonGenAbrString)) {
                        eventName = eventName.replace(taxonGenAbrString, "");
                    }

                    // Look for a valid flag
                    for (int index = 0; index < abnScheme.getEntryCount(); index++) {
                        // Looks for the entry's abbreviation between an opening and a closing
                        // bracket of any kind, case-insensitively. The brackets need not match, so
                        // "(A]" also counts. The first matching entry wins.
                        Pattern pattern = Pattern.compile("[\\[\\(\\<]" + abnScheme.getEntry(index).abr() + "[\\]\\)\\>]", Pattern.CASE_INSENSITIVE);
                        if (pattern.matcher(eventName).find()) {
                            abnIndex[i] = index;
                            break; //TODO Flag duplicates
                        }
                    }
                }
                //Compile abundance map
                if (p.abundanceOverlay) {

                    // Coded ranges go into the map and the rest go to otherList. If nothing is
                    // coded, both are set to null and the taxon falls back to one column per
                    // range.
                    abnMap = new LinkedHashMap<>();
                    otherList = new LinkedList<>();
                    for (int i = 0; i < erArr.length; i++) {
                        if (abnIndex[i] > -1) {
                            abnMap.put(erArr[i], abnIndex[i]);
                        } else {
                            otherList.add(erArr[i]);
                        }
                    }
                    if (abnMap.isEmpty()) {
                        abnMap = null;
                        otherList = null;
                    }
                }
            }
        }

        @Override
        String getName() {
            return taxon.toString(false, false, false);
        }

        @Override
        Taxon getTaxon() {
            return taxon;
        }

        @Override
        void sort() {
            Collections.sort(events);
        }

        @Override
        double getMinAge() {
            // Copied into a new list only to match the List<BasicRange> parameter of the static
            // getAge.
            return getAge(true, new LinkedList<>(events));
        }

        @Override
        double getMaxAge() {
            return getAge(false, new LinkedList<>(events));
        }

        @Override
        float getWidth() {

            // Abundance data is built on the first width query when a scheme exists. draw asks for
            // widths before drawing, so abnMap is ready by the time drawEvents reads it.
            if (abnScheme != null && abnIndex == null) {
                initAbundance();
            }

            // Overlay width is one shared column plus one per uncoded range. Example: 4 ranges
            // with 3 coded gives 2·evWidth, against 4·evWidth without the overlay.
            if (abnMap != null) {
                return p.evWidth + otherList.size() * p.evWidth;
            }
            return p.evWidth * events.size();
        }

        @Override
        void drawEvents(SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Mode mode, ImageTracker imageTracker) {

            drawGroupColour(g, xpos, y, cp, mode);

            // Draw image
            if (image != null) {
                // Image position
                float[] pos = imageTracker.getImgPos(xpos + getWidth() / 2f, this);
                // Draw components
                drawImage(g, xpos + getWidth() / 2f, y, cp, mode, pos[0], pos[1]);
            }
            // Determine stroke increment to see all abundances
            float stroke = Math.min(1.0f, p.evWidth / 6f);
            // The base bar stroke is min(1, evWidth/6), and each abundance index adds 0.5.
            // Example: evWidth 6 with index 2 gives 1 + 1 = 2.
            float strokeIncrememnt = 0.5f;

            // Draw component range events
            List<EventRange> toDraw = null;
            // Overlay layout: the first column stacks every coded range, and the following columns
            // hold the uncoded ones.
            if (abnMap != null) {

                // Draw title instead of abundance
                boolean firstEntry = true;
                // With several coded ranges, the shared column is titled with the taxon name; with
                // one, it takes that range's name.
                String title = abnMap.size() > 1 ? taxon.toString(false, false, false) : null;

                Double minAge = null;
                Double maxAge = null;

                for (Map.Entry<EventRange, Integer> entry : abnMap.entrySet()) {
                    EventRange range = entry.getKey();
                    if (title == null) {
                        title = range.toString();
                    }
                    // All coded ranges are drawn at the same xpos without caps, each thicker by
                    // its index. Only the first draw writes the title, so it isn't repeated.
                    PanelRange.this.drawEvent(g, xpos, y, range, cp, bp, mode, stroke + strokeIncrememnt * entry.getValue(), firstEntry ? title : "", false);
                    firstEntry = false;
                    // Gathers the smallest and largest CSU across the coded ranges for the shared
                    // caps drawn below.
                    minAge = NumberUtils.minDouble(null, new Double[]{minAge, range.getMinAge(), range.getMaxAge()});
                    maxAge = NumberUtils.maxDouble(null, new Double[]{maxAge, range.getMinAge(), range.getMaxAge()});
                }
                g.setStroke(BASIC_STROKE);
                float c = xpos + p.evWidth / 2f;
                float barWidth = p.evWidth / 3f;

                // The extremes are converted to ages. Caps are drawn only when strictly inside the
                // window, at the widest span of the stacked bars.
                minAge = p.std.getAge(minAge);
                if (minAge > bp.getMin() && minAge < bp.getMax()) {
                    float minPos = block.scaleAge(minAge.floatValue()) + y + getPanelHeaderHeight(cp, mode);
                    g.drawLine(
                            c - barWidth / 2f, minPos,
                            c + barWidth / 2f, minPos);
                }

                maxAge = p.std.getAge(maxAge);
                if (maxAge < bp.getMax() && maxAge > bp.getMin()) {
                    float maxPos = block.scaleAge(maxAge.floatValue()) + y + getPanelHeaderHeight(cp, mode);
                    g.drawLine(
                            c - barWidth / 2f, maxPos,
                            c + barWidth / 2f, maxPos);
                }

                //The not abundance codes
                xpos += p.evWidth;
                // Uncoded ranges follow one per column with the normal stroke and with caps.
                for (EventRange eventRange : otherList) {
                    PanelRange.this.drawEvent(g, xpos, y, eventRange, cp, bp, mode, stroke,
                            getEventString(eventRange.event), true);
                    xpos += p.evWidth;
                }
            } else {
                // Without an overlay, each range gets its own column. A coded range is still drawn
                // thicker by its abundance index.
                for (int i = 0; i < events.size(); i++) {
                    EventRange eventRange = events.get(i);
                    float s;
                    if (abnIndex != null && abnIndex[i] > -1) { //Abundance code present
                        s = stroke + strokeIncrememnt * abnIndex[i];
                    } else { //No abundance code present
                        s = stroke;
                    }
                    PanelRange.this.drawEvent(g, xpos, y, eventRange, cp, bp, mode, s,
                            getEventString(eventRange.event), true);
                    xpos += p.evWidth;
                }
            }
            // Group boundary
            drawBoundary(g, xpos, y, bp, cp, mode);
        }

        @Override
        void drawImageLines(SBGraphics g, float xpos, float imgBase, float y, ChartProperties cp, Mode mode) {
            // Calculate max name size
            float maxNameWidth = 0;
            // The longest title sets the height of the horizontal connector, so it clears every
            // title in the group.
            for (EventRange r : events) {
                maxNameWidth = Math.max(maxNameWidth, g.stringWidth(getEventString(r.event)));
            }
            // Draw lines to each event (assumed in chronological order)
            float ypos = y + getPanelHeaderHeight(cp, mode) - maxNameWidth - 6;
            // The connector spans from the first to the last column centre. Example: 3 columns of
            // width 6 give 18 − 6 = 12, so ±6 around the centre xpos.
            float horzLineWidth = getWidth() - p.evWidth;
            g.drawLine(xpos - horzLineWidth / 2f, ypos, xpos + horzLineWidth / 2f, ypos);
            g.drawLine(xpos, imgBase, xpos, ypos);

            // Short drops from the connector's ends reach 4 units above the first and last member
            // titles.
            float firstYpos = y + getPanelHeaderHeight(cp, mode) - g.stringWidth(getEventString(events.get(0).event)) - 4;
            g.drawLine(xpos - horzLineWidth / 2.0f, ypos, xpos - horzLineWidth / 2.0f, firstYpos);
            float lastYpos = y + getPanelHeaderHeight(cp, mode) - g.stringWidth(getEventString(events.get(events.size() - 1).event)) - 4;
            g.drawLine(xpos + horzLineWidth / 2.0f, ypos, xpos + horzLineWidth / 2.0f, lastYpos);
        }

        @Override
        Object getObject(float x, double age, double bracket) {

            // In the overlay layout, the shared first column returns a String tooltip instead of
            // an event object. Further columns are searched in otherList.
            List<EventRange> list = events;
            float xpos = 0f;
            if (abnMap != null) {
                xpos += p.evWidth;
                if (x < xpos) {
                    String tooltip = null;
                    String taxonName = null;
                    String taxonNameGenAbr = null;
                    List<String> abundanceStrings = new LinkedList<>();
                    for (EventRange eRange : abnMap.keySet()) {
                        if (taxonName == null) {
                            taxonName = eRange.event.getTaxon().toString(false, false, false);
                            taxonNameGenAbr = eRange.event.getTaxon().toGenString(true, false);
                            tooltip = taxonName;
                        }
                        //Strip taxon name from name
                        String eventName = eRange.event.getName();
                        if (eventName.contains(taxonName)) {
                            eventName = eventName.replace(taxonName, "").trim();
                        } else if (eventName.contains(taxonNameGenAbr)) {
                            eventName = eventName.replace(taxonNameGenAbr, "").trim();
                        }

                        //Add event details
                        eventName = eventName + " " + eRange.getMinAge() + " - " + eRange.getMaxAge() + " Ma";

                        abundanceStrings.add(eventName);
                    }
                    // Each entry is the event name without the taxon name plus its CSU span.
                    // Entries are sorted alphabetically and joined after the taxon name.
                    Collections.sort(abundanceStrings);
                    tooltip += " (" + SB.joinStrings(abundanceStrings, ", ") + ")";
                    return tooltip;
                } else {
                    list = otherList;
                }
            }
            // x is passed on unchanged; EventRange.getObject does not use its x argument.
            for (EventRange range : list) {
                xpos += range.getWidth();
                if (x < xpos) {
                    return range.getObject(x, age, bracket);
                }
            }
            return null;
        }

        @Override
        float getXpos(SBEvent event) {
            float xpos = 0f;
            for (EventRange range : events) {
                // Matches by SBEvent identity and counts one evWidth per member in events order.
                if (range.event == event) {
                    return xpos + p.evWidth / 2f;
                }
                xpos += p.evWidth;
            }
            return -1f;
        }

        @Override
        int getnEvents() {
            int nEvents = 0;
            for (EventRange range : events) {
                nEvents += range.getnEvents();
            }
            return nEvents;
        }

        @Override
        void refreshEvents() {
            for (EventRange range : events) {
                range.refreshEvents();
            }
            // Abundance codes are derived again after the members' events are re-read.
            initAbundance();
        }

    }

    /**
     * One column block per taxon group: member columns side by side, with the group name over
     * their colour boxes when drawn by PanelRange.draw.
     */
    private class GroupRange extends Range {

        //Properties
        private final TxGroup group;

        /**
         * Members in display order after sort(). Each is a single-event or taxon column whose
         * taxon belongs to this group.
         */
        private final List<BasicRange> ranges = new LinkedList<>();

        GroupRange(TxGroup group, BasicRange firstRange) {
            super();
            this.group = group;
            ranges.add(firstRange);
        }

        @Override
        String getName() {
            return group.getName();
        }

        @Override
        void sort() {
            for (BasicRange r : ranges) {
                r.sort();
            }
            // Each member is sorted inside first, then the members are ordered by compareTo.
            Collections.sort(ranges);
        }

        @Override
        double getMinAge() {
            return getAge(true, ranges);
        }

        @Override
        double getMaxAge() {
            return getAge(false, ranges);
        }

        @Override
        float getWidth() {
            float width = 0f;
            for (BasicRange br : ranges) {
                width += br.getWidth();
            }
            return width;
        }

        @Override
        void drawEvents(SBGraphics g, float xpos, float y, BlockProperties bp, ChartProperties cp, Mode mode, ImageTracker imageTracker) {
            // A divider is drawn after each member, at that member's right edge.
            for (BasicRange bRange : ranges) {
                bRange.drawEvents(g, xpos, y, bp, cp, mode, imageTracker);
                xpos += bRange.getWidth();
                drawBoundary(g, xpos, y, bp, cp, mode);
            }
        }

        @Override
        boolean hasGroupMembership() {
            for (BasicRange bRange : ranges) {
                if (bRange.hasGroupMembership()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        Object getObject(float x, double age, double bracket) {
            float xpos = 0f;
            for (BasicRange range : ranges) {
                if (x < xpos + range.getWidth()) {
                    return range.getObject(x - xpos, age, bracket);
                }
                xpos += range.getWidth();
            }
            return null;
        }

        @Override
        float getXpos(SBEvent event) {
            float xpos = 0f;
            for (BasicRange range : ranges) {
                float rXpos = range.getXpos(event);
                // A member reports a positive offset only when it holds the event, so the first
                // positive result is added to the members' widths before it.
                if (rXpos > 0) {
                    return xpos + rXpos;
                }
                xpos += range.getWidth();
            }
            return -1;
        }

        @Override
        int getnEvents() {
            int nEvents = 0;
            for (BasicRange range : ranges) {
                nEvents += range.getnEvents();
            }
            return nEvents;

        }

        @Override
        void refreshEvents() {
            for (BasicRange range : ranges) {
                range.refreshEvents();
            }
        }
    }

    /**
     * With min set, returns the smallest getMinAge of the members; otherwise the largest
     * getMaxAge. Callers pass non-empty lists, because each TaxonRange and GroupRange is built
     * with at least one member.
     */
    private static double getAge(boolean min, List<BasicRange> events) {
        Double age = null;
        for (Range range : events) {
            // The first member always sets the value; after that, only a more extreme value
            // replaces it.
            if (age == null || (min && range.getMinAge() < age) || (!min && range.getMaxAge() > age)) {
                age = min ? range.getMinAge() : range.getMaxAge();
            }
        }
        return age;
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Check well list
        if (!p.plotProject) {
            // Well data is copied only when the project overlay is on.
            return;
        }

        // Get wells and remove wells without interp's and LOC's
        List<Well> dbWells = new LinkedList<>();
        // Only wells whose interpretation is already loaded and has a LOC are used.
        for (Well well : block.getWells()) {
            if (well.hasInterpLoaded(getInterpID(block)) && well.getInterp(getInterpID(block)).getLOC() != null) {
                dbWells.add(well);
            }
        }

        // Mark min and max ages
        float minAge = block.getAgeLimit(true);
        // The block's age limits bound which events are copied.
        float maxAge = block.getAgeLimit(false);

        // Load wells and paste events with in age range
        for (Well well : dbWells) {
            // Get events in range
            WellInterp dbInterp = well.getInterp(getInterpID(block));
            List<WellEvent> toFill = new LinkedList<>();
            for (WellEvent event : dbInterp.getEvents()) {
                float xpos = getEventPosition(event.getEvent());
                if (xpos > 0) {
                    // The age comes from the sample's stored depth, without the chart's depth and
                    // cuttings corrections that drawProject applies. Only events that have a
                    // column in this chart are considered.
                    double age = dbInterp.getLOC().getAge(event.getSample().getDepth(), false);
                    if (age >= minAge && age <= maxAge) {
                        toFill.add(event);
                    }
                }
            }

            // Skip to next well if the list to fill is empty
            if (toFill.isEmpty()) {
                continue;
            }

            // Paste events
            WsWell workspaceWell = ws.getWell(well.getWellID());

            // The interpretation is filled into the workspace database and taken from the
            // workspace well by getAddInterp. The selected events are then pasted into it, with
            // the flag passed as true.
            workspaceWell.getAddInterp(ws.fillInterp(getDb().getInterp(this.getInterpID(block)))).fillEvents(workspaceWell, true, toFill.toArray(new WellEvent[toFill.size()]));

            // Records which data types were added for this well; the LOC copy below adds a second
            // one.
            dataTypes.add(16);

            // Paste LOC
            workspaceWell.getAddInterp(ws.fillInterp(getDb().getInterp(this.getInterpID(block)))).fillLOC(dbInterp);
            dataTypes.add(17);
        }

    }
}
