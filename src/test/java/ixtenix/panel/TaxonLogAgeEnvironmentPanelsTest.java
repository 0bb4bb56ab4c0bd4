package ixtenix.panel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ixtenix.TestData;
import ixtenix.block.BlockProperties;
import ixtenix.block.BlockType;
import ixtenix.block.WellBlock;
import ixtenix.core.BlockTemplate;
import ixtenix.core.Chart;
import ixtenix.core.ChartFactory;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelTemplate;

import model3.SBdb;

/** The taxon, wireline log, depth-age and environment panels drawn for a stored well. */
class TaxonLogAgeEnvironmentPanelsTest {
    private static SBdb db;

    @BeforeAll
    static void open() throws Exception {
        db = TestData.open("taxonlogpanels");
    }

    /** A chart of one block, drawn into an image. */
    private record Drawn(Chart chart, WellBlock block, BufferedImage img) {
        /** The colour (RGB) at dx mm right of panel n's left edge and at the depth. */
        int rgb(int n, float dx, double depth) {
            return TestData.rgb(img, chart, n, dx, (float) depth);
        }

        SBPanel panel(int i) {
            return block.getPanels().get(i);
        }
    }

    /** The colours are the same but for antialiasing at a line's edge. */
    private static void assertColour(int expected, int rgb) {
        // The tolerance of 12 is passed to TestData.near.
        assertTrue(TestData.near(expected, rgb, 12), Integer.toHexString(expected) + " != " + Integer.toHexString(rgb));
    }

    /** The panels in a well block drawn for the well; a new manager loads their templates back from the database. */
    private static Drawn draw(int well, PanelTemplate... panels) throws Exception {
        ChartManager cm = new ChartManager(db);
        // The panels go in the given order, and that index is n in rgb.
        BlockTemplate bt = TestData.block(cm, BlockType.WELL, panels);
        return draw(ChartFactory.createChart(bt, cm, db, well, 0, TestData.INTERP, null, null, null, null, 0));
    }

    private static Drawn draw(Chart chart) throws Exception {
        return new Drawn(chart, (WellBlock) chart.getBlockSingle(), TestData.draw(chart));
    }

    @Test
    void environmentFillsTheColumnsOfItsClasses() throws Exception {
        ChartManager cm = new ChartManager(db);
        Drawn d = draw(TestData.ALPHA, TestData.panel(cm, PanelType.ENV, null, b -> b.envSchID(TestData.ENV_SCHEME)));
        // Alpha: class 3 (outer shelf) from 1100 to 1350 m, classes 3-4 from 1400 to 1750 m; columns of 8 mm
        assertEquals(0x80FFFF, d.rgb(0, 2 * 8 + 4, 1200));
        assertEquals(0xFFFFFF, d.rgb(0, 3 * 8 + 4, 1200));
        assertEquals(0x80FFFF, d.rgb(0, 2 * 8 + 4, 1600));
        assertEquals(0x4080FF, d.rgb(0, 3 * 8 + 4, 1600));
        assertEquals(0xFFFFFF, d.rgb(0, 4 * 8 + 4, 1600));
    }

    @Test
    void wirelineLogsDrawTheirCurvesOnTheirScales() throws Exception {
        ChartManager cm = new ChartManager(db);
        // GR on 0-100 API in red: drawn as a line, and as points (style 3)
        PanelTemplate line = TestData.panel(cm, PanelType.WLOG, null, b -> b.logDef("GR", "GR|Gamma|API|0|100|0|0|1.5|0|0xFF0000|0|"));
        PanelTemplate points = TestData.panel(cm, PanelType.WLOG, null, b -> b.logDef("GR", "GR|Gamma|API|0|100|0|3|1.5|0|0xFF0000|0|"));
        Drawn d = draw(TestData.ALPHA, line, points);
        // Alpha's GR is 87.8 at 1300 m (40 mm columns)
        assertColour(0xFF0000, d.rgb(0, 40 * 0.878f, 1300));
        assertColour(0xFF0000, d.rgb(1, 40 * 0.878f, 1300));
        // 102.7 and 102.0 at 1180 and 1190 m: the line is pinned to the right edge, the points left out
        assertColour(0xFF0000, d.rgb(0, 39.6f, 1185));
        // The point at 1180 m is over the range and is not drawn.
        assertColour(0xFFFFFF, d.rgb(1, 39.6f, 1180));
        // 102.7 is over the 0–100 range and is held at the 40 mm width.
        assertEquals(40, PanelWirelineLog.scaleValue(102.7, 0, 100, false, 40));
        // With the log flag, 10 lies at log10(10) = 1 on the 0 to 2 span from 1 to 100, so it sits
        // at half of 40 mm.
        assertEquals(20, PanelWirelineLog.scaleValue(10, 1, 100, true, 40), 1e-4);
    }

    /** x offset (mm) of an age on the block's age scale (older to the left unless it runs left to right). */
    private static float ageX(WellBlock block, double age) {
        BlockProperties ages = block.getProp().getAltProp(BlockProperties.ScaleType.AGE);
        boolean ltr = block.getProp().getAltAgeLeftToRight(BlockProperties.ScaleType.AGE);
        return (float) ((ltr ? age - ages.getMin() : ages.getMax() - age) * ages.getSingleScale());
    }

    @Test
    void depthAgeLinesRunAcrossTheAgeScale() throws Exception {
        ChartManager cm = new ChartManager(db);
        Drawn d = draw(TestData.ALPHA, TestData.panel(cm, PanelType.DEPTHAGE, null));
        // Alpha's line of correlation: nodes at 1400 m / 33.9 Ma and 1800 m / 56 Ma, nothing beside them
        assertColour(0x000000, d.rgb(0, ageX(d.block(), 33.9), 1400));
        assertColour(0x000000, d.rgb(0, ageX(d.block(), 56), 1800));
        // At 1400 m the line is at 33.9 Ma, so 45 Ma at that depth is blank.
        assertColour(0xFFFFFF, d.rgb(0, ageX(d.block(), 45), 1400));
    }

    @Test
    void taxonPanelDrawsOccurrencesAndBarrenSamples() throws Exception {
        ChartManager cm = new ChartManager(db);
        PanelTaxonOcc samples = new PanelTaxonOcc(PanelTaxonType.SAMPLES, false, null, null, false);
        samples.getProperties().setProperty(0, false); // no analyst column
        PanelTaxonOcc taxa = new PanelTaxonOcc(PanelTaxonType.TAXON, false, null, null, false);
        taxa.getProperties().setProperty(PanelTaxonProperties.PROP_COLOUR, new Color(0x0080FF));
        taxa.getProperties().setProperty(PanelTaxonProperties.PROP_LABELS, false);
        PanelTaxonOcc dendro = new PanelTaxonOcc(PanelTaxonType.DENDRO, false, null, null, false);
        PanelTemplate micro = TestData.panel(cm, PanelType.MICRO, null, b -> {
            b.grpSetID(TestData.GROUP_SET);
            b.innerPanel(samples);
            b.innerPanel(taxa);
            b.innerPanel(dendro);
        });
        Drawn d = draw(TestData.ALPHA, micro);
        SBPanel panel = d.panel(0);
        // S. patagonica (Alpha 1500-1800 m) has 5 specimens at 1500 m: a bar of 5 x 0.4 mm in the taxon colour
        float column = innerX(d, panel, "Subbotina patagonica");
        assertColour(0x0080FF, d.rgb(0, column + 0.2f, 1500));
        assertColour(0x0080FF, d.rgb(0, column + 1.6f, 1500));
        assertColour(0xFFFFFF, d.rgb(0, column + 2.6f, 1500));
        assertColour(0xFFFFFF, d.rgb(0, column + 0.2f, 1450));
        // the analyses at 1000 and 1050 m have no occurrence: a foreground square at the samples column's right edge
        float barren = innerX(d, panel, "Globigerina ciperoensis") - 1 - d.chart().getProperties().getFontSizeSmall() * 0.3f;
        // These probes lie just below the sample depths 1000 and 1050 m; 1101 m has no barren
        // analysis.
        assertColour(0x000000, d.rgb(0, barren, 1001));
        assertColour(0x000000, d.rgb(0, barren, 1051));
        assertColour(0xFFFFFF, d.rgb(0, barren, 1101));

        // stored with a maximum width of 20 mm (half the default) for 100 specimens: the bar of 5 is 1 mm long
        taxa.getProperties().setProperty(PanelTaxonProperties.PROP_MAX_WIDTH, 20f);
        // The changed property of taxa reaches only this newly stored template; the first chart is
        // already drawn.
        Drawn half = draw(TestData.ALPHA, TestData.panel(cm, PanelType.MICRO, null, b -> {
            b.grpSetID(TestData.GROUP_SET);
            b.innerPanel(taxa);
        }));
        column = innerX(half, half.panel(0), "Subbotina patagonica");
        assertColour(0x0080FF, half.rgb(0, column + 0.8f, 1500));
        assertColour(0xFFFFFF, half.rgb(0, column + 1.6f, 1500));

        // in a template block (no well) the inner panels draw made-up samples, which the dendrogram clusters
        BlockTemplate block = TestData.block(cm, BlockType.WELL, micro);
        // No well is given, so the block is drawn as a template.
        Drawn t = draw(ChartFactory.createChart(block, cm, db, null, null, null, 0, new ChartTemplate.BlockOcc(block.getID())));
        int drawn = 0;
        // The scan stays 1 mm in from each side of the dendrogram column and starts one unit below
        // the top depth. Any non-white pixel counts.
        for (float dx = innerX(t, t.panel(0), "Dendrogram") + 1; dx < t.panel(0).getWidth(t.block().getProp()) - 1; dx++) {
            for (float depth = t.block().getTopDepth() + 1; depth < t.block().getBaseDepth(); depth++) {
                drawn += t.rgb(0, dx, depth) != 0xFFFFFF ? 1 : 0;
            }
        }
        assertNotEquals(0, drawn);
    }

    /** The x offset in the taxon panel where the inner panel or column whose tooltip starts with the name begins. */
    private static float innerX(Drawn d, SBPanel panel, String name) {
        // Steps are 0.1 mm, so the first matching tooltip gives the start to within 0.1 mm.
        for (float dx = 0; dx < panel.getWidth(d.block().getProp()); dx += 0.1f) {
            String tip = panel.getTooltip(dx, 0, d.chart().getProperties(), d.block().getProp(), 1f);
            if (tip != null && tip.startsWith(name)) {
                return dx;
            }
        }
        // A missing name fails the test rather than returning an offset.
        throw new AssertionError(name + " not found");
    }
}
