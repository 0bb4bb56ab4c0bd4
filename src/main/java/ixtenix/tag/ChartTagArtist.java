/*
 * Draws chart tags in three steps: the box and wrapped text, a pointer or arrow, and, for selected
 * tags, an overlay. drawChartTags paints every tag in the order from getTagOrderForDrawing, and
 * getTagOrderForSelection returns the reverse of that order for hit testing. drawChartTagOverlay
 * paints each selected tag again, adding a dotted highlight, its buttons and a circle on its
 * target. Tags anchored to a MapBlock get arrows or clipped lines measured against the block's
 * bounds. Button icons are loaded from resources the first time a button is drawn.
 */
package ixtenix.tag;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import ixtenix.block.MapBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.IZoomManager;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.text.HorizontalAlignment;
import ixtenix.graphics.text.SBFont;
import ixtenix.graphics.text.TextDirection;
import ixtenix.graphics.text.TextLayoutPreferences;
import ixtenix.graphics.text.VerticalAlignment;

import org.apache.commons.lang3.ObjectUtils;

import util.RectUtils;

/**
 * Draws ChartTag objects on the chart.
 */
public class ChartTagArtist {

    private static final Logger LOGGER = Logger.getLogger(ChartTagArtist.class.getName());

    /**
     * Size in chart units of the circle drawn around a selected tag's target point.
     */
    private static final float TARGET_HIGHLIGHT_DIAMETER = 5.0f;

    /**
     * Button icons, read once by loadIcons; each one stays null if its read did not succeed.
     */
    private BufferedImage close;
    private BufferedImage addImage;
    private BufferedImage removeImage;

    // Have the icons been loaded from resources folder
    private boolean iconsLoaded = false;

    public ChartTagArtist() {
    }

    /**
     * Draws the selected tags as an overlay, with a highlight, their buttons and
     * a marker on the target.
     */
    public void drawChartTagOverlay(SBGraphics g, Chart chart, IZoomManager zm) {

        // Selected tags are painted again here, so they appear above whatever drawChartTags
        // painted.
        chart.getTags().stream()
                .filter(t -> t.isSelected())
                .forEach(tag -> {
                    drawChartTag(g, chart, tag);
                    highlightSelectedTag(g, chart.getProperties(), tag);
                    // This thin stroke applies to the buttons and the target circle drawn next.
                    g.setStroke(0.2f);
                    drawTagButtons(g, tag, zm);
                    if (tag.getTarget() != null) {
                        // Subtracting half the diameter centres the circle on the target, so
                        // target (100, 50) gives a circle at (97.5, 47.5) with size 5.
                        g.drawCircle(tag.getTarget().x - TARGET_HIGHLIGHT_DIAMETER / 2,
                                tag.getTarget().y - TARGET_HIGHLIGHT_DIAMETER / 2, TARGET_HIGHLIGHT_DIAMETER, chart.getProperties().accent);
                    }

                });

    }

    public void drawChartTags(SBGraphics g, List<ChartTag> tags, Chart chart) {
        // Tags later in the list are painted over earlier ones.
        getTagOrderForDrawing(tags).forEach(tag -> {
            drawChartTag(g, chart, tag);
        });
    }

    private List<ChartTag> getTagOrderForDrawing(List<ChartTag> tags) {
        // Because the final reversed() flips the whole chain, unselected tags come first and
        // selected ones last; within each group, higher order comes first. For example, A(order
        // 1), B(order 2) and selected C(order 0) sort as B, A, C.
        Comparator<ChartTag> tagComparator = Comparator.comparing(ChartTag::isSelected).reversed().thenComparing(ChartTag::getOrder).reversed();
        List<ChartTag> sorted = tags.stream().sorted(tagComparator).toList();
        return sorted;
    }

    /**
     * Returns the order to iterate over tags to check if mouse is hovering.
     */
    public List<ChartTag> getTagOrderForSelection(List<ChartTag> tags) {
        // toList() returns an unmodifiable list, so it is copied before reversing. The reversed
        // order puts the topmost painted tag first, for example C, A, B.
        List<ChartTag> sorted = new ArrayList<>(getTagOrderForDrawing(tags));
        Collections.reverse(sorted);
        return sorted;
    }

    private void drawChartTag(SBGraphics g, Chart chart, ChartTag tag) {
        g.setStroke(tag.getProperties().getLineWeight());
        Color lineColour = ObjectUtils.defaultIfNull(tag.getProperties().getLineColour(),
                chart.getProperties().foreground);
        // When fill background is off, null is passed as the fill colour.
        Color fillColour = tag.getProperties().getFillBackground()
                ? ObjectUtils.defaultIfNull(tag.getProperties().getFillColour(),
                        chart.getProperties().background)
                : null;
        g.drawAndfillRect(tag, lineColour, fillColour);

        //Draw the text.
        g.setFontStyle(0);
        SBFont font = SBFont.buildFontFromGraphics(g,
                chart.getProperties().getFontSize(tag.getFontSize()));
        TextLayoutPreferences layout = new TextLayoutPreferences();
        layout.setHorizontalAlignment(HorizontalAlignment.Left)
                .setVerticalAlignment(VerticalAlignment.Top)
                .setTextDirection(TextDirection.Horizontal)
                .setFont(font);
        layout.truncateText().wrapText();
        // Half the line weight plus 0.5, so a weight of 1 gives a 1.0 inset that keeps the text
        // off the border stroke. highlightSelectedTag uses the same amount to push the highlight
        // outward.
        float padding = tag.getProperties().getLineWeight() * 0.5f + 0.5f;
        Rectangle2D.Float tagTextArea = RectUtils.makeSmallerRect(tag.getArea(),
                padding);
        g.setColor(chart.getProperties().foreground);
        g.drawStringWithinBox(tag.getText(), tagTextArea, layout);

        if (tag.getTarget() != null) {
            g.setColor(ObjectUtils.defaultIfNull(tag.getProperties().getLineColour(),
                    chart.getProperties().foreground));
            Rectangle2D.Float anchorBlockBounds = null;
            boolean drawLineToTarget = true;
            boolean clipLine = false;

            // If this is on map block, draw an arrow if it's outside the block,
            // else draw line to target
            if (tag.getAnchorBlock() != null && tag.getAnchorBlock() instanceof MapBlock) {
                // The tag is compared against the map block's bounds on the chart.
                anchorBlockBounds = chart.getBlockBounds(tag.getAnchorBlock());

                // if chart text is outside map block
                if (!anchorBlockBounds.contains(tag.getTarget()) && !anchorBlockBounds.intersects(tag)) {
                    g.drawArrowBetweenBoxes(tag, anchorBlockBounds);
                    drawLineToTarget = false;
                    // else draw line up to edge of map block
                } else if (!anchorBlockBounds.contains(tag.getTarget())) {
                    clipLine = true;
                }
            }

            if (drawLineToTarget) {
                if (anchorBlockBounds != null && clipLine) {
                    g.setClip(anchorBlockBounds.x, anchorBlockBounds.y, anchorBlockBounds.width, anchorBlockBounds.height);
                }
                g.drawArrowFromBox(tag, tag.getTarget());
                // The clip is cleared so that later drawing is not limited to the block.
                if (anchorBlockBounds != null && clipLine) {
                    g.clearClip();
                }
            }

        } else if (tag.getAnchorBlock() != null && tag.getAnchorBlock() instanceof MapBlock) {
            Rectangle2D.Float anchorBlockBounds = chart.getBlockBounds(tag.getAnchorBlock());
            // if chart text does not intersect map block
            if (!anchorBlockBounds.intersects(tag)) {
                g.drawArrowBetweenBoxes(tag, anchorBlockBounds);
            }

        }
    }

    private void highlightSelectedTag(SBGraphics g, ChartProperties cp, ChartTag t) {
        float width = 0.3f;

        Rectangle2D.Float r = RectUtils.getRectWithBorder(t, t.getProperties().getLineWeight() * 0.5f + 0.5f);
        g.drawDottedRect(r, width, cp.foreground);
    }

    private void drawTagButtons(SBGraphics g, ChartTag t, IZoomManager zm) {
        for (ChartTagButton b : t.getButtons(zm)) {

            g.setColor(Color.black);

            BufferedImage image = getButtonImage(b.getType());
            g.drawHighQualityImage(image, b.x, b.y, b.width, b.height);
        }
    }

    private BufferedImage getButtonImage(ChartTagButtonType type) {
        // Icons are loaded lazily, on the first button draw.
        if (!iconsLoaded) {
            loadIcons();
        }

        switch (type) {
            case REMOVE_POINTER: {
                return removeImage;
            }

            case ADD_POINTER: {
                return addImage;
            }

            // REMOVE_TAG and any other type use the close icon.
            case REMOVE_TAG:
            default: {
                return close;
            }

        }
    }

    private void loadIcons() {
        // The flag is set before reading, so a failed read is not retried on every draw.
        iconsLoaded = true;
        try {
            close = ImageIO.read(getClass().getResource("/icon/close.png"));
            addImage = ImageIO.read(getClass().getResource("/icon/pointer_add.png"));
            removeImage = ImageIO.read(getClass().getResource("/icon/pointer_remove.png"));
        } catch (Exception e) {
            Logger.getLogger(ChartTagArtist.class.getName()).log(Level.WARNING,
                    "Failed to load tag icon from '/icon/' path.", e);
        }
    }

}
