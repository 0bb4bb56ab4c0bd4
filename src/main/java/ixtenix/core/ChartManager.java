/*
 * Caches panel, block and chart templates by id in three hash maps, loading each from the database
 * rows on its first request; correlation templates go through their own registry, and shape stores
 * through a service chosen by whether the data model is connected. Panel loading reads the main
 * rows first and each panel's related rows afterwards on one statement. Block loading always
 * fetches a parent together with all its well overrides. Export writes a chart template and
 * everything it references to a zip; import reads such a zip back under new ids, remapping
 * references in dependency order (shape stores, blocks and panels, correlations, chart, tags).
 * Registered containers are told before templates or wells are deleted, and most methods
 * synchronize on the manager around its caches.
 */
package ixtenix.core;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ixtenix.block.BlockType;
import ixtenix.correlation.CorrelationTemplate;
import ixtenix.correlation.CorrelationTemplates;
import ixtenix.correlation.CorrelationType;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;
import ixtenix.panel.spatial.SBShapeStore;
import ixtenix.panel.spatial.ShapeStoreService;
import ixtenix.panel.spatial.ShapeStoreServiceImpl;
import ixtenix.panel.spatial.ShapeStoreServiceWs;

import model3.Audit;
import model3.CompositeStandard;
import model3.SBdb;

import ixtenix.correlation.CorrTemplateOcc;
import ixtenix.tag.ChartTagTemplate;

import model3.SBEvent;
import model3.Taxon;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;

/**
 * The registry of the chart, block, panel and correlation templates kept in one data model
 * (the database, or a workspace). Templates are loaded on first use and cached.
 */
public class ChartManager {

    /**
     * Every query in this class runs against this data model.
     */
    public final SBdb sbdb;
    /**
     * Keyed by panel id; only loadPanelTemplates, getDefaultPanelTemplate and addPanelTemplate
     * fill it, and deletePanelTemplate empties one entry.
     */
    private final Map<Integer, PanelTemplate> panelTemplates = new HashMap<>();
    /**
     * Holds parents and their well overrides alike, all keyed by their own block id.
     */
    private final Map<Integer, BlockTemplate> blockTemplates = new HashMap<>();
    private final Map<Integer, ChartTemplate> chartTemplates = new HashMap<>();
    private final CorrelationTemplates corrTemplates;
    /**
     * Fixed at construction for the manager's lifetime.
     */
    private final ShapeStoreService shapeStoreService;

    public ChartManager(SBdb sbdb) {
        this.sbdb = sbdb;
        this.corrTemplates = new CorrelationTemplates(sbdb);
        // A connected data model gets the implementation built on it; otherwise the other service
        // is used.
        this.shapeStoreService = sbdb.isConnected() ? new ShapeStoreServiceImpl(sbdb) : new ShapeStoreServiceWs();
    }

    public boolean isConnected() {
        return sbdb.isConnected();
    }

    public ShapeStoreService getShapeStoreService() {
        return shapeStoreService;
    }

    /** The id as it goes into SQL: NULL for none. */
    public static String getIDString(int id) {
        // For example, 12 gives "12", while 0 or -3 gives "NULL".
        return id > 0 ? String.valueOf(id) : "NULL";
    }

    /**
     * The interpretation of a WellInterpretationID element in this data model: the one with its ID, else the one
     * with its description (ids differ between databases), else 0 (none).
     */
    public static Integer parseInterpIDelement(SBdb sbdb, Element el) throws SQLException {
        // A missing or non-numeric ID attribute makes parseInt throw NumberFormatException.
        int interpID = Integer.parseInt(el.getAttributeValue("ID"));
        if (sbdb.getInterp(interpID) != null) {
            return interpID;
        }
        // Fallback by description; with several matching rows, the first row the database returns
        // wins, since the query has no ORDER BY.
        try (PreparedStatement ps = sbdb.getDatabase().prepareStatement(sbdb.modQuery(
                "SELECT interp_id FROM " + sbdb.DBTableName("INTERP") + " WHERE descr=?"))) {
            ps.setString(1, el.getAttributeValue("Description"));
            try (ResultSet rs = ps.executeQuery()) {
                // No match gives 0, which callers take as no interpretation.
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    // ------------------------------------------------------------------------
    // Names

    private static String getNameTable(TemplateType type) {
        // A null type, or any kind not tested here, falls through to the chart table.
        if (type instanceof PanelType) {
            return "CHTPANL";
        } else if (type instanceof CorrelationType) {
            return "CHARTCORR";
        } else if (type instanceof BlockType) {
            return "CHTBLOCK";
        }
        return "CHART";
    }

    private static boolean isNameFree(SBdb sbdb, String name, TemplateType type, int projID) throws SQLException {
        String table = getNameTable(type);
        // Names compare trimmed and upper-cased, so " Gamma " and "GAMMA" collide; projID 0 or
        // less checks the global templates (proj_id NULL).
        String sql = "SELECT count(*) FROM " + sbdb.DBTableName(table) + " WHERE ucase(descr)=" + SB.DBString(name.trim().toUpperCase())
                + " AND proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        // Only visible panels and parent blocks count, so block-local panels and well overrides
        // never make a name taken.
        if (type instanceof PanelType) {
            sql += " AND type=" + SB.DBString(((PanelType) type).name()) + " AND isvisible='Y'";
        } else if (type instanceof CorrelationType) {
            sql += " AND corr_type=" + SB.DBString(((CorrelationType) type).name());
        } else if (type instanceof BlockType) {
            sql += " AND type=" + SB.DBString(((BlockType) type).name()) + " AND parent_id IS NULL";
        }
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            // Free when the count is 0, or when no row comes back.
            return !rs.next() || rs.getInt(1) == 0;
        }
    }

    /** Throws InvalidFieldException when a template of this kind already has the name in the project. */
    public static void checkNewTemplateName(SBdb sbdb, String name, TemplateType type, int projID)
            throws SQLException, InvalidFieldException {
        // Null or blank names are refused before any query runs.
        if (name == null || name.isBlank()) {
            throw new InvalidFieldException("The template needs a name");
        }
        if (!isNameFree(sbdb, name, type, projID)) {
            // With no type, the message calls it a chart template.
            throw new InvalidFieldException("A " + (type != null ? type.getNoun() : "chart") + " template named '" + name + "' already exists");
        }
    }

    /** True when no block template of this type has the name in the project. */
    public boolean checkNewTemplateName(String name, BlockType type, int projID) throws SQLException {
        // Unlike the static form, this one neither rejects blank names nor throws: it only reports
        // whether the name is free.
        return isNameFree(sbdb, name, type, projID);
    }

    // ------------------------------------------------------------------------
    // Panel templates

    public synchronized PanelTemplate getPanelTemplate(int id) throws SQLException, SBException {
        // On a cache miss, loadPanelTemplates both loads the template and caches it.
        PanelTemplate templ = panelTemplates.get(id);
        if (templ == null) {
            List<PanelTemplate> loaded = loadPanelTemplates("panel_id=" + id);
            if (loaded.isEmpty()) {
                // An unknown id is an error here, not null.
                throw new SBException("No panel template with ID " + id);
            }
            templ = loaded.get(0);
        }
        return templ;
    }

    /** Panel templates of a type; visibleOnly leaves out those local to one block template. */
    public synchronized List<PanelTemplate> getPanels(PanelType type, Integer projID, boolean visibleOnly) throws SQLException, SBException {
        // projID null means any project; 0 or less means only global templates; a positive id
        // means only that project.
        String where = "type=" + SB.DBString(type.name());
        if (projID != null) {
            where += " AND proj_id" + (projID > 0 ? "=" + projID : " IS NULL");
        }
        if (visibleOnly) {
            where += " AND isvisible='Y'";
        }
        return loadPanelTemplates(where);
    }

    /** The default template of a panel type, created and stored when there is none yet. */
    public synchronized PanelTemplate getDefaultPanelTemplate(PanelType type) throws SQLException, SBException, SBPermissionException {
        // Ignores the project; with several defaults, the lowest panel_id wins because of the
        // loader's ORDER BY.
        List<PanelTemplate> defaults = loadPanelTemplates("type=" + SB.DBString(type.name()) + " AND isdefault='Y'");
        if (!defaults.isEmpty()) {
            return defaults.get(0);
        }
        PanelProperties props = new PanelPropertiesBuilder(type, null).build(sbdb, shapeStoreService);
        // Stored as visible and default, titled after the type's noun with description "Default",
        // with no project and no audit.
        PanelTemplate templ = new PanelTemplate(type, sbdb.nextControl("CHTPANL", "panel_id"), true, type.getNoun(), "Default", true, props, 0, null, 0);
        templ.store(sbdb);
        // Committed here; addPanelTemplate stores without committing.
        sbdb.commit();
        panelTemplates.put(templ.getID(), templ);
        return templ;
    }

    public synchronized PanelTemplate addPanelTemplate(PanelType type, String title, String descr, int projID,
            PanelProperties props, Audit audit, boolean visible) throws SQLException, SBException {
        // Only visible templates are name-checked, so hidden block-local panels may share names;
        // the InvalidFieldException is rethrown as SBException.
        if (visible) {
            try {
                checkNewTemplateName(sbdb, title, type, projID);
            } catch (InvalidFieldException e) {
                throw new SBException(e.getMessage(), e);
            }
        }
        PanelTemplate templ = new PanelTemplate(type, sbdb.nextControl("CHTPANL", "panel_id"), visible, title, descr, false, props, projID, audit, 0);
        templ.store(sbdb);
        panelTemplates.put(templ.getID(), templ);
        return templ;
    }

    public synchronized void deletePanelTemplate(int id) throws SQLException, SBException, SBPermissionException {
        // Containers hear of the deletion while the template is still cached and stored.
        containers.forEach(c -> c.panelTemplateWillBeDeleted(id));
        getPanelTemplate(id).delete(sbdb);
        // Reached only when the delete did not throw, so a failed delete leaves the cache entry in
        // place.
        panelTemplates.remove(id);
    }

    /** The panel templates whose properties refer to the block template (CHTPANL_BLKMBR). */
    public synchronized List<PanelTemplate> searchPanels(int blockID) throws SQLException, SBException {
        // Matches by subquery on the membership table, so one panel with several member rows still
        // appears once.
        return loadPanelTemplates("panel_id IN (SELECT panel_id FROM " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE block_id=" + blockID + ")");
    }

    private List<PanelTemplate> loadPanelTemplates(String where) throws SQLException, SBException {
        // Ordered by panel_id; cached templates are returned as the same instances callers already
        // hold.
        List<PanelTemplate> result = new ArrayList<>();
        String sql = "SELECT panel_id,type,isvisible,descr,comments,isdefault,prop,proj_id,sch_id,std_id,envsch_id,synsch_id,grpset_id,"
                + "agecurve_id,shape_id," + Audit.sqlFieldString() + " FROM " + sbdb.DBTableName("CHTPANL") + " WHERE " + where
                + " ORDER BY panel_id";
        // Rows wait here until the result set is closed.
        List<PanelRow> rows = new ArrayList<>();
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                int id = rs.getInt("panel_id");
                // A cached template is reused without rereading its properties.
                if (panelTemplates.containsKey(id)) {
                    result.add(panelTemplates.get(id));
                    continue;
                }
                // A type string that names no PanelType makes valueOf throw
                // IllegalArgumentException.
                PanelType type = PanelType.valueOf(rs.getString("type"));
                PanelPropertiesBuilder b = new PanelPropertiesBuilder(type, rs.getString("prop"));
                b.schID(rs.getInt("sch_id"));
                b.cmpStdID(rs.getInt("std_id"));
                b.envSchID(rs.getInt("envsch_id"));
                b.synSchID(rs.getInt("synsch_id"));
                b.grpSetID(rs.getInt("grpset_id"));
                b.ageCurveID(rs.getInt("agecurve_id"));
                b.shapeStoreID(rs.getInt("shape_id"));
                // Only "Y" counts as true; null or any other value is false.
                rows.add(new PanelRow(id, type, "Y".equals(rs.getString("isvisible")), rs.getString("descr"), rs.getString("comments"),
                        "Y".equals(rs.getString("isdefault")), rs.getInt("proj_id"), new Audit(rs, ""), b));
            }
        }
        // The related rows are read after the panel rows, as the builder may load templates itself
        for (PanelRow row : rows) {
            loadPanelRelated(row.id(), row.type(), row.builder());
            // Each template enters the cache only after its related rows are read and its
            // properties built; if one throws, templates built earlier in this call stay cached.
            PanelTemplate templ = new PanelTemplate(row.type(), row.id(), row.visible(), row.descr(), row.comments(), row.isDefault(),
                    row.builder().build(sbdb, shapeStoreService), row.projID(), row.audit(), 0);
            panelTemplates.put(row.id(), templ);
            result.add(templ);
        }
        return result;
    }

    /** A panel template's row, kept until its related rows are read. */
    private record PanelRow(int id, PanelType type, boolean visible, String descr, String comments, boolean isDefault, int projID,
            Audit audit, PanelPropertiesBuilder builder) {
    }

    private void loadPanelRelated(int id, PanelType type, PanelPropertiesBuilder b) throws SQLException, SBException {
        // One statement serves each query in turn; each result set is closed before the next
        // executeQuery.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT analyst_id FROM " + sbdb.DBTableName("CHTANALYST") + " WHERE panel_id=" + id))) {
                while (rs.next()) {
                    // Each analyst row adds one user to the builder, in row order.
                    b.analyst(sbdb.getUser(rs.getInt("analyst_id")));
                }
            }
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT abr,prop FROM " + sbdb.DBTableName("CHTLOG") + " WHERE panel_id=" + id))) {
                while (rs.next()) {
                    b.logDef(rs.getString("abr"), rs.getString("prop"));
                }
            }
            int blockID = 0;
            // Only the first member row is read, so at most one member block is used; 0 means
            // none.
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT block_id FROM " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE panel_id=" + id))) {
                if (rs.next()) {
                    blockID = rs.getInt("block_id");
                }
            }
            if (blockID > 0) {
                // The block is built from a parent template with no well; a child id would make
                // getBlockTemplate throw BlockTemplateChildException.
                b.mbrBlock((ixtenix.block.ChartBlock) ChartFactory.createBlock(sbdb, getBlockTemplate(blockID), null));
            }
            if (PanelType.isTaxonPanel(type)) {
                // Inner panels are read only for taxon panel types, on the same statement.
                loadInnerPanels(stmt, id, type, b);
            }
        }
    }

    private void loadInnerPanels(Statement stmt, int id, PanelType type, PanelPropertiesBuilder b) throws SQLException {
        String sql = "SELECT panel_no,type,caption,prop,spec_id,grp_id,grpset_id,cat_mnem,isdefault,foreach,highlight_grp_id,std_id,"
                + "sch_id,exclude_grp_id,overplot FROM " + sbdb.DBTableName("CHTPANLMBR") + " WHERE panel_id=" + id + " ORDER BY panel_no";
        // Kept index-aligned: occs[i] belongs to panelNos[i] and is used below for its subtype
        // rows.
        List<PanelTaxonOcc> occs = new ArrayList<>();
        List<Integer> panelNos = new ArrayList<>();
        try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                int stdID = rs.getInt("std_id");
                CompositeStandard std = stdID > 0 ? sbdb.getCompositeStandard(stdID) : null;
                // stored as occProps^panelProps, or panelProps
                String[] props = rs.getString("prop") != null ? rs.getString("prop").split("\\^") : new String[] {null};
                // The last element is always the panel part: "a^b" splits to ["a","b"], giving
                // "b"; "b" alone gives ["b"]; "a^" gives ["a"], since split drops trailing
                // empties; a null prop gives [null].
                PanelTaxonOcc occ = new PanelTaxonOcc(PanelTaxonType.valueOf(rs.getString("type")), rs.getInt("isdefault") == 1,
                        props[props.length - 1], std, rs.getString("overplot") != null);
                String caption = CaptionTemplate.getDisplayString(rs.getString("caption"));
                // A null display string leaves the occurrence's caption unset.
                if (caption != null) {
                    occ.setCaption(caption);
                }
                int value;
                // Assigned inside the test; ids of 0 or less, including SQL NULL read as 0, are
                // skipped.
                if ((value = rs.getInt("spec_id")) > 0) {
                    occ.specID(value, sbdb);
                }
                if ((value = rs.getInt("grp_id")) > 0) {
                    occ.groupID(value, sbdb);
                }
                if ((value = rs.getInt("grpset_id")) > 0) {
                    occ.setID(value, sbdb);
                }
                String catMnem = rs.getString("cat_mnem");
                if (catMnem != null) {
                    // An unknown category mnemonic is created on the spot, black, in the panel
                    // type's discipline and named by the mnemonic, so loading can add categories.
                    if (sbdb.getCategoryService().findCategory(catMnem).isEmpty()) {
                        sbdb.getCategoryService().addCategory(catMnem, type.getDiscipine(), catMnem, Color.BLACK);
                    }
                    occ.catMnem(catMnem, sbdb);
                }
                int forEach = rs.getInt("foreach");
                // wasNull tells a stored 0 from NULL, so foreach 0 is applied but NULL is not.
                if (!rs.wasNull()) {
                    occ.forEach(forEach);
                }
                if ((value = rs.getInt("exclude_grp_id")) > 0) {
                    occ.exclGrp(value, sbdb);
                }
                if ((value = rs.getInt("highlight_grp_id")) > 0) {
                    occ.highlightGroup(value, sbdb);
                }
                if ((value = rs.getInt("sch_id")) > 0) {
                    occ.hdrScheme(value, sbdb);
                }
                // Occurrence properties exist only when the prop held two parts: "a^b" gives "a",
                // while "b" gives null.
                occ.setOccProps(props.length > 1 ? props[0] : null, std);
                occs.add(occ);
                panelNos.add(rs.getInt("panel_no"));
            }
        }
        for (int i = 0; i < occs.size(); i++) {
            // Read only after the member result set is closed, because both use the same
            // statement; one query per inner panel.
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT spec_type_id FROM " + sbdb.DBTableName("CHTSPECTYPE")
                    + " WHERE panel_id=" + id + " AND panel_no=" + panelNos.get(i)))) {
                while (rs.next()) {
                    occs.get(i).getProperties().addSubType(rs.getInt("spec_type_id"));
                }
            }
            // Inner panels reach the builder in panel_no order.
            b.innerPanel(occs.get(i));
        }
    }

    // ------------------------------------------------------------------------
    // Block templates

    /** A parent block template: a well's override (a child) is reached through its parent. */
    public synchronized BlockTemplate getBlockTemplate(int id) throws SQLException {
        BlockTemplate templ = getAnyBlockTemplate(id);
        if (templ instanceof BlockTemplateChild child) {
            // The exception carries the id and the override's well id, so callers can turn to the
            // parent.
            throw new BlockTemplateChildException("Block template " + id + " is a well override", id, child.getWellID());
        }
        return templ;
    }

    /** The parent of a well's override, or the template itself when it is a parent. */
    public synchronized BlockTemplateParent getParentBlockTemplate(int id) throws SQLException {
        BlockTemplate templ = getAnyBlockTemplate(id);
        // A child resolves through its parent id, and the cast assumes that id names a parent.
        return (BlockTemplateParent) (templ instanceof BlockTemplateChild ? getAnyBlockTemplate(templ.getParentID()) : templ);
    }

    private BlockTemplate getAnyBlockTemplate(int id) throws SQLException {
        BlockTemplate templ = blockTemplates.get(id);
        // A hit returns either a parent or a child.
        if (templ != null) {
            return templ;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // Stays the requested id when its parent_id is NULL or 0, that is, when it is itself a
            // parent.
            int parentID = id;
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery("SELECT parent_id FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE block_id=" + id))) {
                if (!rs.next()) {
                    // An unknown id returns null and caches nothing.
                    return null;
                }
                if (rs.getInt("parent_id") > 0) {
                    parentID = rs.getInt("parent_id");
                }
            }
            // the parent first, then its well overrides, each with its panels (none: one row without a panel)
            Map<BlockTemplate, List<PanelOcc>> loaded = new LinkedHashMap<>();
            // Loading by parent id fetches the whole family, so a request for one override also
            // caches its parent and siblings.
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(BlockTemplateLoadingHelper.getBlockSelectStringWithPanels(sbdb, parentID)))) {
                BlockTemplate t = null;
                while (rs.next()) {
                    // A new template starts whenever block_id changes, so each block's rows must
                    // come consecutively.
                    if (t == null || t.getID() != rs.getInt("block_id")) {
                        t = BlockTemplateLoadingHelper.createBlockTemplateFromResultSet(this, rs, "b");
                        loaded.put(t, new ArrayList<>());
                    }
                    // Read only so that wasNull can report a NULL panel_id, the single row of a
                    // block without panels.
                    rs.getInt("panel_id");
                    if (!rs.wasNull()) {
                        loaded.get(t).add(BlockTemplateLoadingHelper.getPanelOccFromResultSet(rs));
                    }
                }
            }
            // The cast relies on the parent being the first key, which the LinkedHashMap keeps
            // from the query's row order.
            BlockTemplateParent parent = (BlockTemplateParent) loaded.keySet().iterator().next();
            for (Map.Entry<BlockTemplate, List<PanelOcc>> e : loaded.entrySet()) {
                e.getKey().setPanelOccs(e.getValue());
                if (e.getKey() instanceof BlockTemplateChild child) {
                    parent.addChild(child);
                }
                // Every family member is cached, whichever id was asked for.
                blockTemplates.put(e.getKey().getID(), e.getKey());
            }
        }
        // Null when the family query held no row for the requested id.
        return blockTemplates.get(id);
    }

    /** Caches a template that was stored elsewhere (a new well override). */
    public synchronized void fireTemplateAdded(BlockTemplateChild child) {
        // Touches the cache only; the database row is already written.
        blockTemplates.put(child.getID(), child);
    }

    /** The parent block templates that use the panel template. */
    public List<BlockTemplate> searchBlocks(int panelID) throws SQLException {
        // Only parent blocks match, so getBlockTemplate below never meets an override.
        String sql = "SELECT DISTINCT b.block_id FROM " + sbdb.DBTableName("CHTBLOCK") + " b," + sbdb.DBTableName("CHTBLOCKMBR")
                + " m WHERE m.block_id=b.block_id AND b.parent_id IS NULL AND m.panel_id=" + panelID;
        List<BlockTemplate> blocks = new ArrayList<>();
        for (int id : ids(sql)) {
            blocks.add(getBlockTemplate(id));
        }
        return blocks;
    }

    /** The open chart tabs (well id, user id) that show the block template. */
    public List<String[]> getTabs(BlockTemplateParent templ) throws SQLException {
        List<String[]> tabs = new LinkedList<>();
        // Scheme blocks keep their tabs in a separate preference table.
        String table = templ.getType() == BlockType.SCHEME ? "CHTPREF_SCH" : "CHTPREF_BLK";
        String sql = "SELECT well_id,user_id FROM " + sbdb.DBTableName(table) + " WHERE block_id=" + templ.getID();
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                // Both ids are kept as the strings the database returns.
                tabs.add(new String[] {rs.getString("well_id"), rs.getString("user_id")});
            }
        }
        return tabs;
    }

    // ------------------------------------------------------------------------
    // Chart and correlation templates

    public synchronized ChartTemplate getChartTemplate(int id) throws SQLException {
        ChartTemplate templ = chartTemplates.get(id);
        if (templ != null) {
            return templ;
        }
        String sql = "SELECT chart_id,descr,comments,proj_id,wellist_id,props,sch_id,header,cht_key,acm," + Audit.sqlFieldString()
                + " FROM " + sbdb.DBTableName("CHART") + " WHERE chart_id=" + id;
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
                if (!rs.next()) {
                    // An unknown id returns null and caches nothing.
                    return null;
                }
                templ = new ChartTemplate(this, id, rs.getString("descr"), rs.getString("comments"), rs.getInt("proj_id"),
                        rs.getInt("wellist_id"), rs.getString("props"), rs.getInt("sch_id"), rs.getString("header"),
                        rs.getString("cht_key"), new Audit(rs, ""), rs.getInt("acm"));
            }
            // Members load on the same statement after the chart row's result set is closed.
            templ.loadMbrs(sbdb, stmt);
        }
        // Cached only after the members are loaded, so a failure leaves nothing cached.
        chartTemplates.put(id, templ);
        return templ;
    }

    /** The chart templates that hold the block template (or, with children, one of its well overrides). */
    public List<ChartTemplate> searchCharts(int blockID, boolean withChildren) throws SQLException {
        String sql = "SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTMBR") + " WHERE block_id=" + blockID;
        if (withChildren) {
            // Also matches charts that hold any override whose parent is blockID.
            sql += " OR block_id IN (SELECT block_id FROM " + sbdb.DBTableName("CHTBLOCK") + " WHERE parent_id=" + blockID + ")";
        }
        List<ChartTemplate> charts = new ArrayList<>();
        for (int id : ids(sql)) {
            charts.add(getChartTemplate(id));
        }
        return charts;
    }

    public CorrelationTemplate getCorrTemplate(int id) throws SQLException {
        return corrTemplates.get(id);
    }

    /** Deletes a chart or block template with its members and access rows. */
    public synchronized void deleteTemplate(ChartTemplateBase templ) throws SQLException, SBException, SBPermissionException {
        containers.forEach(c -> {
            if (templ instanceof ChartTemplate) {
                // Chart deletions and block deletions use different callbacks; for blocks, the
                // flag is true unless the template is a well override.
                c.chartWillBeDeleted(templ.getID());
            } else {
                c.blockWillBeDeleted(templ.getID(), !(templ instanceof BlockTemplateChild));
            }
        });
        templ.delete(sbdb);
        chartTemplates.remove(templ.getID());
        // For a block template, the template itself and the overrides whose parent id equals its
        // positive id leave the block cache.
        blockTemplates.values().removeIf(t -> t == templ || (templ.getID() > 0 && Integer.valueOf(templ.getID()).equals(t.getParentID())));
    }

    // ------------------------------------------------------------------------
    // Exchange files: a zip whose entry templates.xml holds a chart template with its block, panel and
    // correlation templates, each under the id it has in the database that wrote it

    private static final String XML_ENTRY = "templates.xml";
    /**
     * Index-aligned with the values array in exportChartTemplate and the v array in
     * importChartTemplate: index 1 is read as int, indices 2 to 5 are required floats, 6 to 13
     * optional floats, 14 the text and 15 the properties.
     */
    private static final String[] TAG_FIELDS = {"BlockNo", "Order", "Width", "Height", "PosX", "PosY", "PosDepth", "PosLat",
            "PosLon", "TargetX", "TargetY", "TargetDepth", "TargetLat", "TargetLon", "Text", "Properties"};

    /**
     * Writes the chart template, its tags and the block, panel and correlation templates and shape stores it uses to a zip
     * exchange file; the shape stores' files are entries of the zip beside the XML.
     */
    public void exportChartTemplate(ChartTemplate templ, File file) throws IOException, SQLException, SBException {
        // Linked sets drop duplicates but keep first-seen order, so each panel and store is
        // written once, in a stable order.
        Set<Integer> panelIDs = new LinkedHashSet<>(), storeIDs = new LinkedHashSet<>();
        // zipEntry has already opened the XML entry, so the writer writes into it; closing the
        // writer also closes the zip.
        try (ZipOutputStream zip = zipEntry(file); BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zip, StandardCharsets.UTF_8))) {
            out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ChartTemplates>\n");
            // A block template used by several occurrences is written once.
            for (int blockID : new LinkedHashSet<>(templ.getBlocks().stream().map(ChartTemplate.BlockOcc::getBlockID).toList())) {
                BlockTemplate block = getBlockTemplate(blockID);
                out.write(" <BlockTemplate BlockID=\"" + blockID + "\" Type=\"" + block.getType().name() + "\">\n");
                block.writeXML(out, 3, sbdb, 0);
                out.write(" </BlockTemplate>\n");
                // Panel ids come from the written blocks, so every panel those blocks reference is
                // exported.
                block.getPanels().forEach(occ -> panelIDs.add(occ.getPanelID()));
            }
            for (int panelID : panelIDs) {
                PanelTemplate panel = getPanelTemplate(panelID);
                out.write(" <PanelTemplate PanelID=\"" + panelID + "\" Type=\"" + panel.getType().name() + "\">\n");
                panel.writeXML(out, 3, sbdb, 0);
                out.write(" </PanelTemplate>\n");
                // Only ids above 0 name a shape store.
                if (panel.getProperties().getShapeStoreID() > 0) {
                    storeIDs.add(panel.getProperties().getShapeStoreID());
                }
            }
            for (int storeID : storeIDs) {
                out.write(" <ShapeStore ShapeStoreID=\"" + storeID + "\">\n");
                shapeStoreService.getShapeStore(storeID).writeXML(out, 3);
                out.write(" </ShapeStore>\n");
            }
            // One element per occurrence, so a correlation template used twice is written twice.
            for (CorrTemplateOcc occ : templ.getCorrOccs()) {
                out.write(" <CorrelationTemplate CorrelationID=\"" + occ.getCorrschID() + "\">\n");
                getCorrTemplate(occ.getCorrschID()).writeXML(out, 3, 0);
                out.write(" </CorrelationTemplate>\n");
            }
            out.write(" <ChartTemplate ChartID=\"" + templ.getID() + "\">\n");
            templ.writeXML(out, 3, sbdb, 0);
            for (ChartTagTemplate tag : templ.getTagTemplates()) {
                Object[] values = {tag.getBlockNo(), tag.getOrder(), tag.getWidth(), tag.getHeight(), tag.getPosX(), tag.getPosY(),
                        tag.getPosDepth(), tag.getPosLat(), tag.getPosLon(), tag.getTargetX(), tag.getTargetY(), tag.getTargetDepth(),
                        tag.getTargetLat(), tag.getTargetLon(), tag.getText(), tag.getProperties()};
                out.write("   <Tag>");
                for (int i = 0; i < values.length; i++) {
                    // Null fields are left out, and the import's getChildText reads them back as
                    // null.
                    if (values[i] != null) {
                        out.write("<" + TAG_FIELDS[i] + ">" + SB.getXMLstring(values[i].toString()) + "</" + TAG_FIELDS[i] + ">");
                    }
                }
                out.write("</Tag>\n");
            }
            out.write(" </ChartTemplate>\n</ChartTemplates>\n");
            // The buffered XML must reach the XML entry before putNextEntry switches entries, or
            // its tail would land in a shape file.
            out.flush();
            for (int storeID : storeIDs) {
                try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(
                        "SELECT filename,shape_data FROM " + sbdb.DBTableName("SHAPESTORE_DATA") + " WHERE shapestore_id=" + storeID))) {
                    while (rs.next()) {
                        // Each stored file becomes its own entry, named by its filename;
                        // putNextEntry closes the previous entry.
                        zip.putNextEntry(new ZipEntry(rs.getString(1)));
                        zip.write(rs.getBytes(2));
                    }
                }
            }
        }
    }

    private static ZipOutputStream zipEntry(File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // The XML entry is open when the stream is returned, ready for writing.
        zip.putNextEntry(new ZipEntry(XML_ENTRY));
        return zip;
    }

    /**
     * Reads an exchange file into this database: its templates and shape stores are stored under new ids (and free names) in
     * the project, wells found by code, and the stored chart template is returned.
     */
    public synchronized ChartTemplate importChartTemplate(File file, int projID) throws IOException, JDOMException, SQLException,
            ParseException, SBException, SBPermissionException, InvalidFieldException {
        Element root;
        Map<String, String> storeIDs = new HashMap<>(); // shape store ids, file to database
        try (ZipFile zip = new ZipFile(file)) {
            SAXBuilder builder = new SAXBuilder();
            // Any DOCTYPE makes the build fail, and entity references are left unexpanded.
            builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder.setExpandEntities(false);
            root = builder.build(zip.getInputStream(zip.getEntry(XML_ENTRY))).getRootElement();
            // Shape stores are stored while the zip is still open, because parsing reads their
            // files from it; the map records their new ids.
            for (Element el : root.getChildren("ShapeStore")) {
                storeIDs.put(el.getAttributeValue("ShapeStoreID"), String.valueOf(
                        shapeStoreService.storeShapeStore(new SBShapeStore(SBShapeStore.parseXML(this, el, zip))).getShapeStoreID()));
            }
        }
        // A second manager over the same database serves as a scratch registry under the file's
        // ids, so parsed templates find each other without entering this manager's caches.
        ChartManager fileCM = new ChartManager(sbdb); // holds the templates under the ids of the file
        Map<Integer, Integer> newIDs = new HashMap<>(); // block and panel ids, file to database
        for (Element el : root.getChildren("BlockTemplate")) {
            BlockTemplate block = BlockTemplate.parseXML(fileCM, sbdb, el, projID);
            // Blocks are parsed before panels and held in the scratch cache under their file ids.
            fileCM.blockTemplates.put(block.getID(), block);
        }
        for (Element el : root.getChildren("PanelTemplate")) {
            if (el.getChild("ShapeStoreID") != null) {
                // The store reference is rewritten to the id the store was given in this database
                // before the panel is parsed.
                el.getChild("ShapeStoreID").setText(storeIDs.get(el.getChildTextNormalize("ShapeStoreID")));
            }
            PanelTemplate panel = PanelTemplate.parseXML(fileCM, sbdb, el, projID);
            // Panel ids are negated so they share the map with block ids without colliding: file
            // panel 7 is key -7, file block 7 is key 7; only visible panels get a free name.
            newIDs.put(-panel.getID(), addPanelTemplate(panel.getType(), panel.isVisible() ? freeName(panel.getName(), panel.getType(), projID)
                    : panel.getName(), panel.getComments(), projID, panel.getProperties(), panel.getAuditCopy(), panel.isVisible()).getID());
        }
        for (BlockTemplate fileBlock : fileCM.blockTemplates.values()) {
            BlockTemplate block = TemplateFactory.newBlockTemplateForDatabase(this, fileCM, fileBlock, projID);
            for (PanelOcc occ : fileBlock.getPanels()) {
                // Each panel occurrence is remapped through its negated file id to the panel
                // stored above.
                block.addPanel(new PanelOcc(newIDs.get(-occ.getPanelID()), occ.getInterpID(), occ.getCaption(), occ.getSubCaption(),
                        occ.getCapOrient(), occ.getSchID()));
            }
            block.store(sbdb);
            blockTemplates.put(block.getID(), block);
            // File block id to new block id, for the chart's block occurrences below.
            newIDs.put(fileBlock.getID(), block.getID());
        }
        Map<Integer, Integer> corrIDs = new HashMap<>();
        for (Element el : root.getChildren("CorrelationTemplate")) {
            CorrelationTemplate fileCorr = CorrelationTemplate.parseXML(fileCM, sbdb, el, projID);
            // Each correlation template is stored under a free name, then its lines are copied and
            // stored.
            CorrelationTemplate corr = CorrelationTemplate.newStoredInstance(sbdb, fileCorr.getType(),
                    freeName(fileCorr.getName(), fileCorr.getType(), projID), fileCorr.getComments(), projID);
            fileCorr.getLineList().forEach(corr::addCorrelationLine);
            corr.storeLines(sbdb);
            corrIDs.put(fileCorr.getID(), corr.getID());
        }
        Element chartEl = root.getChild("ChartTemplate");
        ChartTemplate fileChart = ChartTemplate.parseXML(fileCM, sbdb, chartEl, projID);
        // A null type checks names against the chart table.
        ChartTemplate chart = (ChartTemplate) fileChart.copy(this, freeName(fileChart.getName(), null, projID), fileChart.getComments(), projID);
        for (ChartTemplate.BlockOcc occ : fileChart.getBlocks()) {
            chart.addOcc(new ChartTemplate.BlockOcc(newIDs.get(occ.getBlockID()), occ.getWellID(), occ.getWellListID(), occ.getInterpID(),
                    occ.getProps().isEmpty() ? null : occ.getProps(), occ.getCaption())); // empty: none, the block fits its data
        }
        // Correlation occurrences are remapped to the new correlation ids; standard occurrences
        // are added unchanged.
        fileChart.getCorrOccs().forEach(occ -> chart.addOcc(occ.copy(corrIDs.get(occ.getCorrschID()), null)));
        fileChart.getCorrStdOccs().forEach(chart::addOcc);
        // Stored before the tags are built, because each tag needs the chart's new id.
        chart.store(sbdb);
        Set<ChartTagTemplate> tags = new HashSet<>();
        for (Element el : chartEl.getChildren("Tag")) {
            String[] v = Arrays.stream(TAG_FIELDS).map(el::getChildText).toArray(String[]::new);
            // A missing BlockNo gives a tag without a block; a missing Order, Width, Height, PosX
            // or PosY makes the parse throw.
            tags.add(new ChartTagTemplate(chart.getID(), v[0] == null ? null : Integer.valueOf(v[0]), Integer.parseInt(v[1]),
                    Float.parseFloat(v[2]), Float.parseFloat(v[3]), Float.parseFloat(v[4]), Float.parseFloat(v[5]), toFloat(v[6]),
                    toFloat(v[7]), toFloat(v[8]), toFloat(v[9]), toFloat(v[10]), toFloat(v[11]), toFloat(v[12]), toFloat(v[13]), v[14], v[15]));
        }
        try {
            // The IOException of the update is rethrown as SBException.
            chart.update(sbdb, chart.getBlocks(), chart.getCorrOccs(), chart.getCorrStdOccs(), tags, chart.getProperties(),
                    chart.getHeaderProperties(), chart.getKeyProperties(), chart.getSchID());
        } catch (IOException e) {
            throw new SBException(e.getMessage(), e);
        }
        chartTemplates.put(chart.getID(), chart);
        // Cached and announced only after the chart and its tags are stored.
        containers.forEach(c -> c.templateAdded(chart));
        return chart;
    }

    private static Float toFloat(String s) {
        // Null stays null, for the optional tag fields.
        return s == null ? null : Float.valueOf(s);
    }

    /** The name, or the name with " (n)" added, that no template of the kind has in the project. */
    private String freeName(String name, TemplateType type, int projID) throws SQLException {
        String free = name;
        // Counts up until a name is free: with "Wells" and "Wells (1)" taken, the result is "Wells
        // (2)".
        for (int i = 1; !isNameFree(sbdb, free, type, projID); i++) {
            free = name + " (" + i + ')';
        }
        return free;
    }

    // ------------------------------------------------------------------------
    // Maintenance: holders of charts, deleted wells, merged taxa and events

    private final List<ChartContainer> containers = new CopyOnWriteArrayList<>();

    /** A holder of charts, told before templates or wells that its charts show are deleted. */
    public void addChartContainer(ChartContainer container) {
        // The copy-on-write list lets a container be added while others are being notified.
        containers.add(container);
    }

    /**
     * Before a well is deleted: removes its well blocks from the chart templates (scheme blocks lose the well) and
     * deletes the chart templates left without blocks.
     */
    public synchronized void deleteWell(int wellID) throws SQLException, SBException, SBPermissionException {
        // Containers hear first, before any template changes.
        containers.forEach(c -> c.wellWillBeDeleted(wellID));
        for (int chartID : ids("SELECT DISTINCT chart_id FROM " + sbdb.DBTableName("CHTMBR") + " WHERE well_id=" + wellID)) {
            ChartTemplate templ = getChartTemplate(chartID);
            int[] results;
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                // A first result above 0 means well blocks were removed from this chart; a third
                // result of 1 triggers deleting the template.
                results = templ.deleteWell(sbdb, wellID, stmt);
            }
            if (results[0] > 0) {
                containers.forEach(c -> c.templateWellBlockRemovedFromChart(chartID));
            }
            if (results[2] == 1) {
                deleteTemplate(templ);
            }
        }
    }

    /** Moves the panel templates' references from the donor taxon to the target, in memory and in the database. */
    public synchronized void mergeTaxa(Taxon donor, Taxon target) throws SQLException, SBException, SBPermissionException {
        String table = sbdb.DBTableName("CHTPANLMBR");
        for (int panelID : ids("SELECT DISTINCT panel_id FROM " + table + " WHERE spec_id=" + donor.getSpecID())) {
            // Cached and uncached templates alike are updated in memory, since getPanelTemplate
            // loads those not yet cached.
            getPanelTemplate(panelID).mergeTaxa(donor, target);
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // Then every stored reference moves in one update.
            stmt.executeUpdate(sbdb.modQuery("UPDATE " + table + " SET spec_id=" + target.getSpecID() + " WHERE spec_id=" + donor.getSpecID()));
        }
    }

    /** Moves the event correlation lines of the correlation templates from the donor event to the target. */
    public synchronized void mergeEvents(SBEvent donor, SBEvent target) throws SQLException {
        String table = sbdb.DBTableName("CHTLN_EV");
        for (int corrID : ids("SELECT DISTINCT corrsch_id FROM " + table + " WHERE ev_id=" + donor.getEvID())) {
            getCorrTemplate(corrID).mergeEvents(donor, target);
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // Donor rows that would duplicate a target row of the same template and event type are
            // deleted first, so the update below leaves one row per template, type and event.
            stmt.executeUpdate(sbdb.modQuery("DELETE FROM " + table + " d WHERE d.ev_id=" + donor.getEvID() + " AND EXISTS (SELECT 1 FROM "
                    + table + " t WHERE t.corrsch_id=d.corrsch_id AND t.ev_type=d.ev_type AND t.ev_id=" + target.getEvID() + ")"));
            stmt.executeUpdate(sbdb.modQuery("UPDATE " + table + " SET ev_id=" + target.getEvID() + " WHERE ev_id=" + donor.getEvID()));
        }
    }

    private List<Integer> ids(String sql) throws SQLException {
        // Reads the first column of every row as an int, in row order.
        List<Integer> ids = new ArrayList<>();
        try (Statement stmt = sbdb.getDatabase().createStatement(); ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
        }
        return ids;
    }
}
