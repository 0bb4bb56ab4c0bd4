/*
 * Builds a GeoTools map layer holding a single polygon feature, drawn with a pattern or colour
 * taken from a MapFill and, optionally, a caller-supplied SVG string. createLayer creates a
 * one-attribute WGS84 feature type and turns the stored coordinates (or a fixed default rectangle)
 * into one feature. It then pairs the resulting collection with the style chosen by buildStyle.
 * buildStyle either rasterises an SVG into an icon pattern, layered over an optional background
 * fill, or uses a plain solid fill. The coordinates, fill and SVG fields are read only when a
 * layer is built, and the inherited getLayer caches that layer, so later changes show only after
 * recreateLayer.
 */
package ixtenix.panel.spatial;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import ixtenix.SVGFillArtist;
import ixtenix.block.MapBlock;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.graphics.FillType;
import ixtenix.graphics.map.GeotoolsSymbolizerHelper;
import ixtenix.graphics.text.MapFill;
import ixtenix.panel.PanelProperties;

import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.Mark;
import org.geotools.api.style.PolygonSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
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
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.styling.SLD;
import org.geotools.styling.StyleBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

public class PolygonLayer extends SBLayerFactory {

    public PolygonLayer(PanelTemplate template, PanelOcc panelOcc, MapBlock block) {
        super(template, panelOcc, block);
    }

    /**
     * Ring for the polygon; null means buildPolygonFeature falls back to its default rectangle. It
     * goes straight to JTS createPolygon, so it must be a closed ring whose first and last
     * coordinates are equal.
     */
    private Coordinate[] coordinates = null;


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

    public void setCoordinates(Coordinate[] coordinates) {
        this.coordinates = coordinates;
    }
    /**
     * Shared by every style builder in this class and read each time a style is built, so setFill
     * only affects layers created afterwards.
     */
    private MapFill fill = new MapFill(FillType.CIRCLES, Color.BLUE, 10f, 1f, Color.black, 0.5f, Color.white, 0.5f, Color.black);

    public MapFill getFill() {
        return fill;
    }

    public void setFill(MapFill fill) {
        this.fill = fill;
    }

    /**
     * When non-null, this SVG takes precedence over the fill type's own SVG in buildStyle.
     */
    private String svgFill = null;

    public String getSVGFill() {
        return svgFill;
    }

    public void setSVGFill(String svg) {
        this.svgFill = svg;
    }

    @Override
    public Layer createLayer(ChartProperties cp) {

        SimpleFeatureType polygonFeatureType = createPolygonFeatureType();

        GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory();

        // buildFeature resets the builder after each build, so the single add in
        // buildPolygonFeature starts from an empty builder.
        SimpleFeatureBuilder polygonFeatureBuilder = new SimpleFeatureBuilder(polygonFeatureType);
        List<SimpleFeature> features = new ArrayList<>();

        features.add(buildPolygonFeature(polygonFeatureBuilder, geometryFactory));

        SimpleFeatureCollection featureCollection = DataUtilities.collection(features);

        Style style = buildStyle();
        Layer l = new FeatureLayer(featureCollection, style);

        return l;
    }

    private Style buildStyle() {
        StyleBuilder sb = new StyleBuilder();
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        // Marker size and gap are scaled by 100 and truncated to whole pixels; for example, a size
        // of 0.25 and a gap of 0.1 give a 25-pixel icon with a 10-pixel gap.
        int iconSize = (int) (fill.getMarkerSize() * 100f);
        int iconGap = (int) (100f * fill.getMarkerGap());

        Style style;
        // Precedence is: this object's SVG string, then the fill type's built-in SVG, then a solid
        // fill. Both SVG branches rasterise with the same size, gap and colours.
        if (svgFill != null) {
            SVGFillArtist artist = new SVGFillArtist();
            artist.loadSVGFromString(svgFill);
            ImageIcon iconFill = artist.buildIcon(iconSize, iconGap, fill.getFillColour(), fill.getBackgroundColour());
            style = buildIconStyle(iconFill);
        } else if (fill.getType().getSvgString() != null) {
            SVGFillArtist artist = new SVGFillArtist();
            artist.loadSVGFromString(fill.getType().getSvgString());
            ImageIcon iconFill = artist.buildIcon(iconSize, iconGap, fill.getFillColour(), fill.getBackgroundColour());
            style = buildIconStyle(iconFill);
        } else {
            style = buildSolidFillStyle(fill.getStrokeColour(), fill.getFillColour());
        }

        return style;
    }

    private Style buildSolidFillStyle(Color strokeColor, Color fillColor) {
        // Outline and interior take the stroke and fill colours of the current fill, with the
        // interior at opacity 1.0.
        return SLD.createPolygonStyle(fill.getStrokeColour(), fill.getFillColour(), 1.0f);
    }

    /**
     * Builds a pattern fill from a GeoTools well-known mark. The mark is filled with the fill
     * colour, outlined with the marker stroke, repeated as the polygon's graphic fill, rotated 45
     * degrees and offset by the marker gap.
     */
    private Style buildBasicFillStyle(MapFill fill) {
        StyleBuilder sb = new StyleBuilder();
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        Stroke markerStroke = sf.createStroke(
                ff.literal(fill.getMarkerStrokeColour()),
                ff.literal(fill.getMarkerStrokeSize()));

        Stroke stroke = sf.createStroke(
                ff.literal(fill.getStrokeColour()),
                ff.literal(fill.getStrokeSize()));

        Mark m = sf.getDefaultMark();
        m.setWellKnownName(ff.literal(fill.getType().getWellKnownName()));

        m.setFill(sf.createFill(ff.literal(fill.getFillColour()), ff.literal(1)));
        m.setStroke(markerStroke);

        Graphic g = sf.createDefaultGraphic();
        g.graphicalSymbols().clear();
        g.graphicalSymbols().add(m);
        g.setSize(ff.literal(fill.getMarkerSize()));

        // The same gap value is used for both the x and y displacement of every repeated mark.
        g.setDisplacement(sf.displacement(ff.literal(fill.getMarkerGap()), ff.literal(fill.getMarkerGap())));
        g.setRotation(ff.literal(45));

        Fill f = sf.createFill(ff.literal(fill.getFillColour()), null, ff.literal(1), g);
        PolygonSymbolizer symbolizer = sf.createPolygonSymbolizer(stroke, f, (String) null);
        // The graphic-margin vendor option lists top, right, bottom and left margins, so a gap of
        // 2.0 gives "2.0 2.0 2.0 2.0". It is set only for a positive gap.
        if (fill.getMarkerGap() > 0f) {
            String marginString = fill.getMarkerGap() + " " + fill.getMarkerGap() + " " + fill.getMarkerGap() + " " + fill.getMarkerGap();
            symbolizer.getOptions().put("graphic-margin", marginString);
        }

        Rule rule = sf.createRule();

        // The background symbolizer is added before the pattern one so that it is painted
        // underneath; both share the polygon outline stroke.
        if (fill.getBackgroundColour() != null) {
            Fill f2 = sf.createFill(ff.literal(fill.getBackgroundColour()), null, ff.literal(1), null);
            Symbolizer sym2 = sf.createPolygonSymbolizer(stroke, f2, (String) null);

            rule.symbolizers().add(sym2);

        }

        rule.symbolizers().add(symbolizer);

        FeatureTypeStyle fts = sb.createFeatureTypeStyle("Polygon", new Rule[]{rule});
        Style style = sf.createStyle();
        style.featureTypeStyles().add(fts);
        return style;
    }

    /**
     * Every fill type reaches the default branch, which draws a square tile scaled by 100 in the
     * same way as buildStyle.
     */
    private Style buildSBFillStyle(MapFill fill) {
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        Style style;

        switch (fill.getType()) {
            default: {
                int size = (int) (fill.getMarkerSize() * 100f);
                int gap = (int) (fill.getMarkerGap() * 100f);
                ImageIcon icon = buildSquareIcon(size, gap, fill.getFillColour(), fill.getBackgroundColour());
                style = buildIconStyle(icon);
            }
        }

        return style;
    }

    /**
     * Colours, marker size and stroke come from the fill field, not from the icon argument.
     */
    private Style buildIconStyle(ImageIcon icon) {
        StyleBuilder sb = new StyleBuilder();
        StyleFactory sf = CommonFactoryFinder.getStyleFactory();
        FilterFactory ff = CommonFactoryFinder.getFilterFactory();

        Rule rule = sf.createRule();

        // Adding the solid background symbolizer first lets the icon pattern paint over it, and
        // also gives the polygon its outline.
        if (fill.getBackgroundColour() != null) {
            rule.symbolizers().add(GeotoolsSymbolizerHelper.buildSolidColourSymbolizer(fill.getBackgroundColour(),
                    fill.getStrokeColour(), fill.getStrokeSize()));
        }

        Symbolizer iconSymbolizer = GeotoolsSymbolizerHelper.buildIconSymbolizer(icon, fill.getMarkerSize(),
                fill.getFillColour(), fill.getStrokeColour(), fill.getStrokeSize());
        rule.symbolizers().add(iconSymbolizer);

        FeatureTypeStyle fts = sb.createFeatureTypeStyle("Polygon", new Rule[]{rule});
        Style style = sf.createStyle();
        style.featureTypeStyles().add(fts);
        return style;
    }

    /**
     * Draws one tile of size+padding pixels square: the background covers the whole tile, then a
     * circle of diameter size sits in the top-left corner. This leaves padding pixels of
     * background on the right and bottom as the gap between repeats; size 25 with padding 10 gives
     * a 35x35 image.
     */
    private static ImageIcon buildCircleIcon(int size, int padding, Color fillColour, Color background) {
        BufferedImage img = new BufferedImage(size + padding, size + padding, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dIcon = (Graphics2D) img.getGraphics();

        g2dIcon.setColor(background);
        g2dIcon.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2dIcon.setColor(fillColour);
        g2dIcon.fill(new Ellipse2D.Double(0f, 0f, size, size));

        ImageIcon icon = new ImageIcon(img);
        return icon;
    }

    /**
     * Uses the same tile layout as buildCircleIcon, with a size-by-size square in place of the
     * circle.
     */
    private static ImageIcon buildSquareIcon(int size, int padding, Color fillColour, Color background) {
        BufferedImage img = new BufferedImage(size + padding, size + padding, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dIcon = (Graphics2D) img.getGraphics();

        g2dIcon.setColor(background);
        g2dIcon.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2dIcon.setColor(fillColour);
        g2dIcon.fillRect(0, 0, size, size);

        ImageIcon icon = new ImageIcon(img);
        return icon;
    }

    /**
     * Draws two bars of thickness width, centred on size/2. With size 20 and width 4, halfSize is
     * 10 and halfWidth is 2, so the vertical bar covers x 8 to 11 and the horizontal bar covers y
     * 8 to 11.
     */
    private static ImageIcon buildCrossIcon(int size, int width, int padding, Color fillColour, Color background) {
        BufferedImage img = new BufferedImage(size + padding, size + padding, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dIcon = (Graphics2D) img.getGraphics();

        g2dIcon.setColor(background);
        g2dIcon.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2dIcon.setColor(fillColour);
        int halfSize = (int) (size * 0.5);
        int halfWidth = (int) (width * 0.5);
        g2dIcon.fillRect(halfSize - halfWidth, 0, width, size);
        g2dIcon.fillRect(0, halfSize - halfWidth, size, width);

        ImageIcon icon = new ImageIcon(img);
        return icon;
    }

    /**
     * Draws one diagonal from the top-left corner to (size, size) with a butt-capped stroke of the
     * given width; the padding strip stays background.
     */
    private static ImageIcon buildSlashIcon(int size, int width, int padding, Color fillColour, Color background) {
        BufferedImage img = new BufferedImage(size + padding, size + padding, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2dIcon = (Graphics2D) img.getGraphics();

        g2dIcon.setColor(background);
        g2dIcon.fillRect(0, 0, img.getWidth(), img.getHeight());
        g2dIcon.setColor(fillColour);
        g2dIcon.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f));
        g2dIcon.drawLine(0, 0, size, size);

        ImageIcon icon = new ImageIcon(img);
        return icon;
    }

    /**
     * Without stored coordinates, it uses a closed five-point rectangle from x -5 to 5 and y 40 to
     * 60, in the longitude-first order of GeoTools' WGS84. Passing a null ID lets the builder
     * generate one.
     */
    public SimpleFeature buildPolygonFeature(SimpleFeatureBuilder featureBuilder, GeometryFactory geometryFactory) {
        Coordinate[] coordList = coordinates;
        if (coordList == null) {
            coordList = new Coordinate[]{
                new Coordinate(-5.0f, 40.0f), new Coordinate(-5.0f, 60.0f),
                new Coordinate(5.0f, 60.0f), new Coordinate(5.0f, 40.0f),
                new Coordinate(-5.0f, 40.0f)
            };
        }
        Polygon p = geometryFactory.createPolygon(coordList);
        // The geometry is the only attribute in the type built by createPolygonFeatureType, so one
        // add fills the whole feature.
        featureBuilder.add(p);
        return featureBuilder.buildFeature(null);
    }

    /**
     * Because the_geom is the first and only geometry attribute, it becomes the type's default
     * geometry, which the polygon style draws.
     */
    public SimpleFeatureType createPolygonFeatureType() {
        SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
        builder.setName("Polygon");
        builder.setCRS(DefaultGeographicCRS.WGS84);
        builder.add("the_geom", Polygon.class);
        return builder.buildFeatureType();
    }
}
