package ixtenix.core;

/**
 * Event handlers for zooming in and out.<br>
 */
public interface IZoomManager {

  /**
   * Return the current zoom level.
   *
   * @return Zoom level.
   */
  public float getZoom();

  /**
   * Zoom in.
   */
  public void zoomIn();

  /**
   * Zoom out.
   */
  public void zoomOut();

  /**
   * Reset the zoom level.
   */
  public void resetZoom();

  /**
   * Set the zoom level.
   *
   * @param aZoomLevel
   *          Zoom level multiplier.
   */
  public void setZoom(float aZoomLevel);

  /**
   * Zoom in at a specific coordinate.
   *
   * @param x
   *          X coordinate.
   * @param y
   *          Y coordinate.
   */
  public void zoomInAt(int x, int y);

  /**
   * Zoom out at a specific coordinate.
   *
   * @param x
   *          X coordinate.
   * @param y
   *          Y coordinate.
   */
  public void zoomOutAt(int x, int y);

  /**
   * Scale an original pixel value based on the zoom level.
   *
   * @param aOriginalValue
   *          Original pixel value.
   * @return Scaled pixel value.
   */
  public float scalePixels(int aOriginalValue);

}
