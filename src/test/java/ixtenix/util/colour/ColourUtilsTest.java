/*
 * Checks that colours written by ColourUtils as database strings read back through getColour and
 * getDBColour, with and without alpha, also when a colour sits inside a '|'-separated property
 * string or is null.
 */
package ixtenix.util.colour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColourUtilsTest {

    @Test
    void colourStoredAsDatabaseStringReadsBack() {
        Color opaque = new Color(18, 52, 86);
        Color translucent = new Color(200, 100, 50, 128);
        // Both flags false: the opaque colour still round-trips through both readers.
        String s = ColourUtils.DBColourString(opaque, false, false);
        assertEquals(opaque, ColourUtils.getColour(s));
        assertEquals(opaque, ColourUtils.getDBColour(s));
        // without alpha the colour is stored opaque
        assertEquals(new Color(200, 100, 50), ColourUtils.getColour(ColourUtils.DBColourString(translucent, false, false)));
        // With the first flag true the alpha of 128 is kept.
        assertEquals(translucent, ColourUtils.getColour(ColourUtils.DBColourString(translucent, true, false)));
        assertEquals(translucent, ColourUtils.getColour(ColourUtils.getColourString(translucent)));
        // a colour inside a '|'-separated property string, and a missing one
        String props = "1|" + ColourUtils.DBColourString(opaque, true, false) + "|" + ColourUtils.DBColourString(null, true, false) + "|";
        String[] split = props.split("\\|");
        assertEquals(opaque, ColourUtils.getColour(split[1]));
        // The string written for a null colour reads back as null through getColour.
        assertNull(ColourUtils.getColour(split[2]));
        // getDBColour, unlike getColour, throws rather than returning null for "NULL".
        assertThrows(NumberFormatException.class, () -> ColourUtils.getDBColour("NULL"));
    }
}
