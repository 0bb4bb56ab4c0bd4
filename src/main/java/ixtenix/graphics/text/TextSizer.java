/*
 * Finds a font size at which a single string fits a box by trying evenly spaced sizes between the
 * original size and a minimum. resizeTextToFit returns the original settings when the size gap is
 * 0.1 or less or the text already fits. Otherwise it measures each candidate from resizeIteration
 * and returns the first that fits, or else the last one tried, which is at the minimum size. Each
 * candidate is computed from the original settings rather than the previous step.
 */
package ixtenix.graphics.text;

import ixtenix.graphics.DimensionF;

/**
 *
 * This class provides facilities for resizing text to be able to fit inside
 * a box, by shrinking the font in a fixed number of steps.
 *
 */
public class TextSizer {

    public static final int NUM_TRIES_TO_FIT = 10;
    public static final float MIN_FONT_SIZE_DIFFERENCE = 0.1f;

    private final ITextMeasurer measurer;

    public TextSizer(ITextMeasurer m) {
        this.measurer = m;
    }

    public boolean canResize(TextSettings settings, float minSize) {
        return (settings.getFont().getSize() - minSize) > MIN_FONT_SIZE_DIFFERENCE;
    }

    public TextSettings resizeTextToFit(String text, DimensionF box, TextSettings originalSettings, float minSize) {

        String[] lines = new String[] { text };

        if (!canResize(originalSettings, minSize)) {
            return originalSettings;
        }

        DimensionF textSize = measurer.calculateTextDimensions(lines, originalSettings);
        if (textSize.fitsInside(box)) {
            return originalSettings;
        }

        TextSettings newSettings = originalSettings;

        for (int i = 0; i <= NUM_TRIES_TO_FIT; i++) {
            newSettings = resizeIteration(i, originalSettings, minSize);

            textSize = measurer.calculateTextDimensions(lines, newSettings);
            if (textSize.fitsInside(box)) {
                return newSettings;
            }
        }

        return newSettings;
    }

    public TextSettings resizeIteration(int i, TextSettings originalSettings, float minSize) {
        if (i <= 0) {
            return originalSettings;
        }
        // For example, size 20 and minimum 10 give a step of 1, so i = 3 yields 17 and i = 10
        // reaches exactly the minimum.
        float shrinkAmount = (originalSettings.getFont().getSize() - minSize) / NUM_TRIES_TO_FIT;

        float newSize = originalSettings.getFont().getSize() - (i * shrinkAmount);
        SBFont newFont = originalSettings.getFont().resizeFont(newSize);
        TextSettings newSettings = new TextSettings(originalSettings.getHorizontalAlignment(),
                originalSettings.getVerticalAlignment(), originalSettings.getTextDirection(),
                newFont);
        return newSettings;
    }
}
