/*
 * Describes a hue range in HSB space with fixed saturation and brightness, used to turn a value in
 * 0..1, or a class of it, into a colour. getHuePrecise interpolates linearly between the two hues,
 * and getHueClass snaps the value to one of nClasses equal steps. getColours samples evenly spaced
 * hues across the range. toString writes the four components comma-separated, and parse reads that
 * form back, clamping each component to 0..1.
 */
package ixtenix.util.colour;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public record ColourSpectrum(
        float hueLeft,
        float hueRight,
        float saturation,
        float brightness) {

    public static final int STANDARD_DIVISIONS = 12;
    public static final float DEFAULT_SATURATION = .5f;
    public static final float DEFAULT_BRIGHTNESS = .95f;

    public ColourSpectrum() {
        this(0f, 1f, DEFAULT_SATURATION, DEFAULT_BRIGHTNESS);
    }

    /**
     * Only this constructor checks that both hues lie in 0..1; the four-argument one accepts any
     * values.
     */
    public ColourSpectrum(float hueLeft, float hueRight) {
        this(
                hueLeft,
                hueRight,
                DEFAULT_SATURATION,
                DEFAULT_BRIGHTNESS);
        if (hueLeft < 0 || hueLeft > 1 || hueRight < 0 || hueRight > 1) {
            throw new IllegalArgumentException("Illegal spectrum hues: " + hueLeft + "," + hueRight);
        }
    }

    public static ColourSpectrum parse(String string) {
        String[] components = string.split(",");
        // A string without exactly four comma-separated parts yields the default full-hue spectrum
        // rather than failing, but a part that is not a number still throws NumberFormatException.
        if (components.length != 4) {
            return new ColourSpectrum();
        }
        var floats = Arrays
                .stream(components)
                .map(s -> Float.parseFloat(s))
                .map(f -> {
                    if (f > 1) {
                        return 1f;
                    }
                    if (f < 0) {
                        return 0f;
                    }
                    return f;
                })
                .toList();
        return new ColourSpectrum(floats.get(0), floats.get(1), floats.get(2), floats.get(3));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ColourSpectrum other = (ColourSpectrum) obj;
        if (Float.floatToIntBits(this.hueLeft) != Float.floatToIntBits(other.hueLeft)) {
            return false;
        }
        return Float.floatToIntBits(this.hueRight) == Float.floatToIntBits(other.hueRight);
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 53 * hash + Float.floatToIntBits(this.hueLeft);
        hash = 53 * hash + Float.floatToIntBits(this.hueRight);
        return hash;
    }

    public float getHuePrecise(float value) {
        // Value 0 gives hueLeft and 1 gives hueRight; hueLeft may exceed hueRight, which gives a
        // reversed sweep.
        float hue = hueLeft + value * (hueRight - hueLeft);
        if (hue > 1.0f || hue < 0.0f) {
            // Hues past 1 are wrapped, e.g. 1.25 becomes 0.25.
            hue %= 1.0f;
        }
        return hue;
    }

    public float getHueClass(float value, int nClasses) {
        if (value < 0.0 || value > 1.0) {
            throw new IllegalArgumentException("Illegal value: " + value);
        }
        // Splits 0..1 into nClasses equal bands and steps the hue one increment for each band
        // boundary passed; with nClasses 4 over hues 0..0.6, value 0.5 passes the boundaries at
        // 0.25 and 0.5, giving hue 0.4.
        float valueIncrement = 1.0f / ((float) nClasses);
        float hueIncrement = (hueRight - hueLeft) / (nClasses - 1);
        float hue = hueLeft;
        float currentValue = valueIncrement;
        // The currentValue bound keeps value 1.0 in the top band, so 1.0 with four classes gives
        // hueRight rather than stepping past it.
        while (value >= currentValue && currentValue < 1.0f) {
            currentValue += valueIncrement;
            hue += hueIncrement;
        }
        return hue;
    }

    public Color getColour(float value) {
        return Color.getHSBColor(getHuePrecise(value), saturation, brightness);
    }

    public Color[] getColours() {
        // Always twelve colours.
        return getColours(STANDARD_DIVISIONS).toArray(new Color[STANDARD_DIVISIONS]);
    }

    public List<Color> getColours(int nColours) {
        List<Color> colours = new ArrayList<>();
        // Spreads nColours hues from hueLeft to hueRight inclusive; 0 to 1 with 12 colours steps
        // by 1/11.
        float hueIncrement = (hueRight - hueLeft) / (nColours - 1);
        float hue = hueLeft;
        for (int i = 0; i < nColours; i++) {
            colours.add(Color.getHSBColor(hue, saturation, brightness));
            hue += hueIncrement;
        }
        // The list is built from hueLeft onward, so for a reversed range flipping it puts
        // hueRight's colour first and keeps hues ascending.
        if (hueRight < hueLeft) {
            Collections.reverse(colours);
        }
        return colours;
    }

    @Override
    public String toString() {
        return StringUtils.join(List.of(hueLeft, hueRight, saturation, brightness), ",");
    }

}
