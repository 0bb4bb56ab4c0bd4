package ixtenix.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;

import ixtenix.correlation.CorrLineStyle;
import ixtenix.graphics.text.GraphicsTextMeasurer;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.ITextMeasurer;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.TextRenderer;
import ixtenix.graphics.text.TextResizer;
import ixtenix.graphics.text.TextSettings;
import ixtenix.graphics.text.TextSizer;
import ixtenix.graphics.text.TextWrapper;
import ixtenix.graphics.text.VerticalAlignment;

/**
 * Draws on a Graphics2D with coordinates, sizes, stroke widths and font sizes
 * in millimetres. The Graphics2D works in hundredths of a millimetre (the
 * "scaled pixels" of {@link SBGraphicsConverter}); shapes, paths and clips
 * handed over as {@link Shape}s, and the paths built here, are in those units.
 */
public class SBGraphics {

    /** Graphics units per millimetre. */
    public static final float UNITS_PER_MM = 100f;
    /**
     * Short alias: every millimetre value is multiplied by it before it reaches g, and graphics
     * values are divided by it on the way back.
     */
    private static final float U = UNITS_PER_MM;
    private static final String DEFAULT_FONT_NAME = "Arial";
    /**
     * Dash and gap length in mm for setDashStroke(width).
     */
    private static final float DEFAULT_DASH = 1f;
    /** Smallest fraction of the font size that drawStringBox shrinks to. */
    private static final float MIN_SHRINK = 0.5f;
    /** Length of half a wave of an unconformity, and its height. */
    private static final float UNCONF_STEP = 1f;
    /**
     * The quad control point is set 2 * 0.35 mm off the line. A quadratic curve reaches half that
     * offset at its middle, so each wave peaks 0.35 mm from the line.
     */
    private static final float UNCONF_AMPLITUDE = 0.35f;
    private static final float ARROW_LENGTH = 1.5f;
    /**
     * An unscaled 1x1 image graphics used only to read font metrics in the static methods. Fonts
     * are built in graphics units and the results are divided by U.
     */
    private static final Graphics2D METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    static {
        // Fractional metrics here match those set on every drawing graphics, so static widths
        // agree with drawn text.
        METRICS.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    private final Graphics2D g;
    /**
     * The clip at construction, in the scaled user space. setClip reapplies it in the current user
     * space, so it lines up only while the constructor's transform is in force.
     */
    private final Shape baseClip;
    private final ITextMeasurer measurer = new GraphicsTextMeasurer();
    /**
     * Remembers the last BasicStroke so getStroke has one to return while a different kind of
     * stroke is set. The default is 1 graphics unit, which is 0.01 mm.
     */
    private BasicStroke basicStroke = new BasicStroke();

    /**
     * @param g the graphics to draw on
     * @param converter when given, g is in device pixels and is scaled by the
     * converter's transform factor (zoom included) to hundredths of a mm;
     * when null, g already works in hundredths of a mm
     * @param antialias smooth shapes and text
     * @param highQuality prefer quality to speed for rendering, images and strokes
     */
    public SBGraphics(Graphics2D g, SBGraphicsConverter converter, boolean antialias, boolean highQuality) {
        this.g = g;
        if (converter != null) {
            // Scaling must come before the clip is captured and before any drawing, so both are in
            // hundredths of a millimetre.
            g.scale(converter.getTransformFactor(), converter.getTransformFactor());
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                antialias ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antialias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        // text is measured with fractional metrics, so it is drawn with them
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        if (highQuality) {
            g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        }
        // Taken after scaling, so it is in the same units as the shapes later passed to setClip.
        baseClip = g.getClip();
    }

    /** @return the Graphics2D drawn on, in hundredths of a millimetre */
    public Graphics2D getGraphics() {
        return g;
    }

    public ITextMeasurer getTextMeasurer() {
        return measurer;
    }

    // ---- colour and stroke ----

    public void setColor(Color c) {
        g.setColor(c);
    }

    public Color getColor() {
        return g.getColor();
    }

    /** Paints from c1 at (x1, y1) to c2 at (x2, y2) until the next colour is set. */
    public void setGradientPaint(Color c1, float x1, float y1, Color c2, float x2, float y2) {
        // Points are scaled to graphics units. The paint stays until setColor or another paint
        // replaces it.
        g.setPaint(new GradientPaint(x1 * U, y1 * U, c1, x2 * U, y2 * U, c2));
    }

    public void setStroke(float width) {
        setStroke(new BasicStroke(width * U));
    }

    public void setStroke(float width, int cap, int join) {
        setStroke(new BasicStroke(width * U, cap, join));
    }

    /** Sets a stroke in graphics units as it is. */
    public void setStroke(Stroke s) {
        // Only BasicStrokes are remembered; other strokes are set on g but leave basicStroke
        // unchanged.
        if (s instanceof BasicStroke b) {
            basicStroke = b;
        }
        g.setStroke(s);
    }

    /** @return the current stroke, or the last plain stroke while another kind is set */
    public BasicStroke getStroke() {
        return g.getStroke() instanceof BasicStroke b ? b : basicStroke;
    }

    public void setDashStroke(float width) {
        setDashStroke(width, DEFAULT_DASH);
    }

    /** A dashed line with dashes and gaps of the given length (mm). */
    public void setDashStroke(float width, float dash) {
        // The miter limit of 10 is the BasicStroke default. For example, dash 1 mm gives 100 units
        // on and 100 units off.
        setStroke(new BasicStroke(width * U, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[] { dash * U, dash * U }, 0f));
    }

    /** A dotted line: dots as long as the line is wide, two widths apart. */
    public void setDotStroke(float width) {
        // Butt caps keep each dot exactly one width long. For example, width 0.2 mm gives 20 units
        // on and 40 units off.
        setStroke(new BasicStroke(width * U, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                new float[] { width * U, 2 * width * U }, 0f));
    }

    private boolean hasPen() {
        // False for a non-BasicStroke as well, so such strokes get no outline in fillAndOutline.
        return g.getStroke() instanceof BasicStroke b && b.getLineWidth() > 0;
    }

    // ---- fonts and measuring ----

    public void setFont(String name, int style, float size) {
        g.setFont(new SBFont(name, style, size).buildGraphicsFont(U));
    }

    /** Sets a font in graphics units, as {@link #getFont()} gives it. */
    public void setFont(Font f) {
        g.setFont(f);
    }

    /** @return the current font, its size in graphics units */
    public Font getFont() {
        return g.getFont();
    }

    public void setFontSize(float size) {
        // deriveFont(float) changes the size. Passing an int here would call the style overload
        // instead.
        g.setFont(g.getFont().deriveFont(size * U));
    }

    public void setFontStyle(int style) {
        // deriveFont(int) changes the style only and keeps the size.
        g.setFont(g.getFont().deriveFont(style));
    }

    private SBFont currentFont() {
        Font f = g.getFont();
        // Converts the size back to mm; for example, 250 units gives 2.5 mm.
        return new SBFont(f.getName(), f.getStyle(), f.getSize2D() / U);
    }

    public float stringWidth(String text) {
        return GraphicsTextMeasurer.width(g.getFont(), text);
    }

    public float stringWidth(AttributedString text) {
        AttributedCharacterIterator it = styled(text);
        // Empty text has no iterator and measures 0.
        return it == null ? 0f : new TextLayout(it, GraphicsTextMeasurer.FRC).getAdvance() / U;
    }

    /** @return the height of a line of text in the current font */
    public float stringHeight() {
        return GraphicsTextMeasurer.lineHeight(g.getFont());
    }

    /** @return the height of the current font above its baseline */
    public float stringHeightSB() {
        // The ascent is the baseline offset used below to place text by its top or middle.
        return g.getFont().getLineMetrics("Xg", GraphicsTextMeasurer.FRC).getAscent() / U;
    }

    /** The width of text in the default font at the given size (mm). */
    public static float stringWidth(String text, float fontSize) {
        return stringWidthWithFontMetrics(text, DEFAULT_FONT_NAME, Font.PLAIN, fontSize);
    }

    public static float stringWidthWithFontMetrics(String text, String fontName, int style, float size) {
        // FontMetrics widths are whole graphics units, so the result is rounded to 0.01 mm.
        return metrics(fontName, style, size).stringWidth(text) / U;
    }

    public static float fontHeightWithFontMetrics(String fontName, int style, float size) {
        // getHeight is also a whole number of graphics units.
        return metrics(fontName, style, size).getHeight() / U;
    }

    private static FontMetrics metrics(String fontName, int style, float size) {
        return METRICS.getFontMetrics(new SBFont(fontName, style, size).buildGraphicsFont(U));
    }

    public float calculateLineHeight(SBFont font) {
        return measurer.calculateHorizontalLineHeight(font);
    }

    public float calculateLineHeight(TextLayoutPreferences prefs) {
        return calculateLineHeight(prefs.getFont());
    }

    public DimensionF measureText(String text, TextLayoutPreferences prefs) {
        return measurer.calculateTextDimensions(text, prefs.buildSettings());
    }

    public DimensionF measureText(String[] lines, TextLayoutPreferences prefs) {
        return measurer.calculateTextDimensions(lines, prefs.buildSettings());
    }

    /** Wraps text into horizontal lines no wider than maxWidth, in the font of the preferences. */
    public String[] wrapHorizontalText(String text, float maxWidth, TextLayoutPreferences prefs) {
        TextSettings s = prefs.buildSettings();
        // An unbounded height means only the width limits the wrap. The direction is forced
        // horizontal, whatever the preferences say.
        return new TextWrapper(measurer).wrapText(text, new DimensionF(maxWidth, Float.MAX_VALUE), new TextSettings(
                s.getHorizontalAlignment(), s.getVerticalAlignment(), TextDirection.Horizontal, s.getFont()));
    }

    // ---- plain text ----

    /** Draws text with its baseline starting at (x, y). */
    public void drawString(String text, float x, float y) {
        g.drawString(text, x * U, y * U);
    }

    /**
     * Draws text on the baseline y in a space of the given width.
     *
     * @param align 0: centred in x to x + width; 1: starting at x; 2: ending at x
     * @param force draw the text even when it is wider than the space
     * @return whether the text fits the width
     */
    public boolean drawString(String text, float x, float y, float width, int align, boolean force) {
        float w = stringWidth(text);
        boolean fits = w <= width;
        if (fits || force) {
            // For example, width 20 and text width 12 with align 0 start the text at x + 4.
            drawString(text, align == 1 ? x : align == 2 ? x - w : x + (width - w) / 2, y);
        }
        return fits;
    }

    /** Draws styled text in the current font, starting at x on the baseline y; as the plain form with align 1. */
    public boolean drawString(AttributedString text, float x, float y, float width, boolean force) {
        // Fit is measured even when nothing is drawn. Empty text fits, draws nothing and returns
        // true.
        boolean fits = stringWidth(text) <= width;
        AttributedCharacterIterator it = styled(text);
        if (it != null && (fits || force)) {
            g.drawString(it, x * U, y * U);
        }
        return fits;
    }

    /** The text with the current font under its own attributes; null when empty. */
    private AttributedCharacterIterator styled(AttributedString text) {
        AttributedCharacterIterator it = text.getIterator();
        StringBuilder sb = new StringBuilder();
        // Collects the plain characters so empty text can be detected and the string rebuilt.
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        if (sb.isEmpty()) {
            return null;
        }
        // The current font is the base, so attributes carried by the text override it run by run.
        AttributedString s = new AttributedString(sb.toString(), g.getFont().getAttributes());
        // Iterator indices need not start at 0, so run bounds are shifted by begin to index the
        // rebuilt string.
        int begin = it.getBeginIndex();
        for (it.first(); it.getIndex() < it.getEndIndex(); it.setIndex(it.getRunLimit())) {
            s.addAttributes(it.getAttributes(), it.getIndex() - begin, it.getRunLimit() - begin);
        }
        return s.getIterator();
    }

    /** Draws text reading upwards, its baseline at x, starting at y. */
    public void drawStringVertical(String text, float x, float y) {
        AffineTransform t = g.getTransform();
        // Turning -90 degrees about the start point makes the text read bottom to top. The
        // transform is restored afterwards.
        g.rotate(-Math.PI / 2, x * U, y * U);
        drawString(text, x, y);
        g.setTransform(t);
    }

    /**
     * Draws text reading upwards from y, no longer than length.
     *
     * @param centre x is the middle of the text rather than the baseline of its first line
     * @param wrap break the text into lines side by side
     * @param truncate cut text that is still too long, ending it with "..."
     */
    public void drawStringVertical(String text, float x, float y, float length, boolean centre, boolean wrap,
            boolean truncate) {
        String[] lines = verticalLines(text, length, wrap, truncate, Float.MAX_VALUE);
        // Moves back half the depth of all lines, then forward by the ascent to reach the first
        // baseline. For example, 2 lines of height 4 with ascent 3 at x = 10 give a baseline of 9.
        drawVerticalLines(lines, centre ? x - lines.length * stringHeight() / 2 + stringHeightSB() : x, y);
    }

    /**
     * As above, truncating, centred across the column of the given width
     * that starts at x (or centred on x when centre is set).
     */
    public void drawStringVertical(String text, float x, float y, float length, boolean centre, boolean wrap,
            float width) {
        String[] lines = verticalLines(text, length, wrap, true, width);
        float depth = lines.length * stringHeight();
        // For example, width 10 with 2 lines of height 4 gives depth 8, so the first baseline is x
        // + 1 + ascent.
        drawVerticalLines(lines, (centre ? x - depth / 2 : x + (width - depth) / 2) + stringHeightSB(), y);
    }

    /**
     * The box is the length along the text by the depth across it. A depth of Float.MAX_VALUE
     * allows any number of lines.
     */
    private String[] verticalLines(String text, float length, boolean wrap, boolean truncate, float depth) {
        TextSettings s = new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top, TextDirection.Horizontal,
                currentFont());
        TextWrapper w = new TextWrapper(measurer);
        DimensionF box = new DimensionF(length, depth);
        if (wrap) {
            return truncate ? w.wrapTextAndTruncate(text, box, s) : w.wrapText(text, box, s);
        }
        return new String[] { truncate ? w.truncateText(text, box, s) : text };
    }

    private void drawVerticalLines(String[] lines, float firstBaseline, float y) {
        float x = firstBaseline;
        for (String l : lines) {
            drawStringVertical(l, x, y);
            // After the -90 degree turn, the next line down in text space lies further right on
            // the page.
            x += stringHeight();
        }
    }

    /**
     * Draws text turned by angle about (x, y), centred on the point (dx, dy)
     * from there in the turned direction, dy giving the baseline.
     */
    public void drawStringAngleCentre(String text, float x, float y, double angle, float dx, float dy) {
        AffineTransform t = g.getTransform();
        g.rotate(angle, x * U, y * U);
        // Centring is done in the turned frame, so dx runs along the text and dy across it.
        drawString(text, x + dx - stringWidth(text) / 2, y + dy);
        g.setTransform(t);
    }

    /**
     * Labels a line with level text: at its left, centre or right, above,
     * below or through it (through: on a patch of the background colour).
     */
    public void drawHorizontalLineLabel(String label, HorizontalAlignment align, CorrLineStyle.LabelPosition position,
            float weight, Line2D.Float line, Color background) {
        float w = stringWidth(label);
        float ascent = stringHeightSB();
        float minX = Math.min(line.x1, line.x2);
        float maxX = Math.max(line.x1, line.x2);
        float x = align == HorizontalAlignment.Left ? minX
                : align == HorizontalAlignment.Right ? maxX - w : (minX + maxX - w) / 2;
        // Fraction along the line under the label's centre, so sloped lines place the label at the
        // right height. A vertical line takes its midpoint. For example, (0,10)-(20,20) with
        // centre x = 10 gives t = 0.5 and lineY = 15.
        float t = line.x1 == line.x2 ? 0.5f : (x + w / 2 - line.x1) / (line.x2 - line.x1);
        float lineY = line.y1 + t * (line.y2 - line.y1);
        // Half the line weight clears the stroke; the extra 0.5 mm is spacing.
        float gap = weight / 2 + 0.5f;
        float baseline = switch (position) {
            case ABOVE -> lineY - gap;
            // Below the line, the baseline also drops by the ascent so the tops of the letters
            // clear the gap.
            case BELOW -> lineY + gap + ascent;
            // Half the ascent below the line centres the letter bodies on it.
            case THROUGH -> lineY + ascent / 2;
        };
        if (position == CorrLineStyle.LabelPosition.THROUGH && background != null) {
            // The patch reaches 0.3 mm beyond the text on each side.
            fill(new Rectangle2D.Float((x - 0.3f) * U, (lineY - ascent / 2 - 0.3f) * U, (w + 0.6f) * U, (ascent + 0.6f) * U),
                    background);
        }
        drawString(label, x, baseline);
    }

    // ---- text laid out in boxes ----

    /**
     * Draws text in a box as the preferences say: wrapped or on one line,
     * shrunk down to their minimum font size to fit, and then, if it still
     * does not fit, replaced as their truncation handler decides, truncated,
     * hidden or left to overflow.
     *
     * @return the area drawn
     */
    public Rectangle2D.Float drawStringWithinBox(String text, Rectangle2D.Float box, TextLayoutPreferences prefs) {
        DimensionF dims = new DimensionF(box.width, box.height);
        TextResizer resizer = new TextResizer(measurer, prefs.buildSettings());
        // Shrinking is tried first; truncation, hiding or the handler apply only if the minimum
        // size still overflows.
        String[] lines = prefs.getWrapText()
                ? resizer.resizeLinesToFit(text, dims, prefs.getMinFontSize(), false)
                : new String[] { resizer.resizeLineToFit(text, dims, prefs.getMinFontSize(), false) };
        // These settings carry the font the resizer reached, and must be used for both measuring
        // and drawing.
        TextSettings settings = resizer.getUpdatedSettings();
        // If no branch below applies, the overflowing lines are drawn as they are.
        if (!measurer.calculateTextDimensions(lines, settings).fitsInside(dims)) {
            if (prefs.hasTruncationHandler()) {
                lines = prefs.getTruncationHandler().handleTruncation(text, dims, settings);
            } else if (prefs.shouldTruncate()) {
                TextWrapper w = new TextWrapper(measurer);
                lines = prefs.getWrapText() ? w.wrapTextAndTruncate(text, dims, settings)
                        : new String[] { w.truncateText(text, dims, settings) };
            } else if (prefs.shouldHideIfOverflow()) {
                // An empty area at the box origin reports that nothing was drawn.
                return new Rectangle2D.Float(box.x, box.y, 0, 0);
            }
        }
        return renderLinesWithinBox(lines, box, settings);
    }

    public Rectangle2D.Float renderLinesWithinBox(String text, Rectangle2D.Float box, TextSettings settings) {
        return renderLinesWithinBox(new String[] { text }, box, settings);
    }

    /** Draws the lines aligned in the box as the settings say; returns the area drawn. */
    public Rectangle2D.Float renderLinesWithinBox(String[] lines, Rectangle2D.Float box, TextSettings settings) {
        // The renderer sets fonts on g, so the caller's font is put back afterwards.
        Font f = g.getFont();
        Rectangle2D.Float r = new TextRenderer(g, measurer, U).drawString(lines, box, settings);
        g.setFont(f);
        return r;
    }

    public Rectangle2D.Float calculateRenderArea(String text, Rectangle2D.Float box, TextSettings settings) {
        return calculateRenderArea(new String[] { text }, box, settings);
    }

    /** The area that {@link #renderLinesWithinBox} would draw, without drawing. */
    public Rectangle2D.Float calculateRenderArea(String[] lines, Rectangle2D.Float box, TextSettings settings) {
        return new TextRenderer(g, measurer, U).calculateDrawnArea(lines, box, settings);
    }

    /**
     * Draws text centred in a box, wrapped at spaces and line breaks, in the
     * current font, only if it fits.
     *
     * @param alt other text to try when the text does not fit, or null
     * @param vertical the text reads upwards
     * @param shrink make the current font smaller (down to half) until the text fits; the font keeps the size drawn with
     * @param maxLines the most lines the text may take
     * @param background colour to put behind the text, or null
     * @return whether the text was drawn
     */
    public boolean drawStringBox(String text, String alt, float x, float y, float w, float h, boolean vertical,
            boolean shrink, int maxLines, Color background) {
        Font original = g.getFont();
        // The starting size in mm. Every step scales from this, not from the last shrunken size.
        float size = original.getSize2D() / U;
        int steps = shrink ? TextSizer.NUM_TRIES_TO_FIT : 0;
        for (int i = 0; i <= steps; i++) {
            // Float arithmetic: step i of N gives 1 - 0.5 * i / N of the size, and the last step
            // is exactly half. For example, with N = 5 the sizes are 100%, 90% and so on down to
            // 50%.
            setFontSize(size * (1 - (1 - MIN_SHRINK) * i / TextSizer.NUM_TRIES_TO_FIT));
            // The alternative is tried at each size before shrinking further, and skipped when it
            // equals the text.
            if (drawInBox(text, x, y, w, h, vertical, maxLines, background)
                    || (alt != null && !alt.equals(text) && drawInBox(alt, x, y, w, h, vertical, maxLines, background))) {
                // On success the shrunken font is left set, as documented.
                return true;
            }
        }
        // Only a failure restores the font the caller had.
        g.setFont(original);
        return false;
    }

    public boolean drawStringBox(String text, float x, float y, float w, float h, boolean vertical) {
        return drawStringBox(text, null, x, y, w, h, vertical, false, Integer.MAX_VALUE, null);
    }

    private boolean drawInBox(String text, float x, float y, float w, float h, boolean vertical, int maxLines,
            Color background) {
        TextSettings settings = new TextSettings(HorizontalAlignment.Centre, VerticalAlignment.Middle,
                vertical ? TextDirection.Vertical : TextDirection.Horizontal, currentFont());
        TextWrapper wrapper = new TextWrapper(measurer);
        // Lines break only at spaces and line breaks, never inside words.
        wrapper.setHyphenateText(false);
        String[] lines = wrapper.wrapText(text, new DimensionF(w, h), settings);
        // Too many lines, or lines that still overflow the box, count as not fitting, and nothing
        // is drawn.
        if (lines.length > maxLines || !measurer.calculateTextDimensions(lines, settings).fitsInside(new DimensionF(w, h))) {
            return false;
        }
        Rectangle2D.Float box = new Rectangle2D.Float(x, y, w, h);
        if (background != null) {
            Rectangle2D.Float r = calculateRenderArea(lines, box, settings);
            // The render area is in mm, so it is scaled to graphics units. The background is
            // filled before the text so it lies underneath.
            fill(new Rectangle2D.Float(r.x * U, r.y * U, r.width * U, r.height * U), background);
        }
        renderLinesWithinBox(lines, box, settings);
        return true;
    }

    // ---- lines, rectangles, shapes and images ----

    private static Rectangle2D.Float rect(float x, float y, float w, float h) {
        return new Rectangle2D.Float(x * U, y * U, w * U, h * U);
    }

    /** Fills a shape in graphics units with a colour (or the current paint when null), keeping the paint. */
    private void fill(Shape s, Color c) {
        // The Paint is saved rather than the colour, so a gradient survives a one-off fill.
        Paint p = g.getPaint();
        if (c != null) {
            g.setColor(c);
        }
        g.fill(s);
        g.setPaint(p);
    }

    /** Fills with the brush colour, then outlines in the current colour unless the stroke width is 0. */
    private void fillAndOutline(Shape s, Color brush) {
        // fill restores the paint first, so the outline uses the caller's colour, not the brush.
        fill(s, brush);
        if (hasPen()) {
            g.draw(s);
        }
    }

    private void draw(Shape s, Color c) {
        Paint p = g.getPaint();
        // Unlike fill, a null colour is not allowed here.
        g.setColor(c);
        g.draw(s);
        g.setPaint(p);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {
        g.draw(new Line2D.Float(x1 * U, y1 * U, x2 * U, y2 * U));
    }

    public void drawLine(Line2D.Float line) {
        drawLine(line.x1, line.y1, line.x2, line.y2);
    }

    public void drawRect(float x, float y, float w, float h) {
        g.draw(rect(x, y, w, h));
    }

    public void drawRect(Rectangle2D.Float r) {
        drawRect(r.x, r.y, r.width, r.height);
    }

    public void drawRect(Rectangle2D.Float r, Color c) {
        draw(rect(r.x, r.y, r.width, r.height), c);
    }

    public void fillRect(float x, float y, float w, float h) {
        g.fill(rect(x, y, w, h));
    }

    public void fillRect(Rectangle2D.Float r) {
        fillRect(r.x, r.y, r.width, r.height);
    }

    /** Fills with the brush colour and outlines in the current colour (not when the stroke width is 0). */
    public void fillRect(float x, float y, float w, float h, Color brush) {
        fillAndOutline(rect(x, y, w, h), brush);
    }

    /** Fills a zone in two colours split along its diagonal: upper left and lower right. */
    public void paintRect(float x, float y, float w, float h, Color upper, Color lower) {
        // The whole rectangle takes the upper colour first. The lower-right triangle is then
        // painted over it, so this order matters.
        fill(rect(x, y, w, h), upper);
        GeneralPath lowerPart = createGeneralPath(x + w, y);
        appendLine(lowerPart, x + w, y + h);
        appendLine(lowerPart, x, y + h);
        lowerPart.closePath();
        fill(lowerPart, lower);
    }

    public void drawDottedRect(Rectangle2D.Float r, float width, Color c) {
        // setDotStroke changes both g's stroke and basicStroke, so both are saved and put back.
        Stroke s = g.getStroke();
        BasicStroke b = basicStroke;
        setDotStroke(width);
        drawRect(r, c);
        g.setStroke(s);
        basicStroke = b;
    }

    /** Fills the rectangle (unless fill is null) and outlines it in the line colour. */
    public void drawAndfillRect(Rectangle2D.Float r, Color line, Color fill) {
        if (fill != null) {
            fill(rect(r.x, r.y, r.width, r.height), fill);
        }
        drawRect(r, line);
    }

    public void drawEllipse(float x, float y, float w, float h) {
        g.draw(new Ellipse2D.Float(x * U, y * U, w * U, h * U));
    }

    /** Fills with the brush (the current paint when null) and outlines in the current colour unless the stroke width is 0. */
    public void fillEllipse(float x, float y, float w, float h, Color brush) {
        fillAndOutline(new Ellipse2D.Float(x * U, y * U, w * U, h * U), brush);
    }

    /** Outlines the circle of the given diameter whose bounding square starts at (x, y). */
    public void drawCircle(float x, float y, float diameter, Color c) {
        draw(new Ellipse2D.Float(x * U, y * U, diameter * U, diameter * U), c);
    }

    /** Draws an arc of the ellipse in the box, angles in degrees. */
    public void drawArc(float x, float y, float w, float h, int start, int extent) {
        g.draw(new Arc2D.Float(x * U, y * U, w * U, h * U, start, extent, Arc2D.OPEN));
    }

    private static GeneralPath polygon(float[] xs, float[] ys, int n, boolean closed) {
        GeneralPath p = createGeneralPath(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            appendLine(p, xs[i], ys[i]);
        }
        if (closed) {
            p.closePath();
        }
        return p;
    }

    public void drawPolyline(float[] xs, float[] ys, int n, boolean closed) {
        // n of 0 or less draws nothing. Otherwise n must not exceed either array's length.
        if (n > 0) {
            g.draw(polygon(xs, ys, n, closed));
        }
    }

    public void fillPolygon(float[] xs, float[] ys, int n) {
        if (n > 0) {
            g.fill(polygon(xs, ys, n, true));
        }
    }

    /** Fills with the brush colour and outlines in the current colour unless the stroke width is 0. */
    public void fillPolygon(float[] xs, float[] ys, int n, Color brush) {
        if (n > 0) {
            fillAndOutline(polygon(xs, ys, n, true), brush);
        }
    }

    /** Draws a shape in graphics units. */
    public void drawShape(Shape s) {
        g.draw(s);
    }

    /** Fills a shape in graphics units with a colour, or the current paint when null. */
    public void fillShape(Shape s, Color c) {
        fill(s, c);
    }

    public void drawImage(Image img, float x, float y, float w, float h) {
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);
        // getWidth(null) gives -1 while the size is unknown. Such images are skipped rather than
        // scaled by a negative or infinite factor.
        if (iw > 0 && ih > 0) {
            AffineTransform t = AffineTransform.getTranslateInstance(x * U, y * U);
            // Maps image pixels to the requested size. For example, 200 px into 10 mm is 1000
            // units, a scale of 5.
            t.scale(w * U / iw, h * U / ih);
            g.drawImage(img, t, null);
        }
    }

    /** Draws an image with bicubic interpolation. */
    public void drawHighQualityImage(BufferedImage img, float x, float y, float w, float h) {
        Object interpolation = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        Object rendering = g.getRenderingHint(RenderingHints.KEY_RENDERING);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        drawImage(img, x, y, w, h);
        // setRenderingHint does not take null, so a hint that was unset is restored as the
        // platform default.
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                interpolation != null ? interpolation : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, rendering != null ? rendering : RenderingHints.VALUE_RENDER_DEFAULT);
    }

    /** Draws an arrow from the edge of a box to a point outside it. */
    public void drawArrowFromBox(Rectangle2D.Float box, Point2D.Float target) {
        // A target inside the box gets no arrow.
        if (!box.contains(target)) {
            drawArrow(edgePoint(box, target), target);
        }
    }

    /** Draws an arrow from the edge of one box to the edge of another, along the line between their centres. */
    public void drawArrowBetweenBoxes(Rectangle2D.Float from, Rectangle2D.Float to) {
        Point2D.Float c1 = new Point2D.Float((float) from.getCenterX(), (float) from.getCenterY());
        Point2D.Float c2 = new Point2D.Float((float) to.getCenterX(), (float) to.getCenterY());
        drawArrow(edgePoint(from, c2), edgePoint(to, c1));
    }

    /** Where the line from the box's centre towards p leaves the box. */
    private static Point2D.Float edgePoint(Rectangle2D.Float box, Point2D.Float p) {
        float cx = (float) box.getCenterX();
        float cy = (float) box.getCenterY();
        float dx = p.x - cx;
        float dy = p.y - cy;
        // The fraction of the way to p at which the line meets each side; the nearer side wins. An
        // axis with no offset offers 1. For example, a 10 by 4 box centred at 0 with p = (10,1)
        // gives min(0.5, 2) = 0.5, the point (5, 0.5).
        float s = Math.min(dx == 0 ? 1f : Math.abs(box.width / 2 / dx), dy == 0 ? 1f : Math.abs(box.height / 2 / dy));
        // Capped at 1, so a point inside the box is returned unchanged.
        s = Math.min(s, 1f);
        return new Point2D.Float(cx + s * dx, cy + s * dy);
    }

    private void drawArrow(Point2D.Float from, Point2D.Float to) {
        drawLine(from.x, from.y, to.x, to.y);
        double angle = Math.atan2(to.y - from.y, to.x - from.x);
        // The head is at least 1.5 mm long, or four line widths for thick lines. For example, a
        // 0.5 mm stroke gives 2 mm.
        float len = Math.max(ARROW_LENGTH, getStroke().getLineWidth() / U * 4);
        // The two barbs point back along the line, 0.4 radians either side of it.
        float[] xs = { to.x, (float) (to.x - len * Math.cos(angle - 0.4)), (float) (to.x - len * Math.cos(angle + 0.4)) };
        float[] ys = { to.y, (float) (to.y - len * Math.sin(angle - 0.4)), (float) (to.y - len * Math.sin(angle + 0.4)) };
        fillPolygon(xs, ys, 3);
    }

    /** Turns the drawing by theta (radians) about (x, y) from now on. */
    public void rotate(double theta, float x, float y) {
        g.rotate(theta, x * U, y * U);
    }

    /** @return the rectangle in graphics units */
    public Rectangle getRectangle(float x, float y, float w, float h) {
        // Rounded to whole graphics units, which are hundredths of a millimetre.
        return new Rectangle(Math.round(x * U), Math.round(y * U), Math.round(w * U), Math.round(h * U));
    }

    // ---- paths, in graphics units ----

    public static GeneralPath createGeneralPath(float x, float y) {
        GeneralPath p = new GeneralPath();
        p.moveTo(x * U, y * U);
        return p;
    }

    public static void appendLine(GeneralPath p, float x, float y) {
        p.lineTo(x * U, y * U);
    }

    public static void appendLine(GeneralPath p, float x1, float y1, float x2, float y2) {
        p.lineTo(x1 * U, y1 * U);
        p.lineTo(x2 * U, y2 * U);
    }

    /** Appends a line to (x1, y1) and a curve round the corner (x2, y2) to (x3, y3). */
    public static void appendCurve(GeneralPath p, float x1, float y1, float x2, float y2, float x3, float y3) {
        p.lineTo(x1 * U, y1 * U);
        // (x2, y2) is the control point, so the curve bends towards the corner without reaching
        // it.
        p.quadTo(x2 * U, y2 * U, x3 * U, y3 * U);
    }

    public void appendEllipse(GeneralPath p, float x, float y, float w, float h, boolean connect) {
        p.append(new Ellipse2D.Float(x * U, y * U, w * U, h * U), connect);
    }

    public void appendRect(GeneralPath p, float x, float y, float w, float h, boolean connect) {
        p.append(rect(x, y, w, h), connect);
    }

    public Shape appendUnconf(GeneralPath p, float x1, float x2, float y, boolean erosion, boolean flatStart,
            boolean flatEnd, boolean forceUp) {
        return appendUnconf(p, x1, x2, y, y, erosion, flatStart, flatEnd, forceUp);
    }

    /**
     * Appends a wavy unconformity line from (x1, y1) to (x2, y2): half waves
     * alternately up and down, or all up when forced or erosional, with a flat
     * piece at the start or end when asked.
     *
     * @return for an erosional one, the scallops between the waves and the
     * straight line, to be filled; otherwise null
     */
    public Shape appendUnconf(GeneralPath p, float x1, float x2, float y1, float y2, boolean erosion,
            boolean flatStart, boolean flatEnd, boolean forceUp) {
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        float flat = UNCONF_STEP / 2;
        // A flat piece of half a step, 0.5 mm, is kept only on lines longer than 1.5 mm. start and
        // end are fractions of the length.
        float start = flatStart && length > 3 * flat ? flat / length : 0;
        float end = flatEnd && length > 3 * flat ? 1 - flat / length : 1;
        // Half waves are about one step long, with at least one. For example, length 10 with both
        // flats leaves 9 mm, giving n = 9.
        int n = Math.max(1, Math.round((end - start) * length / UNCONF_STEP));
        GeneralPath scallops = erosion ? new GeneralPath() : null;
        // Uses lineTo, so p must already have a current point.
        appendLine(p, x1, y1);
        appendLine(p, x1 + start * (x2 - x1), y1 + start * (y2 - y1));
        for (int i = 0; i < n; i++) {
            float t0 = start + (end - start) * i / n;
            float t1 = start + (end - start) * (i + 1) / n;
            float ax = x1 + t0 * (x2 - x1), ay = y1 + t0 * (y2 - y1);
            float bx = x1 + t1 * (x2 - x1), by = y1 + t1 * (y2 - y1);
            // y grows downwards, so a negative lift bows the wave up. The lift is applied in y
            // only, whatever the line's slope.
            float lift = (erosion || forceUp || i % 2 == 0) ? -2 * UNCONF_AMPLITUDE : 2 * UNCONF_AMPLITUDE;
            float cx = (ax + bx) / 2, cy = (ay + by) / 2 + lift;
            p.quadTo(cx * U, cy * U, bx * U, by * U);
            if (scallops != null) {
                // Each scallop is closed on its own chord, giving the area between arc and
                // straight line.
                scallops.moveTo(ax * U, ay * U);
                scallops.quadTo(cx * U, cy * U, bx * U, by * U);
                scallops.closePath();
            }
        }
        appendLine(p, x2, y2);
        return scallops;
    }

    /** @return the path turned by angle (radians) about (x, y) */
    public GeneralPath getRotatedPath(GeneralPath p, double angle, float x, float y) {
        return new GeneralPath(p.createTransformedShape(AffineTransform.getRotateInstance(angle, x * U, y * U)));
    }

    // ---- clipping and visibility ----

    /**
     * Clips to a shape in graphics units, within the clip the graphics had at
     * the start; null restores that clip.
     */
    public void setClip(Shape s) {
        // Resetting to the base clip first stops successive clips from narrowing each other.
        g.setClip(baseClip);
        if (s != null) {
            g.clip(s);
        }
    }

    /** Clips to a rectangle; an empty one at 0,0 restores the starting clip. */
    public void setClip(float x, float y, float w, float h) {
        // Only an all-zero rectangle resets; any other empty rectangle clips everything away.
        setClip(x == 0 && y == 0 && w == 0 && h == 0 ? null : rect(x, y, w, h));
    }

    public void clearClip() {
        setClip(null);
    }

    /** @return whether any of the rectangle lies within the clip */
    public boolean isVisible(float x, float y, float w, float h) {
        Shape clip = g.getClip();
        // A null clip means nothing is clipped. Min and abs accept negative sizes, and the floor
        // of 1 unit lets zero-width lines test as visible.
        return clip == null || clip.intersects(Math.min(x, x + w) * U, Math.min(y, y + h) * U,
                Math.max(Math.abs(w) * U, 1), Math.max(Math.abs(h) * U, 1));
    }

    public boolean isVisible(Rectangle2D.Float r) {
        return isVisible(r.x, r.y, r.width, r.height);
    }
}
