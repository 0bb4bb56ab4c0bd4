package ixtenix.graphics.text;

import java.util.List;

/**
 * Breaks text into lines no wider than a given width. When the lines would
 * be taller than the given height, the last line that fits ends with the
 * truncation marker and the rest is dropped.
 */
public interface IHorizontalTextWrapper {

    /**
     * Widths and heights are in the units of the measurer used.
     */
    List<String> wrap(String text, float maxWidth, float maxHeight, TextSettings settings);

    String getTruncationMarker();
}
