package com.stratadata.model3.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** Cropping and resizing of images. */
public final class ImageUtils {

    private ImageUtils() {
    }

    /** The part of a loaded image at x, y of size w x h. */
    public static Image cropImage(Image img, int x, int y, int w, int h) {
        // ARGB keeps transparency, so any area outside the source image stays transparent.
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        // Drawing at (-x, -y) moves the wanted region to the origin. With x=10 and y=20, source
        // pixel (10,20) lands at (0,0).
        g.drawImage(img, -x, -y, null);
        g.dispose();
        return out;
    }

    /** The image scaled to fit within maxW x maxH, keeping its shape (made as it is first drawn or measured). */
    public static Image buildResizedImage(Image img, int maxW, int maxH) {
        // The smaller ratio wins so that both sides fit. A 400x200 image in 100x100 gets scale
        // 0.25 and becomes 100x50.
        double scale = Math.min((double) maxW / img.getWidth(null), (double) maxH / img.getHeight(null));
        // Each side is at least 1 pixel.
        return img.getScaledInstance(Math.max(1, (int) Math.round(img.getWidth(null) * scale)),
                Math.max(1, (int) Math.round(img.getHeight(null) * scale)), Image.SCALE_SMOOTH);
    }
}
