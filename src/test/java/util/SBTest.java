/*
 * Checks SB's SQL literal helpers: single quotes around the value, doubled apostrophes, and NULL
 * for a null string.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SBTest {

    @Test
    void dbStringQuotesAndDoublesApostrophes() {
        assertEquals("'O''Brien''s well'", SB.DBString("O'Brien's well"));
        assertEquals("NULL", SB.DBString(null));
        assertEquals("'Y'", SB.DBChar('Y'));
    }
}
