/*
 * Maps numbers to colours through an ordered list of half-open ranges, each ending at a threshold
 * and starting where the previous one ends. A scale is built from (threshold, colour) pairs, where
 * a null threshold means open-ended. The constructor sorts and merges these into contiguous
 * classes that cover every finite double. getColour looks a value up in those classes, while
 * getScale, toString and fromString turn the classes back into pairs or into the text form
 * "max:#rrggbb,...", which rebuilds the same scale.
 */
package ixtenix.util.colour;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

public class ColourScale {

    private final static Color DEFAULT_COLOUR = new Color(32, 181, 167);
    public static final int MAX_CLASSES = 20;

    /**
     * A class covers min inclusive to max exclusive; a max of Double.MAX_VALUE marks the
     * open-ended top class.
     */
    private record ScaleClass(double min, double max, Color colour) {

    }

    public static record ValueColour(Double maxValue, Color colour) implements Comparable<ValueColour> {

        private static ValueColour parse(ScaleClass sc) {
            // Turns the internal Double.MAX_VALUE bound back into null, so callers only ever see
            // null as the open-ended marker.
            return new ValueColour(sc.max() == Double.MAX_VALUE ? null : sc.max(), sc.colour());
        }

        @Override
        public int compareTo(ValueColour o) {
            // Null thresholds sort after every number, so the open-ended entry ends up last.
            if (maxValue == null) {
                return 1;
            } else if (o.maxValue == null) {
                return -1;
            }
            return Double.compare(maxValue, o.maxValue);
        }

    }

    private final List<ScaleClass> scale;

    public ColourScale() {
        scale = List.of(new ScaleClass(-Double.MAX_VALUE, Double.MAX_VALUE, DEFAULT_COLOUR));
    }

    public ColourScale(List<ValueColour> list) {
        // Sorting puts thresholds in ascending order before the MAX_CLASSES cap is applied, so any
        // surplus highest thresholds are dropped.
        List<ValueColour> values = list
                .stream()
                .sorted()
                .limit(MAX_CLASSES)
                .toList();
        scale = new LinkedList<>();
        for (ValueColour vc : values) {
            // The first class starts at -Double.MAX_VALUE and each later one starts at the
            // previous class's max, so the ranges neither gap nor overlap.
            double min = scale.isEmpty() ? -Double.MAX_VALUE : scale.get(scale.size() - 1).max();
            double max = vc.maxValue() != null ? vc.maxValue : Double.MAX_VALUE;
            // A threshold within 0.1 of the previous one is skipped; for 1.0 and 1.05 only the 1.0
            // class and its colour are kept.
            if (!scale.isEmpty() && Math.abs(max - scale.get(scale.size() - 1).max()) < 0.1) {
                continue;
            }
            scale.add(new ScaleClass(min, max, vc.colour));
            // An open-ended entry closes the scale, and nothing after it is added.
            if (vc.maxValue() == null) {
                break;
            }
        }
        ScaleClass lastClass = scale.get(scale.size() - 1);
        // Stretches the highest class to Double.MAX_VALUE when no null threshold was given, so
        // values above the last threshold still get its colour.
        if (lastClass.max() != Double.MAX_VALUE) {
            scale.set(scale.size() - 1, new ScaleClass(lastClass.min(), Double.MAX_VALUE, lastClass.colour()));
        }
    }

    public List<ValueColour> getScale() {
        return scale
                .stream()
                .map(ValueColour::parse)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    @Override
    public String toString() {
        // Writes null thresholds as "null" and colours without alpha.
        return scale
                .stream()
                .map(ValueColour::parse)
                .map(valueColour -> valueColour.maxValue + ":" + ColourUtils.getHexString(valueColour.colour))
                .collect(Collectors.joining(","));
    }

    public static ColourScale fromString(String string) {
        List<ValueColour> valueColours = Arrays
                .stream(string.split(","))
                .map(vcString -> {
                    String[] split = vcString.split(":");
                    // "null" restores the open-ended threshold, and Color.decode reads the
                    // "#rrggbb" form that toString writes.
                    Double value = split[0].equals("null") ? null : Double.valueOf(split[0]);
                    Color colour = Color.decode(split[1]);
                    return new ValueColour(value, colour);
                })
                .toList();
        return new ColourScale(valueColours);
    }

    public static ColourScale getDefault() {
        List<ValueColour> values = List.of(
                new ValueColour(0.6, new Color(255, 229, 229)),
                new ValueColour(1.1, new Color(255, 151, 151)),
                new ValueColour(1.7, new Color(255, 192, 0)),
                new ValueColour(3.3, new Color(255, 255, 0)),
                new ValueColour(10d, new Color(204, 255, 51)),
                new ValueColour(100d, new Color(102, 255, 51)),
                new ValueColour(null, new Color(102, 255, 51))
        );
        return new ColourScale(values);
    }

    /**
     * Returns white when no class matches, e.g. for NaN; with getDefault, 1.1 falls in [1.1, 1.7)
     * and gets (255, 192, 0).
     */
    public Color getColour(double value) {
        return scale
                .stream()
                .filter(s -> value >= s.min() && value < s.max())
                .findFirst()
                .map(ScaleClass::colour)
                .orElse(Color.WHITE);
    }

}
