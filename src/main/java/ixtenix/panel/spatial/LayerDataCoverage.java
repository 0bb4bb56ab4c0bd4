/*
 * Colours each located well on a map by how densely analyses sample its plottable interval.
 * setData rebuilds a per-well count of analyses per unit length through summariseWellData, then
 * adds one legend item per band of the configured colour scale. setFeatureAttributes turns each
 * well's density into a colour and a has_data flag, so setData must run first.
 */
package ixtenix.panel.spatial;

import com.stratadata.util.depth.DepthUtils;

import java.awt.Color;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.data.ScaleConverter;
import ixtenix.panel.PanelProperties;
import ixtenix.util.colour.ColourScale;

import model3.Smpdtl;
import model3.Well;
import model3.exception.SuppressedSQLException;

import org.geotools.feature.simple.SimpleFeatureBuilder;

import util.SBException;

public class LayerDataCoverage extends SolidPointDataLayer {

	private static final String FEATURE_ATTRIBUTE_NAME_COVERAGE_COLOUR = "coverage_c";

	private LayerDataCoverageProperties p;

	// data for each well (keyed to well ID)
	private Map<Integer, Float> wellData;


	public LayerDataCoverage(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
		super(template, (panelOcc != null) ? panelOcc : new PanelOcc(template.getID()), block);

		if (template != null) {
			p = (LayerDataCoverageProperties) template.getProperties();
		} else {
			p = new LayerDataCoverageProperties();
		}

	}


	@Override
	String getColourFeatureAttributeName() {
		return FEATURE_ATTRIBUTE_NAME_COVERAGE_COLOUR;
	}


	@Override
	public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder) {

		Color wellColour;
		boolean hasData;

		// Wells that were never added, such as those with no positive plottable interval, are
		// drawn unsampled.
		if ((wellData != null) && (wellData.get(well.getWellID()) != null)) {
			wellColour = p.getScale().getColour(wellData.get(well.getWellID()));
			hasData = true;
		} else {
			wellColour = DataSeries.UNSAMPLED_COLOUR;
			hasData = false;
		}

		featureBuilder.set("has_data", hasData);
		featureBuilder.set(FEATURE_ATTRIBUTE_NAME_COVERAGE_COLOUR, DataSeries.hexColour(wellColour));

	}


	@Override
	public void setData(ChartProperties cp) {
		wellData = new HashMap<>();

		// clear legend prior to items being added in order to avoid duplicates
		getBlock().clearLegendForLayer(getTemplateID());
		getBlock().getWellsWithLocation().forEach((well) -> summariseWellData(wellData, well, cp));

		// A well with a positive interval but no matching analyses still gets 0. So this early
		// return happens only when no well has a positive interval.
		if (wellData.isEmpty()) {
			return;
		}

		List<ColourScale.ValueColour> scale = p.getScale().getScale();
		for (int i = 0; i < scale.size(); i++) {
			ColourScale.ValueColour valueColour = scale.get(i);
			String maxValueString;
			// Labels come from neighbouring upper bounds. Bounds of 1 and 5 followed by an open
			// band give "< 1", "1 - 5" and "> 5", and an open first band reads "all".
			if (valueColour.maxValue() == null) {
				maxValueString = (i == 0) ? "all" : "> " + scale.get(i - 1).maxValue();
			} else {
				maxValueString = (i == 0) ? "< " + valueColour.maxValue()
					: (scale.get(i - 1).maxValue() + " - " + valueColour.maxValue());
			}

			getBlock().addLegendItem(getTemplateID(), valueColour.colour(), "" + maxValueString);
		}

	}


	private void summariseWellData(Map<Integer, Float> wellData, Well well, ChartProperties cp) {

		ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);
		// Interval length in measured depth; !(x > 0) also rejects NaN.
		double totalDuration = scaleConverter.getPlottableDurationAsMeasuredDepth();
		if (!(totalDuration > 0)) {
			// zero-duration is invalid
			return;
		}

		// assume data type is 'analyses'
		try {
			List<Smpdtl> analyses = well.getAnalyses(null, null, 0);
			Predicate<Smpdtl> disciplinePredicate = smpdtl -> p.useDiscipline(smpdtl.getDiscipline());
			Predicate<Smpdtl> depthPredicate
				= smpdtl -> scaleConverter.isWithinPlottableRange(smpdtl.getSample().getDepth());
			// Counts the analyses that pass both the discipline filter and the depth range check.
			// An unset discipline accepts all of them.
			long nAnalyses = analyses.stream().filter(disciplinePredicate.and(depthPredicate)).count();
			// With scale units of metres, 12 analyses over 300 m give a density of 0.04.
			double coverageIndex = nAnalyses / DepthUtils.convFromM(totalDuration, p.getScaleUnits());
			wellData.put(well.getWellID(), (float) coverageIndex);

		} catch (SQLException sqlE) {
			// Database errors are rethrown unchecked, so one failing well ends the whole setData
			// loop.
			throw SuppressedSQLException.withoutRollback(sqlE);
		} catch (SBException sbe) {
			throw new RuntimeException(sbe);
		}

	}


	@Override
	public String summaryString() {
		return p.getCoverageDataType().toString() + " per " + p.getScaleUnits().getAbr();
	}


	@Override
	public PanelProperties getProperties() {
		return p;
	}


	@Override
	protected Class<? extends PanelProperties> getPropertiesClass() {
		return LayerDataCoverageProperties.class;
	}

}
