package ixtenix.tag;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockProperties.ScaleType;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.MapBlock;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartProperties;
import ixtenix.core.IZoomManager;
import ixtenix.data.ScaleConverter;
import ixtenix.listener.ChartEvent;
import ixtenix.listener.ChartPropertyChangedNotification;

import org.geotools.geometry.Position2D;

import util.MoveableRect;
import util.RectUtils;
import util.SimpleCoordinates;

/**
 * Representation of a chart tag.
 */
public class ChartTag extends MoveableRect {

    /**
     * Log messages here are at FINE level and show only when that level is enabled.
     */
    private static final Logger LOGGER = Logger.getLogger(ChartTag.class.getName());

    /**
     * Size that the active area will be scaled by.
     */
    public static final float ACTIVE_AREA_SIZE = 5f;

    /**
     * The amount of padding between the map block and the text.
     */
    public static final float MAP_BLOCK_PADDING = 10f;

    private int order;
    /**
     * A reference of the block that the tag is anchored to; null when the tag is
     * anchored to the chart.
     */
    private ChartBlockBase anchorBlock;
    /**
     * The depth of the chart text relative to the SCALE block.
     */
    private java.lang.Float depth;

    /**
     * Only applies to map blocks. LonLat in WGS84 degrees.. Will be null if tag
     * is not on a map block, or if the the map hasn't been placed on the chart
     * yet
     */
    private SimpleCoordinates coords;
    /**
     * The position the tag points to; null when no pointer is set.
     */
    private Point2D.Float target;
    /**
     * The depth of the chart text's target relative to the SCALE block.
     */
    private java.lang.Float targetDepth;

    /**
     * Only applies to map blocks. LonLat in WGS84 degrees. Will be null if tag
     * is not on a map block, or if the the map hasn't been placed on the chart
     * yet
     */
    private SimpleCoordinates targetCoords;

    private String text;
    private final ChartTagProperties properties;
    private boolean isActive = false;
    private boolean isSelected = false;

    /**
     * Builds a tag whose properties are parsed from a stored properties string, such as one
     * returned by getPropertiesString().
     */
    public ChartTag(ChartBlockBase anchorBlock, int order, Rectangle2D.Float area,
            java.lang.Float depth, SimpleCoordinates coords, Point2D.Float target, java.lang.Float targetDepth, SimpleCoordinates targetCoords,
            String text, String props) {
        super(area);
        this.anchorBlock = anchorBlock;
        this.order = order;
        this.depth = depth;
        this.coords = coords;
        this.target = target;
        this.targetDepth = targetDepth;
        this.targetCoords = targetCoords;
        this.text = text;
        this.properties = new ChartTagProperties();
        properties.loadProperties(props);
    }

    /**
     * Builds a tag with only the font size chosen; the other properties keep the defaults of a new
     * ChartTagProperties.
     */
    public ChartTag(ChartBlockBase anchorBlock, int order, Rectangle2D.Float area,
                    java.lang.Float depth, SimpleCoordinates coords, Point2D.Float target,
                    java.lang.Float targetDepth, SimpleCoordinates targetCoords, String text,
                    ChartProperties.FontSizeExtended selectedFontSize) {
        super(area);
        this.anchorBlock = anchorBlock;
        this.order = order;
        this.depth = depth;
        this.coords = coords;
        this.target = target;
        this.targetDepth = targetDepth;
        this.targetCoords = targetCoords;
        this.text = text;
        this.properties = new ChartTagProperties();
        this.properties.setFontSize(selectedFontSize);
    }

    public String getText() {
        return this.text;
    }

    public String getPropertiesString() {
        return properties.buildPropertiesString();
    }

    /**
     * Returns a new rectangle each call, so changing it does not move the tag.
     */
    public Rectangle2D.Float getArea() {
        return new Rectangle2D.Float(x, y, width, height);
    }

    public boolean hasTargetSet() {
        return target != null;
    }

    public Point2D.Float getTarget() {
        return target;
    }

    public java.lang.Float getDepth() {
        return this.depth;
    }

    public java.lang.Float getTargetDepth() {
        return this.targetDepth;
    }

    public ChartProperties.FontSizeExtended getFontSize() {
        return this.properties.getFontSize();
    }

    public ChartTagProperties getProperties() {
        return this.properties;
    }

    public ChartBlockBase getAnchorBlock() {
        return this.anchorBlock;
    }

    public SimpleCoordinates getCoords() {
        return this.coords;
    }

    public SimpleCoordinates getTargetCoords() {
        return this.targetCoords;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Returns the x,y position of the tag.
     */
    public Point2D.Float getPosition() {
        // Returns a new point each call, so changing it does not move the tag.
        return new Point2D.Float(x, y);
    }

    public void clearCoords() {
        coords = null;
    }

    /**
     * The target moves by the same amount, so the pointer keeps its offset from the tag.
     */
    public void shiftXDirection(float ammount) {
        x += ammount;
        if (target != null) {
            target.x += ammount;
        }
    }

    /**
     * Updates the y position from the depth (or the position from the
     * coordinates on a map block), and updates the target position if it has one.
     */
    public void updateYPosFromDepth(Chart c, Point2D.Float blockPosition) {
        LOGGER.log(Level.FINE, "updateYPosFromDepth, blockPosition = {0}",
                new Object[]{blockPosition});

        // A tag anchored to the chart has no depth or coordinates to rebuild its position from.
        if (this.anchorBlock == null) {
            return;
        }

        if (anchorBlock != null && (anchorBlock instanceof WellBlock)) {
            WellBlock wb = (WellBlock) anchorBlock;
            if (depth != null) {
                float panelPos = calcPanelPosFromValue(wb, depth);
                // Position is the block top plus the scaled value plus the block header, e.g.
                // block y 20, scaled 35, header 5 gives y 60.
                y = blockPosition.y + panelPos + wb.getHeaderHeight(c.getProperties());
            }
            // The target is moved only when both a target point and its depth exist.
            if (targetDepth != null && target != null) {
                float panelPos = calcPanelPosFromValue(wb, targetDepth);
                target.y = blockPosition.y + panelPos + wb.getHeaderHeight(c.getProperties());
            }
        } else if (anchorBlock != null && anchorBlock instanceof MapBlock) {
            MapBlock mBlock = (MapBlock) anchorBlock;
            // The block rectangle decides whether the tag at its stored coordinates still touches
            // the map block.
            Rectangle2D.Float anchorBlockRect = getAnchorBlockRect(blockPosition, c.getProperties());

            if (coords != null && anchorBlockRect != null) {
                Point2D.Float pos = mBlock.getMMPositionFromLonLat(coords.getLongitude(), coords.getLatitude());
                // If the coordinates give no position on the map, the tag stays where it is.
                if (pos != null) {
                    Rectangle2D.Float newArea = new Rectangle2D.Float(
                            pos.x + blockPosition.x, pos.y + blockPosition.y, width, height);
                    // Touching is enough: a tag that only partly overlaps the block stays at its
                    // coordinates.
                    boolean stillWithinAnchorBlock = newArea.intersects(anchorBlockRect);

                    if (stillWithinAnchorBlock) {
                        this.x = newArea.x;
                        this.y = newArea.y;
                    } else {

                        // A tag whose coordinates fall off the block is placed beside it,
                        // MAP_BLOCK_PADDING (10) away.
                        Point2D.Float posNextToAnchorBlock = RectUtils.moveRectNextToTarget(anchorBlockRect, newArea,
                                MAP_BLOCK_PADDING);
                        this.x = posNextToAnchorBlock.x;
                        this.y = posNextToAnchorBlock.y;
                        LOGGER.log(Level.FINE, "updated pos, x = {0}, y = {1} coords {2}",
                                new Object[]{x, y, coords});
                    }
                }
            }
            // Unlike the tag itself, the target is not kept on or beside the block.
            if (targetCoords != null) {
                Point2D.Float pos = mBlock.getMMPositionFromLonLat(targetCoords.getLongitude(),
                        targetCoords.getLatitude());
                if (pos != null && target != null) {
                    target.x = pos.x + blockPosition.x;
                    target.y = pos.y + blockPosition.y;
                    LOGGER.log(Level.FINE, "updated target pos, target.x = {0}, target.y = {1}",
                            new Object[]{target.x, target.y});
                }
            }

        }
    }

    /**
     * Updates the depths (or the coordinates on a map block) from the position.
     * If the anchor block is neither a WellBlock nor a MapBlock, the depths are
     * set to null.
     */
    public void updateDepthFromYPos(Chart c, Point2D.Float blockPosition) {
        if (anchorBlock != null && anchorBlock instanceof WellBlock && c.getProperties() != null) {
            WellBlock wellBlock = (WellBlock) anchorBlock;
            // Inverse of updateYPosFromDepth, e.g. y 60, block y 20, header 5 gives panel position
            // 35.
            float panelPos = y - blockPosition.y - wellBlock.getHeaderHeight(c.getProperties());
            depth = calcValueFromPanelPos(wellBlock, panelPos);

            if (target != null) {
                float targetPanelPos = target.y - blockPosition.y - wellBlock.getHeaderHeight(c.getProperties());
                targetDepth = calcValueFromPanelPos(wellBlock, targetPanelPos);
            }
        } else if (anchorBlock != null && anchorBlock instanceof MapBlock && c.getProperties() != null) {
            MapBlock mBlock = (MapBlock) anchorBlock;
            Position2D pos = mBlock.getWorldPosInWGS84(x - blockPosition.x, y - blockPosition.y);

            Rectangle2D.Float anchorBlockRect = getAnchorBlockRect(blockPosition, c.getProperties());
            // Coordinates are stored only while the tag touches the block, so a tag dragged off
            // the block keeps its last coordinates.
            if (anchorBlockRect != null && this.intersects(anchorBlockRect)) {
                coords = new SimpleCoordinates((float) pos.y, (float) pos.x);
            }

            // The target coordinates are updated whether or not the target is inside the block.
            if (target != null) {
                Position2D targetPos = mBlock.getWorldPosInWGS84(target.x - blockPosition.x, target.y - blockPosition.y);
                targetCoords = new SimpleCoordinates((float) targetPos.y, (float) targetPos.x);
            }
        } else {
            // Reached for chart-anchored tags, other block types, or missing chart properties;
            // coords and targetCoords are not cleared here.
            depth = null;
            targetDepth = null;
        }
    }

    /**
     * Block bounds in chart units with its top-left at blockPosition; null when the tag has no
     * anchor block.
     */
    private Rectangle2D.Float getAnchorBlockRect(Point2D.Float blockPosition, ChartProperties cp) {
        if (anchorBlock != null) {
            return new Rectangle2D.Float(blockPosition.x, blockPosition.y,
                    anchorBlock.getWidth(cp),
                    anchorBlock.getHeight());
        }
        return null;
    }

    /**
     * Returns null unless the event carries a property change whose old and new values are both
     * scale types.
     */
    private ScaleType findOldScaleType(ChartEvent e) {
        if (e != null && e.getArg() != null && e.getArg() instanceof ChartPropertyChangedNotification) {
            ChartPropertyChangedNotification changeNotification = (ChartPropertyChangedNotification) e.getArg();

            if (changeNotification.getOldPropertyValue() instanceof ScaleType
                    && changeNotification.getNewPropertyValue() instanceof ScaleType) {
                ScaleType oldScaleType = (ScaleType) changeNotification.getOldPropertyValue();
                return oldScaleType;
            }
        }
        return null;
    }

    /**
     * Updates the depths for the chart tag if the depth exists and the source of
     * the given chart event is for the anchor block. The depth is updated to be
     * equivalent to the old value relative to the new scale type. Does nothing if
     * the chart tag depth is null, or if the event is null.
     */
    public void updateDepthIfScaleTypeChanged(Chart c, ChartEvent e) {
        if (e == null || e.getSource() == null) {
            return;
        }

        ScaleType oldScaleType = findOldScaleType(e);

        // Only a change made to this tag's own well block converts its depths.
        if (oldScaleType != null && anchorBlock != null && (anchorBlock instanceof WellBlock)) {
            WellBlock wb = (WellBlock) anchorBlock;
            if (e.getSource().equals(wb)) {
                if (depth != null) {
                    depth = convertValueFromOldType(wb, depth, oldScaleType);

                }
                if(targetDepth!=null){
                    targetDepth = convertValueFromOldType(wb, targetDepth, oldScaleType);

                }
            }

        }
    }

    /**
     * Without a well, or when the converter gives null, the value is returned unchanged.
     */
    private float convertValueFromOldType(WellBlock wb, float value, ScaleType oldScaleType) {
        if (wb.getWell() == null) {
            return value;
        }
        ScaleConverter converter = wb.getScaleConverter();
        BlockProperties.ScaleType newScaleType = wb.getProp().getScaleType();

        java.lang.Double newValue = converter.convert(value, oldScaleType, newScaleType);
        return newValue == null ? value : newValue.floatValue();
    }

    private float calcValueFromPanelPos(WellBlock wb, float panelPos) {
        // An age that is NaN is stored as 0, so depth never becomes NaN.
        if (wb.getProp().getScaleType() == ScaleType.AGE) {
            float age = wb.getProp().getAge(panelPos);
            if(java.lang.Float.isNaN(age))
                age=0;
            return age;
        }

        return wb.getDepth(panelPos);
    }

    /**
     * Uses the block's current scale type, so values must already be in that scale.
     */
    public float calcPanelPosFromValue(WellBlock wb, float depth) {
        float value = wb.scale(depth, wb.getProp().getScaleType());
        return value;

    }

    /**
     * Returns the isActive value.
     */
    public boolean isActive() {
        return isActive;
    }

    /**
     * Sets the isActive value.
     */
    public void setActive(boolean value) {
        this.isActive = value;
    }

    /**
     * Returns true if the tag is currently selected.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public void setTarget(Point2D.Float target) {
        this.target = target;
    }

    public void setText(String text) {
        // Text is cut to at most 1400 characters; a null text throws NullPointerException.
        if (text.length() > 1400) {
            text = text.substring(0, 1400);
        }
        this.text = text;
    }

    public void setFontSize(ChartProperties.FontSizeExtended newFontSize) {
        this.properties.setFontSize(newFontSize);
    }

    public void setAnchorBlock(ChartBlockBase newBlock) {
        this.anchorBlock = newBlock;
    }

    /**
     * Sets if the tag area is currently selected.
     */
    public void setSelected(boolean value) {
        this.isSelected = value;
    }

    /**
     * Sets the order for drawing/selecting tags.
     */
    public void setOrder(int value) {
        order = value;
    }

    /**
     * Returns a Rectangle, the position being the position of the target point, and the length and width
     * being a size in chart units (not in pixels).
     */
        public Rectangle2D.Float getTargetArea() {
        if (target == null) {
            return null;
        }
        return new Rectangle2D.Float(
                target.x - MAP_BLOCK_PADDING / 2,
                target.y - MAP_BLOCK_PADDING / 2,
                MAP_BLOCK_PADDING,
                MAP_BLOCK_PADDING);
    }

    public List<ChartTagButton> getButtons(IZoomManager zm) {
        List<ChartTagButtonType> leftButtons;
        // The left button adds a pointer when there is none and removes it when there is one.
        if (target == null) {
            leftButtons = Arrays.asList(ChartTagButtonType.ADD_POINTER);
        } else {
            leftButtons = Arrays.asList(ChartTagButtonType.REMOVE_POINTER);
        }
        List<ChartTagButtonType> rightButtons = Arrays.asList(ChartTagButtonType.REMOVE_TAG);

        // Button sizes are given in pixels and converted to chart units, so buttons keep their
        // on-screen size at every zoom.
        float buttonWidth = zm.scalePixels(ChartTagButton.BUTTON_SIZE);
        float buttonHeight = buttonWidth;
        float buttonPadding = zm.scalePixels(ChartTagButton.BUTTON_PADDING);

        int numButtons = leftButtons.size() + rightButtons.size();
        // If the tag is narrower than all buttons plus gaps, e.g. two buttons 4 wide with padding
        // 1 need 9, every button goes on the left.
        if (this.width < numButtons * buttonWidth + (numButtons - 1) * buttonPadding) {
            leftButtons = new ArrayList<>(leftButtons);
            leftButtons.addAll(rightButtons);
            rightButtons = new ArrayList<>();
        }

        List<ChartTagButton> buttons = new ArrayList<>();

        for (int i = 0; i < leftButtons.size(); i++) {
            ChartTagButtonType type = leftButtons.get(i);
            // Buttons sit above the tag, with one padding gap between them and its top edge.
            float yPos = y - buttonHeight - buttonPadding;
            float xPos = x + (buttonWidth + buttonPadding) * i;
            buttons.add(new ChartTagButton(type, xPos, yPos, buttonWidth, buttonHeight));
        }
        for (int i = 0; i < rightButtons.size(); i++) {
            ChartTagButtonType type = rightButtons.get(i);
            float yPos = y - buttonHeight - buttonPadding;
            // Right-hand buttons are placed from the tag's right edge towards the left.
            float xPos = (x + width) - buttonWidth-(buttonWidth + buttonPadding) * i ;
            buttons.add(new ChartTagButton(type, xPos, yPos, buttonWidth, buttonHeight));
        }

        return buttons;
    }

}
