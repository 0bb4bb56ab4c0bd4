/*
 * Tests how text measured by an SBGraphics measurer is wrapped, hyphenated, truncated, shrunk to
 * fit a box, or sent to the chart key when it overflows. Every width and height comes from the
 * same measurer, so boxes are built from measured strings rather than fixed sizes. The asserts
 * therefore hold whatever font metrics the platform gives.
 */
package ixtenix.graphics.text;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import ixtenix.core.ChartProperties;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;

class TextWrapperTest {

    private final SBGraphics g = new SBGraphics(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics(),
            null, true, true);
    /**
     * Every width below is taken from this measurer, so the tests match the wrapper's own
     * measurements.
     */
    private final ITextMeasurer m = g.getTextMeasurer();
    private final TextSettings s = new TextSettings(HorizontalAlignment.Left, VerticalAlignment.Top,
            TextDirection.Horizontal, new SBFont("Arial", Font.PLAIN, 3f));

    /**
     * An unlimited height, so only the width limits the wrapping.
     */
    private static final float MAX = Float.MAX_VALUE;

    @Test
    void wrapsToWidthHyphenatingLongWords() {
        TextWrapper w = new TextWrapper(m);
        // Just wider than "alpha beta": two words fit on a line, and "gamma" moves to the next.
        float width = m.calculateTextWidth("alpha beta", s) + 0.1f;
        assertArrayEquals(new String[] { "alpha beta", "gamma" }, w.wrapText("alpha beta gamma", new DimensionF(width, MAX), s));

        String word = "Extraordinarily";
        // At 40% of the word's width no piece can hold half the word, which forces at least three
        // lines.
        float narrow = m.calculateTextWidth(word, s) * 0.4f;
        String[] lines = w.wrapText(word, new DimensionF(narrow, MAX), s);
        assertTrue(lines.length >= 3);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(m.calculateTextWidth(lines[i], s) <= narrow, lines[i]);
            assertEquals(i < lines.length - 1, lines[i].endsWith("-"), lines[i]);
        }
        // Removing the hyphens gives the word back only because it has none of its own.
        assertEquals(word, String.join("", lines).replace("-", ""));

        // a marked syllable break is taken where it fits
        float syllables = m.calculateTextWidth("Biostrati-", s);
        // The backslashes mark syllable breaks. The width fits exactly "Biostrati-", so the second
        // mark is taken and the marks themselves are not drawn.
        assertArrayEquals(new String[] { "Biostrati-", "graphy" },
                w.wrapText("Bio\\strati\\graphy", new DimensionF(syllables, MAX), s));
    }

    @Test
    void truncatesWithMarkerOrShrinksToFitABox() {
        String text = "alpha beta gamma delta epsilon zeta";
        float lineHeight = m.calculateHorizontalLineHeight(s.getFont());
        // Room for two lines with a small margin, and the width of "alpha beta".
        DimensionF box = new DimensionF(m.calculateTextWidth("alpha beta", s) + 0.1f, 2 * lineHeight + 0.01f);

        String[] lines = new TextWrapper(m).wrapTextAndTruncate(text, box, s);
        assertEquals(2, lines.length);
        assertEquals("alpha beta", lines[0]);
        // The second line keeps its start and ends with the ellipsis, and the result still fits
        // inside the box.
        assertTrue(lines[1].startsWith("gamma") && lines[1].endsWith(TextWrapper.ELLIPSIS), lines[1]);
        assertTrue(m.calculateTextDimensions(lines, s).fitsInside(box));

        TextResizer r = new TextResizer(m, s);
        // The resizer makes the font smaller instead of cutting the text.
        lines = r.resizeLinesToFit(text, box, 1f, false);
        assertTrue(r.getUpdatedSettings().getFont().getSize() < 3f);
        assertTrue(m.calculateTextDimensions(lines, r.getUpdatedSettings()).fitsInside(box));
        // Joining the lines with spaces gives the original text back, so no word was lost while
        // shrinking.
        assertEquals(text, String.join(" ", lines));
    }

    @Test
    void textOverflowingItsBoxGoesToTheKey() {
        ChartProperties cp = new ChartProperties();
        TextLayoutPreferences prefs = new TextLayoutPreferences().setFont(new SBFont("Arial", Font.PLAIN, 3f))
                .wrapText().truncateText().setTruncationHandler(new CopyToLegendTruncationHandler(m, cp));
        // 15 by 4 mm is too small for the sentence at this font size, so the truncation handler
        // takes over.
        Rectangle2D.Float box = new Rectangle2D.Float(10, 10, 15, 4);
        String text = "Lower Cretaceous sandstone with shale";

        Rectangle2D.Float drawn = g.drawStringWithinBox(text, box, prefs);
        // The whole text is recorded as unplaced in the key data.
        assertEquals(List.of(text), cp.getKeyData().getUnplacedText());
        // the key is not shown, so the marker carries no number
        assertEquals(m.calculateTextWidth("*", prefs.buildSettings()), drawn.width, 1e-4);

        // The short word fits, so it is drawn as it is and the unplaced list keeps its single
        // entry.
        drawn = g.drawStringWithinBox("Shale", box, prefs);
        assertEquals(1, cp.getKeyData().getUnplacedText().size());
        assertEquals(m.calculateTextWidth("Shale", prefs.buildSettings()), drawn.width, 1e-4);
    }
}
