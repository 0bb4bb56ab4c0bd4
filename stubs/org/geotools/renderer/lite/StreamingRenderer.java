// Stand-in for GeoTools (not served here): only what ixtenix calls.
package org.geotools.renderer.lite;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.geotools.api.data.SimpleFeatureSource;
import org.geotools.api.feature.simple.SimpleFeature;
import org.geotools.api.feature.simple.SimpleFeatureType;
import org.geotools.api.filter.FilterFactory;
import org.geotools.api.filter.expression.Expression;
import org.geotools.api.referencing.FactoryException;
import org.geotools.api.referencing.crs.CoordinateReferenceSystem;
import org.geotools.api.referencing.operation.MathTransform;
import org.geotools.api.referencing.operation.TransformException;
import org.geotools.api.style.AnchorPoint;
import org.geotools.api.style.Displacement;
import org.geotools.api.style.ExternalGraphic;
import org.geotools.api.style.FeatureTypeStyle;
import org.geotools.api.style.Fill;
import org.geotools.api.style.Font;
import org.geotools.api.style.Graphic;
import org.geotools.api.style.GraphicalSymbol;
import org.geotools.api.style.LineSymbolizer;
import org.geotools.api.style.Mark;
import org.geotools.api.style.PointPlacement;
import org.geotools.api.style.PointSymbolizer;
import org.geotools.api.style.PolygonSymbolizer;
import org.geotools.api.style.Rule;
import org.geotools.api.style.Stroke;
import org.geotools.api.style.Symbolizer;
import org.geotools.api.style.TextSymbolizer;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.geometry.jts.JTS;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DirectLayer;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.map.MapContent;
import org.geotools.referencing.CRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.renderer.GTRenderer;
import org.geotools.renderer.style.ExternalGraphicFactory;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/**
 * A Java2D renderer. Layers are drawn bottom first: a direct layer draws itself; a feature layer's
 * features are moved from their CRS into the map's and drawn, pass by pass of its style, with the
 * symbolizers of the rules whose filters they pass (else rules: when no other rule of the pass
 * did). Polygons are filled (a colour, or a graphic tiled over them) and outlined, lines stroked,
 * graphics (marks, icons, and the external graphics that a registered ExternalGraphicFactory draws)
 * drawn at points, and labels drawn last over all layers, a label that would overlap one already
 * placed being left out (the "labelCache" hint, when given, decides instead). Drawing is clipped
 * to the paint area. The other hints are kept, but none changes how this renderer draws (it always
 * draws vectors).
 */
public class StreamingRenderer implements GTRenderer {

    private static final Logger LOGGER = Logger.getLogger(StreamingRenderer.class.getName());

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)}");
    private static final FilterFactory FF = CommonFactoryFinder.getFilterFactory();
    private static final List<ExternalGraphicFactory> GRAPHIC_FACTORIES = graphicFactories();

    /** Size in pixels of a graphic that gives none. */
    private static final double DEFAULT_GRAPHIC_SIZE = 16;

    private record Label(String text, java.awt.Font font, Color colour, Point2D at, double anchorX, double anchorY,
            double dx, double dy, double rotation) {
    }

    private Map<Object, Object> hints = new HashMap<>();
    private MapContent mapContent;

    @Override
    public void setRendererHints(Map<Object, Object> hints) {
        this.hints = hints;
    }

    @Override
    public void setMapContent(MapContent mapContent) {
        this.mapContent = mapContent;
    }

    @Override
    public MapContent getMapContent() {
        return mapContent;
    }

    @Override
    public void paint(Graphics2D g, Rectangle paintArea, ReferencedEnvelope mapArea, AffineTransform worldToScreen) {
        Shape clip = g.getClip();
        Paint paint = g.getPaint();
        java.awt.Stroke stroke = g.getStroke();
        java.awt.Font font = g.getFont();
        Composite composite = g.getComposite();
        g.clip(paintArea);
        g.setComposite(AlphaComposite.SrcOver);
        List<Label> labels = new ArrayList<>();
        for (Layer layer : mapContent.layers()) {
            if (layer instanceof DirectLayer direct) {
                direct.draw(g, mapContent, mapContent.getViewport());
            } else if (layer instanceof FeatureLayer features) {
                paintLayer(g, features, mapArea.getCoordinateReferenceSystem(), worldToScreen, labels);
            }
        }
        paintLabels(g, labels, hints.get("labelCache") instanceof LabelCache cache ? cache : null);
        g.setClip(clip);
        g.setPaint(paint);
        g.setStroke(stroke);
        g.setFont(font);
        g.setComposite(composite);
    }

    private void paintLayer(Graphics2D g, FeatureLayer layer, CoordinateReferenceSystem mapCrs, AffineTransform worldToScreen,
            List<Label> labels) {
        SimpleFeatureSource source = layer.getFeatureSource();
        SimpleFeatureType type = source.getSchema();
        if (type == null || type.getGeometryDescriptor() == null) {
            return;
        }
        String defaultGeometry = type.getGeometryDescriptor().getLocalName();
        CoordinateReferenceSystem crs = type.getCoordinateReferenceSystem() != null
                ? type.getCoordinateReferenceSystem() : DefaultGeographicCRS.WGS84;
        try {
            MathTransform toMap = CRS.findMathTransform(crs, mapCrs != null ? mapCrs : crs);
            for (FeatureTypeStyle fts : layer.getStyle().featureTypeStyles()) {
                try (SimpleFeatureIterator it = source.getFeatures().features()) {
                    while (it.hasNext()) {
                        SimpleFeature f = it.next();
                        boolean ruleApplied = false;
                        for (Rule rule : fts.rules()) {
                            // Rules are chosen by their filters alone, because their minimum and
                            // maximum scale denominators are never read here. GeoTools leaves out
                            // rules whose scale range does not contain the map's current scale.
                            if (!rule.isElseFilter() && (rule.getFilter() == null || rule.getFilter().evaluate(f))) {
                                ruleApplied = true;
                                paintRule(g, rule, f, defaultGeometry, toMap, worldToScreen, labels);
                            }
                        }
                        for (Rule rule : fts.rules()) {
                            if (rule.isElseFilter() && !ruleApplied) {
                                paintRule(g, rule, f, defaultGeometry, toMap, worldToScreen, labels);
                            }
                        }
                    }
                }
            }
        } catch (FactoryException | IOException e) {
            LOGGER.log(Level.WARNING, "Layer of " + type.getTypeName() + " not drawn", e);
        }
    }

    private void paintRule(Graphics2D g, Rule rule, SimpleFeature f, String defaultGeometry, MathTransform toMap,
            AffineTransform worldToScreen, List<Label> labels) {
        for (Symbolizer s : rule.symbolizers()) {
            String name = s.getGeometryPropertyName() != null ? s.getGeometryPropertyName() : defaultGeometry;
            if (!(f.getAttribute(name) instanceof Geometry geometry) || geometry.isEmpty()) {
                continue;
            }
            Geometry world;
            try {
                world = JTS.transform(geometry, toMap);
            } catch (TransformException e) {
                LOGGER.log(Level.FINE, "Rule {0}: {1} not drawn: {2}",
                        new Object[] {rule.getName(), f.getIdentifier().getID(), e.getMessage()});
                continue;
            }
            switch (s) {
                case PolygonSymbolizer p -> {
                    Shape shape = worldToScreen.createTransformedShape(toPath(world));
                    fill(g, p.getFill(), shape, f);
                    stroke(g, p.getStroke(), shape, f);
                }
                case LineSymbolizer l -> stroke(g, l.getStroke(), worldToScreen.createTransformedShape(toPath(world)), f);
                case PointSymbolizer p -> {
                    if (world instanceof Point || world instanceof MultiPoint) {
                        for (Coordinate c : world.getCoordinates()) {
                            paintGraphic(g, p.getGraphic(), f, worldToScreen.transform(new Point2D.Double(c.x, c.y), null));
                        }
                    } else {
                        Coordinate c = world.getInteriorPoint().getCoordinate();
                        paintGraphic(g, p.getGraphic(), f, worldToScreen.transform(new Point2D.Double(c.x, c.y), null));
                    }
                }
                case TextSymbolizer t -> {
                    // Each label is placed at the geometry's interior point, and a LinePlacement
                    // is not followed. GeoTools draws the labels of lines along the line when a
                    // LinePlacement is given.
                    Coordinate c = world.getInteriorPoint().getCoordinate();
                    addLabel(labels, t, f, worldToScreen.transform(new Point2D.Double(c.x, c.y), null));
                }
                default -> LOGGER.log(Level.FINE, "No drawing for symbolizer {0}", s);
            }
        }
    }

    /** Lines and rings of the geometry, in world coordinates. */
    private static Path2D toPath(Geometry geometry) {
        Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        addToPath(path, geometry);
        return path;
    }

    private static void addToPath(Path2D path, Geometry geometry) {
        if (geometry instanceof Polygon p) {
            addLine(path, p.getExteriorRing().getCoordinates(), true);
            for (int i = 0; i < p.getNumInteriorRing(); i++) {
                addLine(path, p.getInteriorRingN(i).getCoordinates(), true);
            }
        } else if (geometry instanceof LineString l) {
            addLine(path, l.getCoordinates(), false);
        } else if (geometry instanceof GeometryCollection) {
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                addToPath(path, geometry.getGeometryN(i));
            }
        }
    }

    private static void addLine(Path2D path, Coordinate[] coordinates, boolean closed) {
        if (coordinates.length == 0) {
            return;
        }
        path.moveTo(coordinates[0].x, coordinates[0].y);
        for (int i = 1; i < coordinates.length; i++) {
            path.lineTo(coordinates[i].x, coordinates[i].y);
        }
        if (closed) {
            path.closePath();
        }
    }

    private static void fill(Graphics2D g, Fill fill, Shape shape, SimpleFeature f) {
        if (fill == null) {
            return;
        }
        Paint texture = fill.getGraphicFill() == null ? null : texture(fill.getGraphicFill(), f);
        g.setPaint(texture != null ? texture : withOpacity(colour(fill.getColor(), f, Color.GRAY), number(fill.getOpacity(), f, 1)));
        g.fill(shape);
    }

    private static void stroke(Graphics2D g, Stroke stroke, Shape shape, SimpleFeature f) {
        if (stroke == null) {
            return;
        }
        // Only the stroke's colour and width are read. Line cap and join are fixed at butt and
        // miter, and the stroke's dash array and opacity are ignored. GeoTools applies all four of
        // these from the Stroke.
        g.setPaint(colour(stroke.getColor(), f, Color.BLACK));
        g.setStroke(new BasicStroke((float) number(stroke.getWidth(), f, 1), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
        g.draw(shape);
    }

    /** @return the graphic's first drawable symbol as a tile, or null when none can be drawn */
    private static Paint texture(Graphic graphic, SimpleFeature f) {
        for (GraphicalSymbol symbol : graphic.graphicalSymbols()) {
            // A graphic fill uses only inline icons and marks. An external graphic given by
            // location is not loaded here, so such a fill falls back to the plain colour. GeoTools
            // loads such graphics for fills.
            if (symbol instanceof ExternalGraphic eg && eg.getInlineContent() != null) {
                Icon icon = eg.getInlineContent();
                BufferedImage tile = new BufferedImage(Math.max(1, icon.getIconWidth()), Math.max(1, icon.getIconHeight()),
                        BufferedImage.TYPE_INT_ARGB);
                Graphics2D tg = tile.createGraphics();
                icon.paintIcon(null, tg, 0, 0);
                tg.dispose();
                return new TexturePaint(tile, new Rectangle2D.Double(0, 0, tile.getWidth(), tile.getHeight()));
            }
            if (symbol instanceof Mark mark) {
                int size = (int) Math.max(1, Math.round(number(graphic.getSize(), f, DEFAULT_GRAPHIC_SIZE)));
                BufferedImage tile = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D tg = tile.createGraphics();
                tg.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
                AffineTransform toTile = AffineTransform.getTranslateInstance(size / 2.0, size / 2.0);
                toTile.scale(size, size);
                paintMark(tg, mark, f, toTile);
                tg.dispose();
                return new TexturePaint(tile, new Rectangle2D.Double(0, 0, size, size));
            }
        }
        return null;
    }

    /**
     * Draws the graphic's first symbol that can be drawn at the point: a mark at the graphic's
     * size, or an icon at its own size (an external graphic without an icon can't be drawn here).
     */
    private static void paintGraphic(Graphics2D g, Graphic graphic, SimpleFeature f, Point2D at) {
        for (GraphicalSymbol symbol : graphic.graphicalSymbols()) {
            double w;
            double h;
            Icon icon = null;
            if (symbol instanceof Mark) {
                w = h = number(graphic.getSize(), f, DEFAULT_GRAPHIC_SIZE);
            } else if (symbol instanceof ExternalGraphic eg
                    && (icon = eg.getInlineContent() != null ? eg.getInlineContent() : dynamicIcon(eg, graphic, f)) != null) {
                // The icon keeps its own pixel size even when the graphic gives a size. GeoTools
                // scales external graphics to the Graphic's size.
                w = icon.getIconWidth();
                h = icon.getIconHeight();
            } else {
                continue;
            }
            AnchorPoint anchor = graphic.getAnchorPoint();
            Displacement d = graphic.getDisplacement();
            AffineTransform at2 = AffineTransform.getTranslateInstance(
                    at.getX() + (d == null ? 0 : number(d.getDisplacementX(), f, 0)),
                    at.getY() - (d == null ? 0 : number(d.getDisplacementY(), f, 0)));
            at2.rotate(Math.toRadians(number(graphic.getRotation(), f, 0)));
            at2.translate((0.5 - (anchor == null ? 0.5 : number(anchor.getAnchorPointX(), f, 0.5))) * w,
                    ((anchor == null ? 0.5 : number(anchor.getAnchorPointY(), f, 0.5)) - 0.5) * h);
            Composite composite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) number(graphic.getOpacity(), f, 1)));
            if (icon != null) {
                AffineTransform saved = g.getTransform();
                g.transform(at2);
                icon.paintIcon(null, g, (int) Math.round(-w / 2), (int) Math.round(-h / 2));
                g.setTransform(saved);
            } else {
                at2.scale(w, h);
                paintMark(g, (Mark) symbol, f, at2);
            }
            g.setComposite(composite);
            return;
        }
    }

    /**
     * @return the icon that the first graphic factory knowing the graphic's format draws for its location, the
     * location's ${attribute} placeholders filled from the feature; null when no factory draws it
     */
    private static Icon dynamicIcon(ExternalGraphic eg, Graphic graphic, SimpleFeature f) {
        try {
            if (eg.getLocation() == null) {
                return null;
            }
            Matcher m = PLACEHOLDER.matcher(eg.getLocation().toString());
            StringBuilder url = new StringBuilder();
            while (m.find()) {
                Object value = f.getAttribute(m.group(1));
                m.appendReplacement(url, Matcher.quoteReplacement(value == null ? "" : value.toString()));
            }
            m.appendTail(url);
            int size = graphic.getSize() == null ? -1 : (int) Math.round(number(graphic.getSize(), f, -1));
            for (ExternalGraphicFactory factory : GRAPHIC_FACTORIES) {
                Icon icon = factory.getIcon(f, FF.literal(url.toString()), eg.getFormat(), size);
                if (icon != null) {
                    return icon;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "External graphic " + eg + " not drawn", e);
        }
        return null;
    }

    /** @return the registered graphic factories; like GeoTools, it leaves out (and logs) any that can't be loaded */
    private static List<ExternalGraphicFactory> graphicFactories() {
        List<ExternalGraphicFactory> found = new ArrayList<>();
        Iterator<ExternalGraphicFactory> it = ServiceLoader.load(ExternalGraphicFactory.class).iterator();
        while (true) {
            try {
                if (!it.hasNext()) {
                    return found;
                }
                found.add(it.next());
            } catch (ServiceConfigurationError e) {
                LOGGER.log(Level.WARNING, "Graphic factory not loaded: {0}", e.getMessage());
            }
        }
    }

    /** Draws the mark's unit shape (centred on 0,0) through the transform. */
    private static void paintMark(Graphics2D g, Mark mark, SimpleFeature f, AffineTransform transform) {
        Shape unit = markShape(mark.getWellKnownName() == null ? null : String.valueOf(mark.getWellKnownName().evaluate(f)));
        Shape shape = transform.createTransformedShape(unit);
        fill(g, mark.getFill(), shape, f);
        stroke(g, mark.getStroke(), shape, f);
    }

    /** @return the named shape in a unit box centred on 0,0; a square for an unknown name */
    private static Shape markShape(String name) {
        String n = name == null ? "square" : name.toLowerCase();
        switch (n) {
            case "circle":
                return new Ellipse2D.Double(-0.5, -0.5, 1, 1);
            case "triangle":
                return polygon(0, -0.5, 0.5, 0.5, -0.5, 0.5);
            case "cross":
                return polygon(-0.1, -0.5, 0.1, -0.5, 0.1, -0.1, 0.5, -0.1, 0.5, 0.1, 0.1, 0.1, 0.1, 0.5, -0.1, 0.5,
                        -0.1, 0.1, -0.5, 0.1, -0.5, -0.1, -0.1, -0.1);
            case "x":
                return AffineTransform.getRotateInstance(Math.PI / 4).createTransformedShape(markShape("cross"));
            case "star": {
                double[] points = new double[20];
                for (int i = 0; i < 10; i++) {
                    double r = i % 2 == 0 ? 0.5 : 0.2;
                    double a = Math.PI * i / 5 - Math.PI / 2;
                    points[2 * i] = r * Math.cos(a);
                    points[2 * i + 1] = r * Math.sin(a);
                }
                return polygon(points);
            }
            default:
                return new Rectangle2D.Double(-0.5, -0.5, 1, 1);
        }
    }

    private static Shape polygon(double... xy) {
        Path2D path = new Path2D.Double();
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.closePath();
        return path;
    }

    private static void addLabel(List<Label> labels, TextSymbolizer t, SimpleFeature f, Point2D at) {
        Object text = t.getLabel() == null ? null : t.getLabel().evaluate(f);
        if (text == null || text.toString().isBlank()) {
            return;
        }
        Font font = t.getFont();
        String family = font == null || font.getFamily() == null ? null : String.valueOf(font.getFamily().evaluate(f));
        String style = font == null || font.getStyle() == null ? "" : String.valueOf(font.getStyle().evaluate(f));
        String weight = font == null || font.getWeight() == null ? "" : String.valueOf(font.getWeight().evaluate(f));
        int awtStyle = (weight.equalsIgnoreCase("bold") ? java.awt.Font.BOLD : 0)
                | (style.equalsIgnoreCase("italic") || style.equalsIgnoreCase("oblique") ? java.awt.Font.ITALIC : 0);
        java.awt.Font awtFont = new java.awt.Font(family != null ? family : java.awt.Font.SANS_SERIF, awtStyle, 1)
                .deriveFont((float) number(font == null ? null : font.getSize(), f, 10));
        // The text symbolizer's halo is never read, so labels are drawn without one. GeoTools
        // paints the halo around the text.
        Color colour = t.getFill() == null ? Color.BLACK : colour(t.getFill().getColor(), f, Color.BLACK);
        colour = withOpacity(colour, t.getFill() == null ? 1 : number(t.getFill().getOpacity(), f, 1));
        double ax = 0;
        double ay = 0.5;
        double dx = 0;
        double dy = 0;
        double rotation = 0;
        if (t.getLabelPlacement() instanceof PointPlacement p) {
            if (p.getAnchorPoint() != null) {
                ax = number(p.getAnchorPoint().getAnchorPointX(), f, ax);
                ay = number(p.getAnchorPoint().getAnchorPointY(), f, ay);
            }
            if (p.getDisplacement() != null) {
                dx = number(p.getDisplacement().getDisplacementX(), f, 0);
                dy = number(p.getDisplacement().getDisplacementY(), f, 0);
            }
            rotation = number(p.getRotation(), f, 0);
        }
        labels.add(new Label(text.toString(), awtFont, colour, at, ax, ay, dx, dy, rotation));
    }

    /**
     * Draws the labels in order, leaving out any that the label cache (the "labelCache" hint)
     * rejects, or without one, any that would overlap one already drawn.
     */
    private static void paintLabels(Graphics2D g, List<Label> labels, LabelCache cache) {
        List<Rectangle2D> placed = new ArrayList<>();
        for (Label label : labels) {
            FontMetrics metrics = g.getFontMetrics(label.font());
            double w = metrics.stringWidth(label.text());
            double h = metrics.getAscent() + metrics.getDescent();
            double left = -label.anchorX() * w;
            double top = -(1 - label.anchorY()) * h;
            AffineTransform at = AffineTransform.getTranslateInstance(label.at().getX() + label.dx(), label.at().getY() - label.dy());
            at.rotate(Math.toRadians(label.rotation()));
            Rectangle2D box = at.createTransformedShape(new Rectangle2D.Double(left, top, w, h)).getBounds2D();
            if (cache != null ? !cache.place(box) : placed.stream().anyMatch(box::intersects)) {
                continue;
            }
            placed.add(box);
            AffineTransform saved = g.getTransform();
            g.transform(at);
            g.setFont(label.font());
            g.setPaint(label.colour());
            g.drawString(label.text(), (float) left, (float) (top + metrics.getAscent()));
            g.setTransform(saved);
        }
    }

    /** @return the colour the expression gives: a Color, or a hex string with or without '#' */
    private static Color colour(Expression e, SimpleFeature f, Color fallback) {
        Object value = e == null ? null : e.evaluate(f);
        if (value instanceof Color c) {
            return c;
        }
        if (value instanceof String s && !s.isBlank()) {
            return Color.decode(s.startsWith("#") ? s : "#" + s);
        }
        return fallback;
    }

    private static Color withOpacity(Color c, double opacity) {
        return opacity >= 1 ? c : new Color(c.getRed(), c.getGreen(), c.getBlue(), (int) Math.round(c.getAlpha() * opacity));
    }

    private static double number(Expression e, SimpleFeature f, double fallback) {
        Object value = e == null ? null : e.evaluate(f);
        if (value instanceof Number n) {
            return n.doubleValue();
        }
        if (value instanceof String s && !s.isBlank()) {
            return Double.parseDouble(s.trim());
        }
        return fallback;
    }
}
