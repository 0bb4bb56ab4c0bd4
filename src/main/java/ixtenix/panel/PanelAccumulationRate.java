package ixtenix.panel;

import com.stratadata.model3.wellinterp.LOCNode;

import java.awt.Color;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.ProjectBlock;
import ixtenix.block.SubBlockProperties;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;

import model3.LOC;
import model3.LOCNodePair;
import model3.TVDList;
import model3.WellInterp;

import com.stratadata.util.depth.DepthUnits;
import com.stratadata.util.depth.DepthUtils;
import util.FloatRange;
import util.SB;
import util.SBException;

/**
 * Displays the accumulation rate for a well or template
 */
public class PanelAccumulationRate extends SBPanel {

    //If any rate band has an infinite accumulation rate, the max rate
    //used in the scale will be multiplied by this value
    private static final double INFINITE_RATE_MULTIPLIER = 2;
    private static final Logger LOGGER = Logger.getLogger(PanelAccumulationRate.class.getName());
    private static final int MAX_ALPHA = 200; //Transparency keeps scale text and lines legible - max transparent value is 200 out of 255
    private static final float TEXT_PADDING = 1.5f;
    private static final float MIN_BANDWIDTH_PORTION = 0.25f; //Portion of the panel used for bands - ie, panel width minus max text width. Don't allow this to get too small
    private final WellBlock block;
    private PanelAccumulationRateProperties props;

    PanelAccumulationRate(WellBlock block, PanelTemplate template, PanelOcc occ) throws SQLException, SBException {
        // A null occurrence is replaced by a fresh one tied to this template.
        super(template, occ != null ? occ : new PanelOcc(template.getID()));
        assert template.getType() == PanelType.ACCUMRATE;
        this.block = block;
        // The cast fails if the template carries properties of another panel type.
        this.props = (PanelAccumulationRateProperties) template.getProperties();
    }

    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp, Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        float captionHeight = SBPanel.getPanelCaptionHeight(cp, mode);
        SBPanel.getPanelSubHeaderHeight(cp, mode);
        float subHeadingTop = captionHeight + y;
        float top = y + getPanelHeaderHeight(cp, mode);
        float base = y + getPanelHeaderHeight(cp, mode) + block.getHeight();

        List<LOCNodePair> pairs = getNodePairs();

        if (pairs != null) {
            double maxAccumRate = getMaxAccumRate(pairs);

            // Sub-blocks that start below the block's own top skip the caption, so it is drawn
            // once rather than once per sub-block.
            if ((mode == Chart.Mode.NORMAL || mode == Chart.Mode.HEADER_ONLY)
                    && !(bp instanceof SubBlockProperties && bp.getMin() > block.getProp().getMin())) {
                //Draw a subheading describing the rate scale
                g.setColor(cp.foreground);
                g.setFontSize(cp.getFontSize());

                //Get the max rate and cast as a string with three significant digits
                char units = block.getProp().getUnits();

                // maxAccumRate is held in metres: a feet setting is converted to metres in
                // getMaxAccumRate, and this converts it back for display.
                double maxRate = maxAccumRate;

                //Convert back to feet if necessary
                if (units == DepthUnits.F.getChar()) {
                    maxRate = DepthUtils.convFromM(maxRate, DepthUnits.F.getChar());
                }

                String maxString = Double.toString(SB.roundToSignificantFigures(maxRate, 3));
                String caption = "Showing accum. rate up to " + maxString + " "
                        + DepthUnits.getUnits(units).getAbr() + "/" + cp.ageFormat.getDescr();
                g.drawStringBox(caption, caption,
                        x + TEXT_PADDING, subHeadingTop, props.getWidth() - TEXT_PADDING * 2,
                        getMaxSubheaderStringHeight(cp), true, false, 5, null);

            }

            if (mode == Chart.Mode.NORMAL || mode == Chart.Mode.NO_HEADER) {
                //Build a list of the rate bands (start, end & percentage rate compared to max)
                List<AccumulationRateBand> bands = buildRateBands(pairs, maxAccumRate, bp, cp);

                //Calculate the max band width
                float maxBandWidth = calculateMaxBandWidth(bands, g, cp);

                //Determine the plot style, and then draw either a bar plot or use shading & draw accumulation rate text
                if (props.getPlotStyle() == PanelAccumulationRateProperties.PlotStyle.SHADING) {
                    //Use shading only
                    drawAccumRateSemitransparentBands(bands, g, x, top, maxBandWidth);
                } else {
                    //Draw equal width bar plots
                    drawAccumRateBands(bands, g, x, top, maxBandWidth, bp);
                }

                if (props.showText()) {
                    drawAccumRateText(bands, g, x, top, base, cp, maxBandWidth);
                }
            }
        }

        // The full configured width is consumed even when nothing is drawn, so panels to the right
        // keep their positions.
        return x + props.getWidth();
    }

    @Override
    public void setProperties(PanelProperties prop) {
        if (prop instanceof PanelAccumulationRateProperties) {
            props = (PanelAccumulationRateProperties) prop;
        } else {
            // Only accumulation-rate properties are accepted, which keeps the cast in draw's
            // helpers valid.
            throw new IllegalArgumentException("Attempt to set PanelAccumulationRate properties to " + prop);
        }
    }

    //Draw semi-transparent bands for display as accumulation rate
    private void drawAccumRateSemitransparentBands(List<AccumulationRateBand> bands, SBGraphics g, float x, float top, float maxBandWidth) {
        Color fillColor = props.getFillColour();

        //Draw each band
        for (AccumulationRateBand band : bands) {
            // The absolute value means a negative rate shades by its magnitude.
            double percent = Math.abs(band.percent);

            //Draw at full intensity if equal to, or greater than, the maximum rate.
            //Otherwise use the maximum transparency * band percentage (ie, a 50% band gets ~1/2 of the max transparency, not 1/254)
            int alpha;
            // Alpha scales linearly with the fraction up to MAX_ALPHA. A band at 0.5 gets
            // round(200 * 0.5) = 100, and one at 0.25 gets 50.
            if (percent >= 1) {
                alpha = MAX_ALPHA;
            } else {
                alpha = (int) Math.round(MAX_ALPHA * percent);
            }

            Color c = new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), alpha);
            g.setColor(c);

            g.fillRect(x, top + band.yAxisRange.getMin(), maxBandWidth, band.yAxisRange.getMax() - band.yAxisRange.getMin());
        }
    }

    //Draw accumulation rate band as a bar chart
    private void drawAccumRateBands(List<AccumulationRateBand> bands, SBGraphics g, float x, float top, float maxBandWidth, BlockProperties bp) {
        g.setColor(props.getFillColour());

        for (AccumulationRateBand band : bands) {
            float offset = 0;
            float bandWidth;

            // With maxBandWidth 40 and percent 0.5, bandWidth is 20. Centre-justified bars then
            // get an offset of 10; BARS_LEFT keeps offset 0.
            if (band.percent >= 1) {
                bandWidth = maxBandWidth;
            } else {
                //Calculated band width
                bandWidth = (float) (maxBandWidth * band.percent);

                if (props.getPlotStyle() != PanelAccumulationRateProperties.PlotStyle.BARS_LEFT) {
                    //Center justified (default)
                    offset = (maxBandWidth - bandWidth) / 2;
                }
            }

            g.fillRect(x + offset, top + band.yAxisRange.getMin(),
                    bandWidth,
                    band.yAxisRange.getMax() - band.yAxisRange.getMin());
        }
    }

    //Draw accumulation rate text
    private void drawAccumRateText(List<AccumulationRateBand> bands, SBGraphics g, float x, float top, float base, ChartProperties cp, float maxBandWidth) {
        g.setColor(cp.foreground);
        g.setFontSize(cp.getFontSize());

        for (AccumulationRateBand band : bands) {
            // The baseline is set half a string height below the band's midpoint, which centres
            // the label vertically in the band.
            float textYPos = top + band.yAxisRange.getMin()
                    + (band.yAxisRange.getMax() - band.yAxisRange.getMin()) * 0.5f //Position text at half the band height
                    + g.stringHeightSB() * 0.5f; //Half string height

            //Position text at right of bands by default
            float textXPos = x + maxBandWidth + TEXT_PADDING;

            //If using shading, draw the text centered over the bands
            if (props.getPlotStyle() == PanelAccumulationRateProperties.PlotStyle.SHADING) {
                float width = g.stringWidth(band.text);
                // In shading mode the label is centred across the shaded width instead of sitting
                // to its right.
                textXPos = x + maxBandWidth * 0.5f - width * 0.5f;
            }

            //Make sure this text will fit within the panel
            if (textYPos + g.stringHeightSB() / 2.0 < base) {
                g.drawString(band.text, textXPos, textYPos);
            }
        }
    }

    //Get the max accumulation rate (derived from max rate in bands, or set in properties)
    private double getMaxAccumRate(List<LOCNodePair> pairs) {
        if (props.useAutoAccumulationRate()) {
            return findMaxAccumRate(pairs);
        } else {
            double maxRate = props.getAccumRateMax();

            if (props.getAccumRateUnits() == PanelAccumulationRateProperties.AccumRateUnits.FEET) {
                maxRate = DepthUtils.convToM(maxRate, DepthUnits.F.getChar());
            }

            return maxRate;
        }
    }

    //Find maximum rate in all LOCNode pairs
    private double findMaxAccumRate(List<LOCNodePair> pairs) {
        // Starts at 0, so an empty pair list, or one where every rate is infinite, yields a
        // maximum of 0.
        double maxRate = 0;
        boolean infPresent = false;

        for (LOCNodePair band : pairs) {
            double accumRate = band.getAccumRate(getBlock().getTVDList());

            if (Double.isInfinite(accumRate)) {
                infPresent = true;
            } else {
                if (accumRate > maxRate) {
                    maxRate = accumRate;
                }
            }
        }

        //If there was an infinite rate, increase the threshold for the max rate
        if (infPresent) {
            // Doubling leaves room for the infinite bands. With a finite max of 4 and one infinite
            // band, the scale max becomes 8. The infinite band clamps to full width, and the band
            // with rate 4 draws at 0.5.
            maxRate *= INFINITE_RATE_MULTIPLIER;
        }

        return maxRate;
    }

    //Calculate max band width
    private float calculateMaxBandWidth(List<AccumulationRateBand> bands, SBGraphics g, ChartProperties cp) {
        g.setFontSize(cp.getFontSize());
        float maxBandWidth;

        if (!props.showText() || props.getPlotStyle() == PanelAccumulationRateProperties.PlotStyle.SHADING) {
            /* SHADED BANDS/NO TEXT */
            //If no text, use the max width of the panel as bandwidth. If using shading, this
            //doesn't matter as it overlays other plots anyway. If drawing bars, then they'll be justified to the panel edges
            maxBandWidth = props.getWidth();
        } else {
            /* BAR BANDS/TEXT */
            //First calculate the max string width.
            //The widest string should abut the right-hand edge of the panel, so move all the strings in by this amount.
            float longestText = 0;

            for (AccumulationRateBand band : bands) {
                float width = g.stringWidth(band.text);

                if (width > longestText) {
                    longestText = width;
                }
            }

            //Leave room for the widest text plus padding on either side
            maxBandWidth = props.getWidth() - longestText - TEXT_PADDING * 2;

            //If the max bandwidth is too small, set it to a min of MIN_BANDWIDTH_PORTION of the potential bandwidth
            if (maxBandWidth < MIN_BANDWIDTH_PORTION * props.getWidth()) {
                maxBandWidth = MIN_BANDWIDTH_PORTION * props.getWidth();
            }
        }

        return maxBandWidth;
    }

    //Build a list of the rate bands, including their depth range, accumulation rate (0-1 value, to get transparency), and the text describing the accumulation rate
    private List<AccumulationRateBand> buildRateBands(List<LOCNodePair> pairs, double maxAccumRate, BlockProperties bp, ChartProperties cp) {
        List<AccumulationRateBand> bands = new ArrayList<>();
        FloatRange blockYRange = getBlockYAxisRange(bp);
        FloatRange blockScaleRange = new FloatRange(bp.getMin(), bp.getMax());
        char units = block.getProp().getUnits();

        for (LOCNodePair pair : pairs) {
            FloatRange bandYRange;

            // MD-scaled sub-blocks clip in depth first and then scale the clipped range. Other
            // blocks scale first and then clip in Y, so the two paths compare different units.
            if (bp instanceof SubBlockProperties && bp.getScaleType() == BlockProperties.ScaleType.MD) {
                //SubBlockProperties, particularly when scaled to MD
                FloatRange pairDepthRange = new FloatRange((float) pair.getTopDepth(), (float) pair.getBaseDepth());

                //If this pair isn't within the displayed block scale, ignore it
                if (!blockScaleRange.overlapsThisRange(pairDepthRange)) {
                    continue;
                }

                //Calculate the overlap between the block scale and this rate band in depth...
                pairDepthRange = blockScaleRange.getOverlappingRange(pairDepthRange);

                //... and convert to depth on the chart panel
                float bandTop = block.scaleDepth(pairDepthRange.getMin(), true);
                float bandBase = block.scaleDepth(pairDepthRange.getMax(), true);

                bandYRange = new FloatRange(bandTop, bandBase);
            } else {
                //Regular block, or SubBlockProperties but not scaled to MD
                float bandTop = block.scaleDepth((float) pair.getTopDepth(), true);
                float bandBase = block.scaleDepth((float) pair.getBaseDepth(), true);

                bandYRange = new FloatRange(bandTop, bandBase);

                //Skip bands outside the block's Y range
                if (!blockYRange.overlapsThisRange(bandYRange)) {
                    continue; //This band is not in view
                }

                //Ensure the rate bands don't overlap the block scale boundaries
                bandYRange = blockYRange.getOverlappingRange(bandYRange);
            }

            //Get the acc rate and convert to range 0-1 for transparency
            TVDList tvdList = null;

            // If the TVD list cannot be read, the failure is logged and the rate is still computed
            // with a null list. Template panels with no well also always pass null.
            try {
                if (block.getWell() != null) {
                    tvdList = block.getWell().getTVDlist(false);
                }
            } catch (SQLException e) {
                LOGGER.log(Level.WARNING, "Error getting TVD List: ", e);
            }

            double accumRate = pair.getAccumRate(tvdList);
            double percentage;

            // Rates above the maximum, including infinite ones, clamp to 1. Otherwise the value is
            // the fraction of the maximum: for example, 3 against a maximum of 6 gives 0.5.
            if (accumRate > maxAccumRate) {
                percentage = 1;
            } else {
                percentage = accumRate / maxAccumRate;
            }

            //Create a text string describing the accumulation rate for this rate band
            //(in whatever units are set - ft or m, Ma/kyr this gets taken care of by pair.getAccumRateString())
            String text = pair.getAccumRateString(units, cp.ageFormat, tvdList);

            //Add to the list of bands
            bands.add(new AccumulationRateBand(bandYRange, percentage, text));
        }

        return bands;
    }

    //Returns the block top & base in the scale used for Y axes in this block
    //returns MinY, MaxY
    private FloatRange getBlockYAxisRange(BlockProperties bp) {
        float blockTop;
        float blockBase;

        //Get the block top/base in YAxis scale
        if (bp.getScaleType() == BlockProperties.ScaleType.AGE) {
            blockTop = bp.scaleAge(bp.getMin());
            blockBase = bp.scaleAge(bp.getMax());
        } else {
            //Regular block/subblock scaled to TVD/MD/TWTT etc
            blockTop = block.scaleDepth(bp.getMin());
            blockBase = block.scaleDepth(bp.getMax());
        }

        return new FloatRange(blockTop, blockBase);
    }

    //Get the LOC pair nodes for this block or template
    private List<LOCNodePair> getNodePairs() {
        List<LOCNodePair> pairs = null;

        // A block without a well shows the fixed template pairs. A well with no interpretation or
        // no LOC returns null, so draw paints nothing and the tooltip is null.
        if (block.getWell() == null) {
            //Using template LOC pairs
            pairs = buildTemplateLocPairs();
        } else {
            //Using interpretation LOC pairs
            if (getWellInterp() != null) {
                if (getWellInterp().getLOC() != null) {
                    LOC loc = getWellInterp().getLOC();
                    pairs = buildLOCNodePairList(loc);
                }
            }
        }

        return pairs;
    }

    //Build LOC node pairs for this LOC - one pair for each pair of consecutive nodes
    private List<LOCNodePair> buildLOCNodePairList(LOC loc) {
        List<LOCNodePair> pairs = new ArrayList<>();
        LOCNode lastNode = null;

        //Consider nodes as pairs
        for (LOCNode thisNode : loc.getNodes()) {
            //Move to next iteration if this is the first node
            if (lastNode == null) {
                lastNode = thisNode;
                continue;
            }

            LOCNodePair band = new LOCNodePair(lastNode, thisNode);
            //An accumulation rate band can be considered between these two depth/age nodes
            pairs.add(band);
            lastNode = thisNode;
        }

        return pairs;
    }

    //Build LOC pairs for a template panel
    private List<LOCNodePair> buildTemplateLocPairs() {
        List<LOCNodePair> list = new ArrayList<>();

        //Use the hard coded depth/age pairs
        list.add(buildTemplatatePair(0, 1, 20, 40));
        list.add(buildTemplatatePair(20, 40, 30, 85));
        list.add(buildTemplatatePair(30, 85, 50, 95));
        list.add(buildTemplatatePair(50, 95, 60, 120));
        list.add(buildTemplatatePair(60, 120, 100, 300));
        return list;
    }

    private LOCNodePair buildTemplatatePair(double topDepth, double topAge, double baseDepth, double baseAge) {
        LOCNode top = new LOCNode(topDepth, topAge, 1);
        LOCNode base = new LOCNode(baseDepth, baseAge, 1);

        return new LOCNodePair(top, base);
    }

    //Get the well's interpretation
    private WellInterp getWellInterp() {
        // Project blocks never have an interpretation. A lookup failure is printed and treated as
        // no interpretation.
        if (block instanceof ProjectBlock) {
            return null;
        } else if (block.getWell() == null) {
            return null;
        } else {
            try {
                return block.getWell().getInterp(getInterpID(block));
            } catch (SBException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        float depth = block.getDepth(y, bp);
        char units = block.getProp().getUnits();

        List<LOCNodePair> pairs = getNodePairs();

        TVDList tvdList = null;

        try {
            if (block.getWell() != null) {
                tvdList = getBlock().getWell().getTVDlist(false);
            }
        } catch (SQLException e) {
            LOGGER.log(Level.WARNING, "Error getting TVD List: ", e);
        }

        if (pairs != null) {
            for (LOCNodePair pair : pairs) {
                //If this depth is between the top/base of this pair, then return the accum rate string for this pair
                if (depth > pair.getTopDepth() && depth <= pair.getBaseDepth()) {
                    return pair.getAccumRateString(units, cp.ageFormat, tvdList);
                }
            }
        }

        return null;
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return props.getWidth();
    }

    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        return null;
    }

    @Override
    protected String getCaption() {
        return "Accumulation Rate";
    }

    @Override
    public PanelProperties getProperties() {
        return props;
    }

    @Override
    public ChartBlock getBlock() {
        return block;
    }

    //Class used to store information about a band (depth range, acc rate and
    //descriptive text)
    private class AccumulationRateBand {

        FloatRange yAxisRange;
        /**
         * This may exceed 0 to 1 only downward, for example for a negative rate, since values
         * above the maximum clamp to 1.
         */
        double percent; //Max 1, for the full/max rate
        String text;

        public AccumulationRateBand(FloatRange yAxisRange, double percent, String text) {
            this.yAxisRange = yAxisRange;
            this.percent = percent;
            this.text = text;
        }
    }
}
