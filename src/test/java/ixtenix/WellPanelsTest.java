package ixtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.block.BlockType;
import ixtenix.block.WellBlock;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.PanelTemplate;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;
import ixtenix.util.ChartKeyData;

import model3.SBdb;

/** The panel families of a well block drawn for a stored well (Alpha 1), each with its data at the right depths. */
class WellPanelsTest {
    private static final PanelType[] TYPES = {PanelType.SCALE, PanelType.BLANK, PanelType.SAMPLES, PanelType.SAMPLELITH,
            PanelType.INTLITH, PanelType.BIOCOMS, PanelType.INTCOM, PanelType.EVENT};
    private static BufferedImage img;
    private static WellBlock block;
    private static Rectangle2D.Float bounds;
    private static float dataTop;
    private static ChartKeyData key;

    /** Draws a chart of one block holding a panel of each type, in that order, with a key. */
    @BeforeAll
    static void draw() throws Exception {
        SBdb db = TestData.open("wellpanels");
        ChartManager cm = new ChartManager(db);
        PanelTemplate[] panels = new PanelTemplate[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            panels[i] = TestData.panel(cm, TYPES[i], null);
        }
        Chart chart = ChartFactory.createChart(TestData.block(cm, BlockType.WELL, panels), cm, db, TestData.ALPHA, 0,
                TestData.INTERP, null, null, null, "RIGHT", 0);
        img = TestData.draw(chart);
        block = (WellBlock) chart.getBlockSingle();
        bounds = chart.getBlockBounds(block);
        dataTop = bounds.y + block.getPanelHeaderHeight(chart.getProperties(), Chart.Mode.NORMAL);
        key = chart.getProperties().getKeyData();
    }

    /** Left edge (mm) of the panel of that type. */
    private static float x(PanelType type) {
        float x = bounds.x;
        for (SBPanel p : block.getPanels()) {
            if (p.getPanelType() == type) {
                return x;
            }
            x += p.getWidth(block.getProp());
        }
        throw new IllegalArgumentException(type.name());
    }

    private static float y(float depth) {
        return dataTop + block.scaleDepth(depth);
    }

    /** Pixels of the colour (null: any but white) in the rectangle (mm) of the panel of that type, dx from its left. */
    private static int count(Color c, PanelType type, float dx0, float dx1, float depth, float dy0, float dy1) {
        return TestData.count(img, c, x(type) + dx0, x(type) + dx1, y(depth) + dy0, y(depth) + dy1);
    }

    private static boolean ink(PanelType type, float dx, float depth) {
        return count(null, type, dx, dx, depth, -0.4f, 0.4f) > 0;
    }

    @Test
    void scaleAndBlank() {
        // the block's default scale for Alpha's samples, 1:2000, puts 100 m at 50 mm
        assertEquals(50, block.scaleDepth(1100) - block.scaleDepth(1000), 0.01);
        // long ticks at labelled depths (every 20 m), none halfway; the blank panel is empty
        float tick = 1.5f;
        for (float depth : new float[] {1100, 1120, 1700}) {
            assertTrue(ink(PanelType.SCALE, tick, depth), "tick at " + depth);
        }
        assertFalse(ink(PanelType.SCALE, tick, 1110), "no long tick at 1110");
        assertEquals(0, count(null, PanelType.BLANK, 0.5f, 9, 1000, 0, block.scaleDepth(2000) - block.scaleDepth(1000)));
    }

    @Test
    void samplesAndLithologies() {
        // samples: the sidewall core at 1225 m, nothing 5 m below it
        assertTrue(count(null, PanelType.SAMPLES, 1, 10, 1225, -0.4f, 0.4f) > 0);
        assertEquals(0, count(null, PanelType.SAMPLES, 1, 27, 1235, -0.4f, 0.4f));
        // sample lithology: the cutting at 1550 m is mostly sandstone (yellow), the one at 1500 m shale (grey)
        Color sandstone = new Color(0xFFFF00), shale = new Color(0xC0C0C0), tuff = new Color(0xFFA0A0);
        assertTrue(count(sandstone, PanelType.SAMPLELITH, 0, 30, 1550, -1, 1) > 0);
        assertEquals(0, count(sandstone, PanelType.SAMPLELITH, 0, 30, 1500, -1, 1));
        assertTrue(count(shale, PanelType.SAMPLELITH, 0, 30, 1500, -1, 1) > 0);
        // interpreted lithology: sandstone 1500-1550 m with its dots, tuff 1650-1700 m with its pattern
        for (Object[] lith : new Object[][] {{sandstone, 1525f}, {tuff, 1675f}}) {
            int fill = count((Color) lith[0], PanelType.INTLITH, 1, 39, (float) lith[1], -5, 5);
            assertTrue(fill > 1000, "fill at " + lith[1]);
            assertTrue(count(null, PanelType.INTLITH, 1, 39, (float) lith[1], -5, 5) - fill > 50, "pattern at " + lith[1]);
        }
        assertEquals(0, count(sandstone, PanelType.INTLITH, 1, 39, 1475, -5, 5));
        // both lithologies reach the key, the qualifiers too
        assertEquals(Set.of("CLST", "SH", "SST", "TUFF"), TestData.abbreviations(key.getLithInt()));
        assertEquals(Set.of("GLAUC", "PY"), TestData.abbreviations(key.getLithQual()));
    }

    @Test
    void commentsAndEvents() {
        // the biostratigraphic comment of the sample at 1100 m, none at 1200 m
        assertTrue(count(null, PanelType.BIOCOMS, 1, 69, 1100, -0.5f, 0.5f) > 0);
        assertEquals(0, count(null, PanelType.BIOCOMS, 1, 69, 1200, -2, 2));
        // the general interval comment 1000-1100 m: its top and base lines, nothing between them at the edge
        assertTrue(ink(PanelType.INTCOM, 65, 1000));
        assertTrue(ink(PanelType.INTCOM, 65, 1100));
        assertEquals(0, count(null, PanelType.INTCOM, 60, 69, 1010, 0, 10));
        // events: the top of G. ciperoensis at 1100 m, none at 1150 m
        assertTrue(count(null, PanelType.EVENT, 1, 10, 1100, -0.5f, 0.5f) > 0);
        assertEquals(0, count(null, PanelType.EVENT, 1, 69, 1150, -2, 2));
    }
}
