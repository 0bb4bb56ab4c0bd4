/*
 * Holds one chart panel template: its fixed ID, type and visibility, its editable name, comments,
 * project and default flag, and a saved PanelProperties object, and persists them to the CHTPANL
 * table and the tables that reference panel_id. Edits go to a working copy (tempProp) made lazily
 * from the saved properties, and each change notifies registered listeners. The session ends when
 * the copy equals the saved properties again, when restoreSavedProperties drops it, or when update
 * writes it to the database and copies it into the saved object. Taxon panel types also keep a
 * list of inner panels; a saved panel is matched to its working copy with wasCopiedFrom, and
 * overplotted panels are kept in step with their base panel. refresh takes in changes loaded from
 * elsewhere, and writeXML and parseXML export a template to XML and build one back from it.
 */
package ixtenix.core;

import com.stratadata.model3.user.Userdef;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ixtenix.block.BlockProperties;
import ixtenix.block.ChartBlock;
import ixtenix.panel.PanelProperties;
import ixtenix.panel.PanelPropertiesBuilder;
import ixtenix.panel.PanelTaxonGroupProperties;
import ixtenix.panel.PanelTaxonOcc;
import ixtenix.panel.PanelTaxonProperties;
import ixtenix.panel.PanelTaxonType;
import ixtenix.panel.PanelType;

import model3.Audit;
import model3.CompositeStandard;
import model3.SBRestrictable;
import model3.SBdb;
import model3.Taxon;

import org.jdom2.Element;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.listener.WeakListenerList;

/**
 * Extends SBRestrictable, whose canWrite, getDeniedReason, setAcm, setChanged and notifyObservers
 * calls gate writes and announce changes; the constructor hands it the table CHTPANL and key
 * column PANEL_ID.
 */
public class PanelTemplate extends SBRestrictable implements TemplateDescr {
    /**
     * Receives the editing-started, property-changed, editing-finished and inner-panel-moved
     * events fired by the edit and save methods below.
     */
    private final WeakListenerList<Listener> listeners = new WeakListenerList<>();

    /**
     * Database key; store, both updateDescr overloads and delete throw IllegalStateException when
     * it is below 1.
     */
    private final int ID;
    private final PanelType type;
    /**
     * False marks a template private to a block, written as PrivateToBlock in XML; setEditableProp
     * rejects templates where this is true, and error messages call the false case a local
     * template.
     */
    private final boolean isVisible;

    private String descr;
    private String comments;
    private boolean defaultTemplate;
    /**
     * Zero means global; store and updateDescr write any value of 0 or less as NULL.
     */
    private int projID;
    private Audit audit;
    /**
     * Cached count of blocks using this template; -1 means not yet counted, and resetNusages puts
     * it back so the next getNusages call queries again.
     */
    private int nUsages = -1;

    /**
     * The saved properties. The reference never changes, so update and refresh overwrite its
     * contents with copy() instead of replacing it, and anything holding this object sees the new
     * values.
     */
    private final PanelProperties properties;
    /**
     * Working copy during an edit session, null when nothing is being edited; isEditing and
     * getEditableProp go by whether it is set.
     */
    private PanelProperties tempProp = null;

    public static final Object INNER_PANEL_MOVED = new Object();

    /*
     * When this returns true, a refresh of the template has been done independently
     * and the current edit properties may not match the (public) properties from the
     * new refresh.
     */
    private boolean externallyReloaded = false;

    /**
     * Another template tied to this one, read and written only through getLink and setLink inside
     * the package.
     */
    private PanelTemplate link;

    public PanelTemplate(PanelType type, int ID, boolean isVisible,
            String descr, String comments, boolean defaultTemplate,
            PanelProperties properties, int projID, Audit audit, int acm) {
        super("CHTPANL", "PANEL_ID", false);

        this.type = type;
        this.ID = ID;
        this.isVisible = isVisible;
        this.descr = descr;
        this.comments = comments;
        this.defaultTemplate = defaultTemplate;
        this.properties = properties;
        this.projID = projID;
        // A null audit is replaced by a fresh Audit so the getters and SQL builders below always
        // have an object to call.
        if (audit == null) {
            this.audit = new Audit();
        } else {
            this.audit = audit;
        }
        setAcm(acm);
    }

    public PanelType getType() {
        return type;
    }

    public String getName() {
        return descr;
    }

    public String getComments() {
        return comments;
    }

    public boolean isDefaultTemplate() {
        return defaultTemplate;
    }

    public int getID() {
        return ID;
    }

    public int getProjID() {
        return projID;
    }

    /**
     * Fixed answers: a panel template has no well list, so this returns false and getWellListID
     * returns 0.
     */
    public boolean hasWellList() {
        return false;
    }

    public int getWellListID() {
        return 0;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public String toParentString() {
        return this.toString();
    }

    /**
     * Synchronized like update and refresh, the methods that overwrite the saved object's
     * contents.
     */
    public synchronized PanelProperties getProperties() {
        return properties;
    }

    /**
     * Returns the working copy while a session is open; otherwise the caller receives the saved
     * object itself.
     */
    public PanelProperties getEditableProp() {
        if (tempProp != null) {
            return tempProp;
        }
        return getProperties();
    }

    /**
     * Replaces the working copy wholesale without firing any listener event; visible templates
     * must be edited one property at a time instead, and the new object must be of exactly the
     * same class as the saved properties.
     */
    void setEditableProp(PanelProperties newProp) {
        if (isVisible) {
            throw new IllegalStateException("You can't update all the properties at once "+
                    "for standard panel templates");
        }
        if (newProp.getClass() != properties.getClass()) {
            throw new IllegalArgumentException("Wrong type of properties for panel template");
        }
        if (tempProp == properties) {
            throw new IllegalArgumentException("This is just silly");
        }
        tempProp = newProp;
    }

    /**
     * Sets property nProp on the working copy, opening a session on first use. The boolean from
     * setProperty decides whether a change event fires, and the final comparison closes the
     * session when the edit brings the values back to what is saved: changing a value from 5 to 7
     * and back to 5 ends with editing-finished(true) and no working copy.
     */
    public void updateProperty(Object o, int nProp) {
        // First edit: copy the saved properties so the saved object stays untouched until update.
        if (tempProp == null) {
            tempProp = properties.copy();
            listeners.notify((Listener l) -> l.onTemplateEditingStarted(tempProp));
        }
        if (tempProp.setProperty(nProp, o)) {
            listeners.notify((Listener l) -> l.onTemplatePropertyChanged(tempProp));
        }
        // check to see if we are back to where we started
        synchronized(this) {
            if (tempProp.equals(properties)) {
                clearTempProp();
                listeners.notify((Listener l) -> l.onTemplateEditingFinished(true));
            }
        }
    }

    public boolean isEditing() {
        return (tempProp != null);
    }

    @Override
    public String toString() {
        // A template named Main that is the default prints as "Main (default)".
        String s = descr;
        if (defaultTemplate) {
            s += " (default)";
        }
        return s;
    }

    /**
     * Inserts a new CHTPANL row and then the related rows, all from the saved properties, never
     * from a working copy. Name and comments are bound to the two ? placeholders (positions 1 and
     * 2), while the other values are concatenated into the SQL. Each optional foreign-key ID of 0
     * or less is written as NULL.
     */
    synchronized void store(SBdb sbdb) throws SQLException {
        if (ID < 1) {
            throw new IllegalStateException("Attempt to store panel template with ID: " + ID);
        }
        // This plain Statement serves only the related-row writes in storeRelated; the main row
        // goes through the PreparedStatement below.
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            String sql = "INSERT INTO " + sbdb.DBTableName("CHTPANL") + " (panel_id,type,isvisible,descr,comments,isdefault,prop,"
                    + "proj_id,sch_id,std_id,envsch_id,"
                    + "synsch_id,grpset_id,agecurve_id,shape_id,"
                    + Audit.sqlFieldString() + ") VALUES ("
                    + ID + ","
                    + SB.DBString(type.name()) + ","
                    + SB.DBChar(isVisible ? 'Y' : 'N') + ","
                    + "?,"
                    + "?,"
                    + SB.DBChar(isDefaultTemplate() ? 'Y' : 'N') + ","
                    + SB.DBString(properties.getPropertiesString()) + ","
                    + (projID > 0 ? projID : "NULL") + ","
                    + (properties.getIGDSchemeID() > 0 ? properties.getIGDSchemeID() : "NULL") + ","
                    + (properties.getCmpStdID() > 0 ? properties.getCmpStdID() : "NULL") + ","
                    + (properties.getEnvSchID() > 0 ? properties.getEnvSchID() : "NULL") + ","
                    + (properties.getSynSchID() > 0 ? properties.getSynSchID() : "NULL") + ","
                    + (properties.getGrpSetID() > 0 ? properties.getGrpSetID() : "NULL") + ","
                    + (properties.getAgeCurveID() > 0 ? properties.getAgeCurveID() : "NULL") + ","
                    + (properties.getShapeStoreID() > 0 ? properties.getShapeStoreID() : "NULL") + ","
                    + audit.sqlInsert(sbdb, null)
                    + ")";
            // modQuery is applied to the finished SQL string before it is prepared.
            try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
                pStmt.setString(1, descr);
                pStmt.setString(2, comments);
                pStmt.executeUpdate();
            }
            // Runs only after the main row is inserted, using the same saved properties.
            storeRelated(sbdb, stmt, properties);
        }
    }

    /**
     * Drops the working copy and tells listeners the session was cancelled; does nothing when no
     * session is open.
     */
    public void restoreSavedProperties() {
        if (tempProp == null) {
            return;
        }
        clearTempProp();
        listeners.notify((Listener l) -> l.onTemplateEditingFinished(true));
    }

    /**
     * Throws InvalidFieldException if moving the template to project newProjID would leave it
     * referring to objects owned by another project. The checks run in order: the template's own
     * group set, then the taxon groups and group sets used by inner panels (taxon types only),
     * then the blocks that contain this panel, unless the new project is global. An owning proj_id
     * of 0 or less counts as global and never blocks the move.
     */
    private void checkProjectChange(SBdb sbdb, Statement stmt, int newProjID) throws SQLException, InvalidFieldException {
        if (properties.getGrpSetID() > 0) { // non-global group set
            // Reads the group set's owning project: a set owned by project 4 blocks a move to
            // project 7 but allows a move to project 4.
            String sql = "SELECT proj_id FROM " + sbdb.DBTableName("GROUPSET") + " WHERE grpset_id=" + properties.getGrpSetID();
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                int grpSetProjID = rs.getInt("proj_id");
                if (grpSetProjID > 0 && grpSetProjID != newProjID) {
                    throw new InvalidFieldException("Can't update project: panel uses a non-global group set");
                }
            }
        }

        if (PanelType.isTaxonPanel(type)) {
            // Counts member rows whose include, exclude or highlight group belongs to a project
            // other than newProjID; any count above zero rejects the change.
            String sql = "SELECT count(panel_id) as c FROM " + sbdb.DBTableName("CHTPANLMBR") + " m, "
                    + sbdb.DBTableName("TXGROUP") + " g WHERE g.proj_id > 0 AND g.proj_id <> " + newProjID
                    + " AND m.panel_id=" + ID + " AND (g.grp_id=m.grp_id OR g.grp_id=m.exclude_grp_id OR g.grp_id=m.highlight_grp_id)";
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
            if (rs.next()) {
                int count = rs.getInt("c");
                if (count > 0) {
                    String msg = "Can't update project: ";
                    // The message names a block-private template by its type noun and a visible
                    // one by its description.
                    if (!isVisible) {
                        msg += "a local " + type.getNoun().toLowerCase() + " panel template";
                    } else {
                        msg += "panel " + descr;
                    }
                    msg += " is using a non-global group";
                    throw new InvalidFieldException(msg);
                }
            }
            // also check group sets
            String sql2 = "SELECT count(panel_id) as c FROM " + sbdb.DBTableName("CHTPANLMBR") + " m, "
                    + sbdb.DBTableName("GROUPSET") + " g WHERE g.proj_id > 0 AND g.proj_id <> " + newProjID
                    + " AND m.panel_id=" + ID + " AND m.grpset_id=g.grpset_id";
            // Reuses stmt, which closes the earlier result set; the same rule is then applied to
            // the group sets that inner panels refer to.
            rs = stmt.executeQuery(sbdb.modQuery(sql2));
            if (rs.next()) {
                int count = rs.getInt("c");
                if (count > 0) {
                    String msg = "Can't update project: ";
                    if (!isVisible) {
                        msg += "a local " + type.getNoun().toLowerCase() + " panel template";
                    } else {
                        msg += "panel " + descr;
                    }
                    msg += " is using a non-global group set";
                    throw new InvalidFieldException(msg);
                }
            }
        }

        // Moving to global skips the block check, because a global panel may sit in blocks of any
        // project.
        if (newProjID == 0) { // global
            return;
        }

        // no block of another project can contain this panel if it's now local
        String sql = "SELECT DISTINCT c.proj_id as proj_id from " + sbdb.DBTableName("CHTBLOCK") + " c, "
                + sbdb.DBTableName("CHTBLOCKMBR") + " m WHERE m.panel_id=" + ID + " AND c.block_id=m.block_id";
        // Any containing block whose project is neither global nor newProjID rejects making the
        // panel local to newProjID.
        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        while (rs.next()) {
            int pID = rs.getInt("proj_id");
            if (pID != 0 && pID != newProjID) {
                throw new InvalidFieldException("Can't update project: panel is a member of non-global block templates");
            }
        }
    }

    /**
     * Changes name, comments and project in one UPDATE and returns whether anything changed. Nulls
     * become empty strings before the comparison, so null and "" count as equal, and when all
     * three match the current values it returns false without touching the database. The fields
     * are assigned only after the UPDATE succeeds, so a failed check or SQL error leaves the
     * object unchanged.
     */
    public synchronized boolean updateDescr(SBdb sbdb, String descr, String comments, int projID) throws SQLException, InvalidFieldException, SBPermissionException {
        if (ID < 1) {
            throw new IllegalStateException("Attempt to store panel template with ID: " + ID);
        }
        if (descr == null) {
            descr = "";
        }
        if (comments == null) {
            comments = "";
        }
        if (descr.equals(this.descr) && comments.equals(this.comments) && projID == this.projID) {
            return false;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            // Permission is checked before the name and project rules, so a read-only template
            // fails with SBPermissionException first.
            if (!canWrite(sbdb, stmt)) {
                throw new SBPermissionException("Can't update read-only panel template: " + getName());
            }
            // Name uniqueness is checked only when the name changes, and it is checked against the
            // target projID.
            if (!descr.equals(this.descr)) {
                ChartManager.checkNewTemplateName(sbdb, descr, type, projID);
            }
            if (projID != this.projID) {
                checkProjectChange(sbdb, stmt, projID);
            }

            // The audit columns from audit.sqlUpdate are added to the same SET list as the name,
            // comments and project.
            String sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set descr=?,comments=?,"
                    + "proj_id=" + (projID > 0 ? projID : "NULL") + ","
                    + audit.sqlUpdate(sbdb, stmt, false)
                    + " WHERE PANEL_ID=" + ID;
            try (PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
                pStmt.setString(1, descr);
                pStmt.setString(2, comments);
                pStmt.executeUpdate();
            }
        }
        this.descr = descr;
        this.comments = comments;
        this.projID = projID;
        return true;
    }

    /**
     * Writes the default flag to the database but leaves the defaultTemplate field for
     * setDefaultTemplate to change. Setting true marks only this row, while clearing writes N to
     * every CHTPANL row of this panel type, not just this one. It returns at once when the
     * requested value already matches the field.
     */
    synchronized void updateDescr(SBdb sbdb, boolean isDefaultTemplate) throws SQLException {
        if (ID < 1) {
            throw new IllegalStateException("Attempt to store panel template with ID: " + ID);
        }
        if (defaultTemplate == isDefaultTemplate) {
            return;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {

            String sql;
            if (isDefaultTemplate) {
                // isDefaultTemplate is true in this branch, so this writes Y.
                sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set isdefault=" + SB.DBChar(isDefaultTemplate ? 'Y' : 'N')
                        + " WHERE PANEL_ID=" + ID;
            } else {
                sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set isdefault=" + SB.DBChar('N') + " WHERE TYPE=" + SB.DBString(type.name());
            }

            stmt.executeUpdate(sbdb.modQuery(sql));
        }
    }

    void setDefaultTemplate(boolean isDefaultTemplate) {
        defaultTemplate = isDefaultTemplate;
    }

    /**
     * Changes only the in-memory project; nothing is written to the database here.
     */
    void setGlobal() {
        projID = 0;
    }

    /**
     * Saves the working copy: writes its properties string and foreign-key IDs to the CHTPANL row,
     * rewrites the related rows from it, then copies it into the saved properties, drops it and
     * fires editing-finished(false). With no session open it returns without any permission check
     * or database access.
     */
    public synchronized void update(SBdb sbdb) throws SQLException, SBPermissionException {
        if (tempProp == null) { // there is no change to the home panel template
            return;
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            if (!canWrite(sbdb, stmt)) {
                throw new SBPermissionException(getDeniedReason(sbdb, "panel template", true));
            }
            String sql = "UPDATE " + sbdb.DBTableName("CHTPANL") + " set prop=" + SB.DBString(tempProp.getPropertiesString())
                    + ",sch_id=" + (tempProp.getIGDSchemeID() > 0 ? tempProp.getIGDSchemeID() : "NULL")
                    + ",std_id=" + (tempProp.getCmpStdID() > 0 ? tempProp.getCmpStdID() : "NULL")
                    + ",envsch_id=" + (tempProp.getEnvSchID() > 0 ? tempProp.getEnvSchID() : "NULL")
                    + ",synsch_id=" + (tempProp.getSynSchID() > 0 ? tempProp.getSynSchID() : "NULL")
                    + ",grpset_id=" + (tempProp.getGrpSetID() > 0 ? tempProp.getGrpSetID() : "NULL")
                    + ",agecurve_id=" + (tempProp.getAgeCurveID() > 0 ? tempProp.getAgeCurveID() : "NULL")
                    + ",shape_id=" + (tempProp.getShapeStoreID() > 0 ? tempProp.getShapeStoreID() : "NULL")
                    + "," + audit.sqlUpdate(sbdb, stmt, false)
                    + " WHERE PANEL_ID=" + ID;
            stmt.executeUpdate(sbdb.modQuery(sql));

            // change related
            storeRelated(sbdb, stmt, tempProp);
        }

        // before notifying, reset the original properties list
        properties.copy(tempProp);
        // If any SQL above throws, these steps are skipped and the session stays open with its
        // working copy intact.
        clearTempProp();
        listeners.notify((Listener l) -> l.onTemplateEditingFinished(false));
    }

    /**
     * Rewrites every row that hangs off this panel from prop by deleting and re-inserting rather
     * than comparing. It handles analysts and the block-member link, and then the inner panels
     * with their species-type filters for taxon types, or the wireline log definitions for WLOG
     * and VS; other types get only the first two. store calls it with the saved properties and
     * update with the working copy.
     */
    private void storeRelated(SBdb sbdb, Statement stmt, PanelProperties prop) throws SQLException {
        String sql = "DELETE FROM " + sbdb.DBTableName("CHTANALYST") + " WHERE panel_id=" + ID;
        stmt.executeUpdate(sbdb.modQuery(sql));
        if (prop.getAnalystList() != null) {
            sql = "INSERT INTO " + sbdb.DBTableName("CHTANALYST") + " (panel_id,analyst_id) VALUES (" + ID + ",";
            for (Object o : prop.getAnalystList()) {
                // An analyst entry may be a user name, looked up through sbdb, or a Userdef; any
                // other entry, or a lookup that yields an ID below 1, stops the inserts part-way
                // with IllegalStateException.
                int analystID = 0;
                if (o instanceof String) {
                    analystID = sbdb.getUserID((String)o);
                } else if (o instanceof Userdef) {
                    analystID = ((Userdef)o).getUsrID();
                }
                if (analystID < 1) {
                    throw new IllegalStateException("Panel properties contains illegal analyst: "+o);
                }
                stmt.executeUpdate(sbdb.modQuery(sql+analystID+")"));
            }
        }

        sql = "DELETE FROM " + sbdb.DBTableName("CHTPANL_BLKMBR") + " WHERE panel_id=" + ID;
        stmt.executeUpdate(sbdb.modQuery(sql));
        // At most one block-member link row is written; an ID of 0 or less leaves none.
        if (prop.getBlockMbrTemplateID() > 0) {
            sql = "INSERT INTO " + sbdb.DBTableName("CHTPANL_BLKMBR") + " (panel_id,block_id) VALUES (" + ID+ "," + prop.getBlockMbrTemplateID()+")";
            stmt.executeUpdate(sbdb.modQuery(sql));
        }
        
        // panel members
        if (PanelType.isTaxonPanel(type)) {
            // Both member tables are cleared first, so the rewrite leaves no rows for inner panels
            // that were removed.
            sql = "DELETE FROM " + sbdb.DBTableName("CHTSPECTYPE") + " WHERE panel_id=" + ID;
            stmt.executeUpdate(sbdb.modQuery(sql));

            sql = "DELETE FROM " + sbdb.DBTableName("CHTPANLMBR") + " WHERE panel_id=" + ID;
            stmt.executeUpdate(sbdb.modQuery(sql));

            // Taxon types must carry PanelTaxonGroupProperties; any other class fails here with
            // ClassCastException.
            PanelTaxonGroupProperties ptgTempProp = (PanelTaxonGroupProperties)prop;
            LinkedList<PanelTaxonOcc> innerPanels = ptgTempProp.getInnerPanels();
            if (!innerPanels.isEmpty()) {
                sql = "INSERT INTO " + sbdb.DBTableName("CHTPANLMBR") + " (panel_id,panel_no,type,caption,prop,spec_id,grp_id,grpset_id,"
                        + "cat_mnem,isdefault,foreach,highlight_grp_id,std_id,sch_id,"
                        + "exclude_grp_id,overplot) VALUES ("
                        + ID + ",";
                String sqlSpecType = "INSERT INTO " + sbdb.DBTableName("CHTSPECTYPE")
                        + " (panel_id,panel_no,spec_type_id) VALUES (" + ID + ",";
                // panel_no is the 0-based list position, so the order is kept: three inner panels
                // become rows 0, 1 and 2, and their species-type rows reuse the same numbers.
                int i=0;
                for (PanelTaxonOcc inner : innerPanels) {
                    // Each optional link (filter species, group, set, category, foreach, highlight
                    // and exclude groups, standard, scheme) becomes NULL when absent; isdefault is
                    // stored as 1 or 0, and overplot as LEFT or NULL.
                    String sqlPlus = sql + i + ","
                            + SB.DBString(inner.getType().name()) + ","
                            + SB.DBString(CaptionTemplate.getDbString(inner.getCaption())) + "," // <-- watch out for apostrophes
                            + SB.DBString(inner.getPropertiesString()) + ","
                            + (inner.getFilterSpec() != null ? inner.getFilterSpec().getSpecID() : "NULL") + ","
                            + (inner.getFilterGroup() != null ? inner.getFilterGroup().getID() : "NULL") + ","
                            + (inner.getFilterSet() != null ? inner.getFilterSet().getID() : "NULL") + ","
                            + (inner.getFilterCat() != null ? SB.DBString(inner.getFilterCat().getMnemonic()) : "NULL") + ","
                            + (inner.isDefault() ? 1 : 0) + ","
                            + (inner.getForEachInt() != null ? inner.getForEachInt() : "NULL") + ","
                            + (inner.getProperties().getFilterGrpID() != null ? inner.getProperties().getFilterGrpID() : "NULL") + ","
                            + (inner.getStdID() != null ? inner.getStdID() : "NULL") + ","
                            + (inner.getProperties().getSchID() != null ? inner.getProperties().getSchID() : "NULL") + ","
                            + (inner.getProperties().getExclGrpID() != null ? inner.getProperties().getExclGrpID() : "NULL") + ","
                            + (inner.isOverplot() ? SB.DBString("LEFT") : "NULL")
                            + ")";
                    stmt.executeUpdate(sbdb.modQuery(sqlPlus));
                    // A null sub-type list writes no CHTSPECTYPE rows for this panel.
                    if (inner.getProperties().getSubTypes() != null) {
                        for (Integer specType : inner.getProperties().getSubTypes()) {
                            String sqlSpecTypePlus = sqlSpecType + i + "," + specType + ")";
                            stmt.executeUpdate(sqlSpecTypePlus);
                        }
                    }
                    ++i;
                }
            }
        } else if (type == PanelType.WLOG || type == PanelType.VS) {
            sql = "DELETE FROM " + sbdb.DBTableName("CHTLOG") + " WHERE panel_id=" + ID;
            stmt.executeUpdate(sbdb.modQuery(sql));

            // Keys are log abbreviations; a null value stores NULL in prop, matching how writeXML
            // and parseXML handle entries that have only an abbreviation.
            HashMap<String, String> pLogDefs = prop.getLogDefs();
            if (pLogDefs != null) {
                sql = "INSERT INTO " + sbdb.DBTableName("CHTLOG") + " (panel_id,abr,prop) VALUES (" + ID + ",";
                for (String s : pLogDefs.keySet()) {
                    String sqli = sql + SB.DBString(s) + ","
                            + (pLogDefs.get(s) != null ? SB.DBString(pLogDefs.get(s)) : "NULL") // properties can be null
                            + ")";
                    stmt.executeUpdate(sbdb.modQuery(sqli));
                }
            }
        }
    }

    /**
     * Removes the template and all its rows as long as no top-level block (one whose parent_id is
     * NULL) still uses it; otherwise SBException reports how many uses there are. Memberships in
     * blocks that do have a parent are deleted along with the template.
     */
    void delete(SBdb sbdb) throws SQLException, SBException, SBPermissionException {
        if (ID < 1) {
            throw new IllegalStateException("Attempt to delete panel template with ID: " + ID);
        }
        try (Statement stmt = sbdb.getDatabase().createStatement()) {
            if (!canWrite(sbdb, stmt)) {
                throw new SBPermissionException("Can't delete read-only panel template: " + getName());
            }
            String sql1 = "SELECT count(*) as count from " + sbdb.DBTableName("CHTBLOCKMBR") + " m,"
                    + sbdb.DBTableName("CHTBLOCK") + " b where m.block_id=b.block_id AND b.parent_id is NULL AND m.panel_id=" + ID;
            ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql1));
            if (rs.next()) {
                int count = rs.getInt("count");
                if (count > 0) {
                    throw new SBException("This panel (" + getType() + "/" + comments + "/ID=" + ID + ") occurs " + count + " times in blocks");
                }
            }
            // The list fixes the order of the deletes: tables that reference panel_id first and
            // the CHTPANL row last, with the taxon member tables touched only for taxon types.
            List<String> updates = new ArrayList<>();
            updates.add("DELETE from " + sbdb.DBTableName("CHTBLOCKMBR") + " where panel_id=" + ID);
            updates.add("DELETE from " + sbdb.DBTableName("CHTPANL_BLKMBR") + " where panel_id=" + ID);
            updates.add("DELETE from " + sbdb.DBTableName("CHTANALYST") + " where panel_id=" + ID);
            if (PanelType.isTaxonPanel(type)) {
                updates.add("DELETE from " + sbdb.DBTableName("CHTSPECTYPE") + " where panel_id=" + ID);
                updates.add("DELETE from " + sbdb.DBTableName("CHTPANLMBR") + " where panel_id=" + ID);
            }
            updates.add("DELETE from " + sbdb.DBTableName("CHTLOG") + " where panel_id=" + ID);
            updates.add("DELETE from "+sbdb.DBTableName("CHTPANL_ACL")+" where PANEL_ID="+ID);
            updates.add("DELETE from " + sbdb.DBTableName("CHTPANL") + " where PANEL_ID=" + ID);
            for (String sql : updates) {
                stmt.executeUpdate(sbdb.modQuery(sql));
            }
        }
    }

    public boolean isTaxonPanelTemplate() {
        return PanelType.isTaxonPanel(type);
    }

    /**
     * Adds a new inner panel of ptType to a fresh working copy and returns it. getTempProp(true)
     * copies again even when a session is open, and an editing-started event fires either way. If
     * the addition leaves the copy equal to the saved properties, the session closes instead of a
     * change event firing.
     */
    public PanelTaxonOcc addInnerPanel(PanelTaxonType ptType) {
        if (!isTaxonPanelTemplate()) {
            throw new IllegalArgumentException("Attempt to add taxon panel to type " + type);
        }
        getTempProp(true);
        PanelTaxonGroupProperties ptgp = (PanelTaxonGroupProperties)tempProp;
        PanelTaxonOcc newOcc = ptgp.addInnerPanel(ptType);
        if (checkTempProp()) {
            listeners.notify((Listener l) -> l.onTemplatePropertyChanged(tempProp));
        }
        return newOcc;
    }

    /**
     * Adds a copy of toCopy as a non-default inner panel to a fresh working copy and returns the
     * copy; a null argument returns null before any checks. setChanged marks the observable state
     * as changed.
     */
    public PanelTaxonOcc addTaxonPanelCopy(PanelTaxonOcc toCopy) {
        if (toCopy == null) {
            return null;
        }
        if (!isTaxonPanelTemplate()) {
            throw new IllegalArgumentException("Attempt to add taxon panel to type " + type);
        }
        getTempProp(true);
        PanelTaxonGroupProperties ptgp = (PanelTaxonGroupProperties)tempProp;
        PanelTaxonOcc copied = new PanelTaxonOcc(toCopy);
        copied.setIsDefault(false);
        ptgp.addInnerPanel(copied);
        setChanged();
        if (checkTempProp()) {
            listeners.notify((Listener l) -> l.onTemplatePropertyChanged(tempProp));
        }
        return copied;
    }

    /**
     * Removes the working copy's counterpart of occ. The last-panel check runs on the editable
     * properties before copying, so this method refuses to empty the list. Because
     * getTempProp(true) always makes a new copy, the match uses wasCopiedFrom rather than
     * identity.
     */
    public void deleteInnerPanel(PanelTaxonOcc occ) throws InvalidFieldException {
        if (!isTaxonPanelTemplate()) {
            throw new IllegalArgumentException("Attempt to delete inner panel to from " + type);
        }
        if (((PanelTaxonGroupProperties) getEditableProp()).getInnerPanels().size() == 1) {
            throw new InvalidFieldException("You can't remove the last inner panel!");
        }

        getTempProp(true);

        PanelTaxonOcc toEdit = null;
        for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
            if (pto.wasCopiedFrom(occ)) {
                toEdit = pto;
                break;
            }
        }
        assert (toEdit != null);

        ((PanelTaxonGroupProperties) tempProp).removeInnerPanel(toEdit);
        if (checkTempProp()) {
            listeners.notify((Listener l) -> l.onTemplatePropertyChanged(tempProp));
        }
    }

    /**
     * Moves the working copy of occ left or right in the list; listeners get onInnerPanelMoved
     * rather than a property-changed event.
     */
    public void moveInnerPanel(PanelTaxonOcc occ, boolean left) {
        if (!isTaxonPanelTemplate()) {
            throw new IllegalArgumentException("Attempt to move inner panel in " + type);
        }

        PanelTaxonOcc toEdit = getInnerPanelToEdit(occ);
        ((PanelTaxonGroupProperties) tempProp).moveInnerPanel(toEdit, left);
        if (checkTempProp()) {
            listeners.notify((Listener l) -> l.onInnerPanelMoved(tempProp));
        }
    }

    /**
     * Finds the working-copy panel that corresponds to occ. When this call opens the session,
     * tempProp is a new copy and occ comes from the saved properties, so the match uses
     * wasCopiedFrom. When a session is already open, occ must already be a panel of the working
     * copy and is matched by identity; unlike addInnerPanel, this never re-copies an open session.
     */
    private PanelTaxonOcc getInnerPanelToEdit(PanelTaxonOcc occ) {
        PanelTaxonOcc toEdit = null;
        if (getTempProp(false)) {
            // we are starting a new panel working session - get the copy of the corresponding inner panel
            for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
                if (pto.wasCopiedFrom(occ)) {
                    toEdit = pto;
                    break;
                }
            }
        } else {
            // the template is already being edited - the panel we want to edit is the same one as occ
            for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
                if (pto == occ) {
                    toEdit = pto;
                }
            }
        }
        assert (toEdit != null);
        return toEdit;
    }

    /**
     * Applies one edit to an inner panel of the working copy. With panelOcc true, nProp picks a
     * panel-level setting: 0 caption, 1 taxon filter, 2 include-subcategories, 3 default checkbox,
     * 4 overplot; with panelOcc false, nProp indexes the panel's own taxon properties. Changes
     * made to an overplot base are copied to its overplotted panels. If this call opened the
     * session and changed nothing, the copy is dropped with editing-finished(true).
     */
    public void updateInnerPanelProperty(PanelTaxonOcc occ, boolean panelOcc, int nProp, Object prop) {
        if (!isTaxonPanelTemplate()) {
            throw new IllegalArgumentException("Illegal attempt to edit inner panel: panel type is " + type);
        }
        // Recorded before getInnerPanelToEdit, which may set tempProp.
        boolean firstEdit = (tempProp == null);
        PanelTaxonOcc toEdit = getInnerPanelToEdit(occ);
        // On a new session the panel being edited must be the copy, never the caller's saved
        // object.
        assert (!firstEdit || toEdit != occ);

        boolean didEdit = false;
        if (panelOcc) {
            switch (nProp) {
                case 0: // caption
                    didEdit = toEdit.setCaption((String) prop);
                    break;
                case 1: // taxon filter
                    // first check to see if you are trying to apply a foreach filter to an overplotted panel - that can't work
                    boolean isOverplotBase = PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit);
                    PanelTaxonOcc.Filter filter = (PanelTaxonOcc.Filter) prop;
                    if (!isOverplotBase || filter == null || !filter.isForEach()) {
                        didEdit = toEdit.setFilter(filter);
                        // if you're the base you have to make the overlays match
                        if (didEdit && isOverplotBase) {
                            // The same Filter object is handed to every overplotted panel.
                            for (PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                                overplotted.setFilter(filter);
                            }
                        }
                    }
                    break;
                case 2: // update the flag for including sub-categories
                    didEdit = toEdit.setIncludeSubCats((Boolean) prop);
                    // if we're the overplot base, overwrite the same flag in all the overplotted panels
                    if (didEdit && PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                        for (PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                            overplotted.setIncludeSubCats((Boolean) prop);
                        }
                    }
                    break;
                case 3: // a checkbox
                    // Unchecking gives this panel a createCopy of its own properties. Checking
                    // finds the first other checked panel of the same type and, if every one of
                    // its property values passes verifyInnerPanelProperty for this panel, hands
                    // that panel's properties object to this one. If one value fails, the checkbox
                    // is set back and the edit counts as not done.
                    didEdit = toEdit.setIsDefault((Boolean) prop);
                    if (didEdit) {
                        boolean isNowDefault = (Boolean) prop;
                        if (!isNowDefault) { // reset this panel's properties
                            toEdit.setPropertiesObj(toEdit.getProperties().createCopy());
                        } else { // look for another member of the same panel type that is already checked
                            for (PanelTaxonOcc pto : ((PanelTaxonGroupProperties) tempProp).getInnerPanels()) {
                                if (pto != toEdit && pto.getType() == toEdit.getType() && pto.isDefault()) {
                                    // check if any of its properties are invalid with respect to all the other checked panels
                                    String invalidString = null;
                                    // Stops at the first failing property index; invalidString
                                    // then holds the message, which is printed to standard output.
                                    for (int i = 0; i < pto.getProperties().getnProps(); i++) {
                                        invalidString = ((PanelTaxonGroupProperties) tempProp).verifyInnerPanelProperty(toEdit, i, pto.getProperties().getProperty(i));
                                        if (invalidString != null) {
                                            System.out.println("New inner panel property was invalid: " + invalidString);
                                            break;
                                        }
                                    }
                                    if (invalidString == null) {
                                        // first one that is checked - just copy all of the properties from that
                                        // panel to this one.
                                        toEdit.setPropertiesObj(pto.getProperties());
                                    } else { // revert back to the previous state...not checked.
                                        toEdit.setIsDefault(false);
                                        didEdit = false;
                                    }
                                    break; // break out of FOR loop
                                }
                            }
                        }
                    }
                    break;
                case 4: // overplot
                    // Turning overplot on is refused, leaving didEdit false, when canOverplot
                    // rejects this panel; turning it off always goes to setOverplot.
                    boolean overplot = (Boolean) prop;
                    if (!overplot || PanelTaxonGroupProperties.canOverplot(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                        didEdit = toEdit.setOverplot(overplot);
                    }

                    // After overplot is enabled, a recursive case-3 call unchecks this panel, its
                    // filter is lined up with the base panel, the overplot rows of its properties
                    // are copied from the base, and the base is unchecked too if it was checked.
                    // The recursive calls find toEdit and overplotBase by identity because the
                    // session is already open.
                    if (didEdit && overplot) {
                        if (toEdit.isDefault()) { // uncheck it
                            updateInnerPanelProperty(toEdit, true, 3, false);
                        }
                        // update the filter
                        PanelTaxonOcc overplotBase = PanelTaxonGroupProperties.getOverplotBase(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit);
                        if (overplotBase.getFilterObj() != null) {
                            // A foreach filter on the base is cleared from the base; otherwise the
                            // base's filter and include-subcategories flag go into a new Filter
                            // for this panel.
                            if (overplotBase.getFilterObj().isForEach()) { // foreach is no longer allowed for overplotted panels
                                overplotBase.setFilter(null);
                            } else { // copy the filter from the base
                                toEdit.setFilter(new PanelTaxonOcc.Filter(overplotBase.getFilterObj().getFilter(), overplotBase.getFilterObj().includeSubCats()));
                            }
                        } else { // can't be for each - that's not allowed for overplotted panels
                            toEdit.setFilter(null);
                        }
                        // set select properties of this panel based on the base panel
                        PanelTaxonProperties overplotBaseProp = (PanelTaxonProperties) overplotBase.getProperties();
                        // Only indexes for which isOverplotRow is true are copied: if index 3 is
                        // an overplot row and 4 is not, only index 3 takes the base value.
                        for (int iProp = 0; iProp < ((PanelTaxonProperties) toEdit.getProperties()).getnProps(); iProp++) {
                            if (PanelTaxonProperties.isOverplotRow(iProp)) {
                                toEdit.getProperties().setProperty(iProp, overplotBaseProp.getProperty(iProp));
                            }
                        }
                        // if the base panel is checked, uncheck the overplotted panel
                        if (overplotBase.isDefault()) {
                            updateInnerPanelProperty(overplotBase, true, 3, false);
                        }
                    }
                    break;
                default:
                    // An unknown nProp fails only when assertions are enabled; otherwise didEdit
                    // stays false.
                    assert (false);
                    break;
            }
        } else { // this is the taxon panel bits
            // The boolean from setProperty becomes didEdit and drives the copying to overplotted
            // panels and the end-of-edit checks.
            didEdit = toEdit.getProperties().setProperty(nProp, prop);
            // if this is the overplot base panel, set the prop in all the overplotted panels
            if (didEdit && PanelTaxonGroupProperties.isOverplotBase(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                // Only overplot rows are mirrored; other property indexes stay independent in the
                // overplotted panels.
                if (PanelTaxonProperties.isOverplotRow(nProp)) {
                    for (PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                        overplotted.getProperties().setProperty(nProp, prop);
                    }
                    // update the filter too, unless the inner grouping is total
                    if (((PanelTaxonProperties) toEdit.getProperties()).getProperty(12) != PanelTaxonProperties.Group.TOTAL) {
                        PanelTaxonOcc.Filter filter = toEdit.getFilterObj();
                        for (PanelTaxonOcc overplotted : PanelTaxonGroupProperties.getOverplotted(((PanelTaxonGroupProperties) tempProp).getInnerPanels(), toEdit)) {
                            overplotted.setFilter(filter);
                        }
                    }
                }
            }
        }

        if (!didEdit && firstEdit) { // nothing actually got changed in a new edit session
            clearTempProp();
            listeners.notify((Listener l) -> l.onTemplateEditingFinished(true));
            return;
        }

        // Otherwise the session stays open, unless the working copy now equals the saved
        // properties, in which case checkTempProp closes it.
        if (checkTempProp()) {
            listeners.notify((Listener l) -> l.onTemplatePropertyChanged(tempProp));
        }
    }

    /**
     * Ends a session and also clears externallyReloaded, since that flag describes only the
     * working copy being dropped.
     */
    private void clearTempProp() {
        assert (tempProp != null);
        tempProp = null;
        externallyReloaded = false;
    }

    // returns true if a new editing session was started
    private synchronized boolean getTempProp(boolean createCopy) {
        if (tempProp == null) {
            tempProp = properties.copy();
            listeners.notify((Listener l) -> l.onTemplateEditingStarted(tempProp));
            return true;
        }
        if (createCopy) {
            tempProp = tempProp.copy();
            listeners.notify((Listener l) -> l.onTemplateEditingStarted(tempProp));
        }
        return false;
    }

    // returns true if tempProp isn't null and is not the same as properties
    private synchronized boolean checkTempProp() {
        if (tempProp.equals(properties)) {
            tempProp = null;
            listeners.notify((Listener l) -> l.onTemplateEditingFinished(true));
            return false;
        }
        return true;
    }

    /**
     * These audit getters read the current Audit object, which refresh may replace.
     */
    public Date getModified() {
        return audit.getModified();
    }

    public Date getCreated() {
        return audit.getCreated();
    }

    public int getModifier() {
        return audit.getModifier();
    }

    public int getCreator() {
        return audit.getCreator();
    }

    public Date getUpdated() {
        return audit.getUpdated();
    }

    /**
     * Returns a new Audit built from the current one rather than the field itself.
     */
    Audit getAuditCopy() {
        return new Audit(audit);
    }

    public boolean hasBeenRefreshed() {
        return externallyReloaded;
    }

    /**
     * Counts the blocks that chartManager.searchBlocks finds for this ID, once, and caches the
     * count: with 3 matches it returns 3 on every later call until resetNusages, even if the
     * blocks change in the meantime.
     */
    public int getNusages(ChartManager chartManager) throws SQLException {
        if (nUsages < 0) {
            List<BlockTemplate> blocks = chartManager.searchBlocks(this.getID());
            nUsages = blocks.size();
        }
        return nUsages;
    }

    public void resetNusages() {
        nUsages = -1;
    }

    /*
     * This is called for updates made from another source
     */
    synchronized void refresh(PanelTemplate updated) {
        // Takes over another instance's descriptive fields and, when its properties differ, copies
        // them into the existing saved object, marks the observable changed and queues a
        // notification through TemplateNotifierService. The IDs must match. Any working copy is
        // left alone, but if one is open externallyReloaded is set, so hasBeenRefreshed reports
        // that it may rest on old values.
        if (updated.getID() != this.ID) {
            throw new IllegalArgumentException("Attempt to update panel template " + this + " from different template");
        }
        assert (updated.type == type);
        descr = updated.descr;
        comments = updated.comments;
        projID = updated.projID;
        defaultTemplate = updated.defaultTemplate;
        // The Audit reference is shared with updated, not copied.
        audit = updated.audit;

        if (!properties.equals(updated.properties)) {
            properties.copy(updated.properties);
            setChanged();
            TemplateNotifierService.submitNotify(this, properties);
            if (tempProp != null) {
                externallyReloaded = true;
            }
        }
    }

    /**
     * DEPTHAGE and SUBSIDENCE panels give an age scale and VS a TVD scale; every other type gives
     * none.
     */
    public Optional<BlockProperties.ScaleType> getAltPropType() {
        switch (type) {
            case DEPTHAGE:
            case SUBSIDENCE:
                return Optional.of(BlockProperties.ScaleType.AGE);
            case VS:
                return Optional.of(BlockProperties.ScaleType.TVD);
            default:
                return Optional.empty();
        }
    }

    /**
     * Points every inner-panel filter that is the donor taxon (compared by identity) at target,
     * keeping the includeSubCats flag. The loop runs over the saved properties and, if a session
     * is open, a second time over the working copy. Observers are then notified with the saved
     * properties. Non-taxon types fail an assertion, or return without doing anything when
     * assertions are off.
     */
    public void mergeTaxa(Taxon donor, Taxon target) throws SQLException, SBException, SBPermissionException {
        if (!PanelType.isTaxonPanel(type)) {
            assert (false);
            return;
        }
        PanelTaxonGroupProperties ptp = (PanelTaxonGroupProperties) this.properties;
        while (ptp != null) {
            for (PanelTaxonOcc occ : ptp.getInnerPanels()) {
                if (occ.getFilter() == donor) {
                    setChanged();
                    occ.setFilter(new PanelTaxonOcc.Filter(target, occ.getFilterObj().includeSubCats()));
                }
            }
            // Trace: on the first pass ptp is properties, and if editing it becomes tempProp; on
            // the second pass ptp differs from properties, so it becomes null and the loop ends.
            if (ptp == this.properties && isEditing()) {
                ptp = (PanelTaxonGroupProperties) this.tempProp;
            } else {
                ptp = null;
            }
        }
        notifyObservers(properties);
    }

    /**
     * Writes the template as a flat series of child elements at the given indent, from the saved
     * properties only. parseXML reads the Type and PanelID attributes from the enclosing element,
     * which this method does not write.
     */
    void writeXML(BufferedWriter out, int indent, SBdb ws, int singleUserID) throws IOException {
        String ind = SB.getXMLIndent(indent);

        out.write(ind + "<Description>" + SB.getXMLstring(descr) + "</Description>\n");
        if (comments != null && !comments.trim().isEmpty()) {
            out.write(ind + "<Comments>" + SB.getXMLstring(comments.trim()) + "</Comments>\n");
        }
        // Only block-private templates get this element, and its text is always true.
        if (!isVisible) {
            out.write(ind + "<PrivateToBlock>" + !isVisible + "</PrivateToBlock>\n");
        }
        out.write(ind + "<Properties>" + SB.getXMLstring(properties.getPropertiesString()) + "</Properties>\n");
        audit.writeXML(out, indent, singleUserID);
        if (properties.getAnalystList() != null) {
            // Analysts are written as numeric user IDs: a name is looked up (a failed lookup
            // writes 0), a Userdef gives its ID, and anything else is cast to Integer.
            for (Object o : properties.getAnalystList()) {
                int userID;
                if (o instanceof String) {
                    try {
                        userID = ws.getUserID((String) o);
                    } catch (SQLException e) {
                        userID = 0; // don't throw an error here
                    }
                } else if (o instanceof Userdef) {
                    userID = ((Userdef) o).getUsrID();
                } else { // this is an Integer
                    userID = (Integer) o;
                }
                out.write(ind + "<UserID>" + userID + "</UserID>\n");
            }
        }
        if (properties.getCmpStdID() > 0) {
            out.write(ind + "<CompositeStandardID>" + properties.getCmpStdID() + "</CompositeStandardID>\n");
        }
        if (properties.getEnvSchID() > 0) {
            out.write(ind + "<EnvironmentSchemeID>" + properties.getEnvSchID() + "</EnvironmentSchemeID>\n");
        }
        if (properties.getAgeCurveID() > 0) {
            out.write(ind + "<AgeCurveID>" + properties.getAgeCurveID() + "</AgeCurveID>\n");
        }
        if (properties.getIGDSchemeID() > 0) {
            out.write(ind + "<StratigraphicSchemeID>" + properties.getIGDSchemeID() + "</StratigraphicSchemeID>\n");
        }
        if (properties.getGrpSetID() > 0) {
            out.write(ind + "<GroupSetID>" + properties.getGrpSetID() + "</GroupSetID>\n");
        }
        if (properties.getSynSchID() > 0) {
            out.write(ind + "<SynonymSchemeID>" + properties.getSynSchID() + "</SynonymSchemeID>\n");
        }
        if (properties.getBlockMbrTemplateID() > 0) {
            out.write(ind + "<SchemeBlockHeader>" + properties.getBlockMbrTemplateID() + "</SchemeBlockHeader>\n");
        }
        HashMap<String, String> logDefs = properties.getLogDefs();
        // All entries without properties are written first as bare abbreviations, then those with
        // properties as their full properties string; parseXML takes the abbreviation back from
        // the text before the first '|'.
        if (logDefs != null) {
            for (Map.Entry<String, String> e : logDefs.entrySet()) {
                if (e.getValue() == null) {
                    out.write(ind + "<WirelineLogAbr>" + e.getKey() + "</WirelineLogAbr>\n");
                }
            }
            for (Map.Entry<String, String> e : logDefs.entrySet()) {
                if (e.getValue() != null) {
                    out.write(ind + "<WirelineLogProperties>" + e.getValue() + "</WirelineLogProperties>\n");
                }
            }
        }
        if (properties.getShapeStoreID() > 0) {
            out.write(ind + "<ShapeStoreID>" + properties.getShapeStoreID() + "</ShapeStoreID>\n");
        }
        // taxon panel stuff
        if (PanelType.isTaxonPanel(type)) {
            ((PanelTaxonGroupProperties) properties).writeInnerPanelsXML(out, indent, ws);
        }
    }

    /**
     * Builds a detached template from an XML element. The properties string, referenced IDs,
     * analysts, block header, log definitions, shape store and inner panels are gathered into a
     * PanelPropertiesBuilder. The template is then created with the PanelID attribute, default
     * flag false and acm 0. Users, blocks, standards and categories are looked up through ws and
     * wsCM, and missing categories are created.
     */
    static PanelTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID)
            throws SQLException, ParseException, SBException {
        PanelType type = PanelType.valueOf(xml.getAttributeValue("Type"));

        String propString = xml.getChildTextNormalize("Properties");
        // do all the checking here to create the PanelProperties properly
        // (rather than passing in all the ID's and having parse trying to sort out which ones
        // go where)
        PanelPropertiesBuilder b = new PanelPropertiesBuilder(type, propString);
        String value;
        if ((value = xml.getChildTextNormalize("CompositeStandardID")) != null) {
            b.cmpStdID(Integer.parseInt(value));
        }
        if ((value = xml.getChildTextNormalize("StratigraphicSchemeID")) != null) {
            b.schID(Integer.parseInt(value));
        }
        if ((value = xml.getChildTextNormalize("EnvironmentSchemeID")) != null) {
            b.envSchID(Integer.parseInt(value));
        }
        if ((value = xml.getChildTextNormalize("AgeCurveID")) != null) {
            b.ageCurveID(Integer.parseInt(value));
        }
        if ((value = xml.getChildTextNormalize("GroupSetID")) != null) {
            b.grpSetID(Integer.parseInt(value));
        }
        if ((value = xml.getChildTextNormalize("SynonymSchemeID")) != null) {
            b.synSchID(Integer.parseInt(value));
        }
        for (Object child : xml.getChildren("UserID")) {
            // Each UserID text is turned into a user object through ws.getUser.
            b.analyst(ws.getUser(Integer.parseInt(((Element) child).getText())));
        }
        if ((value = xml.getChildTextNormalize("SchemeBlockHeader")) != null) {
            int blockID = Integer.parseInt(value);
            BlockTemplate blockTemplate = wsCM.getBlockTemplate(blockID);
            // The block header is rebuilt as a ChartBlock created from the block template found in
            // wsCM.
            b.mbrBlock((ChartBlock) ChartFactory.createBlock(ws, blockTemplate, null));
        }
        for (Element child : xml.getChildren("WirelineLogAbr")) {
            b.logDef(child.getText(), null);
        }
        for (Element child : xml.getChildren("WirelineLogProperties")) {
            // The key is the text before the first '|', so "AB|x|y" is stored under "AB" with the
            // whole string as its value; text with no '|' makes indexOf return -1, and substring
            // then throws.
            b.logDef(child.getText().substring(0, child.getText().indexOf('|')), child.getText());
        }
        if ((value = xml.getChildTextNormalize("ShapeStoreID")) != null) {
            b.shapeStoreID(Integer.parseInt(value));
        }

        // check the inner panels
        for (Object o : xml.getChildren("InnerPanel")) {
            Element child = (Element) o;
            String occProps = null;
            // format for properties: occProps^panelProps
            // or           panelProps
            String props = child.getChildText("Properties");
            // "p^q" gives occProps "p" and panelProps "q"; "q" alone leaves occProps null. With
            // more than one '^', only the first and last pieces are used.
            String[] splits = props.split("\\^");
            String panelProps = splits[splits.length - 1];
            if (splits.length > 1) {
                occProps = splits[0];
            }

            CompositeStandard std = null;
            Integer cmpStdID = null;
            // FilterCompositeStandard takes precedence; HeaderCompositeStandard is read only when
            // it is absent.
            if ((value = child.getChildTextNormalize("FilterCompositeStandard")) != null) {
                cmpStdID = Integer.parseInt(value);
            }
            // backwards compatible to saved files
            else if ((value = child.getChildTextNormalize("HeaderCompositeStandard")) != null) {
                cmpStdID = Integer.parseInt(value);
            }
            if (cmpStdID != null) {
                std = ws.getCompositeStandard(cmpStdID);
            }

            boolean isOverplot = false;
            // The mere presence of an Overplot element sets the flag; its text is not read.
            if (child.getChildTextNormalize("Overplot") != null) {
                isOverplot = true;
            }

            PanelTaxonOcc ptOcc = new PanelTaxonOcc(PanelTaxonType.valueOf(child.getAttributeValue("Type")), Boolean.valueOf(child.getChildText("IsDefault")),
                    panelProps, std, isOverplot);

            if ((value = child.getChildTextNormalize("Caption")) != null) {
                ptOcc.setCaption(value);
            }
            if ((value = child.getChildTextNormalize("FilterSpecies")) != null) {
                ptOcc.specID(Integer.parseInt(value), ws);
            }
            if ((value = child.getChildTextNormalize("FilterTaxonGroup")) != null) {
                ptOcc.groupID(Integer.parseInt(value), ws);
            }
            if ((value = child.getChildTextNormalize("FilterGroupSet")) != null) {
                ptOcc.setID(Integer.parseInt(value), ws);
            }
            if ((value = child.getChildTextNormalize("FilterCategory")) != null) {
                // An unknown category mnemonic is first registered with this panel type's
                // discipline, the mnemonic passed in two places, and black as its colour.
                if (ws.getCategoryService().findCategory(value).isEmpty()) {
                    ws.getCategoryService().addCategory(value, type.getDiscipine(), value, Color.BLACK);
                }
                ptOcc.catMnem(value, ws);
            }
            if ((value = child.getChildTextNormalize("ForEachFilter")) != null) {
                ptOcc.forEach(PanelTaxonOcc.Filter.parseForEachString(value));
            }
            if ((value = child.getChildTextNormalize("ExcludeTaxonGroup")) != null) {
                ptOcc.exclGrp(Integer.parseInt(value), ws);
            }
            if ((value = child.getChildTextNormalize("HighlightTaxonGroup")) != null) {
                ptOcc.highlightGroup(Integer.parseInt(value), ws);
            }
            if ((value = child.getChildTextNormalize("HeaderStratigraphicScheme")) != null) {
                ptOcc.hdrScheme(Integer.parseInt(value), ws);
            }
            for (Element el : child.getChildren("SpeciesTypeFilter")) {
                // Each species-type name is resolved through getAddSpeciesType, and its ID is
                // added as a sub-type.
                ptOcc.getProperties().addSubType(ws.getSpeciesTypeService().getAddSpeciesType(el.getTextNormalize()).specTypeID());
            }

            ptOcc.setOccProps(occProps, std); // undo the saving-by-string thing
            b.innerPanel(ptOcc);
        }

        boolean isVisible = true;
        // The template is visible unless a PrivateToBlock element is present, whatever its text.
        if (xml.getChildTextNormalize("PrivateToBlock") != null) {
            isVisible = false;
        }

        return new PanelTemplate(type, Integer.parseInt(xml.getAttributeValue("PanelID")), isVisible,
                xml.getChildText("Description"), xml.getChildText("Comments"), false,
                b.build(ws,wsCM.getShapeStoreService()), projID, new Audit(ws, xml.getChild("Audit")), 0);
    }

    PanelTemplate getLink() {
        return link;
    }

    void setLink(PanelTemplate link) {
        this.link = link;
    }

    /**
     * Events from the edit methods: started and property-changed carry the working copy; finished
     * carries true when edits were dropped or undone and false after update saved them;
     * inner-panel-moved has a no-op default that implementers may leave as is.
     */
    public static interface Listener {
        public void onTemplateEditingStarted(PanelProperties p);
        public void onTemplateEditingFinished(boolean cancelled);
        public void onTemplatePropertyChanged(PanelProperties p);
        public default void onInnerPanelMoved(PanelProperties t) {}
    }

    public void addListener(Listener listener) {
        listeners.addListener(listener);
    }

    public void deleteListener(Listener listener) {
        listeners.deleteListener(listener);
    }
}
