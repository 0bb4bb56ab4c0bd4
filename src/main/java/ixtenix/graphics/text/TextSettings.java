/*
 * Immutable bundle of alignments, text direction and font that is passed to measurers, wrappers
 * and the renderer; changing any value, as font shrinking does, means building a new instance.
 */
package ixtenix.graphics.text;

public class TextSettings {

    private final HorizontalAlignment hozAlign;
    private final VerticalAlignment vertAlign;
    private final TextDirection direction;
    private final SBFont font;

    public TextSettings(HorizontalAlignment hozAlign, VerticalAlignment vertAlign,
            TextDirection direction,
            SBFont font) {
        this.hozAlign = hozAlign;
        this.vertAlign = vertAlign;
        this.direction = direction;
        this.font = font;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return hozAlign;
    }

    public VerticalAlignment getVerticalAlignment() {
        return vertAlign;
    }

    public TextDirection getTextDirection() {
        return direction;
    }

    public SBFont getFont() {
        return font;
    }

}
