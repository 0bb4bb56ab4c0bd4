package ixtenix;

import static ixtenix.TestData.abbreviations;
import static ixtenix.TestData.count;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.stratadata.model3.event.EventType;

import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.block.WellBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationType;
import ixtenix.graphics.DimensionF;
import ixtenix.panel.PanelType;
import ixtenix.tag.ChartTagTemplate;

import model3.SBdb;

/** A stored chart of three wells drawn as the viewer draws it: header, blocks, correlation lines, tags and key. */
class ChartDrawingTest {
    /**
     * Images are searched for these exact colours.
     */
    private static final Color RED = new Color(0xFF0000), YELLOW = new Color(0xFFFF00);

    @Test
    void chartOfThreeWellsWithCorrelationTagHeaderAndKey() throws Exception {
        SBdb db = TestData.open("chartdrawing");
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.EVENT, null), TestData.panel(cm, PanelType.INTLITH, null));
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(bt.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(bt.getID(), TestData.BETA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(bt.getID(), TestData.GAMMA, 0, TestData.INTERP, null, null));
        // tops of events correlated in red; a yellow 30 x 10 mm tag on Alpha at 1400 m; a header with border; the key on the right
        CorrStdOcc corr = new CorrStdOcc(CorrelationType.EVENT, CorrelationScope.ALL, EnumSet.of(EventType.TOP), true, "CONF|0.5|FF0000",
                TestData.INTERP, 100, false, false);
        ChartTagTemplate tag = new ChartTagTemplate(ct.getID(), 0, 1, 30, 10, 20, 0, 1400f, null, null, 60f, 0f, 1420f, null, null,
                "Top Eocene", "PANEL|FFFF00|000000|1|0.3");
        // The 40 is taken here as the header height in mm. The border check at margin + 40 and the
        // block tops below rely on it.
        ct.update(db, ct.getBlocks(), Set.of(), Set.of(corr), Set.of(tag), null, "40|1|1|1|0|1|1|0|0|1|0|TOP|Paleogene correlation",
                "RIGHT", 0);
        // Committed, then read back through a new ChartManager, so the chart is built from what
        // was stored.
        db.commit();
        ChartManager cm2 = new ChartManager(db);
        Chart chart = ChartFactory.createChart(cm2.getChartTemplate(ct.getID()), db, cm2);
        BufferedImage img = TestData.draw(chart);
        ChartProperties cp = chart.getProperties();
        DimensionF size = chart.getSize();
        List<WellBlock> blocks = chart.getBlocks().stream().map(b -> (WellBlock) b).toList();
        Rectangle2D.Float[] bounds = blocks.stream().map(chart::getBlockBounds).toArray(Rectangle2D.Float[]::new);

        // the header: its border above and below, the title inside
        float mid = size.getWidth() / 2;
        // A 0.4 mm band around the header's top border, at the middle of the chart.
        assertTrue(count(img, null, mid, mid, cp.margin - 0.2f, cp.margin + 0.2f) > 0);
        assertTrue(count(img, null, mid, mid, cp.margin + 39.8f, cp.margin + 40.2f) > 0);
        // The title lies within 10-100 mm across and 10-20 mm down.
        assertTrue(count(img, null, 10, 100, 10, 20) > 100);

        // blocks side by side below the header, a blank panel apart, the gaps empty above the first correlation line
        for (int i = 0; i < 3; i++) {
            assertTrue(bounds[i].y >= cp.margin + 40);
            if (i > 0) {
                // Each block starts one blank panel to the right of the right edge of the block
                // before it.
                assertEquals(bounds[i - 1].x + bounds[i - 1].width + cp.blankPanel, bounds[i].x, 0.01);
                assertEquals(bounds[0].y, bounds[i].y, 0.01);
            }
        }

        // the top of G. ciperoensis (1100 m in Alpha, 1200 m in Beta, 1300 m in Gamma) joined across the gaps
        for (int i = 0; i < 2; i++) {
            float right = bounds[i].x + bounds[i].width, left = bounds[i + 1].x;
            // Pair i joins 1100+100i m in one well to 1200+100i m in the next. For example, i = 1
            // joins Beta at 1200 m to Gamma at 1300 m.
            float y0 = y(chart, blocks.get(i), 1100 + 100 * i), y1 = y(chart, blocks.get(i + 1), 1200 + 100 * i);
            for (float f : new float[] {0.1f, 0.9f}) {
                // These are points 10% and 90% of the way across the gap, on the straight line
                // between the two depths.
                float x = right + f * (left - right), y = y0 + f * (y1 - y0);
                assertTrue(count(img, RED, x - 0.2f, x + 0.2f, y - 0.5f, y + 0.5f) > 0, "line between blocks " + i + " and " + (i + 1));
            }
            // The gap, inset 1 mm on each side, from 1 mm below the block top down to 1050 m in
            // Alpha, lies above every correlation line.
            assertEquals(0, count(img, null, right + 1, left - 1, bounds[i].y + 1, y(chart, blocks.get(0), 1050)));
        }

        // the tag: filled where its depth puts it on Alpha
        float tagY = y(chart, blocks.get(0), 1400);
        // The tag is filled 7-9 mm below its depth and not above it, so it hangs below its anchor
        // depth.
        assertTrue(count(img, YELLOW, 20 + 22, 20 + 28, tagY + 7, tagY + 9) > 100);
        assertEquals(0, count(img, YELLOW, 20 + 22, 20 + 28, tagY - 9, tagY - 7));

        // the key lists what was drawn: the correlation (drawn in red in the key) and the lithologies
        float keyX = bounds[2].x + bounds[2].width + 1;
        // The key holds exactly one correlation.
        assertEquals(List.of("EVENT ALL"), cp.getKeyData().getCorrelations().stream()
                .map(c -> c.getCorrType().name() + " " + c.getScope().name()).toList());
        // The red in the key lies to the right of the last block, near the top of the blocks.
        assertTrue(count(img, RED, keyX, size.getWidth(), bounds[0].y, bounds[0].y + 50) > 0);
        assertEquals(Set.of("CLST", "SH", "SST", "TUFF"), abbreviations(cp.getKeyData().getLithInt()));

        // the wells shown from 1000 m to 1400 m: only claystone and shale are drawn, and so listed
        for (WellBlock b : blocks) {
            // This limits every well to 1000-1400 m.
            b.setScaleLimits(1000f, 1400f);
        }
        // The key is rebuilt by drawing, so the image itself is not needed.
        TestData.draw(chart);
        assertEquals(Set.of("CLST", "SH"), abbreviations(cp.getKeyData().getLithInt()));
        // No qualifier lithologies are drawn in this range.
        assertEquals(Set.of(), abbreviations(cp.getKeyData().getLithQual()));
    }

    /** A well block whose first biozone panel is too narrow to show (0.5 mm columns), overplotted by the next, is drawn. */
    @Test
    void hiddenFirstPanelUnderAnOverplotPanel() throws Exception {
        SBdb db = TestData.open("chartdrawinghidden");
        ChartManager cm = new ChartManager(db);
        // The "0.5|" setting gives the first panel its 0.5 mm columns.
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.MICROZONE, "0.5|", b -> b.schID(TestData.BIOZONE)),
                TestData.panel(cm, PanelType.MICROZONE, null, b -> b.schID(TestData.BIOZONE)));
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, null, 0,
                new ChartTemplate.BlockOcc(bt.getID(), TestData.GAMMA, 0, TestData.INTERP, null, null));
        ChartBlock block = (ChartBlock) chart.getBlockSingle();
        // The overplot is set after the chart has been built.
        block.getPanels().get(1).setPanelOccProperty(PanelOcc.PROP_OVERPLOT, true);
        assertTrue(block.getPanels().get(1).isOverplot());
        // Only checks that drawing completes.
        assertDoesNotThrow(() -> TestData.draw(chart));
    }

    /** Position (mm) of a depth in a block of the chart as last drawn. */
    private static float y(Chart chart, WellBlock b, float depth) {
        // The block top, plus its panel header, plus the depth's offset on the block scale. This
        // holds only after drawing, as bounds come from the last draw.
        return chart.getBlockBounds(b).y + b.getPanelHeaderHeight(chart.getProperties(), Chart.Mode.NORMAL) + b.scaleDepth(depth);
    }
}
