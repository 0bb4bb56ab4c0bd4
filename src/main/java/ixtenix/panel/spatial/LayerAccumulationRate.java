/*
 * Colours each located well on a map by the true vertical thickness of the block's scale interval,
 * or by that thickness per unit of age. setData has summariseWellData work out one raw value per
 * well, rescales all of them to 0–1 using their min and max, and rebuilds the legend.
 * setFeatureAttributes then reads the rescaled values to pick a spectrum colour for each well, so
 * setData must run before features are built.
 */
package ixtenix.panel.spatial;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import ixtenix.block.BlockProperties;
import ixtenix.block.IBlockProperties;
import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;

import model3.Well;

import org.geotools.feature.simple.SimpleFeatureBuilder;

import util.SB;

public class LayerAccumulationRate extends SolidPointDataLayer {

	private static final String FEATURE_ATTRIBUTE_NAME_ACCMRATE_COLOUR = "accmrate_c";

	private LayerAccumulationRateProperties p;

	/**
	 * Normalised value per well ID, rebuilt by each setData. Before the first call it is null, and
	 * every well is drawn as unsampled.
	 */
	private Map<Integer, Float> wellData; // keyed to well ID

	/**
	 * Raw range from the last setData that found data; it is used only for the legend labels.
	 */
	private float min, max;

	private BlockProperties.ScaleType scaleType;


	/**
	 * A null panel occurrence is replaced by one made from the template ID. Without a template,
	 * default properties are used.
	 */
	public LayerAccumulationRate(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
		super(template, (panelOcc != null) ? panelOcc : new PanelOcc(template.getID()), block);

		if (template != null) {
			p = (LayerAccumulationRateProperties) template.getProperties();
		} else {
			p = new LayerAccumulationRateProperties();
		}

	}


	@Override
	String getColourFeatureAttributeName() {
		return FEATURE_ATTRIBUTE_NAME_ACCMRATE_COLOUR;
	}


	@Override
	public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder) {

		Color wellColour;
		boolean hasData;

		// Wells absent from the map, including any that summariseWellData rejected, get the
		// unsampled colour and has_data false.
		if ((wellData != null) && (wellData.get(well.getWellID()) != null)) {
			wellColour = p.getSpectrum().getColour(wellData.get(well.getWellID()));
			hasData = true;
		} else {
			wellColour = DataSeries.UNSAMPLED_COLOUR;
			hasData = false;
		}

		featureBuilder.set("has_data", hasData);
		featureBuilder.set(FEATURE_ATTRIBUTE_NAME_ACCMRATE_COLOUR, DataSeries.hexColour(wellColour));

	}


	@Override
	public void setData(ChartProperties cp) {

		HashMap<Integer, Float> rawWellData = new HashMap<>();
		wellData = new HashMap<>();

		// clear legend prior to items being added in order to avoid duplicates
		getBlock().clearLegendForLayer(getTemplateID());
		getBlock().getWellsWithLocation().forEach((well) -> summariseWellData(rawWellData, well, cp));

		// With no usable well the legend stays cleared, wellData stays empty, and min and max keep
		// their earlier values.
		if (rawWellData.isEmpty()) {
			return;
		}

		min = 100000000; // arbitrarily high min. max
		max = 0; // arbitrarily low max - slightly risky!

		for (Float f : rawWellData.values()) {
			if (f < min) {
				min = f;
			}
			if (f > max) {
				max = f;
			}
		}

		for (Integer key : rawWellData.keySet()) {
			float rawValue = rawWellData.get(key);
			float normValue;
			// With min 2 and max 8, a raw 5 becomes (5 − 2) / 6 = 0.5. When all values are equal,
			// every well gets 0 and there is no division by zero.
			if (max - min > 0) {
				normValue = (rawValue - min) / (max - min);
			} else {
				// all values must be equal - set normalised value to 0
				normValue = rawValue - min;
			}
			wellData.put(key, normValue);
		}

		// The lowest colour is always labelled. The four further stops are added only for a
		// non-zero range, so min 2 and max 8 give labels 2, 3.5, 5, 6.5 and 8, each rounded to two
		// significant figures.
		getBlock().addLegendItem(getTemplateID(), p.getSpectrum().getColour(0), "" + SB.roundToSignificantFigures(min, 2));

		if ((max - min) > 0) {
			getBlock().addLegendItem(getTemplateID(), p.getSpectrum().getColour(0.25f),
				"" + SB.roundToSignificantFigures(min + ((max - min) / 4), 2));
			getBlock().addLegendItem(getTemplateID(), p.getSpectrum().getColour(0.5f),
				"" + SB.roundToSignificantFigures(min + ((max - min) / 2), 2));
			getBlock().addLegendItem(getTemplateID(), p.getSpectrum().getColour(0.75f),
				"" + SB.roundToSignificantFigures(min + ((max - min) * 3 / 4), 2));
			getBlock().addLegendItem(getTemplateID(), p.getSpectrum().getColour(1), "" + SB.roundToSignificantFigures(max, 2));
		}

	}


	/**
	 * Adds at most one entry, keyed by well ID. A missing depth limit, a failed conversion or a
	 * non-positive span leaves the well out.
	 */
	private void summariseWellData(Map<Integer, Float> wellData, Well well, ChartProperties cp) {

		ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);

		Double minMD = scaleConverter.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MIN).orElse(null);
		Double maxMD = scaleConverter.getScaleLimitAsMeasuredDepth(IBlockProperties.ScaleLimitType.MAX).orElse(null);
		if ((minMD == null) || (maxMD == null)) {
			return;
		}

		Double minTVD = scaleConverter.convert(minMD, BlockProperties.ScaleType.MD, BlockProperties.ScaleType.TVD);
		Double maxTVD = scaleConverter.convert(maxMD, BlockProperties.ScaleType.MD, BlockProperties.ScaleType.TVD);
		if ((minTVD == null) || (maxTVD == null)) {
			return;
		}
		double totalDurationTVD = maxTVD - minTVD;
		// Written as !(x > 0) so that NaN is rejected along with zero and negative thickness.
		if (!(totalDurationTVD > 0)) {
			// zero-thickness is invalid
			return;
		}

		double thickness, durationTime;

		// Lithostrat style stores plain thickness in the chosen units, and boundaries style stores
		// thickness per unit of age. Any other style stores nothing.
		switch (getBlock().getProp().getDataRangeStyle()) {
			case LITHOSTRAT:

				thickness = DepthUtils.convFromM(totalDurationTVD, p.getScaleUnits());
				wellData.put(well.getWellID(), (float) thickness);
				break;

			case BOUNDARIES:

				Double minAGE = scaleConverter.convert(minMD, BlockProperties.ScaleType.MD, BlockProperties.ScaleType.AGE);
				Double maxAGE = scaleConverter.convert(maxMD, BlockProperties.ScaleType.MD, BlockProperties.ScaleType.AGE);
				if ((minAGE == null) || (maxAGE == null)) {
					return;
				}
				durationTime = maxAGE - minAGE;
				if (!(durationTime > 0)) {
					// zero-duration is invalid
					return;
				}

				// In metres, 150 of section between ages 10 and 13 gives 150 / 3 = 50 per unit of
				// age.
				double accumulationRate = DepthUtils.convFromM(totalDurationTVD, p.getScaleUnits()) / durationTime;
				wellData.put(well.getWellID(), (float) accumulationRate);

				break;

		}

	}


	@Override
	public String summaryString() {
		String s;
		// Gives the unit label for the value stored under the same data range style.
		switch (getBlock().getProp().getDataRangeStyle()) {
			case BOUNDARIES:
				s = p.getScaleUnits().getAbr() + " per " + "Ma";
				break;
			case LITHOSTRAT:
				s = p.getScaleUnits().getAbr() + " total";
				break;
			default:
				// should never happen
				throw new MatchException(null, null);
		}
		return s;
	}


	@Override
	public PanelProperties getProperties() {
		return p;
	}


	@Override
	protected Class<? extends PanelProperties> getPropertiesClass() {
		return LayerAccumulationRateProperties.class;
	}

}
