/*
 * Checks that the shrink methods change the rectangle they are given, while copyRect and the
 * calculate and make methods return new rectangles and leave their argument unchanged.
 */
package util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class RectUtilsTest {

    @Test
    void shrinksInPlaceAndCopiesLeaveTheOriginal() {
        Rectangle2D.Float r = new Rectangle2D.Float(10, 20, 100, 50);
        Rectangle2D.Float copy = RectUtils.copyRect(r);
        RectUtils.shrinkRectFromTop(r, 15);
        // Shrinking from the top by 15 moves y from 20 to 35 and cuts the height from 50 to 35.
        assertEquals(new Rectangle2D.Float(10, 35, 100, 35), r);
        RectUtils.shrinkRectFromLeft(r, 30);
        assertEquals(new Rectangle2D.Float(40, 35, 70, 35), r);

        assertEquals(new Rectangle2D.Float(10, 20, 100, 50), copy);
        // x becomes 10 + 25 = 35 and the width becomes 100 - 25 = 75.
        assertEquals(new Rectangle2D.Float(35, 20, 75, 50), RectUtils.calculateRectShrunkFromLeft(copy, 25));
        assertEquals(new Rectangle2D.Float(10, 20, 100, 50), copy);
        // The inset is 2 on every side: x and y grow by 2, and the width and height shrink by 4.
        assertEquals(new Rectangle2D.Float(12, 22, 96, 46), RectUtils.makeSmallerRect(copy, 2));
    }
}
