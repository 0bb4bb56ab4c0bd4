package ixtenix.graphics.text;

import java.util.List;

/**
 * Wraps text at white space and hyphenates words that do not fit: at the
 * syllable breaks marked in the text with {@link #SYLLABLE_SEPARATION_CHAR}
 * where it can, and between letters when a word is wider than a whole line.
 */
public class HorizontalTextWrapper extends BasicHorizontalTextWrapper {

    /**
     * A backslash in the text marks where a word may be hyphenated.
     */
    public static final char SYLLABLE_SEPARATION_CHAR = '\\';

    public HorizontalTextWrapper(ITextMeasurer measurer) {
        super(measurer);
    }

    public String removeSyllableSeparationChar(String text) {
        return text.replace(String.valueOf(SYLLABLE_SEPARATION_CHAR), "");
    }

    @Override
    protected String addToken(List<String> lines, String line, String token, float maxWidth, TextSettings settings) {
        String word = removeSyllableSeparationChar(token);
        String prefix = line.isEmpty() ? "" : line + " ";
        // A single letter always goes on an empty line, which ends the letter-by-letter breaking.
        if (fits(prefix + word, maxWidth, settings) || (line.isEmpty() && word.length() <= 1)) {
            return prefix + word;
        }
        // the longest start of the word, up to a syllable break, that fits on this line
        for (int i = token.lastIndexOf(SYLLABLE_SEPARATION_CHAR); i > 0; i = token.lastIndexOf(SYLLABLE_SEPARATION_CHAR, i - 1)) {
            // The head is measured without separation characters and with its hyphen.
            String head = prefix + removeSyllableSeparationChar(token.substring(0, i)) + "-";
            if (fits(head, maxWidth, settings)) {
                lines.add(head);
                return addToken(lines, "", token.substring(i + 1), maxWidth, settings);
            }
        }
        // No head fits after the words already there, so the word is retried on a fresh line.
        if (!line.isEmpty()) {
            lines.add(line);
            return addToken(lines, "", token, maxWidth, settings);
        }
        // the word alone is wider than a line: break it between letters
        int n = 1;
        // At least one letter goes on each side. Example: "abcdef", where "abc-" fits but "abcd-"
        // does not, gives "abc-" and then "def".
        while (n < word.length() - 1 && fits(word.substring(0, n + 1) + "-", maxWidth, settings)) {
            n++;
        }
        lines.add(word.substring(0, n) + "-");
        return addToken(lines, "", word.substring(n), maxWidth, settings);
    }
}
