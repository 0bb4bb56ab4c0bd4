/*
 * Checks depth conversion between metres and feet both ways, including a float round trip, metres
 * passing unchanged, the enum overload and the outcrop form, then that every units value is found
 * again from its abbreviation's first letter and from its char.
 */
package com.stratadata.util.depth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class DepthUtilsTest {

    @Test
    void convertsBothWaysAndReadsUnitsBackFromTheirLabels() {
        // One foot is 0.3048 m, so 304.8 m gives 1000 ft.
        assertEquals(1000.0, DepthUtils.convFromM(304.8, 'F'), 1e-9);
        assertEquals(304.8, DepthUtils.convToM(1000.0, 'F'), 1e-9);
        assertEquals(1234.5f, DepthUtils.convFromM(DepthUtils.convToM(1234.5f, 'F'), 'F'), 1e-3f);
        assertEquals(250.0, DepthUtils.convFromM(250.0, 'M'), 0);
        assertEquals(250.0, DepthUtils.convToM(250.0, 'M'), 0);
        assertEquals(100.0, DepthUtils.convFromM(30.48, DepthUnits.F), 1e-9);
        // outcrop heights are held as negative depths
        assertEquals(-100.0, DepthUtils.convFromM(30.48, 'F', 'O'), 1e-9);

        for (DepthUnits u : DepthUnits.values()) {
            assertEquals(u, DepthUnits.getUnits(u.getAbr().charAt(0)));
            assertEquals(u, DepthUnits.getUnits(u.getChar()));
        }
        // Feet are the alternative to metres.
        assertEquals(DepthUnits.F, DepthUnits.getAltUnits(DepthUnits.M));
    }
}
