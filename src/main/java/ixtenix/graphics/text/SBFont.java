package ixtenix.graphics.text;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import ixtenix.graphics.SBGraphics;

/**
 * An immutable font description whose size is in millimetres.
 */
public class SBFont {

    private final String name;
    private final int style;
    private final float size;
    private final boolean underline;

    public SBFont(String name, int style, float size) {
        this(name, style, size, false);
    }

    /**
     * Only the copy methods can set underline; the public constructor always makes a font without
     * one.
     */
    private SBFont(String name, int style, float size, boolean underline) {
        this.name = name;
        this.style = style;
        this.size = size;
        this.underline = underline;
    }

    /** A font of the given size with the name and style of the graphics' current font. */
    public static SBFont buildFontFromGraphics(SBGraphics g, float size) {
        Font f = g.getFont();
        return new SBFont(f.getName(), f.getStyle(), size);
    }

    /** A copy of the font, underlined or not. */
    public static SBFont setUnderline(SBFont font, boolean underline) {
        return new SBFont(font.name, font.style, font.size, underline);
    }

    /** @return the size in millimetres */
    public float getSize() {
        return size;
    }

    public SBFont resizeFont(float newSize) {
        return new SBFont(name, style, newSize, underline);
    }

    /**
     * @param scale graphics units per millimetre
     * @return the AWT font at this size in graphics units
     */
    public Font buildGraphicsFont(float scale) {
        // The Font constructor takes only a whole point size, so the font is made at size 1 and
        // then derived at the float size. This keeps fractions: 3.5 mm at a scale of 4 gives 14.0.
        Font f = new Font(name, style, 1).deriveFont(size * scale);
        // The underline is added as a text attribute on the derived font, keeping its name, style
        // and size.
        return underline ? f.deriveFont(Map.of(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)) : f;
    }
}
