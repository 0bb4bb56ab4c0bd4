/*
 * Holds the fill settings as one fixed value. The constructor stores each of its nine arguments as
 * given, with no range or null check, and each getter returns its field unchanged. No setter
 * exists, so a MapFill keeps the values it was built with and can be shared by several users.
 */
package ixtenix.graphics.text;

import java.awt.Color;

import ixtenix.graphics.FillType;

/**
 * How an area is filled: solid or with a pattern of markers (sizes in mm),
 * with its outline and background.
 */
public class MapFill {

    private final FillType type;
    private final Color fillColour;
    private final float markerSize;
    private final float markerGap;
    private final Color strokeColour;
    private final float strokeSize;
    private final Color backgroundColour;
    private final float markerStrokeSize;
    private final Color markerStrokeColour;

    /**
     * Arguments are passed by position and several share a type (four floats, four colours), so
     * swapping markerSize with markerGap, or strokeSize with markerStrokeSize, still compiles but
     * stores a different fill.
     */
    public MapFill(FillType type, Color fillColour, float markerSize, float markerGap, Color strokeColour,
            float strokeSize, Color backgroundColour, float markerStrokeSize, Color markerStrokeColour) {
        this.type = type;
        this.fillColour = fillColour;
        this.markerSize = markerSize;
        this.markerGap = markerGap;
        this.strokeColour = strokeColour;
        this.strokeSize = strokeSize;
        this.backgroundColour = backgroundColour;
        this.markerStrokeSize = markerStrokeSize;
        this.markerStrokeColour = markerStrokeColour;
    }

    public FillType getType() {
        return type;
    }

    public Color getFillColour() {
        return fillColour;
    }

    public float getMarkerSize() {
        return markerSize;
    }

    public float getMarkerGap() {
        return markerGap;
    }

    public Color getStrokeColour() {
        return strokeColour;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    /** @return the background colour, or null for none */
    public Color getBackgroundColour() {
        return backgroundColour;
    }

    public float getMarkerStrokeSize() {
        return markerStrokeSize;
    }

    public Color getMarkerStrokeColour() {
        return markerStrokeColour;
    }
}
