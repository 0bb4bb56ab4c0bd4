/*
 * Holds the descriptive fields shared by chart templates (ID, name, comments, project, audit) and
 * carries out their database lifecycle. store inserts a new row under a freshly reserved control
 * ID. updateDescr rewrites the descriptor columns and carries name or project changes to hidden
 * panel templates. delete removes the member, ACL and main rows. Subclasses supply table names,
 * insert SQL pieces, member storage and pre-delete work through abstract hooks, while the shared
 * ChartManager handles name checks and panel-template lookups.
 */
package ixtenix.core;

import java.io.BufferedWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Date;

import ixtenix.correlation.CorrelationTemplate;
import ixtenix.panel.PanelType;

import model3.Audit;
import model3.SBRestrictable;
import model3.SBdb;

import util.InvalidFieldException;
import util.SBException;
import util.SBPermissionException;
import util.listener.WeakListenerList;

/**
 * A base class for chart-related templates. It includes the necessary methods to create,
 * update and delete templates from SB, and keeps track of basic descriptors
 */
public abstract class ChartTemplateBase extends SBRestrictable implements TemplateDescr {

  private final ChartManager manager;
  /**
   * Not positive until store assigns the reserved control ID; delete, updateAudit and the UPDATE
   * in updateDescr all key their WHERE clause on it.
   */
  private int ID;
  private String descr;
  private String comments;
  private int projID;
  /**
   * Never null after construction, because a missing audit is replaced by a new Audit.
   */
  private Audit audit;

  /**
   * Each listener receives onTemplateDescriptionChanged only at the end of an updateDescr call
   * that got past its database work.
   */
  private final WeakListenerList<TemplateDescr.Listener> templateDescrListeners = 
      new WeakListenerList<>();

  /**Constructor called from derived classes.*/
  ChartTemplateBase(ChartManager manager, int ID, String descr, String comments, 
      int projID, Audit audit, String table, String IDfield, int acm) {
    super(table, IDfield, false, true);
    this.manager = manager;
    this.ID = ID;
    this.descr = descr;
    this.comments = comments;
    this.projID = projID;
    this.audit = audit == null? new Audit() : audit;
    // When assertions are enabled, an unstored template (ID 0) must also have acm 0.
    assert (ID != 0 || acm == 0);
    this.setAcm(acm);
  }

  public int getID() {
    return this.ID; }

  public String getName() {
    return this.descr; }

  public String toString() {
    return this.descr; }
  
  /**Returns a short descriptor of the object type, may be appended
   * to name when displayed in lists.*/
  public abstract String getTypeDescr();

  public String toParentString() {
    return toString(); }

  public String getComments() {
    return this.comments; }

  public int getProjID() {
    return this.projID; }

  public void addListener(TemplateDescr.Listener listener) {
    this.templateDescrListeners.addListener(listener); }
  
  abstract String getTableName();
  abstract String getTableNameMbr();
  abstract String getTableIDField();
  abstract String getInsertFields(SBdb sbdb, int newID);
  abstract String getInsertValues(SBdb sbdb, int newID);
  abstract void preDelete(SBdb sbdb, Statement stmt) throws SQLException;

  /**
   * Runs in a fixed order: permission check, subclass preDelete, member rows, hidden panel
   * templates, ACL rows, then the main row.
   */
  void delete(SBdb sbdb) throws SQLException, SBException, SBPermissionException {

    try(Statement stmt = sbdb.getDatabase().createStatement()) {
      
      if (!canWrite(sbdb, stmt)) {
	throw new SBPermissionException(getDeniedReason(sbdb, "template", true)); }

      //Pre-delete
      preDelete(sbdb, stmt);

      //Mbr Table
      String sql = "DELETE FROM "+sbdb.DBTableName(getTableNameMbr())+
          " WHERE "+getTableIDField()+"="+this.ID;
      stmt.executeUpdate(sbdb.modQuery(sql));
      
      //Delete intermediate panel templates
      if (this instanceof BlockTemplateParent) {
	// Only panel templates that are not visible are deleted along with this template; visible ones
	// stay in place.
	for (PanelOcc po: ((BlockTemplate) this).getPanels()) {
	  PanelTemplate pt = this.manager.getPanelTemplate(po.getPanelID());
	  if (!pt.isVisible()) {
	    this.manager.deletePanelTemplate(po.getPanelID()); } } }

      //Delete ACL's 
      sql = "DELETE FROM "+sbdb.DBTableName(getTableName()+"_ACL")+
          " WHERE "+getTableIDField() + "=" +this.ID;
      stmt.executeUpdate(sbdb.modQuery(sql));

     //Main table entry
      sql = "DELETE FROM "+sbdb.DBTableName(getTableName())+" WHERE "+
          getTableIDField()+"="+this.ID;
      int nRows = stmt.executeUpdate(sbdb.modQuery(sql));

      // Exactly one main-table row must go; zero or several raise SBException after the earlier
      // deletions have already run.
      if (nRows != 1) {
	throw new SBException("Rows updated when deleting template " + this.ID +
	    ": " + nRows); } }
  }

  /**
   * getInsertFields must return the statement up to the open field list without its closing
   * parenthesis, since the audit fields and ") VALUES (" are appended here. getInsertValues must
   * put descr and comments as the first two placeholders, because they are bound as parameters 1
   * and 2.
   */
  public void store(SBdb sbdb) throws SQLException, SBException, InvalidFieldException {

    if (this.ID > 0) {
      throw new IllegalArgumentException("Attempt to store template with ID"); }

    try(Statement stmt = sbdb.getDatabase().createStatement() ) {
      // The block type is passed only for block templates and null otherwise, so name uniqueness
      // is checked per type and project.
      this.manager.checkNewTemplateName( 
	  sbdb, this.descr, 
	  this instanceof BlockTemplate? ((BlockTemplate) this).getType(): null,
	      this.projID);
      int newID = sbdb.nextControl(getTableName(), getTableIDField(), stmt);
      String sql = getInsertFields(sbdb, newID) + "," + Audit.sqlFieldString() + ") VALUES (" +
	  getInsertValues(sbdb, newID) + "," + this.audit.sqlInsert(sbdb, stmt) + ")"; 
      try(PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql))) {
	pStmt.setString(1, this.descr);
	pStmt.setString(2, this.comments);
	pStmt.executeUpdate(); }
      // ID is set only after the insert succeeds, so storeMembers runs with the new ID and a
      // failed insert leaves the template unstored.
      this.ID = newID;
      //TODO:Should this be outside the stmt envelope?
      //Would not want to execute if error above.
      if (getnMbrs() > 0) {
	try {
	  storeMembers(sbdb); }
	catch (SBPermissionException pe) {
	  throw new IllegalStateException("Something went wrong", pe); } }
    }
  }//store

  abstract void storeMembers(SBdb sbdb) throws SQLException, SBPermissionException, SBException;

  /**
   * Returns false with no database access when nothing differs; the well list ID is compared only
   * for ChartTemplate. The descr and comments arguments must be non-null, since equals is called
   * on them.
   */
  public synchronized boolean updateDescr(SBdb sbdb, String descr, String comments, 
      int projID, int wellListID) throws SQLException, InvalidFieldException, 
        SBPermissionException, SBException {

    //Check if anything to do
    if (descr.equals(this.descr) && comments.equals(this.comments) && 
        projID == this.projID && 
        (!(this instanceof ChartTemplate) || wellListID == 
        ((ChartTemplate) this).getWellListID())) {
      return false; }

    try(Statement stmt = sbdb.getDatabase().createStatement() ) {

      if (!canWrite(sbdb, stmt)) {
	throw new SBPermissionException(getDeniedReason(sbdb, "template", true)); } 

      // The name is re-checked only when it changes, which avoids rejecting a template for
      // clashing with its own current name.
      if (!descr.equals(this.descr)) {
        this.manager.checkNewTemplateName(
            sbdb, descr, 
            this instanceof BlockTemplate? ((BlockTemplate) this).getType(): null,
            projID); }

      if (projID != this.projID) {
	checkProjectChange(sbdb, stmt, projID, false); }

      // For an unstored template the UPDATE and panel moves are skipped, yet the fields below and
      // the panel comment refresh still happen.
      if (this.ID > 0) {
      //Update {table}
      String sql = "UPDATE " + sbdb.DBTableName(getTableName()) +
	  " set descr=?,comments=?,";
      // A non-positive wellListID leaves the stored column untouched, although the in-memory value
      // is still replaced further down.
      if (this instanceof ChartTemplate && wellListID>0) {
	sql += "wellist_id="+wellListID+","; }
      sql += "proj_id="+this.manager.getIDString(projID) + "," +
	  this.audit.sqlUpdate(sbdb, stmt, false) +
	  " WHERE " + getTableIDField() + "=" + this.ID;
      try(PreparedStatement pStmt = sbdb.getDatabase().prepareStatement(sbdb.modQuery(sql)) ) {
	pStmt.setString(1, descr);
	pStmt.setString(2, comments);
	pStmt.executeUpdate(); }

      //Move the non-visible panel templates used by this block template
      //to the new project as well
      if (this instanceof BlockTemplate && projID != this.projID) {
	for (PanelOcc occ: ((BlockTemplate) this).getPanels()) {
	  PanelTemplate templ = this.manager.getPanelTemplate(occ.getPanelID());
	  if (!templ.isVisible()) {
	    //Debugging...
	    if (templ.getProjID() != this.projID) {
	      System.out.println("WARNING: local panel property project does not match. " + 
	          "ProjID=" + templ.getProjID()); }
	    templ.updateDescr(sbdb, templ.getName(), templ.getComments(), projID); } }
	}
      }
      if (this instanceof BlockTemplate && !descr.equals(this.descr)) {
	// For example, a block type whose short descriptor is "Log" and a new name "Top" give "Local
	// to Log block template [Top]".
	String newComments = "Local to " + ((BlockTemplate) this).getType().getShortDescr() + 
	    " block template [" + descr + "]";
	for (PanelOcc occ: ((BlockTemplate) this).getPanels()) {
	  PanelTemplate templ = this.manager.getPanelTemplate(occ.getPanelID());
	  if (templ != null && !templ.isVisible()) {
	    templ.updateDescr(sbdb, templ.getName(), newComments, projID); } }
      }
    }

    //If we made it this far, update this object
    this.descr = descr;
    this.comments = comments;
    this.projID = projID;
    if (this instanceof ChartTemplate) {
      ((ChartTemplate) this).setWellListID(wellListID); }
    setChanged();
    // Observers receive String.class as the argument, telling them the change concerns the
    // descriptive text.
    notifyObservers(String.class);
    this.templateDescrListeners.getListeners().forEach(
        l -> l.onTemplateDescriptionChanged(this));
    return true;
  }//updateDescr

  public abstract int getnMbrs();
  public abstract String getTypeString();

  //forceCheck is necessary because, if an empty BlockTemplate becomes linked, 
  //ChartTemplate must check that the BlockTemplate wasn't changed globally before the
  //link information was saved.
  abstract void checkProjectChange(SBdb sbdb, Statement stmt, int projID,
      boolean forceCheck) throws SQLException, InvalidFieldException;

  public PanelTemplate getPanelTemplate(int panelTemplID) throws SQLException, SBException {
    return this.manager.getPanelTemplate(panelTemplID); }

  public PanelTemplate getPanelTemplate(PanelType type) throws SQLException, SBException {
    try {
      return this.manager.getDefaultPanelTemplate(type); }
    catch (SBPermissionException pe) {
      throw new SBException("Unexpected PermissionException", pe); }
  }//getPanelTemplate

  void deletePanelTemplate(int panelID) throws SQLException, SBException, SBPermissionException  {
    this.manager.deletePanelTemplate(panelID); }

  CorrelationTemplate getCorrelationTemplate(int ID) throws SQLException {
    return this.manager.getCorrTemplate(ID); }

  BlockTemplate getBlockTemplate(int ID) throws SQLException {
    return this.manager.getBlockTemplate(ID); }

  ChartManager getManager() {
    return this.manager; }

  /**
   * Changes only the in-memory project to 0; nothing is written to the database.
   */
  void setGlobal() {
    this.projID = 0; }

  public Date getModified() {
    return this.audit.getModified(); }

  public Date getCreated() {
    return this.audit.getCreated(); }

  public int getModifier() {
    return this.audit.getModifier(); }

  public int getCreator() {
    return this.audit.getCreator(); }
  
  public Date getUpdated() {
    return this.audit.getUpdated(); }
  
  public int getUpdater() {
    return this.audit.getUpdater(); }
  
  /**
   * Returns a new Audit built from this one, so callers never receive this template's own
   * instance.
   */
  Audit getAuditCopy() {
    return new Audit(this.audit); }

  public String getAuditString(boolean includeCreated) {
    return this.audit.toString(this.manager.sbdb, includeCreated); }

  /**
   * Writes only the audit columns of the main row, using the caller's statement.
   */
  void updateAudit(SBdb sbdb, Statement stmt) throws SQLException {
    String sql = "UPDATE "+sbdb.DBTableName(getTableName())+
	" SET "+this.audit.sqlUpdate(sbdb, stmt, false)+
	" WHERE "+getTableIDField()+"="+getID();
    stmt.executeUpdate(sbdb.modQuery(sql)); }

  //Copies the descriptive fields from an updated instance. Does not notify
  //observers or touch the database.
  void refreshDescr(ChartTemplateBase updated) {
    this.descr = updated.descr;
    this.comments = updated.comments;
    this.projID = updated.projID;
    // The audit reference is shared with the updated instance rather than copied.
    this.audit = updated.audit; }

  //Returns new object
  abstract ChartTemplateBase copy(ChartManager manager, String descr, 
      String comments, int proj); 

  boolean isConnected() {
    return this.manager.isConnected(); }

  void writeAuditXML(BufferedWriter out, int indent, int singleUserID) throws IOException {
    this.audit.writeXML(out, indent, singleUserID); }
  
  /**
   * Orders templates by their Audit records' natural order.
   */
  static class AuditComparator implements Comparator<ChartTemplateBase> {
    @Override
    public int compare(ChartTemplateBase o1, ChartTemplateBase o2) {
      return o1.audit.compareTo(o2.audit);
    }
  };
  
}//class ChartTemplateBase
