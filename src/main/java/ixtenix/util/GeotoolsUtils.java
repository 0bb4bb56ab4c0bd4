package ixtenix.util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.api.data.FeatureSource;
import org.geotools.api.data.FileDataStore;
import org.geotools.api.data.FileDataStoreFinder;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.feature.type.FeatureType;
import org.geotools.api.feature.type.GeometryDescriptor;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.geometry.MismatchedDimensionException;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CRSAuthorityFactory;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.api.style.AnchorPoint;
import org.geotools.api.style.Displacement;
import org.geotools.api.style.Font;
import org.geotools.api.style.PointPlacement;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.api.style.TextSymbolizer;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.Position2D;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.SLD;
import org.geotools.util.factory.Hints;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

// Various GeoTools functions
public class GeotoolsUtils {
    private static final Logger LOGGER = Logger.getLogger(GeotoolsUtils.class.getName());

    // Checks whether the passed FeatureType is a point or multipoint feature type
    // By checking its Geometry binding class
    public static boolean isPointFeatureType(FeatureType type) {
        // The type must have a default geometry; Multi types count as points too.
        GeometryDescriptor desc = type.getGeometryDescriptor();
        Class<?> clazz = desc.getType().getBinding();
        boolean isPoint = Point.class.isAssignableFrom(clazz) || MultiPoint.class.isAssignableFrom(clazz);
        return isPoint;
    }

    // Creates a GeoTools Layer from a shapefile
    public static Layer buildLayerFromShapefile(String path) throws IOException {
        File file = new File(path);
        FileDataStore store = null;
        // The path must name a file some FileDataStore can open; the store is used without a null
        // check.
        store = FileDataStoreFinder.getDataStore(file);
        SimpleFeatureSource featureSource = store.getFeatureSource();
        // The default style is picked from the schema's geometry kind.
        org.geotools.api.style.Style style = SLD.createSimpleStyle(featureSource.getSchema());
        return new FeatureLayer((FeatureSource) featureSource, style);
    }

    public static Layer buildPointLayer() {
        // Create point FeatureType (SimpleFeatureType) and GeometryFactory for creating points
        SimpleFeatureType POINT = createPointFeatureType();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

        // Create some individual points with some attributes in a list
        Color color = Color.blue;
        // One builder serves all points, since buildFeature clears its values after each feature.
        SimpleFeatureBuilder pointFeatureBuilder = new SimpleFeatureBuilder(POINT);
        List<SimpleFeature> pointFeatures = new ArrayList<>();
        pointFeatures.add(buildPointFeature(pointFeatureBuilder, geometryFactory, "A",  0.0,  51.0));
        pointFeatures.add(buildPointFeature(pointFeatureBuilder, geometryFactory, "B",  1.0,  51.0));
        pointFeatures.add(buildPointFeature(pointFeatureBuilder, geometryFactory, "C", -1.0,  52.0));
        pointFeatures.add(buildPointFeature(pointFeatureBuilder, geometryFactory, "C", -4.0,  56.0));
        pointFeatures.add(buildPointFeature(pointFeatureBuilder, geometryFactory, "D", -3.0,  52.0));

        // Create a FeatureCollection from the list of points
        SimpleFeatureCollection pointFeatureCollection = DataUtilities.collection(pointFeatures);

        // Style for circles
        org.geotools.api.style.Style style = SLD.createPointStyle("Circle", color, null, 0.5f, 10);
        // The five fixed points are in WGS84 longitude/latitude, matching createPointFeatureType.
        return new FeatureLayer(pointFeatureCollection, style);
    }

    // Create a grid for testing how coordinates go
    // Grid in a GeoTools layer
    // x1,y1,x2,y2 are grid points
    public static Layer buildLineGrid(int x1,int y1,int x2,int y2) {
        // Create line FeatureType (SimpleFeatureType) and GeometryFactory for creating lines
        SimpleFeatureType LINE = createLineFeatureType();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

        // Create the individual grid lines in a list
        Color color = Color.red;
        SimpleFeatureBuilder lineFeatureBuilder = new SimpleFeatureBuilder(LINE);
        List<SimpleFeature> lineFeatures = new ArrayList<>();
        // Lines bound unit cells from (x1,y1) to (x2+1,y2+1). For 0,0,1,1 the first loop adds 3
        // rows of 2 horizontal segments, the second adds 3 columns of 2 vertical segments, giving
        // a 2 by 2 grid.
        for(int y=y1;y<=y2+1;y++)
            for(int x=x1;x<=x2;x++)
                lineFeatures.add(buildLineFeature(lineFeatureBuilder, geometryFactory, x, y, x+1, y));
        for(int x=x1;x<=x2+1;x++)
            for(int y=y1;y<=y2;y++)
                lineFeatures.add(buildLineFeature(lineFeatureBuilder, geometryFactory, x, y, x, y+1));

        // Create a FeatureCollection from the list of lines
        SimpleFeatureCollection lineFeatureCollection = DataUtilities.collection(lineFeatures);
        org.geotools.api.style.Style lineStyle = SLD.createLineStyle(color, 1.0f);
        return new FeatureLayer(lineFeatureCollection, lineStyle);
    }

    // Build a point feature - needs a geometry factory passed in for efficiency
    public static SimpleFeature buildPointFeature(SimpleFeatureBuilder featureBuilder, GeometryFactory geometryFactory, String name, double x,
            double y) {
        Point point = geometryFactory.createPoint(new Coordinate(x, y));
        // Values must be added in attribute order: geometry, Name, then number, as set in
        // createPointFeatureType.
        featureBuilder.add(point);
        featureBuilder.add(name);
        featureBuilder.add(1);
        // A null ID lets the builder generate one.
        return featureBuilder.buildFeature(null);
    }

    public static SimpleFeature buildLineFeature(SimpleFeatureBuilder featureBuilder, GeometryFactory geometryFactory, double x1, double y1, double x2, double y2) {
        LineString line = geometryFactory.createLineString(new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x2, y2)});
        // The line type has only a geometry attribute, so nothing else is added.
        featureBuilder.add(line);
        return featureBuilder.buildFeature(null);
    }

    /**
     * Create a FeatureType containing a Geometry and some attributes
     */
    public static SimpleFeatureType createPointFeatureType() {
        // Use a SimpleFeatureTypeBuilder to add a Geometry attributor with a default CRS (WGS84) and some label attributes of various data types
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Location");
        builder.setCRS(DefaultGeographicCRS.WGS84); // <- Coordinate reference system
        builder.add("the_geom", Point.class);
        // Name values are declared at most 15 characters.
        builder.length(15).add("Name", String.class); // <- 15 chars wide 
        builder.add("number", Integer.class); 
        SimpleFeatureType POINT = builder.buildFeatureType();
        return POINT;
    }

    public static SimpleFeatureType createLineFeatureType() {
        // Use a SimpleFeatureTypeBuilder to add a Geometry attributor with a default CRS (WGS84)
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Location");
        builder.setCRS(DefaultGeographicCRS.WGS84); // <- Coordinate reference system
        builder.add("the_geom", LineString.class);
        SimpleFeatureType LINE = builder.buildFeatureType();
        return LINE;
    }
    
    
    // Create a layer based on the passed ReferencedEnvelope
    // Objects will be of colour c
    public static Layer getEnvelopeLayer(ReferencedEnvelope env, Color c) {
        // Five extra points per side give a ring of 25 coordinates in the envelope's CRS.
        Polygon p = GeotoolsUtils.envelopeToPoly(env, 5);
        return GeotoolsUtils.polygonToLayer(p, env.getCoordinateReferenceSystem(), c);
    }

    // Creates a ReferencedEnvelope
    // x1,x2 give the x range and y1,y2 the y range
    // The CRS is given by the EPSG authority code in crsString, e.g. "EPSG:32760"
    // Will throw an exception if the CRS is not specified correctly
    public static ReferencedEnvelope buildEnvelope(String crsString, double x1, double x2, double y1, double y2) throws Exception {
        // CRS givs coordinate reference system information and is built from a known EPSG authority code
        CoordinateReferenceSystem crs = CRS.decode( crsString );


        // Axis order follows the GeoTools default for the code, not the longitude-first hint used
        // in getCRS.
        ReferencedEnvelope e = new ReferencedEnvelope(x1, x2, y1, y2, crs);
        return e;
    }
    /**
    * Convert a JTS Polygon into a FeatureLayer.
    * The SimpleFeatureType includes geometry only.
    * 
    * @param p
    * @return Layer representing the polygon.
    */
    public static Layer polygonToLayer(Polygon p, CoordinateReferenceSystem crs, Color c) {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Poly");
        builder.setCRS(crs);
        builder.add("the_geom", Polygon.class);

        // Build the type
        SimpleFeatureType POLY = builder.buildFeatureType();
        JTSFactoryFinder.getGeometryFactory();
        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(POLY);

        List<SimpleFeature> features = new ArrayList<>();

        // The layer always holds exactly one feature, the given polygon.
        featureBuilder.add(p);
        features.add(featureBuilder.buildFeature(null));

        SimpleFeatureCollection featureCollection = DataUtilities.collection(features);
        SLD.createPolygonStyle(c,null,0);

        // Create a basic SLD style so we can see something
        // outline only, colour c
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();
        Stroke stroke = sf.createStroke(ff.literal(c), ff.literal(50.0f));
        // The null fill leaves the polygon unfilled; only the outline in colour c is drawn.
        org.geotools.api.style.Style s = SLD.wrapSymbolizers(sf.createPolygonSymbolizer( stroke, null, (String) null ));

        return new FeatureLayer(featureCollection, s);
    }
    
    // Example JTS function that makes a Polygon from an Envelope
    // Optionally adding points along the sides of the polygon
    // Note that the result has clockwise point order
    // First point of resulting Polygon is the min, let's assume SW corner
    public static Polygon envelopeToPoly(Envelope e, int extraPointsPerSide) {
        //  The polygon is just a list of coordinates
        List<Coordinate> coords = new ArrayList<>();
// Add starting coordinate - corresponding to min x and min y 
        coords.add(new Coordinate(e.getMinX(), e.getMinY()));
        // Add optional extra points along the side of the rectangle
        if (extraPointsPerSide > 0) {
            // Extra points split each side evenly, e.g. an envelope 0..10 by 0..4 with one extra
            // point per side gives (0,0),(0,2),(0,4),(5,4),(10,4),(10,2),(10,0),(5,0),(0,0). Zero
            // or negative counts add only the corners.
            double ySpace = e.getHeight() / (extraPointsPerSide + 1);
            for (int i = 0; i < extraPointsPerSide; i++) {
                coords.add(new Coordinate(e.getMinX(), e.getMinY() + ySpace*(i+1)));
            }
        }
// Add NW corner coordinate
        coords.add(new Coordinate(e.getMinX(), e.getMaxY()));
        // Add optional extra points along the side of the rectangle
        if (extraPointsPerSide > 0) {
            double xSpace = e.getWidth() / (extraPointsPerSide + 1);
            for (int i = 0; i < extraPointsPerSide; i++) {
                coords.add(new Coordinate(e.getMinX() + xSpace*(i+1), e.getMaxY()));
            }
        }
// Add NE corner coordinate
        coords.add(new Coordinate(e.getMaxX(), e.getMaxY()));
        if (extraPointsPerSide > 0) {
            double ySpace = e.getHeight() / (extraPointsPerSide + 1);
            for (int i = 0; i < extraPointsPerSide; i++) {
                coords.add(new Coordinate(e.getMaxX(), e.getMaxY() - ySpace*(i+1)));
            }
        }
// Add SE corner coordinate
        coords.add(new Coordinate(e.getMaxX(), e.getMinY()));
        if (extraPointsPerSide > 0) {
            double xSpace = e.getWidth() / (extraPointsPerSide + 1);
            for (int i = 0; i < extraPointsPerSide; i++) {
                coords.add(new Coordinate(e.getMaxX() - xSpace*(i+1), e.getMinY()));
            }
        }
// Repeat first coordinate from SW corner to close the polygon
// no need to add more nodes, assuming clockwise point addition
        coords.add(new Coordinate(e.getMinX(), e.getMinY()));

// Get the geometry factory - a bit of JTSfactory boilerplate
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        // The ring is closed because the last coordinate repeats the first; createLinearRing
        // requires this.
        LinearRing ring = geometryFactory.createLinearRing(coords.toArray(new Coordinate[coords.size()]));
        // Null holes give a polygon with no interior rings.
        LinearRing[] holes = null;
        Polygon polygon = geometryFactory.createPolygon(ring, holes);
        return polygon;
}
    
    // Convert a position in to the target CRS
    // A bit clunkey..., needs to use JTS
    public static Position2D convertPositionToCRS (Position2D positionToConvert, CoordinateReferenceSystem targetCRS) {
        // Stays null when the transform fails or does not yield a point, so callers must check for
        // null.
        Position2D result = null;

        // The geometry factory
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory(null);

        // Create a new JTS point geometry from the Position2D object
        Coordinate coord = new Coordinate(positionToConvert.x,positionToConvert.y);
        Point pointToConvert = geometryFactory.createPoint(coord);
        try
        {
            // Make a MathTransform - i.e. a transformation between source and target CRS
            MathTransform transform;
            // The source CRS comes from the position itself.
            transform = CRS.findMathTransform(positionToConvert.getCoordinateReferenceSystem(), targetCRS);

            // Use the transform to transform the JTS geometry to a new JTS geometry
            Geometry resultGeometry = JTS.transform(pointToConvert, transform);

            // Check the resulting geometry is actually a point
            if (resultGeometry instanceof Point) {
                // If so, create the result Position2D object
                Point p = (Point)resultGeometry;
                result = new Position2D(targetCRS,p.getX(),p.getY());
            }
        }
        catch (FactoryException | MismatchedDimensionException | TransformException ex)
        {
            // Failures are logged, not thrown; the method then returns null.
            Logger.getLogger(GeotoolsUtils.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }    

    /**
    * Return a coordinate reference system for the specified EPSG code.
    * @param code Full EPSG code such as "EPSG:4326"
    * @return referenceSystem
    * @throws FactoryException If the code cannot be resolved.
    */
    public static CoordinateReferenceSystem getCRS(final String code)
             throws FactoryException {

         // Force longitude-first axis order
        final Hints hints = new Hints( Hints.FORCE_LONGITUDE_FIRST_AXIS_ORDER, Boolean.TRUE );
        // The hint makes x longitude and y latitude for geographic codes such as EPSG:4326.
        final CRSAuthorityFactory factory = ReferencingFactoryFinder.getCRSAuthorityFactory("EPSG",hints);
        CoordinateReferenceSystem crs = factory.createCoordinateReferenceSystem(code);
        return crs;
    }
    /**
     * Get the WGS84 CRS (EPSG:4326), falling back to DefaultGeographicCRS.WGS84 on error.
     *
     * @return The WGS84 coordinate reference system.
     */
    public static CoordinateReferenceSystem getWGS84CRS () {
        CoordinateReferenceSystem crs = null;
        try {
            // The fallback on failure is also longitude-first, so the axis order stays the same
            // either way. This method never returns null.
            crs = GeotoolsUtils.getCRS("EPSG:4326");
        }
        catch( Exception e ) {
            LOGGER.log(Level.WARNING, "Error getting CRS", e);
            crs = DefaultGeographicCRS.WGS84;
        }
        
        return crs;
    }

 
    /**
     * Create a Text label style - a GeoTools Symbolizer.
     *
     * @param labelAttributeName
     * @param fillColour
     * @param fontString
     * @param textSize
     * @return
     */
    public static Symbolizer createTextSymbolizer(String labelAttributeName, Color fillColour, String fontString,
        int textSize) {
        // Define each component, starting with the innermost component
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();
        TextSymbolizer ts = sf.createTextSymbolizer();
        // The label text is read from the named attribute of each feature.
        ts.setLabel(ff.property(labelAttributeName));
        ts.setFill(sf.createFill(ff.literal(fillColour)));
        float fontSize = textSize;
        
        org.geotools.api.style.Font font;
        Expression family;
        Expression style;
        Expression weight;
        Expression size;
        family = ff.literal(fontString);
        style = ff.literal("normal");
        weight = ff.literal("normal");
        size = ff.literal(fontSize);
        font = sf.createFont(family, style, weight, size);

        ts.setFont(font);
        AnchorPoint anchorPoint = null;
        Expression xa = ff.literal(0);
        // The label is moved up by half the font size, e.g. textSize 10 gives 5.
        Expression ya = ff.literal(fontSize/2f);
        // Anchor (0.5, 0) centres the label horizontally with its bottom edge at the point.
        anchorPoint = sf.createAnchorPoint(ff.literal(0.5), ff.literal(0));
        Displacement displacement = sf.createDisplacement(xa, ya);
        PointPlacement labelPlacement = sf.createPointPlacement(anchorPoint, displacement, null);
        ts.setLabelPlacement(labelPlacement);
        // The options map is changed in place, so the entry applies to this symbolizer.
        Map <String,String> options = ts.getOptions();
        // Limit the label displacement to 1000
        options.put("maxDisplacement", "1000");
        
        return ts;
    }        
    
}
