/*
 * Builds a sample-by-taxon abundance matrix, clusters its rows by incremental sum of squares, and
 * draws the result beside the depth column. When constrained, clustering follows depth order and
 * the panel draws a dendrogram of total dispersion. When unconstrained, it draws coloured
 * cluster-membership bars. setData gathers wells, analyses and filtered taxa into x and
 * smpdtlSamplePositions, then calls calcCONISS. calcCONISS transforms x in place, builds a
 * lower-triangular squared-distance matrix and passes it to cluster, which fills the cluster array
 * that draw reads. clearData nulls all three arrays, and draw skips the cluster graphics while
 * cluster is null.
 */
package ixtenix.panel;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.colour.ColourSpectrum;

import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.Well;

import ixtenix.util.colour.ColourUtils;
import util.SBException;

/**
 * Panel whose three working arrays share one sample order: row i of x, smpdtlSamplePositions[i]
 * and cluster name i + 1 all refer to the same analysis.
 */
public class PanelDendrogram extends PanelTaxonBase {

    /**
     * When true, calcCONISS prints each sample's depth offset, sample and transformed row to
     * standard output before distances are computed.
     */
    boolean writeTransformedData = false;

    private static final Logger LOGGER = Logger.getLogger(PanelDendrogram.class.getName());

    /**
     * Sample-by-variable matrix with one row per retained analysis and one column per filtered
     * taxon (or template track); calcCONISS overwrites it with the normalised and transformed
     * values.
     */
    private double x[][];
    /**
     * Depth offset and analysis for each row of x; the offset stays null for analyses from other
     * wells, which are clustered but skipped by drawClusterMembership.
     */
    private SmpdtlSamplePosition smpdtlSamplePositions[];
    /**
     * Sized to the sample count; after cluster runs, entry i records merge stage i for i below the
     * sample count minus one, while the name fields serve as working slot labels during
     * clustering.
     */
    private ClusterResult cluster[];

    /**
     * Pairs an analysis with its depth offset from the top of the plotted column, or null when it
     * has none.
     */
    class SmpdtlSamplePosition {

        Smpdtl smpdtl;
        Double samplePositon;

        SmpdtlSamplePosition(Double d, Smpdtl s) {
            smpdtl = s;
            samplePositon = d;
        }
    }
    /**
     * Margin kept on both sides of the dendrogram, so dispersion is scaled into panelWidth - 2 *
     * INDENT.
     */
    private final float INDENT = 2f;
    private final boolean DEBUG = false;

    /**
     * Tells update which stored cells hold the distances from a third cluster to p and q,
     * depending on whether that cluster's slot lies before p, between p and q, or after q.
     */
    enum clusterDistanceIndex {

        VERT, DIAG, HORZ
    };

    /**
     * Every setting of this panel is read through this cast of the occurrence's properties.
     */
    private PanelDendrogramProperties p() {
        return (PanelDendrogramProperties) getPanelTaxonOcc().getProperties();
    }

    /**
     * A null occurrence is replaced with a new dendrogram-type PanelTaxonOcc before the base class
     * sees it.
     */
    PanelDendrogram(PanelTaxonGroup parent, PanelTaxonOcc occ) {
        super(parent, occ == null ? new PanelTaxonOcc(PanelTaxonType.DENDRO, true, null, null, false) : occ);
    }

    PanelDendrogram(PanelTaxonGroup parent, PanelTaxonOcc occ, PanelTaxonOcc.Filter filter) {
        super(parent, occ, filter);
    }

    /**
     * Always throws UnsupportedOperationException once the base constructor has run with a null
     * occurrence.
     */
    PanelDendrogram(PanelTaxonGroup parent, LinkedList<Chart.ChartPref> panelProps) throws SBException, SQLException {
        super(parent, null);
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    PanelTaxonPropertiesBase getPanelTaxonProperties() {
        return p();
    }

    public PanelDendrogramProperties getProperties() {
        return p();
    }

    void setData() {

    }

    /**
     * Dropping the result arrays makes draw skip the cluster graphics until setData runs again.
     */
    void clearData() {
        cluster = null;
        x = null;
        smpdtlSamplePositions = null;
    }

    /**
     * Rebuilds x and smpdtlSamplePositions from the block's well(s), then clusters them; when the
     * block has no well, the matrix is taken from the template data instead.
     */
    @Override
    public void setData(ChartProperties cp, double xuse[][]) throws SQLException, SBException {
        LinkedList<Well> wells = new LinkedList<Well>();
        // Project-wide clustering applies only when the well-list option is set, the analysis is
        // unconstrained and the template has a positive project id; otherwise only the block's own
        // well is used.
        boolean clusterEntireProject = p().clusterWellList && !p().constrained && getBlock().getTemplate().getProjID() > 0;
        if (clusterEntireProject) {
            if (getBlock().getWell() != null) {
                Iterator<Well> it = getBlock().getWell().getDataModel().getWellIterator(getBlock().getTemplate().getProjID());
                while (it.hasNext()) {
                    wells.add(it.next());
                }
            }
        } else if (getBlock().getWell() != null) {
            wells.add(getBlock().getWell());
        }
        LinkedList<Smpdtl> smpdtls = new LinkedList<Smpdtl>();
        if (clusterEntireProject) {
            for (Well well : wells) {
                // Every analysis of each project well for the parent's discipline, kept when
                // useAnalysis accepts it with false as its second argument.
                for (Smpdtl smpdtl : well.getAnalyses(parent.getDiscID(), null, 0)) {
                    if (parent.useAnalysis(smpdtl, false)) {
                        smpdtls.add(smpdtl);
                    }
                }
            }
        } else {
            // Single-well mode reuses the analyses the parent already selected for plotting.
            for (Smpdtl smpdtl : parent.plotSmpdtl) {
                smpdtls.add(smpdtl);
            }
        }
        LinkedList<Taxon> taxa = new LinkedList<Taxon>();
        // The contains check keeps each taxon once in taxa, and the order of taxa fixes the column
        // order of x.
        HashMap<Integer, Taxon> taxaMap = new HashMap<Integer, Taxon>();
        for (Well well : wells) {
            well.fillTaxonList(taxaMap, parent.getDiscID().getChar(), 0, 0);
            for (Taxon taxon : taxaMap.values()) {
                if (!taxa.contains(taxon)) {
                    taxa.add(taxon);
                }
            }
        }
        int nTracks;
        // Only the first non-null filter applies: a category matches its mnemonic exactly, or by
        // prefix when sub-categories are included; a group tests membership; a set needs
        // membership in any of its groups. Group tests pass the synonym scheme id when
        // applySynToGroups is set, else 0.
        if (getBlock().getWell() != null
            ) {
            LinkedList<Taxon> toRemove = new LinkedList<Taxon>();
            for (Taxon taxon : taxa) {
                if (getFilterCat() != null) {
                    if (getIncludeSubCats()) {
                        if (!taxon.getCatMnem().startsWith(getFilterCat().getMnemonic())) {
                            toRemove.add(taxon);
                        }
                    } else if (!taxon.getCatMnem().equals(getFilterCat().getMnemonic())) {
                        toRemove.add(taxon);
                    }
                } else if (getFilterGroup() != null) {
                    if (!getFilterGroup().isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.getSynSchID() : 0)) {
                        toRemove.add(taxon);
                    }
                } else if (getFilterSet() != null) {
                    boolean found = false;
                    for (TxGroup group : getFilterSet().getGroups()) {
                        if (group.isMember(taxon.getSpecID(), parent.p.applySynToGroups ? parent.p.getSynSchID() : 0)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        toRemove.add(taxon);
                    }
                }
            }

            // Removal happens after the scan, because removing from a LinkedList while iterating
            // it with for-each raises ConcurrentModificationException.
            for (Taxon taxon : toRemove) {
                taxa.remove(taxon);
            }
            nTracks = taxa.size();
        } else {
            // Without a well, eight template tracks become the columns.
            nTracks = 8;
        }
        // This count must use the same test as the fill loop below, so that the number of
        // allocated rows equals the number of rows filled.
        int nBarren = 0;
        if (getBlock().getWell() != null) {
            for (Smpdtl smpdtl : smpdtls) {
                if (p().excludeBarren) {
                    if (smpdtl.getBarren() || !hasFilteredOcc(smpdtl)) {
                        nBarren++;
                    }
                }
            }
        }
        int nSamplesExclBarren = smpdtls.size() - nBarren;
        if (getBlock().getWell() == null) {
            // nBarren is always 0 here, because barren counting only happens when a well is
            // present.
            nSamplesExclBarren = parent.getnSamples() - nBarren;
        }

        double[][] sampleData = new double[nSamplesExclBarren][nTracks];
        smpdtlSamplePositions = new SmpdtlSamplePosition[nSamplesExclBarren];
        if (getBlock().getWell() != null) {
            int nSample = 0;
            // Indexes origSamplePosition and advances only for this well's analyses accepted by
            // useAnalysis(..., true), barren ones included, so positions stay aligned with the
            // parent's plotted samples even when barren rows are dropped.
            int nSampleInclBarren = 0;
            for (Smpdtl smpdtl : smpdtls) {
                Double samplePosition = null;
                if (smpdtl.getSample().getWellID() == getBlock().getWell().getWellID()) {
                    if (parent.useAnalysis(smpdtl, true)) {
                        samplePosition = (double) parent.origSamplePosition[nSampleInclBarren++];
                    }
                }
                if (!p().excludeBarren || (!smpdtl.getBarren() && hasFilteredOcc(smpdtl))) {
                    smpdtlSamplePositions[nSample] = new SmpdtlSamplePosition(samplePosition, smpdtl);
                    // The abundance scheme is looked up per analysis from its header; null is
                    // passed on when none is found.
                    AbundanceScheme abnScheme = parent.getDb().getAbundanceSchemeService().findAbundanceScheme(smpdtl.getHeader().getAbnSchID()).orElse(null);
                    for (Iterator<TaxonOcc> it = smpdtl.getOccurIterator(); it.hasNext();) {
                        TaxonOcc fss = it.next();
                        if (useOcc(fss)) {
                            // Linear search for the column whose taxon has the occurrence's
                            // specID; j ends as that taxon's index in taxa.
                            Iterator<Taxon> taxonIt = taxa.iterator();
                            int j = 0;
                            while (taxonIt.hasNext()) {
                                Taxon t = taxonIt.next();
                                if (fss.getTaxon().getSpecID() == t.getSpecID()) {
                                    break;
                                }
                                j++;
                            }
                            // Coarse, medium and fine split values are passed only when useSplits
                            // is set; otherwise zeros are passed.
                            float count = (float) fss.getDerivedCount(abnScheme, p().useSplits ? smpdtl.getCoarse() : 0, p().useSplits ? smpdtl.getMedium() : 0, p().useSplits ? smpdtl.getFine() : 0);
                            // Weight normalisation scales the count to normalWeight, e.g.
                            // normalWeight 10 and weight 2.5 multiply the count by 4; weights of
                            // 0.0029 or less leave the count unscaled.
                            if (p().normaliseWeight && smpdtl.getWeight() > 0.0029f) {
                                count *= p().normalWeight / smpdtl.getWeight();
                            }
                            // Adds rather than assigns, so several occurrences with the same
                            // specID accumulate in one cell.
                            sampleData[nSample][j] += count;
                        }
                    }
                    nSample++;
                }
            }
        } else {
            // Template data is stored as [track][sample] and is transposed here into
            // [sample][track].
            for (int nSample=0; nSample<parent.getnSamples(); nSample++) {
                for (int i = 0; i < nTracks; i++) {
                    sampleData[nSample][i] = getTemplateData()[i][nSample];
                }
            }
            // Positions come straight from origSamplePosition, with no analysis attached.
            smpdtlSamplePositions = new SmpdtlSamplePosition[parent.getnSamples()];
            for (int i=0; i<smpdtlSamplePositions.length; i++) {
                smpdtlSamplePositions[i] = new SmpdtlSamplePosition((double) parent.origSamplePosition[i], null);
            }
        }
        x = sampleData;

        // calcCONISS throws on an empty position array, so an empty matrix ends here.
        if (smpdtlSamplePositions.length == 0) {
            return;
        }
        calcCONISS();
    }

    /**
     * Returns true at the first occurrence that useOcc accepts, so a sample counts as non-barren
     * if it has at least one occurrence passing the panel's filter.
     */
    private boolean hasFilteredOcc(Smpdtl smpdtl) throws SQLException {
        for (Iterator<TaxonOcc> it = smpdtl.getOccurIterator(); it.hasNext();) {
            TaxonOcc fss = it.next();
            if (useOcc(fss)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces x with the fixed 12-row, 17-column matrix from initX, in the row-per-sample layout
     * calcCONISS expects.
     */
    private void loadTestData() {
        this.x = initX();
    }

    /**
     * Twelve fixed levels, one for each row of initX.
     */
    private double[] initSamples() {

        double levs[] = {650, 662, 670, 680, 690, 702, 710, 714, 722, 730, 738, 742};
        return levs;
    }

    private double[][] initX() {
        double x1[] = {7.5, 1, 19, 9, 10, 1, 26, 226, 77, 28, 15, 26, 25, 83, 12, 9, 12};
        double x2[] = {3.5, 1, 8, 7, 15, 2, 14, 178, 69, 25, 10, 16, 41, 112, 12, 18, 15};
        double x3[] = {3.5, 0, 6, 4, 4, 2, 11, 120, 38, 19, 10, 8, 24, 109, 6, 13, 17};
        double x4[] = {2.5, 1, 7, 3, 14, 1, 25, 264, 32, 41, 4, 30.5, 43, 100, 17, 8, 6};
        double x5[] = {4.5, 0, 9, 9, 11, 3, 17, 173, 30, 24, 15, 16, 56, 103, 13, 10, 19};
        double x6[] = {1, 2, 5, 5, 10, 4, 17, 139, 36, 39, 4, 15, 24, 79, 7, 13, 12};
        double x7[] = {6.5, 1, 21, 10, 16, 4, 19, 172, 41, 66, 10, 18, 53, 29, 13, 18, 12};
        double x8[] = {1.5, 2, 10, 8, 30, 11, 9, 228, 33, 88, 11, 29.5, 65, 25, 19, 13, 9};
        double x9[] = {2, 6, 13, 4, 11, 4, 13, 254, 69, 137, 20, 35, 44, 15, 14, 10, 9};
        double x10[] = {6.5, 2, 26, 10, 22, 9, 14, 265, 49, 134, 27, 7, 65, 11, 21, 12, 7};
        double x11[] = {1.5, 2, 24, 13, 33, 8, 13, 274, 66, 168, 27, 6, 60, 12, 20, 11, 3};
        double x12[] = {2.5, 3, 25, 11, 28, 19, 6, 238, 38, 179, 17, 4, 63, 28, 21, 14, 11};

        double x[][] = {x1, x2, x3, x4, x5, x6, x7, x8, x9, x10, x11, x12};
        return x;
    }

    /**
     * Draws the header and border lines, then either membership bars (unconstrained) or the
     * dendrogram (constrained); returns the x coordinate of the panel's right edge for the next
     * panel.
     */
    @Override
    float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            int firstSample, int lastSample, Integer iKey, HashSet<CorrelationPoint> cLines, List<String> overplotStackSubHeaders, float headerKeyHeight) {

        // test if panel is visible
        if (!g.isVisible(x, y + (bp == parent.getBlock().getProp() ? 0f : parent.getBlock().scaleDepth(
                bp.getNormal() ? bp.getMin() : bp.getMax())) + getPanelHeaderHeight(cp, mode),
                getWidth(bp), bp.getHeight() + (bp == getBlock().getProp() ? getPanelHeaderHeight(cp, mode) : 0f))) {
            // Nothing in view: return the right edge without drawing.
            return x + getWidth(bp);
        }

        float xpos = x + p().panelWidth;
        g.setColor(cp.foreground);

        // Top of the plotting area; when bp is a sub-range of the block, the scaled depth of its
        // shallower end is added.
        float topy = y + getPanelHeaderHeight(cp, mode);
        if (bp != getBlock().getProp()) {
            topy += Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax()));
        }

        g.setStroke(0.2f);
        // The sub-header is drawn for the block's own properties, or for a sub-range starting
        // within 0.01 of the block's top depth.
        if (mode != Chart.Mode.NO_HEADER
                && (getBlock().getProp() == bp
                || Math.abs(getBlock().getTopDepth() - bp.getMin()) < .01)) {
            String subHeader =
                    p().getSubHeader();
            if (subHeader == null) {
                // The default caption names what is drawn and appends the filter description when
                // a filter is set.
                subHeader = p().constrained
                        ? "Total Dispersion"
                        : "Cluster membership";
                if (hasFilter()) {
                    subHeader += ": ";
                    subHeader += getFilterString();
                }
            } else {
                subHeader = parent.convertCaption(subHeader, cp);
            }
            if (!subHeader.isBlank()) {
                drawSubHeader(g, x, xpos, y, cp, bp, subHeader);
            }
            g.drawLine(x, y + cp.panelCaptionHeight + headerKeyHeight, x, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
            g.drawLine(xpos, y + cp.panelCaptionHeight + headerKeyHeight, xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
        } else {
            g.drawLine(x, topy, x, topy + bp.getHeight());
            g.drawLine(xpos, y + cp.panelCaptionHeight, xpos, y + bp.getHeight() + getPanelHeaderHeight(cp, mode));
        }
        // Needs at least two entries, because scaleDispersion reads cluster[length - 2].
        if (cluster != null && cluster.length > 1) {
            if (!p().constrained) {
                drawClusterMembership(g, x, cp, bp, topy);
            } else {

                float basey = topy + bp.getHeight();
                float yPos1, yPos2;
                float clusterYpos[] = new float[smpdtlSamplePositions.length];
                float clusterXpos[] = new float[smpdtlSamplePositions.length];
                g.setStroke(0.15f);
                int nLoops;
                int lineLoop;
                // With shading, pass 0 fills rectangles and pass 1 draws lines over them; without
                // shading, only the line pass runs.
                if (p().drawShading) {
                    nLoops = 2;
                    lineLoop = 1;
                } else {
                    nLoops = 1;
                    lineLoop = 0;
                }
                for (int iLoop = 0; iLoop < nLoops; iLoop++) {
                    if (iLoop != lineLoop) {
                        g.setColor(getShadingColour());
                    }
                    // Positions are reset for every pass, because the merge loop below overwrites
                    // them.
                    for (int i = 0; i < clusterYpos.length; i++) {
                        clusterYpos[i] = topy + smpdtlSamplePositions[i].samplePositon.floatValue();
                        clusterXpos[i] = 0f;
                    }
                    float xSize = 0f, midPoint = 0f;
                    // Replays merge stages in order; the 1-based names are turned into array
                    // indices, and a merged cluster is afterwards represented by p's entry.
                    for (int i = 0; i < cluster.length - 1; i++) {
                        // Stages whose cumulative dispersion is still zero draw nothing and leave
                        // the positions untouched.
                        if (cluster[i].totalDisp > 0d) {
                            int pindex = cluster[i].namep - 1;
                            int qindex = cluster[i].nameq - 1;
                            yPos1 = clusterYpos[pindex];
                            yPos2 = clusterYpos[qindex];

                            xSize = scaleDispersion(cluster[i].totalDisp);
                            midPoint = (yPos1 + yPos2) * .5f;
                            // A merge is drawn only when its span overlaps the area between topy
                            // and basey; its arms and vertical bar are clipped to that area.
                            if (yPos2 > topy && yPos1 < basey) {
                                if (iLoop == lineLoop) {
                                    // Each horizontal arm starts at the member's previous x, which
                                    // is 0 for a single sample or the x of its earlier merge.
                                    if (yPos1 >= topy) {
                                        g.setColor(cp.foreground);
                                        g.drawLine(x + INDENT + clusterXpos[pindex], yPos1, x + INDENT + xSize, yPos1);
                                    }
                                    if (yPos2 <= basey) {
                                        g.setColor(cp.foreground);
                                        g.drawLine(x + INDENT + clusterXpos[qindex], yPos2, x + INDENT + xSize, yPos2);
                                    }
                                    g.setColor(cp.foreground);
                                    g.drawLine(x + INDENT + xSize, Math.max(yPos1, topy), x + INDENT + xSize, Math.min(yPos2, basey));
                                } else {
                                    // Shading covers only low-level merges; e.g. with panelWidth
                                    // 50, INDENT 2 and shadingCutoff 0.5, merges with xSize under
                                    // 23 are filled.
                                    if (xSize < (p().panelWidth - 2 * INDENT) * p().shadingCutoff) {
                                        g.fillRect(x + INDENT, Math.max(yPos1, topy), xSize, Math.min(yPos2, basey) - Math.max(yPos1, topy));
                                    }
                                }

                            }
                            // The merged cluster now stands at the midpoint depth and this merge's
                            // x in p's entry; q's x is cleared.
                            clusterYpos[pindex] = midPoint;
                            clusterXpos[pindex] = xSize;
                            clusterXpos[qindex] = 0;
                        }
                    }
                    // Final stem from the last merge drawn out to the right margin, when its
                    // midpoint lies inside the plotted range.
                    if (midPoint < basey && midPoint > topy && iLoop == lineLoop) {
                        g.drawLine(x + INDENT + xSize, midPoint, x + p().panelWidth - INDENT, midPoint);
                    }
                }
            }
        }

        return xpos;
    }

    /**
     * Scales against the final total dispersion plus 5%; e.g. a final total of 20 gives maxd 21,
     * so dispersion 10.5 with panelWidth 50 maps to 10.5 / 21 * 46 = 23.
     */
    private float scaleDispersion(double disp) {
        double maxd = cluster[cluster.length - 2].totalDisp;
        maxd = maxd * 1.05;
        return (float) (disp / maxd * (p().panelWidth - 2 * INDENT));
    }

    /**
     * With inheritFilterColours, a category or group filter supplies a lightened base colour;
     * otherwise the configured shadingColour is used.
     */
    private Color getShadingColour() {
        Color base = null;
        if (p().inheritFilterColours) {
            if (getFilterCat() != null) {
                base = getFilterCat().getColour();
            } else if (getFilterGroup() != null) {
                base = getFilterGroup().getColour();
            }
        }
        if (base == null) {
            return p().shadingColour;
        }
        return ColourUtils.getLighterColour(base);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p().panelWidth;
    }

    /**
     * Colours each sample by the cluster it belongs to once only the last few merges are undone,
     * and labels it with that cluster's name.
     */
    private void drawClusterMembership(SBGraphics g, float x, ChartProperties cp, BlockProperties bp, float topy) {
        final float CLINDENT = 6.5f;
        float basey = topy + bp.getHeight();
        float clusterYpos[] = new float[smpdtlSamplePositions.length];

        g.setStroke(0.15f);
        g.setColor(cp.foreground);

        g.setFontSize(cp.getFontSizeTiny());
        float sHt = g.stringHeightSB() / 2f;
        // At most maxClusterColours clusters, and never more than half the stage count.
        int nColours = Math.min(p().maxClusterColours, cluster.length / 2);
        HashSet<Integer> colourClusters = new HashSet<Integer>();
        HashMap<Integer, Integer> qcluster = new HashMap<Integer, Integer>();
        HashMap<Integer, Color> clusterColourMap = new HashMap<Integer, Color>();
        // Walks back from the last stage: the survivor of the final merge plus the absorbed
        // cluster of each later stage gives the clusters that exist before those merges; e.g.
        // nColours 3 takes the final stage's p and q and the previous stage's q, leaving cl two
        // stages further back.
        int cl = cluster.length - 2;
        colourClusters.add(cluster[cl].namep);
        while (colourClusters.size() < nColours) {
            if (!colourClusters.contains(cluster[cl].nameq)) {
                colourClusters.add(cluster[cl].nameq);
            }
            cl--;
        }
        ColourSpectrum spectrum = p().spectrum;
        Iterator it = colourClusters.iterator();
        // Hues are spread evenly over the spectrum, then snapped to multiples of 1 / count; e.g.
        // left 0.1, right 0.7 and 3 clusters give 0.3, 0.5 and 0.7, which become 0, 1/3 and 2/3.
        for (int i = 0; i < colourClusters.size(); i++) {
            float huePrecise = (i + 1) * (spectrum.hueRight() - spectrum.hueLeft()) / colourClusters.size() + spectrum.hueLeft();
            float hueClass = (float) ((int) (huePrecise * colourClusters.size())) / colourClusters.size();
            // Hues are assigned in the HashSet's iteration order.
            int index = (int) ((Integer) it.next());
            clusterColourMap.put(index, Color.getHSBColor(hueClass,
                    p().unconstrainedColourSaturation, 1f));
        }
        // Working back from the earliest uncoloured stage maps each absorbed name to its coloured
        // cluster; when namep is not coloured, its own mapping was set by an earlier pass of this
        // loop, because namep was absorbed at a later stage.
        for (int i = cl; i >= 0; i--) {
            if (colourClusters.contains(cluster[i].namep)) {
                qcluster.put(cluster[i].nameq, cluster[i].namep);
            } else {
                if (!qcluster.containsKey(cluster[i].namep)) {
                    System.out.println("Missing key: " + cluster[i].namep);
                }
                qcluster.put(cluster[i].nameq, qcluster.get(cluster[i].namep));
            }
        }
        // Samples without a depth offset get no label or bar.
        for (int i = 0; i < smpdtlSamplePositions.length; i++) {
            if (smpdtlSamplePositions[i] == null || smpdtlSamplePositions[i].samplePositon == null) {
                continue;
            }
            clusterYpos[i] = topy + smpdtlSamplePositions[i].samplePositon.floatValue();
            int clusterName = i + 1;
            // A sample whose own name is a coloured cluster keeps it; otherwise the name of the
            // coloured cluster that absorbed it is used.
            if (!colourClusters.contains(clusterName)) {
                clusterName = qcluster.get(clusterName);
            }
            g.drawString(" " + clusterName, x, clusterYpos[i] + sHt);
            // The bar of clusterSymbolHeight is centred on the sample depth, starts no higher than
            // topy, and its height is limited by the distance to basey.
            g.fillRect(x + CLINDENT, Math.max(clusterYpos[i] - p().clusterSymbolHeight / 2, topy),
                    getWidth(bp) - CLINDENT, Math.min(basey - clusterYpos[i] + p().clusterSymbolHeight / 2, p().clusterSymbolHeight),
                    clusterColourMap.get(clusterName));
        }
    }

    /**
     * The panel offers no selectable object under the pointer.
     */
    @Override
    Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return "Dendrogram";
    }

    /**
     * True when a category, group or set filter is set, matching the filters applied in setData.
     */
    @Override
    boolean hasFilter() {
        return getFilterCat() != null || getFilterGroup() != null || getFilterSet() != null;
    }

    /**
     * The dendrogram contributes no key tracks.
     */
    @Override
    int getnKeyTracks() {
        return 0;
    }

    @Override
    public void update(Observable o, Object arg) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    String getDataProps() {
        String data[] = new String[4];
        String props = "";
        for (String string : data) {
            props += string + "|";
        };

        return props;
    }

    @Override
    String getText(int nSample, String delim) {
        return "";
    }

    @Override
    String getTextTitle(String delim) {
        return "";
    }

    /**
     * Each element serves two roles: name is a working slot label during clustering, while namep,
     * nameq and the dispersions record the merge stage matching the element's index.
     */
    private static class ClusterResult {

        double incDisp, totalDisp, clusterDisp, meanClusterDisp;
        int name, namep, nameq;
    }

    /**
     * Normalises and transforms x, builds squared Euclidean distances between rows and runs
     * cluster; throws when positions or data are missing.
     */
    private void calcCONISS() throws SBException {

        if (smpdtlSamplePositions == null || smpdtlSamplePositions.length < 1) {
            throw new SBException("Sample depths not initialised in calcCONISS");
        }
        int nSamples = smpdtlSamplePositions.length;
        if (x == null || x.length < 1) {
            throw new SBException("Data matrix (x) not initialised in calcCONISS");
        }
        int nVars = x[0].length;

        // With fewer than three samples there is at most one merge, so cluster is left null and
        // nothing is drawn.
        if (smpdtlSamplePositions.length < 3) {
            System.out.println("CONISS: Not enough clusters with less than 3 samples");
            cluster = null;
            return;
        }

        // Initialise required arrays
        cluster = new ClusterResult[nSamples];
        // Names start at 1, so name k refers to row k - 1, and ess is indexed by name - 1.
        for (int i = 0; i < nSamples; i++) {
            cluster[i] = new ClusterResult();
            cluster[i].name = i + 1;
        }

        // normalisation by row
        if (p().convertToProportions) {
            // With convertToProportions, rows become fractions: counts are divided by the row sum,
            // and percentages are scaled by 0.01.
            switch (p().inputData) {
                case COUNT:
                    // E.g. a row 2, 6, 2 sums to 10 and becomes 0.2, 0.6, 0.2; a row summing to
                    // zero becomes all zeros.
                    for (int i = 0; i < nSamples; i++) {
                        double sum = 0;
                        for (int j = 0; j < nVars; j++) {
                            sum += x[i][j];
                        }
                        for (int j = 0; j < nVars; j++) {
                            if (sum > 0) {
                                x[i][j] /= sum;
                            } else {
                                x[i][j] = 0d;
                            }
                        }
                    }
                    break;
                case PERCENTAGE:
                    for (int i = 0; i < nSamples; i++) {
                        for (int j = 0; j < nVars; j++) {
                            x[i][j] = .01f * x[i][j];
                        }
                    }
                    break;
                default:
                    assert false;
                    break;
            }
        }
        // data transformation
        switch (p().transformation) {
            // Square root of each value, applied after any proportion conversion.
            case SQRT:
                for (int i = 0; i < nSamples; i++) {
                    for (int j = 0; j < nVars; j++) {
                        x[i][j] = Math.sqrt(x[i][j]);
                    }
                }
                if (!p().convertToProportions && p().inputData == PanelDendrogramProperties.InputData.PERCENTAGE) {
                }
                break;
            // Standardises each column to mean 0 and sample standard deviation 1, using n - 1 as
            // the divisor.
            case STDISEVARS:
                double sx, sx2, xlevs, xlevs1, xbar, sd;
                xlevs = nSamples;
                xlevs1 = xlevs - 1;
                for (int i = 0; i < nVars; i++) {
                    sx = 0d;
                    sx2 = 0d;
                    for (int j = 0; j < nSamples; j++) {
                        double xij = x[j][i];
                        sx += xij;
                        sx2 += xij * xij;
                    }
                    // Columns summing to zero are left unchanged, and columns with zero spread
                    // become all zeros.
                    if (sx > 0) {
                        xbar = sx / xlevs;
                        sd = Math.sqrt((sx2 - sx * sx / xlevs) / xlevs1);
                        for (int j = 0; j < nSamples; j++) {
                            x[j][i] = sd > 0 ? (x[j][i] - xbar) / sd : 0d;
                        }
                    }
                }
                System.out.println("Variables standardised to mean 0, standard deviation 1, dissimilarity coefficient is standard euclidian distance.");
                break;
            case NRMLISESAMPS:
                // Scales each row to unit length; all-zero rows stay zero.
                for (int i = 0; i < nSamples; i++) {
                    sx2 = 0d;
                    for (int j = 0; j < nVars; j++) {
                        double xij = x[i][j];
                        sx2 += xij * xij;
                    }
                    sx = Math.sqrt(sx2);
                    for (int j = 0; j < nVars; j++) {
                        if (sx > 0) {
                            x[i][j] /= sx;
                        }
                    }
                }
                System.out.println("Sample vectors normalised to length 1, dissimilarity coefficient is Orloci's chord distance.");
                break;
            case NONE:
                System.out.println("No data transformation, dissimilarity coefficient is euclidian distance");
                break;
            default:
                assert false;
                break;
        }

        if (writeTransformedData) {
            for (int i = 0; i < nSamples; i++) {
                System.out.print(smpdtlSamplePositions[i].samplePositon + "\t");
                System.out.print(smpdtlSamplePositions[i].smpdtl.getSample().toString() + "\t");
                for (int j = 0; j < nVars; j++) {
                    System.out.print(x[i][j] + "\t");
                }
                System.out.print("\n");
            }
        }

        // dissimilarities        
        Double d[][] = new Double[nSamples - 1][];
        // Lower-triangular storage: d[i - 1][j] is the squared distance between rows i and j with
        // j < i, e.g. rows (1, 2) and (4, 6) give 9 + 16 = 25.
        for (int i = 1; i < nSamples; i++) {
            d[i - 1] = new Double[i];
            for (int j = 0; j < i; j++) {
                double dsqd = 0d;
                double temp;
                for (int k = 0; k < nVars; k++) {
                    temp = x[i][k] - x[j][k];
                    dsqd += temp * temp;
                }
                d[i - 1][j] = dsqd;
            }
        }

        // Writes the merge stages into cluster; the constrained flag restricts merges to
        // neighbouring clusters.
        cluster(p().constrained, nSamples, d, cluster);
        // With writeResults, prints one line per stage with the merged names and the four
        // dispersion values.
        if (p().writeResults) {
            System.out.println((p().constrained ? "C" : "Unc") + "onstrained incremental sum of squares cluster analysis");
            System.out.println("Stage\tClusters\t\tIncrease in \t\tTotal      \t\tWithin cluster\t\tMean within cluster");
            System.out.println("\t\t\t\tdispersion  \t\tdispersion \t\tDispersion     \t\tDispertion\n\n");
            for (int i = 0; i < nSamples - 1; i++) {
                System.out.print((i + 1) + "\t" + cluster[i].namep + "\t" + cluster[i].nameq + "\t");
                System.out.print("\t" + cluster[i].incDisp);
                System.out.print("\t" + cluster[i].totalDisp);
                System.out.print("\t" + cluster[i].clusterDisp);
                System.out.print("\t" + cluster[i].meanClusterDisp);

                System.out.print("\n");
            }
        }
    }

    /**
     * Agglomerative incremental sum of squares clustering: d[i][j] holds the current distance
     * between slot i + 1 and slot j, and null marks a merged-away slot. Each of the nlevs - 1
     * iterations merges the closest pair and updates distances with update.
     */
    private void cluster(boolean constrained, int nlevs, Double d[][], ClusterResult res[]) throws SBException {
        // ess holds within-cluster sums of squares by cluster name; nclus holds cluster sizes by
        // slot.
        double[] ess = new double[nlevs];
        int[] nclus = new int[nlevs];

        for (int i = 0; i < nlevs; i++) {
            nclus[i] = 1;
            ess[i] = 0d;
        }

        int msiz = nlevs - 1;

        double de, e = 0d;
        Double dshort;
        int p, q, np, nq;
        int iter, i, j, namp, namq;

        if(p().writeResults) {
            System.out.println("In Cluster method ..." + (constrained?" ":" UN") + "CONSTRAINED");
        }
        for (iter = 0; iter < nlevs - 1; iter++) {
            dshort = null;
            p = q = -1;
            // find the shortest remaining distance (only the nearest neighbour when constrained)
            for (i = 0; i < nlevs - 1; i++) {
                if (d[i] != null) {
                    // Scans each row from its diagonal downward; the first non-null cell is the
                    // nearest surviving slot below, so breaking there when constrained allows only
                    // adjacent clusters to merge.
                    for (j = i; j >= 0; j--) {
                        if (d[i][j] != null) {
                            if (dshort == null || d[i][j] < dshort) {
                                dshort = d[i][j];
                                p = j;
                                q = i + 1;
                            }
                            if (constrained) {
                                break;
                            }
                        }
                    }
                }
            }
            assert (p >= 0 && q > p);
            assert (res[p].name >= 0);
            namp = res[p].name;
            namq = res[q].name;
            res[iter].namep = namp;
            res[iter].nameq = namq;
            np = nclus[p];
            nq = nclus[q];
            // Half the merge distance is the increase in within-cluster sum of squares; e.g. two
            // single samples at distance 25 add 12.5, giving ess 12.5 and a mean of 6.25.
            de = 0.5 * dshort;
            e += de;
            // The merged cluster keeps p's name, so its ess absorbs q's.
            ess[namp - 1] = ess[namp - 1] + ess[namq - 1] + de;
            res[iter].incDisp = de;
            res[iter].totalDisp = e;
            res[iter].clusterDisp = ess[namp - 1];
            res[iter].meanClusterDisp = ess[namp - 1] / (np + nq);

            // update distance matrix
            for (i = 0; i < nlevs - 1; i++) {
                // Row p - 1 and the p columns are recomputed while row q - 1 and column q still
                // exist, because the DIAG and HORZ cases read them; row q - 1 is nulled only after
                // the lower rows are done, and column q only after column p in the same row.
                if (d[i] != null) {
                    if (i == q - 1) {
                        d[i] = null;
                    } else {
                        for (j = 0; j <= i; j++) {
                            if (d[i][j] != null) {
                                // Row p - 1 holds slot p's distances to the slots below it (VERT
                                // case).
                                if (i == p - 1) {
                                    d[i][j] = update(d, j, p - 1, q - 1, np, nq, nclus[j], dshort,
                                            clusterDistanceIndex.VERT);
                                } else if (j == p) {
                                    // Column p of later rows: slots between p and q read their
                                    // distance to q from row q - 1 (DIAG), and slots after q read
                                    // it from their own row (HORZ).
                                    d[i][j] = update(d, i, p, q, np, nq, nclus[i + 1], dshort,
                                            i < q ? clusterDistanceIndex.DIAG : clusterDistanceIndex.HORZ);
                                }
                                if (j == q) {
                                    d[i][j] = null;
                                }
                            }
                        }
                    }
                }
            }
            // The merged size moves to p's slot, and q's slot is marked dead in both nclus and the
            // names.
            nclus[p] = np + nq;
            nclus[q] = -1;
            res[q].name = -1;
            msiz--;
        }
    }

    /**
     * Lance-Williams update for Ward linkage; e.g. np = nq = nr = 1 with distRP 4, distRQ 10 and
     * distPQ 2 gives (2 * 4 + 2 * 10 - 2) / 3 = 26 / 3.
     */
    private double update(Double[][] d, int r, int p, int q, int np, int nq, int nr,
            double distPQ, clusterDistanceIndex di) {
        double distRP, distRQ;
        switch (di) {
            case VERT:
                distRP = d[p][r];
                distRQ = d[q][r];
                break;
            case DIAG:
                // in this case, d[r][p] and d[q - 1][r + 1] reference the pairs pr and qr,
                // the latter being transposed to the lower triangular matrix
                distRP = d[r][p];
                distRQ = d[q - 1][r + 1];
                break;
            case HORZ:
                distRP = d[r][p];
                distRQ = d[r][q];
                break;
            default:
                throw new UnsupportedOperationException("invalid cluster distance index passed to updateObj");
        }
        double dpqr =
                ((nr + np) * distRP + (nr + nq) * distRQ
                - nr * distPQ) / (nr + np + nq);
        return dpqr;
    }

    /**
     * Constrained variant that shrinks the matrix each stage instead of nulling cells; d[n][n] is
     * the distance between neighbouring slots n and n + 1.
     */
    @Deprecated
    private void clusterConstrained(int nlevs, double d[][], ClusterResult res[]) throws SBException {
        double[] ess = new double[nlevs];
        int[] nclus = new int[nlevs];
        for (int i = 0; i < nlevs; i++) {
            nclus[i] = 1;
            ess[i] = 0d;
        }

        int i, j;
        int m, n;
        int p, q, msiz;
        msiz = nlevs - 1;

        double de, e = 0, dshort;
        int np, nq;
        int iter;

        for (iter = 0; iter < nlevs - 1; iter++) {
            // Smallest neighbour distance among the msiz remaining adjacent pairs; q is always p +
            // 1.
            dshort = d[0][0];
            p = 0;
            for (n = 1; n < msiz; n++) {
                if (d[n][n] < dshort) {
                    dshort = d[n][n];
                    p = n;
                }
            }
            q = p + 1;
            int namp = res[p].name;
            int namq = res[q].name;
            res[iter].namep = namp;
            res[iter].nameq = namq;
            np = nclus[p];
            nq = nclus[q];
            de = 0.5 * dshort;
            e += de;
            ess[namp - 1] = ess[namp - 1] + ess[namq - 1] + de;
            res[iter].incDisp = de;
            res[iter].totalDisp = e;
            res[iter].clusterDisp = ess[namp - 1];
            res[iter].meanClusterDisp = ess[namp - 1] / (np + nq);

            // The new matrix copies rows and columns before p, recomputes row p - 1 and column p
            // against the merged cluster, and shifts every later entry down by one row and column.
            double[][] dNew = new double[msiz - 1][];
            for (i = 0; i < msiz - 1; i++) {
                dNew[i] = new double[i + 1];
                for (j = 0; j <= i; j++) {
                    if (i < p - 1 && j < p - 1) {
                        dNew[i][j] = d[i][j];
                    } else if (i == p - 1) {
                        dNew[i][j] = update(d, j, p - 1, q - 1, np, nq, nclus[j], dshort, true);
                    } else if (i > p - 1) {
                        if (j < p) {
                            dNew[i][j] = d[i + 1][j];
                        } else if (j == p) {
                            dNew[i][j] = update(d, i + 1, p, q, np, nq, nclus[i + 2], dshort, false);
                        } else {
                            dNew[i][j] = d[i + 1][j + 1];
                        }
                    } else {
                        throw new SBException("Cannot process index i=" + i);
                    }
                }
            }
            d = dNew;
            nclus[p] = np + nq;
            // Names and sizes after q shift down one slot, so slot indices stay contiguous.
            for (m = q; m < msiz; m++) {
                res[m].name = res[m + 1].name;
                nclus[m] = nclus[m + 1];
            }
            msiz--;
        }
    }

    /**
     * Intercluster distance on combining 'p' and 'q', with 'r'.
     */
    @Deprecated
    private double update(double[][] d, int r, int p, int q, int np, int nq, int nr, double distPQ, boolean column) {
        // The column flag makes getClust read transposed cells, for when r indexes a column rather
        // than a row.
        double update =
                ((nr + np) * getClust(d, r, p, column) + (nr + nq) * getClust(d, r, q, column)
                - nr * distPQ) / (nr + np + nq);
        return update;
    }

    /**
     * Reads d[r][n], or d[n][r] when column is true.
     */
    @Deprecated
    private double getClust(double[][] d, int r, int n, boolean column) {
        if (!column) {
            return d[r][n];
        } else {
            return d[n][r];
        }
    }
}
