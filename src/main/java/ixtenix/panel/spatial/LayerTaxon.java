package ixtenix.panel.spatial;

import com.stratadata.model3.taxon.Category;
import com.stratadata.model3.taxon.Genus;
import com.stratadata.model3.well.analysis.hdr.AbundanceScheme;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlock;
import ixtenix.block.MapBlockProperties;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;

import model3.AnalystHeader;
import model3.Smpdtl;
import model3.Taxon;
import model3.TaxonOcc;
import model3.TxGroup;
import model3.Well;
import model3.exception.SuppressedSQLException;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

import util.SBException;

/**
 * Panel layer to show taxon (summary) data.
 *
 * @see #LayerTaxon
 * @see LayerTaxonProperties
 * @see SBPointDataLayer
 */
public class LayerTaxon extends SBPointDataLayer {

    private static final String FEATURE_NAME_PREFIX = "tx_";

    private static final Logger LOGGER = Logger.getLogger(LayerTaxon.class.getName());

    /**
     * LayerTaxon Properties.
     */
    private LayerTaxonProperties p;

    /** Taxon data for the wells in the chart's selection. */
    private DataSeries data;

    /**
     * Additional data to assist with the production of the chart's key.
     * The key of the map is the ID of the grouping. The values of the map
     * will depend on how the data is being grouped.
     */
    private final HashMap<Object, Object> keyData = new HashMap<>();

    /**
     * Constructor
     * <p>
     * t should not be null.
     *
     * @param t Panel Template -- normally of type {@link PanelType#SETLAYER}
     * @param occ Instance specific details.
     * @param mapBlock Holds the Features to be used to build the Layer.
     *
     * @see PanelTemplate
     * @see PanelOcc
     * @see MapBlock
     */
    public LayerTaxon(PanelTemplate t, PanelOcc occ, MapBlock mapBlock) {
        // When occ is null, t.getID() is called here before the null check below, so t must not be
        // null in that case.
        super(t, (occ != null) ? occ : new PanelOcc(t.getID()), mapBlock);
        if (t != null) {
            p = (LayerTaxonProperties) t.getProperties();
        } else {
            p = new LayerTaxonProperties();
        }
    }

    @Override
    public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder ftBuilder) {
        if (data == null) {
            return; // no well analysis has been selected, so there will be no attributes
        }
        // Adds one Float attribute per data header, named prefix plus header ID.
        // setFeatureAttributes and the chart parameter placeholders must build exactly the same
        // names.
        data.getDataHeaders().forEach((dh) -> {
            ftBuilder.add(FEATURE_NAME_PREFIX+dh.idString(),Float.class);
        });
    }

    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder ftBuilder) {
        if (data == null) {
            return;
        }
        // Values from this map are set directly on the attributes declared in
        // addFeatureTypeAttributes.
        Map<DataSeries.DataPointHeader,Float> dataForWell = data.getDataForWell(well.getWellID());
        dataForWell.forEach((hdr,value) -> {
            String featureName = FEATURE_NAME_PREFIX+hdr.idString();
            ftBuilder.set(featureName, value);
            // has_data is only ever set to true, and only by a sampled header with a positive
            // value. Unsampled headers never mark a well as having data.
            if (!hdr.isUnsampled()) {
                if (value > 0) {
                    ftBuilder.set("has_data", Boolean.TRUE);
                }
            }
        });
    }

    @Override
    public void setData(ChartProperties cp) {
        // Stays zero unless the block uses boundary data ranges. Otherwise it is the block's scale
        // span, e.g. MAX 2500 minus MIN 1000 gives 1500.
        float blockScaleDuration = 0; // to hold child block extent
        if (getBlock().getProp().getDataRangeStyle() == MapBlockProperties.DataRangeStyle.BOUNDARIES) {
            blockScaleDuration = getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MAX)
                    - getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MIN);
        }

        // Both must be cleared before summarising, because getTracks refills keyData for
        // categories and genera. Without this, repeated calls would pile up stale key entries and
        // duplicate legend lines.
        keyData.clear();
        getBlock().clearLegendForLayer(getTemplateID());

        data = new DataSeries(blockScaleDuration);
        getBlock().getWellsWithLocation().forEach((w) -> {
            summariseWellData(data, w, cp);
        });

        // update the chart key
        if (p.group() == LayerTaxonProperties.Group.GROUP) {
            if (p.groupSet() != null) {
                try {
                    for (TxGroup g : p.groupSet().getGroups()) {
                        keyData.put(g.getID(), g);
                    }
                } catch (SQLException e) {
                    throw SuppressedSQLException.withoutRollback(e);
                }
                // When the chart key lists groups, the legend gets one line pointing to the key.
                // Otherwise it gets one coloured line per group, in HashMap order.
                if (cp.key != null && cp.key.txGroups) {
                    getBlock().addLegendItem(getTemplateID(), "Group set: " + p.groupSet().getName(), "(see chart key)");
                } else {
                    keyData.values().stream().map((o) -> (TxGroup) o)
                            .forEach((g) -> getBlock().addLegendItem(getTemplateID(), g.getColour(), g.getName()));
                }
            } else {
                getBlock().addLegendItem(getTemplateID(), "Group set unspecified.", "");
                LOGGER.log(Level.WARNING, "Group set is null in LayerTaxon, when data grouped by groups");
            }
        } else if (p.group() == LayerTaxonProperties.Group.CAT) {
            if (cp.key != null && cp.key.categories) {
                getBlock().addLegendItem(getTemplateID(), "Categories", "(see chart key)");
            } else {
                // Categories are sorted by mnemonic here, so the legend order is stable.
                keyData.values().stream()
                        .map((o) -> (Category) o)
                        .sorted(Comparator.comparing(Category::getMnemonic))
                        .forEach((c) -> getBlock().addLegendItem(getTemplateID(), c.getColour(), c.getMnemonic()));
            }
        } else if (p.group() == LayerTaxonProperties.Group.GENUS) {
            // Genera only get a single summary legend line, and putKeyData adds nothing for them.
            getBlock().addLegendItem(getTemplateID(), p.disc().getAdj() + " Genera", "colour coded taxa");
        }
    }

    /**
     * Add data to DataSeries about taxon fixes for the specified well.
     *
     * @param ds DataSeries to which the data will be added.
     * @param well Well being summarised
     * @param cp Chart's properties
     */
    private void summariseWellData(DataSeries ds, Well well, ChartProperties cp) {
        ScaleConverter sc = getBlock().getScaleConverter(well, cp);

        // The well's duration is recorded before the early returns, so wells without usable
        // analyses still have one.
        ds.setDurationForWell(well.getWellID(), (float) sc.getPlottableDuration());
        try {
            // Find all the analyses that can be used.
            List<Smpdtl> intervalAnalyses = new LinkedList<>();
            // An analysis is kept only if it is analysed, is not barren when barren analyses are
            // excluded, and its sample depth lies within the plottable range.
            for (Smpdtl sd : well.getAnalyses(p.disc(), null, 0)) {
                if (sd.isAnalysed() && !(p.isExcludeBarren() && sd.getBarren())
                        && sc.isWithinPlottableRange(well.getDepth(sd.getSample(), cp.correctDepths, cp.correctCuttings))) {
                    intervalAnalyses.add(sd);
                }
            }
            if (intervalAnalyses.isEmpty()) {
                return; // No data to plot. Return
            }
            // For categories and genera, only those present in these analyses become tracks, and
            // keyData grows as a side effect.
            List<TaxonTrack> tracks = getTracks(intervalAnalyses);
            if (tracks.isEmpty()) {
                return;
            }

            // The matrix is tracks by analyses and starts at zero. An analysis with no counted
            // occurrences keeps a zero column.
            double[][] normalisedAnalysisCounts = new double[tracks.size()][intervalAnalyses.size()];
            double[] normalisedCounts = new double[tracks.size()];

            int analyIndex = 0;
            for (Smpdtl sd : intervalAnalyses) {
                AbundanceScheme abn = null; // the abundance scheme used in this analysis if there is one.
                AnalystHeader hdr = well.getAnalystHeader(sd.getAnalystAbr(), p.disc().getChar(), sd.getAnalyNo(), false);
                if (hdr != null && hdr.getAbnSchID() > 0) {
                    abn = well.getDataModel().getAbundanceSchemeService().findAbundanceScheme(hdr.getAbnSchID()).orElse(null);
                }
                int[] trackTotals = new int[tracks.size()];
                for (int i = 0; i < tracks.size(); i++) {
                    // Taxon counting is more complicated than seen elsewhere because it is possible
                    // for multiple entries in a track to be present in the analysis
                    // e.g. when grouping on categories, there may be multiple Ostracod species.
                    trackTotals[i] = getCountForTrack(tracks.get(i), sd, abn);
                }
                // Each track's count is turned into its share of the analysis total. For example,
                // totals [3, 1] give 0.75 and 0.25.
                int analyTotal = Arrays.stream(trackTotals).sum();
                // Only add the result into the analysis track totals if there are occurrences
                // in the given analysis
                if (analyTotal > 0) {
                    for (int trackIndex = 0; trackIndex < trackTotals.length; trackIndex++) {
                        normalisedAnalysisCounts[trackIndex][analyIndex] = (double) trackTotals[trackIndex] / (double) analyTotal;
                    }
                }
                analyIndex++;
            }

            for (int i = 0; i < tracks.size(); i++) {
                // Get the total of the part totals for the given track
                double intervalTrackTotal = Arrays.stream(normalisedAnalysisCounts[i]).sum();
                // Averages over every kept analysis, including empty ones. For example, 0.75 in
                // one analysis and 0 in another gives 0.375.
                normalisedCounts[i] = intervalTrackTotal / (double) intervalAnalyses.size();
            }

            int groupIndex = 0;
            for (TaxonTrack t : tracks) {
                // Each track gets its share of the well's plottable duration, so the track values
                // for a well sum to at most that duration.
                t.addData(ds, well.getWellID(), ds.getDurationForWell(well.getWellID()) * (float) normalisedCounts[groupIndex]);
                groupIndex++;
            }
        } catch (SBException | SQLException sqlex) {
            // Checked exceptions are only printed, and tracks not yet added are left out for this
            // well. SuppressedSQLException is unchecked and still propagates.
            sqlex.printStackTrace();
        }
    }

    /**
     * Get the count for a particular track: the sum of the derived counts of
     * the non-caved, non-reworked occurrences that are members of the track.
     * @param abn Abundance scheme used in the analysis that has the occurrence
     * which may be members of the track. May be null.
     */
    private int getCountForTrack(TaxonTrack track, Smpdtl sd, AbundanceScheme abn) throws SQLException {
        int groupTotal = 0;
        // Caved and reworked occurrences are never counted. A track may match several occurrences
        // in one analysis.
        for (TaxonOcc occ : sd.getOccurUnsorted()) {
            if (track.isMember(occ.getTaxon())) {
                if (!occ.getCaved() && !occ.getReworked()) {
                    groupTotal += occ.getDerivedCount(abn, sd.getCoarse(), sd.getMedium(), sd.getFine());
                }
            }
        }
        return groupTotal;
    }

    /**
     * A Track is a Taxonomic grouping, such as a category or a genus, that
     * will have single colour on column chart of the grouping's Taxa.
     */
    private static abstract class TaxonTrack<T> {

        /**
         * Decides whether an occurrence's taxon is counted towards this track.
         */
        abstract boolean isMember(Taxon txn);

        abstract void addData(DataSeries ds, int wellID, float duration);
    }

    /**
     * Group set group track.
     */
    private class TxGroupTrack extends TaxonTrack<TxGroup> {

        final TxGroup group;

        TxGroupTrack(TxGroup g) {
            group = g;
        }

        @Override
        boolean isMember(Taxon taxon) {
            try {
                // Membership is tested using the synonym scheme from the properties.
                return group.isMember(taxon.getSpecID(), p.getSynSchID());
            } catch(SQLException e) {
                throw SuppressedSQLException.withoutRollback(e);
            }
        }

        @Override
        void addData(DataSeries ds, int wellID, float duration) {
            ds.addData(wellID, group.getID(), group.getName(), group.getColour(), duration);
        }
    }

    /**
     * Category track.
     */
    private static class CategoryTrack extends TaxonTrack<Category> {

        final Category category;

        CategoryTrack(Category c) {
            category = c;
        }

        @Override
        boolean isMember(Taxon txn) {
            // Membership is decided by matching the taxon's category mnemonic.
            return txn.getCatMnem().equals(category.getMnemonic());
        }

        @Override
        void addData(DataSeries ds, int wellID, float duration) {
            ds.addData(wellID, category.getMnemonic(), category.getName(), category.getColour(), duration);
        }
    }

    /**
     * Genus track.
     */
    private static class GenusTrack extends TaxonTrack<Genus> {

        final Genus genus;

        GenusTrack(Genus g) {
            this.genus = g;
        }

        @Override
        boolean isMember(Taxon txn) {
            // Membership is decided by genus ID alone.
            return txn.getGenID() == genus.getGenID();
        }

        @Override
        void addData(DataSeries ds, int wellID, float duration) {
            // The series ID is the genus colour in hex, so genera with equal colours share one ID.
            ds.addData(wellID, DataSeries.hexColour(genus.getColour()),
                    genus.toString(true), genus.getColour(), duration);
        }
    }

    /**
     * Get List of Tracks depending on set grouping method. If grouping by other
     * than group set, this requires knowledge of the analyses fixes.
     *
     * @param intervalAnalyses Analyses from the selection that will be included in the data.
     * This will be needed if grouping by category or genus.
     * @return List of Tracks
     * @see #keyData data for key generation is also generated within this method.
     */
    private List<TaxonTrack> getTracks(List<Smpdtl> intervalAnalyses) {
        // The switch covers every Group constant.
        return switch (p.group()) {
            case GROUP -> getGroupTracks();
            case CAT -> getCategoryTracks(intervalAnalyses);
            case GENUS -> getGenusTracks(intervalAnalyses);
        };
    }

    /**
     * Get a List of GroupTracks configured from a property group set.
     */
    private List<TaxonTrack> getGroupTracks() {
        if (p.groupSet() == null) {
            // With no group set there are no tracks, so summariseWellData adds nothing for any
            // well.
            return Collections.emptyList();
        }
        List<TaxonTrack> groupTracks = new LinkedList<>();
        // for groups, add all of them because we don't need occurrence list
        // to know if they are present
        try {
            p.groupSet().getGroups().forEach((g) -> {
                groupTracks.add(new TxGroupTrack(g));
            });
        } catch (SQLException e) {
            throw SuppressedSQLException.withoutRollback(e);
        }
        return groupTracks;
    }

    /**
     * Get a List of CategoryTracks with only those categories represented in
     * the provided List of analyses.
     */
    private List<TaxonTrack> getCategoryTracks(List<Smpdtl> intervalAnalyses) {
        Map<String, Category> catMap = new HashMap<>();
        for (Smpdtl sd : intervalAnalyses) {
            for (TaxonOcc to : sd.getOccurUnsorted()) {
                // Optional.get throws if no category matches the taxon's mnemonic.
                Category c = getBlock().getDb().getCategoryService()
                        .findCategory(to.getTaxon().getCatMnem()).get();
                catMap.put(c.getMnemonic(), c);
            }
        }
        // The HashMap de-duplicates by mnemonic. Sorting fixes the track order, and peek runs
        // because toList consumes the stream.
        return catMap.values().stream()
                .sorted(Comparator.comparing(Category::getMnemonic))
                .peek((cat) -> {
                    keyData.put(cat.getMnemonic(), cat);
                })
                .<TaxonTrack>map((cat) -> new CategoryTrack(cat))
                .toList();
    }

    /**
     * Get a List of GenusTracks with only those genus represented in
     * the provided List of analyses.
     */
    private List<TaxonTrack> getGenusTracks(List<Smpdtl> intervalAnalyses) {
        Map<Integer, Genus> genusMap = new HashMap<>();
        for (Smpdtl sd : intervalAnalyses) {
            for (TaxonOcc to : sd.getOccurUnsorted()) {
                // Optional.get throws if no genus matches the taxon's genus ID.
                Genus g = getBlock().getDb().getGenusService()
                        .findGenus(to.getTaxon().getGenID()).get();
                genusMap.put(g.getGenID(), g);
            }
        }
        // Genus tracks are not sorted, so their order follows the HashMap.
        return genusMap.values().stream()
                .peek((genus) -> {
                    keyData.put(genus.getGenID(), genus);
                })
                .<TaxonTrack>map((genus) -> new GenusTrack(genus))
                .toList();
    }

    @Override
    public int preferredSize() {
        return 1000;
    }

    @Override
    public Optional<String> getChartParameterString(ChartProperties cp) {
        if (data == null) {
            return Optional.empty();
        }
        StringBuilder uri = new StringBuilder("cht=p");
        uri.append("&chs=500x500");

        uri.append("&chd=t:");
        // Each placeholder names a feature attribute, so it is filled per well. The data and
        // colour lists both follow getDataHeaders, which keeps values and colours paired.
        data.getDataHeaders().forEach((header) -> uri.append("${" + FEATURE_NAME_PREFIX + header.idString() + "},"));
        // drop the trailing separator
        uri.delete(uri.length() - 1, uri.length());
        uri.append("&chco=")
                .append(data.getDataHeaders().stream()
                        .map(DataSeries.DataPointHeader::hexColour)
                        .collect(Collectors.joining(",")));
        uri.append("&sb_chtprop_bg=")
                .append(DataSeries.hexColour(cp.background));

        return Optional.of(uri.toString());
    }

    @Override
    public PanelProperties getProperties() {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass() {
        return LayerTaxonProperties.class;
    }

    @Override
    public String summaryString() {
        String groupString;
        switch (p.group()) {
            case GROUP ->
                groupString = "Group set";
            case CAT ->
                groupString = "Categories";
            case GENUS ->
                groupString = "Genus";
            // Only reached if Group gains a constant that is not listed here.
            default ->
                throw new MatchException(null, null);
        }
        return groupString;
    }

    @Override
    public void putKeyData(ChartProperties cp) {
        // Key data is only added when the chart has a key and that key shows the current grouping.
        // Genus grouping adds none.
        if (cp.key == null) {
            return;
        }
        switch (p.group()) {
            case GROUP: {
                if (!cp.key.txGroups) {
                    return;
                }
                keyData.values().stream()
                        .map((o) -> (TxGroup) o)
                        .forEach((txGroup) -> {
                            cp.getKeyData().putTxGroup(txGroup);
                        });
            }
            break;
            case CAT: {
                if (!cp.key.categories) {
                    return;
                }
                keyData.values().stream()
                        .map((o) -> (Category) o)
                        .forEach((category) -> {
                            cp.getKeyData().putCategory(category);
                        });
            }
            break;
        }
    }
}
