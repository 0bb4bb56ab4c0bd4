package ixtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ixtenix.block.BlockType;
import ixtenix.block.MapBlockProperties;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartProperties;
import ixtenix.core.ChartTemplate;
import ixtenix.graphics.DimensionF;
import ixtenix.panel.PanelType;
import ixtenix.tag.ChartTagTemplate;

import model3.SBdb;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, run as the program is run: a two-well chart drawn into a PNG and a PDF, and a name it can't find. */
class ChartViewerTest {

    @TempDir
    Path dir;

    private Process start(String url, String template, String out) throws Exception {
        // A separate JVM on this test's class path runs the program as from the command line. It
        // is headless, as no display may be present.
        List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), ChartViewer.class.getName(),
                url, "TST", template, "Alpha 1", out));
        // Standard output is discarded. Standard error is kept for the message checked on an
        // unknown name.
        Process p = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The test fails rather than hangs if the child does not finish within 2 minutes.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return p;
    }

    @Test
    void twoWellChartDrawnToPngAndPdf() throws Exception {
        // A file database in the temporary directory, so the child process can open what this test
        // wrote.
        String url = "jdbc:h2:" + dir.resolve("db").toAbsolutePath();
        SBdb sbdb = TestData.openUrl(url, "/ixtenix/testdata.sql");
        ChartManager cm = new ChartManager(sbdb);
        BlockTemplate block = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.SAMPLES, null));
        ChartTemplate chart = TestData.chart(cm, new ChartTemplate.BlockOcc(block.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(block.getID(), TestData.BETA, 0, TestData.INTERP, null, null));
        // The expected size is worked out in this process before the database is closed.
        DimensionF size = ChartViewer.createChart(sbdb, cm, chart.getName(), "Alpha 1").getSize();
        // Closed so the child process can open the file database.
        sbdb.getDatabase().close();

        File png = dir.resolve("chart.png").toFile();
        assertEquals(0, start(url, chart.getName(), png.getPath()).exitValue());
        BufferedImage img = ImageIO.read(png);
        // The pixel size is the mm size times PX_PER_MM, rounded up. At 4 px per mm, 200.1 mm
        // gives 801 px.
        assertEquals((int) Math.ceil(size.getWidth() * ChartViewer.PX_PER_MM), img.getWidth());
        assertEquals((int) Math.ceil(size.getHeight() * ChartViewer.PX_PER_MM), img.getHeight());

        File pdf = dir.resolve("chart.pdf").toFile();
        assertEquals(0, start(url, chart.getName(), pdf.getPath()).exitValue());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            // The PDF page is as many points wide as the PNG is pixels wide, within 1.
            assertEquals(img.getWidth(), doc.getPage(0).getMediaBox().getWidth(), 1);
        }

        // An empty template name matches nothing: exit value 1, with the message on standard
        // error.
        Process unknown = start(url, "", dir.resolve("x.png").toString());
        assertEquals(1, unknown.exitValue());
        assertEquals("No chart or block template named ''", new String(unknown.getErrorStream().readAllBytes()).strip());
    }

    /** The window's component: header row and chart painted in their modes, zoom, tooltips and selection. */
    @Test
    void viewerPaintsZoomsAndSelects() throws Exception {
        SBdb sbdb = TestData.open("viewer");
        ChartManager cm = new ChartManager(sbdb);
        BlockTemplate block = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CHRONOZONE, null));
        ChartTemplate templ = TestData.chart(cm, new ChartTemplate.BlockOcc(block.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(block.getID(), TestData.BETA, 0, TestData.INTERP, null, null));
        // two tags anchored to no block: one over Alpha's data, one in the header row beside the title
        templ.update(sbdb, templ.getBlocks(), Set.of(), Set.of(), Set.of(
                new ChartTagTemplate(templ.getID(), null, 1, 45, 12, 120, 200, null, null, null, null, null, null, null, null, "Over the data", "PANEL|FFFF00|000000|1|0.3"),
                new ChartTagTemplate(templ.getID(), null, 2, 45, 12, 300, 15, null, null, null, null, null, null, null, null, "By the title", "PANEL|FFFF00|000000|1|0.3")),
                null, null, null, 0);
        sbdb.commit();
        Chart chart = ChartViewer.createChart(sbdb, new ChartManager(sbdb), templ.getName(), "Alpha 1");
        ChartViewer viewer = new ChartViewer(chart);
        java.awt.Dimension size = viewer.getPreferredSize();
        viewer.zoomIn();
        // One zoom step scales the preferred width by 1.25.
        assertEquals(Math.round(size.width * 1.25), viewer.getPreferredSize().width, 1);
        // Reset so that the pixel positions below use the unzoomed scale.
        viewer.resetZoom();
        // the header row stacked on the chart scrolled under it (block captions on) gives the chart drawn whole, but within
        // 2 mm of the seam (where the scale's first label is cut)
        BufferedImage whole = TestData.draw(chart), img = stacked(chart, viewer, whole);
        // The seam is the height of the header row in mm.
        float seam = chart.getHeaderRowHeight();
        // Rows within 2 mm of the seam are left out. 9999 mm reaches past the bottom of the image.
        assertEquals(0, differing(whole, img, 0, seam - 2) + differing(whole, img, seam + 2, 9999));
        // a click on the tag over the data, where the window shows it, selects it; its overlay is drawn on it alone
        ixtenix.tag.ChartTag tag = chart.getTags().stream().filter(t -> t.y == 200).findFirst().orElseThrow();
        // Window y is chart mm less the header row height, as the chart scrolls under the row. The
        // point 140, 205 lies inside the 45 x 12 mm tag at 120, 200.
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, 0, 0, (int) (140 * ChartViewer.PX_PER_MM),
                (int) ((205 - seam) * ChartViewer.PX_PER_MM), 1, false, MouseEvent.BUTTON1));
        assertTrue(tag.isSelected());
        BufferedImage selected = stacked(chart, viewer, whole);
        assertTrue(differing(img, selected, 190, 213) > 0);
        // Every changed pixel lies in rows 190-213 mm, around the tag's 200-212 mm, so the overlay
        // touches nothing else.
        assertEquals(differing(img, selected, 0, 9999), differing(img, selected, 190, 213));
        // A click selects the tag without moving it.
        assertEquals(200, tag.y);
        // under the header row: the Oligocene series at 1200 m in Alpha 1
        ixtenix.block.WellBlock wb = (ixtenix.block.WellBlock) chart.getBlocks().get(0);
        float scaleWidth = wb.getPanels().get(0).getWidth(wb.getProp());
        // The middle of the chronozone panel, which lies right of the scale panel.
        int x = (int) ((chart.getBlockBounds(wb).x + scaleWidth + wb.getPanels().get(1).getWidth(wb.getProp()) / 2) * ChartViewer.PX_PER_MM);
        int y = (int) ((chart.getBlockBounds(wb).y + wb.scaleDepth(1200)) * ChartViewer.PX_PER_MM);
        // The tooltip names the chronozone at the point under the pointer.
        assertEquals("Oligocene", viewer.getToolTipText(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        assertTrue(chart.getBlocks().get(0).isSelected());
    }

    /**
     * The same, with the key, the chart header and the block captions below the blocks, the wells dropped to a sea-bed datum
     * (Alpha 20 m, at 1:2000 10 mm, lower), a map between them and a tag on Alpha: alike below Alpha's panel header, and the
     * panel headers level in the header row.
     */
    @Test
    void viewerStacksWhatLiesBelowDroppedBlocksMapsAndTags() throws Exception {
        SBdb sbdb = TestData.open("viewerbelow");
        ChartManager cm = new ChartManager(sbdb);
        BlockTemplate well = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.CHRONOZONE, null));
        MapBlockProperties map = new MapBlockProperties();
        map.setWidth(120);
        map.setHeight(400);
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(well.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(TestData.block(cm, BlockType.MAP, TestData.panel(cm, PanelType.PIN, null)).getID(), 0,
                        TestData.WELL_LIST, TestData.INTERP, map.getProperties(), null),
                new ChartTemplate.BlockOcc(well.getID(), TestData.BETA, 0, TestData.INTERP, null, null));
        // Starts from the default chart properties and changes two fields by index, keeping the
        // rest.
        String[] props = new ChartProperties(null, 0).getProperties().split("\\|");
        // Turns block captions off at the top.
        props[ChartProperties.PROP_BCAP_TOP] = "0";
        // The sea-bed datum shifts each well by its sea-bed depth.
        props[ChartProperties.PROP_CHART_DATUM] = "SB";
        ct.update(sbdb, ct.getBlocks(), Set.of(), Set.of(), Set.of(new ChartTagTemplate(ct.getID(), 0, 1, 30, 10, 20, 0, 1400f, null, null,
                60f, 0f, 1420f, null, null, "Top Eocene", "PANEL|FFFF00|000000|1|0.3")), String.join("|", props),
                "40|1|1|1|0|1|1|0|0|1|0|BOTTOM|Paleogene", "BOTTOM", 0);
        sbdb.commit();
        Chart chart = ChartViewer.createChart(sbdb, new ChartManager(sbdb), ct.getName(), "Alpha 1");
        ChartViewer viewer = new ChartViewer(chart);
        BufferedImage whole = TestData.draw(chart);
        Rectangle2D.Float alpha = chart.getBlockBounds(chart.getBlocks().get(0)), beta = chart.getBlockBounds(chart.getBlocks().get(2));
        BufferedImage img = stacked(chart, viewer, whole);
        // 20 m at 1:2000 is 10 mm, so Alpha sits 10 mm below Beta.
        assertEquals(10, alpha.y - beta.y, 0.01);
        // Compared only from 2 mm below Alpha's panel header downwards.
        assertEquals(0, differing(whole, img, alpha.y + chart.getProperties().getPanelHeaderHeight() + 2, 9999));
        // Beta's top row is well filled across Alpha's width, though Alpha starts 10 mm lower.
        assertTrue(TestData.count(img, null, alpha.x + 1, alpha.x + alpha.width - 1, beta.y, beta.y) > 100);
    }

    /** The window's header row painted over its chart scrolled under it, as the window stacks them, into an image like the chart drawn whole. */
    private static BufferedImage stacked(Chart chart, ChartViewer viewer, BufferedImage whole) throws Exception {
        // Components outside a shown window have no size until one is set, and would paint
        // nothing.
        viewer.setSize(viewer.getPreferredSize());
        viewer.headerRow.setSize(viewer.headerRow.getPreferredSize());
        // Filled white, so areas that neither component paints still match the whole drawing.
        BufferedImage img = new BufferedImage(whole.getWidth(), whole.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        viewer.headerRow.paint(g);
        // The chart is painted below the header row, as the window places it.
        g.translate(0, chart.getHeaderRowHeight() * ChartViewer.PX_PER_MM);
        viewer.paint(g);
        return img;
    }

    /** The pixels of the stacked image in the rows from y0 to y1 (mm) that differ from those of the chart drawn whole. */
    private static int differing(BufferedImage whole, BufferedImage stacked, float y0, float y1) {
        int n = 0;
        // Rows run from y0 rounded up to y1, capped at the image height, so 9999 means down to the
        // bottom.
        for (int y = (int) Math.ceil(y0 * ChartViewer.PX_PER_MM); y < Math.min(y1 * ChartViewer.PX_PER_MM, whole.getHeight()); y++) {
            for (int x = 0; x < whole.getWidth(); x++) {
                n += whole.getRGB(x, y) == stacked.getRGB(x, y) ? 0 : 1;
            }
        }
        return n;
    }
}
