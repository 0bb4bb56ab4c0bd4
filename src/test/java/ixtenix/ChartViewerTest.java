package ixtenix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.graphics.DimensionF;
import ixtenix.panel.PanelType;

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
        List<String> cmd = new java.util.ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"), ChartViewer.class.getName(),
                url, "TST", template, "Alpha 1", out));
        Process p = new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        return p;
    }

    @Test
    void twoWellChartDrawnToPngAndPdf() throws Exception {
        String url = "jdbc:h2:" + dir.resolve("db").toAbsolutePath();
        SBdb sbdb = TestData.openUrl(url, "/ixtenix/testdata.sql");
        ChartManager cm = new ChartManager(sbdb);
        BlockTemplate block = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null),
                TestData.panel(cm, PanelType.SAMPLES, null));
        ChartTemplate chart = TestData.chart(cm, new ChartTemplate.BlockOcc(block.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(block.getID(), TestData.BETA, 0, TestData.INTERP, null, null));
        DimensionF size = ChartViewer.createChart(sbdb, cm, chart.getName(), "Alpha 1").getSize();
        sbdb.getDatabase().close();

        File png = dir.resolve("chart.png").toFile();
        assertEquals(0, start(url, chart.getName(), png.getPath()).exitValue());
        BufferedImage img = ImageIO.read(png);
        assertEquals((int) Math.ceil(size.getWidth() * ChartViewer.PX_PER_MM), img.getWidth());
        assertEquals((int) Math.ceil(size.getHeight() * ChartViewer.PX_PER_MM), img.getHeight());

        File pdf = dir.resolve("chart.pdf").toFile();
        assertEquals(0, start(url, chart.getName(), pdf.getPath()).exitValue());
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            assertEquals(1, doc.getNumberOfPages());
            assertEquals(img.getWidth(), doc.getPage(0).getMediaBox().getWidth(), 1);
        }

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
        Chart chart = ChartViewer.createChart(sbdb, cm, templ.getName(), "Alpha 1");
        ChartViewer viewer = new ChartViewer(chart);
        java.awt.Dimension size = viewer.getPreferredSize();
        viewer.zoomIn();
        assertEquals(Math.round(size.width * 1.25), viewer.getPreferredSize().width, 1);
        viewer.resetZoom();
        viewer.setSize(size);
        viewer.headerRow.setSize(viewer.headerRow.getPreferredSize());
        // the header row stacked on the chart scrolled under it (block captions on) gives the chart drawn whole, but within
        // 2 mm of the seam (where the scale's first label is cut)
        BufferedImage whole = TestData.draw(chart), img = new BufferedImage(whole.getWidth(), whole.getHeight(), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        viewer.headerRow.paint(g);
        double seam = chart.getHeaderRowHeight() * ChartViewer.PX_PER_MM;
        g.translate(0, seam);
        viewer.paint(g);
        int differing = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth() && Math.abs(y - seam) > 2 * ChartViewer.PX_PER_MM; x++) {
                differing += whole.getRGB(x, y) == img.getRGB(x, y) ? 0 : 1;
            }
        }
        assertEquals(0, differing);
        // under the header row: the Oligocene series at 1200 m in Alpha 1
        ixtenix.block.WellBlock wb = (ixtenix.block.WellBlock) chart.getBlocks().get(0);
        float scaleWidth = wb.getPanels().get(0).getWidth(wb.getProp());
        int x = (int) ((chart.getBlockBounds(wb).x + scaleWidth + wb.getPanels().get(1).getWidth(wb.getProp()) / 2) * ChartViewer.PX_PER_MM);
        int y = (int) ((chart.getBlockBounds(wb).y + wb.scaleDepth(1200)) * ChartViewer.PX_PER_MM);
        assertEquals("Oligocene", viewer.getToolTipText(new MouseEvent(viewer, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
        viewer.dispatchEvent(new MouseEvent(viewer, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
        assertTrue(chart.getBlocks().get(0).isSelected());
    }
}
