package ixtenix.tag;

import java.awt.geom.Rectangle2D;

/**
 * A clickable icon drawn above a selected chart tag, in chart coordinates.
 */
public class ChartTagButton extends Rectangle2D.Float {

    /** Size of a button in screen pixels. */
    public static final int BUTTON_SIZE = 16;
    /** Gap between buttons, and between the buttons and the tag, in screen pixels. */
    public static final int BUTTON_PADDING = 4;

    private final ChartTagButtonType type;

    /**
     * Position and size are in chart coordinates, unlike BUTTON_SIZE and BUTTON_PADDING, which are
     * screen pixels.
     */
    public ChartTagButton(ChartTagButtonType type, float x, float y, float w, float h) {
        super(x, y, w, h);
        this.type = type;
    }

    public ChartTagButtonType getType() {
        return type;
    }
}
