package ixtenix.graphics.text;

import java.util.ArrayList;
import java.util.List;

import ixtenix.graphics.DimensionF;

/**
 *
 * This class provides facilities for wrapping text to a box, and /or resizing
 * text to be able to fit inside a box, by shrinking the font in a fixed number
 * of steps.
 *
 */
public class TextResizer {

    private static final int DEFAULT_NUM_TRIES_TO_FIT = 10;
    public static final float MIN_FONT_SIZE_DIFFERENCE = 0.1f;

    private final ITextMeasurer measurer;
    private final TextWrapper wrapper;
    /**
     * Replaced at each shrink step. The result is read through getUpdatedSettings and stays shrunk
     * across calls until resetSettings.
     */
    private TextSettings settings;

    private boolean allowHyphens = true;
    private int numTriesToFit = DEFAULT_NUM_TRIES_TO_FIT;

    public TextResizer(ITextMeasurer m, TextSettings initialSettings) {
        this.measurer = m;
        this.wrapper = new TextWrapper(measurer);
        this.settings = initialSettings;
    }

    public TextResizer(ITextMeasurer m, TextWrapper wrapper, TextSettings initialSettings){
        this.measurer = m;
        this.wrapper = wrapper;
        this.settings = initialSettings;
    }

    public void setAllowHyphens(boolean value) {
        allowHyphens = value;
    }

    public boolean getAllowHyphens() {
        return allowHyphens;
    }

    public void setNumTriesToFit(int value) {
        numTriesToFit = value;
    }

    public int getNumTriesToFit() {
        return numTriesToFit;
    }

    /**
     * Resizes a single line to fit inside a given box, and truncates if
     * required.
     */
    public String resizeLineToFit(String line, DimensionF box, float minSize, boolean truncate) {

        // Each step removes an equal share of the gap to minSize, so the last step lands on
        // minSize. For example, 12pt down to 8pt over 10 tries is 0.4pt per step. With
        // numTriesToFit at 0 the loop never runs.
        if (!isSettingsAtMinSize(minSize) && !doesLineFit(line, box)) {
            float shrinkAmount = (settings.getFont().getSize() - minSize) / (float) numTriesToFit;
            for (int i = 0; i < numTriesToFit; i++) {
                shrinkFontSize(shrinkAmount);

                if (doesLineFit(line, box)) {
                    break;
                }
            }
        }

        // Checks the last size tried, which may already be minSize.
        if (truncate && !doesLineFit(line, box)) {
            return wrapper.truncateText(line, box, settings);
        }

        return line;
    }

    private boolean doesLineFit(String line, DimensionF box) {
        DimensionF textSize = measurer.calculateTextDimensions(line, settings);
        return textSize.fitsInside(box);
    }

    /**
     * Wraps the provided text into multiple lines to fit inside the provided
     * box, and if required will shrink the text size down to a minimum font
     * size, in order to get text to fit.
     *
     * @param minSize the minimum size to shrink font to if text does not fit
     * inside the box.
     * @param truncate if the text should be truncated if it simply does not fit
     * inside the box, regardless of the minimum size.
     */
    public String[] resizeLinesToFit(String text, DimensionF box, float minSize, boolean truncate) {
        String[] lines = wrapper.wrapText(text, box, settings);
        if (doLinesFit(lines, box)) {
            return lines;
        }

        if (!isSettingsAtMinSize(minSize)) {
            float shrinkAmount = (settings.getFont().getSize() - minSize) / (float) numTriesToFit;
            for (int i = 0; i < numTriesToFit; i++) {
                shrinkFontSize(shrinkAmount);

                // Without hyphens, a size at which any single word is wider or taller than the box
                // cannot fit. In that case re-wrapping is skipped and shrinking continues.
                if (allowHyphens || doAllTokensFit(text, box)) {
                    lines = wrapper.wrapText(text, box, settings);
                    if (doLinesFit(lines, box)) {
                        break;
                    }
                }
            }
        }

        // Re-wraps with the current, possibly shrunk, settings and also limits the lines to the
        // box height.
        if (truncate && !doLinesFit(lines, box)) {
            return wrapper.wrapTextAndTruncate(text, box, settings);
        }
        return lines;
    }
    
    private boolean doLinesFit(String[] lines, DimensionF box){
        DimensionF linesSize = measurer.calculateTextDimensions(lines, settings);
        return linesSize.fitsInside(box);
    }

    public TextSettings getUpdatedSettings() {
        return settings;
    }

    public void resetSettings(TextSettings settings) {
        this.settings = settings;
    }

    public String getRemainingText(String original, String[] truncated) {
        return wrapper.getRemainingText(original, truncated);
    }

    public String getRemainingText(String original, String truncated) {
        return wrapper.getRemainingText(original, truncated);
    }

    /**
     * A size within MIN_FONT_SIZE_DIFFERENCE of the minimum counts as reached, for example 10.05
     * against a minimum of 10.
     */
    private boolean isSettingsAtMinSize(float minSize) {
        return (settings.getFont().getSize() - minSize) <= MIN_FONT_SIZE_DIFFERENCE;
    }

    private void shrinkFontSize(float ammount) {
        float newSize = settings.getFont().getSize() - ammount;
        SBFont newFont = settings.getFont().resizeFont(newSize);
        settings = new TextSettings(settings.getHorizontalAlignment(),
                settings.getVerticalAlignment(), settings.getTextDirection(), newFont);
    }

    /**
     * Newlines are padded with spaces so each becomes its own token, and only real words are
     * measured.
     */
    private boolean doAllTokensFit(String text, DimensionF box) {
        String t = text;
        t = t.replaceAll("\n", " \n ");
        String[] tokens = t.trim().split(" ");
        tokens = clearEmptyTokens(tokens);
        for (String token : tokens) {
            DimensionF tokenDimensions = measurer.calculateTextDimensions(token, settings);
            if (tokenDimensions.getWidth() > box.getWidth()) {
                return false;
            }
            if (tokenDimensions.getHeight() > box.getHeight()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps newline tokens and any token holding something other than whitespace and the syllable
     * separation character.
     */
    private String[] clearEmptyTokens(String[] tokens) {
        List<String> l = new ArrayList<>();
        for (String token : tokens) {
            if (token.equals("\n") || (!token.trim().isEmpty() && !token.replace(HorizontalTextWrapper.SYLLABLE_SEPARATION_CHAR, ' ').trim().isEmpty()) ) {
                l.add(token);
            }
        }
        return l.toArray(new String[l.size()]);
    }

}
