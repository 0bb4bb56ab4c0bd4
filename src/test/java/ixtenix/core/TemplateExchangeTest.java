/*
 * Tests that a chart template exported to a file and imported into another database keeps its
 * content and draws the same, and that merging taxa and deleting a well rewrite the stored
 * templates. The describe helper turns a template into strings that replace database ids with well
 * codes, interpretation descriptions and template contents, so templates from two differently
 * numbered databases can be compared with one assertEquals. microPanel builds the taxon panels
 * that both tests use. ChartContainerAdapter records the deletion notices the manager sends while
 * a well is deleted.
 */
package ixtenix.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.stratadata.model3.event.EventType;

import ixtenix.TestData;
import ixtenix.block.BlockType;
import ixtenix.correlation.CorrStdOcc;
import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.correlation.CorrelationScope;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationType;
import ixtenix.correlation.EventLine;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;
import ixtenix.panel.spatial.SBShapeStore;
import ixtenix.panel.spatial.SBShapeStore.StoreType;
import ixtenix.panel.spatial.ShapeDataStoreProvider;
import ixtenix.tag.ChartTagTemplate;

import model3.SBdb;

/** Exchange files of chart templates and the maintenance calls on stored templates. */
class TemplateExchangeTest {

    /**
     * Builds a micro panel template on the given synonymy scheme with one taxon inner panel per
     * spec id, in argument order. For example, microPanel(cm, 0, 101, 102) gives two inner panels
     * filtering taxa 101 and 102.
     */
    private static PanelTemplate microPanel(ChartManager cm, int synSchID, int... specIDs) throws Exception {
        PanelTemplate templ = TestData.panel(cm, PanelType.MICRO, null, b -> {
            b.synSchID(synSchID);
            for (int specID : specIDs) {
                PanelTaxonOcc occ = new PanelTaxonOcc(PanelTaxonType.TAXON, false, null, null, false);
                try {
                    occ.specID(specID, cm.sbdb);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
                b.innerPanel(occ);
            }
        });
        return templ;
    }

    /** Everything a chart template holds, with wells by code and templates by name and content. */
    private static List<String> describe(ChartManager cm, ChartTemplate ct) throws Exception {
        // The ids of the chart's own scheme and of the properties strings are kept as they are.
        // Block, panel and correlation ids are replaced by the content of the templates they point
        // to, because an import gives those templates new ids.
        List<String> d = new ArrayList<>(Arrays.asList(ct.getName(), ct.getComments(), ct.getProperties(), ct.getHeaderProperties(),
                ct.getKeyProperties(), String.valueOf(ct.getSchID())));
        for (ChartTemplate.BlockOcc occ : ct.getBlocks()) {
            BlockTemplate bt = cm.getBlockTemplate(occ.getBlockID());
            d.add(bt.getName() + "/" + bt.getType() + "/" + cm.sbdb.getWell(occ.getWellID()).getWellCode() + "/"
                    + cm.sbdb.getInterp(occ.getInterpID()).getDescription() + "/"
                    + occ.getProps() + "/" + occ.getCaption());
            for (PanelOcc po : bt.getPanels()) {
                PanelTemplate pt = cm.getPanelTemplate(po.getPanelID());
                d.add(po.getCaption() + "/" + po.getCapOrient() + "/" + pt.getType() + "/" + pt.getName() + "/" + pt.getComments() + "/"
                        + pt.getProperties().getPropertiesString() + "/" + pt.getProperties().getSynSchID());
                if (pt.getProperties() instanceof PanelTaxonGroupProperties tp) {
                    tp.getInnerPanels().forEach(occ2 -> d.add("filter " + occ2.getFilter()));
                }
            }
        }
        for (CorrTemplateOcc occ : ct.getCorrOccs()) {
            CorrelationTemplate corr = cm.getCorrTemplate(occ.getCorrschID());
            // The insert string holds ",corrschID,interpID,", and that part is rewritten to
            // ",?,<interpretation description>,". The string then compares equal even though both
            // ids differ after an import.
            d.add(corr.getName() + "/" + corr.getType() + "/" + corr.getLineList() + "/" + occ.getDbInsertString(cm.sbdb, 0)
                    .replace("," + occ.getCorrschID() + "," + occ.getInterpID() + ",", ",?," + cm.sbdb.getInterp(occ.getInterpID()).getDescription() + ","));
        }
        ct.getCorrStdOccs().forEach(occ -> d.add(occ.getDbInsertString(cm.sbdb, 0)));
        // The tags are sorted, so the comparison does not depend on the order in which
        // getTagTemplates returns them.
        Set<String> tags = new TreeSet<>();
        for (ChartTagTemplate t : ct.getTagTemplates()) {
            // Setting the chart id to 0 changes the tag object itself. It makes hashCode, which is
            // part of the description, independent of which chart owns the tag.
            t.setChartId(0);
            tags.add(t.getBlockNo() + "/" + t.getOrder() + "/" + t.getPosX() + "/" + t.getPosDepth() + "/" + t.getTargetLat() + "/" + t.getText()
                    + "/" + t.getProperties() + "/" + t.hashCode());
        }
        d.addAll(tags);
        return d;
    }

    @Test
    void chartTemplateWrittenToXmlReadsBackTheSameInAnEmptyDatabase(@TempDir Path dir) throws Exception {
        // This test builds a source chart with two well blocks, two map blocks, an event
        // correlation, a standard correlation and two tags. It exports the chart, imports it into
        // a renumbered database, and checks the content, the ids and a pixel-identical drawing.
        SBdb src = TestData.open("xchgsrc");
        // Alpha's code and the interpretation's description hold XML's special characters, in both databases
        String[] xmlChars = {"UPDATE wells SET well_code = 'A&<\"1' WHERE well_id = 1", "UPDATE interp SET descr = 'Final & \"<revised>\"'"};
        TestData.exec(src, xmlChars);
        ChartManager cm = new ChartManager(src);
        // This is a WELL block with a scale panel and a micro panel on taxon 101.
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null), microPanel(cm, 9, 101)); // with synonymy scheme 9
        File shp = TestData.writeShapefile(dir, "xchg" + System.nanoTime(), 1.3, 57.3, 1.7, 57.7); // around Alpha
        // The store is saved in the source database, so its id becomes part of the shape panel's
        // properties.
        SBShapeStore store = cm.getShapeStoreService().storeShapeStore(SBShapeStore.createShapeStore(StoreType.FILE, "Licence", shp.getPath(), true));
        BlockTemplate map = TestData.block(cm, BlockType.MAP, TestData.panel(cm, PanelType.SHAPE, null, b -> b.shapeStoreID(store.getShapeStoreID())));
        CorrelationTemplate corr = CorrelationTemplate.newStoredInstance(src, CorrelationType.EVENT, "Ex events", "", TestData.PROJECT);
        corr.addCorrelationLine(new EventLine(src.getSBEvent(5), EventType.TOP, null));
        corr.storeLines(src);
        // block occurrences without properties fit their data, Beta's map keeps its own (data range Hordaland to Rogaland);
        // the correlations have the default style (null)
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(bt.getID(), TestData.ALPHA, 0, TestData.INTERP, null, "First"),
                new ChartTemplate.BlockOcc(bt.getID(), TestData.GAMMA, 0, TestData.INTERP, null, "Third & last"),
                new ChartTemplate.BlockOcc(map.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(map.getID(), TestData.BETA, 0, TestData.INTERP,
                        "WGS84|150.0|150.0|1.0|2.5|57.0|58.0|AGE|0.0|0.0|LITHOSTRAT|61|0|8.0|BOTTOMLEFT|62|0|0|0|0", null));
        // This replaces the chart's correlations, standard correlations and tags and sets its
        // properties, header properties, key properties and scheme in one call, keeping the same
        // block occurrences.
        ct.update(src, ct.getBlocks(), Set.of(new CorrTemplateOcc(corr.getID(), TestData.INTERP, true, null, null, 100, true, false)),
                Set.of(new CorrStdOcc(CorrelationType.EVENT, CorrelationScope.ALL, EnumSet.of(EventType.TOP), true, null, 0, 100, true, false)),
                Set.of(new ChartTagTemplate(ct.getID(), 1, 0, 30, 8, 10, 20, 1500f, null, null, null, null, 1800f, 2.5f, null, "At <depth>",
                        "PANEL|FFFF00|000000|1|0.3"), new ChartTagTemplate(ct.getID(), null, 1, 20, 6, 5, 5, null, null, null, null, null, null,
                        null, null, "Free", "SMALL")), "chart props", "40|1|1|1|0|1|1|0|0|1|0|TOP|Exchange", "RIGHT", TestData.CHRONO);
        src.commit();
        File file = dir.resolve("chart.zip").toFile();
        // New managers read back the committed template for both the export and the reference
        // drawing, rather than reusing the instances built above.
        new ChartManager(src).exportChartTemplate(new ChartManager(src).getChartTemplate(ct.getID()), file);
        BufferedImage drawn = TestData.draw(ChartFactory.createChart(new ChartManager(src).getChartTemplate(ct.getID()), src, new ChartManager(src)));

        // the other database numbers its wells and interpretations otherwise (in all its tables), already uses the template ids for
        // others and the shape store's id for another store; the shapefile's copy that the source unpacked is gone
        SBdb dst = TestData.open("xchgdst");
        List<String> renumber = new ArrayList<>();
        // Lists every public table that has a WELL_ID or INTERP_ID column. Each well id is shifted
        // by 10, and the test interpretation is moved to id 7, so that ids from the exported file
        // would point at the wrong rows.
        try (Statement stmt = dst.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery("SELECT table_name, column_name FROM "
                + "information_schema.columns WHERE table_schema = 'PUBLIC' AND column_name IN ('WELL_ID', 'INTERP_ID')")) {
            while (rs.next()) {
                renumber.add("UPDATE " + rs.getString(1) + (rs.getString(2).equals("WELL_ID") ? " SET well_id = well_id + 10"
                        : " SET interp_id = 7 WHERE interp_id = " + TestData.INTERP));
            }
        }
        TestData.exec(dst, xmlChars);
        TestData.exec(dst, renumber.toArray(String[]::new));
        ChartManager dstCM = new ChartManager(dst);
        TestData.block(dstCM, BlockType.SCHEME, TestData.panel(dstCM, PanelType.BLANK, null));
        dstCM.getShapeStoreService().storeShapeStore(SBShapeStore.createShapeStore(StoreType.FILE, "Elsewhere",
                TestData.writeShapefile(dir, "xchg" + System.nanoTime(), 3.3, 56.0, 3.6, 56.2).getPath(), true));
        // Deletes the source's unpacked shapefile directory under the system temp dir, so the
        // shape drawn after the import cannot come from that copy.
        FileUtils.deleteDirectory(new File(System.getProperty("java.io.tmpdir"), ShapeDataStoreProvider.TEMP_DIR_NAME + "/" + store.getUrl()));
        ChartTemplate imported = dstCM.importChartTemplate(file, TestData.PROJECT);
        dst.commit();
        ChartManager fresh = new ChartManager(dst);
        ChartTemplate back = fresh.getChartTemplate(imported.getID());
        // Content must match once ids are replaced by codes, descriptions and template contents.
        assertEquals(describe(new ChartManager(src), new ChartManager(src).getChartTemplate(ct.getID())), describe(fresh, back));
        // The blocks come in the order Alpha, Gamma, Alpha, Beta. With the shift of 10, the ids
        // become 11, 13, 11 and 12.
        assertEquals(List.of(11, 13, 11, 12), back.getBlocks().stream().map(ChartTemplate.BlockOcc::getWellID).toList());
        assertEquals(7, back.getBlocks().get(0).getInterpID());
        assertNotEquals(bt.getID(), back.getBlocks().get(0).getBlockID());

        // drawn as the source is: the wells' data, the correlation lines and the shape (in its default cyan fill)
        Chart chart = ChartFactory.createChart(back, dst, fresh);
        BufferedImage again = TestData.draw(chart);
        assertEquals(drawn.getWidth() + "x" + drawn.getHeight(), again.getWidth() + "x" + again.getHeight());
        // The full ARGB pixel arrays must be identical, not just the image size.
        assertArrayEquals(drawn.getRGB(0, 0, drawn.getWidth(), drawn.getHeight(), null, 0, drawn.getWidth()),
                again.getRGB(0, 0, again.getWidth(), again.getHeight(), null, 0, again.getWidth()));
        // At least 101 cyan pixels over the whole chart area show that the shape was drawn from
        // the imported shape store.
        assertTrue(TestData.count(again, Color.CYAN, 0, chart.getSize().getWidth() - 1, 0, chart.getSize().getHeight() - 1) > 100);

        // a second import into the same database takes free names
        assertEquals(ct.getName() + " (1)", dstCM.importChartTemplate(file, TestData.PROJECT).getName());
    }

    @Test
    void mergingTaxaAndDeletingWellsChangeTheStoredTemplates() throws Exception {
        SBdb db = TestData.open("maint");
        ChartManager cm = new ChartManager(db);
        PanelTemplate micro = microPanel(cm, 0, 101, 102);
        BlockTemplate well = TestData.block(cm, BlockType.WELL, micro);
        BlockTemplate scheme = TestData.block(cm, BlockType.SCHEME);
        // Alpha appears in a well block and a scheme block, and Beta only in a well block. The
        // onlyAlpha chart has nothing but Alpha.
        ChartTemplate both = TestData.chart(cm, new ChartTemplate.BlockOcc(well.getID(), TestData.ALPHA, 0, 0, null, null),
                new ChartTemplate.BlockOcc(scheme.getID(), TestData.ALPHA, 0, 0, null, null),
                new ChartTemplate.BlockOcc(well.getID(), TestData.BETA, 0, 0, null, null));
        ChartTemplate onlyAlpha = TestData.chart(cm, new ChartTemplate.BlockOcc(well.getID(), TestData.ALPHA, 0, 0, null, null));

        // merging taxon 101 into 102: the panel template refers to 102 only, in memory and once read again
        cm.mergeTaxa(db.getTaxon(101), db.getTaxon(102));
        db.commit();
        List<PanelTaxonOcc> inner = ((PanelTaxonGroupProperties) micro.getProperties()).getInnerPanels();
        assertSame(db.getTaxon(102), inner.get(0).getFilter());
        // A second connection to the same named in-memory H2 database reads the committed state.
        // DB_CLOSE_DELAY=-1 keeps that database alive between connections.
        SBdb again = new SBdb("jdbc:h2:mem:maint;DB_CLOSE_DELAY=-1", "TST");
        List<PanelTaxonOcc> read = ((PanelTaxonGroupProperties) new ChartManager(again).getPanelTemplate(micro.getID()).getProperties()).getInnerPanels();
        // Both inner panels now filter taxon 102. The merge keeps two entries rather than
        // collapsing them into one.
        assertEquals(List.of(again.getTaxon(102), again.getTaxon(102)), read.stream().map(PanelTaxonOcc::getFilter).toList());

        // deleting Alpha: its well blocks leave the charts, the scheme block loses the well, the chart left empty goes
        List<Integer> deleted = new ArrayList<>();
        cm.addChartContainer(new ChartContainerAdapter(deleted));
        cm.deleteWell(TestData.ALPHA);
        db.commit();
        ChartManager fresh = new ChartManager(db);
        // Alpha's well block is gone, the scheme block stays with well id 0, and Beta's well block
        // keeps its place after it.
        assertEquals(List.of(scheme.getID() + "/0", well.getID() + "/" + TestData.BETA),
                fresh.getChartTemplate(both.getID()).getBlocks().stream().map(o -> o.getBlockID() + "/" + o.getWellID()).toList());
        // The manager that did the delete holds the same blocks in memory as one that reads them
        // anew from the database.
        assertEquals(cm.getChartTemplate(both.getID()).getBlocks(), fresh.getChartTemplate(both.getID()).getBlocks());
        assertNull(fresh.getChartTemplate(onlyAlpha.getID()));
        // The well notice (negated, so it stands apart from chart ids) comes first, followed by
        // the notice for the chart left empty.
        assertEquals(List.of(-TestData.ALPHA, onlyAlpha.getID()), deleted);
    }

    /** Records the wells (negated) and chart templates that it is told will be deleted. */
    private record ChartContainerAdapter(List<Integer> deleted) implements ChartContainer {
        /**
         * Chart ids are recorded as given. Only this callback and wellWillBeDeleted write to the
         * list; the other callbacks do nothing.
         */
        public void chartWillBeDeleted(int chartID) { deleted.add(chartID); }
        public void blockWillBeDeleted(int blockID, boolean deleteFromChart) { }
        /**
         * The well id is negated, so it cannot be confused with a chart id in the shared list.
         */
        public void wellWillBeDeleted(int wellID) { deleted.add(-wellID); }
        public void templateWellBlockRemovedFromChart(int templateID) { }
        public void wellWillbeRemovedFromProject(int wellID, int projectID) { }
        public void panelTemplateWillBeDeleted(int panelID) { }
        public void corrTemplateWillBeDeleted(int corrschID) { }
        public void templateDescrUpdated(TemplateDescr newDescr) { }
        public void templateAdded(TemplateDescr templateDescr) { }
    }
}
