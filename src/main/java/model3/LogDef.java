package model3;

import java.awt.Color;

/**
 * How a wireline log is drawn: its abbreviation, title and units, the value range (on a log scale when asLog),
 * the trace style (3 draws points, in symbol 1 circles or else squares), pen width and style and line colour.
 * Kept as a '|'-separated property string.
 */
public class LogDef {
    private final String abr;
    private final String title;
    private final String units;
    private final double minval;
    private final double maxval;
    private final boolean asLog;
    private final int traceStyle;
    private final float penWidth;
    private final int penStyle;
    private final Color lineColour;
    private final int symbol;

    /** Reads the string made by getProperties(); the colour may also be written in hex (0xFF0000). */
    public LogDef(String properties) {
        // Fields are read by position, so their order must match getProperties(). The trailing '|'
        // adds no empty element because split drops trailing empty strings.
        String[] p = properties.split("\\|");
        abr = p[0];
        title = p[1];
        units = p[2];
        minval = Double.parseDouble(p[3]);
        maxval = Double.parseDouble(p[4]);
        // Only "1" selects a log scale; any other value means linear.
        asLog = p[5].equals("1");
        traceStyle = Integer.parseInt(p[6]);
        penWidth = Float.parseFloat(p[7]);
        penStyle = Integer.parseInt(p[8]);
        // decode reads the decimal that getProperties() writes as well as 0x or # hex; the colour
        // comes out opaque.
        lineColour = new Color(Integer.decode(p[9]));
        symbol = Integer.parseInt(p[10]);
    }

    public LogDef(LogDef d) {
        // Copies by a round trip through the property string, so the copy holds exactly what the
        // string can carry.
        this(d.getProperties());
    }

    /** abr|title|units|minval|maxval|asLog (1/0)|traceStyle|penWidth|penStyle|lineColour (RGB)|symbol| */
    public String getProperties() {
        // Alpha is masked off before writing, e.g. red is written as 16711680.
        return abr + "|" + title + "|" + units + "|" + minval + "|" + maxval + "|" + (asLog ? 1 : 0) + "|" + traceStyle
                + "|" + penWidth + "|" + penStyle + "|" + (lineColour.getRGB() & 0xFFFFFF) + "|" + symbol + "|";
    }

    public String getAbr() {
        return abr;
    }

    public String getTitle() {
        return title;
    }

    public String getUnits() {
        return units;
    }

    public double getMinval() {
        return minval;
    }

    public double getMaxval() {
        return maxval;
    }

    public boolean isAsLog() {
        return asLog;
    }

    public int getTraceStyle() {
        return traceStyle;
    }

    public float getPenWidth() {
        return penWidth;
    }

    public int getPenStyle() {
        return penStyle;
    }

    public Color getLineColour() {
        return lineColour;
    }

    public int getSymbol() {
        return symbol;
    }
}
