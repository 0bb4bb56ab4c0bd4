/*
 * Draws a well's deviation survey as a section profile: horizontal offset (VS) runs left to right
 * and true vertical depth runs down, with an optional planned survey, IGD unit colouring and
 * names, samples, faults, events, up to two log traces and a user-placed predicted point. setData
 * rebuilds the cached node lists from the survey TVD lists and the cached sample points from the
 * well interpretation, and draw only reads those caches, so setData has to run after any data
 * change before drawing reflects it. update listens to the well, the chosen interpretation and
 * both TVD lists, flags the data as changed and notifies listeners. When the block has no well,
 * fixed template geometry is drawn instead of a survey. Metres map to millimetres through scaleVS,
 * getVSPoint and getTVDPoint, and back through getVSfromPoint, getTVDfromPoint and
 * getDDepthfromPoints.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.event.EventType;
import com.stratadata.model3.scheme.Boundary;
import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.well.curve.Curve;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.sql.SQLException;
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
import java.util.Set;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.LogInfo;
import ixtenix.util.TickScheme;

import model3.Fault;
import model3.IGDColMap;
import model3.IGDInterval;
import model3.IGDIntervalZone;
import model3.SBdb;
import model3.Sample;
import model3.TVDList;
import model3.TVDepth;
import model3.Well;
import model3.WellEvent;
import model3.WellInterp;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import util.SB;
import util.SBException;
import util.TextStroke;

/**
 * Panel representing the horizontal component of deviations for a well, along with Unit colours,
 * log traces and samples.
 */
public class PanelWellVS extends SBPanel {

    /**
     * Owning well block; its well, TVD scale and alternative VS scale drive every
     * metre-to-millimetre conversion in this panel.
     */
    private final WellBlock block;

    /**
     * Panel settings that switch each drawing layer on or off; replaced only through
     * setProperties, which accepts nothing but PanelWellVSProperties.
     */
    private PanelWellVSProperties p;

    /**
     * Vertices of the actual survey curve in measured-depth order, built by createNodeList.
     * Besides drawCurve, calcDDepth, drawLog, drawUnitNames and the predicted-point methods all
     * walk this list.
     */
    private final LinkedList<OffsetNode> nodeList = new LinkedList<OffsetNode>();

    /**
     * Vertices of the planned survey curve; setData fills it only when drawPlan is set, and it
     * never carries IGD unit colours or names.
     */
    private final LinkedList<OffsetNode> nodeListPlan = new LinkedList<OffsetNode>();

    /**
     * Sample, fault and event positions in millimetres, sorted by x; null when nothing falls
     * inside the drawn window, which each draw method checks first.
     */
    private LinkedList<SamplePoint> sampleDepths;

    /**
     * Predicted Point on chart (optional).
     */
    public Point2D.Float predictPoint = null;

    public TVDList tvdList; // this is from the well (or null in template)

    public TVDList tvdListPlan; // this is from the well (or null in template)

    /**
     * Distance around a point that will be used to detect the predicted point.
     */
    public static final float DEPTH_BRACKET = 2.0f;

    /**
     * Half-length in millimetres of the event cross and line symbols; the base and single event
     * circles use it as their diameter.
     */
    private static final float eventSymbolSize = 3.2f;

    /**
     * Survey list built from fixed template stations; getVSPoint and getTVDPoint read it instead
     * of tvdList whenever the block has no well.
     */
    private TVDList templList; // for use when in template mode

    /**
     * Builds the panel for a block; a missing occurrence is replaced by a fresh one for the
     * template's ID.
     */
    PanelWellVS(WellBlock block, PanelTemplate template, PanelOcc occ)
            throws SQLException, SBException {
        super(template, occ == null ? new PanelOcc(template.getID()) : occ);
        this.block = block;
        this.p = (PanelWellVSProperties) template.getProperties();
        // init runs only after block and p are assigned, because it reads both.
        init();
    }

    /**
     * Subscribes to the well and its chosen interpretation as a weak observer, loading
     * interpretations first so getInterp can find it, and then seeds the block's TVD alternative
     * VS range from the survey.
     */
    private void init() throws SQLException, SBException {
        if (block.getWell() != null) { // null in template mode
            block.getWell().addWeakObserver(this);
            block.getWell().loadInterps();
            WellInterp interp = block.getWell().getInterp(getInterpID(block));
            block.getWell().loadInterp(interp);
            interp.addWeakObserver(this);
        }

        BlockProperties altProp = null;
        // The alternative properties are fetched, and so seeded with the survey VS range and a
        // default scale, only when the block does not yet report having them; existing settings
        // are left untouched.
        if (!block.getProp().hasAltProp(BlockProperties.ScaleType.TVD)) {
            altProp = block.getProp().getAltProp(BlockProperties.ScaleType.TVD);
        }
        if (block.getWell() != null && block.getWell().getTVDlist(false) != null) { // if no survey (TVD list), defaults will be used
            TVDList list = block.getWell().getTVDlist(false);
            if (altProp != null && list != null) {
                altProp.setMin((float) list.getMinVS()); // already in m
                altProp.setMax((float) list.getMaxVS()); // already in m
            }
            if (altProp != null) {
                // The default scale is derived from the new min and max with the 'M' unit code,
                // matching the metre values set just above.
                altProp.setScale((float) WellBlock.getDefaultScale(altProp.getMin(), altProp.getMax(), 'M'));
            }
        }
    }

    @Override
    public void setProperties(PanelProperties p) {
        // Rejecting foreign property types here stops a ClassCastException surfacing later at the
        // first draw.
        if (!(p instanceof PanelWellVSProperties)) {
            throw new IllegalArgumentException("Attempt to set PanelWellVSProperties to: " + p);
        }
        this.p = (PanelWellVSProperties) p;
    }

    /**
     *
     * @return PanelWellVSProperties
     */
    public PanelWellVSProperties getProps() {
        return p;
    }

    @Override
    public PanelWellVSProperties getProperties() {
        return p;
    }

    /**
     * Builds a text like "TVD: …   VS: …   DD: …  Event: …". VS is added only when non-negative,
     * and DD only when calcDDepth finds the pointer on the curve (it returns 0 otherwise). An
     * event is appended when its sample depth lies within 2/zoom of that DD; at zoom 4 the window
     * is ±0.5. Without a well, the text comes from getObject instead.
     */
    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp,
            float zoom) {
        if (block.getWell() != null) {
            String string = "TVD: "
                    + SB.getDepthString(getTVDfromPoint(y),
                            getBlock().getWell().getWellUnits(), 2);
            float vs = getVSfromPoint(x);
            if (vs >= 0) {
                string += "   " + "VS: "
                        + SB.getDepthString(vs, getBlock().getWell().getWellUnits(), 2);
            }
            // calcDDepth ignores its mode argument, so null is passed.
            double dd = calcDDepth(new Point2D.Float(x, y), zoom, cp, null);
            if (dd > 0) {
                string += "   " + "DD: "
                        + SB.getDepthString(dd, block.getWell().getWellUnits(), 2);
                try {
                    WellInterp interp = block.getWell().getInterp(block.getInterpID());
                    if (p.drawEvents && interp != null && interp.getEvents() != null) {
                        // Only the first event inside the window is reported, so with events
                        // sorted by depth the shallowest match wins.
                        for (WellEvent e : interp.getEventsByDepth()) {
                            if (dd < e.getSample().getDepth() + 2 / zoom
                                    && dd > e.getSample().getDepth() - 2 / zoom) {
                                string += "  " + "Event: " + e.toString(true, true, false);
                                break;
                            }
                        }
                    }
                } catch (SBException sbe) {
                    sbe.printStackTrace();
                }
            }
            return string;
        }
        // Template mode: this gives either the predicted point's text or the fixed focus string.
        Object o = getObject(x, y, cp, bp, zoom);
        String strg = o.toString();
        return strg;
    }

    /**
     * Refreshes all cached drawing data: template geometry when there is no well, otherwise the
     * TVD list observers, the actual and (if drawn) planned node lists, and the sample points.
     */
    @Override
    public void setData(ChartProperties cp, double[][] sections)
            throws SBException, SQLException {
        System.out.println("PanelWellVs setting data...");

        if (block.getWell() == null) { // null in template mode
            createTemplateNodeList();
            return;
        }

        TVDList list = block.getWell().getTVDlist(false);
        // Compared by identity: when the well hands out a different TVDList instance, the observer
        // moves from the old list to the new one so update keeps seeing survey edits.
        if (list != tvdList) { // new TVDList
            if (tvdList != null) {
                tvdList.deleteWeakObserver(this);
            }
            tvdList = list;
            tvdList.addWeakObserver(this);
        }

        TVDList listPlan = block.getWell().getTVDlist(true);
        if (listPlan != tvdListPlan) { // new TVDList
            if (tvdListPlan != null) {
                tvdListPlan.deleteWeakObserver(this);
            }
            tvdListPlan = listPlan;
            tvdListPlan.addWeakObserver(this);
        }

        // Interpretations must be loaded before createNodeList reads IGD zones and
        // createSampleList reads faults and events.
        block.getWell().loadInterps();

        //set nodes
        createNodeList(false, cp);
        if (p.drawPlan) {
            createNodeList(true, cp);
        }

        createSampleList(cp);
    }

    /**
     * Dispatches on the observed object: well changes matter only for samples, interpretation
     * changes only for the layer that the argument belongs to and that is switched on, and either
     * TVD list change always marks the data stale. Listeners are notified for every well or
     * interpretation change, even when the data flag is not set.
     */
    @Override
    public void update(Observable obs, Object arg) {
        // this class only observes changes in the data
        if (obs instanceof Well) {
            if (obs == block.getWell()) {
                if (arg instanceof Sample && p.drawSamples) {
                    setDataChanged();
                }
            } else {
                // Only the block's own well is subscribed, so any other well reaching here breaks
                // an assumption.
                assert false;
            }
            notifyListeners();
            return;
        } else if (obs instanceof WellInterp) {
            // Only the interpretation chosen for this block counts; the interpretation ID read
            // here is the one init subscribed to.
            if (((WellInterp) obs).getHeader().getInterpID() == getInterpID(block)) {
                // Fault.class as the argument stands for a change to the whole fault set rather
                // than to one fault.
                if (arg instanceof Fault || arg == Fault.class) {
                    if (p.drawFaults) {
                        setDataChanged();
                    }
                } else if (arg instanceof WellEvent
                        || (arg.getClass() == Integer.class && ((Integer) arg).intValue() == 20)) {
                    // Integer 20 is also treated as an event change
                    if (p.drawEvents) {
                        setDataChanged();
                    }
                } else if (arg instanceof IGDColMap) {
                    if (p.drawIGD) {
                        setDataChanged();
                    }
                } else if (p.drawIGD && p.igdType != null
                        && ((arg instanceof IGDIntervalZone
                                && ((IGDIntervalZone) arg).getIGDType() == p.igdType.getIGDType())
                                || (arg instanceof Integer
                                && ((Integer) arg).intValue() == p.igdType.getIGDType()))) {
                    setDataChanged();
                }
            } else {
                assert false;
            }
            notifyListeners();
            return;
        } else if (obs == tvdList
                || (obs == tvdListPlan && p.drawPlan)) {
            // created data in next draw() call
            setDataChanged();
            notifyListeners();
            return;
        }
        // Anything not handled above, such as template or occurrence changes, goes to SBPanel.
        super.update(obs, arg);
    }

    /**
     * Builds sampleDepths in three passes keyed by sample ID, so each sample yields one point:
     * faults first, then events (merged into an existing fault point), then plain samples (merged
     * only for the base sample). A point is kept only when its survey entry has both TVD and VS
     * strictly inside the block's TVD range and the VS window. The LinkedHashMap keeps insertion
     * order, which the stable sort by x preserves among equal x values.
     */
    private void createSampleList(ChartProperties cp) throws SQLException, SBException {
        if (tvdList == null || tvdList.getSize() == 0) {
            return;
        }
        WellInterp wellInterp = block.getWell().getInterp(block.getInterpID());

        HashMap<Integer, SamplePoint> sampleMap = new LinkedHashMap<Integer, SamplePoint>();

        // Fault and event filtering uses the block's alternative min and max converted to metres,
        // whereas the plain sample pass below uses getMinVS and getMaxVS, which can narrow to the
        // survey range.
        float minVS = DepthUtils.convToM(block.getProp().getAltMin(BlockProperties.ScaleType.TVD),
                block.getProp().getUnits());
        float maxVS = DepthUtils.convToM(block.getProp().getAltMax(BlockProperties.ScaleType.TVD),
                block.getProp().getUnits());

        if (wellInterp != null) {

            // faults
            if (p.drawFaults) {
                Iterator<Fault> it = wellInterp.getFaults().iterator();
                while (it.hasNext()) {
                    Fault fault = it.next();
                    Sample sample = fault.getSample();
                    double corrDepth
                            = block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                    TVDepth tvd = tvdList.getTVD(corrDepth);
                    if (tvd.getTVDepth() == null || tvd.getVS() == null
                            || tvd.getTVDepth() <= block.getProp().getMin()
                            || tvd.getTVDepth() >= block.getProp().getMax()
                            || tvd.getVS() <= minVS || tvd.getVS() >= maxVS) {
                        continue;
                    }
                    // The point is placed from the survey entry's own measured depth, so it sits
                    // exactly on the drawn curve.
                    sampleMap.put(sample.getSampID(),
                            new SamplePoint(new Point2D.Float(getVSPoint(tvd.getDDepth(), false),
                                            getTVDPoint(tvd.getDDepth())),
                                    sample, corrDepth, fault));
                }
            }

            // events
            if (p.drawEvents) {
                Iterator<WellEvent> it = wellInterp.getEvents().iterator();
                while (it.hasNext()) {
                    WellEvent event = it.next();
                    Sample sample = event.getSample();
                    // A sample that already has a fault point gets the event added to it, so one
                    // point can carry both a Fault and a WellEvent.
                    if (sampleMap.get(sample.getSampID()) != null) {
                        sampleMap.get(sample.getSampID()).addObject(event);
                        continue;
                    }
                    double corrDepth
                            = block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                    TVDepth tvd = tvdList.getTVD(corrDepth);
                    if (tvd.getTVDepth() == null || tvd.getVS() == null
                            || tvd.getTVDepth() <= block.getProp().getMin()
                            || tvd.getTVDepth() >= block.getProp().getMax()
                            || tvd.getVS() <= minVS || tvd.getVS() >= maxVS) {
                        continue;
                    }
                    sampleMap.put(sample.getSampID(),
                            new SamplePoint(new Point2D.Float(getVSPoint(tvd.getDDepth(), false),
                                            getTVDPoint(tvd.getDDepth())), sample, corrDepth,
                                    event));
                }
            }
        }

        // base sample
        List<Sample> samples = block.getWell().getSamples(); // whether user want's to show them or not (get depth for base sample)
        // The base sample is the last in the well's sample list; samples are placed whether or not
        // drawSamples is on, since drawBaseSample and drawSamples filter later.
        if (!samples.isEmpty()) {
            Sample baseSample = samples.get(samples.size() - 1);
            for (Sample sample : samples) {
                if (sampleMap.get(sample.getSampID()) != null) {
                    // A base sample that already has a fault or event point still gets its Sample
                    // object added so drawBaseSample can find it.
                    if (sample == baseSample) { // may have a fault/event on base sample as well!
                        sampleMap.get(sample.getSampID()).addObject(sample);
                    }
                    continue;
                }
                double corrDepth = block.getWell().getDepth(sample, cp.correctDepths, cp.correctCuttings);
                TVDepth tvd = tvdList.getTVD(corrDepth);
                if (tvd.getTVDepth() == null || tvd.getVS() == null
                        || tvd.getTVDepth() <= block.getProp().getMin()
                        || tvd.getTVDepth() >= block.getProp().getMax()
                        || tvd.getVS() <= getMinVS() || tvd.getVS() >= getMaxVS()) {
                    continue;
                }
                // Only the base sample carries an object; for the others the null is dropped by
                // the SamplePoint constructor, leaving their object set empty.
                sampleMap.put(sample.getSampID(),
                        new SamplePoint(new Point2D.Float(getVSPoint(tvd.getDDepth(), false),
                                        getTVDPoint(tvd.getDDepth())), sample, corrDepth,
                                sample == baseSample ? sample : null));
            }
        }

        if (sampleMap.isEmpty()) {
            sampleDepths = null;
            return;
        }

        sampleDepths = new LinkedList<SamplePoint>();
        sampleDepths.addAll(sampleMap.values());
        Collections.sort(sampleDepths);
    }

    /**
     * Returns the measured depth under a pointer position, or 0. It finds the first node pair
     * whose VS range holds the pointer's VS (lastNode.vs ≤ vs < node.vs, so only where VS grows
     * along the list), and if the pointer lies within 1/zoom mm of that segment the result is n1's
     * depth plus the straight pointer distance from n1 converted to metres. At zoom 2 the pointer
     * must be within 0.5 mm of the line.
     */
    public double calcDDepth(final Point2D.Float p, final float zoom, final ChartProperties cp,
            final Chart.Mode mode) {
        if (nodeList.isEmpty()) {
            return 0;
        }

        float vs = getVSfromPoint(p.x);
        OffsetNode n1 = null;
        OffsetNode n2 = null;
        OffsetNode lastNode = null;
        for (OffsetNode node : nodeList) {
            if (lastNode != null && vs >= lastNode.vs && vs < node.vs) {
                // found it
                n1 = lastNode;
                n2 = node;
                break;
            }
            lastNode = node;
        }
        double ddepth = 0;
        double bracket = 1 / zoom;
        if (n1 != null && n2 != null) {
            Point2D.Float n1p = new Point2D.Float(getVSPoint(n1.ddepth, false), getTVDPoint(n1.ddepth));
            Point2D.Float n2p = new Point2D.Float(getVSPoint(n2.ddepth, false), getTVDPoint(n2.ddepth));
            Line2D.Float line = new Line2D.Float(n1p.x, n1p.y, n2p.x, n2p.y);
            if (line.ptLineDist(p) < bracket) {
                // The distance is measured from n1 to the pointer, not to its projection on the
                // segment, so it is slightly longer when the pointer is off the line.
                ddepth = getDDepthfromPoints(n1p, p) + n1.ddepth;
            }
        }
        return ddepth;
    }

    /**
     * Hit test: the predicted point is returned when the pointer is inside a square of
     * ±DEPTH_BRACKET mm around it, for example x from 38 to 42 for a point at x 40.
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        if (predictPoint != null) { // predicted point on chart
            float bracket = DEPTH_BRACKET;
            if (y <= predictPoint.y + bracket && y >= predictPoint.y - bracket
                    && x <= predictPoint.x + bracket && x >= predictPoint.x - bracket) {
                return predictPoint;
            }
        }
        // A non-null result is needed for the panel to take focus, so a fixed string is returned
        // for every other position.
        return "PanelWellVS"; // dummy object just so we can get focus
    }

    /**
     * Draws the panel and returns its right edge. Nothing is drawn for a real well when the block
     * is not on the TVD scale, or when the panel is off screen. Layers go in a fixed order so
     * later ones sit on top: scale, plan curve, unit names, actual curve, samples, faults, base
     * sample, predicted point, logs, survey-end marker, then events, whose key box is last.
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
            Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        if ((block.getWell() != null && block.getProp().getScaleType()
                != BlockProperties.ScaleType.TVD) || !g.isVisible(x, y, getWidth(bp),
                bp.getHeight() + getPanelHeaderHeight(cp, mode))) {
            return x + getWidth(bp);
        }
        g.setStroke(0.2f);

        // Drawing is clipped to the panel body below the header; the finally block clears the clip
        // even when a layer throws.
        try {
            g.setClip(x, y + getPanelHeaderHeight(cp, mode), getWidth(block.getProp()),
                    block.getHeight());
            drawHorzScale(g, cp, x, y + getPanelHeaderHeight(cp, mode), bp.getHeight());

            if (p.drawPlan) {
                drawCurve(g, x, y, true, cp, mode);
            }
            if (p.drawUnitNames) {
                drawUnitNames(g, x, y, cp, mode);
            }
            drawCurve(g, x, y, false, cp, mode);
            if (p.drawSamples) {
                drawSamples(g, x, y, cp, mode);
            }
            if (p.drawFaults) {
                drawFaults(g, x, y, cp, mode);
            }
            drawBaseSample(g, x, y, cp, mode);
            if (predictPoint != null) {
                drawPredictPoint(g, x, y, cp, mode);
            }
            if (p.logInfo1.getLogDef() != null) {
                drawLog(g, x, y, p.logInfo1, cp, mode);
            }
            if (p.logInfo2.getLogDef() != null) {
                drawLog(g, x, y, p.logInfo2, cp, mode);
            }

            g.setColor(Color.LIGHT_GRAY);
            g.setDashStroke(0.4f);

            if (tvdList != null && tvdList.getSize() != 0) {
                // When the survey's largest VS is smaller than the right bound, the panel has
                // empty space past the survey, so a dashed line and vertical note mark the last
                // station's x.
                if (tvdList.getMaxVS() < getMaxVS()) { // means that there is unused space, so put a line and text to indicate this
                    float lastx = x + getVSPoint(tvdList.get(tvdList.getSize() - 1).getDDepth(), false);
                    g.drawLine(lastx, y + getPanelHeaderHeight(cp, mode), lastx,
                            y + getPanelHeaderHeight(cp, mode) + bp.getHeight());
                    g.setFont(cp.font, Font.BOLD, cp.getFontSize());
                    g.drawStringVertical("** Deviation survey ends here **", lastx - 1.5f,
                            y + bp.getHeight() + getPanelHeaderHeight(cp, mode) - 2.5f);
                }
            }
            if (p.drawEvents) {
                drawEvents(g, x, y, cp, mode);
            }
        } catch (Exception ex) {
            // Any layer failure is handed to the panel's exception drawing, so one bad layer stops
            // the remaining layers but not the chart.
            handleException(g, x, y, cp, bp, ex);
        } finally {
            g.setClip(null);
        }
        return x + getWidth(bp);
    }

    /**
     * Define a Caption for this Panel.
     * @return String
     */
    @Override
    protected String getCaption() {
        return "Horizontal Length";
    }

    /**
     * Define a Sub Caption for this Panel.
     * @return String
     */
    @Override
    protected String getSubCaption() {
        // Builds a sub caption such as "showing <IGD name> (<column title>) and events with <log
        // title> <units> and <log title> <units>", each part present only when its layer is on.
        // Returns null when nothing is shown, and also when the IGD column title cannot be read.
        String subCaption = null;

        if (p.igdType != null && p.drawIGD) {
            subCaption = "showing " + IGDInterval.getIGDName((p.igdType).getIGDType());
            if (block.getWell() != null) {
                try {
                    IGDColMap colmap = block.getWell().getInterp(block.getInterpID())
                            .getColMap(block.getWell().getWellID(),
                                    p.igdType.getIGDType());
                    int column = getColumn(colmap);
                    subCaption += " (" + colmap.getColTitle(column) + ") ";
                } catch (Exception e) {
                    System.out.println(
                            "Error getting column title for panelWellVS header");
                    return null;
                }
            }
        }
        if (p.drawEvents) {
            if (subCaption == null) {
                subCaption = "showing ";
            } else {
                subCaption += "and ";
            }
            subCaption += "events ";
        }
        if (p.logInfo1.getLogDef() != null
                || p.logInfo2.getLogDef() != null) {
            if (subCaption == null) {
                subCaption = "";
            }
            subCaption += "with ";
            if (p.logInfo1.getLogDef() != null) {
                subCaption += p.logInfo1.getLogDef().getTitle() + " "
                        + p.logInfo1.getLogDef().getUnits();
                if (p.logInfo2.getLogDef() != null) {
                    subCaption += " and ";
                }
            }
            if (p.logInfo2.getLogDef() != null) {
                subCaption += p.logInfo2.getLogDef().getTitle() + " "
                        + p.logInfo2.getLogDef().getUnits();
            }
        }
        return subCaption;
    }

    /**
     * Picks the first column, counting from 1, whose hierarchy range holds p.col; if none does,
     * the last column is used. With ranges [1,2], [3,4], [5,9] and col 4 the result is 2; with col
     * 12 it is 3.
     */
    private int getColumn(IGDColMap colmap) throws SBException {
        int column = colmap.getSize(); // default
        for (int c = 1; c <= colmap.getSize(); c++) {
            if (p.col >= colmap.getMinhier(c) && p.col <= colmap.getMaxhier(c)) {
                column = c;
                break;
            }
        }
        return column;
    }

    /**
     * Rebuilds one node list. For the actual curve with IGD zones it adds a top and base node per
     * zone (one node for a spot interval), then interleaves the survey stations; otherwise nodes
     * come straight from survey stations. It then drops nodes outside the VS window and TVD range,
     * adds end nodes where the curve was cut, and removes unnamed nodes lying exactly on a
     * straight line between their neighbours. The plan list never gets zones, because zones stays
     * null for it.
     */
    private void createNodeList(boolean plan, ChartProperties cp) throws SBException, SQLException {

        List<IGDIntervalZone> zones = null;
        if (plan) {
            nodeListPlan.clear();
        } else {
            nodeList.clear();
            zones = getIGDList(cp);
        }

        // No IGD intervals: nodes come straight from the survey
        if (zones == null || zones.isEmpty()) {
            createSimpleNodeList(plan);
        } // IGD Intervals exist in this Well
        else {
            for (IGDIntervalZone zone : zones) {
                double topddepth = block.getWell().getDepth(zone.getTopSample(), cp.correctDepths,
                        cp.correctCuttings);
                double baseddepth = block.getWell().getDepth(zone.getBaseSample(), cp.correctDepths,
                        cp.correctCuttings);

                // stop it being off drawing area
                if (baseddepth > tvdList.getBaseDD()) {
                    baseddepth = tvdList.getBaseDD();
                }
                if (topddepth < tvdList.getTopDD()) {
                    topddepth = tvdList.getTopDD();
                }
                String name = zone.toString(p.useAbrs);
                // A spot interval becomes a single node flagged isSpotInterval; its unit colour
                // goes in colour2, which drawUnitNames uses to fill the lollipop.
                if (zone.getTopID() == zone.getBaseID()) // spot interval (actually is a single TVD point!)
                {
                    nodeList.add(new OffsetNode(p.plainColor, name, topddepth,
                            tvdList.getTVD(topddepth).getTVDepth() != null
                            ? tvdList.getTVD(topddepth).getTVDepth() : 0,
                            tvdList.getTVD(topddepth).getVS() != null
                            ? tvdList.getTVD(topddepth).getVS() : 0,
                            zone.getUnitColour(true) != null ? zone.getUnitColour(true) : p.plainColor,
                            true, true));
                } // make sure we don't miss a unit in list by creating top node, unless we already have one
                else {
                    // When the previous zone's base is within 0.001 m of this zone's top, the
                    // existing node is reused and the names joined with "^"; for a base of A and
                    // top of B at 1200 m the node is named "A^B".
                    if (nodeList.isEmpty() || Math.abs(nodeList.getLast().ddepth - topddepth) > 0.001) {
                        nodeList.add(new OffsetNode(p.plainColor, name, topddepth,
                                tvdList.getTVD(topddepth).getTVDepth() != null
                                ? tvdList.getTVD(topddepth).getTVDepth() : 0,
                                tvdList.getTVD(topddepth).getVS() != null
                                ? tvdList.getTVD(topddepth).getVS() : 0, null, true, false));
                    } else {
                        nodeList.getLast().appendName(name);
                    }
                    //Always add base node
                    TVDepth tvD = tvdList.getTVD(baseddepth);
                    // drawCurve colours the segment that ends at a node with that node's colour,
                    // so the unit colour on the base node colours the whole zone from top to base,
                    // while the plain-coloured top node leaves the gap above it plain.
                    nodeList.add(new OffsetNode(
                            zone.getUnitColour(true) != null
                            ? zone.getUnitColour(true) : p.plainColor,
                            name, baseddepth,
                            tvD.getTVDepth() != null ? tvD.getTVDepth() : 0,
                            tvD.getVS() != null ? tvD.getVS() : 0,
                            zone.getUnitColour(false), true, false));
                }
            }

            //Add in other deviation survey nodes
            int nextIndex = 0;
            ListIterator<TVDepth> it2 = tvdList.getListIterator();
            while (it2.hasNext()) {
                TVDepth tvdnode = it2.next();
                double ddepth = tvdnode.getDDepth();
                if (nextIndex <= nodeList.size() - 1) {
                    if (ddepth > nodeList.get(nextIndex).ddepth) {
                        nextIndex++;
                        it2.previous(); // reset iterator
                    } else if (Math.abs(nodeList.get(nextIndex).ddepth - ddepth) < 0.001) {
                        nextIndex++;
                        continue;
                    } else {
                        //Add in dummy
                        OffsetNode newNode = new OffsetNode(nodeList.get(nextIndex).colour, "",
                                ddepth,
                                tvdnode.getTVDepth() != null ? tvdnode.getTVDepth() : 0,
                                tvdnode.getVS() != null
                                ? tvdnode.getVS() : 0,
                                nodeList.get(nextIndex).colour2, false, false);
                        nodeList.add(nextIndex, newNode);
                        nextIndex++;
                    }
                } else {
                    if (tvdnode.getTVDepth() != null && tvdnode.getVS() != null) {
                        OffsetNode newNode = new OffsetNode(p.plainColor, "", ddepth,
                                tvdnode.getTVDepth(), tvdnode.getVS(), null, false, false);
                        nodeList.add(newNode);
                    }
                    nextIndex++;
                }
            }
        }

        //Remove dummy and unit nodes that fall outside curve limits
        float minVS = (float) getMinVS();
        float maxVS = (float) getMaxVS();
        Iterator<OffsetNode> it = null;
        if (plan) {
            it = nodeListPlan.iterator();
        } else {
            it = nodeList.iterator();
        }
        LinkedList<OffsetNode> chosenNodeList = plan ? nodeListPlan : nodeList;
        TVDList chosenTvdList = plan ? tvdListPlan : tvdList;
        OffsetNode removedBefore = null, removedAfter = null;
        String removedName = "";
        while (it.hasNext()) {
            OffsetNode checkNode = it.next();
            if (checkNode.name.isEmpty()) {
                checkNode.name = removedName;
                checkNode.isUnitBoundary = false;
            }
            removedName = "";
            if (checkNode.vs < minVS) {
                it.remove();
                removedBefore = checkNode;
                removedName = checkNode.name;
            } else if (checkNode.vs > maxVS) {
                it.remove();
                removedAfter = checkNode;
            } else if (checkNode.tvd < block.getProp().getMin()
                    || checkNode.tvd > block.getProp().getMax()) {
                removedName = checkNode.name; // if node has a name and we remove it, put that name onto the next node with no name
                it.remove();
            }
        }

        // With nothing left there is no curve to extend, so no end nodes are added.
        if (chosenNodeList.isEmpty()) {
            return;
        }
        // add artificial nodes on extremes so it doesn't look like it fell short
        if (removedBefore != null) {
            TVDepth newDepth = chosenTvdList.getTVDepth(minVS > 0 ? minVS : 0.0);
            if (newDepth.getTVDepth() < block.getProp().getMin()) {
                newDepth = chosenTvdList.getDepthWithExtrapolation(block.getProp().getMin(), true);
            }
            String name = "";
            if (!(chosenNodeList.get(0).colour.equals(p.plainColor))) {
                int i = 0;
                while (name.isEmpty() && i < chosenNodeList.size()) { // go up until node with name is found
                    name = chosenNodeList.get(i).getSubName(true);
                    i++;
                }
            }
            OffsetNode node = new OffsetNode(chosenNodeList.get(0).colour,
                    name, newDepth.getDDepth(), newDepth.getTVDepth(),
                    newDepth.getVS(), removedBefore.colour2, true, false);
            chosenNodeList.add(0, node);
        }
        // Adds an end node at the right VS bound with the colours of the last node cut on the
        // right and, when the last node is coloured, the first non-empty base name found scanning
        // up.
        if (removedAfter != null) {
            TVDepth newDepth = chosenTvdList.getTVDepth(getMaxVS());
            String name = "";
            if (!chosenNodeList.isEmpty() && !chosenNodeList.getLast().colour.equals(p.plainColor)) {
                int i = chosenNodeList.size() - 1;
                while (name.isEmpty() && i > -1) { // go down until node with name is found
                    name = chosenNodeList.get(i).getSubName(false);
                    i--;
                }
            }
            OffsetNode node = new OffsetNode(removedAfter.colour, name,
                    newDepth.getDDepth(), newDepth.getTVDepth(),
                    newDepth.getVS(), removedAfter.colour2, true, false);
            chosenNodeList.add(node);
        }

        // remove nodes that are redundant (ie they line up between nodes, not bends)
        int removed = 0;
        ListIterator<OffsetNode> nodeit = chosenNodeList.listIterator();
        while (nodeit.hasNext()) {
            OffsetNode previous = null;
            // Peeks at the previous node by stepping back and forward again, leaving the iterator
            // where it was.
            if (nodeit.hasPrevious()) {
                previous = nodeit.previous();
                nodeit.next();
            }
            OffsetNode node = nodeit.next();
            if (previous != null && node.name.isEmpty() && nodeit.hasNext()) {
                // node is the middle one, so if previous and next are on the same line
                // we can remove this node
                OffsetNode next = nodeit.next();
                // Steps back over the next node so it is considered again as a middle node on the
                // next pass.
                nodeit.previous();
                Line2D line = new Line2D.Double(previous.vs, previous.tvd, next.vs, next.tvd);
                if (line.ptLineDist(node.vs, node.tvd) == 0) {
                    nodeit.previous();
                    nodeit.remove();
                    removed++;
                }
            }
        }
    }

    // just creates node list with no IGD units (all nodes will be plain colour)
    private void createSimpleNodeList(boolean plan) {
        TVDList tvds = plan ? tvdListPlan : tvdList;
        LinkedList<OffsetNode> nodes = plan ? nodeListPlan : nodeList;
        Iterator<TVDepth> it = tvds.getIterator();
        while (it.hasNext()) {
            TVDepth tvd = it.next();
            if (tvd.getVS() != null && tvd.getTVDepth() != null) {
                OffsetNode newNode = new OffsetNode(
                        p.plainColor,
                        "",
                        tvd.getDDepth(),
                        tvd.getTVDepth(),
                        tvd.getVS(),
                        null, // 2nd colour - not used
                        false, // unit node - not used
                        false);
                nodes.add(newNode);
            }
        }
    }

    // gets IGD zones that fall within this chart's scope
    private List<IGDIntervalZone> getIGDList(ChartProperties cp) throws SBException, SQLException {
        List<IGDIntervalZone> list = new LinkedList<IGDIntervalZone>();
        if (p.igdType != null && getInterpID(block) >= 0 && p.drawIGD) {
            IGDColMap colmap = block.getWell().getInterp(getInterpID(block)).getColMap(
                    block.getWell().getWellID(), p.igdType.getIGDType());
            int column = getColumn(colmap);
            int schID = (p.biozoneScheme != null ? p.biozoneScheme.getID() : -1);
            Iterator<IGDIntervalZone> it = block.getWell().getInterp(
                    getInterpID(block)).getIGDList(
                    (p.igdType).getIGDType(), schID,
                    colmap.getMinhier(column), colmap.getMaxhier(column)).iterator();
            while (it.hasNext()) {
                IGDIntervalZone zone = it.next();
                double topddepth = block.getWell().getDepth(zone.getTopSample(),
                        cp != null ? cp.correctDepths : false,
                        cp != null ? cp.correctCuttings : false);
                double baseddepth = block.getWell().getDepth(zone.getBaseSample(),
                        cp != null ? cp.correctDepths : false,
                        cp != null ? cp.correctCuttings : false);
                if (baseddepth <= tvdList.getTopDD()) {
                    continue;
                }
                if (topddepth >= tvdList.getBaseDD()) {
                    break;
                }
                list.add(zone);
            }
        }
        return list;
    }

    // create the vertical curve and samples used in this template chart
    private void createTemplateNodeList() throws SBException {
        nodeList.clear();
        nodeListPlan.clear();

        float vsRange;
        float minVS;
        if (p.coverSurveyRange) {
            vsRange = 100;
            minVS = 0;
        } else {
            vsRange = 100;
            minVS = DepthUtils.convToM(block.getProp().getAltMin(BlockProperties.ScaleType.TVD),
                    block.getProp().getUnits());
        }
        templList = new TVDList(null, true);
        double[] dd = {20, 40, 60, 80, 100};
        double[] tvd = {19, 36, 54, 70, 85};
        double[] vs = {0.1, 0.25, 0.40, 0.55, 0.70};
        double[] vsPlan = {0.10, 0.30, 0.50, 0.70, 0.90};
        // The parallel arrays must have equal lengths because the loop indexes all of them by dd's
        // length.
        assert dd.length == tvd.length;
        assert tvd.length == vs.length;

        Color zoneColour = new Color(0, 219, 197);
        for (int i = 0; i < dd.length; i++) {
            templList.add(new TVDepth(dd[i], tvd[i], null, null,
                    minVS + vs[i] * vsRange, null, null));
            // nodeList.getFirst works here because i == 2 means two nodes were already added.
            if (i == 2 && p.drawIGD) {
                nodeList.getFirst().appendName(p.useAbrs ? "ZON" : "Zone");
                nodeList.add(new OffsetNode(zoneColour, p.useAbrs ? "ZON" : "Zone", dd[i], tvd[i],
                        minVS + vs[i] * vsRange, null, true, false));
            } else {
                nodeList.add(new OffsetNode(i < 2 && p.drawIGD ? zoneColour : p.plainColor,
                        "", dd[i], tvd[i], minVS + vs[i] * vsRange, null, false, false));
            }
            if (p.drawPlan) {
                nodeListPlan.add(new OffsetNode(p.plainColor, "", dd[i], tvd[i],
                        minVS + vsPlan[i] * vsRange, null, false, false));
            }
        }

        sampleDepths = new LinkedList<SamplePoint>();
        int i = 0;
        for (Sample sample : block.getTemplateSamples()) {
            TVDepth sampTVD = templList.getTVD(sample.getDepth());
            Point2D.Float point = new Point2D.Float(scaleVS(sampTVD.getVS().floatValue()),
                    sampTVD.getTVDepth().floatValue());

            if (i == 2 && p.drawFaults) {
                // dummy fault just to display on template map
                sampleDepths.add(new SamplePoint(point, sample, sample.getDepth(),
                        new Fault(null, sample, Boundary.FAULT, 10.0, null, null)));
            } else if (i == 3 && p.drawEvents) { // top event
                sampleDepths.add(new SamplePoint(point, sample, sample.getDepth(),
                        new TemplateEvent(EventType.TOP, "Event T", sample, Discipline.MICRO, i)));
            } else if (i == 4 && p.drawEvents) { // base event
                sampleDepths.add(new SamplePoint(point, sample, sample.getDepth(),
                        new TemplateEvent(EventType.BASE, "Event B", sample, Discipline.MICRO, i)));
            } else {
                // An array holding one null gives the varargs constructor a single null, which it
                // skips, so the point carries no object.
                sampleDepths.add(new SamplePoint(point, sample, sample.getDepth(), new Object[]{null})); // dummy samples for display in template mode
            }
            i++;
        }
        if (sampleDepths.isEmpty()) {
            sampleDepths = null;
        }
    }

    /**
     * Basic pseudo events that are used to display a single or top or basal events in the template
     */
    private static class TemplateEvent extends PanelEventsBase.TemplateEvent {

        final int evID;

        public TemplateEvent(EventType type, String eventString, Sample sample, Discipline disc,
                int evID) {
            super(type, eventString, sample, disc);
            this.evID = evID;
        }
    }

    // min (left bound) VS val to use (in m)
    // - will return the survey min if greater than alt min
    private double getMinVS() {
        float minVS = block.getProp().getAltMin(BlockProperties.ScaleType.TVD);
        if (p.coverSurveyRange && tvdList != null) {
            TVDepth depth = tvdList.getDepth(block.getProp().getMin(), true, null, null);
            if (depth == null) {
                double surveyMin = tvdList.getMinVS();
                if (surveyMin > minVS) {
                    return surveyMin;
                }
            } else if (depth.getVS() != null && depth.getVS() > minVS) {
                return depth.getVS();
            }
        }
        //template case
        if (block.getWell() == null) {
            return 0;
        }
        return minVS;
    }

    // max (right bound) VS val to use (in m)
    // - will return 100+alt max if template, and return the survey max if less than alt max
    private double getMaxVS() {
        float maxVS = block.getProp().getAltMax(BlockProperties.ScaleType.TVD);
        if (block.getWell() == null) { // template
            return 100 + DepthUtils.convToM(maxVS, block.getProp().getUnits());
        }
        if (p.coverSurveyRange && tvdList != null) {
            TVDepth depth;
            depth = tvdList.getDepth(block.getProp().getMax(), true, null, null);
            if (depth == null) {
                double surveyMax = tvdList.getMaxVS();
                if (surveyMax < maxVS) {
                    return surveyMax;
                }
            }
            if (depth != null && depth.getVS() != null && depth.getVS() < maxVS) {
                return depth.getVS();
            }
        }
        return maxVS;
    }

    /**
     * @param g Graphics2D
     * @param x float
     * @param y float
     * @param plan boolean
     */
    private void drawCurve(SBGraphics g, float x, float y, boolean plan, ChartProperties cp,
            Chart.Mode mode) {

        ListIterator<OffsetNode> it = plan ? nodeListPlan.listIterator() : nodeList.listIterator();
        if (!it.hasNext()) {
            return;
        }
        float lastX = -1;
        float lastY = -1;
        GeneralPath gp = null;
        GeneralPath gp2 = null;

        Color lastColour = null;
        Color lastColour2 = null;
        do {
            OffsetNode node = it.next();
            float ypos = y + getPanelHeaderHeight(cp, mode) + block.scaleTVD(node.tvd);
            float xpos = x + scaleVS((float) node.vs);

            if (gp != null) {
                // path has been started
                // if current node has different colour, then plot the last shape using lastColour
                // and start a new shape using the current colour.
                if (node.getDrawingColour() != lastColour || !it.hasNext()) {// must end line!
                    // end and draw shape
                    if (plan) { // plan curve always uses its own colour and weight
                        g.setColor(p.plainColorPlan);
                        g.setStroke(p.curveWeightPlan);
                    } else {
                        g.setColor(lastColour);
                        g.setStroke(SB.equal(lastColour, p.plainColor)
                                ? p.curveWeight / 2 : p.curveWeight);
                    }
                    // At the last node the final segment must be added before drawing; if its
                    // colour differs, the pending path is drawn first and the last segment gets
                    // its own path in the new colour.
                    if (!it.hasNext()) { // add the last node to current shape (could be in middle if about to draw a new shape)
                        if (node.getDrawingColour() != lastColour) { // we have a new colour so last path must be drawn before current line is added
                            g.drawShape(gp);
                            gp = SBGraphics.createGeneralPath(lastX, lastY);
                            g.setColor(node.getDrawingColour());
                            g.setStroke(SB.equal(node.getDrawingColour(), p.plainColor)
                                    ? p.curveWeight / 2 : p.curveWeight);
                        }
                        SBGraphics.appendLine(gp, xpos, ypos);
                    }
                    g.drawShape(gp);
                    gp = SBGraphics.createGeneralPath(lastX, lastY);
                    // end and draw second colour shape
                    if (gp2 != null) {
                        g.setStroke(p.curveWeight / 2);
                        g.setColor(lastColour2);
                        g.drawShape(gp2);
                        gp2 = null;
                    }
                }
                SBGraphics.appendLine(gp, xpos, ypos);

                // if the node has 2 colours...
                if (node.colour2 != null) { // 2-colour segment
                    //Create 2 paths: one along each parallel line with thickness of segment p.curveWeight / 4

                    // determine vector from a to b
                    Point2D.Float a = new Point2D.Float(xpos, ypos);
                    Point2D.Float b = new Point2D.Float(lastX, lastY);
                    // Both offset points use the same side of the segment: ap offsets the current
                    // point and bp the previous one, so gp2 runs parallel to the segment.
                    Point2D.Float ap = getPerpendicularPoint(a, b, p.curveWeight / 4, true, true);
                    // the second path, also starting at a (like the first one) but across
                    // the other side of the current line
                    if (gp2 == null) {
                        Point2D.Float bp = getPerpendicularPoint(a, b, p.curveWeight / 4, false, true);
                        gp2 = SBGraphics.createGeneralPath(bp.x, bp.y);
                    }
                    SBGraphics.appendLine(gp2, ap.x, ap.y);
                }
            } else {
                gp = SBGraphics.createGeneralPath(xpos, ypos);
            }
            lastY = ypos;
            lastX = xpos;
            lastColour = node.getDrawingColour();
            lastColour2 = node.colour2;
        } while (it.hasNext());
    }

    /**
     * Draws a line from the deepest node to the predicted point, dots at both ends and labels for
     * VS, inclination, measured depth (deepest node's depth plus the straight distance) and TVD.
     * predictPoint is in millimetres relative to the panel body, so the header height is added to
     * its y.
     */
    void drawPredictPoint(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) {

        if (nodeList.size() < 2) {
            return;
        }

        float nodediam = 1.5f;
        // draw predicted deviation point on chart
        g.setColor(p.plainColor);
        g.setStroke(p.curveWeight / 1.5f);
        double lastNodeDepth = nodeList.getLast().ddepth;
        Point2D.Float lastNodePoint = new Point2D.Float(getVSPoint(lastNodeDepth, false) + x,
                getTVDPoint(lastNodeDepth) + y + getPanelHeaderHeight(cp, mode));
        Point2D.Float predictEquiv =
                new Point2D.Float(predictPoint.x + x, predictPoint.y + y + getPanelHeaderHeight(
                        cp, mode));
        g.drawLine(lastNodePoint.x, lastNodePoint.y, predictEquiv.x, predictEquiv.y);
        g.fillEllipse((float) predictEquiv.getX() - nodediam / 2,
                predictEquiv.y - nodediam / 2, nodediam, nodediam, p.plainColor);
        g.fillEllipse(lastNodePoint.x - nodediam / 2, lastNodePoint.y - nodediam / 2,
                nodediam, nodediam, p.plainColor);
        // labels
        g.setColor(cp.foreground);
        g.setFont(cp.font, 0, cp.getFontSize());
        g.drawString("VS: " + getVSfromPoint(predictPoint.x),
                predictEquiv.x + 4, predictEquiv.y - 8);
        g.drawString("Incl: " + getInclfromPoints(lastNodePoint, predictEquiv, true),
                predictEquiv.x + 4, predictEquiv.y - 4);
        g.drawString("DD: "
                + (getDDepthfromPoints(lastNodePoint, predictEquiv) + (float) nodeList.getLast().ddepth),
                predictEquiv.x + 4, predictEquiv.y);
        g.drawString("TVD: " + getTVDfromPoint(predictPoint.y),
                predictEquiv.x + 4, predictEquiv.y + 4);
    }

    //Return point of predictPoint in MM
    public Point2D.Float getPredictPoint() {
        // Millimetres relative to the panel body, or null when no prediction is set.
        return predictPoint;
    }

    /**
     * Millimetre position of the deepest node; LinkedList.getLast throws NoSuchElementException
     * when the node list is empty.
     */
    public Point2D.Float getLastNodePoint() {
        double d = nodeList.getLast().ddepth; // get deviated depth
        return new Point2D.Float(getVSPoint(d, false), getTVDPoint(d));
    }

    /**
     * Sets or clears the predicted point and reports whether it was accepted. A point left of the
     * last survey station's x is refused, so predictions only extend past the end of the survey.
     */
    public boolean setPredictPoint(Point2D.Float mmPoint) {
        if (mmPoint == null) { // clears the predicted point
            predictPoint = null;
            return true;
        }
        if (mmPoint.x < getVSPoint(tvdList.get(tvdList.getSize() - 1).getDDepth(), false)) {
            return false;
        }
        predictPoint = mmPoint;
        return true;
    }

    /**
     * Ensure that drawing can occur with the given BlockProperties.
     * @param bp BlockProperties
     * @return boolean
     */
    @Override
    public boolean hasData(BlockProperties bp) {
        if (block.getWell() == null) {
            return true; // template
        }

        // need at least two survey points to draw a curve
        return (tvdList != null && tvdList.getSize() >= 2)
                || (tvdListPlan != null && tvdListPlan.getSize() >= 2);
    }

    // draw text labels for the units in the geology
    private void drawUnitNames(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) {
        float strokeWidth = 0.4f;
        float lollipopSize = 4f;
        g.setColor(cp.foreground);
        g.setStroke(0.4f, BasicStroke.CAP_SQUARE, 0);
        g.setFont(cp.font, Font.BOLD, cp.getFontSizePanel());
        GeneralPath gp = null;
        String currentUnitName = null;
        float length = lollipopSize * 1.5f;
        Point2D.Float prevNodePoint = null;
        for (Iterator<OffsetNode> it = nodeList.iterator(); it.hasNext();) {
            OffsetNode node = it.next();
            Point2D.Float nodePoint = new Point2D.Float(x + getVSPoint(node.ddepth, false),
                    y + getPanelHeaderHeight(cp, mode) + getTVDPoint(node.ddepth));
            if (node.isSpotInterval) {
                if (prevNodePoint == null) {
                    continue; // previous node does not exist
                }
                Point2D.Float a2 = getPerpendicularPoint(prevNodePoint, nodePoint, length, false,
                        true);
                g.drawLine(nodePoint.x, nodePoint.y, a2.x, a2.y);
                g.drawEllipse(a2.x - lollipopSize / 2, a2.y - lollipopSize / 2, lollipopSize,
                        lollipopSize);
                g.fillEllipse(a2.x - lollipopSize / 2, a2.y - lollipopSize / 2, lollipopSize,
                        lollipopSize, node.colour2);
                float w = g.stringWidth(node.name);
                float h = g.stringHeight();
                double textAngle;
                // The angle is atan(dx/dy) of the incoming segment, so a segment running straight
                // down gives 0; a level segment would divide by zero and gets a fixed vertical
                // angle instead.
                if (prevNodePoint.y - nodePoint.y != 0) {
                    textAngle = Math.atan(((nodePoint.x - prevNodePoint.x) / (prevNodePoint.y
                            - nodePoint.y)));
                } else {
                    textAngle = 3 * Math.PI / 2; // always ensure upright
                }
                g.drawStringAngleCentre(node.name, a2.x, a2.y, textAngle, w / 2
                        + lollipopSize / 1.5f, h / 4);
                continue;
            }
            if (prevNodePoint == null) {
                prevNodePoint = nodePoint;
                if (!node.name.isEmpty()) {
                    currentUnitName = node.name;
                }
                continue;
            }
            Point2D.Float a = getPerpendicularPoint(prevNodePoint, nodePoint, length, false, true);
            if (gp == null) { // nothing has started since last Unit ended
                // - determine if a Unit name boundary has been found, and then set
                // - the current name so the next time, a line can be drawn below
                Point2D.Float useThis;
                // A unit carried over from an earlier node starts its text path beside the
                // previous node, on the other end of the segment.
                if (currentUnitName != null) { // is there a line drawn already?
                    a = getPerpendicularPoint(prevNodePoint, nodePoint, length, true, true);
                    useThis = prevNodePoint;
                } else {
                    currentUnitName = node.name.isEmpty() ? null : node.name;
                    useThis = nodePoint;
                }

                if (currentUnitName != null || !node.name.isEmpty()) { // found boundary
                    gp = SBGraphics.createGeneralPath(a.x, a.y);
                    if (node.isUnitBoundary) {
                        g.drawLine(useThis.x, useThis.y, a.x, a.y);
                    }
                    if (node.name.contains("^")) {
                        currentUnitName = node.name.substring(node.name.indexOf('^') + 1);
                    }
                }
            } else if (node.name.isEmpty()) {
                SBGraphics.appendLine(gp, a.x, a.y);
            } else if (node.name.startsWith(currentUnitName)) {
                SBGraphics.appendLine(gp, a.x, a.y);
                g.drawLine(nodePoint.x, nodePoint.y, a.x, a.y);
                // Text is laid out along the offset path by a TextStroke, and the previous stroke
                // is restored afterwards so later lines keep their width.
                TextStroke textStroke = new TextStroke(currentUnitName, g.getFont(), false, false,
                        40f);

                BasicStroke stroke = g.getStroke();
                g.setStroke(textStroke);
                g.drawShape(gp);
                g.setStroke(stroke);

                gp = null;
                currentUnitName = null;
                if (node.name.contains("^")) {
                    gp = SBGraphics.createGeneralPath(a.x, a.y);
                    currentUnitName = node.name.substring(node.name.indexOf('^') + 1);
                }
            }
            prevNodePoint = nodePoint;
        }
    }

    //Returns the point perpendicular to AB (on the chosen side), offset by the given length
    //from A or B
    private static Point2D.Float getPerpendicularPoint(Point2D.Float A, Point2D.Float B,
            float length, boolean fromA, boolean leftSide) {
        float dx = B.x - A.x;
        float dy = B.y - A.y;

        // now, the vector (dx, dy) is the length of AB
        // however, we want a vector which has the given length AND is
        // perpendicular.
        // (-dy, dx) (or any multiple thereof)...
        double scale = length / Math.sqrt(dx * dx + dy * dy);
        float dx2;
        float dy2;
        if (leftSide) {
            dx2 = (float) (dy * scale);
            dy2 = (float) (-dx * scale);
        } else {
            dx2 = (float) (-dy * scale);
            dy2 = (float) (dx * scale);
        }
        return new Point2D.Float((fromA ? A.x : B.x) + dx2, (fromA ? A.y : B.y) + dy2);

    }

    /**
     * Pen style 0 and 2 use the given weight, style 1 always uses a fixed fine dot stroke, and any
     * other style leaves the current stroke unchanged.
     */
    private void setLogStroke(SBGraphics g, int penStyle, float weight) {
        switch (penStyle) {
            case 0: // solid
                g.setStroke(weight);
                break;
            case 1: // dotted
                g.setDotStroke(0.1f);
                break;
            case 2: // dashed
                g.setDashStroke(weight);
                break;
            default:
                break;
        }
    }

    /**
     * Draws one log along the actual curve. For every curve with the log's abbreviation it walks
     * node pairs; trace values whose shifted depth falls in a segment are laid out straight down
     * from the first node at the segment's millimetres per metre of measured depth, offset
     * sideways by the scaled value, and the path is then rotated about the first node to the
     * segment's angle. The trace iterator carries over between segments, so values are read once
     * in depth order.
     */
    private void drawLog(SBGraphics g, float x, float y, LogInfo logInfo, ChartProperties cp,
            Chart.Mode mode) throws SQLException {
        if (block.getWell() == null) {
            return;
        }
        ListIterator<OffsetNode> itn = nodeList.listIterator();
        OffsetNode node1 = null, node2 = null;
        // Each segment holds at most this many points; longer runs are cut off with a console
        // message.
        int size = 10000;
        float symbolSize = 0.5f;
        // trace style 3 draws points
        float logPenWidth =
                logInfo.getLogDef().getTraceStyle() == 3 ? 1.1f
                        : logInfo.getLogDef().getPenWidth();

        float[] xPoints = new float[size];
        float[] yPoints = new float[size];
        setLogStroke(g, logInfo.getLogDef().getPenStyle(), logPenWidth);
        g.setColor(logInfo.getLogDef().getLineColour());
        List<Curve> curves = new LinkedList<Curve>();
        // Several curves can share one abbreviation, and each is drawn as its own trace.
        for (Curve curve : block.getWell().getCurveService().getCurves()) {
            if (curve.getAbr().equals(logInfo.getLogDef().getAbr())) {
                curves.add(curve);
            }
        }
        for (Curve trace : curves) {
            itn = nodeList.listIterator();
            node1 = null;
            ListIterator<Curve.CurveValue> itt = trace.getTrace().listIterator();
            Point2D.Float lastValp = null;
            while (itn.hasNext() && itt.hasNext()) {
                node2 = itn.next();

                if (node1 != null && node2 != null) {
                    // cannot draw the log outside of the deviation
                    // curve segment between node1 and node2
                    float xval;

                    GeneralPath gp;
                    float n1vs = getVSPoint(node1.ddepth, false) + x;
                    float n1tvd = getTVDPoint(node1.ddepth) + y + getPanelHeaderHeight(cp, mode);
                    float n2vs = getVSPoint(node2.ddepth, false) + x;
                    float n2tvd = getTVDPoint(node2.ddepth) + y + getPanelHeaderHeight(cp, mode);

                    // retrieve angle between n1 and n2 so the log can be rotated
                    // to this angle.
                    double angle;
                    // Downward segments use atan(|Δvs| / |Δtvd|): Δvs 3 and Δtvd 4 give about
                    // 0.6435 rad. Upward or level segments use the other ratio plus π/2, so a
                    // level segment gives π/2.
                    if (n1tvd < n2tvd) {
                        angle = Math.atan(Math.abs(n2vs - n1vs) / Math.abs(n2tvd - n1tvd));
                    } else {
                        angle = Math.atan(Math.abs(n1tvd - n2tvd) / Math.abs(n2vs - n1vs)) + (Math.PI / 2);
                    }

                    // convert to anticlockwise rotation for Graphics2D...
                    angle *= -1;

                    // draw the scale line if the trace is offset from the column centre
                    if (logInfo.getLogScaleLine() && Math.abs(logInfo.getLogColWidth() / 2
                            - logInfo.getLogTraceOffset()) > 0.01) {
                        boolean left = logInfo.getLogTraceOffset() < logInfo.getLogColWidth() / 2;

                        float length = left ? logInfo.getLogColWidth() / 2 - logInfo.getLogTraceOffset()
                                : logInfo.getLogTraceOffset() - logInfo.getLogColWidth() / 2;

                        g.setColor(Color.LIGHT_GRAY);
                        g.setStroke(0.1f);
                        Point2D.Float a = new Point2D.Float(n1vs, n1tvd);
                        Point2D.Float b = new Point2D.Float(n2vs, n2tvd);
                        Point2D.Float ap = getPerpendicularPoint(a, b, length, true, left);
                        Point2D.Float bp = getPerpendicularPoint(a, b, length, false, left);

                        g.drawLine(ap.x, ap.y, bp.x, bp.y);
                        g.setColor(logInfo.getLogDef().getLineColour());
                        setLogStroke(g, logInfo.getLogDef().getPenStyle(), logPenWidth);
                    }

                    // retrieve scale used to convert between MM and DD depth
                    double scale = getLineLength(new Line2D.Float(n1vs, n1tvd, n2vs, n2tvd))
                            / (node2.ddepth - node1.ddepth);
                    int i = 0;
                    if (logInfo.getLogDef().getTraceStyle() != 3) {
                        float yPoint;
                        float offset;
                        Curve.CurveValue val;
                        boolean finished = false;
                        while (itt.hasNext() && !finished) {
                            val = itt.next();

                            // skip tops until they start matching the node
                            if (val.depth() + logInfo.getLogShift() < node1.ddepth) {
                                continue;
                            }

                            // magical conversion from one depth to another:
                            yPoint =
                                    (float) ((val.depth() + logInfo.getLogShift() - node1.ddepth)
                                            * scale) + n1tvd;
                            offset = n1vs - logInfo.getLogTraceOffset() +
                                    PanelWirelineLog.scaleValue(val.value(),
                                            logInfo.getLogDef().getMinval(),
                                            logInfo.getLogDef().getMaxval(),
                                            logInfo.getLogDef().isAsLog(),
                                            logInfo.getLogColWidth());

                            // The first point of a segment is interpolated at the segment's start
                            // from the last point of the previous segment, so consecutive pieces
                            // join up.
                            if (i == 0 && lastValp != null) {
                                // difference between this value and the old one
                                yPoints[0] = n1tvd;
                                xPoints[0] =
                                        (((offset - lastValp.x) / (yPoint - lastValp.y))
                                                * (n1tvd - lastValp.y)) + lastValp.x;
                                ++i;
                            }

                            // The value that reaches or passes the second node ends this segment.
                            // Its point is interpolated back to the node's depth, kept as the link
                            // for the next segment, and the iterator steps back so the next
                            // segment reads this value again.
                            if (val.depth() + logInfo.getLogShift() >= node2.ddepth) {
                                // more to do if there were some before this
                                if (i != 0) {
                                    // difference in depth between both
                                    // previous values, and the current values
                                    xval = xPoints[i - 1];
                                    float newyPoint =
                                            (float) ((node2.ddepth - node1.ddepth) * scale)
                                                    + n1tvd;
                                    offset =
                                            (((offset - xval) / (yPoint - yPoints[i - 1])) *
                                                    (newyPoint - yPoints[i - 1]))
                                                    + xval;
                                    yPoint = newyPoint;
                                }

                                // if this is the case, there was at least one value for
                                // this. Return these as the beginning of the next bit.
                                if (i != 0) {
                                    lastValp = new Point2D.Float(offset, yPoint);
                                }
                                finished = true;

                                // reset so we can start at the right one next time round
                                itt.previous();
                            }
                            xPoints[i] = offset;
                            yPoints[i] = yPoint;
                            if (++i > (size - 1)) {
                                System.out.println("Breaking out of log drawing loop");
                                break;
                            }
                        } // end of while loop
                    } else { // points:
                        float yPoint;
                        float offset;
                        Curve.CurveValue val;
                        while (itt.hasNext()) {
                            val = itt.next();
                            double valDepth = val.depth() + logInfo.getLogShift();
                            // conditions to create points:
                            // 1) cannot be off outer edge of deviation curve (valDepth < node1.ddepth)
                            // 2) must have value bounds (in PanelWirelineLog)
                            // 3) cannot be off inner edge of curve (valDepth >= node2.ddepth)
                            if (valDepth >= node1.ddepth && val.value() >= logInfo.getLogDef().getMinval() &&
                                    val.value() <= logInfo.getLogDef().getMaxval()) {
                                if (valDepth >= node2.ddepth) {
                                    itt.previous(); // reset iterator
                                    break;
                                }
                                // magical conversion from one depth to another:
                                yPoint = (float) ((val.depth() + logInfo.getLogShift() - node1.ddepth)
                                        * scale) + n1tvd;
                                offset = n1vs - logInfo.getLogTraceOffset() +
                                        PanelWirelineLog.scaleValue(val.value(),
                                                logInfo.getLogDef().getMinval(),
                                                logInfo.getLogDef().getMaxval(),
                                                logInfo.getLogDef().isAsLog(),
                                                logInfo.getLogColWidth());
                                xPoints[i] = offset;
                                yPoints[i] = yPoint;
                                if (++i > (size - 1)) {
                                    System.out.println("Breaking out of log drawing loop");
                                    break;
                                }
                            }
                        }
                    }
                    // we've got some depths and values to draw!
                    if (i > 0) {
                        gp = SBGraphics.createGeneralPath(xPoints[0], yPoints[0]);
                        if (logInfo.getLogDef().getTraceStyle() == 3) { // add to gp as rectangles/ellipses
                            for (int j = 0; j < i; j++) {
                                switch (logInfo.getLogDef().getSymbol()) {
                                    case 1: // circle
                                        g.appendEllipse(gp, xPoints[j] - symbolSize,
                                                yPoints[j] - symbolSize, symbolSize * 2,
                                                symbolSize * 2, false);
                                        break;
                                    default:
                                        g.appendRect(gp, xPoints[j] - symbolSize,
                                                yPoints[j] - symbolSize, symbolSize * 2,
                                                symbolSize * 2, false);
                                }
                            }
                        } else { // just append line segments
                            for (int j = 1; j < i; j++) {
                                SBGraphics.appendLine(gp, xPoints[j], yPoints[j]);
                            }
                        }
                        // The path is rotated about the first node so the straight-down layout
                        // follows the curve segment.
                        gp = g.getRotatedPath(gp, angle, n1vs, n1tvd);
                        g.drawShape(gp);
                    }
                } // end if

                // set the last node so we can draw up to it...
                node1 = node2;
            }
        }
    }

    /**
     * Euclidean length of the line in its own units; the abs calls do not change the squared
     * terms.
     */
    private float getLineLength(Line2D line) {
        double lengthd = Math.sqrt(Math.pow(Math.abs(line.getX1() - line.getX2()), 2)
                + Math.pow(Math.abs(line.getY1() - line.getY2()), 2));
        float length = (float) lengthd;
        return length;
    }

    /**
     * Draws a cross of half-size DEPTH_BRACKET at every cached point. Points carrying a fault are
     * skipped when faults are drawn, since drawFaults marks them instead.
     */
    private void drawSamples(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) {
        if (sampleDepths == null) {
            return;
        }

        g.setStroke(0.4f);
        g.setColor(cp.foreground);
        float f = DEPTH_BRACKET;
        for (SamplePoint sp : sampleDepths) {
            if (p.drawFaults && sp.getInstanceOf(Fault.class) != null) {
                continue; // use instead of fault point symbol
            }
            float xpos = x + sp.point.x;
            float ypos = y + sp.point.y + getPanelHeaderHeight(cp, mode);
            g.drawLine(xpos - f, ypos, xpos + f, ypos);
            g.drawLine(xpos, ypos - f, xpos, ypos + f);
        }
    }

    /**
     * Labels only the rightmost cached point, and only when it carries a Sample object, which
     * createSampleList gives to the base sample alone; a base sample that is not rightmost gets no
     * label.
     */
    private void drawBaseSample(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode) {
        if (sampleDepths == null || sampleDepths.isEmpty()) {
            return;
        }
        SamplePoint sp = sampleDepths.getLast();
        if (sp.getInstanceOf(Sample.class) != null) {
            float xpos = x + sp.point.x;
            float ypos = y + sp.point.y + getPanelHeaderHeight(cp, mode);
            g.setStroke(0.3f);
            g.setColor(cp.foreground);
            g.drawLine(xpos, ypos - DEPTH_BRACKET * 2, xpos, ypos + DEPTH_BRACKET * 2);
            g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
            g.drawString("Base sample: " + sp.sample.toString(), xpos + 1, ypos - DEPTH_BRACKET);
        }
    }

    /**
     * Draws a fault symbol of two vertical bars with ticks whose direction follows the sign of the
     * throw, and writes the throw in a box above the point.
     */
    private void drawFaults(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode)
            throws SBException, SQLException {
        if (sampleDepths == null || sampleDepths.isEmpty()) {
            return;
        }

        g.setStroke(0.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g.setColor(cp.foreground);
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());

        for (SamplePoint sp : sampleDepths) {
            if (sp.getInstanceOf(Fault.class) != null) {
                Fault fault = (Fault) sp.getInstanceOf(Fault.class);
                float xpos = x + sp.point.x;
                float ypos = y + sp.point.y + getPanelHeaderHeight(cp, mode);
                double faultThrow = fault.getThrow();
                g.drawLine(xpos + 1, ypos - 4, xpos + 1, ypos + 4);
                g.drawLine(xpos - 1, ypos + 4, xpos - 1, ypos - 4);
                // A throw of 0 draws the same ticks as a negative throw.
                if (faultThrow > 0) {
                    g.drawLine(xpos + 1, ypos + 4, xpos + 3, ypos + 2);
                    g.drawLine(xpos - 1, ypos - 4, xpos - 3, ypos - 2);
                } else {
                    g.drawLine(xpos + 1, ypos - 4, xpos + 3, ypos - 2);
                    g.drawLine(xpos - 1, ypos + 4, xpos - 3, ypos + 2);
                }

                g.drawStringBox("" + faultThrow, xpos - 4, ypos - 11, 8, 8, false);
            }
        }
    }

    /**
     * Draws a symbol per event point and labels it beside the point (HORZ) or with a key number
     * (KEY). Real events take their taxon category colour, and template events or events without a
     * taxon use the foreground colour. In KEY mode a number is assigned per event ID and type,
     * reused for repeats, and a key box listing the numbers is drawn at the panel's top right.
     */
    private void drawEvents(SBGraphics g, float x, float y, ChartProperties cp, Chart.Mode mode)
            throws SQLException {
        if (sampleDepths == null || sampleDepths.isEmpty()) {
            return;
        }
        g.setStroke(p.curveWeight / 3.3f);
        HashMap<String, Integer> evtKeys = new LinkedHashMap();
        HashMap<Integer, String> evtNames = new LinkedHashMap();
        Integer keyIndex = 1;

        for (SamplePoint sp : sampleDepths) {
            Color topEventColour = null;
            Color baseEventColour = null;
            EventType eventType = null;
            String eventString = null;
            int evID = -1;
            if (sp.getInstanceOf(WellEvent.class) != null) {
                WellEvent event = (WellEvent) sp.getInstanceOf(WellEvent.class);
                if(event.getEvent().getTaxon()!=null) {
                    // Optional.get throws NoSuchElementException when no category matches the
                    // taxon's mnemonic.
                    topEventColour = getDb().getCategoryService().findCategory(event.getEvent().getTaxon().getCatMnem()).get().getColour();
                    baseEventColour = topEventColour;
                }
                eventType = event.getTypeObj();
                eventString = event.toString(false, true, true);
                evID = event.getEvent().getEvID();

            } else if (sp.getInstanceOf(TemplateEvent.class) != null) {
                TemplateEvent event = (TemplateEvent) sp.getInstanceOf(TemplateEvent.class);
                eventType = event.type;
                eventString = event.eventString;
                evID = event.evID;
            }

            // Points without an event, or events without an ID, are skipped, so plain samples and
            // faults get no event symbol.
            if (eventType == null || eventString == null || evID < 0) {
                continue;
            }
            if (topEventColour == null) {
                topEventColour = cp.foreground;
            }
            if (baseEventColour == null) {
                baseEventColour = cp.foreground;
            }
            float xPos = x + sp.point.x;
            float yPos = y + sp.point.y + getPanelHeaderHeight(cp, mode);

            // draw top/bas/single
            switch (eventType) {
                case TOP:
                    g.setColor(topEventColour);
                    g.drawLine(xPos, (yPos - eventSymbolSize),
                            (xPos), (yPos + eventSymbolSize));
                    g.drawLine((xPos - eventSymbolSize), yPos,
                            (xPos + eventSymbolSize), yPos);
                    break;
                case BASE:
                    g.setColor(baseEventColour);
                    g.drawEllipse(xPos - eventSymbolSize / 2, yPos - eventSymbolSize / 2,
                            eventSymbolSize, eventSymbolSize);
                    break;
                case SINGLE:
                    g.setColor(topEventColour);
                    g.drawLine((xPos - eventSymbolSize), (yPos - eventSymbolSize),
                            (xPos + eventSymbolSize), (yPos + eventSymbolSize));
                    g.drawEllipse(xPos - eventSymbolSize / 2, yPos - eventSymbolSize / 2,
                            eventSymbolSize, eventSymbolSize);
            }

            // label event (if shown)
            // - a key number is reused for the same event and top/base type
            switch (p.eventLabelStyle) {
                case HORZ:
                    g.setColor(cp.foreground);
                    g.setFont(cp.font, Font.PLAIN, cp.getFontSizeSmall());
                    g.drawString(eventString, xPos + eventSymbolSize / 2, yPos - eventSymbolSize / 2);
                    break;
                case KEY:
                    g.setFont(cp.font, Font.BOLD, cp.getFontSizeSmall());
                    // The key string is the event ID, "|" and the type character, so a top and a
                    // base of the same event get different numbers.
                    if (evtKeys.containsKey(evID + "|" + eventType.getChar())) {
                        String index = "" + String.valueOf(evtKeys.get(
                                evID + "|" + eventType.getChar()));
                        g.drawString(index,
                                xPos + eventSymbolSize / 2, yPos - eventSymbolSize / 2);
                    } else {
                        g.drawString("" + keyIndex,
                                xPos + eventSymbolSize / 2, yPos - eventSymbolSize / 2);
                        evtKeys.put(evID + "|" + eventType.getChar(), keyIndex);
                        ++keyIndex;
                    }
                    evtNames.put(evID, eventString);
            }
        }

        // if keys, then plot them at the right-hand corner of the card
        if (evtKeys.isEmpty()) {
            return;
        }

        float fontSize = cp.getFontSize();
        g.setFont(cp.font, Font.BOLD, fontSize);
        HashMap<Integer, String> evtKeysIndex = new LinkedHashMap();
        // Each key is split back into its parts: the last character gives the type and the digits
        // before "|" give the event ID whose name was stored. A key "42|c" yields event 42 and
        // type character c.
        for (Map.Entry e : evtKeys.entrySet()) {
            Integer index = (Integer) e.getValue();
            String key = (String) e.getKey();
            evtKeysIndex.put(index, WellEvent.getType(key.charAt(key.length() - 1)) + " " + evtNames.get(
                    Integer.parseInt(key.substring(0, key.indexOf("|")))));
        }
        // calc width of box required (widest key entry)
        float width = 0;
        for (int i = 1; i <= evtKeysIndex.size(); ++i) {
            float stringsize = g.stringWidth(evtKeysIndex.get(i));
            if (stringsize > width) {
                width = stringsize;
            }
        }

        // calc size of key box (include padding)
        width += fontSize * 3f;
        float pad = fontSize * 2.25f;
        float height = (evtKeysIndex.size() + 2) * pad;
        g.setColor(cp.foreground);
        g.setStroke(0.2f);

        g.fillRect(x + getWidth(null) - width, y + getPanelHeaderHeight(cp, mode),
                width, height, cp.background);
        g.setFontStyle(Font.BOLD);

        float yPos = y + getPanelHeaderHeight(cp, mode) + pad; // put start position at first letter

        // add the heading for the key
        String title = "Events Key";
        g.drawString(title, x + getWidth(null) - width / 2 - (g.stringWidth(title) / 2), yPos);
        yPos += pad * 1.5;
        g.setFontStyle(Font.PLAIN);
        // add keys and taxa names
        for (int i = 1; i <= evtKeysIndex.size(); ++i) {
            g.drawString(i + "  " + evtKeysIndex.get(i), x + getWidth(null) - width + (pad / 2), yPos);

            yPos += pad;
        }
    }

    /**
     * Draws the VS axis along the panel bottom: short minor ticks, taller ticks with vertical
     * labels at each label interval, and optional grid lines. Tick positions are in metres and
     * label text is converted to the block's units.
     */
    private void drawHorzScale(SBGraphics g, ChartProperties cp, float x, float y, float height) {
        // axis labels the VS, increasing from left to right.
        g.setFont(cp.font, Font.PLAIN, cp.getFontSize());
        g.setColor(cp.foreground);

        TickScheme tickScheme = new TickScheme();
        float minVS = (float) getMinVS();
        float maxVS = (float) getMaxVS();
        tickScheme.calcScaleLabels(minVS, maxVS, block.getProp().getUnits());
        // draw the tick lines and numbers.
        float depth = tickScheme.getStart();

        float nextDepth;
        float xpos;
        float ypos;

        float left = x;
        float y1;
        float y2;
        g.setStroke(0.2f);

        // normal tick lines
        for (depth = tickScheme.getStart(); depth > minVS; depth -= tickScheme.getTickInterval()) {
            if (depth < maxVS) {
                xpos = x + scaleVS(depth);
                y1 = y + height;
                y2 = y1 - 1;
                g.drawLine(xpos, y1, xpos, y2);
            }
        }

        depth = tickScheme.getStart();
        float yPreviousLabel = -9999999;
        // The small tolerance keeps a label at the right bound when float steps land just past it.
        for (; depth <= maxVS + 0.0029f; depth = nextDepth) {
            // draw depth label
            String buffer = SB.floatString(DepthUtils.convFromM(depth, block.getProp().getUnits()),
                    tickScheme.getPrecision()).trim();
            xpos = x + scaleVS(depth);
            y1 = y + height;
            y2 = y1 - 2;
            g.drawLine(xpos, y1, xpos, y2);
            float w = g.stringWidth(buffer);
            float h = g.stringHeight();

            ypos = y2;

            // normal tick lines
            y1 = y + height;
            if (p.drawGridLines) {
                g.setStroke(0.1f);
                g.setColor(Color.GRAY);
                g.drawLine(xpos, y1, xpos, y);
                g.setStroke(0.2f);
            }

            // only draw the label if there is room from the last one
            if (xpos > yPreviousLabel + h) {
                // is vertical text, so offset by part of the string height
                xpos += h * 0.3f;
                // Labels that would stick out past the left edge are pushed right into the panel.
                if (xpos - h < left) {
                    xpos = left + h * 0.6f;
                }
                g.setColor(cp.foreground);
                g.drawStringVertical(buffer, xpos, ypos - 0.5f);

                // so that the next label only appears if it does not overlap this one
                yPreviousLabel = xpos;
            }

            g.setColor(cp.foreground);
            // draw in the minor tick lines up until the next whole number
            nextDepth = depth + tickScheme.getLabelInterval();
            depth += tickScheme.getTickInterval();
            for (; depth < nextDepth && depth <= maxVS; depth += tickScheme.getTickInterval()) {
                xpos = x + scaleVS(depth);
                y1 = y + height;
                y2 = y1 - 1;
                g.drawLine(xpos, y1, xpos, y2);
            }
        }
    }

    // tries to draw the given string into the given box with the given font.
    boolean drawString(SBGraphics g, String string, float x, float y, float width, float height,
            String fontName, int fontStyle, float fontSize) {
        // exit strategy
        if (fontSize < 1) {
            return false;
        }

        g.setFont(fontName, fontStyle, fontSize);

        // try horizontal then vertical
        if (!g.drawStringBox(string, x, y, width, height, false)
                && !g.drawStringBox(string, x, y, width, height, true)) {
            // Do it again, but at a lower size.
            drawString(g, string, x, y, width, height, fontName, fontStyle, fontSize - 0.5f);
        }
        return true;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        // Width in millimetres is the VS span times 1000 over the alternative scale: 0 to 500 m at
        // 5000 gives 100 mm.
        return (float) ((getMaxVS() - getMinVS()) * 1000
                / block.getProp().getAltScale(BlockProperties.ScaleType.TVD));
    }

    /**
     * Maps a VS in metres to millimetres from the left bound, so the left bound itself is 0; at
     * scale 5000 a VS of 250 with bound 0 is 50 mm.
     */
    private float scaleVS(float floatValue) {
        return (floatValue - (float) getMinVS()) * 1000
                / block.getProp().getAltScale(BlockProperties.ScaleType.TVD);
    }

    // get x-axis location for given depth
    float getVSPoint(double depth, boolean plan) {
        // The plan flag picks the planned list; template mode always uses the template list. An
        // unknown VS maps to 0, the left edge.
        TVDList list = block.getWell() != null ? (plan ? tvdListPlan : tvdList) : templList;
        Double vs = list.getTVD(depth).getVS();
        if (vs != null) {
            return scaleVS(vs.floatValue());
        }
        return 0;
    }

    // get y-axis location for given depth
    private float getTVDPoint(double depth) {
        // Always reads the actual survey list, so planned curves get their y from the actual
        // survey at the same measured depth.
        TVDList list = block.getWell() != null ? tvdList : templList;
        float tvd = list.getTVD(depth).getTVDepth().floatValue();
        return block.scaleTVD(tvd);
    }

    // get y-axis location for given TVD
    private float getTVDPoint(double tvd, ChartProperties cp, Chart.Mode mode) {
        // Maps a TVD directly, adding the header height only when both cp and mode are given.
        float f = block.scaleTVD(tvd);
        if (cp != null && mode != null) {
            return f += getPanelHeaderHeight(cp, mode);
        }
        return f;
    }

    /**
     * Calculates depth from the given  y point (in MM relative to block) from
     * the scale of this block. NOT the parent's.
     * @param y float
     * @return float
     */
    public float getTVDfromPoint(float y) {
        float tvd = block.getDepth(y);
        // Rounds to two decimals: 1234.5678 becomes 1234.57.
        tvd = Math.round(tvd * 100) / (float) 100;
        return tvd;

    }

    /**
     * Calculates VS from x point (in MM relative to block) from
     * the scale of this block. NOT the parent's.
     * @param x float
     * @return float
     */
    public float getVSfromPoint(float x){
        // Inverse of scaleVS: 50 mm at scale 5000 is 250 m plus the left bound, then rounded to
        // two decimals.
        x = ((x * block.getProp().getAltScale(BlockProperties.ScaleType.TVD)) / 1000f)
                + (float) getMinVS();

        x = Math.round(x * 100) / (float) 100;
        return x;
    }

    /**
     * Straight-line distance in metres between two millimetre points, using the VS scale across
     * and the block's depth scale down: 3 mm and 4 mm at scale 1000 give 3 m and 4 m, so 5.00.
     */
    float getDDepthfromPoints(Point2D.Float p1, Point2D.Float p2) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        x = (x * block.getProp().getAltScale(BlockProperties.ScaleType.TVD)) / 1000f;
        y = (y * block.getScale()) / 1000f;
        float z = (float) Math.sqrt((x * x) + (y * y));

        //Round to 2 DP
        z = Math.round(z * 100) / (float) 100;
        return z;
    }

    //Returns the inclination of the line drawn by p1 and p2 in degrees or radians
    float getInclfromPoints(Point2D.Float p1, Point2D.Float p2, boolean degrees) {
        float x = p2.x - p1.x;
        float y = p2.y - p1.y;
        x = (x * block.getProp().getAltScale(BlockProperties.ScaleType.TVD)) / 1000f;
        x = Math.abs(x);
        y = (y * block.getScale()) / 1000f;
        y = Math.abs(y);
        float i;
        if (p1.y >= p2.y) {
            // Just flip round from depth to cater for the fact that this line goes upwards
            i = (float) Math.atan(y / x);
            i += Math.PI / 2;
        } else {
            i = (float) Math.atan(x / y);
        }

        if (degrees) {
            i = (float) Math.toDegrees(i);
            //Round to 2 DP
            i = Math.round(i * 100) / (float) 100;
        }
        return i;
    }

    /**
     * gets the predicted node from the last node and the predicted point
     * @return predicted TVDepth Node
     * @throws SBException
     */
    public TVDepth getPredictNode() throws SBException {

        double ddepth = getDDepthfromPoints(getLastNodePoint(),
                predictPoint) + nodeList.getLast().ddepth;
        double tvd = getTVDfromPoint(predictPoint.y);
        double vs = getVSfromPoint(predictPoint.x);
        float incl = getInclfromPoints(getLastNodePoint(), predictPoint, true);

        return new TVDepth(ddepth, tvd, incl, null, vs, null, null);
    }

    @Override
    public boolean pipe() {
        return false;
    }

    @Override
    public String toString() {
        return "Horizontal Length";
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    // default VS range for this Well (in m)
    public static Point2D.Float calcDefaultVSRange(WellBlock block) throws java.sql.SQLException {

        Double minVSd = block.getWell().getTVDlist(false).getMinVS();
        float minVS = minVSd.floatValue();
        Double maxVSd = block.getWell().getTVDlist(false).getMaxVS();
        float maxVS = maxVSd.floatValue();
        // widen to cover the plan survey as well
        if (block.getWell().getTVDlist(true) != null) {
            Double planmin = block.getWell().getTVDlist(true).getMinVS();
            float planminf = planmin.floatValue();
            Double planmax = block.getWell().getTVDlist(true).getMaxVS();
            float planmaxf = planmax.floatValue();

            if (planmaxf > maxVS) {
                maxVS = planmaxf;
            }
            if (planminf < minVS) {
                minVS = planminf;
            }
        }
        return new Point2D.Float(minVS, maxVS);
    }

    /**
     * One curve vertex. Its colour paints the segment ending at it, colour2 adds a parallel second
     * line (or fills a spot interval's lollipop), and name holds one unit name or two joined by
     * "^".
     */
    private static class OffsetNode {

        final double tvd, vs, ddepth; //m!
        final Color colour;
        final Color colour2; // second colour drawn alongside the segment
        String name;  // if node is a unit boundary.
        boolean isUnitBoundary; // true if node is part of a Unit boundary
        boolean isSpotInterval; // true if this is a spot interval (top and base are the same sample)

        OffsetNode(Color colour,
                String name,
                double ddepth,
                double tvd,
                double vs,
                Color colour2, // null is no second colour
                boolean isUnitBnd,
                boolean isSpotInterval) {
            this.colour = colour;
            this.colour2 = colour2;
            this.ddepth = ddepth;
            this.tvd = tvd;
            this.vs = vs;
            if (name == null) {
                name = "";
            }
            // Names are stored trimmed and never null, so callers can use isEmpty directly.
            this.name = name.trim();
            this.isUnitBoundary = isUnitBnd;
            this.isSpotInterval = isSpotInterval;
        }

        // this node is always a boundary, so append the new name
        void appendName(String toAppend) { // unit name to append
            if (name == null) {
                name = "";
            } else if (!name.isEmpty()) {
                name += "^"; // delimiter between unit names
            }
            name += toAppend;
        }

        /**
         * returns the colour that should be used for drawing the segment at this point:
         * white is replaced by light grey so that it is clearly visible
         * @return Colour
         */
        Color getDrawingColour() {
            if (colour.equals(Color.WHITE)) {
                return Color.LIGHT_GRAY;
            }
            return colour;
        }

        // splits Unit name node into 2 parts, and returns the subname specified
        // ie. pretty much just top and base names.
        String getSubName(boolean first) {
            if (!name.isEmpty()) {
                if (name.contains("^")) {
                    if (first) {
                        return name.substring(0, name.indexOf("^")); // return the top name for first
                    }
                    return name.substring(name.indexOf("^") + 1); // return the base name for last
                }
                return name;
            }
            return "";
        }

        @Override
        public String toString() {
            return "DD: " + ddepth + " TVD: " + tvd + " VS: " + vs + " NAME: " + name;
        }
    } // end class OffsetNode

    /**
     * One marker position in millimetres with its sample and the fault, event or sample objects
     * drawn there.
     */
    private static class SamplePoint implements Comparable<SamplePoint> {

        final Point2D.Float point;
        final Sample sample;
        /**
         * A set, so adding the same object twice keeps one copy.
         */
        final HashSet objects = new HashSet(); // Fault, WellEvent or Sample
        final double ddepth;

        SamplePoint(Point2D.Float point, Sample sample, double ddepth, Object... obj) {
            if (sample == null) {
                throw new IllegalArgumentException(
                        "Creating sample point with null sample in TVD Offset Panel");
            }
            this.point = point;
            this.sample = sample;
            this.ddepth = ddepth;
            // can add a fault and event object!!!
            for (Object obj1 : obj) {
                if (obj1 == null) {
                    continue;
                }
                objects.add(obj1);
            }
        }

        void addObject(Object object) {
            objects.add(object);
        }

        // order by x position
        @Override
        public int compareTo(SamplePoint o) {
            if (point.x == o.point.x) {
                return 0; // both are same, so must be in same order as inputted
            }

            return point.x < o.point.x ? -1 : 1;
        }

        /**
         * Matches the exact runtime class, so an instance of a subclass is not returned for its
         * parent class.
         */
        Object getInstanceOf(Class c) {
            for (Object o : objects) {
                if (o.getClass() == c) {
                    return o;
                }
            }
            return null;
        }
    } // end class SamplePoint

    /**
     * Copies what this panel shows into the workspace well: the actual and planned TVD lists when
     * their node lists are non-empty, the samples (all when drawSamples is on, otherwise only the
     * base sample), the events and faults on cached points, and the shown IGD intervals, adding
     * each copied data type's code to dataTypes.
     */
    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes)
            throws SQLException, SBException {
        WsWell wsWell = ws.getWell(block.getWell().getWellID());

        if (!nodeList.isEmpty()) {
            wsWell.fillTVD(false);
        }
        if (!nodeListPlan.isEmpty()) {
            wsWell.fillTVD(true);
        }

        if (sampleDepths != null) {
            HashSet<Sample> samples = new HashSet<Sample>();
            HashSet<WellEvent> events = new HashSet<WellEvent>();
            HashSet<Fault> faults = new HashSet<Fault>();

            Sample baseSample = block.getWell().getBaseSample(false, false);

            for (SamplePoint sp : sampleDepths) {
                if (p.drawSamples || baseSample == sp.sample) {
                    samples.add(sp.sample);
                }
                if (sp.objects != null) {
                    for (Object o : sp.objects) {
                        if (o instanceof WellEvent) {
                            events.add((WellEvent) o);
                        } else if (o instanceof Fault) {
                            faults.add((Fault) o);
                        }
                    }
                }
            }
            //samples
            if (!samples.isEmpty()) {
                for (Sample sample : samples) {
                    wsWell.fillSample(sample.getSampID());
                }
            }
            //events
            if (!events.isEmpty()) {
                wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillEvents(
                        wsWell, true, events.toArray(new WellEvent[events.size()]));
                dataTypes.add(16); // event data type
            }
            //faults
            if (!faults.isEmpty()) {
                wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillWorkspace(
                        wsWell, true, faults.toArray(new Fault[faults.size()]));
                dataTypes.add(27); // fault data type
            }
        }
        // Passing null makes getIGDList use uncorrected depths when picking the zones.
        List<IGDIntervalZone> igdList = getIGDList(null);
        if (igdList != null && !igdList.isEmpty()) {
            wsWell.getAddInterp(ws.fillInterp(getDb().getInterp(getInterpID(block)))).fillIntervals(
                    wsWell, true, igdList.toArray(new IGDIntervalZone[igdList.size()]));
            dataTypes.add(IGDInterval.igdType2dType(p.igdType.getIGDType()));
        }
    }
}
