/*
 * Builds a chart from command-line arguments and either writes it to a file and exits, or shows it
 * in a scrolling Swing window. createChart turns a template name and well name into a Chart,
 * trying chart templates before top-level block templates. In the window, paintComponent draws the
 * chart body and headerRow draws only the header, both through sbGraphics at the shared zoom. Each
 * body paint records the block bounds in chart millimetres, and blockAt, the tooltips and select
 * read them back. Zoom changes and chart change events both end in resize, which recomputes the
 * preferred sizes of both components and repaints them.
 */
package ixtenix;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import de.rototor.pdfbox.graphics2d.PdfBoxGraphics2D;

import ixtenix.block.ChartBlock;
import ixtenix.block.ChartBlockBase;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplateBase;
import ixtenix.core.IZoomManager;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.SBGraphicsConverter;
import ixtenix.panel.ChartPanel;
import ixtenix.tag.ChartTag;
import ixtenix.tag.ChartTagArtist;

import model3.SBdb;
import model3.Well;
import model3.WellInterp;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import util.SBException;

/**
 * The start of the chart module: opens the database, builds the chart of a template (chart or block template)
 * for a well, and shows it in a window, or draws it into a PNG or PDF file.
 * <p>
 * Usage: {@code ChartViewer <jdbc-url> <user> <template name> <well name> [file.png|file.pdf]}
 * <p>
 * The window keeps the chart's header row in view (mode HEADER_ONLY) above the scrolled chart (mode NO_HEADER).
 */
public class ChartViewer extends JComponent implements IZoomManager {

    private static final Logger LOGGER = Logger.getLogger(ChartViewer.class.getName());
    /** Pixels (and PDF points) per millimetre at zoom 1. */
    public static final double PX_PER_MM = 72 / 25.4;
    /**
     * Zooming in multiplies by this factor and zooming out divides by it, so 1 goes to 1.25 and
     * then to 1.5625.
     */
    private static final float ZOOM_STEP = 1.25f;

    private final Chart chart;
    /**
     * Shares chart and zoom with the body, and main installs it as the scroll pane's column
     * header. It therefore scrolls sideways with the body but stays in view vertically.
     */
    final JComponent headerRow = new JComponent() {
        @Override
        protected void paintComponent(Graphics g) {
            paintChart(g, Chart.Mode.HEADER_ONLY);
        }
    };
    private final ChartTagArtist tagArtist = new ChartTagArtist();
    /**
     * Indexed like chart.getBlocks() and may hold null entries. It is refilled only by the body
     * paint, so it stays empty until the first paint and clicks and tooltips find no block before
     * then.
     */
    private final List<Rectangle2D.Float> blockBounds = new ArrayList<>();
    /**
     * Chart size in millimetres, including the header row, and refreshed by chartChanged.
     */
    private DimensionF size;
    private float headerHeight;
    private float zoom = 1;

    public ChartViewer(Chart chart) throws SBException, SQLException, IOException {
        this.chart = chart;
        size = chart.getSize();
        headerHeight = chart.getHeaderRowHeight();
        // The chart may notify from any thread; invokeLater moves the size reads and the Swing
        // calls onto the event thread.
        chart.registerListener(e -> SwingUtilities.invokeLater(this::chartChanged));
        // Without this registration Swing would never ask getToolTipText for a tooltip.
        ToolTipManager.sharedInstance().registerComponent(this);
        // Needed for the key listener to receive typed keys; a click also requests focus.
        setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                select(toMM(e.getX()), toMM(e.getY()));
                requestFocusInWindow();
            }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // A component with its own wheel listener stops wheel events from reaching its
                // ancestors. Plain wheel turns are therefore handed to the parent so the enclosing
                // scroll pane can still scroll.
                if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == 0) {
                    getParent().dispatchEvent(SwingUtilities.convertMouseEvent(ChartViewer.this, e, getParent()));
                } else if (e.getWheelRotation() < 0) {
                    zoomInAt(e.getX(), e.getY());
                } else {
                    zoomOutAt(e.getX(), e.getY());
                }
            }
        };
        addMouseListener(mouse);
        addMouseWheelListener(mouse);
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                // keyTyped sees characters rather than keys, so '+' works with whatever key
                // combination produces it.
                switch (e.getKeyChar()) {
                    case '+' -> zoomIn();
                    case '-' -> zoomOut();
                    case '0' -> resetZoom();
                    default -> { }
                }
            }
        });
        // Sets the first preferred sizes at zoom 1.
        resize();
    }

    private float toMM(int pixels) {
        // At zoom 1 there are about 2.835 pixels per mm, so pixel 100 maps to about 35.3 mm; at
        // zoom 2 it maps to about 17.6 mm.
        return (float) (pixels / (PX_PER_MM * zoom));
    }

    /**
     * If layout fails, the old size and header height are kept, but the component is still resized
     * and repainted.
     */
    private void chartChanged() {
        try {
            size = chart.getSize();
            headerHeight = chart.getHeaderRowHeight();
        } catch (SBException | SQLException | IOException e) {
            LOGGER.log(Level.WARNING, "Chart can't be laid out", e);
        }
        resize();
    }

    private void resize() {
        double scale = PX_PER_MM * zoom;
        // The body's height leaves out the header row. For a 200 x 300 mm chart with a 20 mm
        // header at zoom 1, the body is ceil(566.9)=567 by ceil(793.7)=794 pixels.
        setPreferredSize(new Dimension((int) Math.ceil(size.getWidth() * scale), (int) Math.ceil((size.getHeight() - headerHeight) * scale)));
        // The header takes the body's width so the two stay aligned in the scroll pane; with a 20
        // mm header at zoom 1 its height is ceil(56.7)=57.
        headerRow.setPreferredSize(new Dimension(getPreferredSize().width, (int) Math.ceil(headerHeight * scale)));
        revalidate();
        headerRow.revalidate();
        repaint();
        headerRow.repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintChart(g, Chart.Mode.NO_HEADER);
    }

    private void paintChart(Graphics g, Chart.Mode hMode) {
        // Draws on a copy so that the overlay's translate does not leak into Swing's graphics; the
        // finally block disposes of the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());
        SBGraphics sg = sbGraphics(g2, zoom);
        try {
            chart.draw(sg, hMode, Chart.Mode.NORMAL);
            // Only the body pass records block bounds and draws the tag overlay; the header pass
            // leaves both alone.
            if (hMode == Chart.Mode.NO_HEADER) {
                blockBounds.clear();
                for (ChartBlockBase b : chart.getBlocks()) {
                    blockBounds.add(chart.getBlockBounds(b));
                }
                // The lift is that of the first selected tag, or 0 if none is selected. It is
                // converted from mm to graphics units, and select adds the same lift when
                // hit-testing, so clicks match where the tag is drawn.
                float lift = chart.getTags().stream().filter(ChartTag::isSelected).findFirst().map(t -> chart.getTagLift(t, hMode)).orElse(0f);
                sg.getGraphics().translate(0, -lift * SBGraphics.UNITS_PER_MM);
                tagArtist.drawChartTagOverlay(sg, chart, this);
            }
        } catch (SBException | SQLException | IOException | RuntimeException e) {
            LOGGER.log(Level.SEVERE, "Chart can't be drawn", e);
        } finally {
            g2.dispose();
        }
    }

    /** The chart's graphics over a Java2D one: PX_PER_MM pixels per millimetre, times the zoom. */
    private static SBGraphics sbGraphics(Graphics2D g, float zoom) {
        // Pixels per mm divided by graphics units per mm gives pixels per unit, and the converter
        // then multiplies that by the zoom.
        SBGraphicsConverter converter = new SBGraphicsConverter(PX_PER_MM / SBGraphics.UNITS_PER_MM);
        converter.setZoom(zoom);
        return new SBGraphics(g, converter, true, true);
    }

    /** The block under the point (chart mm, as last drawn below the header row), or -1. */
    private int blockAt(float x, float y) {
        // Where bounds overlap, the block that comes first in chart order wins.
        for (int i = 0; i < blockBounds.size(); i++) {
            if (blockBounds.get(i) != null && blockBounds.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getToolTipText(MouseEvent e) {
        float x = toMM(e.getX()), y = toMM(e.getY());
        int i = blockAt(x, y);
        if (i < 0) {
            return null;
        }
        Rectangle2D.Float r = blockBounds.get(i);
        // The block receives coordinates relative to its own top-left corner.
        return chart.getBlocks().get(i).getTooltip(x - r.x, y - r.y, chart.getProperties(), zoom);
    }

    /** Selects the tag, or else the block and panel, under the point. */
    private void select(float x, float y) {
        // Tags are tested before blocks. A hit on a tag sets index to -1, so every block is
        // deselected.
        ChartTag tag = chart.getTags().stream().filter(t -> t.contains(x, y + chart.getTagLift(t, Chart.Mode.NO_HEADER))).findFirst().orElse(null);
        // Afterwards at most the one hit tag is selected.
        chart.getTags().forEach(t -> t.setSelected(t == tag));
        int index = tag == null ? blockAt(x, y) : -1;
        List<ChartBlockBase> blocks = chart.getBlocks();
        for (int i = 0; i < blocks.size(); i++) {
            blocks.get(i).setSelected(i == index);
        }
        // Only a ChartBlock has panels to pick. If no panel lies under the point, its earlier
        // panel selection stays.
        if (index >= 0 && blocks.get(index) instanceof ChartBlock cb) {
            ChartPanel panel = cb.getPanel(x - blockBounds.get(index).x, y - blockBounds.get(index).y, chart.getProperties());
            if (panel != null) {
                cb.setSelectedPanel(panel);
            }
        }
        repaint();
    }

    // ---- IZoomManager ----

    @Override
    public float getZoom() {
        return zoom;
    }

    @Override
    public void zoomIn() {
        setZoom(zoom * ZOOM_STEP);
    }

    @Override
    public void zoomOut() {
        setZoom(zoom / ZOOM_STEP);
    }

    @Override
    public void resetZoom() {
        setZoom(1);
    }

    @Override
    public void setZoom(float aZoomLevel) {
        // Every zoom path ends here, and resize applies the new level to both components.
        zoom = aZoomLevel;
        resize();
    }

    @Override
    public void zoomInAt(int x, int y) {
        zoomAt(x, y, ZOOM_STEP);
    }

    @Override
    public void zoomOutAt(int x, int y) {
        zoomAt(x, y, 1 / ZOOM_STEP);
    }

    /** Zooms keeping the chart point under (x, y) under the pointer. */
    private void zoomAt(int x, int y, float factor) {
        // The visible rectangle is taken before zooming, in the old pixels.
        java.awt.Rectangle view = getVisibleRect();
        setZoom(zoom * factor);
        // A point at pixel x moves to x*factor, so the view shifts by the difference; at factor
        // 1.25 and x=400, the view moves 100 pixels right.
        view.translate((int) (x * factor) - x, (int) (y * factor) - y);
        scrollRectToVisible(view);
    }

    @Override
    public float scalePixels(int aOriginalValue) {
        // Converts screen pixels to unzoomed ones, so 10 pixels at zoom 2 become 5.
        return aOriginalValue / zoom;
    }

    // ---- the start ----

    /** Finds the chart or block template named, and the well named, and builds the chart of the well. */
    public static Chart createChart(SBdb sbdb, ChartManager cm, String templateName, String wellName) throws SQLException, SBException {
        // A chart template name takes precedence; block templates are searched only when no chart
        // matches, and only those with no parent. Duplicate names resolve to the first row
        // returned.
        Integer chartID = idNamed(sbdb, "SELECT chart_id FROM " + sbdb.DBTableName("CHART") + " WHERE descr=?", templateName);
        Integer blockID = chartID != null ? null
                : idNamed(sbdb, "SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE descr=? AND parent_id IS NULL", templateName);
        ChartTemplateBase templ = chartID != null ? cm.getChartTemplate(chartID) : blockID != null ? cm.getBlockTemplate(blockID) : null;
        if (templ == null) {
            throw new IllegalArgumentException("No chart or block template named '" + templateName + "'");
        }
        Well well = sbdb.getWell(wellName);
        if (well == null) {
            throw new IllegalArgumentException("No well named '" + wellName + "'");
        }
        well.loadInterps();
        // The loop stops at the first interpretation with a nonzero id; with none, the chart is
        // built with interpretation 0.
        int interpID = 0;
        for (Iterator<WellInterp> it = well.getInterpIterator(); it.hasNext() && interpID == 0; ) {
            interpID = it.next().getHeader().getInterpID();
        }
        return ChartFactory.createChart(templ, cm, sbdb, well.getWellID(), 0, interpID, null, null, null, null, 0);
    }

    /** The id in the first row that the query finds for the name, or null. */
    private static Integer idNamed(SBdb sbdb, String sql, String name) throws SQLException {
        // The SQL passes through modQuery before it is prepared, and the name is bound as a
        // parameter rather than spliced into the text.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : null;
            }
        }
    }

    /** Draws the whole chart into a PNG image or a one-page PDF of the chart's size. */
    public static void write(Chart chart, File file) throws SBException, SQLException, IOException {
        DimensionF size = chart.getSize();
        // Points in the PDF equal pixels at zoom 1, so a 210 mm wide chart gives ceil(595.3)=596.
        int w = (int) Math.ceil(size.getWidth() * PX_PER_MM), h = (int) Math.ceil(size.getHeight() * PX_PER_MM);
        // The extension test ignores case; any name not ending in .pdf is written as PNG.
        if (file.getName().toLowerCase().endsWith(".pdf")) {
            try (PDDocument doc = new PDDocument()) {
                PDPage page = new PDPage(new PDRectangle(w, h));
                doc.addPage(page);
                // PdfBoxGraphics2D records the drawing as a form object. It must be disposed
                // before getXFormObject, and the form is then drawn onto the page through a
                // content stream.
                PdfBoxGraphics2D g = new PdfBoxGraphics2D(doc, w, h);
                chart.draw(sbGraphics(g, 1), Chart.Mode.NORMAL, Chart.Mode.NORMAL);
                g.dispose();
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawForm(g.getXFormObject());
                }
                doc.save(file);
            }
        } else {
            // The image has no alpha channel, so it is filled white before drawing.
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, w, h);
            chart.draw(sbGraphics(g, 1), Chart.Mode.NORMAL, Chart.Mode.NORMAL);
            g.dispose();
            try (OutputStream out = new FileOutputStream(file)) {
                ImageIO.write(img, "png", out);
            }
        }
    }

    public static void main(String[] args) {
        // Exit code 2 marks a usage error; database and chart failures below exit with 1.
        if (args.length < 4 || args.length > 5 || (args.length == 5 && !args[4].toLowerCase().matches(".*\\.(png|pdf)"))) {
            System.err.println("Usage: ChartViewer <jdbc-url> <user> <template name> <well name> [file.png|file.pdf]");
            System.exit(2);
        }
        SBdb sbdb;
        try {
            sbdb = new SBdb(args[0], args[1]);
        } catch (SQLException e) {
            System.err.println("Can't open database " + args[0] + ": " + e.getMessage());
            System.exit(1);
            // Unreachable after exit, but it lets the compiler treat sbdb as assigned.
            return;
        }
        try {
            Chart chart = createChart(sbdb, new ChartManager(sbdb), args[2], args[3]);
            if (args.length == 5) {
                write(chart, new File(args[4]));
                // Exits once the file is written, so no window is opened.
                System.exit(0);
            }
            ChartViewer viewer = new ChartViewer(chart);
            // The viewer is built on the calling thread, while the frame and scroll pane are built
            // on the event thread.
            SwingUtilities.invokeLater(() -> {
                JScrollPane scroll = new JScrollPane(viewer);
                // Scrolls 16 pixels per arrow click or wheel notch.
                scroll.getVerticalScrollBar().setUnitIncrement(16);
                scroll.getHorizontalScrollBar().setUnitIncrement(16);
                scroll.setColumnHeaderView(viewer.headerRow);
                JFrame frame = new JFrame(args[2] + " : " + args[3]);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(scroll, BorderLayout.CENTER);
                frame.setSize(1000, 800);
                frame.setVisible(true);
            });
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        } catch (SQLException | SBException | IOException e) {
            System.err.println("Can't draw the chart: " + e.getMessage());
            System.exit(1);
        }
    }
}
