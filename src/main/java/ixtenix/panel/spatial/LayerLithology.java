package ixtenix.panel.spatial;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlock;
import ixtenix.block.MapBlockProperties;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;

import model3.LithBase;
import model3.LithInterval;
import model3.LithQualifier;
import model3.Well;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

/**
 * Map layer summarising the lithology intervals of each well as a pie chart.
 *
 */
public class LayerLithology extends SBPointDataLayer {

    private LayerLithologyProperties p;
    private DataSeries data;

    public LayerLithology(PanelTemplate panelT, PanelOcc panelO, MapBlock block) {
        // A null occurrence is replaced by a new PanelOcc built from the template's ID.
        super(panelT, panelO != null ? panelO : new PanelOcc(panelT.getID()), block);
        if (panelT != null) {
            // The template's properties must be LayerLithologyProperties, or this cast throws
            // ClassCastException.
            this.p = (LayerLithologyProperties) panelT.getProperties();
        } else {
            this.p = new LayerLithologyProperties();
        }
    }

    @Override
    public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder builder) {
        // Until setData has run there is no data series, so no lithology attributes are added.
        if(data==null) {return;}
        data.getDataHeaders().forEach((dh) -> {
            // Each attribute is named "lith_v" plus the header ID. These names must match the ones
            // set in setFeatureAttributes and the ${...} placeholders in getChartParameterString.
            builder.add("lith_v"+dh.idString(), Float.class);
        });
    }

    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder) {
        // Before setData, wells get no lithology values and has_data is left untouched.
        if(data==null) {return;}
        Map<DataSeries.DataPointHeader, Float> dataForWell = data.getDataForWell(well.getWellID());
        dataForWell.forEach((header, value) -> {
            featureBuilder.set("lith_v"+header.idString(), value);
            // has_data is set only when a sampled header has a positive duration. Unsampled or
            // zero values never set it here.
            if(!header.isUnsampled() && value>0) {featureBuilder.set("has_data", Boolean.TRUE);}
        });
    }

    @Override
    public void setData(ChartProperties cp) {
        float blockScaleDuration = 0;
        // The block's scale span is used only for BOUNDARIES style, and is otherwise 0. For
        // example, MAX 120 and MIN 20 give 100.
        if(getBlock().getProp().getDataRangeStyle()==MapBlockProperties.DataRangeStyle.BOUNDARIES) {
            blockScaleDuration = getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MAX) -
                                 getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MIN);
        }
        // A new series is built on each call, so results from earlier calls never carry over.
        data = new DataSeries(blockScaleDuration);
        getBlock().getWellsWithLocation().forEach((well) -> {
            summariseWellData(data, well, cp);
        });
    }

/**
 * Adds the plottable duration of each lithology interval of the well to the data series.
 *
 * @param ds
 * @param well
 * @param cp
 */
    private void summariseWellData(DataSeries ds, Well well, ChartProperties cp) {

        ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);

        // The well's duration is recorded before any intervals are read, so it stays set even if
        // reading the intervals fails.
        ds.setDurationForWell(well.getWellID(), (float)scaleConverter.getPlottableDuration());
/*
         * TO DO:  include units of plotted data in chart - eg "Gamma/felsic rock"
         */
        try {
            List<LithBase> liths = well.getLithIntervals();
            for(LithBase lith : liths) {
                // Qualifiers are skipped. Every other entry is cast to LithInterval, so any other
                // LithBase subtype throws ClassCastException.
                if(lith instanceof LithQualifier) {continue;}
                LithInterval lithInt = (LithInterval)lith;

                double topMD = lithInt.getTopDepth();
                double baseMD = lithInt.getBaseDepth();

                if(scaleConverter.isWithinPlottableRange(topMD, baseMD)) {

                    float topValue = (float) scaleConverter.convertAndTrimMeasuredDepth(topMD);
                    float baseValue = (float) scaleConverter.convertAndTrimMeasuredDepth(baseMD);
                    // The absolute value makes top/base order irrelevant. For example, converted
                    // values 40 and 25 give 15.
                    float intervalDuration = Math.abs(topValue - baseValue);

                    // Intervals that convert to zero length are not added.
                    if(intervalDuration>0) {
                        ds.addData(well.getWellID(), lithInt.getLithology().getLithID(),
                                lithInt.getLithology().getDescr(), lithInt.getLithology().getBackColour(), intervalDuration);
                    }
                }
            }
        } catch (SQLException sqlex) {
            // The failure is printed and swallowed. The well keeps its duration and any intervals
            // added before the failure.
            sqlex.printStackTrace();
        }
    }

    /**
     * For panel height setup, lithostratigraphic layers set a fixed preference
     * of 1000 regardless of chart dimensions and other blocks.
     *
     * @return preferred size
     */
    @Override
    public int preferredSize() {return 1000;}

    /**
     * Builds the pie chart parameter string, with one placeholder per
     * lithology feature attribute.
     *
     * @param cp
     * @return chart parameter string, or empty if no data has been set
     */
    @Override
    public Optional<String> getChartParameterString(ChartProperties cp) {

        if(data==null) {return Optional.empty();}

        StringBuilder uriBuilder = new StringBuilder("cht=p");
        uriBuilder.append("&chs=500x500");
        uriBuilder.append("&chd=t:");
        data.getDataHeaders().forEach((header) -> {
            // One placeholder per header, in header order. The colour list below uses the same
            // order, so values and colours line up.
            uriBuilder.append("${lith_v"+header.idString()+"},");
        });
        // Removes the trailing comma left by the loop.
        uriBuilder.delete(uriBuilder.length()-1, uriBuilder.length());
        uriBuilder.append("&chco=").append(data.getDataHeaders().stream().map(header -> header.hexColour()).collect(Collectors.joining(",")));
        uriBuilder.append("&sb_chtprop_bg=").append(DataSeries.hexColour(cp.background));     //Pass any panel-wide background colour

        return Optional.of(uriBuilder.toString());
    }

    @Override
    public PanelProperties getProperties() {return p;}

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {return LayerLithologyProperties.class;}

    /**
     * Return a textual description of this panel's content, to appear in
     * listbox.
     *
     * @return String describing content
     */
    @Override
    public String summaryString() {
        return "Lithology Intervals";
    }

}
