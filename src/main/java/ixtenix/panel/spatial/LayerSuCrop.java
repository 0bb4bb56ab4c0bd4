/*
 * Colours each located well on a map layer by the scheme unit found at the deepest displayed depth
 * (sub-crop), at the shallowest displayed depth (supra-crop), or both. setData must run before
 * setFeatureAttributes. For each well it stores, per crop type, the unit of the highest-hierarchy
 * zone spanning that depth. It then gathers the distinct units in getUage order, optionally maps
 * them to spectrum colours, and fills the legend. setFeatureAttributes writes one hex colour
 * attribute per crop type, and getChartParameterString builds a pie chart whose slice colours
 * refer to those same attribute names.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;
import ixtenix.util.colour.ColourUtils;

import model3.IGDIntervalZone;
import model3.IGDUnitBase;
import model3.IGDUnitClass;
import model3.Well;
import model3.exception.SuppressedSQLException;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

public class LayerSuCrop extends SBPointDataLayer
{
    private static final String FEATURE_ATTRIBUTE_NAME_SUCROP_COLOUR = "sucrop_colour";

    private final LayerSuCropProperties p;

    /**
     * Keyed by well ID. A well with no unit found still has an entry holding an empty map, which
     * is different from a well missing from the map.
     */
    private Map<Integer, EnumMap<LayerSuCropProperties.CropType, IGDUnitBase>> wellData;
    /**
     * Maps unit ID to spectrum colour. Null means units keep their own colours, and
     * setFeatureAttribute branches on exactly that.
     */
    private Map<Integer, Color> differentiatedColours;
    
    public LayerSuCrop(PanelTemplate template, PanelOcc panelOcc, MapBlock block)
    {
        super(template, panelOcc != null ? panelOcc : new PanelOcc(template.getID()), block);

        // With no template, default properties are used.
        if (template != null)
        {
            this.p = (LayerSuCropProperties) template.getProperties();
        }
        else
        {
            this.p = new LayerSuCropProperties();
        }
    }

    /**
     * The scheme ID is part of the name, so SUB with scheme 7 gives "sucrop_colour_SUB_7", and the
     * same crop type under another scheme gets a distinct attribute.
     */
    private String getColourFeatureAttributeName(LayerSuCropProperties.CropType cropType)
    {
        return FEATURE_ATTRIBUTE_NAME_SUCROP_COLOUR + "_" + cropType.name() + "_" + p.getIGDSchemeID();
    }

    @Override
    public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder builder)
    {
        switch (p.getCropType())
        {
            case SUB, SUPRA:
                builder.add(getColourFeatureAttributeName(p.getCropType()), String.class);
                break;
            // COMBINED declares both attributes, because setFeatureAttributes and the chart string
            // use both.
            case COMBINED:
                builder.add(getColourFeatureAttributeName(LayerSuCropProperties.CropType.SUB), String.class);
                builder.add(getColourFeatureAttributeName(LayerSuCropProperties.CropType.SUPRA), String.class);
                break;
            default:
                break;
        }
    }

    @Override
    public PanelProperties getProperties()
    {
        return p;
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass()
    {
        return LayerSuCropProperties.class;
    }

    @Override
    public void setData(ChartProperties cp)
    {
        // Both maps are reset, so units and colours from an earlier call do not carry over.
        wellData = new HashMap<>();
        differentiatedColours = null;
        getBlock().getWellsWithLocation().forEach(well -> summariseWellData(well, cp));

        getBlock().clearLegendForLayer(getTemplateID());

        // Units are merged across all wells and both crop types, with duplicates removed by
        // equals. They are ordered by getUage, so the legend and the palette follow that order.
        final List<IGDUnitBase> units = wellData.values().stream()
            .flatMap(m -> m.values().stream())
            .filter(Objects::nonNull)
            .distinct()
            .sorted(Comparator.comparingDouble(IGDUnitClass::getUage))
            .toList();

        // With SIMILARITY, the spectrum replaces unit colours only when ColourUtils.hasSimilar
        // finds near-identical colours among them.
        final boolean useSpectrum = switch (p.getColourOption())
        {
            case ALTERNATIVE -> true;
            case INHERIT -> false;
            case SIMILARITY -> {
                final List<Color> unitColours = units.stream().map(IGDUnitBase::getColour).collect(Collectors.toList());
                yield ColourUtils.hasSimilar(unitColours);
            }
        };

        if (useSpectrum)
        {
            // Palette index i goes to the i-th unit in getUage order, so three units take palette
            // colours 0, 1 and 2.
            final List<Color> palette = p.getSpectrum().getColours(units.size());
            differentiatedColours = IntStream.range(0, units.size())
                .boxed()
                .collect(Collectors.toMap(i -> units.get(i).getUnitID(), palette::get));

            // The legend uses the mapped colour, so legend entries match the feature colours.
            units.forEach(unit -> getBlock().addLegendItem(getTemplateID(), differentiatedColours.get(unit.getUnitID()), unit.getName()));
        }
        else
        {
            units.forEach(unit -> getBlock().addLegendItem(getTemplateID(), unit.getColour(), unit.getName()));
        }
    }

    private void summariseWellData(Well well, ChartProperties cp)
    {
        // The entry is created before the scheme check, so every located well gets a map even when
        // no scheme is set.
        wellData.put(well.getWellID(), new EnumMap<>(LayerSuCropProperties.CropType.class));

        if (p.getScheme() == null)
        {
            return;
        }

        final ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);

        switch (p.getCropType())
        {
            case SUB, SUPRA ->
                setSuCropUnit(well, scaleConverter, p.getCropType());

            // Each side is looked up on its own, at its own depth.
            case COMBINED -> {
                setSuCropUnit(well, scaleConverter, LayerSuCropProperties.CropType.SUPRA);
                setSuCropUnit(well, scaleConverter, LayerSuCropProperties.CropType.SUB);
            }
        }
    }

    private void setSuCropUnit(Well well, ScaleConverter scaleConverter, LayerSuCropProperties.CropType subOrSupra)
    {
        // SUB reads the MAX scale limit and SUPRA the MIN limit. COMBINED is rejected because
        // callers split it into the two sides.
        final Optional<Double> depthOption = switch (subOrSupra)
        {
            case SUB -> scaleConverter.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX);
            case SUPRA -> scaleConverter.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN);
            case COMBINED -> throw new IllegalArgumentException();
        };

        // With no depth limit, nothing is recorded for this crop type.
        if (depthOption.isEmpty())
        {
            return;
        }

        final double depth = depthOption.get();

        final Predicate<IGDIntervalZone> depthFilter = switch (subOrSupra)
        {
            // The two filters are half-open in opposite directions. For a zone from 100 to 200,
            // depth 100 matches SUB but not SUPRA, and depth 200 matches SUPRA but not SUB. At a
            // boundary, SUB takes the zone starting there and SUPRA the zone ending there.
            case SUB -> zone -> zone.getTopSample().getDepth() <= depth && zone.getBaseSample().getDepth() > depth;
            case SUPRA -> zone -> zone.getTopSample().getDepth() < depth && zone.getBaseSample().getDepth() >= depth;
            case COMBINED -> throw new IllegalArgumentException();
        };

        // Zones whose getUppZone is 0 or less are dropped, since that value is the key passed to
        // findUnitBase.
        final List<IGDIntervalZone> intervalsAtDepth = getBlock().getInterp(well)
            .getIGDList(p.getScheme().getIGDType(), p.getScheme().getID())
            .stream()
            .filter(depthFilter)
            .filter(zone -> zone.getUppZone() > 0)
            // Sorted by hierarchy so the last zone has the highest hierarchy value.
            .sorted(Comparator.comparingInt(IGDIntervalZone::getHier))
            .toList();

        try
        {
            if (!intervalsAtDepth.isEmpty())
            {
                // The last element has the highest getHier. Whatever findUnitBase returns,
                // including null, is stored.
                wellData.get(well.getWellID()).put(subOrSupra, p.getScheme().findUnitBase(intervalsAtDepth.get(intervalsAtDepth.size() - 1).getUppZone()));
            }
        }
        catch (SQLException e)
        {
            // The checked SQLException is rethrown unchecked, because this runs inside the forEach
            // lambda in setData.
            throw SuppressedSQLException.withoutRollback(e);
        }
    }

    @Override
    public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder)
    {
        // This returns quietly if setData has not run, or if the well was not among the located
        // wells.
        if (wellData == null || wellData.get(well.getWellID()) == null)
        {
            return;
        }

        boolean hasData = false;

        switch (p.getCropType())
        {
            // For SUB or SUPRA, has_data is set only when a unit was found. COMBINED always sets
            // it, even when both sides are missing.
            case SUB, SUPRA -> hasData = setFeatureAttribute(well.getWellID(), featureBuilder, p.getCropType());
            case COMBINED -> {
                setFeatureAttribute(well.getWellID(), featureBuilder, LayerSuCropProperties.CropType.SUB);
                setFeatureAttribute(well.getWellID(), featureBuilder, LayerSuCropProperties.CropType.SUPRA);

                hasData = true;
            }
        }

        if (hasData)
        {
            featureBuilder.set("has_data", true);
        }
    }

    private boolean setFeatureAttribute(int wellID, SimpleFeatureBuilder featureBuilder, LayerSuCropProperties.CropType cropType)
    {
        final IGDUnitBase unit = wellData.get(wellID).get(cropType);

        // A missing unit is drawn in UNSAMPLED_COLOUR.
        final Color unitColour = unit == null
            ? DataSeries.UNSAMPLED_COLOUR
            : differentiatedColours != null
                ? differentiatedColours.get(unit.getUnitID())
                : unit.getColour();

        featureBuilder.set(getColourFeatureAttributeName(cropType), DataSeries.hexColour(unitColour));

        return unit != null;
    }

    @Override
    public Optional<String> getChartParameterString(ChartProperties cp)
    {
        // The result is a 500 by 500 pie chart. A single crop type gives one full slice. COMBINED
        // gives two equal slices, supra first and sub second, starting at 180 degrees. Each colour
        // is a ${...} reference to the attribute written by setFeatureAttribute.
        final StringBuilder uriBuilder = new StringBuilder("cht=p");
        uriBuilder.append("&chs=").append(500).append("x").append(500);

        // Data
        switch (p.getCropType())
        {
            case SUB, SUPRA -> uriBuilder.append("&chd=t:100");
            case COMBINED -> uriBuilder.append("&chd=t:50,50");
        }

        // Colours
        uriBuilder.append("&chco=");
        switch (p.getCropType())
        {
            case SUB, SUPRA -> uriBuilder.append("${").append(getColourFeatureAttributeName(p.getCropType())).append("}");
            case COMBINED -> uriBuilder
                .append("${").append(getColourFeatureAttributeName(LayerSuCropProperties.CropType.SUPRA))
                .append("},")
                .append("${").append(getColourFeatureAttributeName(LayerSuCropProperties.CropType.SUB)).append("}");
        }

        uriBuilder.append("&sb_chtprop_bg=").append(DataSeries.hexColour(cp.background));
        uriBuilder.append("&sb_chtprop_startangle=180");

        return Optional.of(uriBuilder.toString());
    }

    @Override
    public int preferredSize()
    {
        return 300;
    }

    @Override
    public String summaryString()
    {
        return p.getCropType().toString();
    }
}
