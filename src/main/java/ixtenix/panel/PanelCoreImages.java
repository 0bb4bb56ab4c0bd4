package ixtenix.panel;

import com.stratadata.model3.image.ImageRecord;

import java.awt.Image;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import ixtenix.block.BlockProperties;
import ixtenix.block.CorrelationPoint;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.SBGraphics;
import ixtenix.util.ChartImage;
import ixtenix.util.ImageFit;

import model3.CoreImage;
import model3.SBdb;
import model3.Well;
import model3.WsWell;

import com.stratadata.util.depth.DepthUtils;
import com.stratadata.model3.image.ImageUtils;
import util.SB;
import util.SBException;

/**
 * Panel that draws a well's core images against the block's depth scale. It observes the block's
 * well so the panel reloads when core images change.
 */
class PanelCoreImages extends SBPanel implements Observer {

    private PanelCoreImagesProperties p;		// the panel properties
    private final WellBlock block;			// the block containing the panel
    private LinkedList<ChartImage> images;		// list of images on this panel
    private static Logger log = Logger.getLogger(PanelCoreImages.class.getName());

    public PanelCoreImages(PanelTemplate template, WellBlock block, PanelOcc occ) {
        // A null occurrence is replaced by a new one built from the template ID, so the superclass
        // always receives an occurrence.
        super(template, occ == null ? new PanelOcc(template.getID()) : occ);
        assert template.getType() == PanelType.COREIMAGES;
        this.block = block;
        p = (PanelCoreImagesProperties) template.getProperties();
        init();
    }

    /**
     * Register this panel as an observer of the block's well, if there is one.
     */
    private void init() {
        if (block.getWell() != null) {
            block.getWell().addWeakObserver(this);
        }
    }

    /**
     * The caption to display in the panel header
     *
     * @return
     */
    @Override
    protected String getCaption() {
        return "Core Images";
    }

    @Override
    public WellBlock getBlock() {
        return block;
    }

    @Override
    public PanelCoreImagesProperties getProperties() {
        return p;
    }

    @Override
    public boolean hasData(BlockProperties bp) {
        // Ignores bp. It is true only after setData has kept at least one image that overlaps the
        // block.
        return images != null && !images.isEmpty();
    }

    @Override
    public void setProperties(PanelProperties prop) {
        if (prop instanceof PanelCoreImagesProperties) {
            p = (PanelCoreImagesProperties) prop;
        } else {
            throw new IllegalArgumentException("Attempt to set panel core images properties to "
                    + prop);
        }
    }

    /**
     * Draw the panel. The image tops were set in the setData method relative
     * to the block, not the panel
     *
     * @param g
     * @param x			top left x corner
     * @param y			top left y corner
     * @param cp
     * @param mode
     * @return
     */
    @Override
    public float draw(SBGraphics g, float x, float y, ChartProperties cp, BlockProperties bp,
            Chart.Mode mode, EnumMap<CorrelationType, HashSet<CorrelationPoint>> cLines) {
        // The test covers the header plus the scaled maximum depth of bp. When it fails nothing is
        // drawn, but the width is still added so the following panels are placed correctly.
        if (g.isVisible(x, y, getWidth(bp), y + getPanelHeaderHeight(cp, mode)
                + block.scaleDepth(bp.getMax()))) {
            g.setColor(p.backColour);
            try {
                float internalPanelTop = y + getPanelHeaderHeight(cp, mode);
                float topDepth, baseDepth;
                // With the block's own properties the block's depth range is used. Any other bp
                // supplies its own min and max.
                if (bp == block.getProp()) {
                    topDepth = block.getTopDepth();
                    baseDepth = block.getBaseDepth();
                } else {
                    topDepth = bp.getMin();
                    baseDepth = bp.getMax();
                }
                for (ChartImage pi : images) {
                    // The ChartImage keeps only the top depth, so the base is read again from the
                    // CoreImage and corrected the same way setData corrected the top.
                    double coreBase = ((CoreImage) pi.getObject()).getBaseDepth();
                    float imageBaseDepth = (float) (cp.correctDepths
                            ? block.getWell().getCorrectedDepth(coreBase) : coreBase);
                    if (imageBaseDepth < topDepth || pi.getDepth() > baseDepth) {
                        continue;
                    }
                    // getOrigTop is already scaled and relative to the block, so only the panel
                    // header height is added.
                    float top = y + getPanelHeaderHeight(cp, mode) + pi.getOrigTop();
                    imageBaseDepth = block.scaleDepth(imageBaseDepth);
                    // The base is clamped to the block height so the background fill never runs
                    // below the block.
                    float base = y + getPanelHeaderHeight(cp, mode) + Math.min(block.getHeight(), imageBaseDepth);
                    g.fillRect(x, top, p.width, base - top);
                    float xpos = x;
                    float ypos = top;
                    boolean clipSet = false;
                    switch (p.fit) {
                        case WIDTH:
                            // In width fit the image may be taller than its depth interval. It is
                            // clipped to the interval only when crop is on; otherwise it overflows
                            // below the base.
                            if (pi.getHeight() > base - top && p.crop) {
                                g.setClip(x, top, p.width, base - top);
                                clipSet = true;
                            }
                            break;
                        case HEIGHT:
                            // In height fit the width was scaled from the height, so a wider image
                            // is centred and trimmed on both sides. A 60 wide image in a 40 wide
                            // panel is shifted left by 10.
                            if (pi.getWidth() > p.width) {
                                g.setClip(x, top, p.width, pi.getHeight());
                                clipSet = true;
                                xpos -= (pi.getWidth() - p.width) / 2.f;
                            }
                            break;
                    }
                    g.drawImage(pi.getImage(), xpos, ypos, pi.getWidth(), pi.getHeight());
                    // The clip is cleared after each image so it never limits the next image.
                    if (clipSet) {
                        g.setClip(null);
                    }
                }
            } catch (Exception ex) {
                // A failure on one image abandons the rest of the images for this draw.
                handleException(g, x, y, cp, bp, ex);
                ex.printStackTrace();
            }
        }
        return x + getWidth(bp);
    }

    /**
     * Read the core images for this well from the db and create ChartImages
     * for them. Just calls a method depending on the type of image fitting
     * selected.
     *
     * @param cp
     * @param sections
     * @throws SQLException
     * @throws SBException
     */
    @Override
    public void setData(ChartProperties cp, double[][] sections) throws SQLException, SBException, IOException {
        // The list is replaced on every call, so a block without a well ends with an empty list
        // rather than stale images.
        images = new LinkedList<>();
        if (block.getWell() == null) {
            return;
        }
        float blockTopDepth = block.getTopDepth();
        float blockBaseDepth = block.getBaseDepth();
        ChartImage pi = null;
        for (CoreImage img : block.getWell().getCoreImages()) {
            double topDepth = img.getTopDepth();
            double baseDepth = img.getBaseDepth();
            // cp may be null here, and then the raw depths decide the overlap test.
            if (cp != null && cp.correctDepths) {
                topDepth = block.getWell().getCorrectedDepth(topDepth);
                baseDepth = block.getWell().getCorrectedDepth(baseDepth);
            }
            float imgTopDepth = (float) topDepth;
            float imgBaseDepth = (float) baseDepth;
            // Images wholly outside the block are skipped. Partly overlapping images are kept and
            // then clamped or cropped by the build methods.
            if (imgBaseDepth < blockTopDepth || imgTopDepth > blockBaseDepth) {
                continue;
            }
            // Any fit other than WIDTH or HEIGHT uses space fitting.
            switch (p.fit) {
                case WIDTH:
                    pi = buildWidthChartImage(cp, img, blockTopDepth, blockBaseDepth);
                    break;
                case HEIGHT:
                    pi = buildHeightChartImage(cp, img, blockTopDepth, blockBaseDepth);
                    break;
                default:
                    pi = buildSpaceChartImage(cp, img, blockTopDepth, blockBaseDepth);
                    break;
            }
            if (pi != null) {
                // The stored depth is the corrected top before any clamping. draw compares it with
                // the base of the range being drawn.
                pi.setDepth(imgTopDepth);
                pi.setObject(img);
                images.add(pi);
            }
        }
    }

    /**
     * Build a chart image for core images which will fit the width available
     * on the track, probably not squashing the image vertically.
     *
     * @param cp
     * @param img
     * @param blockTopDepth
     * @param blockBaseDepth
     * @return
     */
    private ChartImage buildWidthChartImage(ChartProperties cp, CoreImage img, float blockTopDepth,
            float blockBaseDepth) throws SQLException, SBException, IOException {

        double t = img.getTopDepth();
        double b = img.getBaseDepth();
        if (cp.correctDepths) {
            t = block.getWell().getCorrectedDepth(t);
            b = block.getWell().getCorrectedDepth(b);
        }

        float imgTopDepth = (float) t;
        float imgBaseDepth = (float) b;
        ImageRecord imageRecord = block.getDb().getImageRecordService().getImageRecord(img.getImageID());
        ImageIcon icon = new ImageIcon(block.getDb().getImageLoader().getImage(imageRecord));
        if (icon == null) {
            log.log(Level.WARNING, "Core image icon not found, pic path = {0}", imageRecord.picPath());
            return null;
        }
        float imgHeight = icon.getIconHeight();
        float imgWidth = icon.getIconWidth();
        // The top is clamped so an image that starts above the block is drawn from the block top.
        if (imgTopDepth < blockTopDepth) {		// the image may start off the top of the block - chart so fit track
            imgTopDepth = blockTopDepth;
        }
        float top = block.scaleDepth(imgTopDepth);
        float base = block.scaleDepth(imgBaseDepth);

        // The image is scaled to the panel width keeping its aspect. A 200 x 1000 px image in a 40
        // wide panel becomes 40 x 200.
        if (imgWidth > p.width) {
            imgHeight = imgHeight / (imgWidth / p.width);
            imgWidth = p.width;
            // When not cropping and still taller than the interval, a further PADDING comes off
            // the width with the same aspect. 40 x 200 becomes 35 x 175.
            if (imgHeight > base - top && !p.crop) {
                imgHeight = imgHeight / (imgWidth / (imgWidth - PanelCoreImagesProperties.PADDING));
                imgWidth = imgWidth - PanelCoreImagesProperties.PADDING;
            }
        }
        // Source rows are cut in proportion to the part below the block. Top 900, height 200,
        // block 1000 gives an overlap of 100, so the top half of the rows is kept at a height of
        // 100. At least one row is always kept.
        if (top + imgHeight > block.getHeight()) {
            int overlap = Math.round(top + imgHeight - block.getHeight());
            float proportion = (float) overlap / imgHeight;
            Image i = icon.getImage();
            // keep the part of the image that lies within the block
            i = ImageUtils.cropImage(i, 0, 0, i.getWidth(null),
                    Math.max(1, Math.round(i.getHeight(null) * (1 - proportion))));
            icon = new ImageIcon(i);
            imgHeight = block.getHeight() - top;
        }
        return new ChartImage(icon, top, imgWidth, imgHeight);
    }

    /**
     * Build a chart image for core images which will fit the track height
     * on the track, probably stretching or squashing the image vertically.
     *
     * @param cp
     * @param img
     * @param blockTopDepth
     * @param blockBaseDepth
     * @return
     */
    private ChartImage buildHeightChartImage(ChartProperties cp, CoreImage img, float blockTopDepth,
            float blockBaseDepth) throws SQLException, SBException, IOException {

        double t = img.getTopDepth();
        double b = img.getBaseDepth();
        if (cp != null && cp.correctDepths) {
            t = block.getWell().getCorrectedDepth(t);
            b = block.getWell().getCorrectedDepth(b);
        }
        float imgTopDepth = (float) t;
        float imgBaseDepth = (float) b;

        ImageRecord imageRecord = block.getDb().getImageRecordService().getImageRecord(img.getImageID());
        ImageIcon icon = new ImageIcon(block.getDb().getImageLoader().getImage(imageRecord));
        float imgHeight = icon.getIconHeight();
        float imgWidth = icon.getIconWidth();
        float top = block.scaleDepth(imgTopDepth);
        float base = block.scaleDepth(imgBaseDepth);
        // This is chart units per source pixel, and the width is scaled by it so the aspect is
        // kept. An interval of 300 on a 600 px image gives 0.5, so a 200 px width becomes 100.
        float scale = (base - top) / imgHeight;		// scale of depths to pixels
        imgWidth = scale * imgWidth;

        /**
         * Now crop as necessary since we want the image to fit the height of
         * the track. The image will not be squashed at all here, though it may
         * be cropped.
         */
        int imageHeightPx = icon.getImage().getHeight(null);
        float imageHeightOnChart = base - top;
        int removePxTop = 0;
        int removePxBase = 0;
        // A negative top means the interval starts above the block. Rows are removed in
        // proportion: top -50 over an interval of 300 on 600 px removes 100 rows.
        if (top < 0) {			// remove some of top of image
            float portion = Math.abs(top) / imageHeightOnChart;		// portion of image to remove
            removePxTop = Math.round(portion * (imageHeightPx));
            top = 0;
        }
        if (base > block.getHeight()) {			// remove some of base of image
            float portion = (base - block.getHeight()) / imageHeightOnChart;
            removePxBase = Math.round(portion * (imageHeightPx));
            base = block.getHeight();
        }
        if (removePxTop > 0 || removePxBase > 0) {
            Image i = icon.getImage();
            i = ImageUtils.cropImage(i, 0, removePxTop, i.getWidth(null),
                    imageHeightPx - removePxTop - removePxBase);
            icon = new ImageIcon(i);
        }
        // The chart height is the clamped interval. Cropping leaves the width unchanged.
        imgHeight = base - top;
        return new ChartImage(icon, top, imgWidth, imgHeight);
    }

    /**
     * Build a chart image for core images which will fit an area the width of the
     * track and the depth interval of the image. Will never crop an image but
     * may shrink it.
     *
     * @param cp
     * @param img
     * @param blockTopDepth
     * @param blockBaseDepth
     * @return
     */
    private ChartImage buildSpaceChartImage(ChartProperties cp, CoreImage img, float blockTopDepth,
            float blockBaseDepth) throws SQLException, SBException, IOException {

        double t = img.getTopDepth();
        double b = img.getBaseDepth();
        if (cp.correctDepths) {
            t = block.getWell().getCorrectedDepth(t);
            b = block.getWell().getCorrectedDepth(b);
        }
        float imgTopDepth = (float) t;
        float imgBaseDepth = (float) b;

        ImageRecord imageRecord = block.getDb().getImageRecordService().getImageRecord(img.getImageID());
        ImageIcon icon = new ImageIcon(block.getDb().getImageLoader().getImage(imageRecord));
        float imgHeight = icon.getIconHeight();
        float imgWidth = icon.getIconWidth();
        if (imgTopDepth < blockTopDepth) {			// the image may start off the top of the block - chart so fit track
            imgTopDepth = blockTopDepth;
        }
        float top = block.scaleDepth(imgTopDepth);
        float base = block.scaleDepth(imgBaseDepth);
        // The image is shrunk to the interval height first and then to the panel width, and is
        // never enlarged or cropped. 100 x 400 px over an interval of 200 gives 50 x 200, then 40
        // x 160 in a 40 wide panel.
        if (imgHeight > base - top) {
            imgWidth = imgWidth / (imgHeight / (base - top));
            imgHeight = base - top;
        }
        if (imgWidth > p.width) {
            imgHeight = imgHeight / (imgWidth / p.width);
            imgWidth = p.width;
        }
        return new ChartImage(icon, top, imgWidth, imgHeight);
    }

    @Override
    public float getWidth(BlockProperties bp) {
        return p.width;
    }

    /**
     * Get the image at the given co-ordinates, searching from the last image
     * backwards. We ignore bp since chart images are always shown relative
     * to the block.
     *
     * @param y
     * @param cp
     * @param bp
     * @param zoom
     * @return
     */
    @Override
    public Object getObject(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        float depth = block.getDepth(y);
        // The search runs from the end, so where images overlap the one drawn last, on top, wins.
        for (ListIterator it = images.listIterator(images.size()); it.hasPrevious();) {
            ChartImage pi = (ChartImage) it.previous();
            CoreImage ci = (CoreImage) pi.getObject();
            switch (p.fit) {
                case WIDTH:
                    if (p.crop) {
                        if (depth >= ci.getTopDepth() && depth < ci.getBaseDepth()) {
                            return pi;
                        }
                    } else {
                        // Uncropped width fit can extend past the depth interval, so the hit test
                        // uses the drawn rectangle in block-relative y.
                        if (y >= pi.getOrigTop() && y < pi.getOrigTop() + pi.getHeight()) {
                            return pi;
                        }
                    }
                    break;
                default:
                    if (depth >= ci.getTopDepth() && depth < ci.getBaseDepth()) {
                        return pi;
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    public String getTooltip(float x, float y, ChartProperties cp, BlockProperties bp, float zoom) {
        Object o = getObject(x, y, cp, bp, zoom);
        if (o != null && block.getWell() != null) {
            ChartImage pi = (ChartImage) o;
            CoreImage ci = (CoreImage) pi.getObject();
            float d = block.getDepth(y);
            // The depth range is shown in the block's units, converted from metres.
            String s = SB.floatString(DepthUtils.convFromM(
                    ci.getTopDepth(), block.getProp().getUnits()), 2) + " - "
                    + SB.floatString(DepthUtils.convFromM(
                                    ci.getBaseDepth(), block.getProp().getUnits()), 2);

            // In width fit the drawn height need not match the interval, so y is mapped linearly
            // onto the interval. origTop 100, scaled base 200, height 400, y 300 gives position
            // 150.
            if (p.fit == ImageFit.WIDTH) {
                d = block.getDepth(pi.getOrigTop()
                        + (block.scaleDepth((float) ci.getBaseDepth()) - pi.getOrigTop())
                        * ((y - pi.getOrigTop()) / pi.getHeight()));
            }
            // The core number is appended only when one exists at that depth.
            if (!block.getWell().getCoreNumber(d).isEmpty()) {
                s += " (" + block.getWell().getCoreNumber(d) + ")";
            }
            String depthString;
            depthString = SB.getDepthString(d, block.getProp().getUnits(), 2);
            return depthString + "  Core Image: " + s;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        return "Core Images";
    }

    public PanelCoreImagesProperties getProps() {
        return p;
    }

    /**
     * Set the properties to the given properties
     */
    public void setProperties(PanelCoreImagesProperties p) {
        this.p = p;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only core image changes on the block's own well trigger a reload. Another Well arriving
        // here is unexpected. Other observables go to the superclass.
        if (o instanceof Well) {
            if (o == block.getWell()) {
                // arg may be a single CoreImage or the CoreImage class itself.
                if (arg instanceof CoreImage || arg == CoreImage.class) {
                    setDataChanged();
                    notifyListeners();
                }
            } else {
                assert false;
            }
        } else {
            super.update(o, arg);
        }
    }

    @Override
    public void fillWorkspaceWellData(SBdb ws, Set<Integer> dataTypes) throws SQLException, SBException {
        // Only the images kept by setData, those overlapping the block, are filled.
        if (images == null || images.isEmpty()) {
            return;
        }
        WsWell wsWell = ws.getWell(block.getWell().getWellID());
        List<CoreImage> toFill = new ArrayList<CoreImage>();
        for (ChartImage image : images) {
            toFill.add((CoreImage) image.getObject());
        }
        wsWell.fillCores(null, toFill, false);
        dataTypes.add(19);		// core image data type
    }
}
