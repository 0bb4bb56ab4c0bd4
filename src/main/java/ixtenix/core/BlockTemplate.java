/*
 * Keeps the ordered panel occurrences of a chart block template in memory and in the member table,
 * and relays changes to them. For a stored template the list stays null until loadPanels,
 * setPanelOccs or parseXML fills it; a template with ID 0 starts with an empty list. Such unsaved
 * templates are edited in memory through addPanel, replacePanelAt and excludePanel. updatePanels
 * works in two modes: for a stored template it checks write permission, rewrites every member row,
 * deletes panel templates that are no longer used and rebuilds the list; for an unsaved one it
 * only swaps the list. In both modes it then notifies listeners. The template observes each
 * PanelOcc it holds and forwards those changes, but observers passed to addObserver are only
 * logged, so callers must register through addListener instead.
 */
package ixtenix.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import ixtenix.block.BlockType;

import model3.Audit;
import model3.SBdb;

import org.jdom2.Element;

import util.InvalidFieldException;
import util.SB;
import util.SBException;
import util.SBPermissionException;
import util.listener.WeakListenerList;

/**
 * Subclasses supply the parent template ID, the well ID and the SQL insert pieces; a null parent
 * ID marks a root template, and several branches below skip work for child templates.
 */
public abstract class BlockTemplate extends ChartTemplateBase implements Observer {

    /**
     * Called at the end of updatePanels, after the member list has been replaced.
     */
    public interface Listener {
        void onTemplateMembersUpdated();
    }

    private static final String TABLE_NAME = "CHTBLOCK";
    private static final String TABLE_NAME_MBR = "CHTBLOCKMBR";
    private static final String TABLE_ID_FIELD = "block_id";

    /**
     * Holds the callbacks registered with addListener; these are the only external notifications
     * that reach callers, because addObserver does not register anything.
     */
    private final WeakListenerList<Listener> listeners = new WeakListenerList<>();
    private final BlockType type;
    /**
     * Null means "not loaded yet" for a stored template; loadPanels relies on this, and most other
     * methods dereference it without a check, so they need the list to be loaded first.
     */
    private LinkedList<PanelOcc> panels;

    private BlockTemplate link;

    BlockTemplate(ChartManager cManager, int ID, BlockType type, String descr, String comments, int projID, Audit a,
                  int acm) {
        super(cManager, ID, descr, comments, projID, a, TABLE_NAME, TABLE_ID_FIELD, acm);
        this.type = type;
        // ID 0 marks a template that has not been saved, so it has no member rows to load and
        // starts with an empty list and an acm of 0.
        if (ID == 0) {
            panels = new LinkedList<>();
            setAcm(0);
        }
    }

    public abstract Integer getParentID();

    public abstract int getWellID();

    /**
     * Returns null for a root template; otherwise it looks the parent up by ID, which can throw
     * SQLException.
     */
    public String getParentName() throws SQLException {
        if (getParentID() == null)
            return null;
        BlockTemplate parentTemplate = getBlockTemplate(getParentID());
        return parentTemplate.getName();
    }

    @Override
    public BlockType getType() {
        return type;
    }

    @Override
    public boolean hasWellList() {
        return false;
    }

    @Override
    public int getWellListID() {
        return 0;
    }

    @Override
    public String getTypeDescr() {
        return "template";
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate or change it without touching
     * the template's own list.
     */
    public synchronized List<PanelOcc> getPanels() {
        return new LinkedList<>(panels);
    }

    /**
     * Panel IDs come back in panel order and may repeat when the same panel template is used
     * twice; Stream.toList gives an unmodifiable list.
     */
    public synchronized List<Integer> getPanelIDs() {
        return panels.stream()
                .map(PanelOcc::getPanelID)
                .toList();
    }

    /**
     * The null test happens before the lock is taken, so a second call returns at once once the
     * list has been set; the helper reads the member rows for this ID using the caller's
     * statement.
     */
    void loadPanels(SBdb sbdb, Statement stmt) throws SQLException {
        if (panels != null)
            return;

        synchronized (this) {
            List<PanelOcc> panelOccs = BlockTemplateLoadingHelper.loadPanelOccs(sbdb, stmt, getID());
            setPanelOccs(panelOccs);
        }
    }

    /**
     * A null argument leaves the list as it was (still null if it was never loaded); otherwise
     * every occurrence is observed and the list is copied, so later changes to the caller's list
     * do not reach this template.
     */
    void setPanelOccs(List<PanelOcc> panelOccs) {
        if (panelOccs == null)
            return;

        for (PanelOcc occ : panelOccs)
            occ.addObserver(this);

        panels = new LinkedList<>(panelOccs);
    }

    /**
     * Only allowed while the template is unsaved or not connected, because a stored member list
     * must be changed through updatePanels; it creates the list on demand.
     */
    public void addPanel(PanelOcc occ) {
        if (getID() > 0 && isConnected())
            throw new IllegalStateException("Attempt to add PanelOcc to stored BlockTemplate");
        if (panels == null)
            panels = new LinkedList<>();
        panels.add(occ);
    }

    /**
     * update the PanelOccs list
     *
     * @param sbdb
     * @param newPanels List of new PanelOccs
     */
    public synchronized void updatePanels(SBdb sbdb, List<ChartPanelSnapshot> newPanels)
            throws SQLException, SBPermissionException, SBException {

        // A stored template (ID > 0) rewrites its database rows; the else branch below only
        // replaces the in-memory list.
        if (getID() > 0) {
            try (Statement stmt = sbdb.getDatabase().createStatement()) {
                // Permission is checked before anything is deleted, so a denied user leaves both
                // the rows and the list unchanged.
                if (!canWrite(sbdb, stmt))
                    throw new SBPermissionException(getDeniedReason(sbdb, "template", true));

                // Every member row of this block is removed; the loop further down writes them
                // again, with panel_no renumbered from 0.
                String sql = "DELETE FROM " + sbdb.DBTableName(TABLE_NAME_MBR) + " WHERE " + TABLE_ID_FIELD + "=" + getID();
                stmt.executeUpdate(sbdb.modQuery(sql));
                // get rid of the panel templates when they're no longer used
                for (PanelOcc occ : panels) {
                    PanelTemplate panelTemplate = getPanelTemplate(occ.getPanelID());
                    if (panelTemplate == null && getParentID() != null)
                        continue; // parent template created panel that doesn't exist on this block
                    if (panelTemplate == null)
                        throw new IllegalStateException("Could not find panel template for ID " + occ.getPanelID());
                    if (panelTemplate.isVisible()) // keep the template
                        continue;
                    if (getParentID() != null)
                        continue; // it's a child block and doesn't have authority to delete it
                    if (newPanels.stream()
                            .map(ChartPanelSnapshot::getActivePanelOcc)
                            .anyMatch(activeOcc -> activeOcc.getPanelID() == panelTemplate.getID())) // still in use
                        continue;
                    deletePanelTemplate(panelTemplate.getID());
                }

                // update the (invisible) panel templates while we can
                if (getParentID() == null) // parent block is responsible for storing these panels
                    for (ChartPanelSnapshot s : newPanels) {
                        if (s.getPanelTemplate() == null)
                            continue;
                        if (!s.getPanelTemplate().isEditing())
                            continue;
                        if (s.getPanelTemplate().isVisible())
                            continue;
                        s.getPanelTemplate().update(sbdb);
                    }

                // Detaches this template from the old occurrences before the list is refilled with
                // the new ones.
                clearPanelList();
                int n = 0;
                // The statement prefix is rebuilt after each row. For example, with block ID 12
                // and a first snapshot for panel 7 with no scheme, the row starts "(12,7,0," and
                // sch_id is written as NULL. A null interp ID is concatenated as the SQL keyword
                // null.
                sql = "INSERT INTO " + sbdb.DBTableName(TABLE_NAME_MBR)
                        + " (" + TABLE_ID_FIELD + ",panel_id,panel_no,interp_id,caption,subcaption,sch_id,overplot)"
                        + " VALUES (" + getID() + ",";
                for (ChartPanelSnapshot u : newPanels) {
                    // The active occurrence supplies the values written to the database, while the
                    // real occurrence from the same snapshot becomes the in-memory member.
                    PanelOcc a = u.getActivePanelOcc();
                    sql += (a.getPanelID() + "," + n + "," + a.getInterpID() + ","
                            + SB.DBString(CaptionTemplate.getDbString(a.getCaption())) + ","
                            + SB.DBString(CaptionTemplate.getDbString(a.getSubCaption())) + ","
                            + (a.getSchID() > 0 ? a.getSchID() : "NULL") + ","
                            + SB.DBString(a.getCapOrient().getDBstring()) + ")");
                    stmt.executeUpdate(sbdb.modQuery(sql)); // write the current one to the db
                    PanelOcc realOcc = u.getRealPanelOcc();
                    // The in-memory panel number is set to the same n that was written to
                    // panel_no, so list position and stored order match.
                    realOcc.setPanelNo(n);
                    realOcc.addObserver(this);
                    panels.add(realOcc);
                    sql = "INSERT INTO " + sbdb.DBTableName(TABLE_NAME_MBR)
                            + " (" + TABLE_ID_FIELD + ",panel_id,panel_no,interp_id,caption,subcaption,sch_id,overplot)"
                            + " VALUES (" + getID() + ",";
                    n++;
                }
                updateAudit(sbdb, stmt);
            }
        } else {
            // The unsaved path has no rows to write. It detaches the old occurrences, then
            // observes and renumbers the real occurrences from 0.
            for (PanelOcc occ : panels) {
                occ.deleteObserver(this);
            }
            panels.clear();

            int n = 0;
            for (ChartPanelSnapshot p : newPanels) {
                p.getRealPanelOcc().addObserver(this);
                PanelOcc u = p.getRealPanelOcc();
                u.setPanelNo(n++);
                panels.add(u);
            }
        }

        // Marks the Observable as changed and calls every registered Listener; notifyObservers is
        // not called here.
        setChanged();
        listeners.notify(Listener::onTemplateMembersUpdated);
    }

    /**
     * Returns true as soon as the panel template of any occurrence is being edited. For a child
     * block, panels whose template is missing are skipped.
     */
    public boolean hasEditingPanels() throws SQLException, SBException {
        for (PanelOcc pOcc : panels) {
            PanelTemplate panelTemplate = getPanelTemplate(pOcc.panelID);
            if (panelTemplate == null && getParentID() != null)
                continue; // parent template created panel that doesn't exist on this block
            if (panelTemplate.isEditing())
                return true;
        }
        return false;
    }

    /**
     * Wraps each occurrence in a snapshot with null extra arguments; replacePanel and storeMembers
     * feed these to updatePanels.
     */
    public static List<ChartPanelSnapshot> createPanelOccUpdates(List<PanelOcc> occs) {
        List<ChartPanelSnapshot> l = new LinkedList<>();
        for (PanelOcc o : occs) {
            l.add(new ChartPanelSnapshot(o, null, null));
        }
        return l;
    }

    /**
     * Does nothing when both IDs are the same. Otherwise each occurrence of the old panel becomes
     * a new PanelOcc with the new panel ID and the same interp, captions, orientation and scheme.
     */
    void replacePanel(SBdb sbdb, int panelToReplaceID, int newPanelID)
            throws SQLException, SBPermissionException, SBException {

        if (panelToReplaceID == newPanelID)
            return;

        // updatePanels is synchronized on the same object, so calling it while holding this lock
        // is allowed because Java monitors are reentrant.
        synchronized (this) {
            List<PanelOcc> newPanels = new LinkedList<>();

            for (PanelOcc occ : panels) {
                if (occ.panelID == panelToReplaceID)
                    newPanels.add(new PanelOcc(
                            newPanelID,
                            occ.getInterpID(),
                            occ.getCaption(),
                            occ.getSubCaption(),
                            occ.getCapOrient(),
                            occ.getSchID()
                    ));
                else
                    newPanels.add(occ);
            }

            // If no occurrence used panelToReplaceID, every element is the same instance as
            // before, so the lists are equal and nothing is written.
            if (!newPanels.equals(panels))
                updatePanels(sbdb, createPanelOccUpdates(newPanels));
        }
    }

    /**
     * Works only before the first save and swaps the occurrence at the given index; an index
     * outside the list throws IndexOutOfBoundsException from remove.
     */
    void replacePanelAt(int index, PanelOcc replacement) {
        if (getID() > 0)
            throw new IllegalStateException("Cannot replace panelOccs after saving");
        panels.remove(index);
        panels.add(index, replacement);
    }

    /**
     * Removes every occurrence of the given panel ID, not just the first; going through the
     * iterator avoids ConcurrentModificationException.
     */
    void excludePanel(int panelID) {
        if (isConnected())
            throw new IllegalStateException("Attempt to exclude panel from stored block template");
        ListIterator<PanelOcc> it = panels.listIterator();
        while (it.hasNext()) {
            PanelOcc pOcc = it.next();
            if (pOcc.panelID == panelID)
                it.remove(); // it is within the acceptable use of ListIterator
        }
    }

    /**
     * This overloads equals instead of overriding Object.equals. It compares the active
     * occurrences, in order, with the current panels and then requires that no snapshot carries an
     * invisible panel template under edit. Example: the same panels in the same order with all
     * templates visible gives true; the same panels with one hidden template being edited gives
     * false.
     */
    public synchronized boolean equals(List<ChartPanelSnapshot> panelSnapshot) {
        List<PanelOcc> activePanelOccs = panelSnapshot.stream()
                .map(ChartPanelSnapshot::getActivePanelOcc)
                .collect(Collectors.toList());
        if (!activePanelOccs.equals(getPanels()))
            return false;

        // if all visible...then this is the same template, even if editing is altered
        return panelSnapshot.stream()
                .map(ChartPanelSnapshot::getPanelTemplate)
                .noneMatch(t -> !t.isVisible() && t.isEditing());
    }

    /**
     * Detaches this template as observer before emptying the list, so old occurrences no longer
     * forward their changes here.
     */
    private synchronized void clearPanelList() {
        for (PanelOcc o : panels)
            o.deleteObserver(this);
        panels.clear();
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    String getTableNameMbr() {
        return TABLE_NAME_MBR;
    }

    @Override
    String getTableIDField() {
        return TABLE_ID_FIELD;
    }

    /**
     * Counts occurrences, including repeated uses of the same panel template; the list must
     * already be loaded.
     */
    @Override
    public synchronized int getnMbrs() {
        return panels.size();
    }

    @Override
    public String getTypeString() {
        return type.toString();
    }

    /**
     * Forwards a change from one of its PanelOcc objects to this template's observers; a PanelOcc
     * that is not in the list is only reported on standard output.
     */
    @Override
    public void update(Observable o, Object arg) {
        // a PanelOcc of a PanelTemplate that we know this block to use
        if (o instanceof PanelOcc) {
            if (!panels.contains((PanelOcc) o))
                System.out.println("something bad has happened");
            System.out.println("PanelOcc changed in " + this);
            setChanged();
            notifyObservers(o);
        }
    }

    /**
     * Each query throws at its first hit. The checks, in order, are: a visible panel template
     * belonging to a project, a panel member group belonging to a project, a group set linked
     * through panel members belonging to a project, and a group set linked directly from a panel
     * belonging to a project.
     */
    @Override
    void checkProjectChange(SBdb sbdb, Statement stmt, int newProjID, boolean forCopy) throws SQLException, InvalidFieldException {
        // check for this template using panel templates of a non-global project
        String sql = "SELECT max(p.proj_id) as max from "
                + sbdb.DBTableName("CHTPANL") + " p, "
                + sbdb.DBTableName(TABLE_NAME_MBR) + " b "
                + "WHERE b.block_id=" + getID()
                + " AND p.panel_id=b.panel_id"
                + " AND p.isvisible='Y'";
        // MAX over no rows still returns one row holding SQL NULL, and getInt reads that as 0, so
        // a block with no visible panel templates passes.
        ResultSet rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
            int max = rs.getInt("max");
            if (max > 0)
                throw new InvalidFieldException("Cannot update project: "
                        + "this block uses non-global panel templates");
        }

        sql = "SELECT g.name from "
                + sbdb.DBTableName("CHTPANL") + " p, "
                + sbdb.DBTableName(TABLE_NAME_MBR) + " b, "
                + sbdb.DBTableName("CHTPANLMBR") + " m, "
                + sbdb.DBTableName("TXGROUP") + " g "
                + "WHERE b.block_id=" + getID()
                + " AND p.panel_id=b.panel_id "
                + " AND p.panel_id=m.panel_id"
                + " AND m.grp_id=g.grp_id"
                + " AND g.proj_id > 0";
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
            String name = rs.getString("name");
            throw new InvalidFieldException("Cannot update project: "
                    + "this block uses panels that contain non-global groups (e.g. '"
                    + name + "') ");
        }

        sql = "SELECT g.name from "
                + sbdb.DBTableName("CHTPANL") + " p, "
                + sbdb.DBTableName(TABLE_NAME_MBR) + " b, "
                + sbdb.DBTableName("CHTPANLMBR") + " m, "
                + sbdb.DBTableName("GROUPSET") + " g "
                + "WHERE b.block_id=" + getID()
                + " AND p.panel_id=b.panel_id "
                + " AND p.panel_id=m.panel_id"
                + " AND m.grpset_id=g.grpset_id"
                + " AND g.proj_id > 0";
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
            String name = rs.getString("name");
            throw new InvalidFieldException("Cannot update project: "
                    + "this block uses inner panels that contain non-global "
                    + "group sets (e.g. '"
                    + name + "') ");
        }

        sql = "SELECT g.name from "
                + sbdb.DBTableName("CHTPANL") + " p, "
                + sbdb.DBTableName(TABLE_NAME_MBR) + " b, "
                + sbdb.DBTableName("GROUPSET") + " g "
                + "WHERE b.block_id=" + getID()
                + " AND p.panel_id=b.panel_id "
                + " AND p.grpset_id=g.grpset_id"
                + " AND g.proj_id > 0 ";
        rs = stmt.executeQuery(sbdb.modQuery(sql));
        if (rs.next()) {
            String name = rs.getString("name");
            throw new InvalidFieldException("Cannot update project: "
                    + "this block uses outer panels that contain non-global "
                    + "group sets (e.g. '"
                    + name + "')");
        }

        // unless we're copying, check for members in charts in a different project
        if (!forCopy && newProjID > 0) {
            sql = "SELECT DISTINCT c.proj_id as proj_id from "
                    + sbdb.DBTableName("CHART") + " c, "
                    + sbdb.DBTableName("CHTMBR") + " m "
                    + "WHERE m.block_id=" + getID()
                    + " AND c.chart_id=m.chart_id";
            rs = stmt.executeQuery(sbdb.modQuery(sql));
            while (rs.next()) {
                int projID = rs.getInt("proj_id");
                if (projID != 0 && projID != newProjID)
                    throw new InvalidFieldException("Can't update project: this block is a member of charts in a different project.");
            }
        }
    }

    @Override
    void preDelete(SBdb sbdb, Statement stmt) throws SQLException {
        String sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_BLK")
                + " WHERE block_id=" + getID();
        stmt.executeUpdate(sbdb.modQuery(sql));

        sql = "DELETE FROM " + sbdb.DBTableName("CHTPREF_SCH")
                + " WHERE block_id=" + getID();
        stmt.executeUpdate(sbdb.modQuery(sql));
    }

    /**
     * Accepts only a template with the same ID; description fields are always copied, and the
     * panel list is replaced only when it differs.
     */
    synchronized void refresh(BlockTemplate updated) {
        if (updated.getID() != this.getID())
            throw new IllegalArgumentException("Attempt to update block template "
                    + this + " from different template");
        super.refreshDescr(updated);
        if (!this.panels.equals(updated.panels)) {
            List<PanelOcc> orig = this.panels;
            for (PanelOcc p : panels)
                p.deleteObserver(this);
            // Takes over the updated template's list object itself rather than a copy, moves
            // observation from the old occurrences to the new ones, and hands the old list to the
            // notifier service.
            this.panels = updated.panels;
            for (PanelOcc p : panels)
                p.addObserver(this);
            setChanged();
            TemplateNotifierService.submitNotify(this, orig);
        }
    }

    /**
     * Creates a new template of the same block type with the given description, comments and
     * project; no panels are copied in this method.
     */
    @Override
    synchronized BlockTemplate copy(ChartManager chartManager, String descr, String comments, int projID) {
        BlockTemplate copy = TemplateFactory.newBlockTemplate(
                chartManager, this.type, descr, comments, projID);
        return copy;
    }

    /**
     * Emptying the list before calling updatePanels means its deletion loop sees no old
     * occurrences, so no panel template is deleted; the saved occurrences are then written as
     * fresh member rows.
     */
    @Override
    void storeMembers(SBdb sbdb) throws SQLException, SBPermissionException, SBException {
        List<PanelOcc> panelOccs = new ArrayList<>(panels);
        panels.clear();
        updatePanels(sbdb, createPanelOccUpdates(panelOccs));
    }

    /**
     * Writes Description, Comments only when not blank, the audit, and then one Panel element per
     * occurrence in list order.
     */
    synchronized void writeXML(BufferedWriter out, int indent, SBdb ws,
                               int singleUserID) throws IOException {

        String ind = SB.getXMLIndent(indent);
        out.write(ind + "<Description>" + SB.getXMLstring(getName()) + "</Description>\n");
        if (getComments() != null && !getComments().trim().isEmpty())
            out.write(ind + "<Comments>" + SB.getXMLstring(getComments().trim()) + "</Comments>\n");
        // audit
        writeAuditXML(out, indent, singleUserID);
        // panels
        String ind2 = SB.getXMLIndent(indent + 3);
        for (PanelOcc panelOcc : panels) {
            out.write(ind + "<Panel PanelTemplateID=\"" + panelOcc.panelID + "\">"
            );
            // Child elements are written only when a caption, subcaption, scheme or interp is set
            // or the orientation differs from TOP; otherwise the element is written as an empty
            // Panel tag.
            if (panelOcc.getCaption() != null || panelOcc.getSubCaption() != null
                    || panelOcc.getSchID() > 0
                    || panelOcc.getInterpID() != null
                    || panelOcc.getCapOrient() != CaptionOrientation.getDefault()) {
                out.write("\n");

                if (panelOcc.getCaption() != null) {
                    out.write(ind2 + "<Caption>" + SB.getXMLstring(panelOcc.getCaption())
                            + "</Caption>\n");
                }
                if (panelOcc.getSubCaption() != null) {
                    out.write(ind2 + "<SubCaption>"
                            + SB.getXMLstring(panelOcc.getSubCaption())
                            + "</SubCaption>\n");
                }

                out.write(ind2 + "<CaptionOrientation>"
                        // persist the enum name in xml, even though we store shorter strings in the database
                        + panelOcc.getCapOrient().name()
                        + "</CaptionOrientation>\n");

                if (panelOcc.getInterpID() != null) {
                    try {
                        out.write(ind2 + "<WellInterpretationID ID=\""
                                + panelOcc.getInterpID() + "\" Description=\""
                                + SB.getXMLstring(ws.getInterp(
                                panelOcc.getInterpID()).getDescription())
                                + "\"/>\n");
                    } catch (SQLException sql) {
                        // The interp description lookup can throw SQLException, which this
                        // method's signature cannot declare, so it is rethrown unchecked.
                        throw new RuntimeException("Unexpected SQL error", sql);
                    }
                }
                if (panelOcc.getSchID() > 0) {
                    out.write(ind2 + "<StratigraphicSchemeID>" + panelOcc.getSchID()
                            + "</StratigraphicSchemeID>\n");
                }
                out.write(ind);
            }
            out.write("</Panel>\n");
        }
    }

    /**
     * Rebuilds a template from XML using the BlockID attribute as its ID, with acm 0. The Panel
     * children become occurrences in document order, set straight into the list without observers.
     */
    static BlockTemplate parseXML(ChartManager wsCM, SBdb ws, Element xml, int projID) throws SQLException, ParseException, SBException {

        int ID = Integer.parseInt(xml.getAttributeValue("BlockID"));
        BlockType type = BlockType.valueOf(xml.getAttributeValue("Type"));
        String descr = xml.getChildText("Description");
        String comments = xml.getChildText("Comments");
        Audit audit = new Audit(ws, xml.getChild("Audit"));
        BlockTemplate templ = TemplateFactory.newBlockTemplateFromResults(
                wsCM, ID, type,
                descr, comments,
                projID, audit,
                0);

        // do panels
        templ.panels = new LinkedList<>();
        for (Object o : xml.getChildren("Panel")) {
            Element panelChild = (Element) o;
            Element el;
            Integer interpID = null;
            if ((el = panelChild.getChild("WellInterpretationID")) != null)
                interpID = ChartManager.parseInterpIDelement(ws, el);
            String strg;
            int schID = 0;
            // An occurrence without a StratigraphicSchemeID element gets scheme 0, which writeXML
            // and updatePanels treat as "no scheme".
            if ((strg = panelChild.getChildText("StratigraphicSchemeID")) != null)
                schID = Integer.parseInt(strg);
            // A missing CaptionOrientation element gives a null orientation; a value that is not
            // an enum constant name makes valueOf throw IllegalArgumentException.
            templ.panels.add(new PanelOcc(
                    Integer.parseInt(panelChild.getAttributeValue("PanelTemplateID")),
                    interpID,
                    panelChild.getChildText("Caption"),
                    panelChild.getChildText("SubCaption"),
                    panelChild.getChildText("CaptionOrientation") != null
                            ? CaptionOrientation.valueOf(panelChild.getChildText("CaptionOrientation")) : null,
                    schID));
        }
        return templ;
    }

    BlockTemplate getLink() {
        return link;
    }

    void setLink(BlockTemplate link) {
        this.link = link;
    }

    public void addListener(Listener listener) {
        this.listeners.addListener(listener);
    }

    public void deleteListener(Listener listener) {
        this.listeners.deleteListener(listener);
    }

    /**
     * Does not call the superclass, so the observer is never registered; it only logs a warning.
     */
    @Override
    public synchronized void addObserver(Observer o) {
        Logger.getLogger(BlockTemplate.class.getName()).log(Level.WARNING,
                "Observer added to BlockTemplate: " + o + "; use listener list instead");
    }

    /**
     * Each constant pairs the text shown to users with the string stored in the database; writeXML
     * uses the enum name instead of either.
     */
    public enum CaptionOrientation {
        TOP("Top", "LEFT"),
        VERT("Vertical", "RIGHT"),
        CENTRE("Centre", "CENTRE");

        private final String dbString, displayString;

        CaptionOrientation(String displayString, String dbString) {
            this.displayString = displayString;
            this.dbString = dbString;
        }

        String getDBstring() {
            return dbString;
        }

        public String toString() {
            return displayString;
        }

        /**
         * Maps RIGHT to VERT and CENTRE to CENTRE; null and every other string, including LEFT,
         * map to TOP.
         */
        static CaptionOrientation parseDBstring(String dbString) {
            if (dbString == null)
                return TOP;
            switch (dbString) {
                case "RIGHT":
                    return CaptionOrientation.VERT;
                case "CENTRE":
                    return CENTRE;
                case "LEFT":
                case "":
                default:
                    return TOP;
            }
        }

        /**
         * writeXML compares against this value to decide whether a Panel element needs child
         * elements.
         */
        public static CaptionOrientation getDefault() {
            return TOP;
        }

        public static CaptionOrientation getNotDefault() {
            return CENTRE;
        }
    }
}
