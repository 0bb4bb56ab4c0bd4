package model3;

import java.awt.Color;

/**
 * A named, coloured seismic marker at a measured depth of a well (table MARKER).
 */
public class SeismicMarker {

    /**
     * Measured depth, the only position of the marker.
     */
    private final float depth;
    private final String name;
    private final Color colour;

    public SeismicMarker(float depth, String name, Color colour) {
        this.depth = depth;
        this.name = name;
        this.colour = colour;
    }

    public float getDepth() {
        return depth;
    }

    public String getName() {
        return name;
    }

    public Color getColour() {
        return colour;
    }

    @Override
    public String toString() {
        // The float is printed as Java formats it, e.g. "name (1500.0)".
        return name + " (" + depth + ")";
    }
}
