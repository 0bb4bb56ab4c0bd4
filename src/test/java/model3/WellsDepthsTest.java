/*
 * Opens an H2 in-memory database filled from the wells.sql resource, then loads well 41 and its
 * interpretations once for all the tests. The first test checks the header, the survey and time
 * lists, the interpretations and the curves. The second converts between measured depth, true
 * vertical depth and two-way time, with and without extrapolation. The third converts depth to age
 * along interpretation 1's line of correlation and derives an accumulation rate.
 */
package model3;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.stratadata.model3.well.curve.Curve;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;

import util.AgeFormat;

class WellsDepthsTest {
    /**
     * Tolerance for the double comparisons.
     */
    private static final double E = 1e-9;
    private static SBdb db;
    private static Well well;

    @BeforeAll
    static void load() throws Exception {
        db = TestData.openUrl("jdbc:h2:mem:wellsdepths;DB_CLOSE_DELAY=-1", "/model3/wells.sql");
        well = db.getWell(41);
        well.loadInterps();
        // Reads interpretation 1 in full; the third test uses its line of correlation.
        well.loadInterp(well.getInterp(1));
    }

    @Test
    void wellLoadsBackWithItsData() throws Exception {
        // Both the well's name and its code find the same well object.
        assertSame(well, db.getWell("Alpha-1"));
        assertSame(well, db.getWell("A1"));
        WellHeader h = well.getHeader();
        assertEquals("A1", well.getWellCode());
        assertEquals('F', well.getWellUnits());
        assertEquals("North Oil", h.getOperator());
        assertEquals(LocalDate.of(2001, 2, 3), h.getSpudDate());
        assertEquals("57°33'00.00\"N -> 1°15'00.00\"W", h.getLatString(false) + " -> " + h.getLongString(false)); // 57.55: seconds round up
        assertEquals("EPSG:4326", h.getEpsgCode(true));
        // depths are below sea level: the rotary table is 25 m above it, the sea bed 100 m below
        assertArrayEquals(new float[] {-25, 0, 100}, new float[] {h.getRTDepth(), h.getSLDepth(), h.getSBDepth()});
        assertEquals(3000, h.getTD());
        assertEquals(4, well.getTVDlist(false).getSize());
        // With the flag true the list is empty; with false it holds the four survey points.
        assertEquals(0, well.getTVDlist(true).getSize());
        assertEquals(3, well.getTWTlist().getSize());
        List<String> versions = new java.util.ArrayList<>();
        well.getInterpIterator().forEachRemaining(i -> versions.add(i.getHeader().getDescription()));
        assertEquals(List.of("None", "Final"), versions); // version 0 is every well's
        assertEquals(4, well.getInterp(1).getLOC().getNodes().size());
        List<Curve> curves = well.getCurveService().getCurves();
        assertEquals("GR", curves.get(0).getAbr());
        assertEquals(List.of(new Curve.CurveValue(100, 50), new Curve.CurveValue(110, 60)), curves.get(0).getTrace());
    }

    @Test
    void measuredDepthConvertsToTrueVerticalDepthAndTimeAndBack() throws Exception {
        TVDList tvd = well.getTVDlist(false);
        assertEquals(1400, tvd.getTVD(1500).getTVDepth(), E);
        assertEquals(300, tvd.getTVD(1500).getVS(), E);
        assertNull(tvd.getTVD(3500).getTVDepth()); // below the survey only the measured depth is known
        // getTVDwithExtrapolation supplies a value at 3500, where getTVD gives null.
        assertEquals(1650, tvd.getTVDwithExtrapolation(3500).getTVDepth(), E);
        // the well turns up below 2000 m, so 1750 m TVD is reached twice; 1600 m also beyond the survey
        assertArrayEquals(new double[] {1937.5, 2500}, mds(tvd.getDepthsWithExtrapolation(1750)), E);
        assertArrayEquals(new double[] {1750, 4000}, mds(tvd.getDepthsWithExtrapolation(1600)), E);
        // With true, the shallower of the two measured depths for 1600, 1750 and 4000, is
        // returned.
        assertEquals(1750, tvd.getDepth(1600, true, null, null).getDDepth(), E);
        // With false and 1800.0 given, no depth is returned.
        assertNull(tvd.getDepth(1600, false, 1800.0, null));
        // At 2500 the TVD is 1750 (see above), yet the upper limit is 1800: the deepest TVD
        // reached within 500 to 2500, not the TVD at its end.
        assertArrayEquals(new float[] {500, 1800}, tvd.getTVDlimits(500, 2500));

        TWTList twt = well.getTWTlist();
        assertEquals(1300, twt.getTWT(1500).getTWT(), E);
        assertEquals(1900, twt.getTWT(2500).getTWT(), E);
        assertEquals(1500, twt.getDepths(1300)[0].getDepth(), E);
        // 1900 is the time at 2500, but without extrapolation no depth is found for it.
        assertEquals(0, twt.getDepths(1900).length);
        assertEquals(2500, twt.getDepthsWithExtrapolation(1900)[0].getDepth(), E);
    }

    @Test
    void depthConvertsToAgeAlongTheLineOfCorrelation() throws Exception {
        LOC loc = well.getInterp(1).getLOC();
        assertEquals(20, loc.getAge(1000, false), E);
        assertEquals(30, loc.getAge(1500, false), E); // the hiatus at 1500 m: 30 Ma above it, 40 Ma below
        assertEquals(40, loc.getDepthAgeCurve().getAge(1500, false, false), E);
        // Beyond the last node getAge gives -1 unless extrapolation is asked for, which gives 55.
        assertEquals(-1, loc.getAge(3000, false), E);
        assertEquals(55, loc.getAge(3000, true), E);
        assertArrayEquals(new double[] {1000}, loc.getDepths(20), E);
        // Age 35 lies inside the hiatus and maps to its depth, 1500.
        assertArrayEquals(new double[] {1500}, loc.getDepths(35), E);
        assertEquals(2000, loc.getDepthOfAge(45, null, null, true), E);
        // Age 60 has no depth, even with the flag true, so -1 is returned.
        assertEquals(-1, loc.getDepth(60, null, null, true), E);
        // The depths are given deepest first, but the ages come back ascending: 20 at 1000 and 45
        // at 2000.
        assertArrayEquals(new float[] {20, 45}, loc.getAgeLimits(2000, 1000));
        LOCNodePair pair = new LOCNodePair(loc.getNodes().get(0), loc.getNodes().get(1));
        assertEquals(900 / 20.0, pair.getAccumRate(well.getTVDlist(false)), E); // 900 m TVD in 20 Ma
        // 45 m per Ma is 0.045 m per ka.
        assertEquals("0.045 m/ka", pair.getAccumRateString('M', AgeFormat.KA, well.getTVDlist(false)));
    }

    /**
     * Extracts the measured depths so that the arrays can be compared.
     */
    private static double[] mds(TVDepth[] depths) {
        return Arrays.stream(depths).mapToDouble(TVDepth::getDDepth).toArray();
    }
}
