/*
 * Holds a chart picture measured in millimetres, built either from an icon capped at 100 pixels
 * per millimetre or from the first record of an image set that loads asynchronously. For set
 * images this object is the ImageObserver: imageUpdate fixes the millimetre size once pixels
 * arrive, shrinks wide pictures and notifies a registered ChartImageObserver once. A
 * high-resolution copy is built on demand and held softly, and the normal image is returned until
 * that copy is ready.
 */
package ixtenix.util;

import com.stratadata.model3.image.ImageLoader;
import com.stratadata.model3.image.ImageRecord;
import com.stratadata.model3.image.ImageRecordService;
import com.stratadata.model3.image.ImageUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.lang.ref.SoftReference;
import java.util.List;

import javax.swing.ImageIcon;

/** IxteNix Chart Image
 *
 */
public class ChartImage implements ImageObserver {

    /**
     * Width and height are in millimetres; -1 means not yet known, which for set images lasts
     * until imageUpdate runs or the loader returns null.
     */
    private float width = -1; // in millimeters
    private float height = -1;
    private float origTop;
    private float movedTop;
    private double depth;
    private Object object;
    private Image image;
    private float maxImageSizeMm;
    private ChartImageObserver observer;
    private ImageLoader imageLoader;
    private ImageRecord imageRecord;
    /**
     * Soft so the larger high-resolution copy may be reclaimed; getImage rebuilds it when the
     * reference is empty.
     */
    private SoftReference<Image> highResImage;

    public ChartImage(ImageIcon imageIcon, float origTop, float width, float height) {
        this.origTop = origTop;
        this.width = width;
        this.height = height;
        setImage(imageIcon);

    }

    /**
     * Only the first record of the set is used; an empty set leaves size and image unset. A null
     * loaded image falls back to a square of maxImageSizeMm, otherwise getWidth(this) registers
     * this object for load callbacks.
     */
    public ChartImage(int imageSetID, float origTop, float maxImageSizeMm, ImageRecordService service, ImageLoader imageLoader) {
        this.origTop = origTop;
        this.maxImageSizeMm = maxImageSizeMm;
        this.imageLoader = imageLoader;

        List<ImageRecord> imageRecords = service.getImageRecords(imageSetID);

        if (!imageRecords.isEmpty()) {
            this.imageRecord = imageRecords.get(0);
            Image image = imageLoader.getImage(imageRecord);
            if (image != null) {
                image.getWidth(this);
            } else {
                width = maxImageSizeMm;
                height = maxImageSizeMm;
            }
        }
    }

    public void setObserver(ChartImageObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
        // 64 - an error occurred while loading the image
        if ((infoflags & ERROR) != 0) {
            return false;
        }
// 32 - static image has finished loading and is ready
        if ((infoflags & ALLBITS) != 0) {
            // Ten pixels per millimetre: with maxImageSizeMm 50 the pixel bound is 500 by 500.
            float scale = 10f;
            if (image == null) {
                int orgW;
                int orgH;
                orgW = img.getWidth(null);
                orgH = img.getHeight(null);
                Dimension maxImageDimensions = new Dimension((int) (maxImageSizeMm * scale), (int) (maxImageSizeMm * scale));
                this.width = maxImageSizeMm;
                // Height keeps the aspect ratio at the fixed width, e.g. 2000 by 1000 pixels with
                // a 50 mm limit gives 1000 / (2000 / 50) = 25 mm.
                this.height = orgH / (orgW / maxImageSizeMm);

                // Resize the image.
                if (orgW > maxImageDimensions.width) {
                    image = ImageUtils.buildResizedImage(img, maxImageDimensions.width, maxImageDimensions.height);
                    image.getWidth(this);
                    return false;
                } else {
                    image = img;
                    if (observer != null) {
                        observer.imageLoaded();
                        // Dropping the observer after notifying makes imageLoaded fire once;
                        // returning false asks AWT for no further updates.
                        observer = null;
                    }
                    return false;
                }
            } else {
                if (observer != null) {
                    observer.imageLoaded();
                    observer = null;
                }
                return false;
            }
        }
        return true;
    }

    @Deprecated
    private void setImage(ImageIcon imageIcon) {
        // Icons bigger than 100 pixels per millimetre of the given size are scaled to exactly that
        // box, e.g. 5 by 3 mm caps at 500 by 300 pixels.
        if (imageIcon.getIconWidth() > width * 100 ||
                imageIcon.getIconHeight() > height * 100) {
            image = imageIcon.getImage().getScaledInstance((int) (width * 100), (int) (height * 100), Image.SCALE_FAST);
        } else {
            image = imageIcon.getImage();
        }
    }

    /**
     * @return the width of the image in mm
     */
    public float getWidth() {
        return width;
    }

    /**
     * @return the height of the image in mm
     */
    public float getHeight() {
        return height;
    }

    public double getDepth() {
        return depth;
    }

    public float getOrigTop() {
        return origTop;
    }

    public Object getObject() {
        return object;
    }

    public Image getImage() {
        return image;
    }

    public Image getImage(boolean highResolution) {
        if (!highResolution) {
            highResImage = null;
            return image;
        }

        if (highResImage != null && highResImage.get() != null) {
            // A scaled instance may not know its size yet; until it does, the normal image stands
            // in.
            if (highResImage.get().getWidth(null) <= 0 || highResImage.get().getHeight(null) <= 0) {
                return image;
            }

            return highResImage.get();
        } else {
            loadHighResImage();
            return image;
        }
    }

    private void loadHighResImage() {
        if (image != null && imageLoader != null) {
            Image highResImage = imageLoader.getImage(imageRecord);
            // Scaled to 100 pixels per millimetre of width; the -1 height keeps the aspect ratio.
            Image scaledImage = highResImage.getScaledInstance((int) (width * 100), -1, Image.SCALE_FAST);
            this.highResImage = new SoftReference<>(scaledImage);
        }
    }

    public float getMovedTop() {
        return movedTop;
    }

    public void setMovedTop(float movedTop) {
        this.movedTop = movedTop;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setDepth(double depth) {
        this.depth = depth;
    }

    public void setOrigTop(float origTop) {
        this.origTop = origTop;
    }

    public interface ChartImageObserver extends ImageObserver {
        void setTotalImages(int totalImages);

        /**
         * Called when image loading is completed.
         */
        void imageLoaded();
    }
}
