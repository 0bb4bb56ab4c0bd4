/*
 * Holds a tag's display settings (font size, fill and line colours, whether the background is
 * filled, line weight) and converts them to and from one pipe-separated string for database
 * storage. buildPropertiesString writes five fields in the order fixed by the PROP_ indices and
 * loadProperties reads them back by the same positions, so both must change together. Fields
 * absent from a loaded string keep their current values. equals and hashCode cover all five
 * settings.
 */
package ixtenix.tag;

import java.awt.Color;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import ixtenix.core.ChartProperties;

import ixtenix.util.colour.ColourUtils;

/**
 * 
 * Stores and helps make persistent the various properties associated with a tag. 
 * Can be saved as a packed string in the database.
 * 
 */
public class ChartTagProperties {
    
    public static final Float LINE_WEIGHT_MIN = 0.1f;
    public static final Float LINE_WEIGHT_MAX = 5f;
    
    private static final Logger LOGGER = Logger.getLogger(ChartTagProperties.class.getName());

    private ChartProperties.FontSizeExtended fontSize = ChartProperties.FontSizeExtended.PANEL;
    /**
     * Both start null; getColourFromString also yields null for the literal "NULL" or an
     * undecodable value.
     */
    private Color fillColour, lineColour;
    private boolean fillBackground = true;
    private float lineWeight = 0.3f; // in pixels

    //properties ordering in property packed string

    private static final int
            PROP_FONT = 0,
            PROP_COLOUR_FILL = 1,
            PROP_COLOUR_LINE = 2,
            PROP_FILL = 3,
            PROP_WEIGHT = 4;

    public ChartProperties.FontSizeExtended getFontSize () {
        return fontSize;
    }

    public Color getFillColour () {
        return fillColour;
    }

    public void setFillColour (Color fillColour) {
        this.fillColour = fillColour;
    }

    public Color getLineColour () {
        return lineColour;
    }

    public void setLineColour (Color lineColour) {
        this.lineColour = lineColour;
    }

    public void setFontSize (ChartProperties.FontSizeExtended fontSize) {
        this.fontSize = fontSize;
    }

    public boolean getFillBackground () {
        return fillBackground;
    }

    public void setFillBackground (boolean fill) {
        fillBackground = fill;
    }

    /**
     * Provides in Pixels.
     */
    public float getLineWeight () {
        return lineWeight;
    }

    /**
     * Sets the line weight in Pixels, clamped to the allowed range.
     */
    public void setLineWeight (float lineWeight) {
        // Out-of-range values are clamped rather than rejected: 0.05 becomes 0.1, 7 becomes 5, and
        // 2.5 is kept.
        if ( lineWeight < LINE_WEIGHT_MIN ) lineWeight = LINE_WEIGHT_MIN;
        else if ( lineWeight > LINE_WEIGHT_MAX ) lineWeight = LINE_WEIGHT_MAX;
        this.lineWeight = lineWeight;
    }

    /**
     * Each part is assigned by its position; parts past index 4 fall through the switch and are
     * ignored, and a shorter string leaves later fields unchanged. A non-integer fill flag or
     * non-numeric weight throws NumberFormatException out of here, after earlier fields have
     * already been set.
     */
    public void loadProperties(String properties) {
        // String.split drops trailing empty strings, so the trailing separator written by
        // buildPropertiesString does not add a sixth part.
        String[] parts = properties.split("\\|");
        for ( int i = 0; i < parts.length; i++ ) {
            switch ( i ) {
                case PROP_FONT:
                    fontSize = getFontSizeFromString(parts[i]);
                    break;
                case PROP_COLOUR_FILL:
                    fillColour = getColourFromString(parts[i]);
                    break;
                case PROP_COLOUR_LINE:
                    lineColour = getColourFromString(parts[i]);
                    break;
                case PROP_FILL:
                    // Only 1 turns the background on; 0 or any other integer turns it off.
                    fillBackground = Integer.parseInt(parts[i]) == 1;
                    break;
                case PROP_WEIGHT:
                    lineWeight = Float.parseFloat(parts[i]);
                    break;
            }
        }
    }

    public String buildPropertiesString() {
        String string = new String();
        String[] props = new String[5];
        // With the default fill flag and weight the string ends in "|1|0.3|", each of the five
        // fields, the last included, followed by a separator; the font size name is upper-cased so
        // getFontSizeFromString can match it regardless of case.
        props[PROP_FONT] = fontSize.toString().toUpperCase();
        props[PROP_COLOUR_FILL] =
                ColourUtils.DBColourString(fillColour,true,false);
        props[PROP_COLOUR_LINE] =
                ColourUtils.DBColourString(lineColour,true,false);
        props[PROP_FILL] = "" + (fillBackground ? 1 : 0);
        props[PROP_WEIGHT] = "" + lineWeight;
        for ( String prop : props ) {
            string += prop + "|";
        }
        return string;
    }

    /**
     * Compares the trimmed, upper-cased text with each constant's upper-cased toString, so
     * surrounding spaces and letter case do not matter; anything unmatched falls back to PANEL
     * instead of failing.
     */
    private ChartProperties.FontSizeExtended getFontSizeFromString(String name) {
        String trimmedString = name.trim().toUpperCase();
        for ( ChartProperties.FontSizeExtended value : ChartProperties.FontSizeExtended.values() ) {
            if ( trimmedString.equals(value.toString().toUpperCase()) ) {
                return value;
            }
        }
        return ChartProperties.FontSizeExtended.PANEL;
    }

    /**
     * The literal "NULL" maps to null without decoding; a NumberFormatException from ColourUtils
     * is logged at INFO and also gives null, so a bad colour never stops loadProperties.
     */
    private Color getColourFromString(String colourString) {
        if ( "NULL".equals(colourString) ) return null;
        try {
            return ColourUtils.getDBColour(colourString);
        } catch (NumberFormatException e) {
            LOGGER.log(Level.INFO, "Error decoding chart tag colour: {0}", e.getMessage());
        }
        return null;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 89 * hash + Objects.hashCode(this.fontSize);
        hash = 89 * hash + Objects.hashCode(this.fillColour);
        hash = 89 * hash + Objects.hashCode(this.lineColour);
        hash = 89 * hash + (this.fillBackground ? 1 : 0);
        hash = 89 * hash + Float.floatToIntBits(this.lineWeight);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( getClass() != obj.getClass() ) {
            return false;
        }
        final ChartTagProperties other = (ChartTagProperties) obj;
        if ( this.fillBackground != other.fillBackground ) {
            return false;
        }
        // floatToIntBits makes NaN equal to NaN and 0.0 differ from -0.0, matching how hashCode
        // mixes the weight.
        if ( Float.floatToIntBits(this.lineWeight) != Float.floatToIntBits(
                other.lineWeight) ) {
            return false;
        }
        if ( this.fontSize != other.fontSize ) {
            return false;
        }
        if ( !Objects.equals(this.fillColour,
                other.fillColour) ) {
            return false;
        }
        if ( !Objects.equals(this.lineColour,
                other.lineColour) ) {
            return false;
        }
        return true;
    }

}
