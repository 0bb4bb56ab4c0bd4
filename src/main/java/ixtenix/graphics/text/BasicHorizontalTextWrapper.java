package ixtenix.graphics.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps text at white space and line breaks; a word wider than the line is
 * left whole on a line of its own.
 */
public class BasicHorizontalTextWrapper implements IHorizontalTextWrapper {

    protected final ITextMeasurer measurer;
    private String truncationMarker = TextWrapper.ELLIPSIS;
    private boolean truncateToWholeToken = false;

    public BasicHorizontalTextWrapper(ITextMeasurer measurer) {
        this.measurer = measurer;
    }

    public void setTruncationMarker(String value) {
        truncationMarker = value;
    }

    @Override
    public String getTruncationMarker() {
        return truncationMarker;
    }

    /** When truncating, drop whole words rather than single characters. */
    public void setTruncateToWholeToken(boolean value) {
        truncateToWholeToken = value;
    }

    @Override
    public List<String> wrap(String text, float maxWidth, float maxHeight, TextSettings settings) {
        List<String> lines = new ArrayList<>();
        // Each line break starts a new line. An empty paragraph still adds an empty line.
        for (String paragraph : text.split("\r?\n")) {
            String line = "";
            // A blank paragraph splits into a single empty token, which is skipped.
            for (String token : paragraph.trim().split("\\s+")) {
                if (!token.isEmpty()) {
                    line = addToken(lines, line, token, maxWidth, settings);
                }
            }
            lines.add(line);
        }
        // At least one line is always kept, even when maxHeight is less than a line. Example:
        // height 10, line height 4 give 2 lines.
        int maxLines = Math.max(1, (int) (maxHeight / measurer.calculateHorizontalLineHeight(settings.getFont())));
        if (lines.size() <= maxLines) {
            return lines;
        }
        List<String> kept = new ArrayList<>(lines.subList(0, maxLines));
        String last = kept.get(maxLines - 1).trim();
        // The line is shortened until it fits with the marker. If it empties, only the marker is
        // left.
        while (!last.isEmpty() && !fits(last + truncationMarker, maxWidth, settings)) {
            int space = last.lastIndexOf(' ');
            // In whole-word mode, a line without an inner space is dropped entirely.
            last = truncateToWholeToken ? (space > 0 ? last.substring(0, space) : "")
                    : last.substring(0, last.length() - 1);
            last = last.trim();
        }
        kept.set(maxLines - 1, last + truncationMarker);
        return kept;
    }

    /**
     * Adds a word to the line being built, moving lines that are full to the
     * list.
     *
     * @return the line now being built
     */
    protected String addToken(List<String> lines, String line, String token, float maxWidth, TextSettings settings) {
        String joined = line.isEmpty() ? token : line + " " + token;
        // An empty line always takes the word, so an over-wide word stays whole on its own line.
        if (line.isEmpty() || fits(joined, maxWidth, settings)) {
            return joined;
        }
        lines.add(line);
        return token;
    }

    protected boolean fits(String text, float maxWidth, TextSettings settings) {
        return measurer.calculateTextWidth(text, settings) <= maxWidth;
    }
}
