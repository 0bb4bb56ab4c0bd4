package util;

import com.stratadata.util.depth.DepthUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Collectors;

/** Static helpers: SQL and XML literals, number and depth formatting, null-safe comparison. */
public final class SB {

    private SB() {
    }

    /** An SQL string literal: quoted, with apostrophes doubled; NULL for null. */
    public static String DBString(String s) {
        // For example it's becomes 'it''s'.
        return s == null ? "NULL" : "'" + s.replace("'", "''") + "'";
    }

    public static String DBChar(char c) {
        return DBString(String.valueOf(c));
    }

    /** Text escaped for use in XML content and attribute values. */
    public static String getXMLstring(String s) {
        // & is replaced first, so the & in the entities added afterwards is not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public static String getXMLIndent(int n) {
        return " ".repeat(n);
    }

    /** The value with a fixed number of decimals. */
    public static String floatString(double v, int decimals) {
        // Locale.ROOT always gives '.' as the decimal point.
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Same text with the same attributes on every character. */
    public static boolean equal(AttributedString a, AttributedString b) {
        if (a == null || b == null) {
            // Equal only when both are null.
            return a == b;
        }
        AttributedCharacterIterator i = a.getIterator();
        AttributedCharacterIterator j = b.getIterator();
        // Equal lengths are checked first, so both iterators reach DONE together in the loop.
        if (i.getEndIndex() - i.getBeginIndex() != j.getEndIndex() - j.getBeginIndex()) {
            return false;
        }
        for (char c = i.first(), d = j.first(); c != AttributedCharacterIterator.DONE; c = i.next(), d = j.next()) {
            // Attributes are compared at each character, so the same text styled differently is
            // not equal.
            if (c != d || !i.getAttributes().equals(j.getAttributes())) {
                return false;
            }
        }
        return true;
    }

    public static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        // For example round(1.26, 1) gives 1.3. Math.round rounds halves up, so -2.5 goes to -2.
        return Math.round(v * f) / f;
    }

    public static double roundToSignificantFigures(double v, int sf) {
        // Returned as they are; BigDecimal.valueOf throws for NaN and infinities.
        if (v == 0 || Double.isNaN(v) || Double.isInfinite(v)) {
            return v;
        }
        // MathContext rounds half up: 12345 to 2 figures gives 12000.
        return BigDecimal.valueOf(v).round(new MathContext(sf)).doubleValue();
    }

    public static double log10(double v) {
        // 0 gives -Infinity and negative values give NaN.
        return Math.log10(v);
    }

    /** A depth held in metres, shown in units ('M' or 'F') with the given decimals. */
    public static String getDepthString(double depthM, char units, int decimals) {
        return floatString(DepthUtils.convFromM(depthM, units), decimals);
    }

    /** As getDepthString(depthM, units, decimals), for a section of the given well type (outcrop heights). */
    public static String getDepthString(double depthM, char units, int decimals, char wellType) {
        return floatString(DepthUtils.convFromM(depthM, units, wellType), decimals);
    }

    /** An age held in Ma, in the given format. */
    public static float getAgeFloat(float ageMa, AgeFormat f) {
        // For example 1.5 Ma as KA gives 1500.
        return (float) (ageMa * f.getMultiplyer());
    }

    /** The non-empty parts joined by sep. */
    public static String joinStrings(List<String> parts, String sep) {
        // Null and empty parts are dropped, so no separators are doubled: ["a", "", "b"] with ", "
        // gives "a, b".
        return parts.stream().filter(s -> s != null && !s.isEmpty()).collect(Collectors.joining(sep));
    }

    /** The text with characters that are not allowed in file names replaced by '_'. */
    public static String makeFileName(String s) {
        // Trimmed before replacing, e.g. " a/b " gives "a_b". Control characters are replaced too.
        return s.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
    }
}
