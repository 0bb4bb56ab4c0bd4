package ixtenix.graphics.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.geotools.api.feature.Feature;
import org.geotools.api.filter.expression.Expression;
import org.geotools.renderer.style.ExternalGraphicFactory;

/**
 * Draws the pie charts that the map's point data layers ask for at each well (format "application/chart",
 * built by PointDataLayerFactory): {@code http://chart?symsize=S~chart~chart...}, where S is the diameter in
 * map pixels and each chart is {@code cht=p&chd=t:v1,v2,...&chco=rrggbb,rrggbb,...} with the product's own
 * {@code sb_chtprop_bg} (the chart background: a thin ring round each pie, setting it off from the map) and
 * {@code sb_chtprop_startangle} (degrees anticlockwise from 3 o'clock where the first slice starts; 90 when
 * absent). Slices run clockwise; the charts of several layers are drawn as concentric pies, the first outermost.
 * Registered in META-INF/services for the renderer.
 */
public class WellChartGraphicFactory implements ExternalGraphicFactory {

    public static final String FORMAT = "application/chart";

    @Override
    public Icon getIcon(Feature feature, Expression url, String format, int size) {
        // Any other format gets null, so this factory draws nothing for it.
        if (!FORMAT.equals(format)) {
            return null;
        }
        String location = String.valueOf(url.evaluate(feature));
        int diameter = size;
        List<Map<String, String>> charts = new ArrayList<>();
        // Only the text after '?' is read; without a '?' the whole string is read. Parts are
        // separated by '~'.
        for (String part : location.substring(location.indexOf('?') + 1).split("~")) {
            Map<String, String> params = new HashMap<>();
            for (String param : part.split("&")) {
                int eq = param.indexOf('=');
                // A parameter without '=' or with an empty name is ignored.
                if (eq > 0) {
                    params.put(param.substring(0, eq), param.substring(eq + 1));
                }
            }
            // A part with symsize sets the diameter; if there are several, the last wins. Without
            // one, the renderer's size is used. Charts of other types than "p" are ignored.
            if (params.containsKey("symsize")) {
                diameter = Integer.parseInt(params.get("symsize").trim());
            } else if ("p".equals(params.get("cht"))) {
                charts.add(params);
            }
        }
        // Nothing is drawn without a pie, or with a diameter of zero or less.
        return charts.isEmpty() || diameter <= 0 ? null : new PieIcon(charts, diameter);
    }

    private record PieIcon(List<Map<String, String>> charts, int size) implements Icon {

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g;
            for (int i = 0; i < charts.size(); i++) {
                Map<String, String> chart = charts.get(i);
                // Each chart is a step smaller. Example: 3 charts, size 30 give diameters 30, 20
                // and 10. They are drawn in order, so the inner pies paint over the outer ones.
                double d = size * (charts.size() - i) / (double) charts.size();
                // Every pie is centred in the icon square.
                double left = x + (size - d) / 2;
                double top = y + (size - d) / 2;
                // The two-character "t:" prefix is cut off. The limit -1 keeps trailing empty
                // values, so later slices keep their positions in chco.
                String[] values = chart.getOrDefault("chd", "t:").substring(2).split(",", -1);
                String[] colours = chart.getOrDefault("chco", "").split(",");
                double total = 0;
                for (String v : values) {
                    total += value(v);
                }
                double angle = Double.parseDouble(chart.getOrDefault("sb_chtprop_startangle", "90"));
                // When all values are 0 or empty, no slice is drawn, and no division by zero
                // happens.
                for (int s = 0; s < values.length && total > 0; s++) {
                    double extent = 360 * value(values[s]) / total;
                    // A missing or blank colour falls back to gray.
                    g2.setColor(s < colours.length && !colours[s].isBlank() ? Color.decode("#" + colours[s].trim()) : Color.GRAY);
                    // The negative extent runs clockwise. Example: values 1,3 from 90 give 90 down
                    // to 0, then 0 down to -270.
                    g2.fill(new Arc2D.Double(left, top, d, d, angle, -extent, Arc2D.PIE));
                    angle -= extent;
                }
                // The ring is drawn after the slices so it lies on top of them.
                if (chart.containsKey("sb_chtprop_bg")) {
                    g2.setColor(Color.decode("#" + chart.get("sb_chtprop_bg")));
                    g2.setStroke(new BasicStroke(0.5f));
                    g2.draw(new Ellipse2D.Double(left, top, d, d));
                }
            }
        }

        /** A value of the data: empty (an attribute without a value) counts as 0. */
        private static double value(String v) {
            // Negative values count as 0, so the total never shrinks.
            return v.isBlank() ? 0 : Math.max(0, Double.parseDouble(v.trim()));
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }
    }
}
