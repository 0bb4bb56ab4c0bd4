/*
 * Carries one chart tag in the flat form stored by ChartTagManager: chart id, anchor block as an
 * index into the chart's block list, order, bounds, and optional depth, latitude/longitude and
 * target values. One constructor takes every column as read from the database; the other captures
 * a live ChartTag, turning its anchor block into an index. buildTag reverses that against a chart,
 * turning the index back into a block and paired values back into points and coordinates. Nullable
 * wrappers mark values a tag lacks, and getCopy, equals and hashCode treat all seventeen fields
 * alike.
 */
package ixtenix.tag;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import ixtenix.block.ChartBlockBase;
import ixtenix.core.Chart;

import util.SimpleCoordinates;

/**
 * Records all persistent and internal state for a chart tag. Used to facilitate
 * the saving of chart content in a standardised template form.
 *
 */
public class ChartTagTemplate {

    private int chartId;
    /**
     * Position of the anchor block in the chart's block list, or null for no anchor; it is
     * resolved by index, so it refers to whichever block sits at that position when buildTag runs.
     */
    private Integer blockNo;
    private int order;
    /**
     * buildTag uses posX and posY as the rectangle's corner and width and height as its size.
     */
    private float width, height, posX, posY;
    private Float posDepth, posLat, posLon;
    private Float targetX, targetY, targetDepth, targetLat, targetLon;
    private String text;
    /**
     * Packed display settings, kept opaque here and passed unchanged into the ChartTag that
     * buildTag creates.
     */
    private String properties;

    /**
     * Full constructor including all data.
     */
    public ChartTagTemplate (int chartId, Integer blockNo, int order, float width,
            float height, float posX, float posY, Float posDepth,
            Float posLat, Float posLon, Float targetX, Float targetY,
            Float targetDepth, Float targetLat, Float targetLon,
            String text, String properties) {
        // Every value is stored as given, with no range or null checks.
        this.chartId = chartId;
        this.blockNo = blockNo;
        this.order = order;
        this.width = width;
        this.height = height;
        this.posX = posX;
        this.posY = posY;
        this.posDepth = posDepth;
        this.posLat = posLat;
        this.posLon = posLon;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetDepth = targetDepth;
        this.targetLat = targetLat;
        this.targetLon = targetLon;
        this.text = text;
        this.properties = properties;
    }
    
    /**
     * Construct from a ChartTag (using the current chart). If the anchor block
     * isn't found on the current chart it is set to null (no anchor).
     */
    public ChartTagTemplate (int chartId, ChartTag tag, Chart chart) {
        // The chart id is taken from the argument, not from the tag or the chart.
        this.chartId = chartId;
        // contains is checked first because indexOf returns -1 for a missing block; with blocks
        // [A, B, C] an anchor of B gives 1 and an anchor outside the list gives null. If a block
        // appears more than once, indexOf records its first position.
        if ( tag.getAnchorBlock() != null
                && chart.getBlocks().contains(tag.getAnchorBlock()) ) {
            this.blockNo = chart.getBlocks().indexOf(tag.getAnchorBlock());
        } else {
            this.blockNo = null;
        }
        this.order = tag.getOrder();
        this.width = tag.width;
        this.height = tag.height;
        this.posX = tag.x;
        this.posY = tag.y;
        this.posDepth = tag.getDepth();
        // Latitude and longitude are set together from one coordinates object; without coordinates
        // both stay null, which buildTag reads as no position coordinates.
        if ( tag.getCoords() != null ) {
            this.posLat = tag.getCoords().getLatitude();
            this.posLon = tag.getCoords().getLongitude();
        }
        // Target x and y are likewise filled only as a pair, so a tag without a target leaves both
        // null.
        if ( tag.getTarget() != null ) {
            this.targetX = tag.getTarget().x;
            this.targetY = tag.getTarget().y;
        }
        // A null target depth leaves the field at its default null, the same result as copying it.
        if ( tag.getTargetDepth() != null ) {
            this.targetDepth = tag.getTargetDepth();
        }
        if ( tag.getTargetCoords() != null ) {
            this.targetLat = tag.getTargetCoords().getLatitude();
            this.targetLon = tag.getTargetCoords().getLongitude();
        }
        this.text = tag.getText();
        this.properties = tag.getPropertiesString();
    }
    
    /**
     * Build a ChartTag from the current chart. If the anchor block no isn't 
     * found on the current chart it is set to null (no anchor).
     */
    public ChartTag buildTag (Chart chart) {
        // Reverses the capturing constructor: a blockNo past the end of the current block list,
        // such as 3 on a three-block chart, leaves the tag unanchored instead of throwing.
        ChartBlockBase block = null;
        if ( blockNo != null && chart.getBlocks() != null
                && chart.getBlocks().size() > blockNo ) {
            block = chart.getBlocks().get(blockNo);
        }
        SimpleCoordinates tagCoords = null;
        // Each optional pair becomes an object only when both halves are present; a lone latitude
        // or lone target x is dropped and null is passed instead.
        if ( posLat != null && posLon != null ) {
            tagCoords = new SimpleCoordinates(posLat, posLon);
        }
        Point2D.Float targetPoint = null;
        if ( targetX != null && targetY != null ) {
            targetPoint = new Point2D.Float(targetX, targetY);
        }
        SimpleCoordinates targetCoords = null;
        if ( targetLat != null && targetLon != null ) {
            targetCoords = new SimpleCoordinates(targetLat, targetLon);
        }

        // Depths, text and the properties string pass through unchanged alongside the rebuilt
        // block, rectangle, points and coordinates.
        return new ChartTag(block, order,
                new Rectangle2D.Float(posX, posY, width, height),
                posDepth, tagCoords, targetPoint, targetDepth, targetCoords,
                text, properties);
    }

    //<editor-fold defaultstate="collapsed" desc="get/set methods">
    public int getChartId () {
        return chartId;
    }

    public Integer getBlockNo () {
        return blockNo;
    }

    public float getWidth () {
        return width;
    }

    public float getHeight () {
        return height;
    }

    public float getPosX () {
        return posX;
    }

    public float getPosY () {
        return posY;
    }

    public Float getPosDepth () {
        return posDepth;
    }

    public Float getPosLat () {
        return posLat;
    }

    public Float getPosLon () {
        return posLon;
    }

    public Float getTargetX () {
        return targetX;
    }

    public Float getTargetY () {
        return targetY;
    }

    public Float getTargetDepth () {
        return targetDepth;
    }

    public Float getTargetLat () {
        return targetLat;
    }

    public Float getTargetLon () {
        return targetLon;
    }

    public String getText () {
        return text;
    }

    public int getOrder () {
        return order;
    }

    public String getProperties () {
        return properties;
    }

    public void setChartId (int chartId) {
        this.chartId = chartId;
    }

    public void setBlockNo (Integer blockNo) {
        this.blockNo = blockNo;
    }

    public void setWidth (float width) {
        this.width = width;
    }

    public void setHeight (float height) {
        this.height = height;
    }

    public void setPosX (float posX) {
        this.posX = posX;
    }

    public void setPosY (float posY) {
        this.posY = posY;
    }

    public void setPosDepth (Float posDepth) {
        this.posDepth = posDepth;
    }

    public void setPosLat (Float posLat) {
        this.posLat = posLat;
    }

    public void setPosLon (Float posLon) {
        this.posLon = posLon;
    }

    public void setTargetX (Float targetX) {
        this.targetX = targetX;
    }

    public void setTargetY (Float targetY) {
        this.targetY = targetY;
    }

    public void setTargetDepth (Float targetDepth) {
        this.targetDepth = targetDepth;
    }

    public void setTargetLat (Float targetLat) {
        this.targetLat = targetLat;
    }

    public void setTargetLon (Float targetLon) {
        this.targetLon = targetLon;
    }

    public void setText (String text) {
        this.text = text;
    }

    public void setProperties (String properties) {
        this.properties = properties;
    }

    public void setOrder (int value) {
        this.order = value;
    }

    /**
     * Create a copy of this object with all the same member data.
     */
    public ChartTagTemplate getCopy () {
        // The String and Float fields are immutable, so the copy shares nothing that can change
        // under the original.
        return new ChartTagTemplate(chartId, blockNo, order, width, height,
                posX, posY, posDepth, posLat, posLon, targetX, targetY,
                targetDepth, targetLat, targetLon, text, properties);
    }
    //</editor-fold>

    @Override
    public int hashCode () {
        // Mixes the same seventeen fields that equals compares, so equal templates hash alike;
        // primitive floats go through floatToIntBits, as Float.hashCode does for the wrapped ones,
        // keeping hashing in line with equals on NaN and signed zero.
        int hash = 7;
        hash = 97 * hash + this.chartId;
        hash = 97 * hash + Objects.hashCode(this.blockNo);
        hash = 97 * hash + this.order;
        hash = 97 * hash + Float.floatToIntBits(this.width);
        hash = 97 * hash + Float.floatToIntBits(this.height);
        hash = 97 * hash + Float.floatToIntBits(this.posX);
        hash = 97 * hash + Float.floatToIntBits(this.posY);
        hash = 97 * hash + Objects.hashCode(this.posDepth);
        hash = 97 * hash + Objects.hashCode(this.posLat);
        hash = 97 * hash + Objects.hashCode(this.posLon);
        hash = 97 * hash + Objects.hashCode(this.targetX);
        hash = 97 * hash + Objects.hashCode(this.targetY);
        hash = 97 * hash + Objects.hashCode(this.targetDepth);
        hash = 97 * hash + Objects.hashCode(this.targetLat);
        hash = 97 * hash + Objects.hashCode(this.targetLon);
        hash = 97 * hash + Objects.hashCode(this.text);
        hash = 97 * hash + Objects.hashCode(this.properties);
        return hash;
    }

    @Override
    public boolean equals (Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final ChartTagTemplate other = (ChartTagTemplate) obj;
        // Primitive fields are compared first and the nullable ones after through Objects.equals,
        // where two nulls count as equal and a null never equals a value.
        if ( this.chartId != other.chartId ) {
            return false;
        }
        if ( this.order != other.order ) {
            return false;
        }
        if ( Float.floatToIntBits(this.width) != Float.floatToIntBits(other.width) ) {
            return false;
        }
        if ( Float.floatToIntBits(this.height) != Float.floatToIntBits(other.height) ) {
            return false;
        }
        if ( Float.floatToIntBits(this.posX) != Float.floatToIntBits(other.posX) ) {
            return false;
        }
        if ( Float.floatToIntBits(this.posY) != Float.floatToIntBits(other.posY) ) {
            return false;
        }
        if ( !Objects.equals(this.text, other.text) ) {
            return false;
        }
        if ( !Objects.equals(this.properties, other.properties) ) {
            return false;
        }
        if ( !Objects.equals(this.blockNo, other.blockNo) ) {
            return false;
        }
        if ( !Objects.equals(this.posDepth, other.posDepth) ) {
            return false;
        }
        if ( !Objects.equals(this.posLat, other.posLat) ) {
            return false;
        }
        if ( !Objects.equals(this.posLon, other.posLon) ) {
            return false;
        }
        if ( !Objects.equals(this.targetX, other.targetX) ) {
            return false;
        }
        if ( !Objects.equals(this.targetY, other.targetY) ) {
            return false;
        }
        if ( !Objects.equals(this.targetDepth, other.targetDepth) ) {
            return false;
        }
        if ( !Objects.equals(this.targetLat, other.targetLat) ) {
            return false;
        }
        if ( !Objects.equals(this.targetLon, other.targetLon) ) {
            return false;
        }
        return true;
    }
}
