package ixtenix;

import static ixtenix.TestData.find;
import static ixtenix.TestData.objectAt;
import static ixtenix.TestData.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.panel.PanelType;

import model3.SBdb;

/** A scheme block (age scale) with scheme, lithostratigraphy, surfaces, composite standard, range chart and age curve. */
class SchemeBlockTest {
    private static final int WHITE = 0xFFFFFF;

    @Test
    void schemePanelsAtTheirAges() throws Exception {
        SBdb db = TestData.open("scheme");
        TestData.exec(db, "UPDATE igd_dict SET abr = NULL WHERE igd_id = 24"); // the Bartonian without abbreviation
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.SCHEME, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CHRONOSCHEME, "1|1|10|30", b -> b.schID(TestData.CHRONO)), // abbreviations, key
                TestData.panel(cm, PanelType.BIOSCHEME, null, b -> b.schID(TestData.BIOZONE)),
                TestData.panel(cm, PanelType.LITHOSCHEME, null, b -> b.schID(TestData.LITHOSTRAT)),
                TestData.panel(cm, PanelType.SURFACE, null, b -> b.schID(TestData.SEQUENCE)),
                TestData.panel(cm, PanelType.CMPSTD, null, b -> b.cmpStdID(TestData.CMPSTD)),
                TestData.panel(cm, PanelType.RANGE, null, b -> {
                    b.cmpStdID(TestData.CMPSTD);
                    b.grpSetID(TestData.GROUP_SET);
                }),
                TestData.panel(cm, PanelType.AGECURVE, null, b -> b.ageCurveID(TestData.AGE_CURVE)));
        cm = new ChartManager(db); // read back as the start does
        bt = cm.getBlockTemplate(bt.getID());
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, null, TestData.CHRONO,
                new ChartTemplate.BlockOcc(bt.getID(), 0, 0, TestData.INTERP, null, null));
        BufferedImage img = TestData.draw(chart);

        // scheme units coloured in one 20 mm column per hierarchy (system, series, stage); the Miocene, without
        // stages, spans the stage column
        assertEquals(0xFFE619, rgb(img, chart, 1, 2, 10));
        assertEquals(0xFFFF00, rgb(img, chart, 1, 22, 10));
        assertEquals(0xFDA75F, rgb(img, chart, 1, 22, 60));
        assertEquals(0xFDC091, rgb(img, chart, 1, 42, 40));
        assertEquals(0xFFFF00, rgb(img, chart, 1, 42, 10));
        assertEquals(0xCCFFCC, rgb(img, chart, 2, 2, 40));
        assertEquals(WHITE, rgb(img, chart, 2, 2, 10));
        // the key (30 mm wide, right of the Ma column) lists the units by abbreviation, the Bartonian's empty one first
        assertTrue(find(img, chart, 1, 70, 100, 1, WHITE).size() < 50, "key");

        // lithostratigraphy: one 10 mm label column per level (supergroup to bed; groups are level 2, formations 4), the
        // west-east section filled with each unit's lithology
        assertEquals("null/Hordaland Group/Horda Formation/Balder Formation", objectAt(chart, 3, 2, 39.5f) + "/"
                + objectAt(chart, 3, 12, 39.5f) + "/" + objectAt(chart, 3, 32, 39.5f) + "/" + objectAt(chart, 3, 32, 49));
        assertEquals(0xA0A080, rgb(img, chart, 3, 100, 10));
        assertEquals(0xC0C0C0, rgb(img, chart, 3, 100, 25));

        // surfaces at their ages, systems tracts between them (highstand above the flooding surface)
        assertEquals("SB 23/SB 34/null", objectAt(chart, 4, 15, 23.03f) + "/" + objectAt(chart, 4, 15, 33.9f) + "/"
                + objectAt(chart, 4, 15, 39.5f));
        assertEquals(0xFFD5D5, rgb(img, chart, 4, 30, 25));
        assertEquals(0xD5FFD5, rgb(img, chart, 4, 30, 30));

        // composite standard events at their ages (csu / 10)
        assertEquals("Top Subbotina patagonica/null", objectAt(chart, 5, 30, 39.5f) + "/" + objectAt(chart, 5, 30, 49));

        // range chart, sorted by top: one bar per event from TOP to BASE (columns of 7.5 mm; Gt. index's base is dashed)
        float[][] ranges = {{0, 23, 32.1f}, {1, 33.9f, 47.8f}, {3, 39.5f, 56}, {5, 47.8f, 56}};
        for (float[] r : ranges) {
            float from = r[0] * 7.5f + 1.5f, to = from + 4.5f;
            for (float age : new float[] {r[1] + 1, (r[1] + r[2]) / 2}) {
                assertTrue(find(img, chart, 6, from, to, age, WHITE).size() < 9, "bar " + r[0] + " at " + age);
            }
            for (float age : new float[] {r[1] - 2, r[2] + 2}) {
                assertEquals(9, find(img, chart, 6, from, to, age, WHITE).size(), "no bar " + r[0] + " at " + age);
            }
        }

        // age curve (15-65 Ma; the same value at 25 and 60 Ma, a low one at 40 Ma), drawn in blue
        assertEquals(List.of(), find(img, chart, 7, 1, 49, 10, 0x0000FF));
        List<Float> at25 = find(img, chart, 7, 1, 49, 25, 0x0000FF), at60 = find(img, chart, 7, 1, 49, 60, 0x0000FF);
        assertEquals(at25.get(0), at60.get(0), 1);
        assertNotEquals(at25.get(0), find(img, chart, 7, 1, 49, 40, 0x0000FF).get(0), 10);
    }
}
