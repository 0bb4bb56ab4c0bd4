/*
 * Draws each well's path in plan view as a coloured line on a GeoTools map, with an optional text
 * label. setData walks the block's located wells and reads each survey list. It turns each
 * station's vertical-section value and azimuth into a chain of WGS84 points by stepping a geodetic
 * calculator out from the wellhead. It caches the results in trackData, keyed by well id.
 * createLayer later reads that cache to build one feature per well and style it, so setData must
 * run first or the layer is built from stale or empty data.
 */
package ixtenix.panel.spatial;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.graphics.map.ColourWellFunction;
import ixtenix.panel.PanelProperties;
import ixtenix.util.GeotoolsUtils;
import ixtenix.util.PointTransformationHelper;

import model3.TVDList;
import model3.TVDepth;
import model3.Well;
import model3.WellHeader;

import org.apache.commons.lang3.StringUtils;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.LineSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Style;
import org.geotools.api.style.StyleFactory;
import org.geotools.api.style.Symbolizer;
import org.geotools.data.DataUtilities;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.referencing.GeodeticCalculator;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.StyleBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;

public class SidetrackLayer extends SBLayerFactory
{
    private static Logger LOGGER = Logger.getLogger(SidetrackLayer.class.getName());

    private final SidetrackLayerProperties p;

    /**
     * Pairs a well with its plan-view path; path is null when the well's survey gave no usable
     * offset.
     */
    private record WellTrackData (Well well, LinkedList<Point2D> path) {};
    /**
     * Keyed by well id, so a second well with the same id replaces the first.
     */
    private Map<Integer,WellTrackData> trackData;

    public SidetrackLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock block)
    {
        // A null panelOcc is replaced by one built from the template's id, so in that case
        // template must not be null.
        super(template, panelOcc != null ? panelOcc : new PanelOcc(template.getID()), block);
        trackData = new HashMap<>();
        if (template != null)
        {
            // The cast requires the template to carry SidetrackLayerProperties, otherwise a
            // ClassCastException is thrown.
            p = (SidetrackLayerProperties) template.getProperties();
        }
        else
        {
            p = new SidetrackLayerProperties();
        }
    }

    @Override
    public PanelProperties getProperties()
    {
        return p;
    }

    @Override
    public void setData(ChartProperties cp)
    {
        // Cleared first so that wells no longer in the block do not keep stale tracks.
        trackData.clear();
        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        getBlock().getWellsWithLocation().forEach(well ->
        {
            TVDList    list = null;
            try
            {
                list = well.getTVDlist(false);
                if (list != null)
                {
                    // A well whose survey yields no path is still stored with a null path, so
                    // buildTrackFeature can fall back to a wellhead-only feature.
                    addTrackData(well, list, geometryFactory );
                }
            }
            catch (SQLException e)
            {
                // A database failure for one well is logged and skipped; the remaining wells are
                // still processed.
                LOGGER.log(Level.WARNING, "Error extracting well list for well id "+well.getWellID(), e);
            }
        }
        );
        // Runs only after every well has been processed, so the next layer is built from the
        // complete map.
        clearCachedLayer();
    }

    @Override
    protected Class<? extends PanelProperties> getPropertiesClass()
    {
        return SidetrackLayerProperties.class;
    }

    private void addTrackData(Well well, TVDList list, GeometryFactory geometryFactory)
    {
        LinkedList<Point2D> points = getTrackPoints(well, list, geometryFactory);
        trackData.put(well.getWellID(), new WellTrackData(well, points));
    }

    /**
     * Returns null when the list is empty, the header has no location, or no station has both
     * azimuth and VS. For example, VS values 0, 50 and 120 at azimuth 90 give steps of 0, 50 and
     * 70 m east, so the result is the origin, a duplicate of it, then points 50 and 120 m east.
     */
    private LinkedList<Point2D> getTrackPoints(Well well, TVDList list, GeometryFactory geometryFactory)
    {
        LinkedList<Point2D> points = null;
        if (list.getSize() > 0 && well.getHeader().hasLocation())
        {
            points = new LinkedList<>();
            Point origin = getPoint(geometryFactory, well.getHeader());
            points.add(new Point2D.Double(origin.getX(), origin.getY()));

            // The calculator works in longitude/latitude order, matching the x/y of the
            // transformed point.
            GeodeticCalculator gc = new GeodeticCalculator(DefaultGeographicCRS.WGS84);
            gc.setStartingGeographicPoint(origin.getX(), origin.getY());
            Iterator<TVDepth> i = list.getIterator();
            // Starting at zero makes the first station's VS a distance measured from the wellhead.
            double lastVs = 0;
            while(i.hasNext())
            {
                TVDepth d = i.next();
                // Stations missing either value are skipped without updating lastVs, so the next
                // increment spans from the last usable station.
                if(d.getAzumith() != null && d.getVS() != null)
                {
                    double hozInc = d.getVS() - lastVs;
                    double azimuth = d.getAzumith().floatValue();
                    if (hozInc < 0)
                    {
                        // step backwards along the reverse bearing
                        hozInc = -hozInc;
                        azimuth += 180;
                        // Brings the reversed bearing back into (-180, 180]; for example 350 + 180
                        // = 530 becomes 170.
                        while (azimuth > 180)
                        {
                            azimuth -= 360;
                        }
                    }
                    // Distance is taken in metres on the WGS84 ellipsoid and azimuth in degrees,
                    // so VS is used as metres.
                    gc.setDirection( azimuth, hozInc);
                    Point2D next = gc.getDestinationGeographicPoint();
                    // Each step starts where the previous one ended, so the path is a cumulative
                    // chain.
                    gc.setStartingGeographicPoint(next);
                    points.add(next);
                    lastVs = d.getVS();
                }
            }
            // A path holding only the wellhead is dropped, so any stored path has at least two
            // points.
            if (points.size() <= 1)
            {
                points = null;
            }

        }
        return points;
    }

    /**
     * Reads the header's decimal longitude as x and latitude as y, then reprojects from the
     * header's EPSG code to EPSG:4326. The path origin and the fallback label point both use this
     * same conversion.
     */
    private Point getPoint(final GeometryFactory geometryFactory, WellHeader wellHeader)
    {
        final Point point = geometryFactory.createPoint(new Coordinate(wellHeader.getLong_dec().doubleValue(), wellHeader.getLat_dec().doubleValue()));
        String epsgCode = wellHeader.getEpsgCode(true);
        return PointTransformationHelper.transformPoint(point, epsgCode, "EPSG:4326");
    }

    @Override
    public String summaryString()
    {
        // Produces text such as "labels, " followed by the label type's string form.
        List<String> strings = new LinkedList<>();

        strings.add( p.getShowLabels() ? "labels" : "no labels" );
        strings.add( p.getLabelType().toString() );

        return String.join(", ", strings);
    }

    /**
     * Returns null when no well produced a feature, so callers must handle a missing layer.
     */
    @Override
    public Layer createLayer(ChartProperties cp)
    {
        SimpleFeatureType trackFeatureType = createTrackFeatureType();
        // One builder serves all features, because buildFeature resets it after each one.
        SimpleFeatureBuilder trackFeatureBuilder = new SimpleFeatureBuilder(trackFeatureType);

        final GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();
        List<SimpleFeature> trackFeatures = new ArrayList<>();
        // HashMap order is unspecified, so feature order, and with it the drawing order where
        // tracks overlap, is not fixed.
        for (Integer id : trackData.keySet())
        {
            SimpleFeature trackFeature = buildTrackFeature(trackFeatureBuilder, geometryFactory, id, trackData.get(id));
            if (trackFeature != null)
            {
                trackFeatures.add(trackFeature);
            }
        }

        Layer l = null;
        if (trackFeatures.size() > 0)
        {
            SimpleFeatureCollection trackFeatureCollection = DataUtilities.collection(trackFeatures);
            Style style = buildSideTrackStyle(cp);

            l = new FeatureLayer(trackFeatureCollection, style);
        }

        return l;
    }

    /**
     * Line style is added before the label style, so labels render on top of the tracks.
     */
    private Style buildSideTrackStyle(ChartProperties cp)
    {
        StyleBuilder sb = new StyleBuilder();
        Style style = sb.createStyle();
        // track lines
        style.featureTypeStyles().add(buildTrackFeatureTypeStyle());

        if (p.getShowLabels())
        {
            // name labels
            style.featureTypeStyles().add(buildTrackEndFeatureTypeStyle(cp));
        }


        return style;
    }

    private FeatureTypeStyle buildTrackFeatureTypeStyle()
    {
        final StyleBuilder sb = new StyleBuilder();
        final StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        final FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        Map<Integer, Color>  wellColourMap = new HashMap<>();

        // Only wells with a non-null header colour get an entry in the colour map.
        for (Integer id: trackData.keySet())
        {
            Color c = trackData.get(id).well().getHeader().getColour();
            if (c != null)
                wellColourMap.put(id , c);
        }

        ColourWellFunction colourFunc = new ColourWellFunction( wellColourMap );

        LineSymbolizer ls = sf.createLineSymbolizer();
        // Strokes the line attribute rather than the default point geometry.
        ls.setGeometryPropertyName("line_geom");
        // Colour comes per feature from the function; width is one constant from the properties.
        ls.setStroke(sf.createStroke(colourFunc, ff.literal(p.getLineWidth())));
        // rule for this layer
        final Rule primaryRule = sf.createRule();
        primaryRule.setName("primary");
        primaryRule.symbolizers().add(ls);

        final FeatureTypeStyle featureTypeStyle = sb.createFeatureTypeStyle("Track", primaryRule);
        return featureTypeStyle;
    }


    private FeatureTypeStyle buildTrackEndFeatureTypeStyle( ChartProperties cp )
    {
        final StyleBuilder sb = new StyleBuilder();
        final StyleFactory sf = CommonFactoryFinder.getStyleFactory();


        Symbolizer ts = createTextSymbolizer(cp);

        Rule r = sf.createRule();
        r.setName("trackEndRule");
        r.symbolizers().add(ts);

        // Both feature type styles use the name "Track", the same as the feature type.
        final FeatureTypeStyle featureTypeStyle = sb.createFeatureTypeStyle("Track", r);
        return featureTypeStyle;

    }

    private Symbolizer createTextSymbolizer(ChartProperties cp)
    {
        String labelAttributeName;
        // Maps the label type to the feature attribute that buildTrackFeature fills; NAME and any
        // other value fall to the well name.
        switch(p.getLabelType())
        {
            case CODE:
                labelAttributeName = "well_code";
                break;
            case ALT:
                labelAttributeName = "well_alt_name";
                break;
            case NAMECODE:
                labelAttributeName = "well_namecode";
                break;
            case NAMEALT:
                labelAttributeName = "well_namealt";
                break;
            default:
                labelAttributeName = "well_name";
                break;
        }

        // convert font size to points, 1 point = 0.3527 mm
        final int fontSize = Math.round(cp.getFontSize() / ChartProperties.FONT_FACTOR);
        return GeotoolsUtils.createTextSymbolizer(labelAttributeName, cp.foreground, cp.font,fontSize);
    }


    /**
     * Returns null only when the well has no path and no header location; otherwise it sets every
     * attribute declared in createTrackFeatureType.
     */
    private SimpleFeature buildTrackFeature(SimpleFeatureBuilder fb, GeometryFactory geometryFactory,
                                            Integer id, WellTrackData data)
    {
        Well well = data.well();

        Coordinate[] coordinates = null;
        Point endPoint = null;
        SimpleFeature feature = null;

        if (data.path != null)
        {
            // Safe because a stored path is either null or holds at least two points.
            Point2D pathEnd = data.path().getLast();
            Coordinate  endCoordinate = new Coordinate(pathEnd.getX(), pathEnd.getY());

            coordinates = new Coordinate[data.path().size()];
            int i = 0;
            for (Point2D p : data.path())
            {
                coordinates[i] = new Coordinate(p.getX(), p.getY());
                i++;
            }

            endPoint = geometryFactory.createPoint(endCoordinate);
        }
        else if (well.getHeader().hasLocation())
        {
            // no sidetrack coords..
            endPoint = getPoint(geometryFactory, well.getHeader());
            // An empty coordinate array gives an empty LineString, so the well still gets a label
            // point but draws no line.
            coordinates = new Coordinate[0];
        }

        // only valid wells have both a point and line definition.
        if (endPoint != null && coordinates != null)
        {
            // The point geometry is the path's last point, or the wellhead when there is no path,
            // so labels sit at the track's end.
            fb.set("the_geom", endPoint);

            LineString line = geometryFactory.createLineString(coordinates);
            fb.set("line_geom", line);

            fb.set("well_id", id);
            fb.set("well_name", well.getWellName());
            fb.set("well_code", well.getWellCode());
            // Falls back to the well name when the alternative name is blank.
            fb.set("well_alt_name", StringUtils.isNotBlank(well.getHeader().getWellAltName()) ? well.getHeader().getWellAltName() : well.getWellName());
            // Joins name and code with one space, for example "Name Code".
            fb.set("well_namecode", well.getWellName()+" "+well.getWellCode());
            // The space is added only when an alternative name is present, so a blank one gives
            // just the well name.
            fb.set("well_namealt", well.getWellName()+ (StringUtils.isNotBlank(well.getHeader().getWellAltName()) ? " "+well.getHeader().getWellAltName() : ""));

            // A null id makes the builder generate a feature id.
            feature = fb.buildFeature(null);
        }

        return feature;
    }

    /**
     * The first geometry added, the_geom, becomes the default geometry; line_geom is used only
     * where the line symbolizer names it.
     */
    public SimpleFeatureType createTrackFeatureType()
    {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Track");
        builder.setCRS(DefaultGeographicCRS.WGS84);
        builder.add("the_geom", Point.class); // set the label/colour anchor point (well head)
        builder.add("line_geom", LineString.class);
        builder.add("well_id", Integer.class);

        // Single values are declared with a length of 15 characters; the two combined fields get
        // 30, since each joins two values.
        builder.length(15).add("well_name", String.class);
        builder.length(15).add("well_code", String.class);
        builder.length(15).add("well_alt_name", String.class);
        builder.length(30).add("well_namecode", String.class);
        builder.length(30).add("well_namealt", String.class);

        return builder.buildFeatureType();
    }
}
