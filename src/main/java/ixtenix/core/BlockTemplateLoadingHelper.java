/*
 * Builds the SQL for block templates (CHTBLOCK) and their panel members (CHTBLOCKMBR), and turns
 * result rows into template and PanelOcc objects. loadAllBlockTemplates runs two queries in turn
 * on the one Statement. First, every panel occurrence is read and grouped by block id. Then every
 * block is read and given its list. Blocks without a parent id become top-level parents, and the
 * child blocks are attached to them only after all rows are read. getBlockSearchString builds a
 * filtered query that also counts the members of each block.
 */
package ixtenix.core;

import com.stratadata.util.DateUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import ixtenix.block.BlockType;

import model3.Audit;
import model3.ConnectionProvider;
import model3.SBdb;

import org.apache.commons.lang3.StringUtils;

public class BlockTemplateLoadingHelper {

    private static final Logger LOGGER = Logger.getLogger(BlockTemplateLoadingHelper.class.getName());

    /**
     * gets all BlockTemplates from the db
     */
    public static Collection<BlockTemplateParent> loadAllBlockTemplates(final ChartManager cm, final SBdb sbdb, final Statement stmt) throws SQLException {
        //load all PanelOccs
        Map<Integer, List<PanelOcc>> panelOccHash = loadAllPanelOccs(sbdb, stmt);
        // Parents are keyed by block id so children can find them later, and children are held
        // back so their parent need not come earlier in the rows.
        Map<Integer, BlockTemplateParent> parentById = new HashMap<>();
        List<BlockTemplateChild> childTemplates = new ArrayList<>();
        //get block template ResultSet
        String sql = getBlockSelectString(sbdb);
        try (ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql))) {
            while (rs.next()) {
                BlockTemplate template = createBlockTemplateFromResultSet(cm, rs);
                List<PanelOcc> occs = panelOccHash.get(template.getID());
                // A block with no member rows gets an empty list, never null.
                if (occs == null) {
                    occs = new ArrayList<>();
                }
                template.setPanelOccs(occs);
                // The casts expect the factory to build a BlockTemplateParent when there is no
                // parent and a BlockTemplateChild otherwise; any other type throws
                // ClassCastException.
                if (template.getParentID() == null) {
                    parentById.put(template.getID(), (BlockTemplateParent) template);
                } else {
                    childTemplates.add((BlockTemplateChild) template);
                }
            }
        }
        // A parent_id with no loaded parent row makes get return null, and the load ends with a
        // NullPointerException. addChild also rejects a second child for the same well.
        for (BlockTemplateChild child : childTemplates) {
            parentById.get(child.getParentID()).addChild(child);
        }
        // Returns the map's values view, so it holds the parents only.
        return parentById.values();
    }

    /**
     * create a BlockTemplate from the fields of a ResultSet
     */
    public static BlockTemplate createBlockTemplateFromResultSet(final ChartManager manager, final ResultSet rs) throws SQLException {
        return createBlockTemplateFromResultSet(manager, rs, "");
    }

    /**
     * The alias is passed only to Audit, and the other columns are read unaliased. getInt gives 0
     * for SQL NULL, so a missing parent_id or well_id reaches the factory as 0. An unknown type
     * string makes valueOf throw.
     */
    public static BlockTemplate createBlockTemplateFromResultSet(final ChartManager manager, final ResultSet rs, final String alias) throws SQLException {
        int ID = rs.getInt("block_id");
        String rsType = rs.getString("type");
        BlockType type = BlockType.valueOf(rsType);
        String descr = rs.getString("descr");
        String comments = rs.getString("comments");
        int projID = rs.getInt("proj_id");
        Audit audit = new Audit(rs, alias);
        int acm = rs.getInt("acm");
        int parentID = rs.getInt("parent_id");
        int wellID = rs.getInt("well_id");
        return TemplateFactory.newBlockTemplateFromResults(manager, ID, type, descr, comments, projID, audit, acm, parentID, wellID);
    }

    /**
     * The column list matches what createBlockTemplateFromResultSet reads.
     */
    public static String getBlockSelectString(final ConnectionProvider conn) {
        return "SELECT block_id,type,descr,comments,proj_id," + Audit.sqlFieldString() + ",acm,parent_id,well_id FROM " + conn.DBTableName("CHTBLOCK");
    }

    /**
     * Selects the block and its direct children. The LEFT JOIN still yields one row, with null
     * member columns, for a block with no members. The ordering keeps each block's rows together
     * in panel order.
     */
    public static String getBlockSelectStringWithPanels(final ConnectionProvider conn, final int blockID) {
        return "SELECT b.block_id,b.type,b.descr,b.comments,b.proj_id,"
                + Audit.sqlFieldString("b")
                + ",b.acm,b.parent_id,b.well_id,m.panel_id,m.panel_no,m.interp_id,m.caption,m.subcaption,m.sch_id,m.overplot"
                + " FROM " + conn.DBTableName("CHTBLOCK")
                + " b LEFT JOIN " + conn.DBTableName("CHTBLOCKMBR") + " m on b.BLOCK_ID = m.BLOCK_ID"
                + " WHERE b.BLOCK_ID=" + blockID + " OR b.PARENT_ID=" + blockID + " ORDER BY b.BLOCK_ID, m.PANEL_NO";
    }

    /**
     * Rows are appended in read order, so the ORDER BY keeps each list in panel order. For
     * example, rows (block 7, no 0), (3, 0), (7, 1) give {7: [no 0, no 1], 3: [no 0]}.
     */
    private static Map<Integer, List<PanelOcc>> loadAllPanelOccs(final ConnectionProvider conn, final Statement stmt) throws SQLException {
        String sql = getPanelOccSelectString(conn) + " ORDER BY panel_no";
        Map<Integer, List<PanelOcc>> panels = new HashMap<>();
        try (ResultSet rs = stmt.executeQuery(conn.modQuery(sql))) {
            while (rs.next()) {
                int blockID = rs.getInt("block_id");
                PanelOcc occ = getPanelOccFromResultSet(rs);
                if (!panels.containsKey(blockID)) {
                    panels.put(blockID, new ArrayList<PanelOcc>());
                }
                panels.get(blockID).add(occ);
            }
        }
        return panels;
    }

    /**
     * loads the PanelOccs of the given block, ordered by panel number
     */
    public static List<PanelOcc> loadPanelOccs(final SBdb sbdb, final Statement stmt, final int blockID) throws SQLException {
        List<PanelOcc> panels = new LinkedList<>();
        // The block filter is applied before the ordering, so only this block's members come back,
        // sorted by panel number.
        String sql = getPanelOccSelectString(sbdb) + " WHERE block_id=" + blockID + " ORDER BY panel_no";
        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            panels.add(getPanelOccFromResultSet(rs));
        }
        return panels;
    }

    private static String getPanelOccSelectString(final ConnectionProvider conn) {
        return "SELECT block_id, panel_id, panel_no,interp_id,caption,subcaption,sch_id,overplot"
                + " FROM " + conn.DBTableName("CHTBLOCKMBR");
    }

    public static PanelOcc getPanelOccFromResultSet(final ResultSet rs) throws SQLException {
        int panelID = rs.getInt("panel_id");
        // A SQL NULL panel_id also reads as 0 here, as in a LEFT JOIN row for a block without
        // members, so that case throws too.
        if (panelID == 0) {
            throw new NullPanelException("Panel ID 0 in getPanelOccFromResultSet");
        }
        int panelNo = rs.getInt("panel_no");
        Integer interpID = rs.getInt("interp_id");
        //if we just took the null, set it as null instead of 0
        if (rs.wasNull()) {
            interpID = null;
        }
        // Stored caption tokens are turned into their display form, and a null caption stays null.
        String caption = CaptionTemplate.getDisplayString(rs.getString("caption"));
        String subCaption = CaptionTemplate.getDisplayString(rs.getString("subcaption"));
        PanelOcc occ = new PanelOcc(panelID, interpID, caption, subCaption, panelNo);
        //scheme is optional
        int schID = rs.getInt("sch_id");
        if (!rs.wasNull()) {
            occ.setProperty(5, schID);
        }
        occ.setProperty(2, BlockTemplate.CaptionOrientation.parseDBstring(rs.getString("overplot")));
        return occ;
    }

    /**
     * The exception is unchecked, so it passes through methods that declare only SQLException.
     */
    public static class NullPanelException extends RuntimeException {

        public NullPanelException(final String message) {
            super(message);
        }
    }

    /**
     * Each non-null filter adds one condition, and all conditions are joined with AND. A projID
     * above 0 must match exactly, while 0 or less matches a NULL project. The name is uppercased,
     * trimmed and used as a LIKE pattern, so wildcards the caller gives still work. With both
     * dates the range is inclusive. With only dateFrom the match is strictly later. dateTo alone
     * is ignored. For example, projID 0 and nothing else gives "proj_id IS NULL AND parent_id IS
     * NULL".
     */
    public static String getBlockSearchString(final ConnectionProvider conn, final BlockType type, final String name, final Integer projID, final LocalDate dateFrom, final LocalDate dateTo, final Integer modifier) {
        List<String> wheres = new ArrayList<>();
        if (type != null) {
            wheres.add("type='" + type.name() + "'");
        }
        if (projID != null) {
            wheres.add("proj_id" + (projID > 0 ? "=" + projID : " IS NULL"));
        }
        if (!StringUtils.isBlank(name)) {
            //quotes are doubled so the name stays inside the SQL literal
            wheres.add("ucase(descr) like '" + name.toUpperCase().trim().replace("'", "''") + "'");
        }
        if (dateFrom != null) {
            if (dateTo != null) {
                wheres.add("modified BETWEEN '" + dateFrom.format(DateUtils.DB_DATE_FORMAT) + "' AND '" + dateTo.format(DateUtils.DB_DATE_FORMAT) + "'");
            } else {
                wheres.add("modified > '" + dateFrom.format(DateUtils.DB_DATE_FORMAT) + "'");
            }
        }
        if (modifier != null) {
            wheres.add("modifier=" + modifier);
        }

        //don't want any derivative copies
        wheres.add("parent_id IS NULL");
        // The parent_id condition is always added, so the WHERE clause is never empty. The LEFT
        // JOIN lets blocks without members count 0, and GROUP BY repeats every column that is not
        // aggregated.
        return "SELECT b.block_id,b.type,b.descr,b.comments,b.proj_id,"
                + Audit.sqlFieldString("b")
                + ",b.acm,count(m.panel_no) as nmbrs"
                + " FROM " + conn.DBTableName("CHTBLOCK")
                + " b  LEFT JOIN " + conn.DBTableName("CHTBLOCKMBR") + " m on b.BLOCK_ID = m.BLOCK_ID"
                + " WHERE " + StringUtils.join(wheres, " AND ")
                + " GROUP BY b.block_id,b.type,b.descr,b.comments,b.proj_id," + Audit.sqlFieldStringNoAlias("b") + ",b.acm";

    }
}
