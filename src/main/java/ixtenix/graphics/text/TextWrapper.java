/*
 * Wraps or truncates text for a box by delegating to one of two horizontal line wrappers: the
 * hyphenating one by default, or the basic one when hyphenation is off. Vertical text is wrapped
 * as horizontal text, with the box height as the line length and the width as the height limit,
 * since rotated lines run along the height. getRemainingText works the other way: it uses the
 * length of the output to find the part of the original that was not emitted. Marker and
 * whole-token settings are pushed to both wrappers, so they hold whichever wrapper is active.
 */
package ixtenix.graphics.text;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.graphics.DimensionF;

/**
 * Functionality for wrapping text to an area
 */
public class TextWrapper {

    private final HorizontalTextWrapper hyphenatingWrapper;
    private final BasicHorizontalTextWrapper basicWrapper;

    public static final String ELLIPSIS = "...";
    public static char SYLLABLE_SEPARATION_CHAR = '\\';

    private boolean hyphenateText = true;

    public TextWrapper(ITextMeasurer measurer) {
        hyphenatingWrapper = new HorizontalTextWrapper(measurer);
        basicWrapper = new BasicHorizontalTextWrapper(measurer);
    }

    public boolean getHyphenateText() {
        return hyphenateText;
    }

    public void setHyphenateText(boolean value) {
        hyphenateText = value;
    }

    public String[] wrapText(String text, DimensionF dimensions, TextSettings settings) {
        List<String> lines;
        if (settings.getTextDirection() == TextDirection.Horizontal) {
            // Float.MAX_VALUE as the height limit leaves the line count unconstrained.
            lines = getWrapper().wrap(text, dimensions.getWidth(), Float.MAX_VALUE, settings);
        }
        else {
            // A horizontal copy of the settings is built because the wrappers measure along a
            // horizontal line.
            TextSettings hozSettings = new TextSettings(settings.getHorizontalAlignment(),
                    settings.getVerticalAlignment(), TextDirection.Horizontal, settings.getFont());
            lines = getWrapper().wrap(text, dimensions.getHeight(), Float.MAX_VALUE, hozSettings);
        }

        return lines.toArray(new String[lines.size()]);
    }

    public String truncateText(String text, DimensionF dimensions, TextSettings settings) {
        List<String> lines;
        if (settings.getTextDirection() == TextDirection.Horizontal) {
            // Passes 0 as the height limit and keeps only the first returned line.
            lines = getWrapper().wrap(text, dimensions.getWidth(), 0f, settings);
        } else {
            TextSettings hozSettings = new TextSettings(settings.getHorizontalAlignment(),
                    settings.getVerticalAlignment(), TextDirection.Horizontal, settings.getFont());
            lines = getWrapper().wrap(text, dimensions.getHeight(), 0f, hozSettings);
        }

        // An empty result is logged and turned into an empty string rather than failing on get(0).
        if (lines.isEmpty()) {
            Logger.getLogger(TextWrapper.class.getName())
                    .log(Level.WARNING, "truncateText got empty line list for: {0}", text);
            return "";
        }

        return lines.get(0);
    }

    public String[] wrapTextAndTruncate(String text, DimensionF dimensions,
            TextSettings settings) {

        List<String> lines;
        if (settings.getTextDirection() == TextDirection.Horizontal) {
            lines = getWrapper().wrap(text, dimensions.getWidth(), dimensions.getHeight(), settings);
        } else {
            TextSettings hozSettings = new TextSettings(settings.getHorizontalAlignment(),
                    settings.getVerticalAlignment(), TextDirection.Horizontal, settings.getFont());
            // Limits are swapped relative to the horizontal case: the height bounds line length
            // and the width bounds the stack of lines.
            lines = getWrapper().wrap(text, dimensions.getHeight(), dimensions.getWidth(), hozSettings);
        }

        return lines.toArray(new String[lines.size()]);
    }

    public String getTruncationMarker() {
        return getWrapper().getTruncationMarker();
    }

    private IHorizontalTextWrapper getWrapper() {
        // The choice is made on every call, so setHyphenateText takes effect immediately,
        // including for the marker used by getRemainingText.
        if (hyphenateText) {
            return hyphenatingWrapper;
        }
        else {
            return basicWrapper;
        }
    }

    public String getRemainingText(String original, String truncated) {
        if (original == null || truncated == null) {
            return null;
        }

        // The truncated text is taken as a prefix of the original, and the marker length is
        // subtracted so the characters it covered come back; for example, "Hello world" with
        // "Hello..." gives 8 - 3 = 5, and the result is "world".
        int remainingStart = truncated.length();
        if (truncated.endsWith(getWrapper().getTruncationMarker())) {
            remainingStart -= getWrapper().getTruncationMarker().length();
        }
        return original.substring(remainingStart).trim();
    }

    public String getRemainingText(String original, String[] truncated) {
        if (original == null || truncated == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (String l : truncated) {
            if (l == null) {
                continue;
            }
            // Lines are joined with single spaces and null entries are skipped.
            sb.append(l).append(" ");
        }

        // Newlines and carriage returns become spaces and space runs collapse, so both strings
        // compare in the same flattened form; "a\nb  c" with lines "a" and "b..." gives "a b c"
        // and a start of 6 - 3 = 3, and the result is "c".
        String originalFlat = original.replace("\n", " ");
        originalFlat = originalFlat.replace("\r", " ");
        originalFlat = originalFlat.trim().replaceAll(" +", " ");
        String truncatedRebuilt = sb.toString().trim().replaceAll(" +", " ");

        //if we end with the truncation marker then start from before it.
        int remainingStart = truncatedRebuilt.length();
        if (truncatedRebuilt.endsWith(getWrapper().getTruncationMarker())) {
            remainingStart -= getWrapper().getTruncationMarker().length();
        }

        // If the rebuilt text is longer than the flattened original, everything was written and
        // the substring would be out of range.
        if (remainingStart > originalFlat.length()) {
            //no remaining text - we have written it all, so return empty
            return "";
        }

        return originalFlat.substring(remainingStart).trim();
    }

    public String removeSyllableSeparationChar(String text) {
        return hyphenatingWrapper.removeSyllableSeparationChar(text);
    }

    public void setTruncateAtWord(boolean b){
        // Applied to both wrappers so toggling hyphenation keeps the same truncation rule.
        hyphenatingWrapper.setTruncateToWholeToken(b);
        basicWrapper.setTruncateToWholeToken(b);
    }
    
    public void setTruncationMarker(String value){
        hyphenatingWrapper.setTruncationMarker(value);
        basicWrapper.setTruncationMarker(value);
    }
    
}
