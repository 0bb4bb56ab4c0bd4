/*
 * Colour helpers for perceptual distance in CIE Lab, palette generation, text and database
 * encodings, and simple lightening and contrast choices. calcDistance converts both colours
 * through rgb2lab and takes the Euclidean distance. hasSimilar, isSimilarColour and both palette
 * builders compare that distance with STANDARD_TOLERANCE to keep colours distinguishable.
 * DBColourString, getDBColour and getColour form a round trip between Color and "#rrggbb" or
 * "#aarrggbb" strings, and getHexString supplies the opaque form that ColourScale's text also
 * uses. getLighterColour blends towards white, and removeAlpha reuses it to flatten a translucent
 * colour.
 */
package ixtenix.util.colour;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import util.SB;

public class ColourUtils {

    /**
     * Lab distance below which two colours count as too similar.
     */
    static final double STANDARD_TOLERANCE = 35.0;

    public static double calcDistance(Color colour1, Color colour2) {
        // Distance is taken in Lab rather than RGB so that equal distances roughly match equal
        // visible differences; black to white comes out near 100.
        float[] labComponents1 = rgb2lab(colour1);
        float[] labComponents2 = rgb2lab(colour2);
        //get euclidean distance between the two
        double distance = 0;
        for (int i = 0; i < 3; i++) {
            distance += Math.pow(labComponents1[i] - labComponents2[i], 2);
        }
        double sqrt = Math.sqrt(distance);
        return sqrt;
    }

    private final static Logger LOGGER = Logger.getLogger(ColourUtils.class.getName());

    public static boolean hasSimilar(Collection<Color> colours) {
        // With fewer than two colours there is no pair to compare.
        if (colours.size() < 2) {
            return false;
        }
        ArrayList<Color> list = new ArrayList<>(colours);
        List<Double> distances = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int j = i + 1; j < list.size(); j++) {
                Color c1 = list.get(i);
                Color c2 = list.get(j);
                double dist = calcDistance(c1, c2);
                // Returns on the first close pair, leaving the remaining pairs unmeasured.
                if (dist < STANDARD_TOLERANCE) {
                    return true;
                } else {
                    distances.add(dist);
                }
            }
        }
        // Reached only after every pair was measured and at least one pair exists, so the minimum
        // is always present.
        LOGGER.log(Level.CONFIG, "Min colour distance: " + distances.stream().min(Double::compareTo).get());
        return false;
    }

    static float[] rgb2lab(Color colour) {

        // CIE constants for the threshold of the cube-root curve and the slope of the linear
        // segment below it.
        float eps = 216.f / 24389.f;
        float k = 24389.f / 27.f;

        float Xr = 0.964221f;  // reference white D50
        float Yr = 1.0f;
        float Zr = 0.825211f;

        // RGB to XYZ
        float r = colour.getRed() / 255.f; //R 0..1
        float g = colour.getGreen() / 255.f; //G 0..1
        float b = colour.getBlue() / 255.f; //B 0..1

        // assuming sRGB (D65)
        if (r <= 0.04045) {
            r = r / 12;
        } else {
            // Undoes the sRGB gamma curve to get linear light for each channel.
            r = (float) Math.pow((r + 0.055) / 1.055, 2.4);
        }

        if (g <= 0.04045) {
            g = g / 12;
        } else {
            g = (float) Math.pow((g + 0.055) / 1.055, 2.4);
        }

        if (b <= 0.04045) {
            b = b / 12;
        } else {
            b = (float) Math.pow((b + 0.055) / 1.055, 2.4);
        }

        // Converts linear sRGB to XYZ with a matrix adapted to the D50 white, matching the
        // reference white above.
        float X = 0.436052025f * r + 0.385081593f * g + 0.143087414f * b;
        float Y = 0.222491598f * r + 0.71688606f * g + 0.060621486f * b;
        float Z = 0.013929122f * r + 0.097097002f * g + 0.714185470f * b;

        // XYZ to Lab
        float xr = X / Xr;
        float yr = Y / Yr;
        float zr = Z / Zr;

        float fx, fy, fz;
        // Cube root above eps and a linear formula below it, so the curve stays smooth near black.
        if (xr > eps) {
            fx = (float) Math.pow(xr, 1 / 3.);
        } else {
            fx = (float) ((k * xr + 16.) / 116.);
        }

        if (yr > eps) {
            fy = (float) Math.pow(yr, 1 / 3.);
        } else {
            fy = (float) ((k * yr + 16.) / 116.);
        }

        if (zr > eps) {
            fz = (float) Math.pow(zr, 1 / 3.);
        } else {
            fz = (float) ((k * zr + 16.) / 116);
        }

        // L runs from 0 for black to 100 for white; a and b are the green–red and blue–yellow
        // axes.
        float Ls = (116 * fy) - 16;
        float as = 500 * (fx - fy);
        float bs = 200 * (fy - fz);

        return new float[]{Ls, as, bs};
    }

    @SuppressWarnings("empty-statement")
    public static List<Color> createPalette(int nColours, Color seedColour) {
        // Keeps the seed's saturation and brightness and varies only the hue, so the seed itself
        // is the first colour returned.
        float[] hsbvals = Color.RGBtoHSB(seedColour.getRed(), seedColour.getGreen(), seedColour.getBlue(), null);
        float h = hsbvals[0];
        float s = hsbvals[1];
        float b = hsbvals[2];
        final float golden_ratio_conjugate = 0.618033988749895f;
        List<Color> colours = new ArrayList<>();
        double tolerance = STANDARD_TOLERANCE;
        int skips = 0;
        while (true) {
            Color newColour = Color.getHSBColor(h, s, b);
            // Stepping by the golden ratio conjugate and wrapping into 0..1 keeps each new hue
            // away from earlier ones, e.g. from hue 0 to 0.618, 0.236 and 0.854.
            h += golden_ratio_conjugate;
            h %= 1;
            boolean ok = true;
            for (Color c : colours) {
                double dist = calcDistance(c, newColour);
                if (dist < tolerance) {
                    ok = false;

                    // relax the tolerance after repeated rejections
                    if (skips > 3) {
                        // The fifth rejection in a row lowers the tolerance by 5 and restarts the
                        // count; once the tolerance reaches zero or below every candidate passes,
                        // so the loop always ends.
                        tolerance -= 5.0;
                        skips = 0;
                    } else {
                        skips++;
                    }
                    break;
                }
            }
            if (ok) {
                colours.add(newColour);
                skips = 0;
            }
            // Checked only after a colour may have been added, so a request for zero or fewer
            // colours still returns the seed colour.
            if (colours.size() >= nColours) {
                return colours;
            }
        }
    }

    public static List<Color> createPalette(List<Color> seedColours) {
        int n = seedColours.size();
        List<float[]> seeds = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Color seedColour = seedColours.get(i);
            seeds.add(Color.RGBtoHSB(seedColour.getRed(), seedColour.getGreen(), seedColour.getBlue(), null));
        }
        // Sorting by hue puts the lowest seed hue first and the highest last, giving the range to
        // fill.
        Collections.sort(seeds, (arr1, arr2) -> Float.compare(arr1[0], arr2[0]));
        // Every palette colour uses the mean saturation and mean brightness of the seeds.
        float averageS = seeds.stream().collect(Collectors.averagingDouble(seed -> (double) seed[1])).floatValue();
        float averageB = seeds.stream().collect(Collectors.averagingDouble(seed -> (double) seed[2])).floatValue();
        float hueMin = seeds.get(0)[0];
        float hueMax = seeds.get(n - 1)[0];
        List<Color> palette = generateEquallySpacedColours(n, hueMin, hueMax, averageS, averageB);
        // While any two colours are too close, widens the hue range by 0.05 at each end, so
        // 0.2–0.4 becomes 0.15–0.45; it stops once either end leaves 0.05..0.95, even if colours
        // are still similar.
        while (hasSimilar(palette) && hueMin > 0.05 && hueMax < 0.95) {
            hueMin -= 0.05;
            hueMax += 0.05;
            palette = generateEquallySpacedColours(n, hueMin, hueMax, averageS, averageB);
        }
        return palette;
    }

    private static List<Color> generateEquallySpacedColours(int n, float hueMin, float hueMax, float s, float b) {
        // Gives n hues from hueMin to hueMax inclusive, the last one landing on hueMax up to float
        // rounding.
        float incr = (hueMax - hueMin) / (n - 1);
        float hue = hueMin;
        List<Color> results = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            results.add(Color.getHSBColor(hue, s, b));
            hue += incr;
        }
        return results;
    }

    public static String getHexString(Color colour) {
        // Drops alpha and pads to six lowercase hex digits, so (32, 181, 167) gives "#20b5a7".
        return String.format("#%06x", colour.getRGB() & 0xFFFFFF);
    }

    /**
     * The colour as stored in the database and in property strings: "#rrggbb", or "#aarrggbb" when
     * withAlpha and the colour is translucent; "NULL" for null. quoted gives it as an SQL literal.
     */
    public static String DBColourString(Color colour, boolean withAlpha, boolean quoted) {
        // Fully opaque colours use the six-digit form even with withAlpha, so they read back
        // unchanged.
        String s = colour == null ? null
                : withAlpha && colour.getAlpha() < 255 ? String.format("#%08x", colour.getRGB()) : getHexString(colour);
        return quoted ? SB.DBString(s) : s == null ? "NULL" : s;
    }

    /** Reads a colour written by DBColourString, or as "red,green,blue"; throws NumberFormatException if it is neither. */
    public static Color getDBColour(String s) {
        if (s.contains(",")) {
            String[] rgb = s.split(",");
            // The comma form takes three decimal components, allows spaces around them, and always
            // gives an opaque colour.
            return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()), Integer.parseInt(rgb[2].trim()));
        }
        String hex = s.startsWith("#") ? s.substring(1) : s;
        // Parsed as unsigned because eight-digit values such as "#80ff0000" exceed the int range;
        // with more than six digits the top byte becomes the alpha, here 128.
        return new Color(Integer.parseUnsignedInt(hex, 16), hex.length() > 6);
    }

    /** As getDBColour, but null for an empty string or "NULL". */
    public static Color getColour(String s) {
        // The string is trimmed before parsing, so spaces around a hex or comma value are
        // accepted.
        return s == null || s.isBlank() || s.equals("NULL") ? null : getDBColour(s.trim());
    }

    public static String getColourString(Color colour) {
        // Keeps alpha so that translucent colours survive a round trip through getColour.
        return DBColourString(colour, true, false);
    }

    public static Color getLighterColour(Color colour) {
        // The default mix is half colour, half white.
        return getLighterColour(colour, 0.5f);
    }

    /** The colour mixed with white, keeping the fraction density of the colour itself. */
    public static Color getLighterColour(Color colour, float density) {
        return new Color(lighten(colour.getRed(), density), lighten(colour.getGreen(), density),
                lighten(colour.getBlue(), density), colour.getAlpha());
    }

    private static int lighten(int c, float density) {
        // Density is clamped to 0..1, where 0 gives white and 1 the colour itself; a channel of
        // 100 at 0.5 gives 255 - 155 × 0.5 = 177.5, rounded to 178.
        return Math.round(255 - (255 - c) * Math.max(0f, Math.min(1f, density)));
    }

    /** True if both are given and too close to tell apart easily (e.g. text on a background). */
    public static boolean isSimilarColour(Color a, Color b) {
        return a != null && b != null && calcDistance(a, b) < STANDARD_TOLERANCE;
    }

    /** The opaque colour that a translucent one shows over white. */
    public static Color removeAlpha(Color colour) {
        // Strips the alpha and uses it as the mixing fraction, so alpha 0 gives white and alpha
        // 255 leaves the colour unchanged.
        return getLighterColour(new Color(colour.getRGB() & 0xFFFFFF), colour.getAlpha() / 255f);
    }

    /** Black or white, whichever stands out more against the colour. */
    public static Color getContrastingColour(Color colour) {
        // Weighted brightness on a 0..255 scale; (32, 181, 167) gives about 134.9, which is above
        // 128, so the result is black.
        double luminance = 0.299 * colour.getRed() + 0.587 * colour.getGreen() + 0.114 * colour.getBlue();
        return luminance > 128 ? Color.BLACK : Color.WHITE;
    }

}
