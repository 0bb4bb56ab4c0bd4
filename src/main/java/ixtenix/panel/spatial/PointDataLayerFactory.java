/*
 * Builds and caches a GeoTools map layer for a MapBlock. Each located well becomes a point feature
 * in EPSG:4326, and one more feature is a line joining the located chart wells in order. The list
 * of SBPointDataLayer objects passed to getLayer is kept as a snapshot and drives each stage: the
 * layers add attribute definitions to the feature type, fill those attributes per well, add
 * symbolizers to the data and selection rules, and may supply chart parameters. The layer is
 * rebuilt only when none is cached or the passed list differs from the snapshot. The style rules
 * hold the same selection filter object that setSelectedWells updates.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.graphics.map.SelectedWellIdsFilter;
import ixtenix.util.GeotoolsUtils;
import ixtenix.util.PointTransformationHelper;

import model3.Well;
import model3.WellHeader;

import org.apache.commons.lang3.StringUtils;
import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.style.ExternalGraphic;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.PointSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.data.DataUtilities;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.styling.StyleBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

/**
 * LayerFactory that creates geometry points at well positions.
 * 
 * This class is NOT thread-safe.
 *
 */
public class PointDataLayerFactory implements LayerFactory {

	private static final Logger LOGGER = Logger.getLogger(PointDataLayerFactory.class.getName());
	
	/**
	 * Used both as the feature type name and as the name the FeatureTypeStyle is built for, so the
	 * two stay matched.
	 */
	public static final String FEATURE_TYPE_NAME = "Well";

	/**
	 * Lower bound on a well's thickness ratio, so a thin interval still draws its chart at a fifth
	 * of the base size.
	 */
	private static double MIN_THICKNESS_CHART_SCALE_FACTOR = 0.2;

	private final MapBlock block;

	// Filter for setting different chart/marker symbolizer rules depending
	// on whether a well feature is selected or not
	private SelectedWellIdsFilter selectedWellIdsFilter = new SelectedWellIdsFilter();

	/**
	 * Null before the first build, after clearCachedLayer, during a build, and when the last build
	 * produced no features.
	 */
	private Layer cachedLayer;

	/**
	 * The layer list the current layer was built from, compared with the caller's list to decide
	 * whether to rebuild.
	 */
	private List<SBPointDataLayer> layerSnapshot = Collections.emptyList();

	/**
	 * In-memory source from the last build that produced features; clearing the cached layer does
	 * not clear it.
	 */
	private SimpleFeatureSource featureSource;


	public PointDataLayerFactory(MapBlock block) {
		this.block = block;
	}


	@Override
	public Layer getLayer(ChartProperties cp) {
		// Never builds; returns null until a build has produced a layer.
		return this.cachedLayer;
	}


	public Layer getLayer(ChartProperties cp, List<SBPointDataLayer> sbLayers) {
		// Lists are compared element by element with equals. The chart properties are not part of
		// the comparison, so an equal list returns the cached layer even if cp changed.
		if (this.cachedLayer == null || !Objects.equals(this.layerSnapshot, sbLayers)) {
			// The snapshot must be set before createLayer, which reads it for the feature type,
			// the attributes and the style.
			this.layerSnapshot = Collections.unmodifiableList(sbLayers);
			this.cachedLayer = createLayer(cp);
		}
		return this.cachedLayer;
	}


	public List<SBPointDataLayer> getLayerSnapshot() {
		// Returns a modifiable copy, so callers cannot change the snapshot through it.
		return new LinkedList<>(this.layerSnapshot);
	}

	@Override
	public Optional<Layer> getCachedLayer() {
		return Optional.ofNullable(this.cachedLayer);
	}

	@Override
	public Optional<SimpleFeatureSource> getFeatureSource() {
		return Optional.ofNullable(this.featureSource);
	}

	@Override
	public boolean clearCachedLayer() {
		// Returns true only when a layer was actually dropped.
		if (this.cachedLayer != null) {
			this.cachedLayer = null;
			return true;
		}
		return false;
	}

	/**
	 * Re-creates the cached layer if existing or creates a new layer.
	 *
	 * @param cp	ChartProperties
	 */
	@Override
	public void recreateLayer(ChartProperties cp) {
		// Rebuilds from the current snapshot; createLayer stores the result in cachedLayer itself.
		createLayer(cp);
	}

	public void setSelectedWells(List<Well> selectedWells) {
		// The style rules reference this same filter object, so they see the new selection.
		selectedWellIdsFilter.setSelectedWells(selectedWells);
	}


	/**
	 * Creates the layer and caches it. Returns null if there are no point
	 * data layers or no features were created.
	 *
	 * @return	the created layer, or null
	 */
	private Layer createLayer(ChartProperties cp) {

		// reset the cached layer to ensure that if this method throws an exception,
		// it won't output the outdated layer
		this.cachedLayer = null;

		if (this.layerSnapshot.isEmpty()) {
			return null;
		}

		SimpleFeatureType wellFeatureType = createWellFeatureType();
		List<SimpleFeature> features = new ArrayList<>();

		GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
		SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(wellFeatureType);

		// Base symbol size, truncated to an int before any scaling.
		int graphicSize = (int) this.block.getProp().getSymbolSize();

		// create one point feature per well with a location
		List<Well> wellsWithLocation = this.block.getWellsWithLocation();
		// Computed once, so every well's chart is sized relative to the thickest located well.
		double maxThickness = getMaxWellThickness(wellsWithLocation, cp);
		for (Well well : wellsWithLocation) {
			int chartSize = calculateChartSizeForWell(graphicSize, maxThickness, well, cp);
			// For example, a size of 10 becomes 28.35, which rounds to 28.
			chartSize = Math.round(chartSize * 2.8346457f);

			// Point already transformed to EPSG:4326, matching the feature type's CRS.
			Point point = getPoint(geometryFactory, well.getHeader());

			featureBuilder.set("the_geom", point);
			featureBuilder.set("well_id", well.getWellID());
			featureBuilder.set("well_name", well.getWellName());
			featureBuilder.set("well_code", well.getWellCode());
			// Falls back to the well name when the alternate name is blank.
			featureBuilder.set("well_alt_name",
					StringUtils.isNotBlank(well.getHeader().getWellAltName()) ? well.getHeader().getWellAltName() : well.getWellName());
			// For example, name "A-1" and code "X7" give "A-1 X7".
			featureBuilder.set("well_namecode", well.getWellName() + " " + well.getWellCode());
			featureBuilder.set("well_namealt", well.getWellName() +
					(StringUtils.isNotBlank(well.getHeader().getWellAltName()) ? " " + well.getHeader().getWellAltName() : ""));
			featureBuilder.set("chart_size", chartSize);

			if (well.getHeader() != null && well.getHeader().getColour() != null) {
				// Wells without a header colour are drawn with black.
				featureBuilder.set("well_c", DataSeries.hexColour(well.getHeader().getColour()));
			} else {
				featureBuilder.set("well_c", DataSeries.hexColour(Color.BLACK));
			}

			// Set fields for the chart row
			this.layerSnapshot.forEach(layer -> layer.setFeatureAttributes(well, featureBuilder));

			// buildFeature resets the builder, so one well's values never carry into the next. The
			// null id lets GeoTools generate one.
			features.add(featureBuilder.buildFeature(null));
		}

		// draw well line features
		List<Coordinate> wellCoordinates = new ArrayList<>();
		// The line follows the order of getChartWells, skipping chart wells that have no location.
		for (Well well : this.block.getChartWells()) {
			if (!wellsWithLocation.contains(well)) {
				continue;
			}

			Point point = getPoint(geometryFactory, well.getHeader());
			wellCoordinates.add(new Coordinate(point.getX(), point.getY()));
		}
		// A JTS LineString needs at least two coordinates, so with zero or one located chart well
		// no line feature is made.
		if (wellCoordinates.size() > 1) {
			LineString lineString = geometryFactory.createLineString(wellCoordinates.toArray(new Coordinate[wellCoordinates.size()]));
			featureBuilder.set("line_geom", lineString);
			// Because the builder was reset after the last well, only line_geom is set on this
			// feature; the_geom, has_data and the rest are null.
			features.add(featureBuilder.buildFeature(null));
		}

		// Reached only when there are no located wells and no line.
		if (features.isEmpty()) {
			return null;
		}

		this.featureSource = DataUtilities.source(features.toArray(new SimpleFeature[features.size()]));

		Style style = buildRuleStyle(cp);

		// The raw cast adapts the simple feature source to FeatureLayer's generic constructor.
		this.cachedLayer = new FeatureLayer((FeatureSource) this.featureSource, style);

		return this.cachedLayer;
	}

	private int calculateChartSizeForWell(int graphicSize, double maxThickness, Well well, ChartProperties cp) {
		int chartSize = graphicSize;
		// Scaling applies only when the option is on and at least one well has a positive
		// thickness; otherwise each well gets the base size.
		if (this.block.getProp().getScaleSymbolWithIntervalThickness() && maxThickness > 0) {
			Double thickness = this.block.getIntervalThickness(well, cp);
			if (thickness != null) {
				// For example, with a base of 10 and a max of 50, a thickness of 25 gives 0.5 and
				// size 5. A thickness of 5 gives 0.1, which is raised to 0.2 and gives size 2.
				double scaleFactor = thickness / maxThickness;
				scaleFactor = Math.max(scaleFactor, MIN_THICKNESS_CHART_SCALE_FACTOR);
				chartSize = (int) (chartSize * scaleFactor);
			}
		}
		return chartSize;
	}


	private double getMaxWellThickness(List<Well> wellsWithLocation, ChartProperties cp) {
		// -1 stays when no well has a thickness, which the size calculation's check for a value
		// above zero then ignores.
		double maxThickness = -1;
		for (Well well : wellsWithLocation) {
			Double thickness = this.block.getIntervalThickness(well, cp);
			if (thickness != null) {
				maxThickness = Math.max(maxThickness, thickness);
			}
		}
		return maxThickness;
	}


	private static HashMap<String, CoordinateReferenceSystem> sourceCRSs = new HashMap<>();
	private static HashMap<String, MathTransform> transforms = new HashMap<>();
	private static CoordinateReferenceSystem targetCRS = null;

	/**
	 * Creates the well's point and transforms it from the well's EPSG code to EPSG:4326.
	 */
	private Point getPoint(GeometryFactory geometryFactory, WellHeader wellHeader) {

		// Longitude is x and latitude is y; the header and both values must be non-null.
		Point point = geometryFactory.createPoint(new Coordinate(wellHeader.getLong_dec().doubleValue(), wellHeader.getLat_dec().doubleValue()));

		String epsgCode = wellHeader.getEpsgCode(true);

		// The header's EPSG code is the source CRS for this transform.
		return PointTransformationHelper.transformPoint(point, epsgCode, "EPSG:4326");
	}


	private SimpleFeatureType createWellFeatureType() {
		// define attributes of this simple feature
		SimpleFeatureTypeBuilder ftBuilder = new SimpleFeatureTypeBuilder();
		ftBuilder.setName(FEATURE_TYPE_NAME);

		CoordinateReferenceSystem crs = null;
		try {
			// A FactoryException is rethrown unchecked, which aborts the whole build.
			crs = GeotoolsUtils.getCRS("EPSG:4326");
		} catch (FactoryException e) {
			throw new RuntimeException(e);
		}
		ftBuilder.setCRS(crs);
		ftBuilder.add("the_geom", Point.class);
		ftBuilder.add("well_id", Integer.class);
		// The 15-character limits apply to names and codes; the combined fields allow 30.
		ftBuilder.length(15).add("well_name", String.class);
		ftBuilder.length(15).add("well_code", String.class);
		ftBuilder.length(15).add("well_alt_name", String.class);
		ftBuilder.length(30).add("well_namecode", String.class);
		ftBuilder.length(30).add("well_namealt", String.class);

		ftBuilder.add("well_c", String.class);
		// This class never sets has_data; only the layers' setFeatureAttributes can. Whether it is
		// null chooses between the primary and dataNotSet rules.
		ftBuilder.add("has_data", Boolean.class);
		ftBuilder.add("chart_size", Integer.class);
		ftBuilder.add("line_geom", LineString.class);

		// Layer-specific attributes follow the fixed ones in the feature type.
		this.layerSnapshot.forEach(layer -> layer.addFeatureTypeAttributes(ftBuilder));

		SimpleFeatureType type = ftBuilder.buildFeatureType();
		return type;
	}


	/**
	 * Create a Style to draw points using rules
	 */
	private Style buildRuleStyle(ChartProperties cp) {

		StyleBuilder sb = new StyleBuilder();
		StyleFactory sf = CommonFactoryFinder.getStyleFactory();
		FilterFactory ff = CommonFactoryFinder.getFilterFactory();

		List<Rule> rules = new LinkedList<>();

		// Wells which have data
		Rule primaryRule = sf.createRule();
		primaryRule.setName("primary");
		// Features with a has_data value get the chart graphic; those without it get the layers'
		// dataNotSet symbolizers instead.
		primaryRule.setFilter(ff.not(ff.isNull(ff.property("has_data"))));

		// Null when no layer supplies chart parameters, which leaves this rule without
		// symbolizers.
		Symbolizer chartSymbolizer = createChartSymbolizer(cp);
		if (chartSymbolizer != null) {
			primaryRule.symbolizers().add(chartSymbolizer);
		}

		// Wells without data
		Rule dataNotSetRule = sf.createRule();
		dataNotSetRule.setName("dataNotSet");
		dataNotSetRule.setFilter(ff.isNull(ff.property("has_data")));

		// Selected Wells
		Rule selectedWellRule = sf.createRule();
		selectedWellRule.setName("selectedWells");
		selectedWellRule.setFilter(this.selectedWellIdsFilter);

		// Not selected Wells
		Rule notSelectedWellRule = sf.createRule();
		notSelectedWellRule.setName("notSelectedWells");
		// The negation makes the two selection rules complementary, so each feature matches
		// exactly one of them.
		Filter notSelectedWellFilter = ff.not(this.selectedWellIdsFilter);
		notSelectedWellRule.setFilter(notSelectedWellFilter);

		// Let each layer add its symbolizers to the rules
		this.layerSnapshot.forEach(layer -> {
			dataNotSetRule.symbolizers().addAll(layer.getDataNotSetSymbolizers(cp));
			selectedWellRule.symbolizers().addAll(layer.getSelectedWellSymbolizers(cp));
			selectedWellRule.symbolizers().addAll(layer.getAllFeaturesSymbolizers(cp));
			notSelectedWellRule.symbolizers().addAll(layer.getNotSelectedWellSymbolizers(cp));
			notSelectedWellRule.symbolizers().addAll(layer.getAllFeaturesSymbolizers(cp));
		});

		// A feature can match one data rule and one selection rule, so it can be drawn with
		// symbolizers from both.
		FeatureTypeStyle featureTypeStyle = sb.createFeatureTypeStyle(FEATURE_TYPE_NAME
				, new Rule[] {primaryRule, dataNotSetRule, selectedWellRule, notSelectedWellRule});

		// Then add them to the Style overall
		Style style = sb.createStyle();
		style.featureTypeStyles().add(featureTypeStyle);
		return style;
	}

	/**
	 * Returns null if no layer provides chart parameters.
	 *
	 * @param cp	ChartProperties
	 */
	private Symbolizer createChartSymbolizer(ChartProperties cp) {
		StyleBuilder builder = new StyleBuilder();
		FilterFactory ff = CommonFactoryFinder.getFilterFactory();

		// Merge all the possible chart URI options from the layers together.
		// If no chart options, don't draw anything
		List<String> chartStrings = this.layerSnapshot.stream()
				.map(layer -> layer.getChartParameterString(cp))
				.flatMap(Optional::stream)
				.toList();
		if (chartStrings.isEmpty()) {
			return null;
		}

		int graphicSize = (int) (this.block.getProp().getSymbolSize() * 100.0f);

		String DELIMETER = "~";

		// Generate the chart parameter string
		StringBuilder uriBuilder = new StringBuilder("http://chart?");
		uriBuilder.append("symsize=").append("${chart_size}").append(DELIMETER);
		uriBuilder.append(String.join(DELIMETER, chartStrings));

		// Create the Graphic, attach in Point Symbolizer and return
		Graphic graphic = builder.createGraphic();
		graphic.setSize(ff.literal(5));

		// The default symbols are cleared so the chart graphic comes first.
		graphic.graphicalSymbols().clear();
		ExternalGraphic eg = builder.createExternalGraphic(uriBuilder.toString(), "application/chart");
		try {
			// getLocation declares MalformedURLException, which is rethrown unchecked.
			LOGGER.log(Level.FINE, "" + eg.getLocation());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		graphic.graphicalSymbols().add(eg);
		// A gray circle follows the chart graphic, to be used when the chart graphic cannot be
		// rendered.
		graphic.graphicalSymbols().add(builder.createMark("circle", Color.GRAY, Color.BLACK, 1));
		PointSymbolizer ps = builder.createPointSymbolizer(graphic, "the_geom");

		Map<String, String> options = ps.getOptions();
		// Marks these symbols as obstacles, so labels avoid overlapping them.
		options.put("labelObstacle", "true");

		return ps;
	}
}
