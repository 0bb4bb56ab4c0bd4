package ixtenix.graphics.text;

import ixtenix.graphics.DimensionF;

/**
 * Decides what is drawn in place of text that does not fit its box.
 */
public interface ITruncationHandler {

    /**
     * @param text the full text that did not fit
     * @param box the size of the box
     * @param settings the settings the text would be drawn with
     * @return the lines to draw instead
     */
    String[] handleTruncation(String text, DimensionF box, TextSettings settings);
}
