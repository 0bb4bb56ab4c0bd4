/*
 * Exercises chart creation and block-template maintenance against one database, which is opened
 * once and shared by both tests. The first test builds panel, block and chart templates, then
 * creates charts from a stored chart template and from a block template for a well. It saves a
 * caption change as a child template tied to that well, then checks that fresh managers, well-less
 * chart templates and a reordering of the parent's panels apply that override for that well only.
 * The second test preloads all parent block templates in a background task while capturing its
 * log, then merges donor templates into a target and checks every chart, panel and tab that
 * pointed at the donors.
 */
package ixtenix.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.stratadata.util.process.AbstractMultiStageProcess;
import com.stratadata.util.process.ProcessMessage;

import ixtenix.TestData;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.block.WellBlock;
import ixtenix.core.process.BlockTemplateMerge;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelType;
import ixtenix.panel.SBPanel;

import model3.SBdb;

/** Charts made from stored templates, block templates loaded in bulk and merged. */
class ChartCreationTest {
    /**
     * Shared by both tests; each test commits its own templates into it, so counts taken from the
     * database also include the other test's rows.
     */
    private static SBdb db;

    @BeforeAll
    static void open() throws Exception {
        db = TestData.open("chartcreate");
    }

    /**
     * Lists a block's panels as "TYPE:caption" in panel order. It casts to ChartBlock, so any
     * other ChartBlockBase would throw ClassCastException. A missing caption prints as "null",
     * which the assertions expect.
     */
    private static List<String> describe(ChartBlockBase block) {
        List<String> s = new ArrayList<>();
        for (SBPanel p : ((ChartBlock) block).getPanels()) {
            s.add(p.getPanelType().name() + ":" + p.getPanelOcc().getCaption());
        }
        return s;
    }

    @Test
    void chartsFromChartAndBlockTemplatesWithAWellOverride() throws Exception {
        ChartManager cm = new ChartManager(db);
        // Block a holds scale then blank, block b holds only blank; both are well blocks.
        PanelTemplate scale = TestData.panel(cm, PanelType.SCALE, null);
        PanelTemplate blank = TestData.panel(cm, PanelType.BLANK, null);
        BlockTemplate a = TestData.block(cm, BlockType.WELL, scale, blank);
        BlockTemplate b = TestData.block(cm, BlockType.WELL, blank);
        // Occurrences give block id, well, interpretation and caption, as the assertion below
        // reads them back: b for well 1, a for well 2, then a for well 1.
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(b.getID(), 1, 0, 1, null, "b1"),
                new ChartTemplate.BlockOcc(a.getID(), 2, 0, 1, null, "a2"), new ChartTemplate.BlockOcc(a.getID(), 1, 0, 1, null, "a1"));

        // from the stored chart template: blocks in template order, panels in block order
        ChartManager cm2 = new ChartManager(db);
        // A second manager builds the chart from what it loads itself rather than from the objects
        // cm created.
        Chart chart = ChartFactory.createChart(cm2.getChartTemplate(ct.getID()), db, cm2);
        // Blocks keep the occurrence order given above, each with its occurrence's well and
        // caption.
        assertEquals(List.of(b.getID() + "/1/b1", a.getID() + "/2/a2", a.getID() + "/1/a1"), chart.getBlocks().stream()
                .map(bl -> bl.getTemplate().getID() + "/" + bl.getWellID() + "/" + bl.getCaption()).toList());
        assertTrue(chart.getBlocks().get(0) instanceof WellBlock);
        // Block 1 is template a for well 2: scale then blank, neither with a caption.
        assertEquals(List.of("SCALE:null", "BLANK:null"), describe(chart.getBlocks().get(1)));

        // from the block template, for a well; a changed caption becomes the well's override
        Chart single = ChartFactory.createChart(cm2.getBlockTemplate(a.getID()), cm2, db, null, null, null, 0, new ChartTemplate.BlockOcc(a.getID(), 1, 0, 0, null, null));
        ChartBlock block = (ChartBlock) single.getBlockSingle();
        assertEquals(1, block.getWellID());
        // Only the second panel, the blank one, gets a caption.
        block.getPanels().get(1).setPanelOccProperty(PanelOcc.PROP_CAPTION, "Own blank");
        // The edited block becomes a child template; the row check below shows it is stored with
        // parent a and well 1.
        BlockTemplate child = (BlockTemplate) TemplateFactory.createChildTemplate(single, cm2, 1);
        db.commit();
        try (Statement stmt = db.getDatabase().createStatement();
                ResultSet rs = stmt.executeQuery("SELECT parent_id, well_id FROM chtblock WHERE block_id=" + child.getID())) {
            assertTrue(rs.next());
            // "a/1" means parent_id is a's id and well_id is 1.
            assertEquals(a.getID() + "/1", rs.getInt(1) + "/" + rs.getInt(2));
        }

        // a fresh manager uses the override for that well only, through both kinds of template
        ChartManager cm3 = new ChartManager(db);
        Chart again = ChartFactory.createChart(cm3.getChartTemplate(ct.getID()), db, cm3);
        assertEquals(List.of("SCALE:null", "BLANK:null"), describe(again.getBlocks().get(1)));
        // Block 1 is a for well 2 and keeps the defaults; block 2 is a for well 1 and shows the
        // override's caption.
        assertEquals(List.of("SCALE:null", "BLANK:Own blank"), describe(again.getBlocks().get(2)));
        // The well-1 block reports the child's id as its template, not a's.
        assertEquals(child.getID(), again.getBlocks().get(2).getTemplate().getID());
        // Passing well 1 directly, with no occurrence, also resolves to the override.
        Chart forWell = ChartFactory.createChart(cm3.getBlockTemplate(a.getID()), cm3, db, 1, 0, 0, null, null, null, null, 0);
        assertEquals(List.of("SCALE:null", "BLANK:Own blank"), describe(forWell.getBlockSingle()));

        // a chart template without wells, applied to a well
        ChartTemplate generic = TestData.chart(cm3, new ChartTemplate.BlockOcc(a.getID()), new ChartTemplate.BlockOcc(b.getID()));
        for (int well : new int[] {1, 2}) {
            Chart applied = ChartFactory.createChart(generic, cm3, db, well, 0, 0, null, null, null, null, 0);
            // Every block takes the well passed to createChart.
            assertEquals(List.of(well, well), applied.getBlocks().stream().map(ChartBlockBase::getWellID).toList());
            // Block 0 is a, so its blank panel carries the override only for well 1.
            assertEquals(well == 1 ? "BLANK:Own blank" : "BLANK:null", describe(applied.getBlocks().get(0)).get(1));
        }

        // the parent's new panel order reaches the well override, which keeps its own panel
        BlockTemplate parent = cm3.getBlockTemplate(a.getID());
        // Swaps the parent's two panels, scale and blank, and stores the new order.
        parent.updatePanels(db, BlockTemplate.createPanelOccUpdates(List.of(parent.getPanels().get(1), parent.getPanels().get(0))));
        db.commit();
        ChartManager cm4 = new ChartManager(db);
        assertEquals(List.of(blank.getID(), scale.getID()), cm4.getBlockTemplate(a.getID()).getPanelIDs());
        Chart reordered = ChartFactory.createChart(cm4.getBlockTemplate(a.getID()), cm4, db, 1, 0, 0, null, null, null, null, 0);
        // The override follows the parent's new order, and its caption stays on the blank panel,
        // now first.
        assertEquals(List.of("BLANK:Own blank", "SCALE:null"), describe(reordered.getBlockSingle()));
    }

    @Test
    void blockTemplatesLoadInBulkAndMerge() throws Exception {
        ChartManager cm = new ChartManager(db);
        PanelTemplate blank = TestData.panel(cm, PanelType.BLANK, null);
        PanelTemplate scale = TestData.panel(cm, PanelType.SCALE, null);
        // Target holds scale then blank, donor d1 blank then scale, donor d2 only scale; all are
        // scheme blocks.
        BlockTemplate target = TestData.block(cm, BlockType.SCHEME, scale, blank);
        BlockTemplate d1 = TestData.block(cm, BlockType.SCHEME, blank, scale);
        BlockTemplate d2 = TestData.block(cm, BlockType.SCHEME, scale);
        // The chart uses d1 for well 1, target for well 2 and d2 for well 2.
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(d1.getID(), 1, 0, 1, null, null),
                new ChartTemplate.BlockOcc(target.getID(), 2, 0, 1, null, null), new ChartTemplate.BlockOcc(d2.getID(), 2, 0, 1, null, null));
        // a depth-age panel whose header shows donor 1; chart tabs open on the donors
        PanelPropertiesBuilder pb = new PanelPropertiesBuilder(PanelType.DEPTHAGE, null);
        // The depth-age panel's member block is built from d1, so its stored properties name d1
        // until the merge repoints them.
        pb.mbrBlock((ChartBlock) ChartFactory.createBlock(db, d1));
        PanelTemplate depthAge = cm.addPanelTemplate(PanelType.DEPTHAGE, "Mg depth-age", null, TestData.PROJECT, pb.build(db, cm.getShapeStoreService()), null, true);
        int me = db.getUserID();
        try (Statement stmt = db.getDatabase().createStatement()) {
            // Three preference rows for this user: tab 1 holds d1 and target, tab 2 holds d2.
            stmt.execute("INSERT INTO chtpref_sch VALUES (" + me + ", 1, " + d1.getID() + "), (" + me + ", 1, " + target.getID() + "), ("
                    + me + ", 2, " + d2.getID() + ")");
        }
        db.commit();

        // bulk load: every parent, its panels in order, logged with their number
        List<LogRecord> logged = new ArrayList<>();
        // Collects every record from the task's logger; it is removed again once the task has
        // finished.
        Handler h = new Handler() {
            @Override public void publish(LogRecord r) { logged.add(r); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        Logger.getLogger(BlockTemplateBulkLoadTask.class.getName()).addHandler(h);
        // The task hands its result to the callback; completing the future with it lets the test
        // block here, and get throws TimeoutException after 20 seconds.
        CompletableFuture<Collection<BlockTemplateParent>> loaded = new CompletableFuture<>();
        new BlockTemplateBulkLoadTask(new ChartManager(db), loaded::complete).execute();
        Collection<BlockTemplateParent> all = loaded.get(20, TimeUnit.SECONDS);
        Logger.getLogger(BlockTemplateBulkLoadTask.class.getName()).removeHandler(h);
        // Counted from the database because the other test may also have stored parent templates.
        int parents = TestData.queryInt(db, "SELECT count(*) FROM chtblock WHERE parent_id IS NULL");
        assertEquals(parents, all.size());
        // The logged message is a MessageFormat pattern, so it is formatted with its parameters
        // before comparing.
        assertEquals("Preloaded " + parents + " block templates", java.text.MessageFormat.format(logged.get(0).getMessage(), logged.get(0).getParameters()));
        BlockTemplateParent d1Loaded = all.stream().filter(t -> t.getID() == d1.getID()).findFirst().orElseThrow();
        // The preloaded d1 lists its panels in stored order: blank, then scale.
        assertEquals(List.of(blank.getID(), scale.getID()), d1Loaded.getPanelIDs());

        // merge the donors into the target
        ChartManager cm2 = new ChartManager(db);
        BlockTemplateParent t2 = cm2.getParentBlockTemplate(target.getID());
        List<ProcessMessage> asked = new ArrayList<>();
        // The donor list also contains the target itself, yet only the two donors are reported
        // deleted.
        BlockTemplateMerge merge = new BlockTemplateMerge(cm2, db, t2,
                List.of(cm2.getParentBlockTemplate(d1.getID()), cm2.getParentBlockTemplate(d2.getID()), t2));
        // Answers YES to every question and records it; exactly one is expected, naming d1 in
        // bold.
        AbstractMultiStageProcess.ProcessResult result = merge.run(m -> {
            asked.add(m);
            return ProcessMessage.Response.YES;
        });
        assertEquals(AbstractMultiStageProcess.ResultType.SUCCESS, result.type(), result.message());
        // The three occurrences sit in one chart, so one chart is reported updated.
        assertEquals("Merge successful.\n2 block templates deleted.\n1 charts updated.", result.message());
        assertEquals(1, asked.size());
        assertTrue(asked.get(0).message().contains("<b>" + d1.getName() + "</b>"), asked.get(0).message());
        ChartManager cm3 = new ChartManager(db);
        // All three occurrences now point at the target.
        assertEquals(List.of(target.getID(), target.getID(), target.getID()),
                cm3.getChartTemplate(ct.getID()).getBlocks().stream().map(ChartTemplate.BlockOcc::getBlockID).toList());
        assertNull(cm3.getBlockTemplate(d1.getID()));
        assertNull(cm3.getBlockTemplate(d2.getID()));
        assertEquals(List.of(ct.getID()), cm3.searchCharts(target.getID(), true).stream().map(ChartTemplate::getID).toList());
        assertEquals(List.of(depthAge.getID()), cm3.searchPanels(target.getID()).stream().map(PanelTemplate::getID).toList());
        // The depth-age panel's member block template is now the target instead of d1.
        assertEquals(target.getID(), cm3.getPanelTemplate(depthAge.getID()).getProperties().getBlockMbrTemplateID());
        // Tab 1 held both d1 and target; after the merge each tab lists the target once, giving
        // one entry per tab.
        assertEquals(List.of("1/" + me, "2/" + me), cm3.getTabs(cm3.getParentBlockTemplate(target.getID())).stream().map(t -> t[0] + "/" + t[1]).sorted().toList());

        // a donor of another type than the target is refused
        BlockTemplate well = TestData.block(cm3, BlockType.WELL, scale);
        // A scheme template offered as donor to a well template makes the merge fail.
        result = new BlockTemplateMerge(cm3, db, cm3.getParentBlockTemplate(well.getID()), List.of(cm3.getParentBlockTemplate(target.getID())))
                .run(m -> ProcessMessage.Response.YES);
        assertEquals(AbstractMultiStageProcess.ResultType.FAIL, result.type(), result.message());
        // After the failed merge, the chart still refers only to the target.
        assertEquals(List.of(target.getID()), new ChartManager(db).getChartTemplate(ct.getID()).getBlocks().stream()
                .map(ChartTemplate.BlockOcc::getBlockID).distinct().toList());
    }
}
