package ixtenix;

import static ixtenix.TestData.find;
import static ixtenix.TestData.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.panel.PanelType;

import model3.SBdb;

/** Casing, cores, core images, markers, chromalog, accumulation rate and vertical section of Beta 2. */
class EngineeringPanelsTest {
    private static final int WHITE = 0xFFFFFF;

    /** Each channel of the colour within 0x60 of the expected one (thin lines are antialiased). */
    private static void assertNear(int expected, int actual, String what) {
        // Each channel is allowed within 0x60 of the expected value.
        assertTrue(TestData.near(expected, actual, 0x60), what + ": " + Integer.toHexString(actual));
    }

    @Test
    void engineeringPanelsOfBeta(@TempDir Path dir) throws Exception {
        // Each line gives a top and base depth, then red, green and blue. 200 30 30 is c81e1e and
        // 20 200 20 is 14c814, the colours checked below.
        Files.writeString(dir.resolve("B2.txt"), "1200 1300 200 30 30\n1300 1450 20 200 20\n");
        SBdb db = TestData.open("engineering");
        ChartManager cm = new ChartManager(db);
        // The panel order sets the indices used by rgb and find: 0 scale, 1 casing, 2 cores, 3
        // core images, 4 markers, 5 chromalog, 6 accumulation rate.
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CASING, null), TestData.panel(cm, PanelType.CORES, null),
                TestData.panel(cm, PanelType.COREIMAGES, "40|SPACE|0|255,200,200"), TestData.panel(cm, PanelType.MARKERS, null),
                TestData.panel(cm, PanelType.CHROMALOG, "40|" + dir + "|M"), TestData.panel(cm, PanelType.ACCUMRATE, null));
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(bt.getID(), TestData.BETA, 0, TestData.INTERP, null, null));
        BufferedImage img = TestData.draw(chart);

        // casing shoes (13 3/8" at 1150 m, 9 5/8" at 1750 m) drawn as a line with a filled triangle
        assertEquals("0/0/ffffff/ffffff", Integer.toHexString(rgb(img, chart, 1, 10, 1150)) + "/"
                + Integer.toHexString(rgb(img, chart, 1, 10, 1750)) + "/" + Integer.toHexString(rgb(img, chart, 1, 10, 1300))
                + "/" + Integer.toHexString(rgb(img, chart, 1, 10, 1600)));
        // core 1 (1600-1618 m, shifted 1.5 m): a black bar; its photograph (rows brown, darker downwards) over 1601.5-1610.5 m
        assertEquals(0, rgb(img, chart, 2, 3, 1605));
        assertEquals(0, rgb(img, chart, 2, 3, 1617));
        assertEquals(WHITE, rgb(img, chart, 2, 3, 1590));
        assertEquals(WHITE, rgb(img, chart, 2, 3, 1630));
        // Two points, one in the upper part and one in the lower part of the photograph, which
        // covers 1601.5-1610.5 m.
        int upper = rgb(img, chart, 3, 1, 1601.5f + 1.5f * 1.125f), lower = rgb(img, chart, 3, 1, 1601.5f + 6.5f * 1.125f);
        // Blue is the same in both rows; only red darkens downwards.
        assertEquals(0x46, upper & 0xFF);
        assertEquals(0x46, lower & 0xFF);
        // White is 0xFFFFFF, so rgb carries no alpha bits and >> 16 gives the red channel.
        assertEquals(0x8E, upper >> 16, 6);
        assertEquals(0x66, lower >> 16, 6);
        assertEquals(WHITE, rgb(img, chart, 3, 1, 1598));
        assertEquals(0xFFC8C8, rgb(img, chart, 3, 38, 1605)); // beside the photograph: the back colour, given as r,g,b
        // a block starting at 1605 m, inside the photograph: the part below the block top is still drawn
        Chart cut = ChartFactory.createChart(bt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(bt.getID(), TestData.BETA, 0, TestData.INTERP, "MD|M|1605|1700|1000|0||", null));
        BufferedImage cutImg = TestData.draw(cut);
        // 1606-1610 m lies within the photograph, which ends at 1610.5 m.
        for (float d = 1606; d <= 1610; d += 1) {
            assertTrue(rgb(cutImg, cut, 3, 1, d) != WHITE, "photograph at " + d + " m below a block top of 1605 m");
        }
        // seismic markers in their colours
        assertNear(0xFF0000, rgb(img, chart, 4, 15, 1200), "Top Hordaland");
        assertNear(0x0000FF, rgb(img, chart, 4, 15, 1500), "Top Eocene");
        assertNear(0x008000, rgb(img, chart, 4, 15, 1750), "Top Balder");
        assertEquals(WHITE, rgb(img, chart, 4, 15, 1350));
        // chromalog rectangles read from <dir>/B2.txt
        assertEquals("c81e1e/14c814/ffffff", Integer.toHexString(rgb(img, chart, 5, 20, 1250)) + "/"
                + Integer.toHexString(rgb(img, chart, 5, 20, 1400)) + "/" + Integer.toHexString(rgb(img, chart, 5, 20, 1500)));
        // accumulation rate between age nodes: bars as wide as the rate (200 m in 6.03 Myr, 300 m in 10.87, 250 m in 13.9)
        int r1 = find(img, chart, 6, 0, 50, 1100, 0xFF0000).size(), r2 = find(img, chart, 6, 0, 50, 1350, 0xFF0000).size();
        int r3 = find(img, chart, 6, 0, 50, 1650, 0xFF0000).size();
        // Widths are compared as ratios, so the panel's scale cancels out. (300/10.87)/(200/6.03)
        // is about 0.83.
        assertEquals((300 / 10.87) / (200 / 6.03), (double) r2 / r1, 0.05);
        assertEquals((250 / 13.9) / (200 / 6.03), (double) r3 / r1, 0.05);

        // vertical section on a TVD scale: Beta leaves the vertical at 1000 m, VS 100 m at 1490 m TVD, 330 m at 2010 m
        BlockTemplate vt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.VS, null));
        Chart vs = ChartFactory.createChart(vt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(vt.getID(), TestData.BETA, 0, TestData.INTERP, "TVD|M|900|2100|2000|0||", null));
        BufferedImage vImg = TestData.draw(vs);
        // The VS is 0 m at 1000 m, 100 m at 1490 m and 330 m at 2010 m, linear in between. At 1200
        // m it is 100*200/490, about 40.8; at 1800 m it is 100+230*310/520, about 237.1.
        float[][] points = {{1200, 100 * 200 / 490f}, {1490, 100}, {1800, 100 + 230 * 310 / 520f}, {2000, 100 + 230 * 510 / 520f}};
        for (float[] p : points) {
            // Only the first hit of the line colour is compared.
            assertEquals(p[1], find(vImg, vs, 1, 0, 330, p[0], 0x404040).get(0), 1.5, "VS at " + p[0] + " m TVD (1:1000)");
        }

        // a scale following the block's, on a TWT block of Beta: long ticks every 10 ms
        BlockTemplate tt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, "12||0"));
        Chart twt = ChartFactory.createChart(tt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(tt.getID(), TestData.BETA, 0, TestData.INTERP, "TWT|M|1150|1450|1000|0||", null));
        BufferedImage tImg = TestData.draw(twt);
        // Long ticks are expected at 1200 ms and 1300 ms, but nothing at 1205 ms.
        assertNear(0x939393, rgb(tImg, twt, 0, 1.5f, 1200), "tick at 1200 ms");
        assertNear(0x939393, rgb(tImg, twt, 0, 1.5f, 1300), "tick at 1300 ms");
        assertEquals(WHITE, rgb(tImg, twt, 0, 1.5f, 1205));
    }
}
