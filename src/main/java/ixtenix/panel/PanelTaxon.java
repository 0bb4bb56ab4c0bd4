/*
 * For each taxon found in the parent group's plotted analyses, builds an abundance array and a
 * label array indexed like the parent's sample list, then draws them as columns of bars or labels.
 * setData must run after the parent has filled its shared sample arrays (plotSmpdtl,
 * origSamplePosition, analysisInfo and the sample count) and before draw, which returns early
 * while the column arrays are null. setData also fixes the column widths that getWidth, draw and
 * the mouse lookups all use. Without a well, setData fills the columns from the template example
 * data instead of the database.
 */
package ixtenix.panel;

import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.awt.Color;
import java.awt.Font;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.SBGraphics;

import model3.AnalystHeader;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;

import util.SBException;

/**
 * The taxon distribution columns of a taxon group panel (inner panel type TAXON): one column per taxon whose
 * occurrences pass the filters, with a mark at the depth of each plotted analysis it occurs in. The mark is a bar
 * sized by the abundance (absolute or relative, cut off at the scale limit), a fixed mark for presence/absence, or
 * only the abundance label, coloured as the properties say (default, inherited from the filter, highlight group or
 * analyst colours).
 */
class PanelTaxon extends PanelTaxonBase {

    /**
     * Gap between a bar's end, or the column's left edge, and its abundance label.
     */
    private static final float LABEL_GAP = 0.5f;

    private String[] names;      // column headers
    private Taxon[] taxa;        // column taxa, null in a template
    private float[][] values;    // [column][sample] abundance plotted, 0 where absent
    private String[][] labels;   // [column][sample] abundance label, null where absent
    /**
     * Width of each column, set at the end of setData and null before it.
     */
    private float[] colWidth;

    PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc occ) {
        super(parent, occ);
    }

    /**
     * Built by the parent group once per group or category of a for-each inner panel, with that
     * group or category as the filter.
     */
    PanelTaxon(PanelTaxonGroup parent, PanelTaxonOcc occ, PanelTaxonOcc.Filter filter) {
        super(parent, occ, filter);
    }

    /**
     * The properties are read from the occurrence on each call, so edits are picked up without
     * rebuilding the panel.
     */
    private PanelTaxonProperties p() {
        return (PanelTaxonProperties) getPanelTaxonOcc().getProperties();
    }

    @Override
    PanelTaxonPropertiesBase getPanelTaxonProperties() {
        return p();
    }

    @Override
    void setData(ChartProperties cp, double[][] dataSections) throws SQLException, SBException {
        PanelTaxonProperties p = p();
        // Taken from the parent, whose setData has already sized its sample arrays before calling
        // this one.
        int nSamples = parent.getnSamples();
        if (getBlock().getWell() == null) {
            // a template: example data
            int n = Math.min(N_SPECIES_TRACKS, getTemplateData().length);
            names = new String[n];
            taxa = null;
            values = new float[n][nSamples];
            labels = new String[n][nSamples];
            for (int t = 0; t < n; t++) {
                names[t] = "Taxon " + (t + 1);
                for (int s = 0; s < nSamples && s < getTemplateData()[t].length; s++) {
                    // In presence/absence style signum turns any positive example value into 1 and
                    // leaves 0 as 0.
                    values[t][s] = p.abn_style == PanelTaxonProperties.Abundance.PA ? Math.signum(getTemplateData()[t][s]) : getTemplateData()[t][s];
                    labels[t][s] = values[t][s] > 0 ? formatValue(values[t][s]) : null;
                }
            }
        } else {
            try {
                // Verification errors are rethrown as SBException so callers deal with a single
                // exception type.
                p.verify(getBlock().getWell(), true, parent);
            } catch (InvalidTaxonFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
            // Insertion-ordered maps keep taxa in first-seen order, which the stable sort below
            // keeps for ties.
            Map<Integer, float[]> valueMap = new LinkedHashMap<>();
            Map<Integer, String[]> labelMap = new LinkedHashMap<>();
            Map<Integer, Taxon> taxonMap = new LinkedHashMap<>();
            for (int s = 0; s < nSamples; s++) {
                Smpdtl dtl = parent.plotSmpdtl[s];
                AbundanceScheme scheme = null;
                AnalystHeader header = dtl.getHeader();
                // An abundance scheme is looked up only when the style is not Q and the analysis
                // header names a positive scheme ID; otherwise null is passed on.
                if (p.abn_style != PanelTaxonProperties.Abundance.Q && header != null && header.getAbnSchID() > 0) {
                    scheme = parent.getDb().getAbundanceSchemeService().findAbundanceScheme(header.getAbnSchID()).orElse(null);
                }
                float total = 0;
                List<Integer> found = new ArrayList<>();
                for (TaxonOcc occ : dtl.getOccurUnsorted()) {
                    if (!useOcc(occ)) {
                        continue;
                    }
                    // The coarse, medium and fine splits are passed only when useSplits is set,
                    // and zeros otherwise.
                    float count = occ.getDerivedCount(scheme, p.useSplits ? dtl.getCoarse() : 0, p.useSplits ? dtl.getMedium() : 0,
                            p.useSplits ? dtl.getFine() : 0);
                    // Weights at or below the threshold are not used for normalising, which avoids
                    // dividing by a zero or tiny weight; a normal weight of 10 and a sample weight
                    // of 5 double the count.
                    if (p.normaliseWeight && dtl.getWeight() > 0.0029f) {
                        count *= p.normalWeight / dtl.getWeight();
                    }
                    // Presence/absence sets the count to 1 after normalising, so every used
                    // occurrence adds exactly 1 to the total.
                    if (p.abn_style == PanelTaxonProperties.Abundance.PA) {
                        count = 1;
                    }
                    int specID = occ.getTaxon().getSpecID();
                    taxonMap.putIfAbsent(specID, occ.getTaxon());
                    // Arrays start zero-filled for all samples, and += sums several occurrences of
                    // the same taxon in one analysis.
                    valueMap.computeIfAbsent(specID, k -> new float[nSamples])[s] += count;
                    // When a taxon occurs more than once in an analysis, the label of the last
                    // occurrence is kept.
                    labelMap.computeIfAbsent(specID, k -> new String[nSamples])[s] = occ.getSubAbund(false);
                    // Lists each taxon once per analysis so the relative scaling below is applied
                    // to it only once.
                    if (!found.contains(specID)) {
                        found.add(specID);
                    }
                    total += count;
                }
                for (int specID : found) {
                    // Relative style turns each count into a percentage of the analysis total:
                    // counts 3 and 1 become 75 and 25.
                    if (p.calc_style.isRelative && total > 0) {
                        valueMap.get(specID)[s] *= 100f / total;
                    }
                    String[] l = labelMap.get(specID);
                    // An empty sub-abundance label is replaced by the formatted value, taken after
                    // the relative scaling.
                    l[s] = l[s].isEmpty() ? formatValue(valueMap.get(specID)[s]) : l[s];
                }
            }
            // List.sort is stable, so taxa equal under the chosen order keep their first-seen
            // order.
            List<Integer> order = new ArrayList<>(taxonMap.keySet());
            order.sort(getSort(p.sortType, valueMap, taxonMap));
            int n = order.size();
            names = new String[n];
            taxa = new Taxon[n];
            values = new float[n][];
            labels = new String[n][];
            for (int t = 0; t < n; t++) {
                taxa[t] = taxonMap.get(order.get(t));
                names[t] = taxa[t].toString(p.hdr_author, p.hdr_cat);
                values[t] = valueMap.get(order.get(t));
                labels[t] = labelMap.get(order.get(t));
            }
        }
        // Computed for both branches; getWidth and getColumn depend on these widths.
        colWidth = new float[names.length];
        for (int t = 0; t < names.length; t++) {
            float max = 0;
            for (float v : values[t]) {
                max = Math.max(max, v);
            }
            // Presence/absence and numbers-only columns use the minimum width; otherwise the
            // largest value, clipped at the cutoff, times the horizontal scale: with a maximum of
            // 40, cutoff 30 and scale 0.5 the width is 15, unless minWidth is larger.
            colWidth[t] = p.abn_style == PanelTaxonProperties.Abundance.PA || p.plot_style == PanelTaxonProperties.Plot.NUMBERS
                    ? p.minWidth : Math.max(p.minWidth, Math.min(max, p.cutoff) * p.horzScale);
        }
    }

    /** Columns in order of first occurrence down or up the hole, or by name. */
    private static Comparator<Integer> getSort(PanelTaxonProperties.Sort sort, Map<Integer, float[]> values, Map<Integer, Taxon> taxa) {
        // Sample indexes follow the parent's plotted order, so comparing first or last indexes
        // orders columns by where each taxon first or last occurs.
        switch (sort) {
            case SORTUPHOLE:
                // Up-hole order puts the taxon with the highest last-occurrence index first.
                return Comparator.comparingInt((Integer id) -> lastIndex(values.get(id))).reversed();
            case SORTALPHA:
            case SORTALPHASPEC:
                // Both alphabetic sorts compare the taxon names without author or category.
                return Comparator.comparing((Integer id) -> taxa.get(id).toString(false, false));
            default:
                // The default order is ascending first-occurrence index.
                return Comparator.comparingInt((Integer id) -> firstIndex(values.get(id)));
        }
    }

    private static int firstIndex(float[] v) {
        int i = 0;
        // A column with no positive value stops at the last index, so it sorts as if first found
        // in the final sample; [0, 0, 5, 0] gives 2.
        while (i < v.length - 1 && v[i] <= 0) {
            i++;
        }
        return i;
    }

    private static int lastIndex(float[] v) {
        int i = v.length - 1;
        // A column with no positive value gives 0; [0, 0, 5, 0] gives 2.
        while (i > 0 && v[i] <= 0) {
            i--;
        }
        return i;
    }

    private String formatValue(float v) {
        // Relative values get one decimal place and absolute values are rounded to an integer:
        // 12.34 gives "12.3" and 7.6 gives "8".
        return p().calc_style.isRelative ? String.format("%.1f", v) : Integer.toString(Math.round(v));
    }

    /** The colour of a column's marks at a sample. */
    private Color getColour(int t, int s) throws SQLException {
        PanelTaxonProperties p = p();
        // Priority order: highlight group, then analyst colours, then the filter's category and
        // then group colour, then the default colour; templates have no taxa and skip the
        // highlight test.
        if (taxa != null && p.highlightGroup != null
                && p.highlightGroup.isMember(taxa[t].getSpecID(), parent.p.applySynToGroups ? parent.p.getSynSchID() : 0)) {
            return p.highlightColour;
        }
        if (p.colourSuites && parent.analysisInfo != null) {
            // The analysis info index matches the sample index s of the parent's arrays.
            return parent.analysisInfo[s].analystColor();
        }
        if (p.inheritFilterColour) {
            if (getFilterCat() != null && getFilterCat().getColour() != null) {
                return getFilterCat().getColour();
            }
            if (getFilterGroup() != null && getFilterGroup().getColour() != null) {
                return getFilterGroup().getColour();
            }
        }
        return p.colour;
    }

    @Override
    float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode,
            int firstSample, int lastSample, Integer iKey, HashSet<CorrelationPoint> cLines,
            List<String> overplotStackSubHeaders, float headerKeyHeight) throws SBException {
        // Before setData there are no columns, so only the width is reserved.
        if (names == null) {
            return x + getWidth(bp);
        }
        PanelTaxonProperties p = p();
        float top = y + getPanelHeaderHeight(cp, mode);
        // Sub-headers are drawn for the whole block, or for the sub-block whose minimum lies
        // within 0.01 of the block's top depth.
        boolean header = mode != Chart.Mode.NO_HEADER
                && (getBlock().getProp() == bp || Math.abs(getBlock().getTopDepth() - bp.getMin()) < .01);
        // With headers, grid lines start below the panel caption and key row; otherwise at the
        // scaled shallower bound of the sub-block plus the top y.
        float lineTop = header ? y + cp.panelCaptionHeight + headerKeyHeight
                : Math.min(getBlock().scaleDepth(bp.getMin()), getBlock().scaleDepth(bp.getMax())) + top;
        float fontSize = cp.getFontSizeSmall();
        float xpos = x;
        try {
            for (int t = 0; t < names.length; t++) {
                float w = colWidth[t];
                g.setStroke(0.1f);
                if (header) {
                    g.setColor(cp.foreground);
                    drawSubHeader(g, xpos, xpos + w, y, cp, bp, names[t]);
                }
                // firstSample is inclusive and lastSample exclusive, as the parent computes them
                // for the sub-block.
                for (int s = firstSample; s < lastSample; s++) {
                    float v = values[t][s];
                    // Absent taxa have value 0 and get no mark.
                    if (v <= 0) {
                        continue;
                    }
                    // Marks use the unmoved positions, so they sit at the analysis's true depth
                    // rather than at its moved label.
                    float ypos = top + parent.origSamplePosition[s];
                    Color colour = getColour(t, s);
                    // Presence/absence bars fill 60% of the column; otherwise the value is clipped
                    // at the cutoff and scaled, with a minimum of 0.3: a value of 50 with cutoff
                    // 30 and scale 0.5 gives 15.
                    float len = p.abn_style == PanelTaxonProperties.Abundance.PA ? w * 0.6f
                            : Math.max(0.3f, Math.min(v, p.cutoff) * p.horzScale);
                    // Right and centre justification shift the bar within the column; any other
                    // setting keeps it at the left edge.
                    float left = switch (p.justify) {
                        case RIGHT -> xpos + w - len;
                        case CENTRE -> xpos + (w - len) / 2;
                        default -> xpos;
                    };
                    // Numbers-only style draws no bar.
                    if (p.plot_style != PanelTaxonProperties.Plot.NUMBERS) {
                        g.fillRect(left, ypos - p.hist_height / 2, len, p.hist_height, colour);
                    }
                    // Labels are drawn when abundance display is on or in numbers-only style, but
                    // never for presence/absence.
                    if ((p.showAbundance || p.plot_style == PanelTaxonProperties.Plot.NUMBERS)
                            && p.abn_style != PanelTaxonProperties.Abundance.PA && labels[t][s] != null) {
                        g.setFont(cp.font, Font.PLAIN, fontSize);
                        g.setColor(p.colourLabels ? colour : cp.foreground);
                        // Numbers-only labels start at the column's left edge; otherwise just past
                        // the bar's end.
                        float lx = p.plot_style == PanelTaxonProperties.Plot.NUMBERS ? xpos + LABEL_GAP : left + len + LABEL_GAP;
                        // Half the string height is added to the y so the label sits on the mark's
                        // centre line.
                        g.drawString(labels[t][s], lx, ypos + g.stringHeightSB() / 2);
                    }
                }
                xpos += w;
                // With the grid on, a line follows every column; otherwise only the right edge of
                // the last column gets one.
                if (p.grid || t == names.length - 1) {
                    g.setColor(cp.foreground);
                    // With headers the line runs down from the header area to the top y plus the
                    // block height; otherwise from lineTop by the same height.
                    g.drawLine(xpos, lineTop, xpos, (header ? top : lineTop) + bp.getHeight());
                }
            }
        } catch (SQLException e) {
            // SQLException here can only come from getColour's highlight group lookup, hence the
            // message.
            throw new SBException("Could not read the highlight group: " + e.getMessage());
        }
        // Equals x plus the sum of the column widths, matching getWidth.
        return xpos;
    }

    @Override
    int getnKeyTracks() {
        return names != null ? names.length : 0;
    }

    @Override
    float getWidth(BlockProperties bp) {
        // Before setData the panel reserves its minimum width.
        if (colWidth == null) {
            return p().minWidth;
        }
        float w = 0;
        for (float c : colWidth) {
            w += c;
        }
        return w;
    }

    /** The column under x, -1 if none. */
    private int getColumn(float x) {
        // x is relative to this inner panel's left edge, as the parent subtracts the panel's
        // offset; with widths 5 and 8, x = 6 falls in column 1.
        float left = 0;
        for (int t = 0; colWidth != null && t < colWidth.length; t++) {
            if (x >= left && x < left + colWidth[t]) {
                return t;
            }
            left += colWidth[t];
        }
        return -1;
    }

    @Override
    String getTooltip(float mouseX, float mouseY, ChartProperties cp, BlockProperties bp, float transparency) {
        int t = getColumn(mouseX);
        // The tooltip is the column's header name.
        return t < 0 ? null : names[t];
    }

    @Override
    Object getObject(float mouseX, float mouseY, ChartProperties cp, BlockProperties bp, float transparency) {
        int t = getColumn(mouseX);
        // Templates have no taxa, so they return no object.
        return t < 0 || taxa == null ? null : taxa[t];
    }

    @Override
    String getDataProps() {
        return getPanelTaxonOcc().getPropertiesString();
    }

    @Override
    String getText(int nSample, String delim) {
        StringBuilder s = new StringBuilder();
        for (int t = 0; names != null && t < names.length; t++) {
            // One sample's labels are joined by the delimiter, with an empty field where a taxon
            // is absent, so fields line up with getTextTitle.
            s.append(t > 0 ? delim : "").append(labels[t][nSample] != null ? labels[t][nSample] : "");
        }
        return s.toString();
    }

    @Override
    String getTextTitle(String delim) {
        // Column headers joined in the same order as the fields of getText.
        return names != null ? String.join(delim, names) : "";
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any change observed marks the data as changed and notifies the listeners.
        setDataChanged();
        notifyListeners();
    }
}
