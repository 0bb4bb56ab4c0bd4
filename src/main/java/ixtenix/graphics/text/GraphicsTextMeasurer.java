package ixtenix.graphics.text;

import java.awt.Font;
import java.awt.font.FontRenderContext;

import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;

/**
 * Measures text from the metrics of its AWT font, built at the scale of the
 * graphics units that {@link SBGraphics} draws in, with fractional metrics so
 * that the sizes do not depend on the zoom.
 */
public class GraphicsTextMeasurer implements ITextMeasurer {

    /**
     * This uses an identity transform, with anti-aliasing and fractional metrics on.
     */
    public static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    /** @return the width (mm) of text in a font sized in graphics units */
    public static float width(Font f, String text) {
        // Empty text is 0 wide. Dividing by UNITS_PER_MM turns graphics units into mm.
        return text.isEmpty() ? 0f : (float) f.getStringBounds(text, FRC).getWidth() / SBGraphics.UNITS_PER_MM;
    }

    /** @return the height (mm) of a line in a font sized in graphics units */
    public static float lineHeight(Font f) {
        // The height is that of a whole line, including ascent, descent and leading.
        return f.getLineMetrics("Xg", FRC).getHeight() / SBGraphics.UNITS_PER_MM;
    }

    private static Font font(TextSettings settings) {
        return settings.getFont().buildGraphicsFont(SBGraphics.UNITS_PER_MM);
    }

    @Override
    public float calculateHorizontalLineHeight(SBFont font) {
        return lineHeight(font.buildGraphicsFont(SBGraphics.UNITS_PER_MM));
    }

    @Override
    public DimensionF calculateTextDimensions(String text, TextSettings settings) {
        return calculateTextDimensions(new String[] { text }, settings);
    }

    @Override
    public DimensionF calculateTextDimensions(String[] lines, TextSettings settings) {
        Font f = font(settings);
        float longest = 0;
        for (String l : lines) {
            longest = Math.max(longest, width(f, l));
        }
        // Empty lines count at full height; an empty array gives 0 by 0.
        float depth = lines.length * calculateHorizontalLineHeight(settings.getFont());
        // For vertical text the width on the page is the depth of the lines.
        return settings.getTextDirection() == TextDirection.Vertical
                ? new DimensionF(depth, longest) : new DimensionF(longest, depth);
    }

    @Override
    public float calculateTextWidth(String text, TextSettings settings) {
        // This is the width on the page, so for vertical text it is the depth of the lines.
        return calculateTextDimensions(text, settings).getWidth();
    }

    @Override
    public float calculateTextWidth(String[] lines, TextSettings settings) {
        return calculateTextDimensions(lines, settings).getWidth();
    }

    @Override
    public float calculateTextHeight(String text, TextSettings settings) {
        return calculateTextDimensions(text, settings).getHeight();
    }

    @Override
    public float calculateTextHeight(String[] lines, TextSettings settings) {
        return calculateTextDimensions(lines, settings).getHeight();
    }
}
