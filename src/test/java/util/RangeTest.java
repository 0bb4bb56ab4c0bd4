/*
 * Checks that FloatRange and DoubleRange accept their two ends in either order and then behave as
 * if built low to high: bounds, size, midpoint, inclusive containment, overlap and shifting.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RangeTest {

    @Test
    void rangesTakeTheirEndsInEitherOrder() {
        FloatRange down = new FloatRange(80f, 20f);
        assertEquals(20f, down.getMin());
        assertEquals(80f, down.getMax());
        // Size is 80 - 20 = 60 and the midpoint is (20 + 80) / 2 = 50.
        assertEquals(60f, down.getSize());
        assertEquals(50f, down.getMidpoint());
        assertTrue(down.isInRange(20f) && down.isInRange(80f) && !down.isInRange(81f));

        FloatRange other = new FloatRange(100f, 60f);
        assertTrue(down.overlapsThisRange(other));
        FloatRange common = down.getOverlappingRange(other);
        // The overlap of 20..80 and 60..100 is 60..80.
        assertEquals(60f, common.getMin());
        assertEquals(80f, common.getMax());
        // 80..100 only touches 20..80 at 80, and a shared end alone does not count as overlap.
        assertFalse(down.overlapsThisRange(new FloatRange(100f, 80f)));
        // Shifting adds 5 to both ends, so the minimum goes from 20 to 25.
        assertEquals(25f, down.shiftRange(5f).getMin());

        // ages: older (lower) end first
        DoubleRange units = new DoubleRange(66.0, 56.0);
        assertTrue(units.overlapsThisRange(new DoubleRange(60.0, 70.0)));
        // 50..56 only touches 56..66 at 56, so again there is no overlap.
        assertFalse(units.overlapsThisRange(new DoubleRange(56.0, 50.0)));
    }
}
