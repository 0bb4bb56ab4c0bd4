package ixtenix.graphics;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class converts various units (mostly pixels) to/from units within the
 * graphics context used for drawing.
 */
public class SBGraphicsConverter {

    private final double transformFactor;

    private double zoom = 1.0;

    /**
     * Creates a new SBGraphicsConverter object.
     *
     * @param transformFactor : a value used in certain cases to convert from
     * the abstract internal coords to / from to int pixels
     */
    public SBGraphicsConverter(double transformFactor) {
        this.transformFactor = transformFactor;
    }

    /**
     * @return the transformFactor
     */
    public double getTransformFactor() {
        // Returns the factor with zoom applied, not the raw value given to the constructor.
        return transformFactor * zoom;
    }

    /**
     * @param zoom zooms the image to this floating point value.
     */
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    /*
     * Pixels to float
     */
    /**
     * Converts from an unscaled pixel measure.
     *
     * @param pixelMeasure (unscaled pixel) to convert
     * @return float measure
     */
    public float convertUnscaledPixelsToFloat(int pixelMeasure) {
        // Divides by zoom, transformFactor and 100 pixels per unit. Example: factor 2 and zoom 1.5
        // turn 300 pixels into 300 / 300 = 1.0.
        return (float) (pixelMeasure / (zoom * transformFactor * 100f));
    }

    /**
     * Converts from a scaled pixel measure to MM.
     */
    public float convertScaledPixelsToMM(int pixelMeasure) {
        // Scaled pixels are fixed at 100 per millimetre and ignore both zoom and transformFactor.
        return pixelMeasure / 100f;
    }

    public Point2D.Float convertScaledPixelsToMMPoint(Point pixelPoint) {
        return new Point2D.Float(convertScaledPixelsToMM(pixelPoint.x), convertScaledPixelsToMM(pixelPoint.y));
    }

    public Point2D.Float convertUnscaledPixelsToMMPoint(Point pixelPoint) {
        return new Point2D.Float(convertUnscaledPixelsToFloat(pixelPoint.x), convertUnscaledPixelsToFloat(pixelPoint.y));
    }

    /*
     * Float to pixels.
     */
    /**
     * Converts to scaled pixels.
     */
    public int convertFloatToScaledPixels(float floatMeasure) {
        // The cast truncates toward zero, so 0.019 becomes 1 and -0.019 becomes -1.
        return (int) (floatMeasure * 100f);
    }

    /**
     * Converts to unscaled pixels.
     */
    public int convertFloatToUnscaledPixels(float floatMeasure) {
        // Inverse of convertUnscaledPixelsToFloat, except that it truncates. With factor 2 and
        // zoom 1.5, 1.0 gives 300 pixels.
        return (int) (floatMeasure * 100f * zoom * transformFactor);
    }

    /**
     * Only the size is converted; the rectangle always starts at 0,0.
     */
    public Rectangle2D.Float makeRectFromPixels(int width, int height) {
        return new Rectangle2D.Float(0, 0,
                convertUnscaledPixelsToFloat(width),
                convertUnscaledPixelsToFloat(height));
    }

    /**
     *
     * @param e mouse event
     * @return Point2D.Float in MM coordinates
     */
    public Point2D.Float getEventPoint(MouseEvent e) {
        // Event coordinates are treated as unscaled pixels, so the result follows the current
        // zoom.
        return new Point2D.Float(
                convertUnscaledPixelsToFloat(e.getX()),
                convertUnscaledPixelsToFloat(e.getY()));
    }

    public Rectangle convertMMRectToScaledPixels(Rectangle2D.Float mmRect) {
        return new Rectangle(
                convertFloatToScaledPixels(mmRect.x),
                convertFloatToScaledPixels(mmRect.y),
                convertFloatToScaledPixels(mmRect.width),
                convertFloatToScaledPixels(mmRect.height)
        );
    }

    public Rectangle convertMMRectToUnscaledPixels(Rectangle2D.Float mmRect) {
        return new Rectangle(
                convertFloatToUnscaledPixels(mmRect.x),
                convertFloatToUnscaledPixels(mmRect.y),
                convertFloatToUnscaledPixels(mmRect.width),
                convertFloatToUnscaledPixels(mmRect.height)
        );
    }
}
