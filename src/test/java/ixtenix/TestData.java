package ixtenix;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;

import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.ChartBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.graphics.DimensionF;
import ixtenix.graphics.SBGraphics;
import ixtenix.graphics.SBGraphicsConverter;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelType;

import model3.Lithology;
import model3.SBdb;

/**
 * The shared chart test data (src/test/resources/ixtenix/testdata.sql, whose head comment tells what it holds) and
 * the storing of panel, block and chart templates through the module's own API (templates are stored in project 1), and
 * charts drawn as ChartViewer draws them, with the colours read back at a panel's x and a depth.
 */
public final class TestData {

    public static final int ALPHA = 1, BETA = 2, GAMMA = 3, INTERP = 1, PROJECT = 1, WELL_LIST = 1, ANALYST = 9;
    public static final int CHRONO = 1, BIOZONE = 2, LITHOSTRAT = 3, SEQUENCE = 4, ENV_SCHEME = 1, CMPSTD = 1, GROUP_SET = 1,
            AGE_CURVE = 1;

    private TestData() {
    }

    /** A new in-memory database of that name (one name per database) holding the test data, opened as user TST. */
    public static SBdb open(String name) throws SQLException {
        return openUrl("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "/ixtenix/testdata.sql");
    }

    /** The database at the JDBC URL, holding the data of the SQL script (a classpath resource), opened as user TST. */
    public static SBdb openUrl(String url, String script) throws SQLException {
        SBdb sbdb = new SBdb(url, "TST");
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'classpath:" + script + "'");
        }
        sbdb.commit();
        return sbdb;
    }

    /** Runs the SQL statements and commits. */
    public static void exec(SBdb sbdb, String... sql) throws SQLException {
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            for (String s : sql) {
                stmt.executeUpdate(s);
            }
        }
        sbdb.commit();
    }

    /** The int in the first column of the query's first row (e.g. a count). */
    public static int queryInt(SBdb sbdb, String sql) throws SQLException {
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    /** A stored panel template of the type with that properties string (null: the defaults). */
    public static PanelTemplate panel(ChartManager cm, PanelType type, String props) throws Exception {
        return panel(cm, type, props, b -> { });
    }

    /** A stored panel template; schemes sets the builder's scheme ids (e.g. {@code b -> b.schID(TestData.CHRONO)}). */
    public static PanelTemplate panel(ChartManager cm, PanelType type, String props, Consumer<PanelPropertiesBuilder> schemes)
            throws Exception {
        PanelPropertiesBuilder b = new PanelPropertiesBuilder(type, props);
        schemes.accept(b);
        PanelTemplate templ = cm.addPanelTemplate(type, type.name() + " " + cm.sbdb.nextControl("CHTPANL", "panel_id"), null, PROJECT,
                b.build(cm.sbdb, cm.getShapeStoreService()), null, true);
        cm.sbdb.commit();
        return templ;
    }

    /** A stored block template of the type holding the panels in order (each on the block's interpretation), read back. */
    public static BlockTemplate block(ChartManager cm, BlockType type, PanelTemplate... panels) throws Exception {
        BlockTemplate templ = TemplateFactory.newBlockTemplate(cm, type,
                type.name() + " block " + cm.sbdb.nextControl("CHTBLOCK", "block_id"), null, PROJECT);
        for (PanelTemplate p : panels) {
            templ.addPanel(new PanelOcc(p.getID(), null, null, null, null, 0));
        }
        templ.store(cm.sbdb);
        cm.sbdb.commit();
        return cm.getBlockTemplate(templ.getID());
    }

    /** A stored chart template of well list 1 holding the block occurrences in order, read back. */
    public static ChartTemplate chart(ChartManager cm, ChartTemplate.BlockOcc... blocks) throws Exception {
        ChartTemplate templ = new ChartTemplate(cm, 0, "Chart " + cm.sbdb.nextControl("CHART", "chart_id"), null, PROJECT, WELL_LIST,
                null, 0, null, null, null, 0);
        templ.store(cm.sbdb);
        templ.update(cm.sbdb, List.of(blocks), Set.of(), Set.of(), Set.of(), null, null, null, 0);
        cm.sbdb.commit();
        return cm.getChartTemplate(templ.getID());
    }

    /** The chart drawn as ChartViewer writes a PNG, into a white image of its size. */
    public static BufferedImage draw(Chart chart) throws Exception {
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

    /** The colour (RGB) at dx mm right of panel n's left edge, at the depth (or age) in the scale of the chart's one block. */
    public static int rgb(BufferedImage img, Chart chart, int n, float dx, float depth) {
        ChartBlock b = (ChartBlock) chart.getBlockSingle();
        Rectangle2D.Float r = chart.getBlockBounds(b);
        float x = r.x + b.getPanelOrigin(b.getPanels().get(n), chart.getProperties(), false) + dx;
        float y = r.y + b.getPanelHeaderHeight(chart.getProperties(), Chart.Mode.NORMAL) + scaled(b, depth);
        return img.getRGB((int) (x * ChartViewer.PX_PER_MM), (int) (y * ChartViewer.PX_PER_MM)) & 0xFFFFFF;
    }

    /** The object that the chart's one block shows dx mm right of panel n's left edge at the depth or age. */
    public static Object objectAt(Chart chart, int n, float dx, float depth) {
        ChartBlock b = (ChartBlock) chart.getBlockSingle();
        return b.getObject(b.getPanelOrigin(b.getPanels().get(n), chart.getProperties(), false) + dx, scaled(b, depth),
                chart.getProperties(), 1);
    }

    /** Position of a depth or age below the top of the block's data, in the block's scale. */
    private static float scaled(ChartBlock b, float value) {
        BlockProperties bp = b.getProp();
        return bp.getScaleType() == BlockProperties.ScaleType.AGE ? bp.scaleAge(value) : bp.scaleDepth(value);
    }

    /** The offsets (mm, in 0.5 mm steps from..to) within panel n where a pixel has that colour at the depth or age. */
    public static List<Float> find(BufferedImage img, Chart chart, int n, float from, float to, float value, int colour) {
        List<Float> xs = new ArrayList<>();
        for (float dx = from; dx < to; dx += 0.5f) {
            if (rgb(img, chart, n, dx, value) == colour) {
                xs.add(dx);
            }
        }
        return xs;
    }

    /** Pixels near the colour (each channel within 30; null: any but white) in the rectangle x0..x1, y0..y1 (mm, inclusive). */
    public static int count(BufferedImage img, Color c, float x0, float x1, float y0, float y1) {
        int n = 0;
        for (int x = px(Math.min(x0, x1)); x <= px(Math.max(x0, x1)); x++) {
            for (int y = px(Math.min(y0, y1)); y <= px(Math.max(y0, y1)); y++) {
                int rgb = img.getRGB(x, y) & 0xFFFFFF;
                if (c == null ? rgb != 0xFFFFFF : near(c.getRGB() & 0xFFFFFF, rgb, 30)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Whether each channel of the two colours (RGB) differs by at most tolerance (lines are antialiased at their edges). */
    public static boolean near(int expected, int rgb, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (rgb >> shift & 0xFF)) > tolerance) {
                return false;
            }
        }
        return true;
    }

    private static int px(float mm) {
        return Math.round((float) (mm * ChartViewer.PX_PER_MM));
    }

    /** A shapefile of one polygon (a rectangle of WGS84 longitudes and latitudes) with an attribute NAME. */
    public static File writeShapefile(Path dir, String name, double x0, double y0, double x1, double y1) throws Exception {
        double[][] ring = {{x0, y0}, {x0, y1}, {x1, y1}, {x1, y0}, {x0, y0}}; // clockwise: an outer ring
        ByteBuffer rec = ByteBuffer.allocate(8 + 44 + 4 + 16 * ring.length);
        rec.putInt(1).putInt((rec.capacity() - 8) / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(5)
                .putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).putInt(1).putInt(ring.length).putInt(0);
        for (double[] c : ring) {
            rec.putDouble(c[0]).putDouble(c[1]);
        }
        for (String ext : new String[] {"shp", "shx"}) {
            ByteBuffer b = ByteBuffer.allocate(100 + (ext.equals("shp") ? rec.capacity() : 8));
            b.putInt(9994).position(24);
            b.putInt(b.capacity() / 2).order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(5)
                    .putDouble(x0).putDouble(y0).putDouble(x1).putDouble(y1).position(100);
            b.put(ext.equals("shp") ? rec.array() : ByteBuffer.allocate(8).putInt(50).putInt((rec.capacity() - 8) / 2).array());
            Files.write(dir.resolve(name + "." + ext), b.array());
        }
        DBFField field = new DBFField();
        field.setName("NAME");
        field.setType(DBFDataType.CHARACTER);
        field.setLength(20);
        try (DBFWriter dbf = new DBFWriter(new FileOutputStream(dir.resolve(name + ".dbf").toFile()))) {
            dbf.setFields(new DBFField[] {field});
            dbf.addRecord(new Object[] {"Block 1"});
        }
        Files.writeString(dir.resolve(name + ".prj"), "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,"
                + "298.257223563]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]");
        return dir.resolve(name + ".shp").toFile();
    }

    /** The lithologies' abbreviations, sorted. */
    public static Set<String> abbreviations(Set<Lithology> liths) {
        TreeSet<String> s = new TreeSet<>();
        liths.forEach(l -> s.add(l.getAbr()));
        return s;
    }
}
