/*
 * Converts charts and templates held in legacy tables into current Chart and BlockTemplate objects
 * and checks the result. The legacy tables are loaded from a SQL script into an in-memory H2
 * database. The cache searches legacy entries by name and well patterns and by type. The converter
 * takes one found entry, a panel option and a project ID, and returns a Chart for a chart entry or
 * a BlockTemplate for a template entry. The checks cover the blocks, panel kinds, depth ranges,
 * shared panel templates, and header and key properties.
 */
package ixtenix.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;
import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlockBase;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.PanelKey;
import ixtenix.core.PanelOcc;
import ixtenix.panel.PanelType;
import ixtenix.panel.PanelWirelineLogProperties;

import model3.SBdb;

class LegacyChartConverterTest {
    private static SBdb db;
    private static ChartManager cm;
    /**
     * One cache is used by both tests.
     */
    private static LegacyChartCache cache = new LegacyChartCache();

    @BeforeAll
    static void load() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
        // so both tests see the loaded script.
        db = TestData.openUrl("jdbc:h2:mem:legacy;DB_CLOSE_DELAY=-1", "/ixtenix/legacy/legacy.sql");
        cm = new ChartManager(db);
    }

    /**
     * Looks up each occurrence's panel template through the shared manager and lists their kinds
     * in block order.
     */
    private static List<PanelType> types(BlockTemplate templ) throws Exception {
        List<PanelType> types = new ArrayList<>();
        for (PanelOcc occ : templ.getPanels()) {
            types.add(cm.getPanelTemplate(occ.getPanelID()).getType());
        }
        return types;
    }

    @Test
    void twoWellChartConvertsIntoTwoBlocksWithHeaderAndKey() throws Exception {
        // the well filter applies to charts only
        List<LegacyChart> found = cache.searchLegacyCharts(db, "%LEGACY%", "%alpha%", null);
        // The template has well "none" and is still found despite the "%alpha%" filter.
        assertEquals(List.of("Legacy Alpha chart/Alpha-1/CHART", "Legacy zones template/none/TEMPLATE"),
                found.stream().map(c -> c.name + "/" + c.wellName + "/" + c.type).toList());
        assertTrue(cache.searchLegacyCharts(db, null, "%beta%", LegacyChartType.CHART).isEmpty());

        // Project 7 is checked below: converting the chart makes well 42 a member of that project.
        Chart chart = (Chart) new LegacyChartConverter(db, cm, found.get(0), LegacyChartPanelOption.CREATE_TEMPLATES, 7).convertLegacyChart();
        assertEquals(60, chart.getProperties().header.height);
        assertEquals("Legacy header", chart.getProperties().header.title);
        assertEquals(PanelKey.Orientation.LEFT, chart.getProperties().key.orientation);

        List<ChartBlockBase> blocks = chart.getBlocks();
        assertEquals(2, blocks.size());
        ChartBlockBase alpha = blocks.get(0), beta = blocks.get(1);
        // The blocks follow the chart's wells in order, Alpha (41) and then Beta (42).
        assertEquals(List.of(41, 42), List.of(alpha.getWellID(), beta.getWellID()));
        assertEquals(List.of(PanelType.SCALE, PanelType.SAMPLES, PanelType.LITHOZONE), types(alpha.getTemplate()));
        assertEquals(List.of(PanelType.SAMPLES, PanelType.LITHOZONE), types(beta.getTemplate())); // the trailing blank is dropped
        // equal legacy panels share one stored panel template
        assertEquals(alpha.getTemplate().getPanels().get(1).getPanelID(), beta.getTemplate().getPanels().get(0).getPanelID());

        // depths in metres; all of Alpha's panels are in feet, so its block is too
        BlockProperties a = (BlockProperties) alpha.getProp(), b = (BlockProperties) beta.getProp();
        // 304.8 and 914.4 are 1000 and 3000 feet in metres (× 0.3048); the unit F records that the
        // block is shown in feet.
        assertEquals("F 304.8 914.4", a.getUnits() + " " + a.getMin() + " " + a.getMax());
        assertEquals("M 1200.0 2500.0", b.getUnits() + " " + b.getMin() + " " + b.getMax());
        assertTrue(db.getWellListService().isWellProjectMember(7, 42));
    }

    @Test
    void templateConvertsIntoBlockTemplate() throws Exception {
        LegacyChart legacy = cache.searchLegacyCharts(db, "legacy zones%", null, LegacyChartType.TEMPLATE).get(0);
        // Project 0 here; the result is a block template, not a chart.
        BlockTemplate templ = (BlockTemplate) new LegacyChartConverter(db, cm, legacy, LegacyChartPanelOption.CREATE_TEMPLATES, 0).convertLegacyChart();
        assertEquals(BlockType.WELL, templ.getType());
        // the biozone panel of a missing scheme is dropped
        assertEquals(List.of(PanelType.SCALE, PanelType.PALYZONE, PanelType.WLOG), types(templ));
        // The palynology zone panel keeps scheme 5.
        assertEquals(5, templ.getPanels().get(1).getSchID());
        PanelWirelineLogProperties log = (PanelWirelineLogProperties) cm.getPanelTemplate(templ.getPanels().get(2).getPanelID()).getProperties();
        // The wireline log definitions come across with their titles, keyed by mnemonic.
        assertEquals("Gamma ray", log.getDefs().get("GR").getTitle());
    }
}
