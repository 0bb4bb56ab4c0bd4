/*
 * Builds map blocks over the three located wells of well list 1 and checks the drawing pixel by
 * pixel: pins under two map projections, legend, north arrow and scale bar, a shapefile polygon
 * layer, presence and absence colours, and tags on and beside the map. Each test stores its
 * templates through TestData, creates the chart from the stored chart template and draws it with
 * TestData.draw. Positions are worked out in mm from the block's corner with
 * getMMPositionFromLonLat, then shifted by getBlockBounds and turned into pixels with
 * ChartViewer.PX_PER_MM. All tests share one database, so templates stored by one test stay there
 * for the others.
 */
package ixtenix.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ixtenix.ChartViewer;
import ixtenix.TestData;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.graphics.map.CrsCode;
import ixtenix.panel.PanelType;
import ixtenix.panel.spatial.LayerShapeProperties;
import ixtenix.panel.spatial.LayerWellLocationProperties;
import ixtenix.panel.spatial.SBShapeStore;
import ixtenix.tag.ChartTag;
import ixtenix.tag.ChartTagTemplate;

import model3.SBdb;
import model3.Well;

/** Map blocks drawn for stored wells: pins, legend, scale bar, shape layers, data layers and tags. */
class MapBlockTest {
    /**
     * Opened once for the whole class; each test makes its own ChartManager over it.
     */
    private static SBdb db;

    /**
     * Static, so that the script runs once before any test; the name keeps this database apart
     * from those of other test classes.
     */
    @BeforeAll
    static void open() throws Exception {
        db = TestData.open("mapblock");
    }

    /** The colour at a point of the block given in mm from the block's corner. */
    private static Color at(BufferedImage img, Chart chart, MapBlock block, Point2D p) {
        // Adds the block's origin to p and scales to pixels, truncating. The Color made from
        // getRGB is opaque, so it equals constants such as Color.MAGENTA when the RGB matches.
        Rectangle2D.Float b = chart.getBlockBounds(block);
        return new Color(img.getRGB((int) ((b.x + p.getX()) * ChartViewer.PX_PER_MM), (int) ((b.y + p.getY()) * ChartViewer.PX_PER_MM)));
    }

    /** Whether any pixel in the rectangle of the block (mm from its corner) differs from white. */
    private static boolean ink(BufferedImage img, Chart chart, MapBlock block, float x, float y, float w, float h) {
        Rectangle2D.Float b = chart.getBlockBounds(block);
        // The loops start at the truncated pixel and stop before the end edge, so a zero width or
        // height checks no pixel and gives false.
        for (int px = (int) ((b.x + x) * ChartViewer.PX_PER_MM); px < (b.x + x + w) * ChartViewer.PX_PER_MM; px++) {
            for (int py = (int) ((b.y + y) * ChartViewer.PX_PER_MM); py < (b.y + y + h) * ChartViewer.PX_PER_MM; py++) {
                // The alpha byte is masked off before comparing with white.
                if ((img.getRGB(px, py) & 0xffffff) != 0xffffff) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A 120 x 100 mm map of 0-4 E, 56.5-58.5 N with the legend top left and a scale bar (bottom right). */
    private static String mapProps(CrsCode crs) {
        MapBlockProperties p = new MapBlockProperties();
        p.setCrsCode(crs);
        p.setWidth(120);
        p.setHeight(100);
        p.setLongMin(0);
        p.setLongMax(4);
        p.setLatMin(56.5);
        p.setLatMax(58.5);
        p.setShowScale(true);
        // The legend position is changed by editing the properties text, so this only has an
        // effect while the string holds BOTTOMLEFT; otherwise replace returns it unchanged.
        return p.getProperties().replace("BOTTOMLEFT", "TOPLEFT");
    }

    @Test
    void pinsLegendScaleBarAndNorthArrow() throws Exception {
        // a data layer without a data range in the block's properties: no well has data, so each gets its pin
        ChartManager cm = new ChartManager(db);
        LayerWellLocationProperties pin = new LayerWellLocationProperties();
        pin.setPinColour(Color.MAGENTA);
        BlockTemplate map = TestData.block(cm, BlockType.MAP, TestData.panel(cm, PanelType.PIN, pin.getPropertiesString()),
                TestData.panel(cm, PanelType.LITHLAYER, null));
        // Holds the pin positions of the first (WGS84) pass so that the UTM pass can be compared
        // with them.
        Point2D[] wgs84 = null;
        for (CrsCode crs : new CrsCode[] {CrsCode.WGS84, CrsCode.UTM}) {
            ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(map.getID(), 0, TestData.WELL_LIST, TestData.INTERP,
                    mapProps(crs), null));
            Chart chart = ChartFactory.createChart(ct, db, cm);
            MapBlock block = (MapBlock) chart.getBlocks().get(0);
            BufferedImage img = TestData.draw(chart);
            // The three wells of the list with coordinates; each must have a magenta pin inside
            // the 120 x 100 mm block.
            assertEquals(3, block.getWellsWithLocation().size());
            Point2D[] pos = new Point2D[3];
            for (int i = 0; i < 3; i++) {
                Well w = block.getWellsWithLocation().get(i);
                pos[i] = block.getMMPositionFromLonLat(w.getHeader().getLong_dec().floatValue(), w.getHeader().getLat_dec().floatValue());
                assertTrue(pos[i].getX() > 0 && pos[i].getX() < 120 && pos[i].getY() > 0 && pos[i].getY() < 100, crs + " " + pos[i]);
                assertEquals(Color.MAGENTA, at(img, chart, block, pos[i]), crs + " well " + w.getWellName());
            }
            if (wgs84 == null) {
                wgs84 = pos;
            } else {
                // The east-west distance from well 0 to well 2 must change by more than 0.5 mm
                // between the two projections, which shows that UTM really reprojects the pins.
                assertNotEquals(wgs84[0].getX() - wgs84[2].getX(), pos[0].getX() - pos[2].getX(), 0.5);
            }
            // With TOPLEFT the legend lies near the top-left corner; the north arrow and scale bar
            // sit in the bottom band from 85 mm down.
            assertTrue(ink(img, chart, block, 1, 1, 25, 10), "legend");
            assertTrue(ink(img, chart, block, 76, 85, 10, 10), "north arrow");
            assertTrue(ink(img, chart, block, 90, 85, 26, 10), "scale bar");
            // An area away from wells, legend and bar, which has to stay white.
            assertTrue(!ink(img, chart, block, 60, 70, 25, 12), "blank map");
        }

        // without block properties the map's extent encloses the wells
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(map.getID(), 0, TestData.WELL_LIST, TestData.INTERP, null, null));
        MapBlock block = (MapBlock) ChartFactory.createChart(ct, db, cm).getBlocks().get(0);
        for (Well w : block.getWellsWithLocation()) {
            // With no properties passed, the extent is worked out from the wells, so each well
            // lies inside it.
            assertTrue(block.getProp().getReferenceEnvelopeWGS84().contains(w.getHeader().getLong_dec(), w.getHeader().getLat_dec()));
        }
        assertTrue(block.getProp().getLongMax() - block.getProp().getLongMin() < 5, "" + block.getProp().getLongMin());

        // reverting the block's local changes puts back each panel's template properties (the lithology layer's too)
        block.clearLocalChanges();
        assertFalse(block.hasLocalChanges());
    }

    @Test
    void shapeLayerFromAStoredShapefile(@TempDir Path dir) throws Exception {
        ChartManager cm = new ChartManager(db);
        // The polygon spans 2.8-3.6 E and 57.6-58.0 N; nanoTime gives each run a new file name.
        File shp = TestData.writeShapefile(dir, "licence" + System.nanoTime(), 2.8, 57.6, 3.6, 58.0);
        // The store is saved through the manager's service, and its id is then set on the SHAPE
        // panel.
        SBShapeStore store = cm.getShapeStoreService().storeShapeStore(
                SBShapeStore.createShapeStore(SBShapeStore.StoreType.FILE, "Licence", shp.getPath(), true));
        LayerShapeProperties sp = new LayerShapeProperties();
        // The assertions below expect orange inside the polygon and green on its edges.
        sp.setProperty(2, Color.GREEN);
        sp.setProperty(3, Color.ORANGE);
        sp.setProperty(4, 3f);
        BlockTemplate map = TestData.block(cm, BlockType.MAP,
                TestData.panel(cm, PanelType.SHAPE, sp.getPropertiesString(), b -> b.shapeStoreID(store.getShapeStoreID())));
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(map.getID(), 0, TestData.WELL_LIST, TestData.INTERP,
                mapProps(CrsCode.WGS84), null));
        // A new manager reads the templates back from the database rather than using the ones
        // already held.
        Chart chart = ChartFactory.createChart(ct, db, new ChartManager(db));
        MapBlock block = (MapBlock) chart.getBlocks().get(0);
        BufferedImage img = TestData.draw(chart);
        // The centre of the rectangle, then points on its south and west edges; 57.4 N lies south
        // of it and must stay white.
        assertEquals(Color.ORANGE, at(img, chart, block, block.getMMPositionFromLonLat(3.2f, 57.8f)));
        assertEquals(Color.GREEN, at(img, chart, block, block.getMMPositionFromLonLat(3.2f, 57.6f)));
        assertEquals(Color.GREEN, at(img, chart, block, block.getMMPositionFromLonLat(2.8f, 57.8f)));
        assertEquals(Color.WHITE, at(img, chart, block, block.getMMPositionFromLonLat(3.2f, 57.4f)));
    }

    @Test
    void presenceAndAbsenceInTheLayersColours() throws Exception {
        ChartManager cm = new ChartManager(db);
        // M. subbotinae (taxon 104): present in red, absent in blue
        BlockTemplate map = TestData.block(cm, BlockType.MAP, TestData.panel(cm, PanelType.PRESABSLAYER, "TAXON|104|#ff0000|#0000ff|TOP|"));
        MapBlockProperties mp = new MapBlockProperties(mapProps(CrsCode.WGS84));
        mp.setScaleLimit(IBlockProperties.ScaleLimitType.MIN, 55);
        mp.setScaleLimit(IBlockProperties.ScaleLimitType.MAX, 62);
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(map.getID(), 0, TestData.WELL_LIST, TestData.INTERP,
                mp.getProperties(), null));
        Chart chart = ChartFactory.createChart(ct, db, cm);
        MapBlock block = (MapBlock) chart.getBlocks().get(0);
        BufferedImage img = TestData.draw(chart);
        for (Well w : block.getWellsWithLocation()) {
            Point2D pos = block.getMMPositionFromLonLat(w.getHeader().getLong_dec().floatValue(), w.getHeader().getLat_dec().floatValue());
            // In the test data Gamma is the only well without the taxon, so it alone is blue.
            assertEquals(w.getWellID() == TestData.GAMMA ? Color.BLUE : Color.RED, at(img, chart, block, pos), w.getWellName());
        }
    }

    @Test
    void tagOnTheMapAndTagBesideIt() throws Exception {
        // beside a well block, the map with a yellow tag at 58.2 N 3 E pointing at Beta (57.70 N 1.85 E), and a green tag beside the map
        ChartManager cm = new ChartManager(db);
        BlockTemplate well = TestData.block(cm, BlockType.WELL, TestData.panel(cm, PanelType.SCALE, null));
        BlockTemplate map = TestData.block(cm, BlockType.MAP, TestData.panel(cm, PanelType.PIN, null));
        ChartTemplate ct = TestData.chart(cm, new ChartTemplate.BlockOcc(well.getID(), TestData.ALPHA, 0, TestData.INTERP, null, null),
                new ChartTemplate.BlockOcc(map.getID(), 0, TestData.WELL_LIST, TestData.INTERP, mapProps(CrsCode.WGS84), null));
        // Replaces the chart's tags with two. The second has no coordinates, and its x of 200 mm
        // plus width of 36 mm is the 236 mm checked at the end.
        ct.update(db, ct.getBlocks(), Set.of(), Set.of(), Set.of(
                new ChartTagTemplate(ct.getID(), 1, 1, 20, 8, 0, 0, null, 58.2f, 3f, 0f, 0f, null, 57.7f, 1.85f, "Prospect",
                        "PANEL|FFFF00|000000|1|0.3"),
                new ChartTagTemplate(ct.getID(), 1, 2, 36, 10, 200, 20, null, null, null, null, null, null, null, null, "Licence round",
                        "PANEL|00FF00|000000|1|0.3")), null, null, null, 0);
        // Committed so that the template read back below holds the new tags.
        db.commit();
        Chart chart = ChartFactory.createChart(cm.getChartTemplate(ct.getID()), db, new ChartManager(db));
        // Index 1 because the map is the second block occurrence; the well block comes first.
        MapBlock block = (MapBlock) chart.getBlocks().get(1);
        BufferedImage img = TestData.draw(chart);
        Rectangle2D.Float b = chart.getBlockBounds(block);
        ChartTag tag = chart.getTags().stream().filter(t -> t.getOrder() == 1).findFirst().orElseThrow();
        Point2D.Float p = block.getMMPositionFromLonLat(3f, 58.2f), beta = block.getMMPositionFromLonLat(1.85f, 57.7f);
        // The yellow fill is searched in a band 2-18 mm right and 4-7 mm below the tag's anchor
        // point, and at least 100 pixels must match.
        assertTrue(TestData.count(img, Color.YELLOW, b.x + p.x + 2, b.x + p.x + 18, b.y + p.y + 4, b.y + p.y + 7) > 100);
        // The target is Beta's map position shifted by the block's corner, i.e. it is given in
        // chart mm.
        assertEquals(new Point2D.Float(b.x + beta.x, b.y + beta.y), tag.getTarget());
        // the latitude and longitude under the tag (to the map's whole points) are what is stored when it moves
        tag.updateDepthFromYPos(chart, new Point2D.Float(b.x, b.y));
        assertEquals(58.2f, tag.getCoords().getLatitude(), 0.05);
        assertEquals(3f, tag.getCoords().getLongitude(), 0.05);
        // the chart's size covers the tag beside the blocks, drawn there
        assertTrue(b.x + b.width < 200 && chart.getSize().getWidth() >= 236, "" + chart.getSize().getWidth());
        assertTrue(TestData.count(img, Color.GREEN, 205, 230, 24, 28) > 100);
    }
}
