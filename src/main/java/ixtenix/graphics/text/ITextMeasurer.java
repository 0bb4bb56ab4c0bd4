package ixtenix.graphics.text;

import ixtenix.graphics.DimensionF;

/**
 * Measures text in millimetres. Sizes are as laid out on the page: vertical
 * text is as wide as its lines are high and as tall as its longest line.
 */
public interface ITextMeasurer {

    /**
     * The height of one horizontal line, whatever the text direction.
     */
    float calculateHorizontalLineHeight(SBFont font);

    DimensionF calculateTextDimensions(String text, TextSettings settings);

    DimensionF calculateTextDimensions(String[] lines, TextSettings settings);

    /**
     * This is the width on the page; for vertical text it is the depth of its lines.
     */
    float calculateTextWidth(String text, TextSettings settings);

    float calculateTextWidth(String[] lines, TextSettings settings);

    float calculateTextHeight(String text, TextSettings settings);

    float calculateTextHeight(String[] lines, TextSettings settings);
}
