/*
 * Checks that chart, block and panel templates, correlation templates and chart tags survive a
 * round trip through the database. Each test builds objects through one ChartManager, stores them
 * and commits, then reads them back by ID through a new ChartManager and compares the values. The
 * first test goes on to cover renames, panel-list and property updates, name clashes, searches and
 * deletion. Deletion is checked by row counts that include the member and access rows. All tests
 * share one database opened once before any of them runs.
 */
package ixtenix.core;

import static ixtenix.TestData.queryInt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.stratadata.model3.event.EventType;

import ixtenix.TestData;
import ixtenix.block.BlockType;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.panel.PanelType;
import ixtenix.tag.ChartTag;
import ixtenix.tag.ChartTagTemplate;

import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;

/** Chart, block, panel and correlation templates and chart tags kept in the database. */
class TemplateStorageTest {
    /**
     * Project ID for every template made here; the name checks below pass project 0 to show that
     * names only clash within one project.
     */
    private static final int P = TestData.PROJECT;
    /**
     * Shared by every test in the class, so rows one test leaves behind stay visible to the
     * others. The whole-table counts at the end of each test hold only if no other test leaves
     * rows in those tables.
     */
    private static SBdb db;

    @BeforeAll
    static void open() throws Exception {
        db = TestData.open("templstore");
    }

    /**
     * Flattens a block's panel occurrences into "panelID:caption:orientation" strings in getPanels
     * order. Two blocks can then be compared by value with one assertEquals, for example
     * "12:<Depth> of <Well name>:Top".
     */
    private static List<String> occs(BlockTemplate bt) {
        List<String> s = new ArrayList<>();
        for (PanelOcc o : bt.getPanels()) {
            s.add(o.getPanelID() + ":" + o.getCaption() + ":" + o.getCapOrient());
        }
        return s;
    }

    @Test
    void templatesStoreReadBackUpdateSearchAndDelete() throws Exception {
        // Builds a WELL block holding the blank panel and then the scale panel, and a chart that
        // places that block twice, for the Alpha and Beta wells, captioned First and Second.
        ChartManager cm = new ChartManager(db);
        PanelTemplate scale = TestData.panel(cm, PanelType.SCALE, null);
        PanelTemplate blank = TestData.panel(cm, PanelType.BLANK, null);
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, blank, scale);
        // The 3 comes back from getSchID and the three property strings from getProperties,
        // getHeaderProperties and getKeyProperties in the check below.
        ChartTemplate ct = new ChartTemplate(cm, 0, "St chart", "chart comments", P, 0, "chart props", 3, "header props", "key props", null, 0);
        ct.addOcc(new ChartTemplate.BlockOcc(bt.getID(), TestData.ALPHA, 0, 0, null, "First"));
        ct.addOcc(new ChartTemplate.BlockOcc(bt.getID(), TestData.BETA, 0, 0, null, "Second"));
        // Only the chart is stored here. The panel and block templates are also read back by ID
        // below, so the TestData helpers must already have stored them.
        ct.store(db);
        db.commit();

        // a fresh manager reads them back the same
        ChartManager cm2 = new ChartManager(db);
        PanelTemplate scale2 = cm2.getPanelTemplate(scale.getID());
        assertEquals(scale.getProperties().getPropertiesString(), scale2.getProperties().getPropertiesString());
        assertEquals(scale.getName(), scale2.getName());
        BlockTemplate bt2 = cm2.getBlockTemplate(bt.getID());
        assertEquals(occs(bt), occs(bt2));
        ChartTemplate ct2 = cm2.getChartTemplate(ct.getID());
        // Joining five fields with "/" lets one assertion cover the whole description.
        assertEquals("St chart/chart props/3/header props/key props",
                ct2.getName() + "/" + ct2.getProperties() + "/" + ct2.getSchID() + "/" + ct2.getHeaderProperties() + "/" + ct2.getKeyProperties());
        // The block occurrences come back in the order they were added.
        assertEquals(List.of("First", "Second"), ct2.getBlocks().stream().map(ChartTemplate.BlockOcc::getCaption).toList());

        // duplicate names are refused, other kinds and names are free
        assertThrows(InvalidFieldException.class, () -> ChartManager.checkNewTemplateName(db, " " + bt.getName().toLowerCase(), BlockType.WELL, P));
        // The block-name check ignores the leading space and the case: " st block…" still clashes
        // with the block's name for the same kind and project. A null kind clashes with the
        // chart's name.
        assertThrows(InvalidFieldException.class, () -> ChartManager.checkNewTemplateName(db, "St chart", null, P));
        assertThrows(InvalidFieldException.class, () -> ChartManager.checkNewTemplateName(db, scale.getName(), PanelType.SCALE, P));
        // Both of these pass, so a name is only refused within the same kind and the same project.
        ChartManager.checkNewTemplateName(db, bt.getName(), BlockType.SCHEME, P);
        ChartManager.checkNewTemplateName(db, bt.getName(), BlockType.WELL, 0);
        // Storing a new block under a taken name is refused as well, not just the explicit check.
        assertThrows(InvalidFieldException.class, () -> TemplateFactory.newBlockTemplate(cm2, BlockType.WELL, bt.getName(), "", P).store(db));

        // updates: names, the panel list (its caption has a word that is no field), a panel's properties
        assertTrue(bt2.updateDescr(db, "St block renamed", "new comments", P, 0));
        // Each rename reports true.
        assertTrue(ct2.updateDescr(db, "St chart renamed", "", P, 0));
        bt2.getPanels().get(1).setProperty(PanelOcc.PROP_CAPTION, "<Depth> of <Well name>");
        // Only the scale occurrence is passed in, and after reading back the block holds just that
        // one. The list given therefore becomes the block's whole panel list, and the blank
        // occurrence is dropped.
        bt2.updatePanels(db, BlockTemplate.createPanelOccUpdates(List.of(bt2.getPanels().get(1))));
        PanelTemplate blank2 = cm2.getPanelTemplate(blank.getID());
        // Changes the blank panel's first property to 42; update then writes it, and the
        // properties strings are compared after the reload.
        blank2.updateProperty(42f, 0);
        blank2.update(db);
        // Committed before the new manager reads, so the reload sees the updates.
        db.commit();
        ChartManager cm3 = new ChartManager(db);
        BlockTemplate bt3 = cm3.getBlockTemplate(bt.getID());
        assertEquals("St block renamed", bt3.getName());
        assertEquals("St chart renamed", cm3.getChartTemplate(ct.getID()).getName());
        assertEquals(List.of(scale.getID() + ":<Depth> of <Well name>:Top"), occs(bt3));
        assertEquals(blank2.getProperties().getPropertiesString(), cm3.getPanelTemplate(blank.getID()).getProperties().getPropertiesString());

        // search by name and by use
        List<BlockTemplateInfo> found = new ArrayList<>();
        // The pattern "st block%" is lower case yet matches "St block renamed", so this search
        // ignores case. The date window from yesterday to tomorrow takes in rows written during
        // this run.
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery(BlockTemplateLoadingHelper.getBlockSearchString(db, BlockType.WELL, "st block%", P,
                        LocalDate.now().minusDays(1), LocalDate.now().plusDays(1), db.getUserID()))) {
            while (rs.next()) {
                // The type column holds the enum constant's name, so valueOf turns it back into a
                // BlockType.
                BlockTemplateInfo info = new BlockTemplateInfo(rs.getInt("block_id"), rs.getInt("proj_id"), BlockType.valueOf(rs.getString("type")),
                        rs.getString("descr"), rs.getString("comments"), new model3.Audit(rs, ""), rs.getInt("acm"));
                info.setnMbrs(rs.getInt("nmbrs"));
                found.add(info);
            }
        }
        // "/1" is the member count: only the scale panel is left after the update.
        assertEquals(List.of("St block renamed/1"), found.stream().map(i -> i.getName() + "/" + i.getnMbrs()).toList());
        // Finds the chart that uses the block.
        assertEquals(List.of(ct.getID()), cm3.searchCharts(bt.getID(), false).stream().map(ChartTemplate::getID).toList());
        // Finds the blocks that contain a given panel: the scale panel is still in the block, the
        // blank one no longer is.
        assertEquals(List.of(bt.getID()), cm3.searchBlocks(scale.getID()).stream().map(BlockTemplate::getID).toList());
        assertTrue(cm3.searchBlocks(blank.getID()).isEmpty());

        // a panel template still in a block refuses deletion; delete removes members and access rows
        assertThrows(SBException.class, () -> cm3.deletePanelTemplate(scale.getID()));
        // Access rows are inserted directly so the deletes can be shown to remove them. The
        // deletion order matters: the scale panel can be deleted only once the block that holds it
        // is gone.
        try (Statement stmt = db.getDatabase().createStatement()) {
            stmt.execute("INSERT INTO chart_acl VALUES (" + ct.getID() + ", " + db.getUserID() + ")");
            stmt.execute("INSERT INTO chtblock_acl VALUES (" + bt.getID() + ", " + db.getUserID() + ")");
            stmt.execute("INSERT INTO chtpanl_acl VALUES (" + blank.getID() + ", " + db.getUserID() + ")");
        }
        cm3.deleteTemplate(cm3.getChartTemplate(ct.getID()));
        cm3.deleteTemplate(bt3);
        cm3.deletePanelTemplate(scale.getID());
        cm3.deletePanelTemplate(blank.getID());
        db.commit();
        // The counts can't be negative, so a sum of zero means every table is empty for these IDs.
        // The access tables are counted whole.
        assertEquals(0, queryInt(db, "SELECT count(*) FROM chart WHERE chart_id=" + ct.getID())
                + queryInt(db, "SELECT count(*) FROM chtmbr WHERE chart_id=" + ct.getID()) + queryInt(db, "SELECT count(*) FROM chart_acl")
                + queryInt(db, "SELECT count(*) FROM chtblock WHERE block_id=" + bt.getID())
                + queryInt(db, "SELECT count(*) FROM chtblockmbr WHERE block_id=" + bt.getID()) + queryInt(db, "SELECT count(*) FROM chtblock_acl")
                + queryInt(db, "SELECT count(*) FROM chtpanl WHERE panel_id IN (" + scale.getID() + "," + blank.getID() + ")")
                + queryInt(db, "SELECT count(*) FROM chtpanl_acl"));
        // A new manager finds nothing for the deleted ID.
        assertNull(new ChartManager(db).getChartTemplate(ct.getID()));
    }

    @Test
    void correlationTemplateStoresReadsBackUpdatesAndDeletes() throws Exception {
        // newStoredInstance writes the template at once: a second instance named "st events" is
        // then refused, again ignoring case.
        CorrelationTemplate corr = CorrelationTemplate.newStoredInstance(db, CorrelationType.EVENT, "St events", "c", 0);
        assertThrows(InvalidFieldException.class, () -> CorrelationTemplate.newStoredInstance(db, CorrelationType.EVENT, "st events", "c", 0));
        corr.addCorrelationLine(new EventLine(db.getSBEvent(1), EventType.TOP, null));
        // Lines are written by their own call, separately from the description.
        corr.storeLines(db);
        corr.updateDescr(db, "St events 2", "c2", 0);
        CorrelationTemplate other = CorrelationTemplate.newStoredInstance(db, CorrelationType.EVENT, "St other", "", 0);
        // A rename onto a taken name is refused too.
        assertThrows(InvalidFieldException.class, () -> other.updateDescr(db, "St events 2", "", 0));
        // Deleted here so that the whole-table counts after the second delete can reach zero.
        other.delete(db);
        db.commit();

        CorrelationTemplate back = new ChartManager(db).getCorrTemplate(corr.getID());
        assertEquals("St events 2/c2/EVENT", back.getName() + "/" + back.getComments() + "/" + back.getType().name());
        // The stored event line reads back equal to the one added.
        assertEquals(corr.getLineList(), back.getLineList());
        try (Statement stmt = db.getDatabase().createStatement()) {
            stmt.execute("INSERT INTO chartcorr_acl VALUES (" + corr.getID() + ", " + db.getUserID() + ")");
        }
        back.delete(db);
        db.commit();
        // Whole-table counts: the template, its event lines and its access row must all be gone.
        assertEquals(0, queryInt(db, "SELECT count(*) FROM chartcorr") + queryInt(db, "SELECT count(*) FROM chtln_ev")
                + queryInt(db, "SELECT count(*) FROM chartcorr_acl"));
        assertNull(new ChartManager(db).getCorrTemplate(corr.getID()));
    }

    @Test
    void chartTagsAreStoredWithTheChartAndReadBack() throws Exception {
        // A one-panel WELL block placed once for the Alpha well; the chart built from it gives the
        // tag a block to anchor to.
        ChartManager cm = new ChartManager(db);
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null));
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(bt.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null));
        Chart chart = ChartFactory.createChart(ct, db, cm);
        // This tag is anchored to the first block with order 0, bounds, a depth of 1500 and a
        // target depth of 1800. The one after it has no anchor and order 1.
        ChartTag anchored = new ChartTag(chart.getBlocks().get(0), 0, new Rectangle2D.Float(10, 20, 30, 8), 1500f, null, null, 1800f, null, "At depth", ChartProperties.FontSizeExtended.XL);
        ChartTag loose = new ChartTag(null, 1, new Rectangle2D.Float(5, 5, 20, 6), null, null, null, null, null, "Free", ChartProperties.FontSizeExtended.SMALL);
        Set<ChartTagTemplate> tags = new HashSet<>(List.of(new ChartTagTemplate(ct.getID(), anchored, chart), new ChartTagTemplate(ct.getID(), loose, chart)));
        // The chart's blocks, correlations and properties are passed back unchanged, so only the
        // tag set differs.
        ct.update(db, ct.getBlocks(), ct.getCorrOccs(), ct.getCorrStdOccs(), tags, ct.getProperties(), null, null, 0);
        db.commit();

        ChartManager cm2 = new ChartManager(db);
        // The chart is rebuilt from a template loaded by a new manager, so the tags below come
        // from the database.
        Chart back = ChartFactory.createChart(cm2.getChartTemplate(ct.getID()), db, cm2);
        List<ChartTag> read = new ArrayList<>(back.getTags());
        // The tags went in through a HashSet, so the order they come back in is not relied on;
        // sorting by order puts the anchored tag first.
        read.sort((a, b) -> a.getOrder() - b.getOrder());
        assertEquals(2, read.size());
        assertEquals("At depth", read.get(0).getText());
        // The anchor is matched to a block of the rebuilt chart, not to the one it was created
        // with.
        assertEquals(back.getBlocks().get(0), read.get(0).getAnchorBlock());
        assertEquals(1500f, read.get(0).getDepth());
        assertEquals(1800f, read.get(0).getTargetDepth());
        assertEquals(new Rectangle2D.Float(10, 20, 30, 8), read.get(0).getBounds2D());
        assertEquals("Free", read.get(1).getText());
        assertNull(read.get(1).getAnchorBlock());
        // Comparing the properties strings covers the font size and the other settings of the
        // loose tag.
        assertEquals(loose.getPropertiesString(), read.get(1).getPropertiesString());
    }
}
