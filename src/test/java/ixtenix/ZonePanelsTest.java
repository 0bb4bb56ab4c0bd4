package ixtenix;

import static ixtenix.TestData.objectAt;
import static ixtenix.TestData.rgb;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

import com.stratadata.model3.scheme.Boundary;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.panel.PanelType;
import ixtenix.panel.PanelZoneBoundary;

import model3.SBdb;
import model3.SQPick;

/** Zones, biozones, sequence picks and zone boundaries drawn for a stored well. */
class ZonePanelsTest {

    @Test
    void zonesBiozonesPicksAndBoundariesOfGamma() throws Exception {
        SBdb db = TestData.open("zones");
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CHRONOZONE, null, b -> b.schID(TestData.CHRONO)),
                TestData.panel(cm, PanelType.LITHOZONE, null, b -> b.schID(TestData.LITHOSTRAT)),
                TestData.panel(cm, PanelType.MICROZONE, null, b -> b.schID(TestData.BIOZONE)),
                TestData.panel(cm, PanelType.SQPICK, null, b -> b.schID(TestData.SEQUENCE)));
        Chart chart = ChartFactory.createChart(bt, cm, db, null, null, "RIGHT", 0,
                new ChartTemplate.BlockOcc(bt.getID(), TestData.GAMMA, 0, TestData.INTERP, null, null));
        BufferedImage img = TestData.draw(chart);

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
