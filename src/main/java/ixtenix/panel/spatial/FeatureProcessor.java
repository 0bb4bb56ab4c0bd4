/*
 * Queries a GeoTools feature source for the features within a map view and, when asked, clips
 * their geometries to that view. The envelope is first reprojected into the source's CRS, falling
 * back to WGS84 when the schema has none, and then serves as both a query filter and a clip
 * polygon. MultiPolygon sources get two queries: features wholly inside the view, and features
 * crossing or enclosing it. Only the second set is clipped before the two are merged. Other
 * sources get one bounding-box query, and all of its results are clipped. Clipping and merging
 * rebuild each feature, keeping its id, in an in-memory collection.
 */
package ixtenix.panel.spatial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.geotools.api.data.Query;
import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.Feature;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.filter.Filter;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.PropertyName;
import org.geotools.api.filter.spatial.BBOX;
import org.geotools.api.geometry.BoundingBox;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.DefaultFeatureCollection;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.util.factory.GeoTools;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.TopologyException;

public class FeatureProcessor {

    final private static Logger LOGGER = Logger.getLogger(FeatureProcessor.class.getName());

    /**
     * One filter factory built from the default hints and shared by every query this class builds.
     */
    private final FilterFactory ff = CommonFactoryFinder.getFilterFactory(GeoTools.getDefaultHints());

    public FeatureProcessor() {

    }

    /**
     * Returns the bounding-box query result as it is, with geometries left unclipped.
     */
    public SimpleFeatureCollection filterFeaturesToEnvelope(SimpleFeatureSource source, ReferencedEnvelope envelope)
            throws IOException, TransformException {

        SimpleFeatureType featureType = source.getSchema();

        return findFeaturesByBBox(featureType, envelope, source);
    }

    /***
     * Filter the features to the envelope and clip their geometries to it. For MultiPolygon data, features fully
     * within the envelope are kept whole and combined with the clipped overlapping features.
     *
     * @param source Feature source of the map.
     * @param envelope The screen view area to source/clip data from.
     * @return A SimpleFeatureCollection object which has been processed.
     * @throws IOException Thrown when there was an error with reading the feature source.
     */
    public SimpleFeatureCollection filterAndClipFeaturesToEnvelope(SimpleFeatureSource source, ReferencedEnvelope envelope)
            throws IOException, TransformException {

        SimpleFeatureType featureType = source.getSchema();

        // Transform the map envelope bounds to the source feature type.
        CoordinateReferenceSystem sourceCRS = getTypeCRS(featureType);
        // Reprojects the view into the source CRS so the polygon and filters are in the features'
        // coordinates; throws TransformException if that fails.
        BoundingBox transformedMapBounds = envelope.toBounds(sourceCRS);

        // Polygon of the bounds to clip to.
        Polygon polygon = JTS.toGeometry(transformedMapBounds);
        // Only a geometry type named exactly MultiPolygon takes this path; Polygon, point and line
        // schemas use the bounding-box path below.
        if ("MultiPolygon".equals(featureType.getGeometryDescriptor().getType().getName().toString())) {
            // Geotools features may be filtered to the bounds in different ways:
            // - Filter.within returns a feature fully within bounds.
            // - Filter.overlaps returns features which overlap bounds.
            SimpleFeatureCollection featuresWithin = findFeaturesWithinPoly(featureType, polygon, source);
            // Matches features that cross the view edge or whose geometry encloses the whole view;
            // these are the ones that need cutting.
            SimpleFeatureCollection featuresOverlapping = findFeaturesOverlappingPoly(featureType, polygon, source);
            SimpleFeatureCollection clippedFeatures = clipGeometry(featuresOverlapping, polygon);
            // Whole features from inside the view come first in the result, and the clipped ones
            // follow.
            return combineFeatureCollections(featuresWithin, clippedFeatures, featureType);
        }

        // Default behaviour for list data (points) and linear (line) data.
        SimpleFeatureCollection features = findFeaturesByBBox(featureType, envelope, source);
        return clipGeometry(features, polygon);
    }

    /**
     * Combine two feature collections into a new collection, rebuilding each feature from its properties.
     *
     * @param featuresWithin Features fully within the envelope.
     * @param featuresOverlapping Features clipped to the envelope.
     * @param featureType The FeatureType used for the empty collection when there are no features.
     * @return A new SimpleFeatureCollection holding the features of both collections.
     */
    private SimpleFeatureCollection combineFeatureCollections(SimpleFeatureCollection featuresWithin,
                                                              SimpleFeatureCollection featuresOverlapping,
                                                              SimpleFeatureType featureType) {
        // Each feature is rebuilt by copying every property by name into a builder on its
        // collection's schema and reusing the original feature id.
        List<SimpleFeature> newFeatures = new ArrayList<>();
        try (SimpleFeatureIterator i = featuresWithin.features()) {
            SimpleFeatureType schema = featuresWithin.getSchema();
            while (i.hasNext()) {
                Feature f = i.next();
                SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(schema);
                f.getProperties().forEach(p -> featureBuilder.set(p.getName(), p.getValue()));
                newFeatures.add(featureBuilder.buildFeature(f.getIdentifier().getID()));
            }
        }

        try (SimpleFeatureIterator i = featuresOverlapping.features()) {
            SimpleFeatureType schema = featuresOverlapping.getSchema();
            while (i.hasNext()) {
                Feature f = i.next();
                SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(schema);
                f.getProperties().forEach(p -> featureBuilder.set(p.getName(), p.getValue()));
                newFeatures.add(featureBuilder.buildFeature(f.getIdentifier().getID()));
            }
        }

        SimpleFeatureCollection newFeatureCollection;
        // An empty list offers no feature to take a schema from, so the passed type backs an empty
        // collection instead.
        if (newFeatures.size() == 0) {
            newFeatureCollection = new DefaultFeatureCollection(null, featureType);
        }
        else {
            newFeatureCollection = DataUtilities.collection(newFeatures);
        }

        return newFeatureCollection;
    }

    private SimpleFeatureCollection findFeaturesOverlappingPoly(SimpleFeatureType featureType, Polygon polygon,
                                                                SimpleFeatureSource source)
            throws IOException {

        Filter filter = ff.or(ff.overlaps(getGeomProp(featureType), ff.literal(polygon)),
                ff.contains(getGeomProp(featureType), ff.literal(polygon)));

        Query query = new Query(featureType.getTypeName(), filter);

        return source.getFeatures(query);
    }

    private SimpleFeatureCollection findFeaturesWithinPoly(SimpleFeatureType featureType, Polygon polygon,
                                                           SimpleFeatureSource source)
            throws IOException {

        // within holds only for features lying entirely inside the polygon.
        Filter filter = ff.within(getGeomProp(featureType), ff.literal(polygon));

        Query query = new Query(featureType.getTypeName(), filter);

        return source.getFeatures(query);
    }

    private SimpleFeatureCollection findFeaturesByBBox(SimpleFeatureType featureType, ReferencedEnvelope envelope,
                                          SimpleFeatureSource source) throws TransformException, IOException {
        CoordinateReferenceSystem sourceCRS = getTypeCRS(featureType);
        BoundingBox transformedMapBounds = envelope.toBounds(sourceCRS);

        // A bounding-box test against the reprojected view rectangle, not the polygon predicates
        // used for MultiPolygon data.
        BBOX filter = ff.bbox(getGeomProp(featureType), transformedMapBounds);
        Query query = new Query(featureType.getTypeName(), filter);

        return source.getFeatures(query);
    }

    private static SimpleFeatureCollection clipGeometry(SimpleFeatureCollection features, Polygon limits) {
        SimpleFeatureType schema = features.getSchema();

        List<SimpleFeature> newFeatures = new ArrayList<>();

        try (SimpleFeatureIterator fi = features.features()) {
            // The start time and the counter feed only the FINE log lines that report progress and
            // total clipping time.
            long stime = System.currentTimeMillis();
            int i = 0;
            while (fi.hasNext()) {
                i++;
                LOGGER.log(Level.FINE, "clipping geometry of feature {0}", i);
                Feature f = fi.next();
                SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(schema);
                f.getProperties().forEach(p -> {
                    // Only the property named like the schema's default geometry, and holding a
                    // Geometry, is clipped; every other property is copied unchanged.
                    if (p.getName().toString().equals(schema.getGeometryDescriptor().getLocalName()) &&
                            p.getValue() instanceof Geometry) {
                        Geometry value = (Geometry) p.getValue();
                        try {
                            // The JTS intersection may be empty or of a different geometry type
                            // from the input.
                            Geometry g = value.intersection(limits);
                            featureBuilder.set(p.getName(), g);
                        }
                        catch (TopologyException ex) {
                            LOGGER.log(Level.FINE, "Exception from building feature {0}", ex);
                        }
                    }
                    else {
                        featureBuilder.set(p.getName(), p.getValue());
                    }
                });
                // The clipped copy keeps the source feature's id.
                newFeatures.add(featureBuilder.buildFeature(f.getIdentifier().getID()));

            }

            LOGGER.log(Level.FINE, "clipped {0} features in {1}ms", new Object[]{i, (System.currentTimeMillis()-stime)});
        }

        // DataUtilities.collection holds the rebuilt features in memory, apart from the source.
        SimpleFeatureCollection newFeatureCollection = DataUtilities.collection(newFeatures);

        return newFeatureCollection;
    }

    /**
     * Filters refer to the geometry through a property expression named after the schema's default
     * geometry descriptor.
     */
    private PropertyName getGeomProp(SimpleFeatureType ft) {
        String geomName = ft.getGeometryDescriptor().getLocalName();
        return ff.property(geomName);
    }

    private CoordinateReferenceSystem getTypeCRS(SimpleFeatureType ft) {
        // A schema without a CRS is treated as WGS84, so reprojection always has a target.
        CoordinateReferenceSystem crs = ft.getCoordinateReferenceSystem();
        if (crs == null) {
            crs = DefaultGeographicCRS.WGS84;
        }
        return crs;
    }
}
