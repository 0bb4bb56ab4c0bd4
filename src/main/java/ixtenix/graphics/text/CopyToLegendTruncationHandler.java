package ixtenix.graphics.text;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.DimensionF;

/**
 * Puts text that does not fit into the chart key as unplaced text and draws
 * a marker "*n" in its place, n being the text's number in the key (shown
 * only when the key is visible).
 */
public class CopyToLegendTruncationHandler implements ITruncationHandler {

    private final ITextMeasurer measurer;
    private final ChartProperties cp;

    public CopyToLegendTruncationHandler(ITextMeasurer measurer, ChartProperties cp) {
        this.measurer = measurer;
        this.cp = cp;
    }

    @Override
    public String[] handleTruncation(String text, DimensionF box, TextSettings settings) {
        // The text goes to the key without its syllable separation characters.
        int textNo = cp.getKeyData().putText(new TextWrapper(measurer).removeSyllableSeparationChar(text));
        // Without a visible key, the marker is a bare "*".
        String marker = "*" + (cp.keyIsVisible() ? textNo : "");
        // "*" is used even if it does not fit either.
        if (!measurer.calculateTextDimensions(marker, settings).fitsInside(box)) {
            marker = "*";
        }
        return new String[] { marker };
    }
}
