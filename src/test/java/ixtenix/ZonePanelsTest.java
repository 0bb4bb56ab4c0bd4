package ixtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.stratadata.model3.scheme.Boundary;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.block.WellBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.SBGraphicsConverter;
import ixtenix.panel.PanelType;
import ixtenix.panel.PanelZoneBoundary;

import model3.SBdb;
import model3.SQPick;

/**
 * Zones, biozones, sequence picks and zone boundaries drawn for a stored well (issue 10, job 6). The helpers draw a
 * chart as ChartViewer does and read the colour at a panel's x and a depth; the other panel family tests use them.
 */
class ZonePanelsTest {

    /** The chart drawn into an image of its size, as ChartViewer writes a PNG. */
    static BufferedImage draw(Chart chart) throws Exception {
        DimensionF size = chart.getSize();
        BufferedImage img = new BufferedImage((int) Math.ceil(size.getWidth() * ChartViewer.PX_PER_MM),
                (int) Math.ceil(size.getHeight() * ChartViewer.PX_PER_MM), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        chart.draw(new SBGraphics(g, new SBGraphicsConverter(ChartViewer.PX_PER_MM / SBGraphics.UNITS_PER_MM), true, true),
                Chart.Mode.NORMAL, Chart.Mode.NORMAL);
        g.dispose();
        return img;
    }

    /** The colour (RGB) at dx mm right of panel n's left edge, at the depth (or age) in the block's scale. */
    static int rgb(BufferedImage img, Chart chart, int n, float dx, float depth) {
        ChartBlock b = (ChartBlock) chart.getBlockSingle();
        Rectangle2D.Float r = chart.getBlockBounds(b);
        float x = r.x + b.getPanelOrigin(b.getPanels().get(n), chart.getProperties(), false) + dx;
        float y = r.y + b.getPanelHeaderHeight(chart.getProperties(), Chart.Mode.NORMAL) + scaled(b, depth);
        return img.getRGB(Math.round(x * (float) ChartViewer.PX_PER_MM), Math.round(y * (float) ChartViewer.PX_PER_MM)) & 0xFFFFFF;
    }

    /** The offsets (mm, in 0.5 mm steps from..to) within panel n where a pixel has that colour at the depth or age. */
    static List<Float> find(BufferedImage img, Chart chart, int n, float from, float to, float value, int colour) {
        List<Float> xs = new ArrayList<>();
        for (float dx = from; dx < to; dx += 0.5f) {
            if (rgb(img, chart, n, dx, value) == colour) {
                xs.add(dx);
            }
        }
        return xs;
    }

    /** Position of a depth or age below the top of the block's data, in the block's scale. */
    static float scaled(ChartBlock b, float value) {
        BlockProperties bp = b.getProp();
        return bp.getScaleType() == BlockProperties.ScaleType.AGE ? bp.scaleAge(value) : bp.scaleDepth(value);
    }

    /** The object that the block shows dx mm right of panel n's left edge at the depth. */
    static Object objectAt(Chart chart, int n, float dx, float depth) {
        WellBlock b = (WellBlock) chart.getBlockSingle();
        return b.getObject(b.getPanelOrigin(b.getPanels().get(n), chart.getProperties(), false) + dx, b.scaleDepth(depth),
                chart.getProperties(), 1);
    }

    @Test
    void zonesBiozonesPicksAndBoundariesOfGamma() throws Exception {
        SBdb db = TestData.open("zones10");
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CHRONOZONE, null, b -> b.schID(TestData.CHRONO)),
                TestData.panel(cm, PanelType.LITHOZONE, null, b -> b.schID(TestData.LITHOSTRAT)),
                TestData.panel(cm, PanelType.MICROZONE, null, b -> b.schID(TestData.BIOZONE)),
                TestData.panel(cm, PanelType.SQPICK, null, b -> b.schID(TestData.SEQUENCE)));
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, "RIGHT", 0,
                new ChartTemplate.BlockOcc(bt.getID(), TestData.GAMMA, 0, TestData.INTERP, null, null));
        BufferedImage img = draw(chart);

        // chronozones, one 40 mm column per hierarchy: Neogene and Miocene from 1000 m, Oligocene over a gap
        // (unconformity at 1550-1600 m) onto the Eocene, no Priabonian, Ypresian at 1850-1950 m
        assertEquals(0xFFE619, rgb(img, chart, 1, 2, 1100));
        assertEquals(0xFFFF00, rgb(img, chart, 1, 42, 1100));
        assertEquals(0xFEC07A, rgb(img, chart, 1, 42, 1400));
        assertEquals(0xFDB46C, rgb(img, chart, 1, 42, 1700));
        int gap = rgb(img, chart, 1, 42, 1575);
        assertNotEquals(0xFEC07A, gap);
        assertNotEquals(0xFDB46C, gap);
        assertEquals(0xFCA773, rgb(img, chart, 1, 82, 1900));
        assertNotEquals(0xFDCDA1, rgb(img, chart, 1, 82, 1650));
        // lithostratigraphy: Hordaland Group over the Horda Formation; the NSR5 biozone
        assertEquals(0xC0C0C0, rgb(img, chart, 2, 2, 1700));
        assertEquals(0xD0D0D0, rgb(img, chart, 2, 42, 1700));
        assertEquals(0xCCFFCC, rgb(img, chart, 3, 2, 1700));

        // the boundaries: the Oligocene's base is unconformable, its top confident; the pick at 1600 m is SB 34
        PanelZoneBoundary base = (PanelZoneBoundary) objectAt(chart, 1, 42, 1550);
        assertEquals("Oligocene/" + Boundary.UNCF, base.getZone().getScheme().findUnitBase(base.getZone().getLowZone()).getName()
                + "/" + base.getZone().getBaseBnd());
        assertEquals(1550, base.getSample().getDepth(), 1e-6);
        PanelZoneBoundary top = (PanelZoneBoundary) objectAt(chart, 1, 42, 1300);
        assertEquals(Boundary.CONF, top.getZone().getTopBnd());
        SQPick pick = (SQPick) objectAt(chart, 4, 20, 1600);
        assertEquals("SB 34/" + Boundary.UNCF, pick.getSurface() + "/" + pick.getBnd());
        // the key lists the boundary types drawn
        assertEquals(EnumSet.of(Boundary.CONF, Boundary.UNCF), chart.getProperties().getKeyData().getBnds());
    }
}
