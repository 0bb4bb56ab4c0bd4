package ixtenix;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import ixtenix.block.BlockType;
import ixtenix.core.BlockTemplate;
import ixtenix.core.ChartManager;
import ixtenix.core.ChartTemplate;
import ixtenix.core.PanelOcc;
import ixtenix.core.PanelTemplate;
import ixtenix.core.TemplateFactory;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelType;

import model3.SBdb;

/**
 * The shared chart test data (src/test/resources/ixtenix/testdata.sql, whose head comment tells what it holds) and
 * the storing of panel, block and chart templates through the module's own API. Templates are stored in project 1.
 */
public final class TestData {

    public static final int ALPHA = 1, BETA = 2, GAMMA = 3, INTERP = 1, PROJECT = 1, WELL_LIST = 1, ANALYST = 9;
    public static final int CHRONO = 1, BIOZONE = 2, LITHOSTRAT = 3, SEQUENCE = 4, ENV_SCHEME = 1, CMPSTD = 1, GROUP_SET = 1,
            AGE_CURVE = 1;

    private TestData() {
    }

    /** A new in-memory database of that name (one name per database) holding the test data, opened as user TST. */
    public static SBdb open(String name) throws SQLException {
        return openUrl("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
    }

    /** The database at the JDBC URL, holding the test data, opened as user TST. */
    public static SBdb openUrl(String url) throws SQLException {
        SBdb sbdb = new SBdb(url, "TST");
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            stmt.execute("RUNSCRIPT FROM 'classpath:/ixtenix/testdata.sql'");
        }
        sbdb.commit();
        return sbdb;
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
}
