/*
 * Selects the analyses of one discipline to plot and, in setData, computes for each one its depth,
 * scaled position, moved label position, barrenness and analyst details, which the inner panels
 * then read from package-visible arrays. setData rebuilds the inner panels from the properties
 * first, fills the shared arrays next and only then calls each inner panel's setData.
 * getInnerOffsets lays the inner panels out left to right, giving an overplotted taxon panel the
 * offset of the panel before it; getWidth, draw, getTooltip and getObject all use those offsets.
 * draw also picks, by depth, the range of samples that belongs to the sub-block being drawn.
 * setData and draw are synchronized on the panel instance.
 */
package ixtenix.panel;

import com.stratadata.model3.Discipline;
import com.stratadata.model3.taxon.Category;

import java.awt.Color;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.Sample;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroupSet;
import model3.Well;

import util.SBException;

/**
 * The biostratigraphic distribution panel of one discipline (MICRO, NANNO, PALY, MACRO): the analyses of the well's
 * samples, filtered by analyst, analysis type, group set and category, drawn by the inner panels it holds side by
 * side (samples, taxon distribution columns, dendrograms), taxon panels marked as overplots drawn over the panel
 * before them. It works out the sample positions, barren samples and analysts that the inner panels share.
 */
public class PanelTaxonGroup extends SBPanel {

    /** Analyst, analyst colour and analysis label (null when none) of one plotted analysis. */
    public record AnalysisInfo(String analystString, Color analystColor, String analysisLabel) {
    }

    /**
     * Depth tolerance applied on both sides when testing a sample against a block or sub-block
     * range.
     */
    private static final float DEPTH_TOLERANCE = 0.0029f;
    /**
     * Colour of the placeholder analyst shown in templates.
     */
    private static final Color TEMPLATE_ANALYST_COLOUR = new Color(148, 49, 99);

    private final WellBlock block;
    /**
     * Package-visible because inner panels read the group's settings from it, such as the synonym
     * options.
     */
    PanelTaxonGroupProperties p;
    /**
     * Rebuilt by createInnerPanels from the properties' inner panel list.
     */
    private final List<PanelTaxonBase> innerPanels = new ArrayList<>();
    /**
     * Captured from the chart properties in setData, before useAnalysis reads them.
     */
    private boolean correctDepths, correctCuttings;

    /** Per plotted analysis (in depth order): the analysis, its sample's label position, true y position, barrenness. */
    Smpdtl[] plotSmpdtl;
    /**
     * Label positions after moving apart crowded samples; null until setData, in which case
     * getnSamples returns 0.
     */
    float[] samplePosition;
    /**
     * Scaled positions of the true sample depths, kept before any moving.
     */
    float[] origSamplePosition;
    /**
     * True where the analysis is flagged barren, or is analysed but has no occurrence passing the
     * filters.
     */
    boolean[] barren;
    /**
     * One entry per plotted analysis, in the same order as the other arrays.
     */
    AnalysisInfo[] analysisInfo;
    /**
     * Corrected sample depths, used by draw to pick the samples of a sub-block.
     */
    private double[] sampleDepths;

    PanelTaxonGroup(WellBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        this.block = block;
        this.p = (PanelTaxonGroupProperties) template.getProperties();
        // Built here so that widths and captions exist before the first setData.
        createInnerPanels();
    }

    /** Creates the inner panels of the properties, a for-each panel once per group or category. */
    private void createInnerPanels() throws SQLException, SBException {
        // Existing inner panels are terminated before they are dropped.
        innerPanels.forEach(PanelTaxonBase::terminate);
        innerPanels.clear();
        for (PanelTaxonOcc inner : p.getInnerPanels()) {
            // For-each expansion needs a well; a template gets a single unfiltered inner panel.
            if (inner.getForEachInt() != null && block.getWell() != null) {
                for (Object filter : getForEachFilters(inner.getForEachInt())) {
                    innerPanels.add(createInnerPanel(inner, new PanelTaxonOcc.Filter(filter, false)));
                }
            } else {
                innerPanels.add(createInnerPanel(inner, null));
            }
        }
    }

    private PanelTaxonBase createInnerPanel(PanelTaxonOcc occ, PanelTaxonOcc.Filter filter) {
        // A samples panel ignores the filter; dendrogram and every other type get it when one is
        // given.
        switch (occ.getType()) {
            case SAMPLES:
                return new PanelTaxonSamples(this, occ);
            case DENDRO:
                return filter == null ? new PanelDendrogram(this, occ) : new PanelDendrogram(this, occ, filter);
            default:
                return filter == null ? new PanelTaxon(this, occ) : new PanelTaxon(this, occ, filter);
        }
    }

    /** The groups of the group set, or the categories of the discipline's taxa in the well, one inner panel each. */
    private List<Object> getForEachFilters(Integer forEach) throws SQLException, SBException {
        List<Object> filters = new ArrayList<>();
        // Group mode gives the groups of the group set, or an empty list when there is none.
        if (PanelTaxonOcc.Filter.FOR_EACH_GROUP.equals(forEach)) {
            if (getFilterSet() != null) {
                filters.addAll(getFilterSet().getGroups());
            }
            return filters;
        }
        HashMap<Integer, Taxon> taxa = new HashMap<>();
        // Category mode collects the discipline's taxa found in the well.
        block.getWell().fillTaxonList(taxa, getDiscID().getChar(), 0, 0);
        // The sorted set gives one filter per category mnemonic, in alphabetical order.
        TreeSet<String> mnems = new TreeSet<>();
        for (Taxon taxon : taxa.values()) {
            // Taxa without a category, or whose category the properties exclude, add no filter.
            if (taxon.getCatMnem() != null && p.useCat(taxon.getCatMnem())) {
                mnems.add(taxon.getCatMnem());
            }
        }
        for (String mnem : mnems) {
            Category cat = getDb().getCategoryService().findCategory(mnem).orElse(null);
            // Mnemonics with no stored category are skipped.
            if (cat != null) {
                filters.add(cat);
            }
        }
        return filters;
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelTaxonGroupProperties getProperties() {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {
        return PanelTaxonGroupProperties.class;
    }

    public Discipline getDiscID() {
        // The discipline comes from the panel type.
        return getPanelType().getDiscipine();
    }

    public TxGroupSet getFilterSet() {
        return p.getGrpSet();
    }

    public int getnSamples() {
        return samplePosition != null ? samplePosition.length : 0;
    }

    /**
     * True if the analysis is plotted: by a chosen analyst, of the chosen analysis type and, with inBlockRange, of a
     * sample within the block's depth range.
     */
    public boolean useAnalysis(Smpdtl dtl, boolean inBlockRange) throws SQLException {
        // Analyst and analysis-type filters are checked first; ANALYSED keeps only analysed
        // analyses and PREPARED_ONLY only those not analysed.
        if (!p.useAnalyst(dtl.getAnalystAbr())
                || (p.getAnalysisType() == PanelTaxonGroupProperties.AnalysisTypeFilter.ANALYSED && !dtl.isAnalysed())
                || (p.getAnalysisType() == PanelTaxonGroupProperties.AnalysisTypeFilter.PREPARED_ONLY && dtl.isAnalysed())) {
            return false;
        }
        // Without the range check, only the two filters above decide.
        if (!inBlockRange) {
            return true;
        }
        double depth = block.getWell().getDepth(dtl.getSample(), correctDepths, correctCuttings);
        // The tolerance widens the block range on both sides: with a top depth of 100.0, a sample
        // at 99.998 is kept.
        return depth + DEPTH_TOLERANCE >= block.getTopDepth() && depth - DEPTH_TOLERANCE <= block.getBaseDepth();
    }

    /** True if an occurrence of the analysis passes this panel's group set and category filter. */
    private boolean hasUsedOcc(Smpdtl dtl) throws SQLException, SBException {
        for (TaxonOcc occ : dtl.getOccurUnsorted()) {
            // A group set, when present, decides alone (with synonyms if applySynToGroups is set);
            // otherwise the category filter applies.
            if (getFilterSet() != null ? getFilterSet().isMember(occ.getSpecID(), p.applySynToGroups ? p.getSynSchID() : 0)
                    : p.useCat(occ.getTaxon().getCatMnem())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void setData(ChartProperties cp, double[][] sections) throws SBException, SQLException, IOException {
        // Stored first because useAnalysis and hasUsedOcc, called below, read these flags.
        correctDepths = cp.correctDepths;
        correctCuttings = cp.correctCuttings;
        createInnerPanels(); // the properties may have been edited
        Well well = block.getWell();
        List<Smpdtl> dtls = new ArrayList<>();
        List<Sample> samples = new LinkedList<>();
        if (well != null) {
            // Only analyses of this discipline that pass the filters and lie within the block's
            // range are kept.
            for (Smpdtl dtl : well.getAnalyses(getDiscID(), null, 0)) {
                if (useAnalysis(dtl, true)) {
                    dtls.add(dtl);
                    samples.add(dtl.getSample());
                }
            }
        } else {
            // A template uses the block's template samples and no analyses, so plotSmpdtl ends up
            // empty.
            samples.addAll(block.getTemplateSamples());
        }
        int n = samples.size();
        // With a well, index i of plotSmpdtl matches index i of samples, since both lists were
        // filled together.
        plotSmpdtl = dtls.toArray(new Smpdtl[0]);
        float[] positions = new float[n];
        sampleDepths = new double[n];
        barren = new boolean[n];
        analysisInfo = new AnalysisInfo[n];
        for (int i = 0; i < n; i++) {
            Sample sample = samples.get(i);
            // Templates use the sample's own depth, without corrections.
            sampleDepths[i] = well != null ? well.getDepth(sample, correctDepths, correctCuttings) : sample.getDepth();
            positions[i] = block.scaleDepth((float) sampleDepths[i]);
            if (well != null) {
                Smpdtl dtl = plotSmpdtl[i];
                // An analysed analysis whose occurrences all fail the group or category filter
                // also counts as barren.
                barren[i] = dtl.getBarren() || (dtl.isAnalysed() && !hasUsedOcc(dtl));
                // The label "#n" is given only for analysis numbers above 1: analysis 2 gets "#2"
                // and analysis 1 gets null.
                analysisInfo[i] = new AnalysisInfo(dtl.getAnalystAbr(), getDb().getUser(getDb().getUserID(dtl.getAnalystAbr())).getColour(),
                        dtl.getAnalyNo() > 1 ? "#" + dtl.getAnalyNo() : null);
            } else {
                analysisInfo[i] = new AnalysisInfo("ANA", TEMPLATE_ANALYST_COLOUR, null);
            }
        }
        // Copied before moving, so origSamplePosition keeps the true depth positions.
        origSamplePosition = Arrays.copyOf(positions, n);
        boolean moved = false;
        // Moving is only attempted when there are at least two samples.
        if (n > 1) {
            // Sections and analyses are passed only with a well; templates pass their samples
            // instead.
            PanelSamples.moveSamplePositions(cp, well != null ? sections : null, block, positions,
                    well != null ? null : samples.toArray(new Sample[0]), well != null ? plotSmpdtl : null, cp.getFontSizeSmall());
            // moved becomes true as soon as one position shifted by more than 0.1.
            for (int i = 0; i < n && !moved; i++) {
                moved = Math.abs(positions[i] - origSamplePosition[i]) > .1f;
            }
        }
        // Assigned after moving, so getnSamples and the inner panels see the final label
        // positions.
        samplePosition = positions;
        for (PanelTaxonBase inner : innerPanels) {
            // A samples panel gets its sample and analyst strings before its own setData runs.
            if (inner instanceof PanelTaxonSamples samplesPanel) {
                samplesPanel.setSampleStrings(n, samples, cp);
                samplesPanel.completeSampleString(moved);
                samplesPanel.setAnalystStrings(analysisInfo, cp);
            }
            // Each inner panel is set up only after all the shared arrays are filled.
            inner.setData(cp, sections);
        }
    }

    /** True if the inner panel is a taxon panel overplotted on the taxon panel before it. */
    private boolean isOverplotted(int i) {
        // Only a taxon panel following another taxon panel can overplot, so the first inner panel
        // never does.
        return i > 0 && innerPanels.get(i).getPanelTaxonOcc().isOverplot()
                && innerPanels.get(i) instanceof PanelTaxon && innerPanels.get(i - 1) instanceof PanelTaxon;
    }

    /** The x offsets of the inner panels within this panel; the last entry is the panel's width. */
    private float[] getInnerOffsets(BlockProperties bp) {
        // For widths 10, 8 (overplot) and 5, the offsets come out as 0, 0 and 10, with a total
        // width of 15.
        float[] offsets = new float[innerPanels.size() + 1];
        float base = 0, right = 0;
        for (int i = 0; i < innerPanels.size(); i++) {
            if (!isOverplotted(i)) {
                // A panel that is not overplotted starts at the right edge of everything placed so
                // far.
                base = right;
            }
            offsets[i] = base;
            // Taking the maximum lets an overplot wider than its base panel push later panels to
            // the right.
            right = Math.max(right, base + innerPanels.get(i).getWidth(bp));
        }
        offsets[innerPanels.size()] = right;
        return offsets;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return getInnerOffsets(bp)[innerPanels.size()];
    }

    @Override
    public synchronized float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        // Nothing is drawn before setData or when the panel is off-screen, but the width is still
        // returned.
        if (samplePosition == null || !isVisible(g, x, y, bp, cp, mode, null)) {
            return x + getWidth(bp);
        }
        try {
            // the samples within the (sub-)block drawn
            int first = 0, last = getnSamples();
            if (bp != block.getProp()) {
                // For a sub-block, first and last are found by depth; if no sample matches, first
                // becomes 0 and last stays 0, so nothing is drawn.
                first = -1;
                last = 0;
                for (int i = 0; i < getnSamples(); i++) {
                    // The upper bound of the sub-block is exclusive and the lower one inclusive,
                    // each widened by the tolerance.
                    if (sampleDepths[i] + DEPTH_TOLERANCE > bp.getMin() && sampleDepths[i] - DEPTH_TOLERANCE <= bp.getMax()) {
                        first = first < 0 ? i : first;
                        last = i + 1;
                    }
                }
                first = Math.max(first, 0);
            }
            // True for the whole block or for the sub-block starting within 0.01 of the block's
            // top depth.
            boolean firstOrOnly = bp == block.getProp() || Math.abs(block.getTopDepth() - bp.getMin()) < .01;
            boolean hasInnerCaptions = false;
            for (PanelTaxonBase inner : innerPanels) {
                hasInnerCaptions |= inner.getCaption() != null;
            }
            // A key row one panel font size plus 1 tall is reserved when any inner panel has a
            // caption and headers are shown.
            float headerKeyHeight = hasInnerCaptions && mode != Chart.Mode.NO_HEADER ? cp.getFontSizePanel() + 1 : 0;
            float[] offsets = getInnerOffsets(bp);
            List<String> stackSubHeaders = new LinkedList<>();
            for (int i = 0; i < innerPanels.size(); i++) {
                PanelTaxonBase inner = innerPanels.get(i);
                // Each non-overplotted panel starts a new list of stacked sub-headers, which the
                // overplots after it share.
                if (!isOverplotted(i)) {
                    stackSubHeaders = new LinkedList<>();
                    // Inner captions are drawn only for non-overplotted panels and only on the
                    // first or only part of the block.
                    if (headerKeyHeight > 0 && firstOrOnly) {
                        inner.drawInnerCaption(g, x + offsets[i], y + cp.panelCaptionHeight, cp, bp);
                    }
                }
                g.setColor(cp.foreground);
                // Each inner panel draws at its own offset with the sample range worked out above,
                // and no key index or correlation points.
                inner.draw(g, x + offsets[i], y, cp, bp, mode, first, last, null, null, stackSubHeaders, headerKeyHeight);
            }
        } catch (SBException e) {
            // A drawing failure is passed to handleException and the width is still returned.
            handleException(g, x, y, cp, bp, e);
        }
        return x + getWidth(bp);
    }

    private int getInnerIndex(float x, BlockProperties bp) {
        float[] offsets = getInnerOffsets(bp);
        // Searches from the right and skips overplots, so x resolves to the base panel: with
        // offsets 0, 0 and 10, x = 4 gives panel 0.
        for (int i = innerPanels.size() - 1; i >= 0; i--) {
            if (x >= offsets[i] && !isOverplotted(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        int i = getInnerIndex(x, bp);
        // x is converted to the inner panel's own coordinates before delegating.
        return i < 0 ? null : innerPanels.get(i).getObject(x - getInnerOffsets(bp)[i], y, cp, bp, zoom);
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        int i = getInnerIndex(x, bp);
        return i < 0 ? null : innerPanels.get(i).getTooltip(x - getInnerOffsets(bp)[i], y, cp, bp, zoom);
    }

    @Override
    protected String getCaption() {
        return getPanelType().getNoun();
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // A template counts as having data; otherwise at least one analysis must be plotted.
        return block.getWell() == null || (plotSmpdtl != null && plotSmpdtl.length > 0);
    }

    @Override
    public Float getDataBound(boolean upper) {
        if (plotSmpdtl == null || plotSmpdtl.length == 0) {
            return null;
        }
        // The upper bound is taken from the first plotted analysis and the lower bound from the
        // last, using the sample's uncorrected depth.
        return (float) plotSmpdtl[upper ? 0 : plotSmpdtl.length - 1].getSample().getDepth();
    }

    @Override
    public void terminate() {
        super.terminate();
        // The inner panels are terminated along with the group.
        innerPanels.forEach(PanelTaxonBase::terminate);
    }

    @Override
    public String toString() {
        // The occurrence's caption, when set, takes precedence over the panel type's noun.
        return getPanelOcc() != null && getPanelOcc().getCaption() != null ? getPanelOcc().getCaption() : getCaption();
    }
}
