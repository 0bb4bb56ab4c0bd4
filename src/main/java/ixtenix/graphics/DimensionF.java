package ixtenix.graphics;

/**
 * A width and height in chart units (millimetres).
 */
public class DimensionF {

    private final float width;
    private final float height;

    public DimensionF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * @return true when this size is no wider and no taller than the box.
     */
    public boolean fitsInside(DimensionF box) {
        // Both sides must fit, and a size equal to the box counts as fitting, so text measured to
        // exactly the box size passes.
        return width <= box.getWidth() && height <= box.getHeight();
    }
}
