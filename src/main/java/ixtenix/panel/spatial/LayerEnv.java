/*
 * Measures, for each located well, how much of the plottable interval each palaeoenvironment class
 * occupies, and exposes those amounts as per-class feature attributes and chart parameters.
 * setData visits the wells that have this layer's interpretation. There, summariseWellData shares
 * each environment interval's length evenly among its classes in a DataSeries and records each
 * scheme in keyData. The attribute, feature and chart methods all read that DataSeries under
 * matching env_v_ names, so setData must run before them.
 */
package ixtenix.panel.spatial;

import java.sql.SQLException;
import java.util.HashMap;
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

import model3.EnvScheme;
import model3.IGDIntervalEnv;
import model3.Well;
import model3.WellInterp;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;

public class LayerEnv extends SBPointDataLayer {

	private static final Logger LOGGER = Logger.getLogger(LayerEnv.class.getName());

	private LayerEnvProperties p;

	/**
	 * Null until the first setData. Each method that reads it returns early or empty while it is
	 * null.
	 */
	private DataSeries data;

	/**
	 * Schemes met in the last setData, keyed by scheme ID so each appears only once in the legend
	 * and key.
	 */
	private final HashMap<Integer, EnvScheme> keyData = new HashMap<>();


	public LayerEnv(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
		super(template, (panelOcc != null) ? panelOcc : new PanelOcc(template.getID()), block);

		if (template != null) {
			p = (LayerEnvProperties) template.getProperties();
		} else {
			p = new LayerEnvProperties();
		}

	}


	// /////////////////////////////////////////////////////////////////////////
	//
	// UNIQUE METHODS
	//
	// /////////////////////////////////////////////////////////////////////////
	@Override
	public void addFeatureTypeAttributes(SimpleFeatureTypeBuilder builder) {
		if (data == null) {
			return;
		}
		// One Float attribute per data header. The names must match those set in
		// setFeatureAttributes and the chart placeholders.
		data.getDataHeaders().forEach((dh) -> builder.add("env_v_" + dh.idString(), Float.class));
	}


	@Override
	public void setFeatureAttributes(Well well, SimpleFeatureBuilder featureBuilder) {
		if (data == null) {
			return;
		}
		Map<DataSeries.DataPointHeader, Float> dataForWell = data.getDataForWell(well.getWellID());
		for (Map.Entry<DataSeries.DataPointHeader, Float> entry : dataForWell.entrySet()) {
			DataSeries.DataPointHeader header = entry.getKey();
			Float value = entry.getValue();
			featureBuilder.set("env_v_" + header.idString(), value);
			LOGGER.log(Level.CONFIG, "{0} ({1})  {2} ({3}) = {4}",
					new Object[]{well.getWellName(), well.getWellID(), header.label(), header.idString(), value});

			// has_data is only ever set to true here, when a sampled class has a positive value.
			// Otherwise this method leaves it untouched.
			if (!header.isUnsampled() && (value > 0)) {
				featureBuilder.set("has_data", Boolean.TRUE);
			}
		}
	}


	@Override
	public void setData(ChartProperties cp) {

		// determine scale duration
		float blockScaleDuration = 0f;
		// obtain block data range
		if (getBlock().getProp().getDataRangeStyle() == MapBlockProperties.DataRangeStyle.BOUNDARIES) {
			// Only boundaries style gives a non-zero span, MAX minus MIN of the block's scale
			// limits. Any other style passes 0 to the DataSeries.
			blockScaleDuration = getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MAX)
				- getBlock().getProp().getScaleLimit(IBlockProperties.ScaleLimitType.MIN);
		}

		data = new DataSeries(blockScaleDuration);
		keyData.clear();

		getBlock().getWellsWithLocation().forEach((well) -> {
			WellInterp interp = getBlock().getInterp(well, getLayerInterpID());
			// interp may be null for this well
			if (interp != null) {
				summariseWellData(data, well, interp, cp);
			}
		});

		getBlock().clearLegendForLayer(getTemplateID());
		keyData.values().forEach((EnvScheme envScheme) -> {
			// add scheme to key (to be shown elsewhere)
			if ((cp.key != null) && cp.key.envSchemes) {
				getBlock().addLegendItem(getTemplateID(), "Scheme: " + envScheme.getName(), "(see chart key)");
			} else {
				for (int i = 1; i <= envScheme.getNClasses(); i++) {
					getBlock().addLegendItem(getTemplateID(), envScheme.getColour(i), envScheme.getTerm(i, true));
				}
			}
		});

	}


	private void summariseWellData(DataSeries ds, Well well, WellInterp interp, ChartProperties cp) {

		ScaleConverter scaleConverter = getBlock().getScaleConverter(well, cp);
		ds.setDurationForWell(well.getWellID(), (float) scaleConverter.getPlottableDuration());

		List<IGDIntervalEnv> envs = interp.getEnvs();
		try {
			for (IGDIntervalEnv env : envs) {
				float topSampleMD = (float) well.getDepth(env.getTopSample(), cp.correctDepths, cp.correctCuttings);
				float baseSampleMD = (float) well.getDepth(env.getBaseSample(), cp.correctDepths, cp.correctCuttings);
				// Intervals that fail the plottable range check are skipped. Kept intervals have
				// both ends converted and trimmed to the plotted scale.
				if (scaleConverter.isWithinPlottableRange(topSampleMD, baseSampleMD)) {
					float topValue = (float) scaleConverter.convertAndTrimMeasuredDepth(topSampleMD);
					float baseValue = (float) scaleConverter.convertAndTrimMeasuredDepth(baseSampleMD);
					// abs makes the length independent of which end converts to the larger value.
					float intervalDuration = Math.abs(topValue - baseValue);
					if (intervalDuration > 0) {
						// divide duration by number of classes to calculate 'per class'
						// duration to be added to each class
						float divisor = (env.getUd() - env.getUp()) + 1;
						EnvScheme scheme = env.getScheme();
						for (int ienv = env.getUp(); ienv <= env.getUd(); ienv++) {
							ds.addData(well.getWellID(), ienv, scheme.getTerm(ienv), scheme.getColour(ienv),
								intervalDuration / divisor);
						}

						keyData.put(scheme.getID(), scheme);
					}
				}
			}
		} catch (SQLException sqlex) {
			// An SQLException ends this well's loop after printing the trace. Amounts already
			// added for the well remain.
			sqlex.printStackTrace();
		}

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

		// Builds the parameters: one ${env_v_...} placeholder per header for per-well
		// substitution, then the header colours in the same order, then the chart background.
		StringBuilder uriBuilder = new StringBuilder("cht=p");
		uriBuilder.append("&chs=").append("500x500");
		// this should be width x height
		uriBuilder.append("&chd=t:");
		data.getDataHeaders().forEach((header) -> {
			uriBuilder.append("${" + "env_v_" + header.idString() + "},");
		});
		// Drops the trailing comma after the last placeholder.
		uriBuilder.delete(uriBuilder.length() - 1, uriBuilder.length());
		uriBuilder.append("&chco=").append(data.getDataHeaders().stream()
			//assume valid colours, which will be hex colours
			.map(DataSeries.DataPointHeader::hexColour)
			.collect(Collectors.joining(",")));
		// background colour
		uriBuilder.append("&sb_chtprop_bg=").append(DataSeries.hexColour(cp.background));

		return Optional.of(uriBuilder.toString());

	}


	@Override
	public PanelProperties getProperties() {
		return p;
	}


	@Override
	protected Class<? extends PanelProperties> getPropertiesClass() {
		return LayerEnvProperties.class;
	}


	@Override
	public String summaryString() {
		return "Palaeoenvironments";
	}


	@Override
	public void putKeyData(ChartProperties cp) {

		// Schemes go into the shared chart key only when that key shows environment schemes, which
		// matches the pointer-only legend in setData.
		if ((cp.key == null) || !cp.key.envSchemes) {
			return;
		}

		// one entry per scheme
		keyData.values().forEach((EnvScheme scheme) -> {
			cp.getKeyData().putEnvScheme(scheme);
		});

	}

}
