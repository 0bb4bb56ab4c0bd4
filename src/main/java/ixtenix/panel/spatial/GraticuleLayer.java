package ixtenix.panel.spatial;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelProperties;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.style.Style;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.SLD;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;

/**
 * Map layer of grid lines every 5 degrees over the whole WGS84 extent. getProperties and
 * summaryString return null, and setData does nothing.
 */
public class GraticuleLayer extends SBLayerFactory {

    public GraticuleLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
        super(template, panelOcc, block);
    }

    @Override
    public PanelProperties getProperties() {
        return null;
    }

    @Override
    public void setData(ChartProperties cp) {

    }

    @Override
    public String summaryString() {
        return null;
    }

    @Override
    public Layer createLayer(ChartProperties cp) {
        SimpleFeatureType trackFeatureType = createTrackFeatureType();

        // Use a GeometricFactory to build individual Geometry objects
        // which each represent an interval
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

        SimpleFeatureBuilder lineFeatureBuilder = new SimpleFeatureBuilder(trackFeatureType);

        List<SimpleFeature> lineFeatures = new ArrayList<>();

        // Add the horizontal lines
        int x1 = -180;
        int x2 =  180;
        int y1 = -90;
        int y2 =  90;
        // The step must divide both 360 and 180, or the last lines stop short of the map edge.
        int d = 5;
        // Each line is split into 5-degree segments. There are 37 rows of 72 segments (2664), plus
        // 73 columns of 36 segments (2628) below, giving 5292 features.
        for (int y = y1; y <= y2; y = y + d) {
            // Uses < so that the last segment starts at 175 and ends exactly at 180.
            for (int x = x1; x < x2; x = x + d) {
                lineFeatures.add(buildLineFeature(lineFeatureBuilder, geometryFactory, x, y, x + d, y));
            }
        }

        // add the vertical lines
        for (int x = x1; x <= x2; x = x + d) {
            for (int y = y1; y < y2; y = y + d) {
                lineFeatures.add(buildLineFeature(lineFeatureBuilder, geometryFactory, x, y, x, y + d));
            }
        }

        SimpleFeatureCollection lineFeatureCollection = DataUtilities.collection(lineFeatures);

        // Set up style for lines: colour is blue, width is 1.0
        Style lineStyle = SLD.createLineStyle(Color.blue, 1.0f);

        Layer l = new FeatureLayer(lineFeatureCollection, lineStyle);

        return l;
    }

    /**
     * Creates a LineString feature from the supplied (x1, y1) and (x2, y2) coords
     *
     * @return the feature
     */
    public static SimpleFeature buildLineFeature(SimpleFeatureBuilder featureBuilder, GeometryFactory geometryFactory,
                             double x1, double y1, double x2, double y2) {
        LineString line = geometryFactory.createLineString(new Coordinate[] {
                new Coordinate(x1, y1), new Coordinate(x2, y2) });

        // add fills attributes in declared order, so the line goes to the_geom. buildFeature
        // resets the builder for reuse, and a null ID makes it generate one.
        featureBuilder.add(line);
        return featureBuilder.buildFeature(null);
    }

    /**
     * Creates the feature type for the grid lines: a single line geometry in WGS84.
     *
     * @return the feature type
     */
    public SimpleFeatureType createTrackFeatureType() {

        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Track");
        // x is longitude and y is latitude, in degrees, matching the loops above.
        builder.setCRS(DefaultGeographicCRS.WGS84); // <- Coordinate reference system
        // add attributes in order
        builder.add("the_geom", LineString.class);

        // build the type
        return builder.buildFeatureType();
    }
}
